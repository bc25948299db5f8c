package com.obbetia.intelligentrouter.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * The app's settings, kept in the SharedPreferences file "router_config". Its keys:
 * first_app (boolean, default true), pre_apk_version (String, default ""), first_backup (boolean,
 * default true), need_backup_album (comma-separated folders, default ""), auto_album_backup
 * (boolean, default false), sky_home_https (default "https://cloud.example") and sky_home_http
 * (default "http://cloud.example"). The two cloud bases have no trailing slash.
 * 
 * To point the cloud at another server, write sky_home_https / sky_home_http (for example
 * "http://127.0.0.1:8080") into that file before loadConfig runs, that is before StartActivity
 * starts.
 * 
 * With a null context nothing is persisted: the values live in memory with the same defaults,
 * and the paths stay null until loadConfig.
 */
public class Configuration {
	private static final String TAG = "Configuration";

	public static final String PREFS_NAME = "router_config";
	public static final String KEY_FIRST_APP = "first_app";
	public static final String KEY_PRE_APK_VERSION = "pre_apk_version";
	public static final String KEY_FIRST_BACKUP = "first_backup";
	public static final String KEY_NEED_BACKUP_ALBUM = "need_backup_album";
	public static final String KEY_AUTO_ALBUM_BACKUP = "auto_album_backup";
	public static final String KEY_SKY_HOME_HTTPS = "sky_home_https";
	public static final String KEY_SKY_HOME_HTTP = "sky_home_http";

	private static final String DEFAULT_SKY_HOME_HTTPS = "https://cloud.example";
	private static final String DEFAULT_SKY_HOME_HTTP = "http://cloud.example";

	private Context mContext;
	private SharedPreferences mPrefs;

	private boolean mFirstApp = true;
	private String mPreApkVersion = "";
	private boolean mFirstBackup = true;
	private String mNeedBackupAlbum = "";
	private boolean mAutoAlbumBackup = false;
	private String mSkyHomeHttps = DEFAULT_SKY_HOME_HTTPS;
	private String mSkyHomeHttp = DEFAULT_SKY_HOME_HTTP;

	private String mDefaultPath;
	private String mDownloadPath;
	private String mCachePath;
	private String mIconsPath;
	private String mAppIconsPath;

	public Configuration(Context context) {
		mContext = context;
		if (context != null) {
			mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * Reads the saved values, then sets the storage paths and creates their folders.
	 */
	public void loadConfig() {
		if (mPrefs != null) {
			mFirstApp = mPrefs.getBoolean(KEY_FIRST_APP, true);
			mPreApkVersion = mPrefs.getString(KEY_PRE_APK_VERSION, "");
			mFirstBackup = mPrefs.getBoolean(KEY_FIRST_BACKUP, true);
			mNeedBackupAlbum = mPrefs.getString(KEY_NEED_BACKUP_ALBUM, "");
			mAutoAlbumBackup = mPrefs.getBoolean(KEY_AUTO_ALBUM_BACKUP, false);
			mSkyHomeHttps = mPrefs.getString(KEY_SKY_HOME_HTTPS, DEFAULT_SKY_HOME_HTTPS);
			mSkyHomeHttp = mPrefs.getString(KEY_SKY_HOME_HTTP, DEFAULT_SKY_HOME_HTTP);
		}

		// The app's external files folder, or a folder on the storage root without a context.
		File root = null;
		if (mContext != null) {
			root = mContext.getExternalFilesDir(null);
		}
		if (root == null) {
			root = new File(Environment.getExternalStorageDirectory(), "IntelligentRouter");
		}
		mDefaultPath = root.getPath();
		mDownloadPath = mDefaultPath + File.separator + "Download";
		mCachePath = mDefaultPath + File.separator + "Cache";
		mIconsPath = mDefaultPath + File.separator + "Icons";
		mAppIconsPath = mDefaultPath + File.separator + "AppIcons";
		String[] dirs = { mDefaultPath, mDownloadPath, mCachePath, mIconsPath, mAppIconsPath };
		for (String dir : dirs) {
			File f = new File(dir);
			if (!f.exists() && !f.mkdirs()) {
				Log.i(TAG, "can't create " + dir);
			}
		}
	}

	public String getSkyHomeHttps() {
		return mSkyHomeHttps;
	}

	public String getSkyHomeHttp() {
		return mSkyHomeHttp;
	}

	/**
	 * The cloud bases are plain settings and no resolved address is kept, so there is nothing to
	 * forget here.
	 */
	public void clearIP() {
		Log.i(TAG, "clearIP: no cached cloud address");
	}

	public String getDefaultPath() {
		return mDefaultPath;
	}

	public String getDefaultDownloadPath() {
		return mDownloadPath;
	}

	public String getCachePath() {
		return mCachePath;
	}

	public String getIconsPath() {
		return mIconsPath;
	}

	public String getAppIconsPath() {
		return mAppIconsPath;
	}

	public boolean isFirstApp() {
		return mFirstApp;
	}

	public void saveIsFirstApp(boolean firstApp) {
		mFirstApp = firstApp;
		if (mPrefs != null) {
			mPrefs.edit().putBoolean(KEY_FIRST_APP, firstApp).commit();
		}
	}

	public String getPreApkVersion() {
		return mPreApkVersion;
	}

	public void savePreApkVersion(String version) {
		mPreApkVersion = version;
		if (mPrefs != null) {
			mPrefs.edit().putString(KEY_PRE_APK_VERSION, version).commit();
		}
	}

	public boolean isFirstBackup() {
		return mFirstBackup;
	}

	public void saveIsFirstBackup(boolean firstBackup) {
		mFirstBackup = firstBackup;
		if (mPrefs != null) {
			mPrefs.edit().putBoolean(KEY_FIRST_BACKUP, firstBackup).commit();
		}
	}

	public String getNeedBackupAlbum() {
		return mNeedBackupAlbum;
	}

	public void saveNeedBackupAlbum(String albums) {
		mNeedBackupAlbum = albums;
		if (mPrefs != null) {
			mPrefs.edit().putString(KEY_NEED_BACKUP_ALBUM, albums).commit();
		}
	}

	public boolean isAutoAlbumBackup() {
		return mAutoAlbumBackup;
	}

	public void saveAutoAlbumBackup(boolean autoBackup) {
		mAutoAlbumBackup = autoBackup;
		if (mPrefs != null) {
			mPrefs.edit().putBoolean(KEY_AUTO_ALBUM_BACKUP, autoBackup).commit();
		}
	}
}
