/*
 * Starts the app's account, router and feedback requests asynchronously and reports only whether
 * each one was dispatched. Most methods read the endpoint, key and token from the DataCache
 * singleton and build an FmsHttpClient typed to the expected reply. They attach a listener bound
 * to the caller's Handler, fill an api request object, start the listener's timer and then
 * execute, so the outcome reaches the Handler only through the listener. A false return means a
 * precondition failed and nothing was sent: no router access, a null endpoint, or missing device
 * info for an admin.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.util.Log;

import com.obbetia.intelligentrouter.common.BqsPwdEnc;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.MD5;
import com.obbetia.intelligentrouter.entity.Constants;
import com.obbetia.intelligentrouter.http.api.AdminPasswordChange;
import com.obbetia.intelligentrouter.http.api.Bind;
import com.obbetia.intelligentrouter.http.api.FindPassword;
import com.obbetia.intelligentrouter.http.api.GetCodeMessage;
import com.obbetia.intelligentrouter.http.api.GetListDevice;
import com.obbetia.intelligentrouter.http.api.GetUserInfo;
import com.obbetia.intelligentrouter.http.api.Login;
import com.obbetia.intelligentrouter.http.api.LoginP;
import com.obbetia.intelligentrouter.http.api.Logout;
import com.obbetia.intelligentrouter.http.api.QueryFeedback;
import com.obbetia.intelligentrouter.http.api.QueryFeedbackNoFirstReadNum;
import com.obbetia.intelligentrouter.http.api.Register;
import com.obbetia.intelligentrouter.http.api.RelateDevice;
import com.obbetia.intelligentrouter.http.api.SubmitFeedback;
import com.obbetia.intelligentrouter.http.api.UNBind;
import com.obbetia.intelligentrouter.http.api.UpdateNickName;
import com.obbetia.intelligentrouter.http.client.FmsHttpClient;
import com.obbetia.intelligentrouter.http.message.GetListDeviceResponse;
import com.obbetia.intelligentrouter.http.message.GetUserInfoResponse;
import com.obbetia.intelligentrouter.http.message.LoginResponse;
import com.obbetia.intelligentrouter.http.message.NoBodyResponse;
import com.obbetia.intelligentrouter.http.message.QueryFeedbackNoFirstReadNumResponse;
import com.obbetia.intelligentrouter.http.message.QueryFeedbackResponse;
import com.obbetia.intelligentrouter.service.WorkerService;

public class UserManager {
	
	
	/**
	 * Logs a cloud account in over the HTTPS endpoint, signed with the fixed app key. The listener
	 * keeps the plain password, the account, the device ID and admin flag false, while the request
	 * carries the password encrypted by BqsPwdEnc. Returns true whatever the endpoint value.
	 */
	public boolean login(Handler handler,
			String mac,
			String account,
			String passwordOld,
			String ttype,
			String ostype,
			String osversion,
			String t_company,
			String deviceID){
		
		Log.i("IntelligentRouter", "Skywifi Login enter!");

		String endpoint = DataCache.getInstance().getConfig().getSkyHomeHttps();
		FmsHttpClient<LoginResponse> httpclient = new FmsHttpClient<LoginResponse>(endpoint,true,"APP_SECRET_PLACEHOLDER");

		LoginResponseListener listener = new LoginResponseListener(handler);
		listener.setAccount(account);
		listener.setAdminUser(false);
		listener.setPassword(passwordOld);
		listener.setDeviceID(deviceID);

		httpclient.setResponseListener(listener);
		httpclient.setMethod("login");
		Login api = new Login();
		String password = BqsPwdEnc.enc(passwordOld);
		api.SetRequestData( 
				account,
				password,
				ttype,
				ostype,
				osversion,
				t_company,
				deviceID,
				mac);
		// The timer is started before execute, so no reply can be handled before the timeout is
		// armed; the same order recurs in the methods below.
		listener.startTimer();
		httpclient.execute(api);
		
		return true;		
	}
	
	
	/**
	 * Logs in as the router admin directly on the router's sysEntry endpoint, with remote flag
	 * false. Returns false without sending when canAccessRouter() is false. The request carries
	 * the MD5 of the password, while the listener gets the plain password, account
	 * Constants.ADMIN_USER and admin flag true.
	 */
	public boolean login_p(Handler handler,String mac,String password,String deviceID){
		
		Log.i("IntelligentRouter", "login_p enter!");
		
		if(!DataCache.getInstance().canAccessRouter()){
			return false;		
		}
		else{
			String endpoint = DataCache.getInstance().getDeviceinfo().getSysEntry();
			FmsHttpClient<LoginResponse> httpclient = new FmsHttpClient<LoginResponse>(endpoint,false,"APP_SECRET_PLACEHOLDER");
			LoginResponseListener listener = new LoginResponseListener(handler);
			listener.setAccount(Constants.ADMIN_USER);
			listener.setAdminUser(true);
			listener.setPassword(password);
			listener.setDeviceID(deviceID);

			httpclient.setResponseListener(listener);
			httpclient.setMethod("login_p");
			LoginP api = new LoginP();
			api.SetRequestData(
					mac,
					MD5.md5(password),
					deviceID);
			listener.startTimer();
			httpclient.execute(api);
			return true;
		}
		
	}
	
	/**
	 * Requests a message code from the cloud HTTPS endpoint with the fixed app key and no token.
	 * The four arguments pass unchanged into the request.
	 */
	public boolean getMessageCode(Handler handler,
			String phone,
			String vcode,
			String codeId,
			String codeType){
		
		Log.i("SmartRouter", "GetMessageCode enter!");
		String endpoint = DataCache.getInstance().getConfig().getSkyHomeHttps();
		FmsHttpClient<NoBodyResponse> httpclient = new FmsHttpClient<NoBodyResponse>(endpoint,true,"APP_SECRET_PLACEHOLDER");

		GetMessageCodeResponseListener listener = new GetMessageCodeResponseListener(handler);

		httpclient.setResponseListener(listener);
		httpclient.setMethod("get_message_code");
		GetCodeMessage api = new GetCodeMessage();
		api.SetRequestData(phone, vcode, codeId, codeType);
		listener.startTimer();
		httpclient.execute(api);
		
		return true;
		
	}
	
	
	/**
	 * Registers an account on the cloud endpoint with the fixed app key. Unlike login, the
	 * password goes into the request as given, with no encryption in this method.
	 */
	public boolean register(Handler handler,
			String code,
			String account,
			String password,
			String deviceID){
		
		Log.i("IntelligentRouter", "Register enter!");
		String endpoint = DataCache.getInstance().getConfig().getSkyHomeHttps();
		FmsHttpClient<NoBodyResponse> httpclient = new FmsHttpClient<NoBodyResponse>(endpoint,true,"APP_SECRET_PLACEHOLDER");
		RegisterResponseListener listener = new RegisterResponseListener(handler);
		
		httpclient.setResponseListener(listener);
		httpclient.setMethod("register");
		Register api = new Register();
		api.SetRequestData(code, account, password,deviceID);
		listener.startTimer();
		httpclient.execute(api);
		
		return true;
		
	}
	
	
	/**
	 * Binds on the router's local sysEntry, signed with the cached user secret key. Returns false
	 * when canAccessRouter() is false; the listener keeps eid, and the third request field is
	 * null.
	 */
	public boolean bind(Handler handler,String eid,String Authcode){
		
		Log.i("IntelligentRouter", "Bind enter!");
		if(!DataCache.getInstance().canAccessRouter()){
			return false;
		}
		else{
			String endpoint = DataCache.getInstance().getDeviceinfo().getSysEntry();
			String key = DataCache.getInstance().getUserInfo().getSecret_key();
			FmsHttpClient<NoBodyResponse> httpclient = new FmsHttpClient<NoBodyResponse>(endpoint,false,key);

			BindResponseListener listener = new BindResponseListener(handler);
			listener.setAccount(eid);
			httpclient.setResponseListener(listener);
			httpclient.setMethod("bind");
			Bind api = new Bind();
			api.SetRequestData(eid, Authcode,null);
			if(DataCache.getInstance().isLogin()){
				httpclient.setToken(DataCache.getInstance().getUserInfo().getToken());
			}else{
				// Without a login the token is four copies of tmp, a 40-character string of ones,
				// so the client always has a token to send.
				String tmp = "1111111111";
				httpclient.setToken(tmp+tmp+tmp+tmp);
			}
			
			listener.startTimer();
			httpclient.execute(api);
			return true;
		}
		
	}

	/**
	 * Fetches the profile from the cloud endpoint using DataCache.getToken().
	 * UserInfoResponseListener turns the reply, or a timeout, into message 207 for handler.
	 */
	public boolean getUserInfo(Handler handler){
		
		Log.i("IntelligentRouter", "getUserInfo enter!");
		
		String endpoint = DataCache.getInstance().getConfig().getSkyHomeHttps();
		String key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<GetUserInfoResponse> httpclient = new FmsHttpClient<GetUserInfoResponse>(endpoint,true,key);
		
		UserInfoResponseListener listener = new UserInfoResponseListener(handler);
		httpclient.setResponseListener(listener);
		httpclient.setMethod("get_userinfo");
		httpclient.setToken(DataCache.getInstance().getToken());
		GetUserInfo api = new GetUserInfo();
		listener.startTimer();
		httpclient.execute(api);
		
		return true;
		
	}
	
	/**
	 * Sends gender, birthday and nickname to the cloud endpoint, returning false only when that
	 * endpoint is null. The nickname is also handed to the listener.
	 */
	public boolean updateNickName(Handler handler,String gender,String birthday,String nickname){
		
		Log.i("IntelligentRouter", "updateNickName enter!");
		
		String endpoint = DataCache.getInstance().getConfig().getSkyHomeHttps();
		if(endpoint == null){
			return false;
		}
		String key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<NoBodyResponse> httpclient = new FmsHttpClient<NoBodyResponse>(endpoint,true,key);
		
		UpdateNickNameResponseListener listener = new UpdateNickNameResponseListener(handler);
		listener.setNickName(nickname);
		httpclient.setResponseListener(listener);
		httpclient.setMethod("updateuserinfo");
		httpclient.setToken(DataCache.getInstance().getUserInfo().getToken());
		UpdateNickName api = new UpdateNickName();
		api.SetRequestData(gender,birthday,nickname);
		listener.startTimer();
		httpclient.execute(api);
		
		return true;
	}
	
	/**
	 * Picks the path by role: an admin unbinds on the router's sysEntry with is_remote false, and
	 * anyone else on the cloud HTTPS endpoint with is_remote true.
	 */
	public boolean unbind(Handler handler,String eid){
		
		Log.i("IntelligentRouter", "UNBind enter!");
		
		String endpoint = null;
		boolean is_remote = false;
		if(DataCache.getInstance().getUserInfo().isAdmin()){
			if(DataCache.getInstance().getDeviceinfo() != null){
				endpoint = DataCache.getInstance().getDeviceinfo().getSysEntry();
			}
		}else{
			endpoint = DataCache.getInstance().getConfig().getSkyHomeHttps();
			is_remote = true;
		}
		
		// Null here covers both an admin with no cached device info and a missing cloud endpoint.
		if(endpoint == null){
			return false;
		}
			
		String key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<NoBodyResponse> httpclient = new FmsHttpClient<NoBodyResponse>(endpoint,is_remote,key);

		UNBindResponseListener listener = new UNBindResponseListener(handler);
		listener.setAccount(eid);
		httpclient.setResponseListener(listener);
		httpclient.setMethod("unbind");
		UNBind api = new UNBind();
		// is_remote goes into both the client and the request, so the two always agree on local
		// versus cloud.
		api.SetRequestData(eid,is_remote);
		httpclient.setToken(DataCache.getInstance().getUserInfo().getToken());
		listener.startTimer();
		httpclient.execute(api);
		
		return true;
		
	}
	
	
	/**
	 * Logs a cloud account out on the HTTPS endpoint with the token from DataCache.getToken(). The
	 * request is built with false, where adminLogout passes true.
	 */
	public boolean skywifiLogout(Handler handler){
		Log.i("IntelligentRouter", "Skywifi Login enter!");
		
		 String endpoin = DataCache.getInstance().getConfig().getSkyHomeHttps();
	     if(endpoin == null){
	    	 return false;
	     }
	     
		String key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<NoBodyResponse> httpclient = new FmsHttpClient<NoBodyResponse>(endpoin,true,key);
		
		LogoutResponseListener listener = new LogoutResponseListener(handler);
		String token = DataCache.getInstance().getToken();
		
		 httpclient.setResponseListener(listener);
		 httpclient.setMethod("logout"); 
		 httpclient.setToken(token);
		 Logout api = new Logout();
		 api.SetRequestData(false); 
		 listener.startTimer();
		 httpclient.execute(api);
		 
		return true;
	}
	
	/**
	 * Logs the admin out through DataCache.getAPIHttpURL(). It builds the client with the
	 * no-argument constructor, sets the endpoint afterwards and sets no key or token. It hands
	 * api, listener and client to WorkerService.pushTask instead of starting a timer and executing
	 * here.
	 */
	public boolean adminLogout(Handler handler){
		
		Log.i("IntelligentRouter", "Logout enter!");
		String endpon = DataCache.getInstance().getAPIHttpURL();
		if(endpon == null){
			return false;
		}
		FmsHttpClient<NoBodyResponse> httpclient = new FmsHttpClient<NoBodyResponse>();
		LogoutResponseListener listener = new LogoutResponseListener(handler);
		
		httpclient.setEndpointURL(endpon);
		httpclient.setResponseListener(listener);
		httpclient.setMethod("logout");
		Logout api = new Logout();
		api.SetRequestData(true);
		
		WorkerService.getInstance().pushTask(api, listener, httpclient);
		return true;
	}
	
	/**
	 * Chooses the logout variant from the cached admin flag and passes a null handler, so no
	 * Handler receives the outcome. The boolean result of either variant is discarded.
	 */
	public void logout(){
		boolean isAdmin = DataCache.getInstance().getUserInfo().isAdmin();
		if(isAdmin){
			adminLogout(null);
		}else{
			skywifiLogout(null);
		}
	}
	
	
	/**
	 * Changes the admin password on whatever endpoint getAPIHttpURL() gives, with the remote flag
	 * taken from DataCache.isRemote(). The token and the method name are set on the client and
	 * also placed in the request, and both passwords are passed as given.
	 */
	public boolean adminPasswordChange(Handler handler,String oldpasswd,String newpasswd){
		
		Log.i("IntelligentRouter", "adminPasswdChange enter!");
		
		String endpoint = DataCache.getInstance().getAPIHttpURL();
		if(endpoint == null){
			return false;
		}
		
		String key = DataCache.getInstance().getUserInfo().getSecret_key();
		boolean is_remote = DataCache.getInstance().isRemote();
		String token = DataCache.getInstance().getToken();
		
		FmsHttpClient<NoBodyResponse> httpclient = new FmsHttpClient<NoBodyResponse>(endpoint,is_remote,key);
		AdminPasswordChangeListener listener = new AdminPasswordChangeListener(handler);
		httpclient.setToken(token);
		httpclient.setResponseListener(listener);
		httpclient.setMethod("admin_passwd_change");
		AdminPasswordChange api = new AdminPasswordChange();
		api.SetRequestData(oldpasswd, newpasswd, is_remote,token,"admin_passwd_change");
		listener.startTimer();
		httpclient.execute(api);
		
		return true;
	}
	
	
	/**
	 * Resets a password on the cloud HTTPS endpoint with the fixed app key. The request takes code
	 * before phone, the reverse of this method's parameters, so keep that mapping if either
	 * signature changes.
	 */
	public boolean findPassword(Handler handler,String phone,String code,String password){
		
		Log.i("IntelligentRouter", "findPassword enter!");
		
		String endpoint = DataCache.getInstance().getConfig().getSkyHomeHttps();
		FmsHttpClient<NoBodyResponse> httpclient = new FmsHttpClient<NoBodyResponse>(endpoint,true,"APP_SECRET_PLACEHOLDER");
		
		FindPasswordResponseListener listener = new FindPasswordResponseListener(handler);
		httpclient.setEndpointURL(DataCache.getInstance().getConfig().getSkyHomeHttps());
		httpclient.setResponseListener(listener);
		httpclient.setMethod("find_password");
		FindPassword api = new FindPassword();
		api.SetRequestData(code,phone,password);
		httpclient.setResponseListener(listener);
		listener.startTimer();
		httpclient.execute(api);
		
		return true;
	}
	
	/**
	 * Posts feedback to the plain HTTP cloud endpoint with remote flag false and the fixed app
	 * key, returning false if that endpoint is null.
	 */
	public boolean submitFeedback(Handler handler,String problemClass,String problem,String clientVer,String softName
			,String clientPlatform){
		
		Log.i("IntelligentRouter", "submitFeedback enter!");
		
		String endpoint = DataCache.getInstance().getConfig().getSkyHomeHttp();
		if(endpoint == null){
			return false;
		}
		FmsHttpClient<NoBodyResponse> httpclient = new FmsHttpClient<NoBodyResponse>(endpoint,false,"APP_SECRET_PLACEHOLDER");
		
		SubmitFeedbackResponseListener listener = new SubmitFeedbackResponseListener(handler);
		httpclient.setResponseListener(listener);
		String router_id = null;
		// Admins are identified by the cached device's router_id and send no token, while other
		// users send their token and router_id stays null. The early return comes after the client
		// and listener exist but before startTimer, so nothing is sent and no timer runs.
		if(DataCache.getInstance().getUserInfo().isAdmin()){
			if(DataCache.getInstance().getDeviceinfo() == null){
				return false;
			}
			router_id = DataCache.getInstance().getDeviceinfo().getRouter_id();
		}else{
			httpclient.setToken(DataCache.getInstance().getUserInfo().getToken());
		}
		SubmitFeedback api = new SubmitFeedback();
		api.SetRequestData(problemClass,problem,clientVer,softName,clientPlatform,router_id);
		listener.startTimer();
		httpclient.execute(api);
		
		return true;
	}
	
	/**
	 * Pages through feedback on the plain HTTP endpoint, passing pos and cnt to the request
	 * unchanged. Identity is chosen as in submitFeedback: router_id for admins, the token
	 * otherwise.
	 */
	public boolean getFeedback(Handler handler,int pos,int cnt){
		
		Log.i("IntelligentRouter", "getFeedback enter!");
		
		String endpoint = DataCache.getInstance().getConfig().getSkyHomeHttp();
		if(endpoint == null){
			return false;
		}
		FmsHttpClient<QueryFeedbackResponse> httpclient = new FmsHttpClient<QueryFeedbackResponse>(endpoint,false,"APP_SECRET_PLACEHOLDER");
		QueryFeedbackResponseListener listener = new QueryFeedbackResponseListener(handler);
		httpclient.setResponseListener(listener);
		
		String router_id = null;
		if(DataCache.getInstance().getUserInfo().isAdmin()){
			if(DataCache.getInstance().getDeviceinfo() == null){
				return false;
			}
			router_id = DataCache.getInstance().getDeviceinfo().getRouter_id();
		}else{
			httpclient.setToken(DataCache.getInstance().getUserInfo().getToken());
		}
		
		QueryFeedback api = new QueryFeedback();
		api.SetRequestData(pos,cnt,router_id);
		listener.startTimer();
		httpclient.execute(api);
		
		return true;
	}
	
	/**
	 * 查询未读消息数量
	 */
	public boolean queryNoFirstReadNum(Handler handler){
		
		// Uses the same endpoint, key and identity rules as getFeedback, with router_id as the
		// only request field.
		Log.i("SmartRouter", "queryNoFirstReadNum enter!");
		
		String endpoint = DataCache.getInstance().getConfig().getSkyHomeHttp();
		if(endpoint == null){
			return false;
		}
		
		FmsHttpClient<QueryFeedbackNoFirstReadNumResponse> httpclient = 
				new FmsHttpClient<QueryFeedbackNoFirstReadNumResponse>(endpoint,false,"APP_SECRET_PLACEHOLDER");
		QueryFeedbacknoFirstReadNumResponseListener listener = 
				new QueryFeedbacknoFirstReadNumResponseListener(handler);
		httpclient.setResponseListener(listener);
		
		String router_id = null;
		if (DataCache.getInstance().getUserInfo().isAdmin()) {
			if (DataCache.getInstance().getDeviceinfo() == null) {
				return false;
			}
			router_id = DataCache.getInstance().getDeviceinfo().getRouter_id();
		} else {
			httpclient.setToken(DataCache.getInstance().getUserInfo().getToken());
		}
		
		QueryFeedbackNoFirstReadNum api = new QueryFeedbackNoFirstReadNum();
		api.SetRequestData(router_id);
		listener.startTimer();
		httpclient.execute(api);
		return true;
	}
	
	/**
	 * Lists devices from the cloud HTTPS endpoint, signed with the user secret key and authorised
	 * by DataCache.getToken(). The request carries no fields of its own, and true is returned
	 * unconditionally.
	 */
	public boolean getListDevice(Handler handler){
		
		Log.i("IntelligentRouter", "getListDevice enter!");
		String endpoint,key;
		
		endpoint = DataCache.getInstance().getConfig().getSkyHomeHttps();
		key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<GetListDeviceResponse> httpclient = new FmsHttpClient<GetListDeviceResponse>(endpoint,true,key);
		GetListDeviceResponseListener listener = new GetListDeviceResponseListener(handler);
		httpclient.setResponseListener(listener);
		httpclient.setToken(DataCache.getInstance().getToken());
		GetListDevice api = new GetListDevice();
		listener.startTimer();
		httpclient.execute(api);
		
		return true;
	}
	
	/**
	 * Relates a device to the account on the cloud endpoint. Only device_id goes into the request,
	 * while device_name and device_mac are handed to the listener instead.
	 */
	public boolean relateDevice(Handler handler,String device_id,String device_name,String device_mac){
		
		Log.i("IntelligentRouter", "relateDevice enter!");
		String endpoint,key;
		
		endpoint = DataCache.getInstance().getConfig().getSkyHomeHttps();
		key = DataCache.getInstance().getUserInfo().getSecret_key();
		FmsHttpClient<NoBodyResponse> httpclient = new FmsHttpClient<NoBodyResponse>(endpoint,true,key);
		RelateDeviceResponseListener listener = new RelateDeviceResponseListener(handler);
		
		listener.setDevice_mac(device_mac);
		listener.setDevice_name(device_name);
		httpclient.setResponseListener(listener);
		httpclient.setToken(DataCache.getInstance().getToken());
		RelateDevice api = new RelateDevice();
		api.SetRequestData(device_id);
		listener.startTimer();
		httpclient.execute(api);
		
		return true;
	}

}
