/*
 * Holds the app's process-wide singleton state: the Context, the configuration and the background
 * services. loadConfig stores the context, loads a Configuration into DataCache, starts the
 * Database and restores the most recent logged-in user. init starts the worker, discovery,
 * file-list, upload and download services and passes the stored context to DataCache. Because of
 * that, loadConfig must run before init. Each of the two runs its body at most once.
 */
package com.obbetia.intelligentrouter.common;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;

import com.obbetia.intelligentrouter.entity.UserInfo;
import com.obbetia.intelligentrouter.service.DiscoveryService;
import com.obbetia.intelligentrouter.service.FileListGetService;
import com.obbetia.intelligentrouter.service.RemoteDownloadService;
import com.obbetia.intelligentrouter.service.RemoteUploadService;
import com.obbetia.intelligentrouter.service.UploadService;
import com.obbetia.intelligentrouter.service.WorkerService;

import java.util.List;

public class Application{
	
	private static Application instance;
	
	private Context mContext;
	public static final String TAG = "RouterClient";
	private String mHttpServerURL;	// http服务地址
	
	private boolean mIsInit = false;
	private boolean mIsLoadConfig = false;
	
	public static Application getInstance()
	{
		// The instance is created on first access with no locking.
		if(instance == null)
			instance = new Application();
		return instance;
	}
	
	/**
	 * Picks the user with the greatest login time among those not logged out. An entry with a
	 * login time of 0 or less is never chosen, and the result is null if no user qualifies.
	 */
	private UserInfo findLastLoginUser(List<UserInfo> lst) {
		UserInfo info = null;
		long diff = 0;
		for (UserInfo uinfo : lst) {
			if (uinfo.getLoginTime() > diff) {
				if (!uinfo.isLogout()) {
					diff = uinfo.getLoginTime();
					info = uinfo;
				}
			}
		}
		return info;
	}
	
	private void loadUserInfo() {
		List<UserInfo> list = Database.getInstance().getUserInfo();
		// DataCache is left unchanged when the list is empty or no user qualifies.
		if (list.size() > 0) {
			UserInfo u = findLastLoginUser(list);
			if (u != null) {
				DataCache.getInstance().setUserInfo(u);
				DataCache.getInstance().setLastLoginUserInfo(u);
				
			}
		}
	}
	
	public void loadConfig(Context con)
	{
		// Later calls do nothing, even with a different context.
		if(!mIsLoadConfig){
			mContext = con;
			Configuration conf = new Configuration(mContext);
			conf.loadConfig();
			
			DataCache.getInstance().setConfig(conf);
			
			Database.getInstance().start(mContext);
			loadUserInfo();
			mIsLoadConfig = true;
		}
		
	}
	
	public void init(Display display)
	{
		if (!mIsInit) {
			WorkerService.getInstance().start();
			DiscoveryService.getInstance().start();
			FileListGetService.getInstance().start();
			RemoteUploadService.getInstance().start();
			RemoteDownloadService.getInstance().start();
			UploadService.getInstance().start();
			
			// Passes on the context stored by loadConfig, which is null if loadConfig has not run
			// yet.
			DataCache.getInstance().setConText(mContext);
			
			mIsInit = true;
		}
	}
	
	public void setHttpServerURL(String url)
	{
		mHttpServerURL = url;
	}
	
	public Context getAppContext()
	{
		return mContext;
	}
	
	public Resources getAppResources()
	{
		if(instance == null)
			return null;
		return mContext.getResources();
	}
	
	public String getHttpServerURL()
	{
		return mHttpServerURL;
	}

}
