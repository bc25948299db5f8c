/*
 * Describes one storage partition by name, size, used space and type, all kept as strings exactly
 * as set, so any size arithmetic needs the caller to parse them first.
 */
package com.obbetia.intelligentrouter.entity;

public class PartionInfo {

	private String partion_name;

	private String partion_size;

	private String partion_used;

	private String partion_type;

	public String getPartion_name() {
		return partion_name;
	}

	public void setPartion_name(String partion_name) {
		this.partion_name = partion_name;
	}

	/**
	 * Size and used space are separate strings; nothing here derives free space from them.
	 */
	public String getPartion_size() {
		return partion_size;
	}

	public void setPartion_size(String partion_size) {
		this.partion_size = partion_size;
	}

	public String getPartion_used() {
		return partion_used;
	}

	public void setPartion_used(String partion_used) {
		this.partion_used = partion_used;
	}

	public String getPartion_type() {
		return partion_type;
	}

	public void setPartion_type(String partion_type) {
		this.partion_type = partion_type;
	}

}
