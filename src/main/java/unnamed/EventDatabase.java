/*
 * Persists analytics events in a SQLite table in the app's cache directory and hands them out in
 * batches for upload. openDatabase must succeed before other calls do any work; until then each
 * method logs and returns null, 0 or nothing. Uploads use two steps: queryRecordsByCount reads a
 * batch and remembers its row ids in pendingRowIds, and deleteRecordsByCount later removes exactly
 * those ids. insertRecord trims the table first so it holds at most 1000 rows. All methods other
 * than bytesToJson and the two transaction helpers are static synchronized on the class, so calls
 * from the scheduler and upload threads do not interleave.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventDatabase {
    /**
     * Single shared handle, set by openDatabase and null until that call opens the file.
     */
    private static SQLiteDatabase database;
    /**
     * Row ids of the batch last returned by queryRecordsByCount, held as boxed Integers;
     * deleteRecordsByCount deletes these.
     */
    private static ArrayList pendingRowIds;

    /**
     * Returns up to maxCount rows as a JSON array string, or null when the database is unusable,
     * the query fails or no rows come back. Example: with 250 rows and maxCount 100, at most 100
     * records are returned, and their ids replace pendingRowIds.
     */
    static synchronized String queryRecordsByCount(int maxCount) {
        if (database == null) {
            Logger.logError("queryRecordsByCount: database wasn't initialized!");
            return null;
        } else if (!database.isOpen()) {
            Logger.logError("queryRecordsByCount: database wasn't open!");
            return null;
        } else if (!beginTransaction(database)) {
            return null;
        } else {
            Cursor cursor = null;

            try {
                // LIMIT without ORDER BY, so SQLite decides which rows form the batch.
                cursor = database.rawQuery("SELECT * FROM event_table limit ?", new String[]{String.valueOf(maxCount)});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.logException(e);
                return null;
            } finally {
                endTransaction(database);
            }

            if (cursor == null) {
                return null;
            } else {
                String ret = null;

                try {
                    // On an empty result pendingRowIds keeps its previous contents and ret stays
                    // null; LogSendTask treats null as nothing to send.
                    if (cursor.getCount() > 0) {
                        pendingRowIds = new ArrayList<>();
                        JSONArray array = new JSONArray();

                        while (cursor.moveToNext()) {
                            int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                            byte[] value = cursor.getBlob(cursor.getColumnIndex("value"));
                            // The id is recorded before parsing, so a row whose blob is not valid
                            // JSON still belongs to the batch and is deleted with it, even though
                            // it is absent from the array.
                            pendingRowIds.add(rowId);
                            JSONObject record = bytesToJson(value);
                            if (record != null) {
                                Logger.logDebug("query log record, row id is :" + rowId);
                                array.put(record);
                            }
                        }

                        ret = array.toString();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    cursor.close();
                }

                return ret;
            }
        }
    }

    /**
     * Decodes a stored blob with the platform default charset, joins its lines with the line
     * breaks removed, and parses the result as one JSON object. Returns null for a null blob or
     * for text that cannot be parsed.
     */
    private static JSONObject bytesToJson(byte[] bytes) {
        if (bytes != null) {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 8192);
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                return new JSONObject(sb.toString());
            } catch (IOException | JSONException e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    /**
     * Adds one row. Trimming runs first in its own transactions, so rows may already be gone even
     * if the insert then fails. A null value, which encodeUtf8 returns for a null string, is
     * stored as a NULL blob and later reads back as no record.
     */
    static synchronized void insertRecord(String what, byte[] value) {
        if (database == null) {
            Logger.logError("insertOneRecordToTable: database wasn't initialized!");
        } else if (!database.isOpen()) {
            Logger.logError("insertOneRecordToTable: database wasn't open!");
        } else {
            deleteOldestRecords();
            ContentValues values = new ContentValues();
            values.put("what", what);
            values.put("value", value);
            // If the transaction cannot start, the record is dropped; beginTransaction has already
            // logged the cause.
            if (beginTransaction(database)) {
                try {
                    database.insert("event_table", null, values);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    endTransaction(database);
                }

            }
        }
    }

    /**
     * Lazily opens the database file; this needs AnalyticsSdk to hold a context. Returns false
     * when the context is missing, the file cannot be created, or opening or creating the table
     * throws. Once database is set, later calls skip setup.
     */
    static synchronized boolean openDatabase() {
        if (database == null) {
            Context context = AnalyticsSdk.getInstance().getContext();
            if (context == null) {
                Logger.logError("Please init sdk first!");
                return false;
            }

            final String path = context.getCacheDir().getAbsolutePath();
            // Fixed file in the cache directory, so clearing the app's cache discards unsent
            // events.
            File file = new File(path + "/cocos_analytics.db");
            if (!file.exists()) {
                try {
                    boolean newFile = file.createNewFile();
                    if (!newFile) {
                        Logger.logError("create SQLite db file failed!");
                        return false;
                    }
                } catch (IOException e) {
                    Logger.logException(e);
                    return false;
                }
            }

            try {
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
                Logger.logDebug("open or create table in database ...");
                // The AUTOINCREMENT _id supplies the ids used by pendingRowIds and deleteRecord.
                // 'what' holds the record type passed to insertRecord, and 'value' holds the UTF-8
                // JSON bytes.
                database.execSQL("CREATE TABLE IF NOT EXISTS event_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, what char, value BLOB);");
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        }

        return database != null;
    }

    /**
     * Returns false instead of throwing, so each caller skips its work when a transaction cannot
     * start.
     */
    private static boolean beginTransaction(SQLiteDatabase session) {
        if (session == null) {
            return false;
        } else {
            try {
                session.beginTransaction();
                return true;
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        }
    }

    /**
     * Deletes one row by id in its own transaction; deleteOldestRecords calls it per row while its
     * own cursor is still open. The id is an int, so the concatenated SQL holds only a plain
     * number.
     */
    private static synchronized void deleteRecord(int id) {
        if (database == null) {
            Logger.logError("delOneRecord: database wasn't initialized!");
        } else if (!database.isOpen()) {
            Logger.logError("delOneRecord: database wasn't open!");
        } else if (beginTransaction(database)) {
            String sql = "delete from event_table where _id  = " + id;
            try {
                database.execSQL(sql);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                endTransaction(database);
            }

        }
    }

    static synchronized boolean isDatabaseOpen() {
        boolean isOpen = false;
        if (database != null) {
            isOpen = database.isOpen();
        }
        Logger.logDebug("isDataBaseOpen : " + isOpen);
        return isOpen;
    }

    /**
     * Commits if setTransactionSuccessful ran since beginTransaction and rolls back otherwise;
     * errors are logged and swallowed.
     */
    private static boolean endTransaction(SQLiteDatabase session) {
        if (session == null) {
            return false;
        } else {
            try {
                session.endTransaction();
                return true;
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        }
    }

    /**
     * Returns the row count, with 0 standing for both an empty table and any failure, so the
     * upload tasks skip their work in either case.
     */
    static synchronized int queryRecordsCount() {
        if (database == null) {
            Logger.logError("queryRecordsCount: database wasn't initialized!");
            return 0;
        } else if (!database.isOpen()) {
            Logger.logError("queryRecordsCount: database wasn't open!");
            return 0;
        } else if (!beginTransaction(database)) {
            return 0;
        } else {
            Cursor cursor = null;

            try {
                cursor = database.rawQuery("SELECT count(*) FROM event_table", null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.logException(e);
                return 0;
            } finally {
                endTransaction(database);
            }

            if (cursor == null) {
                return 0;
            } else {
                int ret = 0;

                try {
                    cursor.moveToFirst();
                    ret = cursor.getInt(0);
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    cursor.close();
                }

                return ret;
            }
        }
    }

    /**
     * Deletes every id in pendingRowIds inside one transaction. If any statement throws,
     * setTransactionSuccessful is skipped and none of the deletes are kept. pendingRowIds is not
     * cleared here.
     */
    static synchronized void deleteRecordsByCount() {
        if (database == null) {
            Logger.logError("delRecordsByCount: database wasn't initialized!");
        } else if (!database.isOpen()) {
            Logger.logError("delRecordsByCount: database wasn't open!");
        } else {
            if (beginTransaction(database)) {
                try {
                    if (pendingRowIds != null) {
                        for (int i = 0; i < pendingRowIds.size(); i++) {
                            String sql = "delete from event_table where _id = " + pendingRowIds.get(i);
                            database.execSQL(sql);
                        }
                    }

                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    endTransaction(database);
                }

            }
        }
    }

    // Trims the oldest rows so the table stays at no more than 1000 records after the next insert.
    private static synchronized void deleteOldestRecords() {
        if (database == null) {
            Logger.logError("queryMaxDel: database wasn't initialized!");
        } else if (!database.isOpen()) {
            Logger.logError("queryMaxDel: database wasn't open!");
        } else {
            Cursor cursor = null;
            if (beginTransaction(database)) {
                try {
                    // Reads every row, both to count them and to walk their ids.
                    cursor = database.query("event_table", null, null, null, null, null, null);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    endTransaction(database);
                }
            }

            if (cursor != null) {
                try {
                    int count = cursor.getCount();
                    // Worked example: 1005 rows gives maxDelCount 5, and the loop breaks once
                    // delCount reaches 6, leaving 999 rows so the insert makes 1000. With exactly
                    // 1000 rows maxDelCount is 0 and one row is deleted. Below 1000 nothing is
                    // deleted.
                    int maxDelCount = cursor.getCount() - 1000;
                    if (count >= 1000) {
                        int delCount = 0;

                        while (cursor.moveToNext()) {
                            // Each deletion runs in a separate transaction through deleteRecord.
                            // The thread already holds the class lock, so the nested synchronized
                            // call re-enters it.
                            deleteRecord(cursor.getInt(cursor.getColumnIndex("_id")));
                            if (++delCount > maxDelCount) {
                                break;
                            }
                        }
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    cursor.close();
                }
            }
        }
    }
}
