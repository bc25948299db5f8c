package com.obbetia.intelligentrouter.entity;

/**
 * One move or copy pair for the router's file commands: the source path and
 * the target folder. JSON keys from, to.
 */
public class MoveORCopyParam {

	private String from;
	private String to;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
