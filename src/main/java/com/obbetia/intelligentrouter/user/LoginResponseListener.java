/*
 * Handles a login reply: on status 200 it builds a UserInfo from the reply and the caller-supplied
 * account, password, admin flag and device id, then stores it in DataCache and Database and marks
 * it as the last login. A non-admin login then fetches the profile and refreshes the cached
 * portrait file; an admin login takes router details from cached device info. Either kind of login
 * then starts a router base-info query. The caller must set the four fields before the reply
 * arrives. The handler always gets what 4, with obj null on a timeout or a null reply.
 */
package com.obbetia.intelligentrouter.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.common.Logger;
import com.obbetia.intelligentrouter.common.PortraitDownload;
import com.obbetia.intelligentrouter.common.TimeUtil;
import com.obbetia.intelligentrouter.entity.UserInfo;
import com.obbetia.intelligentrouter.http.message.HttpResponse;
import com.obbetia.intelligentrouter.http.message.LoginResponse;
import com.obbetia.intelligentrouter.router.RouterManager;

import java.io.File;

public class LoginResponseListener extends HttpResponse {

    /**
     * Filled in by the caller before the request is sent and copied into the new UserInfo on
     * success; adminUser also chooses the portrait branch or the device-info branch.
     */
    private String account;
    private String password;
    private boolean adminUser;
    private String deviceID;

    public LoginResponseListener(Handler handler) {
        super(handler);
    }

    @Override
    public void sendTimeOutMessage() {
        Message msg = new Message();
        msg.what = 4;
        msg.obj = null;
        if(mHandler!=null){
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public <R> void OnResponse(R response) {
        // With no active timer the reply is ignored entirely, so no cache change and no message
        // happen.
        if(mTimer!=null){
            stopTimer();
            Message msg = new Message();
            msg.what = 4;
            if(response == null){    
                Log.i("GatewayMobile","response is null");
                msg.obj = null;
                // A null reply clears the configured IP for admin and non-admin logins alike,
                // unlike a non-200 reply, which clears it only for non-admin logins.
                DataCache.getInstance().getConfig().clearIP();
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                }
            }else{
                LoginResponse regObj = (LoginResponse)response;
                Log.i("Login",regObj.getStatusCode()+"");
                
                if(regObj.getStatusCode() == 200) {
                    //login succeeded, so save the user info to the DataCache
                    DataCache.getInstance().getmRouterStatus().setErrorCode("0");
                    UserInfo user = new UserInfo(true);
                    // A TTL that is not an integer string is caught and printed; the user keeps
                    // whatever TTL UserInfo starts with, and the login still succeeds.
                    try{
                        user.setTTL(Integer.parseInt(regObj.getTtl()));
                     }catch(Exception e){
                        e.printStackTrace();
                     }
                    
                    // The previous portrait id must be read before setUserInfo replaces the cached
                    // user, or it would already equal the new one and no fresh download would run.
                    String prePortraitId = DataCache.getInstance().getUserInfo().getPortrait_id();
                    user.setDeviceid(deviceID);
                    user.setToken(regObj.getAccess_token());
                    user.setAccount(account);
                    user.setPassword(password);
                    user.setLogout(false);
                    user.setAdmin(adminUser);
                    user.setLoginTime(TimeUtil.getCurrentTimeMS());
                    user.setRouter_mac(regObj.getRouter_mac());
                    user.setRoute_name(regObj.getRouter_name());
                    user.setRoute_online(regObj.getRoute_online());
                    user.setSecret_key(regObj.getSecret_key());
                    user.setPortrait_id(regObj.getPortrait_id());        
                    Logger.log_info("Login OnResponse user name:"+user.getAccount());
                    DataCache.getInstance().setUserInfo(user);
                    Database.getInstance().addUser(user);
                    DataCache.getInstance().setLastLoginUserInfo(user);
                    if(adminUser==false){
                        new UserManager().getUserInfo(null);
                    
                        // The portrait is refreshed only when the reply carries an id. For
                        // example, with previous id a and reply id b, the cached file is deleted
                        // and b downloaded. With reply id a, a download runs only if the file is
                        // missing.
                        if(regObj.getPortrait_id()!=null){
                            if(!regObj.getPortrait_id().equals(prePortraitId)){
                                File file = new File(DataCache.getInstance().portraitPath());
                                if(file.exists()){
                                    file.delete();
                                }
                                PortraitDownload.download(account, regObj.getPortrait_id());
                            }else{
                                File file = new File(DataCache.getInstance().portraitPath());
                                if(!file.exists()){
                                   PortraitDownload.download(account, regObj.getPortrait_id());
                               }
                            }
                        }
                    }
                    else
                    {
                    	 //admin user: take the router mac and name from the device info
                    	 user.setRouter_mac(DataCache.getInstance().getDeviceinfo().getMacAddress());
                    	 // For admin logins, the router status name comes from cached device info,
                    	 // and the user's router mac is replaced with the device info MAC,
                    	 // overriding the value from the reply.
                    	 DataCache.getInstance().getmRouterStatus().setName(DataCache.getInstance().getDeviceinfo().getRouter_name());
                    }
                    // A non-empty router name in the reply then overrides the status name for both
                    // kinds of login.
                    if(regObj.getRouter_name()!=null && !regObj.getRouter_name().equals("")){
                        DataCache.getInstance().getmRouterStatus().setName(regObj.getRouter_name());
                    }
                    Log.i("Current Time", "token received");
                    // The base-info query is started only after the new user is cached, so it runs
                    // with the fresh token and router mac.
                    new RouterManager().routerBaseInfo(null);       
                }else{
                    // On a non-200 reply, only non-admin logins clear the configured IP; the reply
                    // is still posted to the handler as obj.
                    if(adminUser==false){
                        DataCache.getInstance().getConfig().clearIP();
                    }
                }
                msg.obj = regObj;
                if(mHandler!=null){
                    mHandler.sendMessage(msg);
                } 
                
            }
        }
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceid) {
        this.deviceID = deviceid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String Account) {
        this.account = Account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAdminUser() {
        return adminUser;
    }

    public void setAdminUser(boolean adminUser) {
        this.adminUser = adminUser;
    }

}
