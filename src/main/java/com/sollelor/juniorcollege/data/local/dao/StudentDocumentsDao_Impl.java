/*
 * Stores and reads one record of document-status fields per student in the student_documents table
 * through Room. Results come back as StudentDocumentsEntity objects. Writes (upsert and
 * setRemoteId) run as suspending calls inside an explicit transaction. Reads come two ways: as
 * Flows (observe, observeAll) that Room re-queries whenever student_documents changes, and as
 * one-shot suspending reads (get, getAllForSync). Every read maps the cursor the same way: nine
 * flag columns stored as 0/1 integers become booleans, four text columns and updatedAt are copied
 * as they are, and remoteId is the one column whose SQL NULL is turned into Java null. The two
 * write statements are built once in the constructor and shared by every later call on this DAO.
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

import com.sollelor.juniorcollege.data.local.entity.StudentDocumentsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements StudentDocumentsDao against one RoomDatabase. Each method hands its database work to
 * a Callable run by CoroutinesRoom, either once through execute or repeatedly through createFlow.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StudentDocumentsDao_Impl implements StudentDocumentsDao {
  // The database that every statement and query here is prepared against, and on which the write
  // transactions are begun and ended.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement and the code that binds an entity onto it. The compiled
  // statement is reused across upsert calls instead of being recompiled each time.
  private final EntityInsertionAdapter<StudentDocumentsEntity> __insertionAdapterOfStudentDocumentsEntity;

  // Reusable compiled UPDATE used only by setRemoteId. Callers must pair each acquire with a
  // release, or later calls will compile a fresh statement instead of reusing this one.
  private final SharedSQLiteStatement __preparedStmtOfSetRemoteId;

  // Only builds the two statement holders. Their SQL is supplied lazily through createQuery when a
  // statement is first acquired, so constructing the DAO runs no SQL.
  public StudentDocumentsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStudentDocumentsEntity = new EntityInsertionAdapter<StudentDocumentsEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // All sixteen columns are listed, and each "?" is filled by bind in the same order. With
        // OR REPLACE, a row that conflicts on a unique or primary-key constraint is deleted and
        // the new row inserted, so upsert overwrites the whole record instead of failing.
        return "INSERT OR REPLACE INTO `student_documents` (`studentId`,`tenthCertificate`,`conductCertificate`,`migrationCertificate`,`slc`,`aadhaarCopy`,`casteCertificateCopy`,`residenceCertificateCopy`,`incomeCertificateCopy`,`bankPassbookCopy`,`docTaken`,`takenDate`,`givenBy`,`expectedReturnDate`,`updatedAt`,`remoteId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 16 in exactly the column order of the INSERT above. Adding,
      // removing or reordering a column means changing both the query and these indexes together.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StudentDocumentsEntity entity) {
        statement.bindLong(1, entity.getStudentId());
        // Each boolean flag is stored as an integer. For example, tenthCertificate true binds 1 at
        // index 2 and false binds 0; the read paths turn any nonzero value back into true.
        final int _tmp = entity.getTenthCertificate() ? 1 : 0;
        statement.bindLong(2, _tmp);
        final int _tmp_1 = entity.getConductCertificate() ? 1 : 0;
        statement.bindLong(3, _tmp_1);
        final int _tmp_2 = entity.getMigrationCertificate() ? 1 : 0;
        statement.bindLong(4, _tmp_2);
        final int _tmp_3 = entity.getSlc() ? 1 : 0;
        statement.bindLong(5, _tmp_3);
        final int _tmp_4 = entity.getAadhaarCopy() ? 1 : 0;
        statement.bindLong(6, _tmp_4);
        final int _tmp_5 = entity.getCasteCertificateCopy() ? 1 : 0;
        statement.bindLong(7, _tmp_5);
        final int _tmp_6 = entity.getResidenceCertificateCopy() ? 1 : 0;
        statement.bindLong(8, _tmp_6);
        final int _tmp_7 = entity.getIncomeCertificateCopy() ? 1 : 0;
        statement.bindLong(9, _tmp_7);
        final int _tmp_8 = entity.getBankPassbookCopy() ? 1 : 0;
        statement.bindLong(10, _tmp_8);
        // docTaken, takenDate, givenBy and expectedReturnDate are bound with bindString and no
        // null check. The entity must therefore supply non-null strings for these four fields.
        statement.bindString(11, entity.getDocTaken());
        statement.bindString(12, entity.getTakenDate());
        statement.bindString(13, entity.getGivenBy());
        statement.bindString(14, entity.getExpectedReturnDate());
        // updatedAt is written exactly as the entity holds it; no timestamp is filled in here.
        statement.bindLong(15, entity.getUpdatedAt());
        // remoteId is the only nullable column on the write side. A null becomes SQL NULL, and
        // every read path maps NULL back to null, so the absence of a remote id survives a round
        // trip.
        if (entity.getRemoteId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getRemoteId());
        }
      }
    };
    this.__preparedStmtOfSetRemoteId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The UPDATE changes only a row that already exists. If no row has this studentId, nothing
        // changes and no row is created, so a row must be upserted before its remote id can be
        // set.
        final String _query = "UPDATE student_documents SET remoteId = ? WHERE studentId = ?";
        return _query;
      }
    };
  }

  // Writes the whole record for row.getStudentId(), replacing any conflicting row, and suspends
  // until the transaction commits. It returns Unit on success; an exception from the insert
  // propagates to the caller.
  @Override
  public Object upsert(final StudentDocumentsEntity row,
      final Continuation<? super Unit> $completion) {
    // Passing true for inTransaction makes Room run the Callable on its transaction executor, so
    // this write does not interleave with other transactional work on the database.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The order begin, insert, mark successful, end is what makes the write atomic. If insert
        // throws, setTransactionSuccessful is skipped and endTransaction in the finally block
        // rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfStudentDocumentsEntity.insert(row);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Sets the remoteId column of the row with this studentId, leaving all other columns untouched.
  // Like upsert, it suspends until the transaction ends.
  @Override
  public Object setRemoteId(final long studentId, final String remoteId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands back the shared compiled statement, or a new one if it is already in use.
        // The outer finally block returns it through release whether the update succeeds or
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetRemoteId.acquire();
        int _argIndex = 1;
        // Index 1 is the SET value and index 2 is the WHERE key, matching the order of the two "?"
        // in the UPDATE text.
        _stmt.bindString(_argIndex, remoteId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, studentId);
        try {
          __db.beginTransaction();
          try {
            // The returned count of affected rows is dropped, so the caller cannot tell whether a
            // row with studentId was found; a missing row simply gives zero.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSetRemoteId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a Flow that emits the row for studentId, or null when no such row exists. It emits
  // again after each change Room reports on student_documents, including changes made through
  // upsert and setRemoteId.
  @Override
  public Flow<StudentDocumentsEntity> observe(final long studentId) {
    final String _sql = "SELECT * FROM student_documents WHERE studentId = ?";
    // The query is acquired and bound once, before the Flow is created, and the same bound
    // statement is reused every time the Flow re-queries.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, studentId);
    // The table list tells Room which invalidations re-run the Callable. A change to any row of
    // student_documents triggers a new query, even if it is for a different studentId.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"student_documents"}, new Callable<StudentDocumentsEntity>() {
      @Override
      @Nullable
      public StudentDocumentsEntity call() throws Exception {
        // Runs the bound SELECT on the current database connection. The cursor is closed in the
        // finally block below, even if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order returned by SELECT * does not
          // matter. If a named column is missing, getColumnIndexOrThrow throws
          // IllegalArgumentException instead of reading the wrong column.
          final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(_cursor, "studentId");
          final int _cursorIndexOfTenthCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "tenthCertificate");
          final int _cursorIndexOfConductCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "conductCertificate");
          final int _cursorIndexOfMigrationCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "migrationCertificate");
          final int _cursorIndexOfSlc = CursorUtil.getColumnIndexOrThrow(_cursor, "slc");
          final int _cursorIndexOfAadhaarCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "aadhaarCopy");
          final int _cursorIndexOfCasteCertificateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "casteCertificateCopy");
          final int _cursorIndexOfResidenceCertificateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "residenceCertificateCopy");
          final int _cursorIndexOfIncomeCertificateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "incomeCertificateCopy");
          final int _cursorIndexOfBankPassbookCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "bankPassbookCopy");
          final int _cursorIndexOfDocTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "docTaken");
          final int _cursorIndexOfTakenDate = CursorUtil.getColumnIndexOrThrow(_cursor, "takenDate");
          final int _cursorIndexOfGivenBy = CursorUtil.getColumnIndexOrThrow(_cursor, "givenBy");
          final int _cursorIndexOfExpectedReturnDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedReturnDate");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final StudentDocumentsEntity _result;
          // moveToFirst returns false on an empty result, which yields null. If several rows
          // matched, only the first is mapped.
          if (_cursor.moveToFirst()) {
            final long _tmpStudentId;
            _tmpStudentId = _cursor.getLong(_cursorIndexOfStudentId);
            final boolean _tmpTenthCertificate;
            final int _tmp;
            // Any nonzero stored value reads as true. For example, 1 gives true and 0 gives false,
            // which undoes the 1/0 encoding in bind.
            _tmp = _cursor.getInt(_cursorIndexOfTenthCertificate);
            _tmpTenthCertificate = _tmp != 0;
            final boolean _tmpConductCertificate;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfConductCertificate);
            _tmpConductCertificate = _tmp_1 != 0;
            final boolean _tmpMigrationCertificate;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfMigrationCertificate);
            _tmpMigrationCertificate = _tmp_2 != 0;
            final boolean _tmpSlc;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSlc);
            _tmpSlc = _tmp_3 != 0;
            final boolean _tmpAadhaarCopy;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAadhaarCopy);
            _tmpAadhaarCopy = _tmp_4 != 0;
            final boolean _tmpCasteCertificateCopy;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfCasteCertificateCopy);
            _tmpCasteCertificateCopy = _tmp_5 != 0;
            final boolean _tmpResidenceCertificateCopy;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfResidenceCertificateCopy);
            _tmpResidenceCertificateCopy = _tmp_6 != 0;
            final boolean _tmpIncomeCertificateCopy;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIncomeCertificateCopy);
            _tmpIncomeCertificateCopy = _tmp_7 != 0;
            final boolean _tmpBankPassbookCopy;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfBankPassbookCopy);
            _tmpBankPassbookCopy = _tmp_8 != 0;
            final String _tmpDocTaken;
            // The four text columns and updatedAt are read with no NULL handling and passed
            // straight to the entity.
            _tmpDocTaken = _cursor.getString(_cursorIndexOfDocTaken);
            final String _tmpTakenDate;
            _tmpTakenDate = _cursor.getString(_cursorIndexOfTakenDate);
            final String _tmpGivenBy;
            _tmpGivenBy = _cursor.getString(_cursorIndexOfGivenBy);
            final String _tmpExpectedReturnDate;
            _tmpExpectedReturnDate = _cursor.getString(_cursorIndexOfExpectedReturnDate);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpRemoteId;
            // remoteId is checked for NULL before reading, so an unset remote id becomes Java
            // null, matching the bindNull on the write side.
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            // The arguments must follow the order of the StudentDocumentsEntity constructor
            // parameters; two adjacent booleans passed in swapped order would still compile.
            _result = new StudentDocumentsEntity(_tmpStudentId,_tmpTenthCertificate,_tmpConductCertificate,_tmpMigrationCertificate,_tmpSlc,_tmpAadhaarCopy,_tmpCasteCertificateCopy,_tmpResidenceCertificateCopy,_tmpIncomeCertificateCopy,_tmpBankPassbookCopy,_tmpDocTaken,_tmpTakenDate,_tmpGivenBy,_tmpExpectedReturnDate,_tmpUpdatedAt,_tmpRemoteId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query belongs to this Flow and is needed for every re-query, so it cannot be
      // released after one run. It goes back to the RoomSQLiteQuery pool only when the Callable is
      // finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns a Flow of every row in student_documents, emitted again after each reported change to
  // the table. An empty table emits an empty list, not null.
  @Override
  public Flow<List<StudentDocumentsEntity>> observeAll() {
    final String _sql = "SELECT * FROM student_documents";
    // Zero bind arguments, since this SELECT has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"student_documents"}, new Callable<List<StudentDocumentsEntity>>() {
      @Override
      @NonNull
      public List<StudentDocumentsEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(_cursor, "studentId");
          final int _cursorIndexOfTenthCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "tenthCertificate");
          final int _cursorIndexOfConductCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "conductCertificate");
          final int _cursorIndexOfMigrationCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "migrationCertificate");
          final int _cursorIndexOfSlc = CursorUtil.getColumnIndexOrThrow(_cursor, "slc");
          final int _cursorIndexOfAadhaarCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "aadhaarCopy");
          final int _cursorIndexOfCasteCertificateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "casteCertificateCopy");
          final int _cursorIndexOfResidenceCertificateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "residenceCertificateCopy");
          final int _cursorIndexOfIncomeCertificateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "incomeCertificateCopy");
          final int _cursorIndexOfBankPassbookCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "bankPassbookCopy");
          final int _cursorIndexOfDocTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "docTaken");
          final int _cursorIndexOfTakenDate = CursorUtil.getColumnIndexOrThrow(_cursor, "takenDate");
          final int _cursorIndexOfGivenBy = CursorUtil.getColumnIndexOrThrow(_cursor, "givenBy");
          final int _cursorIndexOfExpectedReturnDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedReturnDate");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          // The list is presized to the cursor's row count, so it holds exactly one entry per row
          // once the loop ends.
          final List<StudentDocumentsEntity> _result = new ArrayList<StudentDocumentsEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once. With no
          // ORDER BY, the list order is whatever SQLite returns.
          while (_cursor.moveToNext()) {
            final StudentDocumentsEntity _item;
            final long _tmpStudentId;
            _tmpStudentId = _cursor.getLong(_cursorIndexOfStudentId);
            final boolean _tmpTenthCertificate;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTenthCertificate);
            _tmpTenthCertificate = _tmp != 0;
            final boolean _tmpConductCertificate;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfConductCertificate);
            _tmpConductCertificate = _tmp_1 != 0;
            final boolean _tmpMigrationCertificate;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfMigrationCertificate);
            _tmpMigrationCertificate = _tmp_2 != 0;
            final boolean _tmpSlc;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSlc);
            _tmpSlc = _tmp_3 != 0;
            final boolean _tmpAadhaarCopy;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAadhaarCopy);
            _tmpAadhaarCopy = _tmp_4 != 0;
            final boolean _tmpCasteCertificateCopy;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfCasteCertificateCopy);
            _tmpCasteCertificateCopy = _tmp_5 != 0;
            final boolean _tmpResidenceCertificateCopy;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfResidenceCertificateCopy);
            _tmpResidenceCertificateCopy = _tmp_6 != 0;
            final boolean _tmpIncomeCertificateCopy;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIncomeCertificateCopy);
            _tmpIncomeCertificateCopy = _tmp_7 != 0;
            final boolean _tmpBankPassbookCopy;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfBankPassbookCopy);
            _tmpBankPassbookCopy = _tmp_8 != 0;
            final String _tmpDocTaken;
            _tmpDocTaken = _cursor.getString(_cursorIndexOfDocTaken);
            final String _tmpTakenDate;
            _tmpTakenDate = _cursor.getString(_cursorIndexOfTakenDate);
            final String _tmpGivenBy;
            _tmpGivenBy = _cursor.getString(_cursorIndexOfGivenBy);
            final String _tmpExpectedReturnDate;
            _tmpExpectedReturnDate = _cursor.getString(_cursorIndexOfExpectedReturnDate);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpRemoteId;
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            _item = new StudentDocumentsEntity(_tmpStudentId,_tmpTenthCertificate,_tmpConductCertificate,_tmpMigrationCertificate,_tmpSlc,_tmpAadhaarCopy,_tmpCasteCertificateCopy,_tmpResidenceCertificateCopy,_tmpIncomeCertificateCopy,_tmpBankPassbookCopy,_tmpDocTaken,_tmpTakenDate,_tmpGivenBy,_tmpExpectedReturnDate,_tmpUpdatedAt,_tmpRemoteId);
            // Each row gets its own new entity instance; no objects are shared between list
            // entries.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in observe, the query stays acquired for the Flow's whole lifetime and is released only
      // when the Callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads the row for studentId once and suspends until the result is ready, returning null when
  // no row exists. It does not watch for later changes.
  @Override
  public Object get(final long studentId,
      final Continuation<? super StudentDocumentsEntity> $completion) {
    final String _sql = "SELECT * FROM student_documents WHERE studentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, studentId);
    // The cancellation signal lets cancelling the calling coroutine also cancel the running SQLite
    // query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false for inTransaction, since a single SELECT needs no explicit transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<StudentDocumentsEntity>() {
      @Override
      @Nullable
      public StudentDocumentsEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(_cursor, "studentId");
          final int _cursorIndexOfTenthCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "tenthCertificate");
          final int _cursorIndexOfConductCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "conductCertificate");
          final int _cursorIndexOfMigrationCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "migrationCertificate");
          final int _cursorIndexOfSlc = CursorUtil.getColumnIndexOrThrow(_cursor, "slc");
          final int _cursorIndexOfAadhaarCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "aadhaarCopy");
          final int _cursorIndexOfCasteCertificateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "casteCertificateCopy");
          final int _cursorIndexOfResidenceCertificateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "residenceCertificateCopy");
          final int _cursorIndexOfIncomeCertificateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "incomeCertificateCopy");
          final int _cursorIndexOfBankPassbookCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "bankPassbookCopy");
          final int _cursorIndexOfDocTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "docTaken");
          final int _cursorIndexOfTakenDate = CursorUtil.getColumnIndexOrThrow(_cursor, "takenDate");
          final int _cursorIndexOfGivenBy = CursorUtil.getColumnIndexOrThrow(_cursor, "givenBy");
          final int _cursorIndexOfExpectedReturnDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedReturnDate");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final StudentDocumentsEntity _result;
          // Same rule as in observe: no row gives null, and only the first row is used if more
          // than one matches.
          if (_cursor.moveToFirst()) {
            final long _tmpStudentId;
            _tmpStudentId = _cursor.getLong(_cursorIndexOfStudentId);
            final boolean _tmpTenthCertificate;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTenthCertificate);
            _tmpTenthCertificate = _tmp != 0;
            final boolean _tmpConductCertificate;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfConductCertificate);
            _tmpConductCertificate = _tmp_1 != 0;
            final boolean _tmpMigrationCertificate;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfMigrationCertificate);
            _tmpMigrationCertificate = _tmp_2 != 0;
            final boolean _tmpSlc;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSlc);
            _tmpSlc = _tmp_3 != 0;
            final boolean _tmpAadhaarCopy;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAadhaarCopy);
            _tmpAadhaarCopy = _tmp_4 != 0;
            final boolean _tmpCasteCertificateCopy;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfCasteCertificateCopy);
            _tmpCasteCertificateCopy = _tmp_5 != 0;
            final boolean _tmpResidenceCertificateCopy;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfResidenceCertificateCopy);
            _tmpResidenceCertificateCopy = _tmp_6 != 0;
            final boolean _tmpIncomeCertificateCopy;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIncomeCertificateCopy);
            _tmpIncomeCertificateCopy = _tmp_7 != 0;
            final boolean _tmpBankPassbookCopy;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfBankPassbookCopy);
            _tmpBankPassbookCopy = _tmp_8 != 0;
            final String _tmpDocTaken;
            _tmpDocTaken = _cursor.getString(_cursorIndexOfDocTaken);
            final String _tmpTakenDate;
            _tmpTakenDate = _cursor.getString(_cursorIndexOfTakenDate);
            final String _tmpGivenBy;
            _tmpGivenBy = _cursor.getString(_cursorIndexOfGivenBy);
            final String _tmpExpectedReturnDate;
            _tmpExpectedReturnDate = _cursor.getString(_cursorIndexOfExpectedReturnDate);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpRemoteId;
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            _result = new StudentDocumentsEntity(_tmpStudentId,_tmpTenthCertificate,_tmpConductCertificate,_tmpMigrationCertificate,_tmpSlc,_tmpAadhaarCopy,_tmpCasteCertificateCopy,_tmpResidenceCertificateCopy,_tmpIncomeCertificateCopy,_tmpBankPassbookCopy,_tmpDocTaken,_tmpTakenDate,_tmpGivenBy,_tmpExpectedReturnDate,_tmpUpdatedAt,_tmpRemoteId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement serves a single query here, so it is released back to the pool right
          // after use, in the same finally block that closes the cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a snapshot list of every row in student_documents, whatever its remoteId, or an empty
  // list when the table is empty. Unlike observeAll, it runs once and does not follow later
  // changes.
  @Override
  public Object getAllForSync(
      final Continuation<? super List<StudentDocumentsEntity>> $completion) {
    final String _sql = "SELECT * FROM student_documents";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the caller's coroutine abort a long full-table read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<StudentDocumentsEntity>>() {
      @Override
      @NonNull
      public List<StudentDocumentsEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(_cursor, "studentId");
          final int _cursorIndexOfTenthCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "tenthCertificate");
          final int _cursorIndexOfConductCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "conductCertificate");
          final int _cursorIndexOfMigrationCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "migrationCertificate");
          final int _cursorIndexOfSlc = CursorUtil.getColumnIndexOrThrow(_cursor, "slc");
          final int _cursorIndexOfAadhaarCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "aadhaarCopy");
          final int _cursorIndexOfCasteCertificateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "casteCertificateCopy");
          final int _cursorIndexOfResidenceCertificateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "residenceCertificateCopy");
          final int _cursorIndexOfIncomeCertificateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "incomeCertificateCopy");
          final int _cursorIndexOfBankPassbookCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "bankPassbookCopy");
          final int _cursorIndexOfDocTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "docTaken");
          final int _cursorIndexOfTakenDate = CursorUtil.getColumnIndexOrThrow(_cursor, "takenDate");
          final int _cursorIndexOfGivenBy = CursorUtil.getColumnIndexOrThrow(_cursor, "givenBy");
          final int _cursorIndexOfExpectedReturnDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedReturnDate");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          // Presized to the number of rows the query returned.
          final List<StudentDocumentsEntity> _result = new ArrayList<StudentDocumentsEntity>(_cursor.getCount());
          // Each row becomes one entity. The row order is not fixed, since the query has no ORDER
          // BY.
          while (_cursor.moveToNext()) {
            final StudentDocumentsEntity _item;
            final long _tmpStudentId;
            _tmpStudentId = _cursor.getLong(_cursorIndexOfStudentId);
            final boolean _tmpTenthCertificate;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTenthCertificate);
            _tmpTenthCertificate = _tmp != 0;
            final boolean _tmpConductCertificate;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfConductCertificate);
            _tmpConductCertificate = _tmp_1 != 0;
            final boolean _tmpMigrationCertificate;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfMigrationCertificate);
            _tmpMigrationCertificate = _tmp_2 != 0;
            final boolean _tmpSlc;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSlc);
            _tmpSlc = _tmp_3 != 0;
            final boolean _tmpAadhaarCopy;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAadhaarCopy);
            _tmpAadhaarCopy = _tmp_4 != 0;
            final boolean _tmpCasteCertificateCopy;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfCasteCertificateCopy);
            _tmpCasteCertificateCopy = _tmp_5 != 0;
            final boolean _tmpResidenceCertificateCopy;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfResidenceCertificateCopy);
            _tmpResidenceCertificateCopy = _tmp_6 != 0;
            final boolean _tmpIncomeCertificateCopy;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIncomeCertificateCopy);
            _tmpIncomeCertificateCopy = _tmp_7 != 0;
            final boolean _tmpBankPassbookCopy;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfBankPassbookCopy);
            _tmpBankPassbookCopy = _tmp_8 != 0;
            final String _tmpDocTaken;
            _tmpDocTaken = _cursor.getString(_cursorIndexOfDocTaken);
            final String _tmpTakenDate;
            _tmpTakenDate = _cursor.getString(_cursorIndexOfTakenDate);
            final String _tmpGivenBy;
            _tmpGivenBy = _cursor.getString(_cursorIndexOfGivenBy);
            final String _tmpExpectedReturnDate;
            _tmpExpectedReturnDate = _cursor.getString(_cursorIndexOfExpectedReturnDate);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpRemoteId;
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
            }
            _item = new StudentDocumentsEntity(_tmpStudentId,_tmpTenthCertificate,_tmpConductCertificate,_tmpMigrationCertificate,_tmpSlc,_tmpAadhaarCopy,_tmpCasteCertificateCopy,_tmpResidenceCertificateCopy,_tmpIncomeCertificateCopy,_tmpBankPassbookCopy,_tmpDocTaken,_tmpTakenDate,_tmpGivenBy,_tmpExpectedReturnDate,_tmpUpdatedAt,_tmpRemoteId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the cursor is closed, because this query object is not reused.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists no type converters, because each column maps directly to a long, an int read as a
  // boolean, or a String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
