/*
 * Reads and writes scholarships rows through Room for the ScholarshipDao interface, using one
 * insert-or-replace adapter and one pooled UPDATE statement that the constructor builds and every
 * call shares. upsert writes a whole ScholarshipEntity, and setRemoteId later changes only the
 * remoteId of rows matching a studentId; both run as suspending write transactions. observeAll
 * returns a Flow that re-emits the whole table after each change, while get and getAllForSync take
 * a one-time snapshot of a single row or of all rows. Every read maps the same eleven columns by
 * name into a ScholarshipEntity, keeping remoteId null wherever the column is NULL.
 */
package com.sollelor.juniorcollege.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollelor.juniorcollege.data.local.entity.ScholarshipEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScholarshipDao_Impl implements ScholarshipDao {
  private final RoomDatabase db;

  // Compiled once and reused by upsert; its bind order must match the column list in createQuery.
  private final EntityInsertionAdapter<ScholarshipEntity> __insertionAdapterOfScholarshipEntity;

  // Pooled UPDATE used by setRemoteId: acquire hands out the compiled statement and release
  // returns it, so every acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfSetRemoteId;

  public ScholarshipDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    this.__insertionAdapterOfScholarshipEntity = new EntityInsertionAdapter<ScholarshipEntity>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes an insert that clashes with an existing key or unique constraint delete
        // the old row and write this one, which is how upsert overwrites instead of failing; every
        // column, including any key, takes its value from the entity.
        return "INSERT OR REPLACE INTO `scholarships` (`studentId`,`session`,`scheme`,`status`,`applicationNo`,`amount`,`appliedDate`,`sanctionedDate`,`remarks`,`updatedAt`,`remoteId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ScholarshipEntity entity) {
        // Placeholders are 1-based and follow the column list, from studentId at 1 to remoteId at
        // 11.
        statement.bindLong(1, entity.getStudentId());
        statement.bindString(2, entity.getSession());
        statement.bindString(3, entity.getScheme());
        statement.bindString(4, entity.getStatus());
        statement.bindString(5, entity.getApplicationNo());
        statement.bindLong(6, entity.getAmount());
        statement.bindString(7, entity.getAppliedDate());
        statement.bindString(8, entity.getSanctionedDate());
        statement.bindString(9, entity.getRemarks());
        statement.bindLong(10, entity.getUpdatedAt());
        // remoteId is the one field bound as NULL when absent; the other strings are bound
        // directly.
        if (entity.getRemoteId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getRemoteId());
        }
      }
    };
    this.__preparedStmtOfSetRemoteId = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes every row whose studentId matches; if none match, nothing changes and no error
        // is raised.
        final String _query = "UPDATE scholarships SET remoteId = ? WHERE studentId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final ScholarshipEntity row, final Continuation<? super Unit> $completion) {
    // The caller suspends until the row is stored; an exception skips setTransactionSuccessful, so
    // endTransaction rolls the insert back.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The returned row id is not used. Calling upsert twice with a conflicting key leaves
          // one row holding the second entity's values.
          __insertionAdapterOfScholarshipEntity.insert(row);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object setRemoteId(final long studentId, final String remoteId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The outer finally returns this statement to the pool whether the update succeeds or
        // throws, so the next setRemoteId call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetRemoteId.acquire();
        int _argIndex = 1;
        // Index 1 is remoteId and index 2 is studentId, matching the order of the placeholders in
        // the UPDATE text.
        _stmt.bindString(_argIndex, remoteId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, studentId);
        try {
          db.beginTransaction();
          try {
            // The affected-row count is discarded, so a studentId with no row is not reported to
            // the caller.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          __preparedStmtOfSetRemoteId.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<ScholarshipEntity>> observeAll() {
    // There is no ORDER BY, so list order is whatever SQLite returns and should not be relied on.
    final String _sql = "SELECT * FROM scholarships";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns call() after every committed change to scholarships, including those made by upsert
    // and setRemoteId, and emits the new list.
    return CoroutinesRoom.createFlow(db, false, new String[] {"scholarships"}, new Callable<List<ScholarshipEntity>>() {
      @Override
      @NonNull
      public List<ScholarshipEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(_cursor, "studentId");
          final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
          final int _cursorIndexOfScheme = CursorUtil.getColumnIndexOrThrow(_cursor, "scheme");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfApplicationNo = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationNo");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfAppliedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "appliedDate");
          final int _cursorIndexOfSanctionedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sanctionedDate");
          final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          // An empty table yields an empty list, not null.
          final List<ScholarshipEntity> _result = new ArrayList<ScholarshipEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ScholarshipEntity _item;
            final long _tmpStudentId;
            _tmpStudentId = _cursor.getLong(_cursorIndexOfStudentId);
            final String _tmpSession;
            _tmpSession = _cursor.getString(_cursorIndexOfSession);
            final String _tmpScheme;
            _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpApplicationNo;
            _tmpApplicationNo = _cursor.getString(_cursorIndexOfApplicationNo);
            final int _tmpAmount;
            _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
            final String _tmpAppliedDate;
            _tmpAppliedDate = _cursor.getString(_cursorIndexOfAppliedDate);
            final String _tmpSanctionedDate;
            _tmpSanctionedDate = _cursor.getString(_cursorIndexOfSanctionedDate);
            final String _tmpRemarks;
            _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpRemoteId;
            // A NULL remoteId is read back as null instead of going through getString, mirroring
            // the bindNull in the adapter.
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            _item = new ScholarshipEntity(_tmpStudentId,_tmpSession,_tmpScheme,_tmpStatus,_tmpApplicationNo,_tmpAmount,_tmpAppliedDate,_tmpSanctionedDate,_tmpRemarks,_tmpUpdatedAt,_tmpRemoteId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the Callable is collected, because the flow reuses this statement on
        // each rerun.
        _statement.release();
      }
    });
  }

  @Override
  public Object get(final long studentId, final Continuation<? super ScholarshipEntity> $completion) {
    final String _sql = "SELECT * FROM scholarships WHERE studentId = ?";
    // The query has one placeholder, filled with the studentId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, studentId);
    // Lets Room cancel the running query if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<ScholarshipEntity>() {
      @Override
      @Nullable
      public ScholarshipEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(_cursor, "studentId");
          final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
          final int _cursorIndexOfScheme = CursorUtil.getColumnIndexOrThrow(_cursor, "scheme");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfApplicationNo = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationNo");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfAppliedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "appliedDate");
          final int _cursorIndexOfSanctionedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sanctionedDate");
          final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final ScholarshipEntity _result;
          // Only the first matching row is read; with no match the method yields null.
          if (_cursor.moveToFirst()) {
            final long _tmpStudentId;
            _tmpStudentId = _cursor.getLong(_cursorIndexOfStudentId);
            final String _tmpSession;
            _tmpSession = _cursor.getString(_cursorIndexOfSession);
            final String _tmpScheme;
            _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpApplicationNo;
            _tmpApplicationNo = _cursor.getString(_cursorIndexOfApplicationNo);
            final int _tmpAmount;
            _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
            final String _tmpAppliedDate;
            _tmpAppliedDate = _cursor.getString(_cursorIndexOfAppliedDate);
            final String _tmpSanctionedDate;
            _tmpSanctionedDate = _cursor.getString(_cursorIndexOfSanctionedDate);
            final String _tmpRemarks;
            _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpRemoteId;
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            _result = new ScholarshipEntity(_tmpStudentId,_tmpSession,_tmpScheme,_tmpStatus,_tmpApplicationNo,_tmpAmount,_tmpAppliedDate,_tmpSanctionedDate,_tmpRemarks,_tmpUpdatedAt,_tmpRemoteId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs once, so the statement is released right after its single use, unlike
          // the flow in observeAll, which keeps it.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllForSync(final Continuation<? super List<ScholarshipEntity>> $completion) {
    // Same query as observeAll but read only once; rows with and without a remoteId are both
    // returned.
    final String _sql = "SELECT * FROM scholarships";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ScholarshipEntity>>() {
      @Override
      @NonNull
      public List<ScholarshipEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(_cursor, "studentId");
          final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
          final int _cursorIndexOfScheme = CursorUtil.getColumnIndexOrThrow(_cursor, "scheme");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfApplicationNo = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationNo");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfAppliedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "appliedDate");
          final int _cursorIndexOfSanctionedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sanctionedDate");
          final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          // An empty table yields an empty list, not null.
          final List<ScholarshipEntity> _result = new ArrayList<ScholarshipEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ScholarshipEntity _item;
            final long _tmpStudentId;
            _tmpStudentId = _cursor.getLong(_cursorIndexOfStudentId);
            final String _tmpSession;
            _tmpSession = _cursor.getString(_cursorIndexOfSession);
            final String _tmpScheme;
            _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpApplicationNo;
            _tmpApplicationNo = _cursor.getString(_cursorIndexOfApplicationNo);
            final int _tmpAmount;
            _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
            final String _tmpAppliedDate;
            _tmpAppliedDate = _cursor.getString(_cursorIndexOfAppliedDate);
            final String _tmpSanctionedDate;
            _tmpSanctionedDate = _cursor.getString(_cursorIndexOfSanctionedDate);
            final String _tmpRemarks;
            _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpRemoteId;
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            _item = new ScholarshipEntity(_tmpStudentId,_tmpSession,_tmpScheme,_tmpStatus,_tmpApplicationNo,_tmpAmount,_tmpAppliedDate,_tmpSanctionedDate,_tmpRemarks,_tmpUpdatedAt,_tmpRemoteId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every column is plain text or integer.
    return Collections.emptyList();
  }
}
