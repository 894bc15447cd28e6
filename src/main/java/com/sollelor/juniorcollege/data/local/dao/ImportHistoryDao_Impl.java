/*
 * Stores and reads import_history rows through Room for the ImportHistoryDao interface. A single
 * insertion adapter, built once in the constructor, compiles the INSERT and binds an entity's
 * seven fields in column order. insert runs that adapter inside a write transaction off the
 * caller's coroutine and returns the new row id. observeAll builds a Flow that reruns its SELECT
 * whenever import_history changes and maps each cursor row back into an ImportHistoryEntity,
 * newest importDate first.
 */
package com.sollelor.juniorcollege.data.local.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollelor.juniorcollege.data.local.entity.ImportHistoryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ImportHistoryDao_Impl implements ImportHistoryDao {
  private final RoomDatabase db;

  // Created once and reused for every insert, so the INSERT is compiled only once; the bind order
  // below must match the column list in createQuery.
  private final EntityInsertionAdapter<ImportHistoryEntity> __insertionAdapterOfImportHistoryEntity;

  public ImportHistoryDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    this.__insertionAdapterOfImportHistoryEntity = new EntityInsertionAdapter<ImportHistoryEntity>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity built with id 0 is inserted
        // without an explicit id while any other id is written as given; OR ABORT makes a key
        // clash throw instead of replacing the existing row.
        return "INSERT OR ABORT INTO `import_history` (`id`,`fileName`,`totalRecords`,`successful`,`failed`,`errorDetails`,`importDate`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ImportHistoryEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getFileName());
        statement.bindLong(3, entity.getTotalRecords());
        statement.bindLong(4, entity.getSuccessful());
        statement.bindLong(5, entity.getFailed());
        statement.bindString(6, entity.getErrorDetails());
        statement.bindLong(7, entity.getImportDate());
      }
    };
  }

  @Override
  public Object insert(final ImportHistoryEntity entity, final Continuation<? super Long> $completion) {
    // The true flag runs the work as a write in a transaction; the caller suspends until the
    // Callable finishes on Room's executor.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // Yields the SQLite row id of the new row; if the insert throws,
          // setTransactionSuccessful is skipped and endTransaction rolls the write back.
          final Long _result = __insertionAdapterOfImportHistoryEntity.insertAndReturnId(entity);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<ImportHistoryEntity>> observeAll() {
    final String _sql = "SELECT * FROM import_history ORDER BY importDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow watches import_history and reruns call() after each committed change to that table,
    // emitting a fresh list every time.
    return CoroutinesRoom.createFlow(db, false, new String[] {"import_history"}, new Callable<List<ImportHistoryEntity>>() {
      @Override
      @NonNull
      public List<ImportHistoryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are found by name, so SELECT * works whatever the table's column order, and a
          // missing column throws instead of filling the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfTotalRecords = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRecords");
          final int _cursorIndexOfSuccessful = CursorUtil.getColumnIndexOrThrow(_cursor, "successful");
          final int _cursorIndexOfFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "failed");
          final int _cursorIndexOfErrorDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "errorDetails");
          final int _cursorIndexOfImportDate = CursorUtil.getColumnIndexOrThrow(_cursor, "importDate");
          // Sized to the row count; an empty table yields an empty list, not null.
          final List<ImportHistoryEntity> _result = new ArrayList<ImportHistoryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ImportHistoryEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final int _tmpTotalRecords;
            _tmpTotalRecords = _cursor.getInt(_cursorIndexOfTotalRecords);
            final int _tmpSuccessful;
            _tmpSuccessful = _cursor.getInt(_cursorIndexOfSuccessful);
            final int _tmpFailed;
            _tmpFailed = _cursor.getInt(_cursorIndexOfFailed);
            final String _tmpErrorDetails;
            _tmpErrorDetails = _cursor.getString(_cursorIndexOfErrorDetails);
            final long _tmpImportDate;
            _tmpImportDate = _cursor.getLong(_cursorIndexOfImportDate);
            _item = new ImportHistoryEntity(_tmpId,_tmpFileName,_tmpTotalRecords,_tmpSuccessful,_tmpFailed,_tmpErrorDetails,_tmpImportDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is shared by every rerun of the flow, so it goes back to the pool only
        // when this Callable is garbage collected.
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every field is a plain integer or text column.
    return Collections.emptyList();
  }
}
