/*
 * Holds one app release's details as strings, with defaults: size "0", language "zh".
 */
package com.obbetia.intelligentrouter.entity;

public class ApkVersionItem {
	public String version = "";
	public String url = "";
	public String level = "";
	public String size = "0";
	public String time = "";
	public String desc = "";
	public String language = "zh";
}
