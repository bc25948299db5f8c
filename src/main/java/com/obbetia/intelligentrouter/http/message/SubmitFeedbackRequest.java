/*
 * Holds the values for a feedback submission as thirteen strings, each set and read through plain
 * accessors with no checks. Unlike the classes here that extend RequestMessage, it carries none of
 * that class's members.
 */
package com.obbetia.intelligentrouter.http.message;

public class SubmitFeedbackRequest {
	private String from;
	private String user_id;
	/**
	 * Devid and Res start with a capital letter while their accessors are getDevid and getRes, so
	 * the field names and the bean-style property names (devid, res) differ in case.
	 */
	private String Devid;
	private String Res;
	private String scale;
	private String devtype;
	private String vendorid;
	/**
	 * Naming mixes camelCase (problemClass, clientPlatform) and snake case (user_id, router_id);
	 * each accessor follows its own field's spelling.
	 */
	private String problemClass;
	private String problem;
	private String clientPlatform;
	private String clientVer;
	private String softName;	
	private String router_id;
	
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	public String getDevid() {
		return Devid;
	}
	/**
	 * The parameter is the lowercase devid, so the field can be assigned without this; only the
	 * difference in case keeps the two names apart, and the same holds for setRes.
	 */
	public void setDevid(String devid) {
		Devid = devid;
	}
	public String getRes() {
		return Res;
	}
	public void setRes(String res) {
		Res = res;
	}
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public String getDevtype() {
		return devtype;
	}
	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}
	public String getVendorid() {
		return vendorid;
	}
	public void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}
	public String getProblemClass() {
		return problemClass;
	}
	public void setProblemClass(String problemClass) {
		this.problemClass = problemClass;
	}
	public String getProblem() {
		return problem;
	}
	public void setProblem(String problem) {
		this.problem = problem;
	}
	public String getClientPlatform() {
		return clientPlatform;
	}
	public void setClientPlatform(String clientPlatform) {
		this.clientPlatform = clientPlatform;
	}
	public String getClientVer() {
		return clientVer;
	}
	public void setClientVer(String clientVer) {
		this.clientVer = clientVer;
	}
	public String getSoftName() {
		return softName;
	}
	public void setSoftName(String softName) {
		this.softName = softName;
	}
	public String getRouter_id() {
		return router_id;
	}
	public void setRouter_id(String router_id) {
		this.router_id = router_id;
	}
	
	
}
