/*
 * Returns a list of TerminalInfo entries and a can_blacklist string beside the error fields of
 * ResponseMessage.
 */
package com.obbetia.intelligentrouter.http.message;

import com.obbetia.intelligentrouter.entity.TerminalInfo;

import java.util.List;

public class TerminalStatusResponse extends ResponseMessage {
	private List<TerminalInfo> list;
	/**
	 * This is a string, not a boolean, so it holds whatever value the sender puts there.
	 */
	private String can_blacklist;

	public List<TerminalInfo> getList() {
		return list;
	}

	public void setList(List<TerminalInfo> list) {
		this.list = list;
	}

	public String getCan_blacklist() {
		return can_blacklist;
	}

	public void setCan_blacklist(String can_blacklist) {
		this.can_blacklist = can_blacklist;
	}
}
