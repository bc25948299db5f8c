/*
 * Request message adding one logo_uid string to RequestMessage; the field is null until set.
 */
package com.obbetia.intelligentrouter.http.message;

public class DownloadAppLogoRequest extends RequestMessage {
	
	
	private String logo_uid;

	public String getLogo_uid() {
		return logo_uid;
	}

	public void setLogo_uid(String logo_uid) {
		this.logo_uid = logo_uid;
	}
	

}
