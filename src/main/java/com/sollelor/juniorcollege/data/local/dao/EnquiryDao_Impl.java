/*
 * Stores and reads enquiry rows in the SQLite table enquiries through Room, turning each 45-column
 * row into an EnquiryEntity and back. Writes go through one insertion adapter built in the
 * constructor. Its column list and bind order must line up, column by column, with the read-side
 * mapping repeated in the query methods. Suspending reads and the upsert are handed to
 * CoroutinesRoom.execute together with the caller's Continuation. observeAll and
 * observeFollowUpsDueCount instead return Flows that re-run their query whenever the enquiries
 * table changes. All methods share the one RoomDatabase held in db; one-shot queries release their
 * pooled statement in finally, while flow queries release it only when their Callable is
 * finalized.
 */
package com.sollelor.juniorcollege.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements EnquiryDao on top of a RoomDatabase. Every query is a string literal and every column
 * is located by name, so renaming a column in the table is caught only at run time, when
 * getColumnIndexOrThrow fails, and not when this class compiles. Besides the database and the
 * insertion adapter, the class keeps no state, so each call stands on its own.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EnquiryDao_Impl implements EnquiryDao {
  // The one database every method works through: transactions in upsert, cursors in the reads, and
  // the table-change tracking that drives both Flows. The insertion adapter is built on this same
  // instance, so its compiled statement runs against the same connection pool.
  private final RoomDatabase db;

  // Built once per DAO and reused by every upsert call. The INSERT statement is compiled once, and
  // each call only rebinds the 45 parameters from a new entity, instead of parsing the SQL again
  // each time.
  private final EntityInsertionAdapter<EnquiryEntity> __insertionAdapterOfEnquiryEntity;

  // Only stores the database and builds the insertion adapter. No SQL runs here; the statement
  // text is compiled later, when the adapter first needs it.
  public EnquiryDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfEnquiryEntity = new EntityInsertionAdapter<EnquiryEntity>(__db) {
      // Supplies the text the adapter compiles. INSERT OR REPLACE means that when the new row
      // clashes with an existing row on the primary key or a unique column, SQLite deletes the old
      // row and inserts the new one. An upsert therefore overwrites every column of the stored row
      // and never merges fields.
      @Override
      public String createQuery() {
        // The column list fixes the parameter positions that bind uses, 1 for id through 45 for
        // photoUri. Any column added here needs a matching placeholder, a bind call at the same
        // position and a read in each mapping block. nullif(?, 0) turns an id of 0 into SQL NULL
        // and passes every other id through. For example, id 0 is stored as NULL, so the database
        // fills in the key, while id 7 is stored as 7 and replaces row 7 if it exists.
        return "INSERT OR REPLACE INTO `enquiries` (`id`,`uid`,`studentName`,`fatherName`,`gender`,`mobile`,`mobile2`,`address`,`classId`,`streamId`,`previousSchool`,`tenthPercent`,`category`,`needsHostel`,`source`,`enquiryDate`,`status`,`followUpDate`,`notes`,`assignedTo`,`admittedAdmissionNo`,`createdBy`,`createdAt`,`updatedAt`,`isDeleted`,`session`,`stageDate`,`confirmedDate`,`tokenAmount`,`tokenMode`,`tokenStatus`,`joiningFormReceived`,`samsRef`,`samsDate`,`phase`,`govtResult`,`selectedDate`,`enrolledDate`,`feeStatus`,`leftDate`,`leftFromStage`,`leftReason`,`leftCollege`,`formJson`,`photoUri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one entity into the compiled statement by position, in the same order as the column
      // list in createQuery. Most fields are bound straight through. Three nullable columns get a
      // bindNull branch, and three booleans are turned into 0 or 1 first.
      @Override
      public void bind(SupportSQLiteStatement stmt, EnquiryEntity value) {
        // Bound as a plain long. The nullif in the SQL, not this line, decides whether 0 means a
        // new row.
        stmt.bindLong(1, value.getId());
        // These text fields are bound with bindString and have no null branch. Only classId,
        // streamId and photoUri are ever written as SQL NULL by this method.
        stmt.bindString(2, value.getUid());
        stmt.bindString(3, value.getStudentName());
        stmt.bindString(4, value.getFatherName());
        stmt.bindString(5, value.getGender());
        stmt.bindString(6, value.getMobile());
        stmt.bindString(7, value.getMobile2());
        stmt.bindString(8, value.getAddress());
        // classId is a nullable Long. A missing value is stored as SQL NULL and not as 0, so the
        // read side can tell "no class" apart from a class whose id is 0 by checking isNull.
        if (value.getClassId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getClassId());
        }
        // Same nullable handling as classId: NULL in the table stands for no stream, and the read
        // side brings it back as a null Long.
        if (value.getStreamId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getStreamId());
        }
        stmt.bindString(11, value.getPreviousSchool());
        stmt.bindString(12, value.getTenthPercent());
        stmt.bindString(13, value.getCategory());
        // SQLite has no boolean type, so needsHostel is stored as 1 for true and 0 for false. The
        // readers turn any non-zero value back into true.
        final int _tmp = value.getNeedsHostel() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        stmt.bindString(15, value.getSource());
        stmt.bindString(16, value.getEnquiryDate());
        stmt.bindString(17, value.getStatus());
        stmt.bindString(18, value.getFollowUpDate());
        stmt.bindString(19, value.getNotes());
        stmt.bindString(20, value.getAssignedTo());
        stmt.bindString(21, value.getAdmittedAdmissionNo());
        stmt.bindString(22, value.getCreatedBy());
        // Both timestamps are stored as 64-bit integers. updatedAt is the column countChangedSince
        // compares against, so a caller that changes a row has to set it on the entity before
        // upserting, or the change is not counted.
        stmt.bindLong(23, value.getCreatedAt());
        stmt.bindLong(24, value.getUpdatedAt());
        // Soft-delete flag, stored as 0 or 1. A row with 1 is left out of observeAll and
        // observeFollowUpsDueCount but is still returned by get, findByUid and getAllForSync,
        // because those queries do not filter on isDeleted.
        final int _tmp_1 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(25, _tmp_1);
        stmt.bindString(26, value.getSession());
        stmt.bindString(27, value.getStageDate());
        stmt.bindString(28, value.getConfirmedDate());
        // tokenAmount is an int widened to a long for binding. The readers fetch it back with
        // getInt into the entity's int field.
        stmt.bindLong(29, value.getTokenAmount());
        stmt.bindString(30, value.getTokenMode());
        stmt.bindString(31, value.getTokenStatus());
        // Third boolean column, stored as 0 or 1 like needsHostel and isDeleted.
        final int _tmp_2 = value.getJoiningFormReceived() ? 1 : 0;
        stmt.bindLong(32, _tmp_2);
        stmt.bindString(33, value.getSamsRef());
        stmt.bindString(34, value.getSamsDate());
        // phase is an int bound as a long and read back with getInt, like tokenAmount.
        stmt.bindLong(35, value.getPhase());
        stmt.bindString(36, value.getGovtResult());
        stmt.bindString(37, value.getSelectedDate());
        stmt.bindString(38, value.getEnrolledDate());
        stmt.bindString(39, value.getFeeStatus());
        stmt.bindString(40, value.getLeftDate());
        stmt.bindString(41, value.getLeftFromStage());
        stmt.bindString(42, value.getLeftReason());
        stmt.bindString(43, value.getLeftCollege());
        // formJson is stored as text exactly as the entity holds it. Nothing here parses or checks
        // the JSON.
        stmt.bindString(44, value.getFormJson());
        // photoUri is the only nullable text column. It is written as SQL NULL when the entity has
        // none, and the readers check isNull before calling getString.
        if (value.getPhotoUri() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getPhotoUri());
        }
      }
    };
  }

  // Suspending upsert: CoroutinesRoom.execute suspends the caller through arg1 and resumes it with
  // the row id of the inserted row. The parameter e is captured by the Callable, so the entity
  // must not be changed between the call and its completion.
  @Override
  public Object upsert(final EnquiryEntity e, final Continuation<? super Long> arg1) {
    // The true flag asks Room to run the Callable as a transaction-bound task, so it does not
    // interleave with other Room transactions on this database.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // An explicit transaction wraps the single insert. If insertAndReturnId throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back, and the exception
        // reaches the caller's coroutine. A REPLACE that deleted a clashing row therefore leaves
        // that row in place when the insert fails.
        db.beginTransaction();
        try {
          // Returns the row id SQLite reports for the row just written. With REPLACE, that is the
          // id of the new row even when an older row was deleted to make room for it.
          Long _result = __insertionAdapterOfEnquiryEntity.insertAndReturnId(e);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          // Always runs, success or failure, so the transaction opened above is never left open on
          // this thread.
          db.endTransaction();
        }
      }
    }, arg1);
  }

  // Live list of enquiries that are not soft-deleted, newest first. The Flow runs the query on
  // first collection and again each time Room reports that the enquiries table changed, emitting a
  // new list each time.
  @Override
  public Flow<List<EnquiryEntity>> observeAll() {
    // Sorts by enquiryDate descending, then breaks ties with createdAt descending. enquiryDate is
    // a text column, so it is ordered by string comparison; the order matches the calendar only if
    // the stored format sorts that way as text.
    final String _sql = "SELECT * FROM enquiries WHERE isDeleted = 0 ORDER BY enquiryDate DESC, createdAt DESC";
    // Acquired once for the life of the Flow, with zero bind arguments. It is reused on every
    // re-run of call() and released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means the query runs outside a transaction. The table array names the only
    // table whose changes trigger a re-query, so writes to other tables never make this Flow emit
    // again.
    return CoroutinesRoom.createFlow(db, false, new String[] {"enquiries"}, new Callable<List<EnquiryEntity>>() {
      @Override
      public List<EnquiryEntity> call() throws Exception {
        // Each run opens a fresh cursor on the shared statement. The false and null arguments ask
        // for no copy of the cursor and no cancellation signal.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the row loop, so the order
          // of columns produced by SELECT * does not matter. A column missing from the table makes
          // getColumnIndexOrThrow throw and fails the whole Flow emission.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfStudentName = CursorUtil.getColumnIndexOrThrow(_cursor, "studentName");
          final int _cursorIndexOfFatherName = CursorUtil.getColumnIndexOrThrow(_cursor, "fatherName");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfMobile2 = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile2");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "classId");
          final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
          final int _cursorIndexOfPreviousSchool = CursorUtil.getColumnIndexOrThrow(_cursor, "previousSchool");
          final int _cursorIndexOfTenthPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "tenthPercent");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfNeedsHostel = CursorUtil.getColumnIndexOrThrow(_cursor, "needsHostel");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfEnquiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "enquiryDate");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfFollowUpDate = CursorUtil.getColumnIndexOrThrow(_cursor, "followUpDate");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfAssignedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "assignedTo");
          final int _cursorIndexOfAdmittedAdmissionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "admittedAdmissionNo");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
          final int _cursorIndexOfStageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stageDate");
          final int _cursorIndexOfConfirmedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedDate");
          final int _cursorIndexOfTokenAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenAmount");
          final int _cursorIndexOfTokenMode = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenMode");
          final int _cursorIndexOfTokenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenStatus");
          final int _cursorIndexOfJoiningFormReceived = CursorUtil.getColumnIndexOrThrow(_cursor, "joiningFormReceived");
          final int _cursorIndexOfSamsRef = CursorUtil.getColumnIndexOrThrow(_cursor, "samsRef");
          final int _cursorIndexOfSamsDate = CursorUtil.getColumnIndexOrThrow(_cursor, "samsDate");
          final int _cursorIndexOfPhase = CursorUtil.getColumnIndexOrThrow(_cursor, "phase");
          final int _cursorIndexOfGovtResult = CursorUtil.getColumnIndexOrThrow(_cursor, "govtResult");
          final int _cursorIndexOfSelectedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedDate");
          final int _cursorIndexOfEnrolledDate = CursorUtil.getColumnIndexOrThrow(_cursor, "enrolledDate");
          final int _cursorIndexOfFeeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "feeStatus");
          final int _cursorIndexOfLeftDate = CursorUtil.getColumnIndexOrThrow(_cursor, "leftDate");
          final int _cursorIndexOfLeftFromStage = CursorUtil.getColumnIndexOrThrow(_cursor, "leftFromStage");
          final int _cursorIndexOfLeftReason = CursorUtil.getColumnIndexOrThrow(_cursor, "leftReason");
          final int _cursorIndexOfLeftCollege = CursorUtil.getColumnIndexOrThrow(_cursor, "leftCollege");
          final int _cursorIndexOfFormJson = CursorUtil.getColumnIndexOrThrow(_cursor, "formJson");
          final int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUri");
          // Sized from the row count so the list does not have to grow. An empty table, or one
          // where every row is soft-deleted, yields an empty list and never null.
          final List<EnquiryEntity> _result = new ArrayList<EnquiryEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so the first call lands on row one and the
          // loop ends once the cursor is past the last row.
          while (_cursor.moveToNext()) {
            final EnquiryEntity _item;
            final long _tmpId;
            // id is read as a primitive long. After an insert that passed 0 through nullif, the
            // database-assigned value is what comes back here.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUid;
            // Text columns are read with getString in the same order as the column list in
            // createQuery. A stored SQL NULL would come back as a Java null.
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final String _tmpStudentName;
            _tmpStudentName = _cursor.getString(_cursorIndexOfStudentName);
            final String _tmpFatherName;
            _tmpFatherName = _cursor.getString(_cursorIndexOfFatherName);
            final String _tmpGender;
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
            final String _tmpMobile;
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            final String _tmpMobile2;
            _tmpMobile2 = _cursor.getString(_cursorIndexOfMobile2);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final Long _tmpClassId;
            // The isNull check is needed because getLong on a NULL cell returns 0. Without the
            // check, a row with no class would come back with classId 0, the opposite of what bind
            // stored.
            if (_cursor.isNull(_cursorIndexOfClassId)) {
              _tmpClassId = null;
            } else {
              _tmpClassId = _cursor.getLong(_cursorIndexOfClassId);
            }
            final Long _tmpStreamId;
            // Same null-preserving read as classId, for streamId.
            if (_cursor.isNull(_cursorIndexOfStreamId)) {
              _tmpStreamId = null;
            } else {
              _tmpStreamId = _cursor.getLong(_cursorIndexOfStreamId);
            }
            final String _tmpPreviousSchool;
            _tmpPreviousSchool = _cursor.getString(_cursorIndexOfPreviousSchool);
            final String _tmpTenthPercent;
            _tmpTenthPercent = _cursor.getString(_cursorIndexOfTenthPercent);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            // Decodes the stored 0 or 1 back into a boolean. Any non-zero value counts as true, so
            // 1 and 2 both give true and only 0 gives false.
            final boolean _tmpNeedsHostel;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNeedsHostel);
            _tmpNeedsHostel = _tmp != 0;
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final String _tmpEnquiryDate;
            _tmpEnquiryDate = _cursor.getString(_cursorIndexOfEnquiryDate);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpFollowUpDate;
            _tmpFollowUpDate = _cursor.getString(_cursorIndexOfFollowUpDate);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            final String _tmpAssignedTo;
            _tmpAssignedTo = _cursor.getString(_cursorIndexOfAssignedTo);
            final String _tmpAdmittedAdmissionNo;
            _tmpAdmittedAdmissionNo = _cursor.getString(_cursorIndexOfAdmittedAdmissionNo);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            // The timestamps come back as primitive longs, with no null branch.
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // The isDeleted flag is decoded even though the WHERE clause already limits this query
            // to rows where it is 0. The entity is built the same way in every query.
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_1 != 0;
            final String _tmpSession;
            _tmpSession = _cursor.getString(_cursorIndexOfSession);
            final String _tmpStageDate;
            _tmpStageDate = _cursor.getString(_cursorIndexOfStageDate);
            final String _tmpConfirmedDate;
            _tmpConfirmedDate = _cursor.getString(_cursorIndexOfConfirmedDate);
            // tokenAmount and, below, phase are read as ints to match the entity's int fields.
            final int _tmpTokenAmount;
            _tmpTokenAmount = _cursor.getInt(_cursorIndexOfTokenAmount);
            final String _tmpTokenMode;
            _tmpTokenMode = _cursor.getString(_cursorIndexOfTokenMode);
            final String _tmpTokenStatus;
            _tmpTokenStatus = _cursor.getString(_cursorIndexOfTokenStatus);
            // Third boolean, decoded with the same non-zero rule as needsHostel.
            final boolean _tmpJoiningFormReceived;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfJoiningFormReceived);
            _tmpJoiningFormReceived = _tmp_2 != 0;
            final String _tmpSamsRef;
            _tmpSamsRef = _cursor.getString(_cursorIndexOfSamsRef);
            final String _tmpSamsDate;
            _tmpSamsDate = _cursor.getString(_cursorIndexOfSamsDate);
            final int _tmpPhase;
            _tmpPhase = _cursor.getInt(_cursorIndexOfPhase);
            final String _tmpGovtResult;
            _tmpGovtResult = _cursor.getString(_cursorIndexOfGovtResult);
            final String _tmpSelectedDate;
            _tmpSelectedDate = _cursor.getString(_cursorIndexOfSelectedDate);
            final String _tmpEnrolledDate;
            _tmpEnrolledDate = _cursor.getString(_cursorIndexOfEnrolledDate);
            final String _tmpFeeStatus;
            _tmpFeeStatus = _cursor.getString(_cursorIndexOfFeeStatus);
            final String _tmpLeftDate;
            _tmpLeftDate = _cursor.getString(_cursorIndexOfLeftDate);
            final String _tmpLeftFromStage;
            _tmpLeftFromStage = _cursor.getString(_cursorIndexOfLeftFromStage);
            final String _tmpLeftReason;
            _tmpLeftReason = _cursor.getString(_cursorIndexOfLeftReason);
            final String _tmpLeftCollege;
            _tmpLeftCollege = _cursor.getString(_cursorIndexOfLeftCollege);
            final String _tmpFormJson;
            _tmpFormJson = _cursor.getString(_cursorIndexOfFormJson);
            final String _tmpPhotoUri;
            // photoUri keeps its null through the isNull check, mirroring the bindNull branch in
            // bind.
            if (_cursor.isNull(_cursorIndexOfPhotoUri)) {
              _tmpPhotoUri = null;
            } else {
              _tmpPhotoUri = _cursor.getString(_cursorIndexOfPhotoUri);
            }
            // The constructor takes all 45 values by position, in the order of the column list in
            // createQuery. Swapping two String arguments would still compile but would silently
            // put one field's value into another, so any reorder must change this call and the two
            // identical calls further down.
            _item = new EnquiryEntity(_tmpId,_tmpUid,_tmpStudentName,_tmpFatherName,_tmpGender,_tmpMobile,_tmpMobile2,_tmpAddress,_tmpClassId,_tmpStreamId,_tmpPreviousSchool,_tmpTenthPercent,_tmpCategory,_tmpNeedsHostel,_tmpSource,_tmpEnquiryDate,_tmpStatus,_tmpFollowUpDate,_tmpNotes,_tmpAssignedTo,_tmpAdmittedAdmissionNo,_tmpCreatedBy,_tmpCreatedAt,_tmpUpdatedAt,_tmpIsDeleted,_tmpSession,_tmpStageDate,_tmpConfirmedDate,_tmpTokenAmount,_tmpTokenMode,_tmpTokenStatus,_tmpJoiningFormReceived,_tmpSamsRef,_tmpSamsDate,_tmpPhase,_tmpGovtResult,_tmpSelectedDate,_tmpEnrolledDate,_tmpFeeStatus,_tmpLeftDate,_tmpLeftFromStage,_tmpLeftReason,_tmpLeftCollege,_tmpFormJson,_tmpPhotoUri);
            _result.add(_item);
          }
          // The list built on this run is the value the Flow emits; each re-run builds and emits a
          // new list.
          return _result;
        } finally {
          // The cursor is closed after every run, including runs that throw. The statement is not
          // released here, because the next re-run still needs it.
          _cursor.close();
        }
      }

      // Releases the shared statement only when the Callable itself is collected. Releasing it at
      // the end of call() would hand it back to Room's pool while the Flow could still re-run the
      // query.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up one enquiry by primary key and resumes the caller with it, or with null when no row
  // has that id. There is no isDeleted filter, so a soft-deleted row is still returned.
  @Override
  public Object get(final long id, final Continuation<? super EnquiryEntity> arg1) {
    // LIMIT 1 stops the scan after the first match, and the id column holds at most one row per
    // value in any case.
    final String _sql = "SELECT * FROM enquiries WHERE id = ? LIMIT 1";
    // Acquired with room for one bind argument, used for this single call and released in the
    // finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Placeholder positions are 1-based, so the id goes into position 1.
    _statement.bindLong(_argIndex, id);
    // The signal is tied to the caller's coroutine, so cancelling that coroutine can abort a query
    // that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the read outside a transaction. Room moves the blocking Callable off the
    // caller's thread and resumes arg1 with its result.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<EnquiryEntity>() {
      @Override
      public EnquiryEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Same name-based column lookup as in observeAll; a missing column fails this call with
          // an exception.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfStudentName = CursorUtil.getColumnIndexOrThrow(_cursor, "studentName");
          final int _cursorIndexOfFatherName = CursorUtil.getColumnIndexOrThrow(_cursor, "fatherName");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfMobile2 = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile2");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "classId");
          final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
          final int _cursorIndexOfPreviousSchool = CursorUtil.getColumnIndexOrThrow(_cursor, "previousSchool");
          final int _cursorIndexOfTenthPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "tenthPercent");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfNeedsHostel = CursorUtil.getColumnIndexOrThrow(_cursor, "needsHostel");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfEnquiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "enquiryDate");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfFollowUpDate = CursorUtil.getColumnIndexOrThrow(_cursor, "followUpDate");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfAssignedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "assignedTo");
          final int _cursorIndexOfAdmittedAdmissionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "admittedAdmissionNo");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
          final int _cursorIndexOfStageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stageDate");
          final int _cursorIndexOfConfirmedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedDate");
          final int _cursorIndexOfTokenAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenAmount");
          final int _cursorIndexOfTokenMode = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenMode");
          final int _cursorIndexOfTokenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenStatus");
          final int _cursorIndexOfJoiningFormReceived = CursorUtil.getColumnIndexOrThrow(_cursor, "joiningFormReceived");
          final int _cursorIndexOfSamsRef = CursorUtil.getColumnIndexOrThrow(_cursor, "samsRef");
          final int _cursorIndexOfSamsDate = CursorUtil.getColumnIndexOrThrow(_cursor, "samsDate");
          final int _cursorIndexOfPhase = CursorUtil.getColumnIndexOrThrow(_cursor, "phase");
          final int _cursorIndexOfGovtResult = CursorUtil.getColumnIndexOrThrow(_cursor, "govtResult");
          final int _cursorIndexOfSelectedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedDate");
          final int _cursorIndexOfEnrolledDate = CursorUtil.getColumnIndexOrThrow(_cursor, "enrolledDate");
          final int _cursorIndexOfFeeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "feeStatus");
          final int _cursorIndexOfLeftDate = CursorUtil.getColumnIndexOrThrow(_cursor, "leftDate");
          final int _cursorIndexOfLeftFromStage = CursorUtil.getColumnIndexOrThrow(_cursor, "leftFromStage");
          final int _cursorIndexOfLeftReason = CursorUtil.getColumnIndexOrThrow(_cursor, "leftReason");
          final int _cursorIndexOfLeftCollege = CursorUtil.getColumnIndexOrThrow(_cursor, "leftCollege");
          final int _cursorIndexOfFormJson = CursorUtil.getColumnIndexOrThrow(_cursor, "formJson");
          final int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUri");
          final EnquiryEntity _result;
          // moveToFirst returns false on an empty result. That is the only way this method
          // produces null, so callers must handle a missing id.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            // From here to the constructor, each column is decoded exactly as in observeAll,
            // including the isNull checks for classId, streamId and photoUri and the non-zero
            // tests for the three flags.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final String _tmpStudentName;
            _tmpStudentName = _cursor.getString(_cursorIndexOfStudentName);
            final String _tmpFatherName;
            _tmpFatherName = _cursor.getString(_cursorIndexOfFatherName);
            final String _tmpGender;
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
            final String _tmpMobile;
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            final String _tmpMobile2;
            _tmpMobile2 = _cursor.getString(_cursorIndexOfMobile2);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final Long _tmpClassId;
            if (_cursor.isNull(_cursorIndexOfClassId)) {
              _tmpClassId = null;
            } else {
              _tmpClassId = _cursor.getLong(_cursorIndexOfClassId);
            }
            final Long _tmpStreamId;
            if (_cursor.isNull(_cursorIndexOfStreamId)) {
              _tmpStreamId = null;
            } else {
              _tmpStreamId = _cursor.getLong(_cursorIndexOfStreamId);
            }
            final String _tmpPreviousSchool;
            _tmpPreviousSchool = _cursor.getString(_cursorIndexOfPreviousSchool);
            final String _tmpTenthPercent;
            _tmpTenthPercent = _cursor.getString(_cursorIndexOfTenthPercent);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final boolean _tmpNeedsHostel;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNeedsHostel);
            _tmpNeedsHostel = _tmp != 0;
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final String _tmpEnquiryDate;
            _tmpEnquiryDate = _cursor.getString(_cursorIndexOfEnquiryDate);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpFollowUpDate;
            _tmpFollowUpDate = _cursor.getString(_cursorIndexOfFollowUpDate);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            final String _tmpAssignedTo;
            _tmpAssignedTo = _cursor.getString(_cursorIndexOfAssignedTo);
            final String _tmpAdmittedAdmissionNo;
            _tmpAdmittedAdmissionNo = _cursor.getString(_cursorIndexOfAdmittedAdmissionNo);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_1 != 0;
            final String _tmpSession;
            _tmpSession = _cursor.getString(_cursorIndexOfSession);
            final String _tmpStageDate;
            _tmpStageDate = _cursor.getString(_cursorIndexOfStageDate);
            final String _tmpConfirmedDate;
            _tmpConfirmedDate = _cursor.getString(_cursorIndexOfConfirmedDate);
            final int _tmpTokenAmount;
            _tmpTokenAmount = _cursor.getInt(_cursorIndexOfTokenAmount);
            final String _tmpTokenMode;
            _tmpTokenMode = _cursor.getString(_cursorIndexOfTokenMode);
            final String _tmpTokenStatus;
            _tmpTokenStatus = _cursor.getString(_cursorIndexOfTokenStatus);
            final boolean _tmpJoiningFormReceived;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfJoiningFormReceived);
            _tmpJoiningFormReceived = _tmp_2 != 0;
            final String _tmpSamsRef;
            _tmpSamsRef = _cursor.getString(_cursorIndexOfSamsRef);
            final String _tmpSamsDate;
            _tmpSamsDate = _cursor.getString(_cursorIndexOfSamsDate);
            final int _tmpPhase;
            _tmpPhase = _cursor.getInt(_cursorIndexOfPhase);
            final String _tmpGovtResult;
            _tmpGovtResult = _cursor.getString(_cursorIndexOfGovtResult);
            final String _tmpSelectedDate;
            _tmpSelectedDate = _cursor.getString(_cursorIndexOfSelectedDate);
            final String _tmpEnrolledDate;
            _tmpEnrolledDate = _cursor.getString(_cursorIndexOfEnrolledDate);
            final String _tmpFeeStatus;
            _tmpFeeStatus = _cursor.getString(_cursorIndexOfFeeStatus);
            final String _tmpLeftDate;
            _tmpLeftDate = _cursor.getString(_cursorIndexOfLeftDate);
            final String _tmpLeftFromStage;
            _tmpLeftFromStage = _cursor.getString(_cursorIndexOfLeftFromStage);
            final String _tmpLeftReason;
            _tmpLeftReason = _cursor.getString(_cursorIndexOfLeftReason);
            final String _tmpLeftCollege;
            _tmpLeftCollege = _cursor.getString(_cursorIndexOfLeftCollege);
            final String _tmpFormJson;
            _tmpFormJson = _cursor.getString(_cursorIndexOfFormJson);
            final String _tmpPhotoUri;
            if (_cursor.isNull(_cursorIndexOfPhotoUri)) {
              _tmpPhotoUri = null;
            } else {
              _tmpPhotoUri = _cursor.getString(_cursorIndexOfPhotoUri);
            }
            // Builds the single entity positionally. The argument order must stay in step with the
            // insert column list, as in the list query.
            _result = new EnquiryEntity(_tmpId,_tmpUid,_tmpStudentName,_tmpFatherName,_tmpGender,_tmpMobile,_tmpMobile2,_tmpAddress,_tmpClassId,_tmpStreamId,_tmpPreviousSchool,_tmpTenthPercent,_tmpCategory,_tmpNeedsHostel,_tmpSource,_tmpEnquiryDate,_tmpStatus,_tmpFollowUpDate,_tmpNotes,_tmpAssignedTo,_tmpAdmittedAdmissionNo,_tmpCreatedBy,_tmpCreatedAt,_tmpUpdatedAt,_tmpIsDeleted,_tmpSession,_tmpStageDate,_tmpConfirmedDate,_tmpTokenAmount,_tmpTokenMode,_tmpTokenStatus,_tmpJoiningFormReceived,_tmpSamsRef,_tmpSamsDate,_tmpPhase,_tmpGovtResult,_tmpSelectedDate,_tmpEnrolledDate,_tmpFeeStatus,_tmpLeftDate,_tmpLeftFromStage,_tmpLeftReason,_tmpLeftCollege,_tmpFormJson,_tmpPhotoUri);
          } else {
            // No row had the requested id, so the caller receives null.
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor and then returns the one-shot statement to Room's pool. Both run
          // even when mapping throws, and the statement must not be touched after its release.
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  // Live count of enquiries whose follow-up is due. It counts rows that are not soft-deleted, are
  // in one of four open statuses, and have a non-empty follow-up date at or before today. The
  // comparison is between strings, so today must use the same text format as followUpDate for the
  // result to mean anything.
  @Override
  public Flow<Integer> observeFollowUpsDueCount(final String today) {
    // The check followUpDate != '' is needed because the empty string sorts before every non-empty
    // string. Without it, every row with no follow-up set would satisfy followUpDate <= today and
    // be counted as due. Statuses outside the IN list are never counted, whatever their follow-up
    // date.
    final String _sql = "SELECT COUNT(*) FROM enquiries\n"
            + "           WHERE isDeleted = 0 AND status IN ('ENQUIRY', 'CONFIRMED', 'SAMS_SUBMITTED', 'SELECTED')\n"
            + "             AND followUpDate != '' AND followUpDate <= ?";
    // Acquired once for the Flow's lifetime, with one argument slot, and released in finalize
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // today is bound once, when the Flow is created, and every re-query reuses that value.
    // Counting against a later day needs a new call to this method.
    _statement.bindString(_argIndex, today);
    // Re-runs the count whenever the enquiries table changes, so saving or soft-deleting an
    // enquiry makes the Flow emit the updated number.
    return CoroutinesRoom.createFlow(db, false, new String[] {"enquiries"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields exactly one row even when nothing matches, in which case the value is
          // 0. The else branch also returns 0 if no row comes back at all.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // The count is the only column in the result, so it is read by index 0 instead of by
            // name.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          // Closes the cursor after each run; the statement stays acquired for the next table
          // change.
          _cursor.close();
        }
      }

      // Releases the statement when the Callable is collected, for the same reason as in
      // observeAll: releasing it inside call() would break later re-runs.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Returns every row in the table, soft-deleted ones included, as a one-shot suspending read.
  // Without an ORDER BY, SQLite may return the rows in any order, so callers must not depend on
  // their sequence.
  @Override
  public Object getAllForSync(final Continuation<? super List<EnquiryEntity>> arg0) {
    // No WHERE clause: rows with isDeleted 1 are included on purpose, unlike observeAll.
    final String _sql = "SELECT * FROM enquiries";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets the caller's cancellation abort a long scan of the whole table.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<EnquiryEntity>>() {
      @Override
      public List<EnquiryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are resolved by name once for the whole scan, the same way observeAll
          // does it.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfStudentName = CursorUtil.getColumnIndexOrThrow(_cursor, "studentName");
          final int _cursorIndexOfFatherName = CursorUtil.getColumnIndexOrThrow(_cursor, "fatherName");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfMobile2 = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile2");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "classId");
          final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
          final int _cursorIndexOfPreviousSchool = CursorUtil.getColumnIndexOrThrow(_cursor, "previousSchool");
          final int _cursorIndexOfTenthPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "tenthPercent");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfNeedsHostel = CursorUtil.getColumnIndexOrThrow(_cursor, "needsHostel");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfEnquiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "enquiryDate");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfFollowUpDate = CursorUtil.getColumnIndexOrThrow(_cursor, "followUpDate");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfAssignedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "assignedTo");
          final int _cursorIndexOfAdmittedAdmissionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "admittedAdmissionNo");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
          final int _cursorIndexOfStageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stageDate");
          final int _cursorIndexOfConfirmedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedDate");
          final int _cursorIndexOfTokenAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenAmount");
          final int _cursorIndexOfTokenMode = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenMode");
          final int _cursorIndexOfTokenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenStatus");
          final int _cursorIndexOfJoiningFormReceived = CursorUtil.getColumnIndexOrThrow(_cursor, "joiningFormReceived");
          final int _cursorIndexOfSamsRef = CursorUtil.getColumnIndexOrThrow(_cursor, "samsRef");
          final int _cursorIndexOfSamsDate = CursorUtil.getColumnIndexOrThrow(_cursor, "samsDate");
          final int _cursorIndexOfPhase = CursorUtil.getColumnIndexOrThrow(_cursor, "phase");
          final int _cursorIndexOfGovtResult = CursorUtil.getColumnIndexOrThrow(_cursor, "govtResult");
          final int _cursorIndexOfSelectedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedDate");
          final int _cursorIndexOfEnrolledDate = CursorUtil.getColumnIndexOrThrow(_cursor, "enrolledDate");
          final int _cursorIndexOfFeeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "feeStatus");
          final int _cursorIndexOfLeftDate = CursorUtil.getColumnIndexOrThrow(_cursor, "leftDate");
          final int _cursorIndexOfLeftFromStage = CursorUtil.getColumnIndexOrThrow(_cursor, "leftFromStage");
          final int _cursorIndexOfLeftReason = CursorUtil.getColumnIndexOrThrow(_cursor, "leftReason");
          final int _cursorIndexOfLeftCollege = CursorUtil.getColumnIndexOrThrow(_cursor, "leftCollege");
          final int _cursorIndexOfFormJson = CursorUtil.getColumnIndexOrThrow(_cursor, "formJson");
          final int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUri");
          // Capacity comes from the total row count; an empty table gives an empty list and never
          // null.
          final List<EnquiryEntity> _result = new ArrayList<EnquiryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EnquiryEntity _item;
            final long _tmpId;
            // Every row is decoded with the same column-by-column rules as observeAll; only the
            // set of rows and their order differ.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final String _tmpStudentName;
            _tmpStudentName = _cursor.getString(_cursorIndexOfStudentName);
            final String _tmpFatherName;
            _tmpFatherName = _cursor.getString(_cursorIndexOfFatherName);
            final String _tmpGender;
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
            final String _tmpMobile;
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            final String _tmpMobile2;
            _tmpMobile2 = _cursor.getString(_cursorIndexOfMobile2);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final Long _tmpClassId;
            if (_cursor.isNull(_cursorIndexOfClassId)) {
              _tmpClassId = null;
            } else {
              _tmpClassId = _cursor.getLong(_cursorIndexOfClassId);
            }
            final Long _tmpStreamId;
            if (_cursor.isNull(_cursorIndexOfStreamId)) {
              _tmpStreamId = null;
            } else {
              _tmpStreamId = _cursor.getLong(_cursorIndexOfStreamId);
            }
            final String _tmpPreviousSchool;
            _tmpPreviousSchool = _cursor.getString(_cursorIndexOfPreviousSchool);
            final String _tmpTenthPercent;
            _tmpTenthPercent = _cursor.getString(_cursorIndexOfTenthPercent);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final boolean _tmpNeedsHostel;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNeedsHostel);
            _tmpNeedsHostel = _tmp != 0;
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final String _tmpEnquiryDate;
            _tmpEnquiryDate = _cursor.getString(_cursorIndexOfEnquiryDate);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpFollowUpDate;
            _tmpFollowUpDate = _cursor.getString(_cursorIndexOfFollowUpDate);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            final String _tmpAssignedTo;
            _tmpAssignedTo = _cursor.getString(_cursorIndexOfAssignedTo);
            final String _tmpAdmittedAdmissionNo;
            _tmpAdmittedAdmissionNo = _cursor.getString(_cursorIndexOfAdmittedAdmissionNo);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_1 != 0;
            final String _tmpSession;
            _tmpSession = _cursor.getString(_cursorIndexOfSession);
            final String _tmpStageDate;
            _tmpStageDate = _cursor.getString(_cursorIndexOfStageDate);
            final String _tmpConfirmedDate;
            _tmpConfirmedDate = _cursor.getString(_cursorIndexOfConfirmedDate);
            final int _tmpTokenAmount;
            _tmpTokenAmount = _cursor.getInt(_cursorIndexOfTokenAmount);
            final String _tmpTokenMode;
            _tmpTokenMode = _cursor.getString(_cursorIndexOfTokenMode);
            final String _tmpTokenStatus;
            _tmpTokenStatus = _cursor.getString(_cursorIndexOfTokenStatus);
            final boolean _tmpJoiningFormReceived;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfJoiningFormReceived);
            _tmpJoiningFormReceived = _tmp_2 != 0;
            final String _tmpSamsRef;
            _tmpSamsRef = _cursor.getString(_cursorIndexOfSamsRef);
            final String _tmpSamsDate;
            _tmpSamsDate = _cursor.getString(_cursorIndexOfSamsDate);
            final int _tmpPhase;
            _tmpPhase = _cursor.getInt(_cursorIndexOfPhase);
            final String _tmpGovtResult;
            _tmpGovtResult = _cursor.getString(_cursorIndexOfGovtResult);
            final String _tmpSelectedDate;
            _tmpSelectedDate = _cursor.getString(_cursorIndexOfSelectedDate);
            final String _tmpEnrolledDate;
            _tmpEnrolledDate = _cursor.getString(_cursorIndexOfEnrolledDate);
            final String _tmpFeeStatus;
            _tmpFeeStatus = _cursor.getString(_cursorIndexOfFeeStatus);
            final String _tmpLeftDate;
            _tmpLeftDate = _cursor.getString(_cursorIndexOfLeftDate);
            final String _tmpLeftFromStage;
            _tmpLeftFromStage = _cursor.getString(_cursorIndexOfLeftFromStage);
            final String _tmpLeftReason;
            _tmpLeftReason = _cursor.getString(_cursorIndexOfLeftReason);
            final String _tmpLeftCollege;
            _tmpLeftCollege = _cursor.getString(_cursorIndexOfLeftCollege);
            final String _tmpFormJson;
            _tmpFormJson = _cursor.getString(_cursorIndexOfFormJson);
            final String _tmpPhotoUri;
            if (_cursor.isNull(_cursorIndexOfPhotoUri)) {
              _tmpPhotoUri = null;
            } else {
              _tmpPhotoUri = _cursor.getString(_cursorIndexOfPhotoUri);
            }
            // Positional construction again; keep it in step with the insert column list and the
            // other two mapping blocks.
            _item = new EnquiryEntity(_tmpId,_tmpUid,_tmpStudentName,_tmpFatherName,_tmpGender,_tmpMobile,_tmpMobile2,_tmpAddress,_tmpClassId,_tmpStreamId,_tmpPreviousSchool,_tmpTenthPercent,_tmpCategory,_tmpNeedsHostel,_tmpSource,_tmpEnquiryDate,_tmpStatus,_tmpFollowUpDate,_tmpNotes,_tmpAssignedTo,_tmpAdmittedAdmissionNo,_tmpCreatedBy,_tmpCreatedAt,_tmpUpdatedAt,_tmpIsDeleted,_tmpSession,_tmpStageDate,_tmpConfirmedDate,_tmpTokenAmount,_tmpTokenMode,_tmpTokenStatus,_tmpJoiningFormReceived,_tmpSamsRef,_tmpSamsDate,_tmpPhase,_tmpGovtResult,_tmpSelectedDate,_tmpEnrolledDate,_tmpFeeStatus,_tmpLeftDate,_tmpLeftFromStage,_tmpLeftReason,_tmpLeftCollege,_tmpFormJson,_tmpPhotoUri);
            _result.add(_item);
          }
          // Resumes the caller with the full list; the list is built once and not updated
          // afterwards.
          return _result;
        } finally {
          // The one-shot statement goes back to the pool after the cursor closes, even if mapping
          // a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  // Looks up one enquiry by its uid text and resumes the caller with it or with null. Soft-deleted
  // rows are not filtered out. If more than one row shares a uid, LIMIT 1 without an ORDER BY
  // returns one of them with no guarantee of which.
  @Override
  public Object findByUid(final String uid, final Continuation<? super EnquiryEntity> arg1) {
    // Matches uid exactly as text, so a uid differing only in letter case or spacing is a
    // different value.
    final String _sql = "SELECT * FROM enquiries WHERE uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The uid is bound as text into position 1.
    _statement.bindString(_argIndex, uid);
    // Cancelling the caller's coroutine can abort this lookup while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<EnquiryEntity>() {
      @Override
      public EnquiryEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Same name-based column lookup and failure rule as the other single-row read, get.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfStudentName = CursorUtil.getColumnIndexOrThrow(_cursor, "studentName");
          final int _cursorIndexOfFatherName = CursorUtil.getColumnIndexOrThrow(_cursor, "fatherName");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfMobile2 = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile2");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "classId");
          final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
          final int _cursorIndexOfPreviousSchool = CursorUtil.getColumnIndexOrThrow(_cursor, "previousSchool");
          final int _cursorIndexOfTenthPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "tenthPercent");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfNeedsHostel = CursorUtil.getColumnIndexOrThrow(_cursor, "needsHostel");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfEnquiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "enquiryDate");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfFollowUpDate = CursorUtil.getColumnIndexOrThrow(_cursor, "followUpDate");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfAssignedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "assignedTo");
          final int _cursorIndexOfAdmittedAdmissionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "admittedAdmissionNo");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
          final int _cursorIndexOfStageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stageDate");
          final int _cursorIndexOfConfirmedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedDate");
          final int _cursorIndexOfTokenAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenAmount");
          final int _cursorIndexOfTokenMode = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenMode");
          final int _cursorIndexOfTokenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenStatus");
          final int _cursorIndexOfJoiningFormReceived = CursorUtil.getColumnIndexOrThrow(_cursor, "joiningFormReceived");
          final int _cursorIndexOfSamsRef = CursorUtil.getColumnIndexOrThrow(_cursor, "samsRef");
          final int _cursorIndexOfSamsDate = CursorUtil.getColumnIndexOrThrow(_cursor, "samsDate");
          final int _cursorIndexOfPhase = CursorUtil.getColumnIndexOrThrow(_cursor, "phase");
          final int _cursorIndexOfGovtResult = CursorUtil.getColumnIndexOrThrow(_cursor, "govtResult");
          final int _cursorIndexOfSelectedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedDate");
          final int _cursorIndexOfEnrolledDate = CursorUtil.getColumnIndexOrThrow(_cursor, "enrolledDate");
          final int _cursorIndexOfFeeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "feeStatus");
          final int _cursorIndexOfLeftDate = CursorUtil.getColumnIndexOrThrow(_cursor, "leftDate");
          final int _cursorIndexOfLeftFromStage = CursorUtil.getColumnIndexOrThrow(_cursor, "leftFromStage");
          final int _cursorIndexOfLeftReason = CursorUtil.getColumnIndexOrThrow(_cursor, "leftReason");
          final int _cursorIndexOfLeftCollege = CursorUtil.getColumnIndexOrThrow(_cursor, "leftCollege");
          final int _cursorIndexOfFormJson = CursorUtil.getColumnIndexOrThrow(_cursor, "formJson");
          final int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUri");
          final EnquiryEntity _result;
          // An empty cursor means no row has this uid, and the method resumes the caller with
          // null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            // Each column is decoded as in observeAll, with null kept for the three nullable
            // columns and the flags decoded from 0 or 1.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final String _tmpStudentName;
            _tmpStudentName = _cursor.getString(_cursorIndexOfStudentName);
            final String _tmpFatherName;
            _tmpFatherName = _cursor.getString(_cursorIndexOfFatherName);
            final String _tmpGender;
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
            final String _tmpMobile;
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            final String _tmpMobile2;
            _tmpMobile2 = _cursor.getString(_cursorIndexOfMobile2);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final Long _tmpClassId;
            if (_cursor.isNull(_cursorIndexOfClassId)) {
              _tmpClassId = null;
            } else {
              _tmpClassId = _cursor.getLong(_cursorIndexOfClassId);
            }
            final Long _tmpStreamId;
            if (_cursor.isNull(_cursorIndexOfStreamId)) {
              _tmpStreamId = null;
            } else {
              _tmpStreamId = _cursor.getLong(_cursorIndexOfStreamId);
            }
            final String _tmpPreviousSchool;
            _tmpPreviousSchool = _cursor.getString(_cursorIndexOfPreviousSchool);
            final String _tmpTenthPercent;
            _tmpTenthPercent = _cursor.getString(_cursorIndexOfTenthPercent);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final boolean _tmpNeedsHostel;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNeedsHostel);
            _tmpNeedsHostel = _tmp != 0;
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final String _tmpEnquiryDate;
            _tmpEnquiryDate = _cursor.getString(_cursorIndexOfEnquiryDate);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpFollowUpDate;
            _tmpFollowUpDate = _cursor.getString(_cursorIndexOfFollowUpDate);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            final String _tmpAssignedTo;
            _tmpAssignedTo = _cursor.getString(_cursorIndexOfAssignedTo);
            final String _tmpAdmittedAdmissionNo;
            _tmpAdmittedAdmissionNo = _cursor.getString(_cursorIndexOfAdmittedAdmissionNo);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_1 != 0;
            final String _tmpSession;
            _tmpSession = _cursor.getString(_cursorIndexOfSession);
            final String _tmpStageDate;
            _tmpStageDate = _cursor.getString(_cursorIndexOfStageDate);
            final String _tmpConfirmedDate;
            _tmpConfirmedDate = _cursor.getString(_cursorIndexOfConfirmedDate);
            final int _tmpTokenAmount;
            _tmpTokenAmount = _cursor.getInt(_cursorIndexOfTokenAmount);
            final String _tmpTokenMode;
            _tmpTokenMode = _cursor.getString(_cursorIndexOfTokenMode);
            final String _tmpTokenStatus;
            _tmpTokenStatus = _cursor.getString(_cursorIndexOfTokenStatus);
            final boolean _tmpJoiningFormReceived;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfJoiningFormReceived);
            _tmpJoiningFormReceived = _tmp_2 != 0;
            final String _tmpSamsRef;
            _tmpSamsRef = _cursor.getString(_cursorIndexOfSamsRef);
            final String _tmpSamsDate;
            _tmpSamsDate = _cursor.getString(_cursorIndexOfSamsDate);
            final int _tmpPhase;
            _tmpPhase = _cursor.getInt(_cursorIndexOfPhase);
            final String _tmpGovtResult;
            _tmpGovtResult = _cursor.getString(_cursorIndexOfGovtResult);
            final String _tmpSelectedDate;
            _tmpSelectedDate = _cursor.getString(_cursorIndexOfSelectedDate);
            final String _tmpEnrolledDate;
            _tmpEnrolledDate = _cursor.getString(_cursorIndexOfEnrolledDate);
            final String _tmpFeeStatus;
            _tmpFeeStatus = _cursor.getString(_cursorIndexOfFeeStatus);
            final String _tmpLeftDate;
            _tmpLeftDate = _cursor.getString(_cursorIndexOfLeftDate);
            final String _tmpLeftFromStage;
            _tmpLeftFromStage = _cursor.getString(_cursorIndexOfLeftFromStage);
            final String _tmpLeftReason;
            _tmpLeftReason = _cursor.getString(_cursorIndexOfLeftReason);
            final String _tmpLeftCollege;
            _tmpLeftCollege = _cursor.getString(_cursorIndexOfLeftCollege);
            final String _tmpFormJson;
            _tmpFormJson = _cursor.getString(_cursorIndexOfFormJson);
            final String _tmpPhotoUri;
            if (_cursor.isNull(_cursorIndexOfPhotoUri)) {
              _tmpPhotoUri = null;
            } else {
              _tmpPhotoUri = _cursor.getString(_cursorIndexOfPhotoUri);
            }
            // Same positional constructor call as the other readers, tied to the insert column
            // order.
            _result = new EnquiryEntity(_tmpId,_tmpUid,_tmpStudentName,_tmpFatherName,_tmpGender,_tmpMobile,_tmpMobile2,_tmpAddress,_tmpClassId,_tmpStreamId,_tmpPreviousSchool,_tmpTenthPercent,_tmpCategory,_tmpNeedsHostel,_tmpSource,_tmpEnquiryDate,_tmpStatus,_tmpFollowUpDate,_tmpNotes,_tmpAssignedTo,_tmpAdmittedAdmissionNo,_tmpCreatedBy,_tmpCreatedAt,_tmpUpdatedAt,_tmpIsDeleted,_tmpSession,_tmpStageDate,_tmpConfirmedDate,_tmpTokenAmount,_tmpTokenMode,_tmpTokenStatus,_tmpJoiningFormReceived,_tmpSamsRef,_tmpSamsDate,_tmpPhase,_tmpGovtResult,_tmpSelectedDate,_tmpEnrolledDate,_tmpFeeStatus,_tmpLeftDate,_tmpLeftFromStage,_tmpLeftReason,_tmpLeftCollege,_tmpFormJson,_tmpPhotoUri);
          } else {
            // No row matched the uid, so the caller receives null.
            _result = null;
          }
          return _result;
        } finally {
          // Cursor first, then statement release; both run even when mapping fails, so the pooled
          // statement is always returned.
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  // Counts rows whose updatedAt is strictly later than since, soft-deleted rows included. The
  // comparison is strict: with since 100, a row with updatedAt 100 is not counted, while one with
  // 101 is.
  @Override
  public Object countChangedSince(final long since, final Continuation<? super Integer> arg1) {
    // Soft-deleted rows are not excluded, so marking a row deleted still counts as a change,
    // provided its updatedAt was moved forward.
    final String _sql = "SELECT COUNT(*) FROM enquiries WHERE updatedAt > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // since is bound as a 64-bit integer into position 1, the same type used to write updatedAt.
    _statement.bindLong(_argIndex, since);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // One-shot suspending count, run outside a transaction and cancellable through the signal.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          // The single COUNT row is read by index 0. The else branch returns 0 if the cursor is
          // empty.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          // Closes the cursor and then releases the one-shot statement, even if reading the count
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  // Empty because every column maps to a long, an int, a boolean stored as an int, or a String
  // with no type converter, so the database does not need to register any converter for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
