/*
 * Keeps one user's account, token, router binding and profile strings, together with local
 * login-state flags, as a mutable bean with getters and setters. The constructor fixes the initial
 * logged-in flag and clears the admin flag. Callers fill every other field, and no method here
 * validates fields, links them or derives one from another.
 */
package com.obbetia.intelligentrouter.entity;

/**
 * 用户信息类
 * */
public class UserInfo
{
    /**
     * 用户账号或昵称(登录接口)
     * */
    private String account;
    /**
     * 用户token(注册接口)
     * */
    private String Token;
    /**
     * Token Time To Live(注册接口)
     * */
    private int TTL = 0;
    /**
     * route_mac(注册接口)
     * */
    private String router_mac;
    /**
     * route_name(注册接口)
     * */
    private String route_name;
    /**
     * route_online(注册接口)
     * */
    private String route_online;
    /**
     * secret_key(注册接口)
     * */
    private String secret_key;
    /**
     * 用户EMail(注册接口)
     * */
    private String email;
    /**
     * 用户phone(注册接口)
     * */
    private String phone;
    /**
     * 性别(注册接口)
     * */
    private String gender;
    /**
     * 出生日期(注册接口)
     * */
    private String birthday;
    /**
     * Display nickname, stored separately from username; getNickName and setNickName touch only
     * this field.
     */
    private String nickName;
    /**
     * 用户头像id(注册接口)
     * */
    private String portrait_id;
    /**
     * 昵称(注册接口)
     * */
    private String username;
    /**
     * userid(注册接口)
     * */
    private String useid;
    /**
     * userkey(注册接口)
     * */
    private String usekey;
    private String password;
    /**
     * Login time as a long, 0 until setLoginTime is called; its unit is whatever the caller
     * passes.
     */
    private long loginTime = 0;
    /**
     * isLogout and isLogined are separate flags. Setting one never changes the other, so both can
     * be true, or both false, at the same time.
     */
    private boolean isLogout = false;
    private boolean isLogined;
    private String lastLoginDevice;
    private String localIP;
    
    /**
     * Admin flag; the constructor forces it to false for each new object.
     */
    private boolean isAdmin;
    
    private String deviceid;
    
    private String sysEntry;
    
    /**
     * The logged-in state comes from pLogined. All string fields start null, TTL and loginTime
     * start at 0, and isLogout starts false.
     */
    public UserInfo(boolean pLogined)
    {
        this.isLogined = pLogined;
        // Goes through the setter, so admin is false whatever pLogined is.
        this.setAdmin(false);
    }
    
    public String getToken()
    {
        return Token;
    }
    
    public void setToken(String token)
    {
        Token = token;
    }
    
    public int getTTL()
    {
        return TTL;
    }
    
    /**
     * Stores the token lifetime with no check on sign or range; 0 is the starting value.
     */
    public void setTTL(int tTL)
    {
        TTL = tTL;
    }
    
    public String getPassword()
    {
        return password;
    }
    
    public void setPassword(String password)
    {
        this.password = password;
    }
    
    public long getLoginTime()
    {
        return loginTime;
    }
    
    public void setLoginTime(long loginTime)
    {
        this.loginTime = loginTime;
    }
    
    public boolean isLogout()
    {
        return isLogout;
    }
    
    public void setLogout(boolean isLogout)
    {
        this.isLogout = isLogout;
    }
    
    public boolean isLogined()
    {
        return isLogined;
    }
    
    /**
     * Changes only the logged-in flag; loginTime and isLogout keep their values.
     */
    public void setLogined(boolean pIsLogined)
    {
        this.isLogined = pIsLogined;
    }
    
    public String getLastLoginDevice()
    {
        return lastLoginDevice;
    }
    
    public void setLastLoginDevice(String lastLoginDevice)
    {
        this.lastLoginDevice = lastLoginDevice;
    }
    
    public String getLocalIP()
    {
        return localIP;
    }
    
    public void setLocalIP(String localIP)
    {
        this.localIP = localIP;
    }
    
    public String getAccount()
    {
        return account;
    }
    
    public void setAccount(String account)
    {
        this.account = account;
    }
    
    public String getDeviceid()
    {
        return deviceid;
    }
    
    public void setDeviceid(String deviceid)
    {
        this.deviceid = deviceid;
    }
    
    public boolean isAdmin()
    {
        return isAdmin;
    }
    
    public void setAdmin(boolean isAdmin)
    {
        this.isAdmin = isAdmin;
    }
    
    public String getSysEntry()
    {
        return sysEntry;
    }
    
    public void setSysEntry(String sysEntry)
    {
        this.sysEntry = sysEntry;
    }
    
    public String getRouter_mac()
    {
        return router_mac;
    }
    
    public void setRouter_mac(String router_mac)
    {
        this.router_mac = router_mac;
    }
    
    public String getRoute_name()
    {
        return route_name;
    }
    
    public void setRoute_name(String route_name)
    {
        this.route_name = route_name;
    }
    
    public String getRoute_online()
    {
        return route_online;
    }
    
    public void setRoute_online(String route_online)
    {
        this.route_online = route_online;
    }
    
    public String getSecret_key()
    {
        return secret_key;
    }
    
    public void setSecret_key(String secret_key)
    {
        this.secret_key = secret_key;
    }
    
    public String getPortrait_id()
    {
        return portrait_id;
    }
    
    public void setPortrait_id(String portrait_id)
    {
        this.portrait_id = portrait_id;
    }
    
    public String getNickName()
    {
        return nickName;
    }
    
    public void setNickName(String nickname)
    {
        this.nickName = nickname;
    }
    
    public String getEmail()
    {
        return email;
    }
    
    public void setEmail(String email)
    {
        this.email = email;
    }
    
    public String getPhone()
    {
        return phone;
    }
    
    public void setPhone(String phone)
    {
        this.phone = phone;
    }
    
    public String getGender()
    {
        return gender;
    }
    
    public void setGender(String gender)
    {
        this.gender = gender;
    }
    
    public String getBirthday()
    {
        return birthday;
    }
    
    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }
    
    public String getUsername()
    {
        return username;
    }
    
    public void setUsername(String username)
    {
        this.username = username;
    }
    
    public String getUsekey()
    {
        return usekey;
    }
    
    public void setUsekey(String usekey)
    {
        this.usekey = usekey;
    }
    
    public String getUseid()
    {
        return useid;
    }
    
    public void setUseid(String useid)
    {
        this.useid = useid;
    }
}
