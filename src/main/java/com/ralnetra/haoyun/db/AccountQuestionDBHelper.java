/*
 * Stores questions and their answers in a local SQLite database, kept in two pairs of tables with
 * the same layout: one pair for expert questions and one for the user's own questions. Every
 * method picks its table by comparing a type against AccountQuestion.TYPE_EXPERT, and any other
 * value selects the "my" tables. Bulk saves go through insertAllItems and insertAllAnswerItems,
 * which hand each item to updateQuestion or updateAnswer; these run a COUNT query first and then
 * either update or insert. Reads turn cursor rows back into model objects through loadQuestion and
 * loadAnswer. Each database step opens a database through the helper and closes it again before
 * the method returns.
 */
package com.ralnetra.haoyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralnetra.haoyun.haowen.models.AccountAnswer;
import com.ralnetra.haoyun.haowen.models.AccountQuestion;
import com.ralnetra.haoyun.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountQuestionDBHelper extends SQLiteOpenHelper {
    private static final String TAG = AccountQuestionDBHelper.class.getSimpleName();

    /**
     * Raising this number makes onUpgrade drop and recreate all four tables, which discards every
     * stored question and answer.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "account_question.db";

    /**
     * The expert tables and the "my" tables share one schema, so the same column constants and
     * loaders serve both pairs.
     */
    private static final String TABLE_EXPERT_NAME = "account_expert_question";
    private static final String TABLE_EXPERT_ANSWER_NAME = "account_expert_answer";

    private static final String TABLE_MY_NAME = "account_my_question";
    private static final String TABLE_MY_ANSWER_NAME = "account_my_answer";

    /*question*/
    private static final String COL_QID = "qid";
    /**
     * Question and answer columns share the names "time", "content" and "user", so a column name
     * alone does not say which kind of row a cursor holds.
     */
    private static final String COL_QTITLE = "title";
    private static final String COL_QTIME = "time";
    private static final String COL_QCONTENT = "content";
    private static final String COL_QUSER = "user";
    private static final String COL_QHASNEW = "hasnew";
    private static final String COL_QANSWERNUM = "answernum";
    private static final String COL_QCAT = "cat";
    /*answer*/
    private static final String COL_AID = "aid";
    private static final String COL_ATIME = "time";
    private static final String COL_ATYPE = "type";
    private static final String COL_ACONTENT = "content";
    private static final String COL_AUSER = "user";

    /**
     * qid is the primary key, but every insert supplies qid from the model, so the stored key is
     * the question's own id; AUTOINCREMENT only fills it when no value is given.
     */
    private static final String TABLE_EXPERT_CREATE = "CREATE TABLE " + TABLE_EXPERT_NAME + "(" + COL_QID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + COL_QTITLE + " VARCHAR, " + COL_QCONTENT + " VARCHAR, " + COL_QHASNEW + " INTEGER, " + COL_QUSER + " VARCHAR, " + COL_QANSWERNUM + " INTEGER, " + COL_QCAT + " VARCHAR, " + COL_QTIME + " VARCHAR)";
    /**
     * Answer rows carry the qid of their question as a plain INTEGER column with no constraint,
     * and getAllAccountAnswersByQid filters on it.
     */
    private static final String TABLE_EXPERT_ANSWER_CREATE = "CREATE TABLE " + TABLE_EXPERT_ANSWER_NAME + "(" + COL_AID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + COL_ATYPE + " VARCHAR, " + COL_ACONTENT + " VARCHAR, " + COL_AUSER + " VARCHAR, " + COL_QID + " INTEGER, " + COL_ATIME + " VARCHAR)";
    private static final String TABLE_MY_CREATE = "CREATE TABLE " + TABLE_MY_NAME + "(" + COL_QID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + COL_QTITLE + " VARCHAR, " + COL_QCONTENT + " VARCHAR, " + COL_QHASNEW + " INTEGER, " + COL_QUSER + " VARCHAR, " + COL_QANSWERNUM + " INTEGER, " + COL_QCAT + " VARCHAR, " + COL_QTIME + " VARCHAR)";
    private static final String TABLE_MY_ANSWER_CREATE = "CREATE TABLE " + TABLE_MY_ANSWER_NAME + "(" + COL_AID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + COL_ATYPE + " VARCHAR, " + COL_ACONTENT + " VARCHAR, " + COL_AUSER + " VARCHAR, " + COL_QID + " INTEGER, " + COL_ATIME + " VARCHAR)";

    /**
     * IF EXISTS lets drop run even when a table was never created, so an upgrade does not fail
     * halfway.
     */
    private static final String TABLE_EXPERT_QUESTION_DROP = "DROP TABLE IF EXISTS " + TABLE_EXPERT_NAME;
    private static final String TABLE_EXPERT_ANSWER_DROP = "DROP TABLE IF EXISTS " + TABLE_EXPERT_ANSWER_NAME;
    private static final String TABLE_MY_QUESTION_DROP = "DROP TABLE IF EXISTS " + TABLE_MY_NAME;
    private static final String TABLE_MY_ANSWER_DROP = "DROP TABLE IF EXISTS " + TABLE_MY_ANSWER_NAME;

    private Context _context;
    private static AccountQuestionDBHelper instance;

    /**
     * Fixes the file name and schema version, so every instance built this way opens the same
     * database.
     */
    public AccountQuestionDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        _context = context;
    }

    /**
     * Lets the caller choose file name, cursor factory and version, and does not set _context.
     */
    public AccountQuestionDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs each statement in a separate call. It returns at once for a null or empty array and
     * skips null, empty or whitespace-only entries.
     */
    private void execSQL(SQLiteDatabase db, String... sql) {
        if (sql == null || sql.length == 0) {
            return;
        }

        for (String str : sql) {
            if (str != null && str.trim().length() > 0) {
                db.execSQL(str);
            }
        }
    }

    /**
     * All four CREATE statements run in one transaction. If one throws, endTransaction runs
     * without setTransactionSuccessful and rolls back, so no partial schema is left.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            execSQL(db, TABLE_EXPERT_CREATE);
            execSQL(db, TABLE_EXPERT_ANSWER_CREATE);
            execSQL(db, TABLE_MY_CREATE);
            execSQL(db, TABLE_MY_ANSWER_CREATE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only a higher new version triggers the rebuild: drop first, then onCreate, in that order, so
     * the CREATE statements do not meet existing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            Log.w(TAG, "Upgrade database from version " + oldVersion + " to " + newVersion);
            drop(db);
            onCreate(db);
        }
    }

    /**
     * Runs inside the transaction that SQLiteOpenHelper opens around onUpgrade, so this inner
     * transaction nests in it.
     */
    private void drop(SQLiteDatabase db) {
        Log.d(TAG, "Drop database");
        db.beginTransaction();
        try {
            execSQL(db, TABLE_EXPERT_QUESTION_DROP);
            execSQL(db, TABLE_EXPERT_ANSWER_DROP);
            execSQL(db, TABLE_MY_QUESTION_DROP);
            execSQL(db, TABLE_MY_ANSWER_DROP);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Add question
     */
    public boolean insertQuestion(AccountQuestion question) {
        boolean result = false;
        final ContentValues values = new ContentValues();
        // A question without an id is not stored and the method reports false.
        if(StringUtils.isNullOrEmpty(question.getmQuestionId()))
            return result;
        // Stays -1 when insert throws, so a failure ends in a false result.
        long id = -1;
        String tableName;
        // type 10 is an expert question
        if(question.getQuestionType() == AccountQuestion.TYPE_EXPERT){
            tableName= TABLE_EXPERT_NAME;
        }
        else {
            tableName = TABLE_MY_NAME;
        }

        // qid is written explicitly. A second insert with the same qid hits the primary key, and
        // db.insert then returns -1 instead of throwing.
        values.put(COL_QID, question.getmQuestionId());
        values.put(COL_QTITLE, question.getmQuestionTitle());
        values.put(COL_QTIME, question.getmQuestionTime());
        values.put(COL_QCONTENT, question.getQuestionContent());
        values.put(COL_QUSER, question.getmQuestionUser());
        values.put(COL_QHASNEW, question.getmQuestionHasNew());
        values.put(COL_QANSWERNUM, question.getmQuestionAnswerNum());
        values.put(COL_QCAT, question.getmQuestionCat());
        final SQLiteDatabase db = getWritableDatabase();
        try {
            id = db.insert(tableName, null, values);
            Log.d(TAG, "Insert: accountQuestion=" + question + ", and return: id=" + id);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        // For an INTEGER PRIMARY KEY table the returned row id equals the qid, so qid 42 yields 42
        // and true, while -1 yields false.
        result = (id > 0) ? true : false;
        return result;
    }

    /**
     * insert QuestionAnswer
     */
    public boolean insertAnswer(int tableType, AccountAnswer answer) {
        boolean result = false;
        final ContentValues values = new ContentValues();
        // An answer with no question id is not stored, so every stored answer has a qid.
        if (StringUtils.isNullOrEmpty(answer.getmQuestionId()))
            return result;
        long id = -1;
        String tableName;
        if (tableType == AccountQuestion.TYPE_EXPERT) {
            tableName = TABLE_EXPERT_ANSWER_NAME;
        } else {
            tableName = TABLE_MY_ANSWER_NAME;
        }

        // aid comes from the answer, so an answer that is already stored makes insert return -1
        // and the method return false.
        values.put(COL_AID, answer.getmAnswerId());
        values.put(COL_ATIME, answer.getmAnswerTime());
        values.put(COL_ACONTENT, answer.getmAnswerContent());
        values.put(COL_AUSER, answer.getmAnswerUser());
        values.put(COL_QID, answer.getmQuestionId());
        values.put(COL_ATYPE, answer.getmAnswerType());

        final SQLiteDatabase db = getWritableDatabase();
        try {
            id = db.insert(tableName, null, values);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        result = (id > 0) ? true : false;
        return result;
    }

    /**
     * Each question goes through updateQuestion, so a question already in its table is updated
     * rather than duplicated. No shared transaction covers the list, so a failure midway keeps the
     * items saved before it.
     */
    public void insertAllItems(List<AccountQuestion> questions) {
        if (questions == null || questions.isEmpty())
            return;
        for (int i = 0; i < questions.size(); i++) {
            AccountQuestion question = questions.get(i);
            updateQuestion(question);
        }

    }

    /**
     * All answers go to the table chosen by tabletyPe. Through updateAnswer an answer whose aid is
     * already stored is left unchanged.
     */
    public void insertAllAnswerItems(List<AccountAnswer> answers, int tabletyPe) {
        if (answers == null || answers.isEmpty())
            return;
        for (int i = 0; i < answers.size(); i++) {
            AccountAnswer answer = answers.get(i);
            updateAnswer(answer, tabletyPe);
        }
    }

    /**
     * Returns every row of the chosen table, highest qid first, as fully loaded objects.
     */
    public List<AccountQuestion> getAllQuestions(int tabletype, int offset, int rows) {
        List<AccountQuestion> questions = new ArrayList<AccountQuestion>();
        final String sql;
        String tablename;
        if(tabletype == AccountQuestion.TYPE_EXPERT){
            tablename = TABLE_EXPERT_NAME;
        }
        else{
            tablename = TABLE_MY_NAME;
        }
        sql = "SELECT * FROM " + tablename
                + " ORDER BY qid DESC ";
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                AccountQuestion question = loadQuestion(cursor);
                questions.add(question);
            }
        } finally {
            // The list is filled before the cursor and database close, so the returned objects do
            // not depend on either.
            cursor.close();
            db.close();
        }
        return questions;
    }

    /**
     * Returns null when no row has this qid. Since qid is the key, at most one row matches, and an
     * exception while reading is swallowed and leaves question null.
     */
    public AccountQuestion getAccountQuestionById(int tabletype, int qid) {
        AccountQuestion question = null;
        String tablename;
        if(tabletype == AccountQuestion.TYPE_EXPERT){
            tablename = TABLE_EXPERT_NAME;
        }
        else{
            tablename = TABLE_MY_NAME;
        }

        final SQLiteDatabase db = getReadableDatabase();
        // qid is an int, so concatenating it into the SQL needs no quoting.
        final String sql = "SELECT * FROM " + tablename + " WHERE qid=" + String.valueOf(qid);;
        final Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    question = loadQuestion(cursor);
                }
            }
        } catch (Exception e) {

        } finally {
            cursor.close();
            db.close();
        }
        return question;
    }

    /**
     * get answer by questionid, table type
     */
    public List<AccountAnswer> getAllAccountAnswersByQid(int tabletype, int qid, int offset, int rows) {
        List<AccountAnswer> answers = new ArrayList<AccountAnswer>();
        final String sql;
        String tablename;
        if(tabletype == AccountQuestion.TYPE_EXPERT){
            tablename = TABLE_EXPERT_ANSWER_NAME;
        }
        else{
            tablename = TABLE_MY_ANSWER_NAME;
        }
        sql = "SELECT * FROM " + tablename
                + " WHERE qid=" + String.valueOf(qid)
                + " ORDER BY aid ASC ";
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                AccountAnswer answer = loadAnswer(cursor);
                answers.add(answer);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return answers;
    }

    /**
     * Maps columns by name, ignoring case. Columns it does not know are skipped, and a missing
     * column leaves the model's default. Because "time", "content" and "user" also name question
     * columns, the cursor must come from an answer table.
     */
    private AccountAnswer loadAnswer(Cursor cursor) {
        AccountAnswer answer = new AccountAnswer();

        for (String name : cursor.getColumnNames()) {
            if (COL_AID.equalsIgnoreCase(name)) {
                answer.setmAnswerId(cursor.getInt(cursor.getColumnIndex(name)));
            }else if (COL_ATYPE.equalsIgnoreCase(name)) {
                answer.setmAnswerType(cursor.getInt(cursor.getColumnIndex(name)));
            }else if (COL_ACONTENT.equalsIgnoreCase(name)) {
                answer.setmAnswerContent(cursor.getString(cursor.getColumnIndex(name)));
            }else if (COL_AUSER.equalsIgnoreCase(name)) {
                answer.setmAnswerUser(cursor.getString(cursor.getColumnIndex(name)));
            }else if (COL_ATIME.equalsIgnoreCase(name)) {
                answer.setmAnswerTime(cursor.getString(cursor.getColumnIndex(name)));
            }else if(COL_QID.equalsIgnoreCase(name)){
                answer.setmQuestionId(cursor.getInt(cursor.getColumnIndex(name)));
            }
        }
        return answer;
    }

    /**
     * load question info
     */
    private AccountQuestion loadQuestion(Cursor cursor) {
        AccountQuestion question = new AccountQuestion();

        for (String name : cursor.getColumnNames()) {
            if (COL_QID.equalsIgnoreCase(name)) {
                question.setmQuestionId(cursor.getInt(cursor.getColumnIndex(name)));
            } else if (COL_QTITLE.equalsIgnoreCase(name)) {
                question.setmQuestionTitle(cursor.getString(cursor.getColumnIndex(name)));
            } else if (COL_QTIME.equalsIgnoreCase(name)) {
                question.setmQuestionTime(cursor.getString(cursor.getColumnIndex(name)));
            } else if (COL_QCONTENT.equalsIgnoreCase(name)) {
                question.setQuestionContent(cursor.getString(cursor.getColumnIndex(name)));
            } else if (COL_QUSER.equalsIgnoreCase(name)) {
                question.setmQuestionUser(cursor.getString(cursor.getColumnIndex(name)));
            } else if (COL_QHASNEW.equalsIgnoreCase(name)) {
                question.setmQuestionHasNew(cursor.getInt(cursor.getColumnIndex(name)));
            } else if (COL_QANSWERNUM.equalsIgnoreCase(name)) {
                question.setmQuestionAnswerNum(cursor.getInt(cursor.getColumnIndex(name)));
            } else if (COL_QCAT.equalsIgnoreCase(name)) {
                question.setmQuestionCat(cursor.getString(cursor.getColumnIndex(name)));
            }
        }
        return question;
    }


    /**
     * if exist this QuesId in question
     */
    private boolean checkQuestionExist(int tabletype, int questionid) {
        boolean isExist = false;
        String tablename;
        if(tabletype == AccountQuestion.TYPE_EXPERT){
            tablename = TABLE_EXPERT_NAME;
        }
        else{
            tablename = TABLE_MY_NAME;
        }
        final SQLiteDatabase db = getReadableDatabase();
        try {
            final String sql = "SELECT COUNT(*) FROM " + tablename + " WHERE qid=" + String.valueOf(questionid);
            final Cursor cursor = db.rawQuery(sql, null);
            int count = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
            cursor.close();
            if (count > 0) {
                isExist = true;
            }
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return isExist;
    }

    /**
     * check if this answerid exist
     */

    private boolean checkAnswerExist(int tabletype, int answerId) {
        boolean isExist = false;
        String tableName;
        if(tabletype == AccountQuestion.TYPE_EXPERT){
            tableName = TABLE_EXPERT_ANSWER_NAME;
        }else{
            tableName = TABLE_MY_ANSWER_NAME;
        }

        final SQLiteDatabase db = getReadableDatabase();
        try {
            final String sql = "SELECT COUNT(*) FROM " + tableName + " WHERE aid=" + String.valueOf(answerId);
            final Cursor cursor = db.rawQuery(sql, null);
            int count = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
            cursor.close();
            if (count > 0) {
                isExist = true;
            }
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return isExist;
    }

    /**
     * insert the answer if it is not stored yet
     */
    public void updateAnswer(AccountAnswer answer, int tabletype) {
        final boolean isExist = checkAnswerExist(tabletype, answer.getmAnswerId());
        if (!isExist) {
            insertAnswer(tabletype, answer);
        }
    }

    /**
     * update question
     */
    public void updateQuestion(AccountQuestion question) {
        String tableName;
        if(question.getQuestionType() == AccountQuestion.TYPE_EXPERT){
            tableName = TABLE_EXPERT_NAME;
        }else {
            tableName = TABLE_MY_NAME;
        }
        final boolean isExist = checkQuestionExist(question.getQuestionType(), question.getmQuestionId());
        // The existence check has already closed its database, so a fresh writable one is opened
        // for the update.
        if(isExist == true){
            final SQLiteDatabase db = getWritableDatabase();

            try {
                final ContentValues values = new ContentValues();
                // Title and time are always written, even when null, so they always follow the
                // incoming object.
                values.put(COL_QID, question.getmQuestionId());
                values.put(COL_QTITLE, question.getmQuestionTitle());
                values.put(COL_QTIME, question.getmQuestionTime());
                String userString = question.getmQuestionUser();
                String questionContent = question.getQuestionContent();
                int answernum = question.getmQuestionAnswerNum();
                int hasnew = question.getmQuestionHasNew();
                String catString = question.getmQuestionCat();
                // Empty strings and zero counts are left out so that a partial record does not
                // blank stored values. For example, an incoming question with answernum 0 keeps
                // the stored answer count, and hasnew cannot be reset to 0 through this method.
                if(!StringUtils.isNullOrEmpty(userString)){
                    values.put(COL_QUSER, question.getmQuestionUser());
                }
                if(!StringUtils.isNullOrEmpty(questionContent)){
                    values.put(COL_QCONTENT, question.getQuestionContent());
                }
                if(hasnew != 0){
                    values.put(COL_QHASNEW, question.getmQuestionHasNew());
                }
                if(answernum != 0){
                    values.put(COL_QANSWERNUM, question.getmQuestionAnswerNum());
                }
                if(!StringUtils.isNullOrEmpty(catString)){
                    values.put(COL_QCAT, question.getmQuestionCat());
                }

                // The qid goes in as a bound argument, and the rows to change are found by primary
                // key alone.
                db.update(tableName, values, COL_QID + "=?", new String[] { String.valueOf(question.getmQuestionId()) });
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }else{
            // A question not found by the check goes through insertQuestion, which applies its own
            // check for an empty id.
            insertQuestion(question);
        }

    }

    /**
     * clear user's question table
     */
    public void clearMyTableData(){
        final SQLiteDatabase db = getWritableDatabase();
        final String sql = "delete from " + TABLE_MY_NAME;
        String sqlAnswer = "delete from " + TABLE_MY_ANSWER_NAME;
        db.execSQL(sql);
        db.execSQL(sqlAnswer);
        if (db != null) {
            db.close();
        }
    }
}
