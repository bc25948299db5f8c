/*
 * Adds nothing to ResponseMessage but an empty no-argument constructor.
 */
package com.obbetia.intelligentrouter.http.message;

public class RemoteUploadFileEndResponse extends ResponseMessage {
	
	public RemoteUploadFileEndResponse() {
	}

}
