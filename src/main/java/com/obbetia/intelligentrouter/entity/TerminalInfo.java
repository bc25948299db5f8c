/*
 * Holds one connected terminal's details for display: identity, traffic, speeds, limits, access
 * rights, signal and priority. Every value except isVisiable is kept as a string, including the
 * yes/no and number-like ones, so callers compare or parse the text themselves. No field has an
 * initializer, so each string is null and isVisiable false until its setter runs. Setters store
 * values as given without checking them.
 */
package com.obbetia.intelligentrouter.entity;

public class TerminalInfo {

    /* 设备名称 */
    private String name;

    /* 设备运行时间 */
    private String time;

    /* 当前已经传输流量 */
    private String transfer;

    /* 上传速度 */
    private String upload_speed;

    /* 下载速度 */
    private String download_speed;

    /* 设备类型（设备分类大类） */
    private String ttype;

    /* 终端制造商名称 */
    private String company;

    /* 终端操作系统类型 */
    private String osype;

    /* 终端IP 地址 */
    private String ip;

    /* 终端MAC 地址 */
    private String mac;

    /* 终端是否可以连接外网，1：可上网 0：不可上网 */
    private String can_internet;

    /* 终端设备是否存在 */
    private boolean isVisiable;

    /* 设备类别，0：手机，1：平板，2：计算机，3：电视 */
    private String ctype;

    /* 上传限速 */
    private String limit_upload;

    /* 下载限速 */
    private String limit_download;

    /* 是否可以访问公共存储 */
    private String can_store_public;

    /* 是否可以访问私有存储 */
    private String can_store_private;

    /* wifi 信号值 */
    private String signal_value;

    /* company_log 路径 */
    private String logo_path;

    /* 限速功能是否启用 */
    private String limit_enable;
    
    /* 优先级设置 */
    private String priority;

    /**
     * Returns null until setName is called; this class supplies no fallback name.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTransfer() {
        return transfer;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }

    /**
     * Speeds are plain text with no separate unit field, unlike the split value and unit in
     * RouterMainStatus.
     */
    public String getUpload_speed() {
        return upload_speed;
    }

    public void setUpload_speed(String upload_speed) {
        this.upload_speed = upload_speed;
    }

    public String getDownload_speed() {
        return download_speed;
    }

    public void setDownload_speed(String download_speed) {
        this.download_speed = download_speed;
    }

    public String getTtype() {
        return ttype;
    }

    public void setTtype(String ttype) {
        this.ttype = ttype;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getOsype() {
        return osype;
    }

    public void setOsype(String osype) {
        this.osype = osype;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Returns the raw text, so a check for internet access compares against the "1" or "0" listed
     * on the field, and null means the value was never set.
     */
    public String getCan_internet() {
        return can_internet;
    }

    public void setCan_internet(String can_internet) {
        this.can_internet = can_internet;
    }

    /**
     * Read as isVisiable and written as setVisiable; it starts false, the Java default.
     */
    public boolean isVisiable() {
        return isVisiable;
    }

    public void setVisiable(boolean isVisiable) {
        this.isVisiable = isVisiable;
    }

    /**
     * The category code is text such as "2", not an int, so comparisons are by string.
     */
    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    /**
     * The limit values are stored independently of limit_enable; this class does not check one
     * against the other.
     */
    public String getLimit_upload() {
        return limit_upload;
    }

    public void setLimit_upload(String limit_upload) {
        this.limit_upload = limit_upload;
    }

    public String getLimit_download() {
        return limit_download;
    }

    public void setLimit_download(String limit_download) {
        this.limit_download = limit_download;
    }

    /**
     * Storage access rights are text flags with no default, so null means they were not set.
     */
    public String getCan_store_public() {
        return can_store_public;
    }

    public void setCan_store_public(String can_store_public) {
        this.can_store_public = can_store_public;
    }

    public String getCan_store_private() {
        return can_store_private;
    }

    public void setCan_store_private(String can_store_private) {
        this.can_store_private = can_store_private;
    }

    public String getSignal_value() {
        return signal_value;
    }

    public void setSignal_value(String signal_value) {
        this.signal_value = signal_value;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    /**
     * The enable flag is text like the other flags here, not a boolean.
     */
    public String getLimit_enable() {
        return limit_enable;
    }

    public void setLimit_enable(String limit_enable) {
        this.limit_enable = limit_enable;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * Stored as given; this class places no range on priority.
     */
    public void setPriority(String priority) {
        this.priority = priority;
    }

}
