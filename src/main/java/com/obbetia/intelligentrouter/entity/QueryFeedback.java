/*
 * Holds one feedback record as five text values with plain getters and setters and no checks.
 * submit_time and reply_time stay text, so ordering entries by time needs parsing first. Any
 * value, reply_time among them, stays null until its setter is called.
 */
package com.obbetia.intelligentrouter.entity;

/**
 * One feedback entry sent by the user, with the server's reply and both times.
 */
public class QueryFeedback {

	private String problemClass;
	private String problem;
	private String feedback;
	private String submit_time;
	private String reply_time;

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

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getSubmit_time() {
		return submit_time;
	}

	public void setSubmit_time(String submit_time) {
		this.submit_time = submit_time;
	}

	public String getReply_time() {
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}
}
