/*
 * Response message with ten string fields describing a discovered router: a name, a MAC, router id
 * and router name, old and new versions, a terminal MAC, a config flag and two entry strings.
 * Every field has a plain getter and setter with no validation, so has_config is a text flag
 * rather than a boolean.
 */
package com.obbetia.intelligentrouter.http.message;

/**
 * 路由发现 应答
 */
public class DiscoveryResponse extends ResponseMessage {
	private String name;
	private String sysentry;
	/**
	 * mac and terminal_mac are separate values; nothing in this class relates or compares them.
	 */
	private String mac;
	private String file_entry;
	private String has_config;
	private String router_name;
	/**
	 * old_version and new_version are stored side by side; nothing in this class compares them to
	 * decide whether an update exists.
	 */
	private String old_version;
	private String new_version;
	private String terminal_mac;
	private String router_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSysentry() {
		return sysentry;
	}

	public void setSysentry(String sysentry) {
		this.sysentry = sysentry;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getFile_entry() {
		return file_entry;
	}

	public void setFile_entry(String file_entry) {
		this.file_entry = file_entry;
	}

	public String getHas_config() {
		return has_config;
	}

	public void setHas_config(String has_config) {
		this.has_config = has_config;
	}

	public String getRouter_name() {
		return router_name;
	}

	public void setRouter_name(String router_name) {
		this.router_name = router_name;
	}

	public String getOld_version() {
		return old_version;
	}

	public void setOld_version(String old_version) {
		this.old_version = old_version;
	}

	public String getNew_version() {
		return new_version;
	}

	public void setNew_version(String new_version) {
		this.new_version = new_version;
	}

	public String getTerminal_mac() {
		return terminal_mac;
	}

	public void setTerminal_mac(String terminal_mac) {
		this.terminal_mac = terminal_mac;
	}

	public String getRouter_id() {
		return router_id;
	}

	public void setRouter_id(String router_id) {
		this.router_id = router_id;
	}
}
