/*
 * Keeps the app's local SQLite store behind one lazily created singleton. start opens the file
 * through the inner SQLiteOpenHelper, which builds six tables on first run and, on a version
 * change, drops and rebuilds the tables whose drop flag is 1. Callers then read and write upload
 * and download transfer records, saved users, cached cloud thumbnails, feedback texts and
 * search-file paths, and most public methods are synchronized on the one instance sharing the
 * single mDb handle. Transfer rows are keyed by resid and grouped by task_id, and the directory
 * views turn grouped per-status counts into one status per task. Several queries filter by a
 * router MAC taken from DataCache, and start must run before any other method because until then
 * mDb is null.
 */
package com.obbetia.intelligentrouter.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obbetia.intelligentrouter.entity.DownloadItem;
import com.obbetia.intelligentrouter.entity.UploadItem;
import com.obbetia.intelligentrouter.entity.UserInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Database
{
    /**
     * Log tag constant; the logging calls in this class pass their own literal tags instead.
     */
    static public final String TAG = "Database";
    private static Database instance;
    
    /**
     * Creates the instance under the class lock, so concurrent first calls still share one object;
     * it does not open the database, which waits for start.
     */
    public synchronized static Database getInstance()
    {
        if (instance == null)
            instance = new Database();
		return instance;
    }
    
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing file, which drops
     * and recreates every table whose drop flag below is 1.
     */
    private final int DB_VERSION = 12;
    /**
     * File name handed to SQLiteOpenHelper; renaming it makes the next start create a fresh, empty
     * database rather than upgrade the old one.
     */
    private String DB_NAME = "obbetia_database";
    /**
     * The one handle every query and update uses; only start assigns it, and each start call
     * replaces it.
     */
    private SQLiteDatabase mDb;
    
    /**
     * Drop flags read by both dropMediaTableQuery and upgradedb: 1 means the table is dropped and
     * recreated empty on upgrade, 0 means it keeps its rows. With these values an upgrade clears
     * upload_record, download_record and search_file_table only.
     */
    private int drop_upload_table = 1;
    private int drop_download_table = 1;
    /**
     * A table flagged 0 also keeps its old column layout, because its CREATE TABLE statement is
     * not run again on upgrade and would do nothing anyway under IF NOT EXISTS.
     */
    private int drop_cloud_thumb_table = 0;
    private int drop_user_table = 0;
    private int drop_feedback_table = 0;
    private int drop_searchfile_table = 1;

	// Private constructor to prevent instantiation.
	private Database()
	{
	}

	// 启动数据库
	public void start(Context context)
	{
		// getWritableDatabase opens or creates the file and runs onCreate or onUpgrade first when
		// needed, so all schema work happens inside this call and may take time on first use.
		DatabaseHelper helper = new DatabaseHelper(context);
		mDb = helper.getWritableDatabase();
	}

    /**
     * Owns the schema: each builder below returns one CREATE statement, onCreate runs them all,
     * and onUpgrade rebuilds only the flagged tables. The column constants near the end of the
     * outer class must match these statements.
     */
    private class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context context)
        {
            // A null CursorFactory gives the default cursors; DB_NAME and DB_VERSION are read from
            // the enclosing instance.
            super(context, DB_NAME, null, DB_VERSION);
        }

        private String getUserTableQuery()
        {
            // name is the key, so addUser's update-then-replace keeps one row per account.
            // login_time is read back with getLong, and is_logout and is_admin are read as
            // integers compared with 1.
            String query = "CREATE TABLE IF NOT EXISTS user_table (" + 
                    "name TEXT PRIMARY KEY NOT NULL, " +
                    "password VARCHAR(200), " +
                    " login_time LONG, " +
                    "is_logout INTEGER, " +
                    "last_login_device VARCHAR(200), " +
                    "device_id VARCHAR(200), " +
                    "is_admin INTEGER, " +
                    "sys_entery VARCHAR(200), " +
                    "portrait_id VARCHAR(200) );";
            return query;
        }
        
        private String getCloudThumbTableQuery()
        {
            // No key on path; setCloudThumb keeps one row per path by updating before it inserts,
            // and readers take the first matching row.
            String query = "CREATE TABLE IF NOT EXISTS cloud_thumb_table (" + 
                    "path VARCHAR(1024), " +
                    "picture BLOB );";
            return query;
        }
        
        private String getUploadRecordTableQuery()
        {
            // resid is the primary key, so replace in addUploadRecord overwrites the row with the
            // same resid instead of adding another. size and uploaded_size are text, and
            // getUploadDirRecord sums them, relying on SQLite reading numeric text as numbers.
            String query = "CREATE TABLE IF NOT EXISTS upload_record (" + 
                    "resid TEXT PRIMARY KEY  NOT NULL, " +
                    "router_mac VARCHAR(200), " +
                    "name VARCHAR(200), " +
                    "save_name VARCHAR(200), " +
                    "size VARCHAR(50), " +
                    "uploaded_size VARCHAR(50), " +
                    "begin_date VARCHAR(200), " +
                    "end_date VARCHAR(200), " +
                    "url VARCHAR(256), " +
                    "file_status INTEGER, " +
                    "file_type INTEGER ," +
                    "format VARCHAR(100), " +
                    "create_time VARCHAR(100), " +
                    "target_folder VARCHAR(256), " +
                    "target_path VARCHAR(256), " +
                    "directory_name VARCHAR(256), " +
                    "is_remote INTEGER ," +
                    "local_path VARCHAR(256), " +
                    "file_to_router INTEGER ," +
                    "can_upload INTEGER ," +
                    "block_sequence INTEGER ," +
                    "album_backup INTEGER ," +
                    "server_ip VARCHAR(50)," +
                    "task_id VARCHAR(100));";
            return query;
        }

        private String getDownloadRecordTableQuery()
        {
            // Mirrors upload_record, but downloaded_size is INTEGER and is read with getInt in
            // updateFileToCloudStatus; the format column is named file_format here, matching
            // DOWNLOADRECORD_FORMAT.
            String query = "CREATE TABLE IF NOT EXISTS download_record (" + 
                    "resid TEXT PRIMARY KEY  NOT NULL, " +
                    "local_path VARCHAR(256), " +
                    "router_mac VARCHAR(200), " +
                    "name VARCHAR(200), " +
                    "save_name VARCHAR(200), " +
                    "size VARCHAR(200), " +
                    "downloaded_size INTEGER, " +
                    "begin_date VARCHAR(200), " +
                    "end_date VARCHAR(200), " +
                    "url VARCHAR(256), " +
                    "file_status INTEGER, " +
                    "file_type INTEGER, " +
                    "file_format VARCHAR(200), " +
                    "directory_name VARCHAR(256), " +
                    "is_remote INTEGER ," +
                    "file_to_cloud INTEGER ," +
                    "can_download INTEGER ," +
                    "block_sequence INTEGER ," +
                    "server_ip VARCHAR(50), " +
                    "task_id VARCHAR(100));";
            return query;
        }
        
        private String getFeedbackTableQuery()
        {
            // No key; addFeedbackDesc keeps one row per problem id by updating first and inserting
            // only when nothing matched.
            String query = "CREATE TABLE IF NOT EXISTS feedback_table (" + 
                    "feedback_problemID INTEGER, " +
                    "feedback_problem_desc TEXT  );";
            return query;
        }
        private String getSearchFileTableQuery()
        {
            // file_path as key means each path appears once; addSearchFile changes the type of a
            // path already present instead of inserting again.
            String query = "CREATE TABLE IF NOT EXISTS search_file_table (" + 
                    "file_path TEXT PRIMARY KEY  NOT NULL, " +
                    " file_type TEXT  );";
            return query;
        }
        
        /**
         * Creates all six tables; IF NOT EXISTS in every statement lets it run against a file that
         * already holds some of them without error.
         */
        private void createdb(SQLiteDatabase db)
        {
            db.execSQL(getUserTableQuery());
            db.execSQL(getCloudThumbTableQuery());
            db.execSQL(getUploadRecordTableQuery());
            db.execSQL(getDownloadRecordTableQuery());
            db.execSQL(getFeedbackTableQuery());
            db.execSQL(getSearchFileTableQuery());
        }

        /**
         * Only drops; upgradedb must run after it to restore the dropped tables, and onUpgrade
         * calls them in that order.
         */
        public void dropMediaTableQuery(SQLiteDatabase db)
        {
            if (drop_upload_table == 1)
            {
                String query = "DROP TABLE IF EXISTS upload_record;";
                db.execSQL(query);
            }
            if (drop_download_table == 1)
            {
                String query = "DROP TABLE IF EXISTS download_record;";
                db.execSQL(query);
            }
            if (drop_cloud_thumb_table == 1)
            {
                String query = "DROP TABLE IF EXISTS cloud_thumb_table;";
                db.execSQL(query);
            }
            if (drop_user_table == 1)
            {
                String query = "DROP TABLE IF EXISTS user_table;";
                db.execSQL(query);
            }
            if(drop_feedback_table == 1){
                String query = "DROP TABLE IF EXISTS feedback_table;";
                db.execSQL(query);
            }
            if(drop_searchfile_table == 1){
                String query = "DROP TABLE IF EXISTS search_file_table;";
                db.execSQL(query);
            }
        }

        /**
         * Recreates exactly the set that dropMediaTableQuery removed, since both test the same
         * flags; tables flagged 0 are neither dropped nor recreated.
         */
        private void upgradedb(SQLiteDatabase db)
        {
            if (drop_user_table == 1)
            {
                db.execSQL(getUserTableQuery());
            }
            if (drop_cloud_thumb_table == 1)
            {
                db.execSQL(getCloudThumbTableQuery());
            }
            if (drop_upload_table == 1)
            {
                db.execSQL(getUploadRecordTableQuery());
            }
            if (drop_download_table == 1)
            {
                db.execSQL(getDownloadRecordTableQuery());
            }
            if(drop_feedback_table == 1){
                db.execSQL(getFeedbackTableQuery());
            }
            if(drop_searchfile_table == 1){
                db.execSQL(getSearchFileTableQuery());
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Runs once, when the file did not exist before getWritableDatabase was called in
            // start.
            createdb(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // SQLiteOpenHelper passes the constructor's version as newVersion, so any older file
            // is rebuilt here. Example: a database at version 11 loses all upload, download and
            // search-file rows, while users, thumbnails and feedback survive.
            if (oldVersion < DB_VERSION && newVersion == DB_VERSION)
            {
                dropMediaTableQuery(db);
                upgradedb(db);
            }
        }
    }

    /**
     * Public set of media attribute keys; the constants carry no column strings and map to none of
     * the tables this class creates.
     */
    public enum mediaColumn
    {
        MEDIA_TABLE_NAME,
        MEDIA_PATH,
        MEDIA_TIME,
        MEDIA_LENGTH,
        MEDIA_TYPE,
        MEDIA_PICTURE,

        MEDIA_TITLE,
        MEDIA_ARTIST,
        MEDIA_GENRE,
        MEDIA_ALBUM,
        MEDIA_WIDTH,
        MEDIA_HEIGHT,
        MEDIA_ARTWORKURL,
        MEDIA_AUDIOTRACK,
        MEDIA_SPUTRACK,
        MEDIA_DATE_LENGTH
    }
    
    
    /**
     * Clears only cloud_thumb_table by deleting with no where clause; user, transfer, feedback and
     * search rows are kept.
     */
    public synchronized void emptyDatabase()
    {
		String table = "cloud_thumb_table";
		mDb.delete(table, null, null);

	}
    
    /**
     * Saves one account row: the update runs first by name, and replace inserts only when no row
     * matched, so the account ends with exactly one row holding the latest values.
     */
    public synchronized void addUser(UserInfo tempUserInfo)
    {
        String table = "user_table";
        String replaceType = "NULL";
        ContentValues values = new ContentValues();
        values.put(USER_NAME, tempUserInfo.getAccount());
        values.put(USER_PASSWORD, tempUserInfo.getPassword());
        values.put(USER_LOGIN_TIME, tempUserInfo.getLoginTime());
        // getUserInfo decodes is_logout and is_admin by comparing the stored value with 1, so
        // whatever these getters return must store as 1 for true.
        values.put(USER_IS_LOGOUT, tempUserInfo.isLogout());
        values.put(USER_LAST_LOGIN_DEVICE, tempUserInfo.getLastLoginDevice());
        values.put(USER_IS_ADMIN, tempUserInfo.isAdmin());
        values.put(USER_SYSENTRY, tempUserInfo.getSysEntry());
        values.put(USER_DEVICE_ID, tempUserInfo.getDeviceid());
        values.put(USER_PORTRAITID, tempUserInfo.getPortrait_id());
        
        long ret = mDb.update(table, values, USER_NAME + "=?", new String[]
            { tempUserInfo.getAccount() });
        Logger.log_info("addUser replace update:" + ret);
        // update returns the number of rows changed, so 0 means the account is new and must be
        // inserted.
        if (ret <= 0)
        {
            ret = mDb.replace(table, replaceType, values);
            Logger.log_info("addUser replace return:" + ret);
        }
    }
    
    /**
     * Changes only the password column of the named account; an unknown account gains no row, and
     * a null name does nothing.
     */
    public synchronized void updatePassword(String userName, String password)
    {
        if (userName != null)
        {
            ContentValues values = new ContentValues();
            values.put("password", password);
            mDb.update("user_table", values, USER_NAME + "=?", new String[]
                { userName });
        }
    }
    
    /**
     * Marks the account as logged out without deleting it, so it still appears in getUserInfo.
     */
    public synchronized void userLogout(String userName)
    {
        if (userName != null)
        {
            ContentValues values = new ContentValues();
            // Android binds Boolean true as 1, the value getUserInfo reads as logged out.
            values.put("is_logout", true);
            mDb.update("user_table", values, USER_NAME + "=?", new String[]
                { userName });
        }
    }
    
    /**
     * Returns every saved account sorted with Util.CompareUserLoginTime; before start has run, mDb
     * is null and an empty list comes back instead of an exception.
     */
    public synchronized List<UserInfo> getUserInfo()
    {
        List<UserInfo> userList = new ArrayList<UserInfo>();
        if (mDb != null)
        {
            // The projection order fixes the indexes 0 to 8 read in the loop; reordering columns
            // here means changing those indexes too.
            Cursor cursor = mDb.query("user_table", new String[]{USER_NAME,
                USER_PASSWORD, USER_LOGIN_TIME, USER_IS_LOGOUT, USER_IS_ADMIN,
                USER_LAST_LOGIN_DEVICE, USER_SYSENTRY, USER_DEVICE_ID,USER_PORTRAITID},
                null, null,null, null, null);
                
            while (cursor.moveToNext())
            {
                UserInfo tmpUserInfo = new UserInfo(false);
                tmpUserInfo.setAccount(cursor.getString(0));
                tmpUserInfo.setPassword(cursor.getString(1));
                tmpUserInfo.setLoginTime(cursor.getLong(2));
                // Any stored value other than 1 maps to false, for both logout and admin.
                if (cursor.getInt(3) == 1)
                    tmpUserInfo.setLogout(true);
                else
                    tmpUserInfo.setLogout(false);
                if (cursor.getInt(4) == 1)
                    tmpUserInfo.setAdmin(true);
                else
                    tmpUserInfo.setAdmin(false);
                tmpUserInfo.setLastLoginDevice(cursor.getString(5));
                tmpUserInfo.setSysEntry(cursor.getString(6));
                tmpUserInfo.setDeviceid(cursor.getString(7));
                tmpUserInfo.setPortrait_id(cursor.getString(8));
                userList.add(tmpUserInfo);
            }
            
            cursor.close();
            // Sorting happens in memory after the cursor is closed, since the query itself gives
            // no ORDER BY.
            Collections.sort(userList, Util.CompareUserLoginTime);
            return userList;
        } else
            return userList;
    }
    
    /**
     * Removes the account row by name; a null account deletes nothing.
     */
    public synchronized void deleteUserInfo(String account)
    {
        if (account != null)
        {
            mDb.delete("user_table", USER_NAME + "=?", new String[]
                { account });
        }
    }
    
    /**
     * Writes one upload row keyed by resid. A missing begin date is first set to the current time
     * in milliseconds on the caller's own item, so that object carries the same date as the stored
     * row.
     */
    public synchronized void addUploadRecord(UploadItem tempUploadItem)
    {
        if (tempUploadItem.getBeginUploadDate() == null)
        {
            String beginTime = String.valueOf(TimeUtil.getCurrentTimeMS());
            tempUploadItem.setBeginUploadDate(beginTime);
        }
        
        String table = "upload_record";
        String replaceType = "NULL";
        
        // Every column of upload_record is written, so an existing row for this resid is fully
        // overwritten rather than merged.
        ContentValues values = new ContentValues();
        values.put(UPLOADRECORD_ROUTER_MAC, tempUploadItem.getMac());
        values.put(UPLOADRECORD_NAME, tempUploadItem.getFilename());
        values.put(UPLOADRECORD_SAVE_NAME, tempUploadItem.getUploadSaveName());
        values.put(UPLOADRECORD_SIZE, tempUploadItem.getFile_size());
        values.put(UPLOADRECORD_UPLOADEDSIZE, tempUploadItem.getProgress());
        values.put(UPLOADRECORD_LOCALPATH, tempUploadItem.getPath());
        values.put(UPLOADRECORD_BEGINDATE, tempUploadItem.getBeginUploadDate());
        values.put(UPLOADRECORD_ENDDATE, tempUploadItem.getEndUploadDate());
        values.put(UPLOADRECORD_URL, tempUploadItem.getUploadURL());
        values.put(UPLOADRECORD_STATUS, tempUploadItem.getStatus());
        values.put(UPLOADRECORD_FILETYPE, tempUploadItem.getFileType());
        values.put(UPLOADRECORD_FORMAT, tempUploadItem.getFormat());
        values.put(UPLOADRECORD_CREATE_TIME, tempUploadItem.getCreateTime());
        values.put(UPLOADRECORD_TARGET_FOLDER, tempUploadItem
            .getTargetFolder());
        values.put(UPLOADRECORD_TAEGET_PATH, tempUploadItem
                .getTargetPath());
        values.put(UPLOADRECORD_DIR_NAME, tempUploadItem.getDirName());
        values.put(UPLOADRECORD_TASK_ID, tempUploadItem.getTaskID());
        values.put(UPLOADRECORD_IS_REMOTE, tempUploadItem.getIsRemote());
        values.put(UPLOADRECORD_RESID, tempUploadItem.getResid());
        values.put(UPLOADRECORD_FILE_TO_ROUTER, tempUploadItem.getFile_to_router());
        values.put(UPLOADRECORD_CAN_UPLOAD, tempUploadItem.getCan_upload());
        values.put(UPLOADRECORD_TO_ROUTER_BLOCK, tempUploadItem.getTo_router_block());
        values.put(UPLOADRECORD_ALBUM_BACKUP, tempUploadItem.getIsAlbumPath());
        values.put(UPLOADRECORD_IP, tempUploadItem.getUpload_IP());

        // replace removes any row with the same resid and inserts these values, so after this line
        // the row holds exactly the values above.
        mDb.replace(table, replaceType, values);
        
            long ret; 
        try
        {
            // The update then writes the same values to that row again; update returns a count of
            // 0 or more, so ret is negative only when the update throws.
            ret = mDb.update(table, values, UPLOADRECORD_RESID + "=?",
                    new String[]
                        { tempUploadItem.getResid() });
            Log.i("Inte", "addUploadRecord replace update:" + ret);
        } catch (Exception e)
        {
            ret = -1;
        }
            // Reached only after an exception in the update, when a plain insert of the same
            // values is tried.
            if (ret < 0)
            {
                ret = mDb.insert(table, replaceType, values);
                Log.i("GatewayMobile", "addDownloadRecord insert  return:" + ret);
            }
    }

    /**
     * Lists single-file uploads (directory_name null) for the router currently accessed, excluding
     * album backups, keyed by resid. With no cached router MAC it returns an empty map without
     * querying.
     */
    public synchronized Map<String, UploadItem> getUploadRecord(int isRemote)
    {
        Map<String, UploadItem> uploadList = new HashMap<String, UploadItem>();
        String routerMac = DataCache.getInstance().getAccessRouterMac();
        if (routerMac != null)
        {
            // Projection order fixes the indexes 0 to 20 read below; the MAC, is_remote and
            // album_backup columns are left out because the filter already fixes their values.
            Cursor cursor = mDb.query("upload_record", new String[]
                { UPLOADRECORD_NAME, UPLOADRECORD_SIZE, UPLOADRECORD_UPLOADEDSIZE,
                UPLOADRECORD_LOCALPATH, UPLOADRECORD_BEGINDATE,
                UPLOADRECORD_ENDDATE, UPLOADRECORD_URL, UPLOADRECORD_STATUS,
                UPLOADRECORD_FILETYPE, UPLOADRECORD_FORMAT, UPLOADRECORD_CREATE_TIME, UPLOADRECORD_TARGET_FOLDER, UPLOADRECORD_TASK_ID, UPLOADRECORD_DIR_NAME,
                UPLOADRECORD_RESID,UPLOADRECORD_FILE_TO_ROUTER,UPLOADRECORD_CAN_UPLOAD,UPLOADRECORD_TO_ROUTER_BLOCK, UPLOADRECORD_SAVE_NAME, 
                UPLOADRECORD_TAEGET_PATH, UPLOADRECORD_IP },
                UPLOADRECORD_DIR_NAME + " is null "+" and "+ UPLOADRECORD_IS_REMOTE + " =? and " + UPLOADRECORD_ROUTER_MAC + " =? and "+ UPLOADRECORD_ALBUM_BACKUP + " =?",
                new String[]{String.valueOf(isRemote),routerMac,String.valueOf(0)}, null, null, null);
                
            while (cursor.moveToNext())
            {
                UploadItem object = new UploadItem();
                object.setDir(false);
                object.setFilename(cursor.getString(0));
                object.setFile_size(cursor.getString(1));
                object.setProgress(cursor.getString(2));
                object.setPath(cursor.getString(3));
                object.setBeginUploadDate(cursor.getString(4));
                object.setEndUploadDate(cursor.getString(5));
                object.setUploadURL(cursor.getString(6));
                object.setStatus(cursor.getInt(7));
                object.setFileType(cursor.getInt(8));
                object.setFormat(cursor.getString(9));
                object.setCreateTime(cursor.getString(10));
                object.setTargetFolder(cursor.getString(11));
                object.setTaskID(cursor.getString(12));
                object.setDirName(cursor.getString(13));
                object.setResid(cursor.getString(14));
                object.setFile_to_router(cursor.getInt(15));
                object.setCan_upload(cursor.getInt(16));
                object.setTo_router_block(cursor.getInt(17));
                object.setUploadSaveName(cursor.getString(18));
                object.setTargetPath(cursor.getString(19));
                object.setUpload_IP(cursor.getString(20));
                // These three values come from the method's own filter values, which every
                // returned row matches.
                object.setMac(routerMac);
                object.setIsRemote(isRemote);
                object.setIsAlbumPath(0);
                // resid is the table key, so no entry in the map is ever overwritten by a second
                // row.
                uploadList.put(object.getResid(), object);
            }
            
            cursor.close();
            return uploadList;
        } else
            return uploadList;
    }
    
    
    /**
     * Lists album-backup uploads for the backup router, keyed by resid. Unlike
     * getUploadRecord(int) there is no directory_name or is_remote filter, so directory files are
     * included and is_remote is read per row.
     */
    public synchronized Map<String, UploadItem> getAlbumBackupList()
    {   
        Map<String, UploadItem> uploadList = new HashMap<String, UploadItem>();
        String routerMac = DataCache.getInstance().getAlbumBackupMac();
        if (routerMac != null)
        {
            // is_remote sits at index 20 here, which pushes server_ip to index 21.
            Cursor cursor = mDb.query("upload_record", new String[]
                { UPLOADRECORD_NAME, UPLOADRECORD_SIZE, UPLOADRECORD_UPLOADEDSIZE,
                UPLOADRECORD_LOCALPATH, UPLOADRECORD_BEGINDATE,
                UPLOADRECORD_ENDDATE, UPLOADRECORD_URL, UPLOADRECORD_STATUS,
                UPLOADRECORD_FILETYPE, UPLOADRECORD_FORMAT, UPLOADRECORD_CREATE_TIME, UPLOADRECORD_TARGET_FOLDER, UPLOADRECORD_TASK_ID, UPLOADRECORD_DIR_NAME,
                UPLOADRECORD_RESID,UPLOADRECORD_FILE_TO_ROUTER,UPLOADRECORD_CAN_UPLOAD,UPLOADRECORD_TO_ROUTER_BLOCK, UPLOADRECORD_SAVE_NAME, 
                UPLOADRECORD_TAEGET_PATH, UPLOADRECORD_IS_REMOTE, UPLOADRECORD_IP },
                UPLOADRECORD_ROUTER_MAC + " =? and "+ UPLOADRECORD_ALBUM_BACKUP + " =?",
                new String[]{routerMac,String.valueOf(1)}, null, null, null);
                
            while (cursor.moveToNext())
            {
                UploadItem object = new UploadItem();
                object.setDir(false);
                object.setFilename(cursor.getString(0));
                object.setFile_size(cursor.getString(1));
                object.setProgress(cursor.getString(2));
                object.setPath(cursor.getString(3));
                object.setBeginUploadDate(cursor.getString(4));
                object.setEndUploadDate(cursor.getString(5));
                object.setUploadURL(cursor.getString(6));
                object.setStatus(cursor.getInt(7));
                object.setFileType(cursor.getInt(8));
                object.setFormat(cursor.getString(9));
                object.setCreateTime(cursor.getString(10));
                object.setTargetFolder(cursor.getString(11));
                object.setTaskID(cursor.getString(12));
                object.setDirName(cursor.getString(13));
                object.setResid(cursor.getString(14));
                object.setFile_to_router(cursor.getInt(15));
                object.setCan_upload(cursor.getInt(16));
                object.setTo_router_block(cursor.getInt(17));
                object.setUploadSaveName(cursor.getString(18));
                object.setTargetPath(cursor.getString(19));
                object.setIsRemote(cursor.getInt(20));
                object.setUpload_IP(cursor.getString(21));
                object.setIsAlbumPath(1);
                object.setMac(routerMac);
                uploadList.put(object.getResid(), object);
            }
            
            cursor.close();
            return uploadList;
        } else
            return uploadList;
    }
    
    /**
     * Builds a summary item, not a stored row, for the album backup on the backup router: total,
     * completed (status 5) and paused (status 3) counts plus one derived status. With no backup
     * MAC the new item is returned untouched.
     */
    public synchronized UploadItem getAlbumBackupRecord()
    {
        UploadItem tempUploadItem = new UploadItem();
        
        String routerMac = DataCache.getInstance().getAlbumBackupMac();
        
        if(routerMac!=null){
            // An ungrouped count(*) always yields exactly one row, 0 when nothing matches, so the
            // last loop runs once. Example with no backup rows: total 0 equals complete 0, so the
            // status becomes 5.
            Cursor cursor = mDb.query("upload_record", new String[]{"count(*) as totalcount"}, UPLOADRECORD_ALBUM_BACKUP + " =? and "+ UPLOADRECORD_ROUTER_MAC + " =?", new String[]{String.valueOf(1),routerMac}, null, null, null);
            Cursor cursor2 = mDb.query("upload_record", new String[]{"count(*) as completecount"}, UPLOADRECORD_STATUS + " =? "+" and "+ UPLOADRECORD_ALBUM_BACKUP + " =? "+" and "+ UPLOADRECORD_ROUTER_MAC + " =?", new String[]{String.valueOf(5),String.valueOf(1),routerMac}, null, null, null);
            // This query is grouped by task id, so it returns one row per task holding paused
            // rows, or none at all. The loop below adds up the counts of all rows returned.
            Cursor cursor3 = mDb.query("upload_record", new String[]{"count(*) as pausecount"}, UPLOADRECORD_STATUS + " = 3"+" and "+ UPLOADRECORD_ALBUM_BACKUP + " =?"+" and "+ UPLOADRECORD_ROUTER_MAC + " =?", new String[]{String.valueOf(1),routerMac}, UPLOADRECORD_TASK_ID, null, null);
    
            // cursor2 and cursor3 are drained before cursor, so the complete and paused counts are
            // in place when the final loop compares them with the total.
            while (cursor2.moveToNext()){
                tempUploadItem.setDirCompleteCount(cursor2.getInt(0));
            }
            while (cursor3.moveToNext()){
                tempUploadItem.setDirPausecount(tempUploadItem.getDirPausecount() + cursor3.getInt(0));
            }
            // Example: total 10, complete 6. If 4 rows are paused, 4 equals 10 minus 6 and the
            // status is 3; if only 2 are paused, the rest count as still running and the status is
            // 1.
            while (cursor.moveToNext()){
                tempUploadItem.setDirTotalCount(cursor.getInt(0));
                if (tempUploadItem.getDirTotalCount() == tempUploadItem
                        .getDirCompleteCount())
                    tempUploadItem.setStatus(5);
                else{
                    boolean isPause = tempUploadItem.getDirPausecount() == (tempUploadItem
                            .getDirTotalCount() - tempUploadItem
                            .getDirCompleteCount());
                    if (isPause)
                        tempUploadItem.setStatus(3);
                    else
                        tempUploadItem.setStatus(1);
                }
            }
            
            cursor.close();
            cursor2.close();
            cursor3.close();
            
        }
        
        return tempUploadItem;
    }
    
    
    
    /**
     * Sets the status of every album-backup row not yet at 5, on all routers since no MAC filter
     * is applied; completed rows keep their 5.
     */
    public void updateAlbumBackup(int status)
    {
        ContentValues values = new ContentValues();
        values.put(UPLOADRECORD_STATUS, status);
        mDb.update("upload_record", values, UPLOADRECORD_STATUS + " !=? and "+ UPLOADRECORD_ALBUM_BACKUP + " =? ", new String[]
        { String.valueOf(5),String.valueOf(1) });
    }
    
    /**
     * Returns resids of remote uploads whose file_to_router flag is 0, across all routers and
     * including files that belong to directory tasks.
     */
    public synchronized List<String> getNotToRouterRemoteFile()
    {
        List<String> residList = new ArrayList<String>();
        Cursor cursor = mDb.query("upload_record", new String[]
            { UPLOADRECORD_RESID},
            UPLOADRECORD_IS_REMOTE + " =? and "+ UPLOADRECORD_FILE_TO_ROUTER + " =?",
            new String[]{String.valueOf(1),String.valueOf(0)}, null, null, null);
            
        while (cursor.moveToNext())
        {
            String resid = cursor.getString(0);
            residList.add(resid);
        }
        
        cursor.close();
        return residList;
        
    }
    
    /**
     * Returns the files of one task in one status for the given is_remote value, keyed by resid,
     * on any router; the MAC is read from each row. String.valueOf turns a null task_id into the
     * text "null", which matches only rows holding that text.
     */
    public synchronized Map<String, UploadItem> getUploadRecord(String task_id,int status,int isRemote)
    {
        Map<String, UploadItem> uploadList = new HashMap<String, UploadItem>();
        
        Cursor cursor = mDb.query("upload_record", new String[]
            { UPLOADRECORD_NAME, UPLOADRECORD_SIZE, UPLOADRECORD_UPLOADEDSIZE,
            UPLOADRECORD_LOCALPATH, UPLOADRECORD_BEGINDATE,
            UPLOADRECORD_ENDDATE, UPLOADRECORD_URL, UPLOADRECORD_STATUS,
            UPLOADRECORD_FILETYPE, UPLOADRECORD_FORMAT, UPLOADRECORD_CREATE_TIME, UPLOADRECORD_TARGET_FOLDER,  UPLOADRECORD_TASK_ID,UPLOADRECORD_DIR_NAME,
            UPLOADRECORD_RESID,UPLOADRECORD_FILE_TO_ROUTER,UPLOADRECORD_CAN_UPLOAD,UPLOADRECORD_TO_ROUTER_BLOCK, UPLOADRECORD_SAVE_NAME, 
            UPLOADRECORD_TAEGET_PATH, UPLOADRECORD_ROUTER_MAC, UPLOADRECORD_IP },
            UPLOADRECORD_TASK_ID + " =? and "+ UPLOADRECORD_STATUS + " =? "+" and "+ UPLOADRECORD_IS_REMOTE + " =?",
            new String[]{String.valueOf(task_id),String.valueOf(status),String.valueOf(isRemote)}, null, null, null);
            
        while (cursor.moveToNext())
        {
            UploadItem object = new UploadItem();
            object.setDir(false);
            object.setFilename(cursor.getString(0));
            object.setFile_size(cursor.getString(1));
            object.setProgress(cursor.getString(2));
            object.setPath(cursor.getString(3));
            object.setBeginUploadDate(cursor.getString(4));
            object.setEndUploadDate(cursor.getString(5));
            object.setUploadURL(cursor.getString(6));
            object.setStatus(cursor.getInt(7));
            object.setFileType(cursor.getInt(8));
            object.setFormat(cursor.getString(9));
            object.setCreateTime(cursor.getString(10));
            object.setTargetFolder(cursor.getString(11));
            object.setTaskID(cursor.getString(12));
            object.setDirName(cursor.getString(13));
            object.setResid(cursor.getString(14));
            object.setFile_to_router(cursor.getInt(15));
            object.setCan_upload(cursor.getInt(16));
            object.setTo_router_block(cursor.getInt(17));
            object.setUploadSaveName(cursor.getString(18));
            object.setTargetPath(cursor.getString(19));
            object.setMac(cursor.getString(20));
            object.setUpload_IP(cursor.getString(21));
            object.setIsRemote(isRemote);
            uploadList.put(object.getResid(), object);
        }
        
        cursor.close();
        
        return uploadList;
    }

    /**
     * Looks up one upload by resid and is_remote and returns null when nothing matches; resid is
     * the key, so the loop runs at most once.
     */
    public synchronized UploadItem getUploadRecord(String resid,int isRemote)
    {
        UploadItem object = null;
        
        Cursor cursor = mDb.query("upload_record", new String[]
            { UPLOADRECORD_NAME, UPLOADRECORD_SIZE, UPLOADRECORD_UPLOADEDSIZE,
            UPLOADRECORD_LOCALPATH, UPLOADRECORD_BEGINDATE,
            UPLOADRECORD_ENDDATE, UPLOADRECORD_URL, UPLOADRECORD_STATUS,
            UPLOADRECORD_FILETYPE, UPLOADRECORD_FORMAT, UPLOADRECORD_CREATE_TIME, UPLOADRECORD_TARGET_FOLDER,  UPLOADRECORD_TASK_ID,UPLOADRECORD_DIR_NAME,
            UPLOADRECORD_RESID,UPLOADRECORD_FILE_TO_ROUTER,UPLOADRECORD_CAN_UPLOAD,UPLOADRECORD_TO_ROUTER_BLOCK, UPLOADRECORD_SAVE_NAME, 
            UPLOADRECORD_TAEGET_PATH, UPLOADRECORD_ROUTER_MAC, UPLOADRECORD_IP },
            UPLOADRECORD_RESID + " =? and "+ UPLOADRECORD_IS_REMOTE + " =?",
            new String[]{String.valueOf(resid),String.valueOf(isRemote)}, null, null, null);
            
        while (cursor.moveToNext())
        {
            object = new UploadItem();
            object.setDir(false);
            object.setFilename(cursor.getString(0));
            object.setFile_size(cursor.getString(1));
            object.setProgress(cursor.getString(2));
            object.setPath(cursor.getString(3));
            object.setBeginUploadDate(cursor.getString(4));
            object.setEndUploadDate(cursor.getString(5));
            object.setUploadURL(cursor.getString(6));
            object.setStatus(cursor.getInt(7));
            object.setFileType(cursor.getInt(8));
            object.setFormat(cursor.getString(9));
            object.setCreateTime(cursor.getString(10));
            object.setTargetFolder(cursor.getString(11));
            object.setTaskID(cursor.getString(12));
            object.setDirName(cursor.getString(13));
            object.setResid(cursor.getString(14));
            object.setFile_to_router(cursor.getInt(15));
            object.setCan_upload(cursor.getInt(16));
            object.setTo_router_block(cursor.getInt(17));
            object.setUploadSaveName(cursor.getString(18));
            object.setTargetPath(cursor.getString(19));
            object.setMac(cursor.getString(20));
            object.setUpload_IP(cursor.getString(21));
            object.setIsRemote(isRemote);
        }
        
        cursor.close();
        
        return object;
    }
    
    
    /**
     * Builds one summary item per directory task on the current router. Four grouped counts
     * (status 5, 1, 3 and 4) are loaded into maps keyed by task id, then the grouped totals query
     * fills each task and looks its counts up. An empty map comes back when no router MAC is
     * cached.
     */
    public synchronized Map<String, UploadItem> getUploadDirRecord(int isRemote)
    {
        Map<String, UploadItem> dirList = new HashMap<String, UploadItem>();
        
        Map<String, UploadItem> completeList = new HashMap<String, UploadItem>();
        Map<String, UploadItem> uploadingList = new HashMap<String, UploadItem>();
        Map<String, UploadItem> pauseList = new HashMap<String, UploadItem>();
        Map<String, UploadItem> failList = new HashMap<String, UploadItem>();

        String routerMac = DataCache.getInstance().getAccessRouterMac();

        if(routerMac!=null){
            // Grouped by task_id: count(*) is the file count and sum() totals sizes, progress and
            // file_to_router flags. directory_name, begin_date, save_name and target_path are bare
            // columns, so SQLite takes each from one row of the group.
            Cursor cursor = mDb.query("upload_record",
                new String[]
                { "count(*) as totalcount", UPLOADRECORD_TASK_ID , UPLOADRECORD_DIR_NAME, UPLOADRECORD_BEGINDATE, "sum("+UPLOADRECORD_SIZE+") as size", 
                "sum("+UPLOADRECORD_UPLOADEDSIZE+") as uploaded_size", "sum("+UPLOADRECORD_FILE_TO_ROUTER+") as file_to_router", UPLOADRECORD_SAVE_NAME, UPLOADRECORD_TAEGET_PATH},
                UPLOADRECORD_DIR_NAME + " is not null and "+ UPLOADRECORD_IS_REMOTE + " =? and "+ UPLOADRECORD_ROUTER_MAC + " =?", new String[]{String.valueOf(isRemote),routerMac}, UPLOADRECORD_TASK_ID, null, null);
            Cursor cursor2 = mDb.query("upload_record", new String[]
                { "count(*) as completecount",UPLOADRECORD_TASK_ID },
                UPLOADRECORD_DIR_NAME + " is not null and "+UPLOADRECORD_STATUS
                + " = 5 and "+UPLOADRECORD_IS_REMOTE + " =? and "+UPLOADRECORD_ROUTER_MAC + " =?", new String[]{String.valueOf(isRemote),routerMac}, UPLOADRECORD_TASK_ID, null, null);
            Cursor cursor3 = mDb.query("upload_record", new String[]
                { "count(*) as uploadingcount",UPLOADRECORD_TASK_ID },
                UPLOADRECORD_DIR_NAME + " is not null and "+UPLOADRECORD_STATUS
                + " = 1 and "+UPLOADRECORD_IS_REMOTE + " =? and "+UPLOADRECORD_ROUTER_MAC + " =?", new String[]{String.valueOf(isRemote),routerMac}, UPLOADRECORD_TASK_ID, null, null);
            Cursor cursor4 = mDb.query("upload_record", new String[]
                { "count(*) as failcount",UPLOADRECORD_TASK_ID },
                UPLOADRECORD_DIR_NAME + " is not null and "+UPLOADRECORD_STATUS
                + " = 3 and "+UPLOADRECORD_IS_REMOTE + " =? and "+UPLOADRECORD_ROUTER_MAC + " =?", new String[]{String.valueOf(isRemote),routerMac}, UPLOADRECORD_TASK_ID, null, null);
            Cursor cursor5 = mDb.query("upload_record", new String[]
                { "count(*) as failcount",UPLOADRECORD_TASK_ID },
                UPLOADRECORD_DIR_NAME + " is not null and "+UPLOADRECORD_STATUS
                + " = 4 and "+UPLOADRECORD_IS_REMOTE + " =? and "+UPLOADRECORD_ROUTER_MAC + " =?",new String[]{String.valueOf(isRemote),routerMac}, UPLOADRECORD_TASK_ID, null, null);
                
            // A task missing from a status cursor gets no map entry, so that count on its summary
            // keeps whatever a new UploadItem starts with.
            while (cursor2.moveToNext())
            {
                UploadItem object = new UploadItem();
                object.setIsRemote(isRemote);
                object.setDirCompleteCount(cursor2.getInt(0));
                object.setTaskID(cursor2.getString(1));
                completeList.put(object.getTaskID(), object);
            }
            while (cursor3.moveToNext())
            {
                UploadItem object = new UploadItem();
                object.setIsRemote(isRemote);
                object.setDirUploadingCount(cursor3.getInt(0));
                object.setTaskID(cursor3.getString(1));
                uploadingList.put(object.getTaskID(), object);
            }
            while (cursor4.moveToNext())
            {
                UploadItem object = new UploadItem();
                object.setIsRemote(isRemote);
                object.setDirPausecount(cursor4.getInt(0));
                object.setTaskID(cursor4.getString(1));
                pauseList.put(object.getTaskID(), object);
            }
            while (cursor5.moveToNext())
            {
                UploadItem object = new UploadItem();
                object.setIsRemote(isRemote);
                object.setDirFailCount(cursor5.getInt(0));
                object.setTaskID(cursor5.getString(1));
                failList.put(object.getTaskID(), object);
            }
            // The totals cursor is read last because it is the only one whose rows become returned
            // items; the four maps only supply counts.
            while (cursor.moveToNext())
            {
                UploadItem object = new UploadItem();
                object.setIsRemote(isRemote);
                object.setDir(true);
                object.setDirTotalCount(cursor.getInt(0));
                object.setTaskID(cursor.getString(1));
                // A directory item uses its task id as its path and directory_name as both file
                // name and directory name.
                object.setPath(cursor.getString(1));
                object.setFilename(cursor.getString(2));
                object.setDirName(cursor.getString(2));
                object.setBeginUploadDate(cursor.getString(3));
                object.setFile_size(cursor.getString(4));
                object.setProgress(cursor.getString(5));
                // fileToRouter is the sum of the per-file flags, so it equals the file count only
                // when every file is flagged. Example: 3 files flagged 1, 1, 1 sum to 3 and the
                // task gets file_to_router 1; flags 1, 0, 1 sum to 2 and it is left unset.
                int fileToRouter = cursor.getInt(6), totalCount = object.getDirTotalCount();
                object.setUploadSaveName(cursor.getString(7));
                object.setTargetPath(cursor.getString(8));
                if (completeList.get(object.getTaskID()) != null)
                    object
                        .setDirCompleteCount(completeList.get(object
                            .getTaskID()).getDirCompleteCount());
                if (uploadingList.get(object.getTaskID()) != null)
                    object.setDirUploadingCount(uploadingList
                        .get(object.getTaskID()).getDirUploadingCount());
                if (pauseList.get(object.getTaskID()) != null)
                    object.setDirPausecount(pauseList.get(object.getTaskID())
                        .getDirPausecount());
                if (failList.get(object.getTaskID()) != null)
                    object.setDirFailCount(failList.get(object.getTaskID())
                        .getDirFailCount());
                    
                // Checked in priority order: all complete gives 5, then any file at 1, then any at
                // 3, then any at 4, otherwise 2. Example: 4 files with 2 at 5, 1 at 1 and 1 at 3
                // are not all complete, and one is at 1, so the task shows 1.
                if (object.getDirCompleteCount() == object.getDirTotalCount())
                    object.setStatus(5);
                else if (object.getDirUploadingCount() > 0)
                    object.setStatus(1);
                else if (object.getDirPausecount() > 0)
                    object.setStatus(3);
                else if (object.getDirFailCount() > 0)
                    object.setStatus(4);
                else
                    object.setStatus(2);
    
                if (totalCount == fileToRouter)
                    object.setFile_to_router(1);
                
                // Keyed by task id, which is also the GROUP BY key, so each task appears once.
                dirList.put(object.getTaskID(), object);
            }
            cursor.close();
            cursor2.close();
            cursor3.close();
            cursor4.close();
            cursor5.close();
            
        }
            

        return dirList;
    }
    
    
    /**
     * Returns the stored status for the resid and is_remote pair, or -1 when no row matches.
     */
    public synchronized int getUploadItemStatus(String resId,int isRemote)
    {
        
        
        Cursor cursor = mDb.query("upload_record", new String[]
        { UPLOADRECORD_STATUS }, UPLOADRECORD_RESID + "=? and "+ UPLOADRECORD_IS_REMOTE + " =?",
                new String[]{resId,String.valueOf(isRemote)}, null, null, null);
        
        int value = -1;
        if (cursor.moveToNext())
        {
            int status = cursor.getInt(0);
            value = status;
        }
        cursor.close();
        return value;
    }

    /**
     * Moves the task's rows at status 1 or 2 to 3; rows at any other status, such as 4 or 5, keep
     * theirs.
     */
    public synchronized void pauseUploadStatus(String task_id)
    {
        if (task_id != null)
        {
            ContentValues values = new ContentValues();
            values.put(UPLOADRECORD_STATUS, 3);
            mDb.update("upload_record", values, UPLOADRECORD_TASK_ID + " =? and ("
                + UPLOADRECORD_STATUS + " =? or " + UPLOADRECORD_STATUS
                + " =?)", new String[]
            { task_id, String.valueOf(2), String.valueOf(1) });
        }
    }

    /**
     * Applies one status to every row carrying the task id, on all routers and for both is_remote
     * values; a null task id does nothing.
     */
    public synchronized void updateUploadStatus(String task_id, int status) // 不修改已完成(状态5)的记录
    {
        if (task_id != null)
        {
            ContentValues values = new ContentValues();
            values.put(UPLOADRECORD_STATUS, status);
            mDb.update("upload_record", values, UPLOADRECORD_TASK_ID
                + "=? and (" + UPLOADRECORD_STATUS + " != 5)", new String[]
            { task_id });
        }
    }

    /**
     * Sets status and uploaded_size in one statement, so progress and state for the resid and
     * is_remote pair change together.
     */
    public synchronized void updateUploadStatus(String resId, int status,
        String progress,int isRemote)
    {
        if (resId != null)
        {
            ContentValues values = new ContentValues();
            values.put(UPLOADRECORD_STATUS, status);
            values.put(UPLOADRECORD_UPLOADEDSIZE, progress);
            mDb.update("upload_record", values, UPLOADRECORD_RESID + "=? and "+ UPLOADRECORD_IS_REMOTE + " =?", new String[]
            { resId,String.valueOf(isRemote) });
        }
    }

    /**
     * Needs both resid and ip; it matches resid alone, regardless of is_remote, and stores the
     * server IP beside the flag.
     */
    public synchronized void updateCanUpload(String resid, String ip,
        int can_upload)
    {
        if (resid != null && ip != null)
        {
            ContentValues values = new ContentValues();
            values.put(UPLOADRECORD_CAN_UPLOAD, can_upload);
            values.put(UPLOADRECORD_IP, ip);
            mDb.update("upload_record", values, UPLOADRECORD_RESID + "=?", new String[]
            { resid });
        }
    }

    /**
     * Records how many blocks of the file reached the router and sets file_to_router to 1 only
     * when that number equals the file's total block count. Nothing is written when resid is
     * unknown or its size is null.
     */
    public synchronized void updateFileToRouterStatus(String resid,
        int to_router_block)
    {
        if (resid != null)
        {
            long block_count, block_size;
            Cursor cursor = mDb.query("upload_record", new String[]
            { UPLOADRECORD_SIZE }, UPLOADRECORD_RESID + "=?", new String[]
            { resid }, null, null, null);
            String value = null;
            if (cursor.moveToNext())
            {
                value = cursor.getString(0);
            }
            cursor.close();

            if (value != null)
            {
                ContentValues values = new ContentValues();
                int fileSize = Util.getInteger(value);
                block_size = Util.getBlockSize(fileSize);
                // Ceiling division: with a size of 10 and a block size of 4, 10/4 gives 2 with
                // remainder 2, so the total is 3 blocks and to_router_block must be 3 for the flag
                // to become 1. A zero block size would throw here.
                block_count = fileSize / block_size;
                if (fileSize % block_size > 0)
                {
                    block_count++;
                }
                if (block_count == to_router_block)
                    values.put(UPLOADRECORD_FILE_TO_ROUTER, 1);
                else
                    values.put(UPLOADRECORD_FILE_TO_ROUTER, 0);

                // The block number is stored whether or not the file is complete, so the next call
                // starts from the latest count.
                values.put(UPLOADRECORD_TO_ROUTER_BLOCK, to_router_block);
                mDb.update("upload_record", values, UPLOADRECORD_RESID + "=?",
                    new String[]
                    { resid });
            }
        }
    }

    /**
     * Returns uploaded_size as stored text, or "0" when resid is null, empty or matches no row.
     */
    public synchronized String getUploadSize(String resid,int isRemote)
    {
        if(resid == null || resid.equals(""))
            return String.valueOf(0);
        String size = String.valueOf(0);
        Cursor cursor = mDb.query("upload_record", new String[]
            { UPLOADRECORD_UPLOADEDSIZE }, UPLOADRECORD_RESID + "=? and "+ UPLOADRECORD_IS_REMOTE + " =?",
            new String[]
            { resid,String.valueOf(isRemote) }, null, null, null, null);

        if (cursor.moveToNext())
        {
            size = cursor.getString(0);
        }
        cursor.close();
        return size;
    }

    /**
     * The targetPath argument is written to target_folder, not to target_path, for the resid and
     * is_remote pair.
     */
    public synchronized void updateUploadTargetFolder(String resid,
        String targetPath,int isRemote)
    {
        if (resid != null)
        {
            ContentValues values = new ContentValues();
            values.put(UPLOADRECORD_TARGET_FOLDER, targetPath);
            mDb.update("upload_record", values, UPLOADRECORD_RESID + "=? and "+ UPLOADRECORD_IS_REMOTE + " =?", new String[]
            { resid,String.valueOf(isRemote) });
        }
    }
    
    /**
     * Deletes every row carrying the task id, on all routers and for both is_remote values.
     */
    public synchronized void deleteUploadRecord(String taskID)
    {
        mDb.delete("upload_record", UPLOADRECORD_TASK_ID + "=?", new String[]
        { taskID });
    }
    
    
    
    /**
     * Returns the resid of an unfinished row (status not 5) with the same file name and target
     * folder whose album_backup differs from 0, or "-1" when none exists or either argument is
     * null.
     */
    public synchronized String isSameTargerPath(String fileName, String targetPath)
    {
        String value = "-1";
        
        if(fileName == null || targetPath == null)
            return value;
        
        // moveToNext takes only the first match; any further rows with the same name and folder
        // are ignored.
        Cursor cursor = mDb.query("upload_record",new String[]{UPLOADRECORD_RESID},
            UPLOADRECORD_NAME + "=? and " + 
            UPLOADRECORD_TARGET_FOLDER + " =? "+" and "
            + UPLOADRECORD_STATUS + " !=? "
            + " and "+UPLOADRECORD_ALBUM_BACKUP+" !=? ",new String[]{fileName,targetPath,String.valueOf(5),"0"}, null, null, null);
        if(cursor.moveToNext()){
            value = cursor.getString(0);
        }
        cursor.close();
        
        return value;
    }
    
    /**
     * Writes one download row keyed by resid with the same replace, update and fallback insert
     * sequence as addUploadRecord, filling a missing begin date on the caller's item first.
     */
    public synchronized void addDownloadRecord(DownloadItem object)
    {
        
        if (object.getBeginDownloadDate() == null)
        {
            String beginTime = String.valueOf(TimeUtil.getCurrentTimeMS());
            object.setBeginDownloadDate(beginTime);
        }
        
        String table = "download_record";
        String replaceType = "NULL";
        
        ContentValues values = new ContentValues();
        values.put(DOWNLOADRECORD_RESID, object.getResid());
        // The stored MAC is the router currently cached in DataCache, not a value carried by the
        // item, so getDownloadRecord(int) finds the row only while that router stays current.
        values.put(DOWNLOADRECORD_ROUTER_MAC, DataCache.getInstance()
            .getAccessRouterMac());
        values.put(DOWNLOADRECORD_NAME, object.getFilename());
        values.put(DOWNLOADRECORD_SAVE_NAME, object.getDownloadSaveName());
        values.put(DOWNLOADRECORD_SIZE, object.getFile_size());
        values.put(DOWNLOADRECORD_DOWNLOADEDSIZE, object.getProgress());
        values.put(DOWNLOADRECORD_LOCALPATH, object.getPath());
        values.put(DOWNLOADRECORD_BEGINDATE, object.getBeginDownloadDate());
        values.put(DOWNLOADRECORD_ENDDATE, object.getEndDownloadDate());
        values.put(DOWNLOADRECORD_URL, object.getDownloadURL());
        values.put(DOWNLOADRECORD_STATUS, object.getStatus());
        values.put(DOWNLOADRECORD_FILETYPE, object.getFileType());
        values.put(DOWNLOADRECORD_FORMAT, object.getFormat());
        values.put(DOWNLOADRECORD_DIR_NAME, object.getDirName());
        values.put(DOWNLOADRECORD_TASK_ID, object.getTaskID());
        values.put(DOWNLOADRECORD_IS_REMOTE, object.getIsRemote());
        values.put(DOWNLOADRECORD_FILE_TO_CLOUD, object.getFile_to_cloud());
        values.put(DOWNLOADRECORD_CAN_DOWNLOAD, object.getCan_download());
        values.put(DOWNLOADRECORD_TO_CLOUD_BLOCK, object.getTo_cloud_block());
        values.put(DOWNLOADRECORD_IP, object.getDownload_ip());
        mDb.replace(table, replaceType, values);
        
        long ret; 
        try
        {
            ret = mDb.update(table, values, DOWNLOADRECORD_RESID + "=?",
                    new String[]
                        { object.getResid() });
            Log.i("Download File", "addDownloadRecord replace update:" + ret);
        } catch (Exception e)
        {
            ret = -1;
        }
            // update returns 0 or more, so the insert runs only after the update has thrown.
            if (ret < 0)
            {
                ret = mDb.insert(table, replaceType, values);
                Log.i("Download File", "addDownloadRecord insert  return:" + ret);
            }
    }
    
    /**
     * Lists single-file downloads (directory_name null) for the current router and is_remote
     * value, keyed by resid; no album filter applies, and an empty map comes back when no router
     * MAC is cached.
     */
    public synchronized Map<String, DownloadItem> getDownloadRecord(int isRemote)
    {
        Map<String, DownloadItem> downLoadList = new HashMap<String, DownloadItem>();
        String routerMac = DataCache.getInstance().getAccessRouterMac();
        if (routerMac != null)
        {
            // Projection order fixes the indexes 0 to 17 read below; resid comes first here,
            // unlike the upload queries.
            Cursor cursor = mDb.query("download_record", new String[]
                { DOWNLOADRECORD_RESID, DOWNLOADRECORD_NAME,
                DOWNLOADRECORD_SIZE, DOWNLOADRECORD_DOWNLOADEDSIZE,
                DOWNLOADRECORD_LOCALPATH, DOWNLOADRECORD_BEGINDATE,
                DOWNLOADRECORD_ENDDATE, DOWNLOADRECORD_URL,
                DOWNLOADRECORD_STATUS, DOWNLOADRECORD_FILETYPE, DOWNLOADRECORD_FORMAT,DOWNLOADRECORD_TASK_ID,
                DOWNLOADRECORD_DIR_NAME, DOWNLOADRECORD_FILE_TO_CLOUD,
                DOWNLOADRECORD_CAN_DOWNLOAD, DOWNLOADRECORD_TO_CLOUD_BLOCK,
                DOWNLOADRECORD_SAVE_NAME, DOWNLOADRECORD_IP },
                DOWNLOADRECORD_DIR_NAME + " is null " + " and "
                    + DOWNLOADRECORD_IS_REMOTE + " =? and "+ DOWNLOADRECORD_ROUTER_MAC + " =?",
                new String[]{String.valueOf(isRemote),routerMac}, null, null, null);
                
            while (cursor.moveToNext())
            {
                DownloadItem object = new DownloadItem();
                object.setDir(false);
                object.setResid(cursor.getString(0));
                object.setFilename(cursor.getString(1));
                object.setFile_size(cursor.getString(2));
                object.setProgress(cursor.getString(3));
                object.setPath(cursor.getString(4));
                object.setBeginDownloadDate(cursor.getString(5));
                object.setEndDownloadDate(cursor.getString(6));
                object.setDownloadURL(cursor.getString(7));
                object.setStatus(cursor.getInt(8));
                object.setFileType(cursor.getInt(9));
                object.setFormat(cursor.getString(10));
                object.setTaskID(cursor.getString(11));
                object.setDirName(cursor.getString(12));
                object.setFile_to_cloud(cursor.getInt(13));
                object.setCan_download(cursor.getInt(14));
                object.setTo_cloud_block(cursor.getInt(15));
                object.setDownloadSaveName(cursor.getString(16));
                object.setDownload_ip(cursor.getString(17));
                object.setIsRemote(isRemote);
                downLoadList.put(object.getResid(), object);
            }
            cursor.close();
            return downLoadList;
        } else
            return downLoadList;
    }
    
    /**
     * Returns resids of remote single-file downloads at the given status whose file_to_cloud flag
     * is still 0, across all routers.
     */
    public synchronized List<String> getNotToCloudRemoteFile(int downloadStatus)
    {
        List<String> residList = new ArrayList<String>();
        Cursor cursor = mDb.query("download_record",
            new String[]
            { DOWNLOADRECORD_RESID },
            DOWNLOADRECORD_DIR_NAME + " is null " + " and "
                + DOWNLOADRECORD_IS_REMOTE + " =? and "
                + DOWNLOADRECORD_FILE_TO_CLOUD + " =? and "
                + DOWNLOADRECORD_STATUS + " =?", new String[]
            { String.valueOf(1),String.valueOf(0),String.valueOf(downloadStatus)}, null, null, null);
        
        while (cursor.moveToNext())
        {
            String resid = cursor.getString(0);
            residList.add(resid);
        }
        
        cursor.close();
        return residList;
    }
    
    /**
     * Returns one task's files at one status, on any router and for either is_remote value, keyed
     * by resid; is_remote is read from each row at index 15.
     */
    public synchronized Map<String, DownloadItem> getDownloadRecord(String task_id,int status)
    {   
        Map<String, DownloadItem> downLoadList = new HashMap<String, DownloadItem>();

        Cursor cursor = mDb.query("download_record", new String[]
            { DOWNLOADRECORD_RESID, DOWNLOADRECORD_NAME, DOWNLOADRECORD_SIZE,
            DOWNLOADRECORD_DOWNLOADEDSIZE, DOWNLOADRECORD_LOCALPATH,
            DOWNLOADRECORD_BEGINDATE, DOWNLOADRECORD_ENDDATE,
            DOWNLOADRECORD_URL, DOWNLOADRECORD_STATUS, DOWNLOADRECORD_FILETYPE,
            DOWNLOADRECORD_FORMAT, DOWNLOADRECORD_TASK_ID, DOWNLOADRECORD_DIR_NAME,
            DOWNLOADRECORD_FILE_TO_CLOUD, DOWNLOADRECORD_CAN_DOWNLOAD,
            DOWNLOADRECORD_IS_REMOTE, DOWNLOADRECORD_TO_CLOUD_BLOCK,
            DOWNLOADRECORD_SAVE_NAME, DOWNLOADRECORD_IP},
            DOWNLOADRECORD_TASK_ID + " =? and " +
            DOWNLOADRECORD_STATUS + " =?", 
            new String[]{task_id,String.valueOf(status)}, null, null,null);
            
        while (cursor.moveToNext())
        {
            DownloadItem object = new DownloadItem();
            object.setDir(false);
            object.setResid(cursor.getString(0));
            object.setFilename(cursor.getString(1));
            object.setFile_size(cursor.getString(2));
            object.setProgress(cursor.getString(3));
            object.setPath(cursor.getString(4));
            object.setBeginDownloadDate(cursor.getString(5));
            object.setEndDownloadDate(cursor.getString(6));
            object.setDownloadURL(cursor.getString(7));
            object.setStatus(cursor.getInt(8));
            object.setFileType(cursor.getInt(9));
            object.setFormat(cursor.getString(10));
            object.setTaskID(cursor.getString(11));
            object.setDirName(cursor.getString(12));
            object.setFile_to_cloud(cursor.getInt(13));
            object.setCan_download(cursor.getInt(14));
            object.setIsRemote(cursor.getInt(15));
            object.setTo_cloud_block(cursor.getInt(16));
            object.setDownloadSaveName(cursor.getString(17));
            object.setDownload_ip(cursor.getString(18));

            downLoadList.put(object.getResid(), object);
        }
        cursor.close();
        
        return downLoadList;
    }
    
    /**
     * Download counterpart of getUploadDirRecord, with the same per-task counts and status
     * priority. The file name is cut from directory_name with FileTool.getNameFromFilepath, resid
     * comes from one row of the group, and no file_to_cloud total is computed.
     */
    public synchronized Map<String, DownloadItem> getDownloadDirRecord(int isRemote)
    {
        Map<String, DownloadItem> dirList = new HashMap<String, DownloadItem>();
        Map<String, DownloadItem> completeList = new HashMap<String, DownloadItem>();
        Map<String, DownloadItem> uploadingList = new HashMap<String, DownloadItem>();
        Map<String, DownloadItem> pauseList = new HashMap<String, DownloadItem>();
        Map<String, DownloadItem> failList = new HashMap<String, DownloadItem>();

        String routerMac = DataCache.getInstance().getAccessRouterMac();
        if (routerMac != null)
        {
            // directory_name, begin_date, save_name and resid are bare columns in this grouped
            // query, so each value comes from one row of the task.
            Cursor cursor = mDb.query(DOWNLOADRECORD_TABLE_NAME,
                new String[]
                { "count(*) as totalcount", DOWNLOADRECORD_TASK_ID , DOWNLOADRECORD_DIR_NAME, 
                DOWNLOADRECORD_BEGINDATE, "sum("+DOWNLOADRECORD_SIZE+") as size", 
                "sum("+DOWNLOADRECORD_DOWNLOADEDSIZE+") as downloaded_size", 
                DOWNLOADRECORD_SAVE_NAME, DOWNLOADRECORD_RESID},
                DOWNLOADRECORD_DIR_NAME + " is not null and "+ DOWNLOADRECORD_IS_REMOTE + " =? and "+ DOWNLOADRECORD_ROUTER_MAC + " =?", new String[]{String.valueOf(isRemote),routerMac}, DOWNLOADRECORD_TASK_ID, null, null);
            Cursor cursor2 = mDb.query(DOWNLOADRECORD_TABLE_NAME,
                new String[]
                { "count(*) as completecount", DOWNLOADRECORD_TASK_ID },
                DOWNLOADRECORD_DIR_NAME + " is not null and "+DOWNLOADRECORD_STATUS
                + " = 5 and "+DOWNLOADRECORD_IS_REMOTE + " =? and "+ DOWNLOADRECORD_ROUTER_MAC + " =?", new String[]{String.valueOf(isRemote),routerMac}, 
                DOWNLOADRECORD_TASK_ID, null, null);
            Cursor cursor3 = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[]
                { "count(*) as uploadingcount",DOWNLOADRECORD_TASK_ID },
                DOWNLOADRECORD_DIR_NAME + " is not null and "+DOWNLOADRECORD_STATUS
                + " = 1 and "+DOWNLOADRECORD_IS_REMOTE + " =? and "+ DOWNLOADRECORD_ROUTER_MAC + " =?", new String[]{String.valueOf(isRemote),routerMac},
                DOWNLOADRECORD_TASK_ID, null, null);
            Cursor cursor4 = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[]
                { "count(*) as failcount", DOWNLOADRECORD_TASK_ID },
                DOWNLOADRECORD_DIR_NAME + " is not null and "+DOWNLOADRECORD_STATUS
                + " = 3 and "+DOWNLOADRECORD_IS_REMOTE + " =? and "+ DOWNLOADRECORD_ROUTER_MAC + " =?", new String[]{String.valueOf(isRemote),routerMac}, 
                DOWNLOADRECORD_TASK_ID, null, null);
            Cursor cursor5 = mDb.query(DOWNLOADRECORD_TABLE_NAME, new String[]
                { "count(*) as failcount", DOWNLOADRECORD_TASK_ID },
                DOWNLOADRECORD_DIR_NAME + " is not null and "+DOWNLOADRECORD_STATUS
                + " = 4 and "+DOWNLOADRECORD_IS_REMOTE + " =? and "+ DOWNLOADRECORD_ROUTER_MAC + " =?", new String[]{String.valueOf(isRemote),routerMac}, 
                DOWNLOADRECORD_TASK_ID, null, null);
            
            
            // As in the upload version, a task missing from one of these cursors keeps the default
            // count for that status.
            while (cursor2.moveToNext())
            {
                DownloadItem object = new DownloadItem();
                object.setIsRemote(isRemote);
                object.setDirCompleteCount(cursor2.getInt(0));
                object.setTaskID(cursor2.getString(1));
                completeList.put(object.getTaskID(), object);
            }
            while (cursor3.moveToNext())
            {
                DownloadItem object = new DownloadItem();
                object.setIsRemote(isRemote);
                object.setDirUploadingCount(cursor3.getInt(0));
                object.setTaskID(cursor3.getString(1));
                uploadingList.put(object.getTaskID(), object);
            }
            while (cursor4.moveToNext())
            {
                DownloadItem object = new DownloadItem();
                object.setIsRemote(isRemote);
                object.setDirPausecount(cursor4.getInt(0));
                object.setTaskID(cursor4.getString(1));
                pauseList.put(object.getTaskID(), object);
            }
            while (cursor5.moveToNext())
            {
                DownloadItem object = new DownloadItem();
                object.setIsRemote(isRemote);
                object.setDirFailCount(cursor5.getInt(0));
                object.setTaskID(cursor5.getString(1));
                failList.put(object.getTaskID(), object);
            }
            while (cursor.moveToNext())
            {
                DownloadItem object = new DownloadItem();
                object.setIsRemote(isRemote);
                object.setDir(true);
                object.setDirTotalCount(cursor.getInt(0));
                object.setTaskID(cursor.getString(1));
                object.setFilename(FileTool.getNameFromFilepath(cursor.getString(2)));
                object.setDirName(cursor.getString(2));
                object.setBeginDownloadDate(cursor.getString(3));
                object.setFile_size(cursor.getString(4));
                object.setProgress(cursor.getString(5));
                object.setDownloadSaveName(cursor.getString(6));
                object.setResid(cursor.getString(7));
                
                if (completeList.get(object.getTaskID()) != null)
                    object
                        .setDirCompleteCount(completeList.get(object
                            .getTaskID()).getDirCompleteCount());
                if (uploadingList.get(object.getTaskID()) != null)
                    object.setDirUploadingCount(uploadingList
                        .get(object.getTaskID()).getDirUploadingCount());
                if (pauseList.get(object.getTaskID()) != null)
                    object.setDirPausecount(pauseList.get(object.getTaskID())
                        .getDirPausecount());
                if (failList.get(object.getTaskID()) != null)
                    object.setDirFailCount(failList.get(object.getTaskID())
                        .getDirFailCount());
                        
                // Example: a task of 3 files all at 5 shows 5; with 1 file at 5 and 2 at 4, none
                // is at 1 or 3, so it shows 4.
                if (object.getDirCompleteCount() == object.getDirTotalCount())
                    object.setStatus(5);
                else if (object.getDirUploadingCount() > 0)
                    object.setStatus(1);
                else if (object.getDirPausecount() > 0)
                    object.setStatus(3);
                else if (object.getDirFailCount() > 0)
                    object.setStatus(4);
                else
                    object.setStatus(2);
                
                // Task id is the grouping key, so each task appears once in the result.
                dirList.put(object.getTaskID(), object);
            }
            cursor.close();
            cursor2.close();
            cursor3.close();
            cursor4.close();
            cursor5.close();
            return dirList;
        } else
            return dirList;
    }
    
    /**
     * Looks the status up by resid alone, ignoring is_remote, and returns -1 when no row matches.
     */
    public synchronized int getDownloadItemStatus(String resid)
    {
        
        Cursor cursor = mDb.query("download_record", new String[]
        { DOWNLOADRECORD_STATUS }, DOWNLOADRECORD_RESID + "=?", new String[]
        { resid }, null, null, null);

        int value = -1;
        if (cursor.moveToNext())
        {
            int status = cursor.getInt(0);
            value = status;
        }
        cursor.close();
        return value;
    }
    /**
     * Moves a download task's rows at status 1 or 2 to 3, leaving rows at 4 or 5 unchanged; a null
     * id does nothing.
     */
    public synchronized void pauseDownloadStatus(String taskID)
    {
        if (taskID != null)
        {
            ContentValues values = new ContentValues();
            values.put(DOWNLOADRECORD_STATUS, 3);
            mDb.update(DOWNLOADRECORD_TABLE_NAME, values, DOWNLOADRECORD_TASK_ID + " =? and ("
                + DOWNLOADRECORD_STATUS + " =? or " + DOWNLOADRECORD_STATUS
                + " =?)", new String[]
            { taskID, String.valueOf(2), String.valueOf(1) });
        }
    }
    
    /**
     * Sets status and progress together for one resid, on any router and either is_remote value.
     */
    public synchronized void updateDownloadStatus(String resid, int status,
        String progress)
    {
        if (resid != null)
        {
            ContentValues values = new ContentValues();
            values.put(DOWNLOADRECORD_STATUS, status);
            // The progress text goes into the INTEGER column downloaded_size, where SQLite stores
            // numeric text as a number.
            values.put(DOWNLOADRECORD_DOWNLOADEDSIZE, progress);
            
            mDb.update("download_record", values, DOWNLOADRECORD_RESID + "=?", new String[]
            { resid });
        }
    }
    
    /**
     * Needs both resid and ip; stores the server IP with the flag for the row matching resid.
     */
    public synchronized void updateCanDownload(String resid, String ip,
        int can_download)
    {
        if (resid != null && ip != null)
        {
            ContentValues values = new ContentValues();
            values.put(DOWNLOADRECORD_CAN_DOWNLOAD, can_download);
            values.put(DOWNLOADRECORD_IP, ip);
            mDb.update("download_record", values, DOWNLOADRECORD_RESID + "=?",
                new String[]
                { resid });
        }
    }
    
    /**
     * Applies one status to all of a download task's rows, on all routers; a null task id does
     * nothing.
     */
    public synchronized void updateDownloadStatus(String task_id, int status) // 不修改已完成(状态5)的记录
    {
        if (task_id != null)
        {
            ContentValues values = new ContentValues();
            values.put(DOWNLOADRECORD_STATUS, status);
            mDb.update("download_record", values, DOWNLOADRECORD_TASK_ID
                + "=? and (" + DOWNLOADRECORD_STATUS + " != 5)", new String[]
            { task_id });
        }
        
    }
    
    /**
     * Same block count test as updateFileToRouterStatus, setting file_to_cloud, but it also resets
     * the status to 1 when the blocks reported exceed the bytes downloaded so far.
     */
    public synchronized void updateFileToCloudStatus(String uid,
        int to_cloud_block)
    {
        if (uid != null)
        {
            long block_count, block_size;
            int downloadedSize = 0;
            Cursor cursor = mDb.query("download_record", new String[]
            { DOWNLOADRECORD_SIZE,DOWNLOADRECORD_DOWNLOADEDSIZE }, DOWNLOADRECORD_RESID + " =?",
                new String[] { uid }, null, null, null);
            String value = null;
            // resid is the key, so at most one row is read; with none, value stays null and
            // nothing is written.
            while (cursor.moveToNext())
            {
                value = cursor.getString(0);
                downloadedSize = cursor.getInt(1);
            }
            cursor.close();
            
            if (value != null)
            {
                ContentValues values = new ContentValues();
                int fileSize = Util.getInteger(value);
                block_size = Util.getBlockSize(fileSize);
                // Ceiling division as in the upload version: size 10 with block size 4 gives 3
                // blocks.
                block_count = fileSize / block_size;
                if (fileSize % block_size > 0)
                {
                    block_count++;
                }
                if (block_count == to_cloud_block)
                    values.put(DOWNLOADRECORD_FILE_TO_CLOUD, 1);
                else
                    values.put(DOWNLOADRECORD_FILE_TO_CLOUD, 0);
                
                // Example: block size 4 and to_cloud_block 2 give 8; with 6 bytes downloaded, 8
                // exceeds 6 and the status becomes 1, while with 8 or more it is left as it was.
                int iSize = to_cloud_block*(int)block_size;
                if(iSize>downloadedSize)
                    values.put(DOWNLOADRECORD_STATUS, 1);
                values.put(DOWNLOADRECORD_TO_CLOUD_BLOCK, to_cloud_block);
                mDb.update("download_record", values, DOWNLOADRECORD_RESID
                    + "=?", new String[]
                { uid });
            }
        }
    }
    
    /**
     * Deletes every download row carrying the task id, on all routers.
     */
    public synchronized void deleteDownloadRecord(String taskID)
    {
        mDb.delete("download_record", DOWNLOADRECORD_TASK_ID + "=?", new String[]
        { taskID });
    }
    
    
    /**
     * Decodes the first stored thumbnail for the path, or returns null when no row exists;
     * decoding asks for RGB_565, two bytes per pixel, to keep memory low.
     */
    public synchronized Bitmap getCloudThumb(String path)
    {
        Bitmap bitmap = null;
        Cursor cursor = mDb.query("cloud_thumb_table",
            new String[]
            { CLOUD_THUMB_PICTURE }, "path=?", new String[]
            { path }, null, null, null);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        
        if (cursor.moveToFirst())
        {
            byte[] blob = cursor.getBlob(0);
            Log.i("ThumbLog", blob.length+"");
            // The length bounds skip the one-byte placeholder that setCloudThumb stores for a null
            // bitmap, and any blob of 500000 bytes or more, leaving bitmap null.
            if(blob != null && blob.length>1 && blob.length<500000)
                bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length,opt);
        }
        cursor.close();
        return bitmap;
    }
    
    /**
     * Stores the bitmap as JPEG at quality 90. A null bitmap stores a one-byte placeholder, so
     * existCloudThumb still reports the path as known while getCloudThumb returns null for it.
     */
    public synchronized void setCloudThumb(String path, Bitmap bmp)
    {
        if (path != null)
        {
            String table = "cloud_thumb_table";
            
            ContentValues values = new ContentValues();
            values.put(CLOUD_THUMB_PATH, path);
            if (bmp != null)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                values.put(CLOUD_THUMB_PICTURE, out.toByteArray());
            } else
            {
                byte[] buffer = new byte[1];
                values.put(CLOUD_THUMB_PICTURE, buffer);
            }
            
            // cloud_thumb_table declares no key, so rows for the path are updated, and a row is
            // added only when none exists yet. Readers use the first row matching the path.
            long ret = mDb.update(table, values, CLOUD_THUMB_PATH + "=?", new String[]
                { path });
            if (ret <= 0)
                mDb.insert(table, "NULL", values);
        }
    }
    
    /**
     * True when any row exists for the path, placeholder rows included.
     */
    public synchronized boolean existCloudThumb(String path)
    {
        boolean flag = false;
        Cursor cursor = mDb.query("cloud_thumb_table",
            new String[]
            { CLOUD_THUMB_PATH }, "path=?", new String[]
            { path }, null, null, null);
        if (cursor.moveToFirst())
            flag = true;
        cursor.close();
        return flag;
    }
    
    /**
     * The id argument is matched against the path column, and every row for that path is removed.
     */
    public synchronized void removeCloudThumb(String id)
    {
        mDb.delete("cloud_thumb_table", "path=?", new String[]
        { id });
    }
    
    
    /**
     * Column names shared by all queries; each must match the CREATE TABLE text in DatabaseHelper,
     * because a mismatch only fails when the statement runs.
     */
    private final String UPLOADRECORD_TABLE_NAME = "upload_record";
    private final String UPLOADRECORD_RESID = "resid";
    private final String UPLOADRECORD_ROUTER_MAC = "router_mac";
    private final String UPLOADRECORD_NAME = "name";
    private final String UPLOADRECORD_SAVE_NAME = "save_name";
    private final String UPLOADRECORD_SIZE = "size";
    private final String UPLOADRECORD_UPLOADEDSIZE = "uploaded_size";
    private final String UPLOADRECORD_LOCALPATH = "local_path";
    private final String UPLOADRECORD_BEGINDATE = "begin_date";
    private final String UPLOADRECORD_ENDDATE = "end_date";
    private final String UPLOADRECORD_URL = "url";
    private final String UPLOADRECORD_STATUS = "file_status";
    private final String UPLOADRECORD_FILETYPE = "file_type";
    private final String UPLOADRECORD_FORMAT = "format";
    private final String UPLOADRECORD_CREATE_TIME = "create_time";
    private final String UPLOADRECORD_TARGET_FOLDER = "target_folder";
    private final String UPLOADRECORD_DIR_NAME = "directory_name";
    private final String UPLOADRECORD_IP = "server_ip";
    private final String UPLOADRECORD_TASK_ID = "task_id";
    private final String UPLOADRECORD_IS_REMOTE = "is_remote";
    private final String UPLOADRECORD_FILE_TO_ROUTER = "file_to_router";
    private final String UPLOADRECORD_CAN_UPLOAD = "can_upload";
    private final String UPLOADRECORD_TO_ROUTER_BLOCK = "block_sequence";
    /**
     * Maps to the target_path column; the constant name keeps its spelling, and all upload queries
     * refer to it.
     */
    private final String UPLOADRECORD_TAEGET_PATH = "target_path";
    private final String UPLOADRECORD_ALBUM_BACKUP = "album_backup";
    
    
    private final String DOWNLOADRECORD_TABLE_NAME = "download_record";
    private final String DOWNLOADRECORD_RESID = "resid";
    private final String DOWNLOADRECORD_ROUTER_MAC = "router_mac";
    private final String DOWNLOADRECORD_NAME = "name";
    private final String DOWNLOADRECORD_SAVE_NAME = "save_name";
    private final String DOWNLOADRECORD_SIZE = "size";
    private final String DOWNLOADRECORD_DOWNLOADEDSIZE = "downloaded_size";
    private final String DOWNLOADRECORD_LOCALPATH = "local_path";
    private final String DOWNLOADRECORD_BEGINDATE = "begin_date";
    private final String DOWNLOADRECORD_ENDDATE = "end_date";
    private final String DOWNLOADRECORD_URL = "url";
    private final String DOWNLOADRECORD_STATUS = "file_status";
    private final String DOWNLOADRECORD_FILETYPE = "file_type";
    /**
     * The download table names this column file_format, unlike format in upload_record.
     */
    private final String DOWNLOADRECORD_FORMAT = "file_format";
    private final String DOWNLOADRECORD_DIR_NAME = "directory_name";
    private final String DOWNLOADRECORD_IP = "server_ip";
    private final String DOWNLOADRECORD_TASK_ID = "task_id";
    private final String DOWNLOADRECORD_IS_REMOTE = "is_remote";
    private final String DOWNLOADRECORD_FILE_TO_CLOUD = "file_to_cloud";
    private final String DOWNLOADRECORD_CAN_DOWNLOAD = "can_download";
    /**
     * Upload and download block counters share the column name block_sequence, each in its own
     * table.
     */
    private final String DOWNLOADRECORD_TO_CLOUD_BLOCK = "block_sequence";
    
    private final String CLOUD_THUMB_TABLE_NAME = "cloud_thumb_table";
    private final String CLOUD_THUMB_PATH = "path";
    private final String CLOUD_THUMB_PICTURE = "picture";

    private final String USER_TABLE_NAME = "user_table";
    private final String USER_NAME = "name";
    private final String USER_PASSWORD = "password";
    private final String USER_LOGIN_TIME = "login_time";
    private final String USER_IS_LOGOUT = "is_logout";
    private final String USER_LAST_LOGIN_DEVICE = "last_login_device";
    /**
     * Spelled sys_entery to match the user_table definition.
     */
    private final String USER_SYSENTRY = "sys_entery";
    private final String USER_DEVICE_ID = "device_id";
    private final String USER_IS_ADMIN = "is_admin";
    private final String USER_PORTRAITID = "portrait_id";
    
    private final String FEEDBACK_TABLE_NAME = "feedback_table";
    private final String FEEDBACK_PROBLEMID = "feedback_problemID";
    private final String FEEDBACK_PROBLEM_DESC = "feedback_problem_desc";
    
    private final String SEARCHFILE_TABLE_NAME = "search_file_table";
    private final String SEARCHFILE_FILE_PATH = "file_path";
    private final String SEARCHFILE_FILE_TYPE = "file_type";
    
    /**
     * Writes one row per problem id, reading descriptions under keys 0 to size minus 1. Example: a
     * map holding 0 and 1 updates or inserts ids 0 and 1; an entry under any other key is not
     * read, and a gap in that range stores a null description.
     */
    public synchronized void addFeedbackDesc(  Map<Integer,String> feedbackMap){
        if(feedbackMap== null||feedbackMap.size()==0)
        return;
        for(int i = 0 ; i < feedbackMap.size();i++){
            ContentValues values = new ContentValues();
            values.put(FEEDBACK_PROBLEM_DESC, feedbackMap.get(i));
            values.put(FEEDBACK_PROBLEMID, i);
            // Update first so a repeated call replaces each description instead of adding
            // duplicate rows for an id.
            long ret = mDb.update(FEEDBACK_TABLE_NAME, values, FEEDBACK_PROBLEMID + "=?",new String[]{String.valueOf(i)});
            if (ret <= 0)
            {
                ret = mDb.insert(FEEDBACK_TABLE_NAME, "NULL", values);
                Log.i("SmartRouter", "addFeedbackDesc insert  return:" + ret);
            }
        }
    }
    
    
    /**
     * Returns descriptions only, in whatever order SQLite yields them since no ORDER BY is given;
     * the problem id column is selected but not read.
     */
    public synchronized List<String> getFeedbackDesc(){
        List<String> feedbackList = new ArrayList<String>();
        Cursor cursor = mDb.query(FEEDBACK_TABLE_NAME, new String[]{FEEDBACK_PROBLEM_DESC,FEEDBACK_PROBLEMID }, null, null, null, null, null);
        while(cursor.moveToNext()){
            feedbackList.add(cursor.getString(0));
        }
        cursor.close();
        return feedbackList;
    }
    
    
    /**
     * Records a path under a type, or changes the type of a path already stored; a null path or
     * type does nothing.
     */
    public synchronized void addSearchFile(  String path, String type){
        if(null==path ||  null == type){
            return;
        }
        ContentValues values = new ContentValues();
        values.put(SEARCHFILE_FILE_TYPE, type);
        values.put(SEARCHFILE_FILE_PATH, path);
        // file_path is the key, so the update matches at most one row, and a count of 0 means the
        // path is new.
        long ret = mDb.update(SEARCHFILE_TABLE_NAME, values, SEARCHFILE_FILE_PATH + "=?", new String[]{path});
        if (ret <= 0)
        {
            ret = mDb.insert(SEARCHFILE_TABLE_NAME, "NULL", values);
            Log.i("SmartRouter", "addSearchFile insert  return:" + ret);
        }
    }
    
    
    /**
     * Returns the paths stored under the given type, or an empty list for a null type.
     */
    public synchronized List<String> getSearchFile(String type){
        List<String> fileList = new ArrayList<String>();
        if(null == type){
            return fileList;
        }
        Cursor cursor = mDb.query(SEARCHFILE_TABLE_NAME, new String[]{SEARCHFILE_FILE_PATH}, SEARCHFILE_FILE_TYPE + " =? ", new String[]{type}, null, null, null);
        while(cursor.moveToNext()){
            fileList.add(cursor.getString(0));
        }
        cursor.close();
        return fileList;
        
    }
    /**
     * Clears every stored search path; any exception from the delete is caught and dropped, so the
     * caller gets no sign that it failed.
     */
    public synchronized void deleteSearchFile(){
        try {
            mDb.delete(SEARCHFILE_TABLE_NAME, null, null);
        } catch (Exception e) {
        }
        
    }
}
