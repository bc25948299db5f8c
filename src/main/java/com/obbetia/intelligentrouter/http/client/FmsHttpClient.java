/*
 * Adds asynchronous dispatch on top of FmsAbstractHttpClient: execute runs a command on a new
 * thread against a request for endpointURL, then passes its result to the listener.
 */
package com.obbetia.intelligentrouter.http.client;

public class FmsHttpClient<Response> extends  FmsAbstractHttpClient{

	public FmsHttpClient(){
		super();
	}
	
	public FmsHttpClient(String endpointURL, String token,
			boolean is_remote, String secretKey) {
		super(endpointURL,token,is_remote,secretKey);
	}
	
	public FmsHttpClient(String endpointURL, boolean is_remote, String secretKey) {
		super(endpointURL,null,is_remote,secretKey);
	}
	
	private FmsHttpCommand<Response> _command;
	private ResponseListener responseListener;

	public ResponseListener getResponseListener() {
		return responseListener;
	}
	public void setResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}
	
	/**
	 * setResponseListener must be called first; otherwise the thread throws, and the exception is
	 * only printed.
	 */
	public synchronized void  execute(final FmsHttpCommand<Response> command){
		_command = command;
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					FmsCloudRequest request = request(endpointURL);
					responseListener.OnResponse(command.execute(request));
				} catch (Exception e) {
					e.printStackTrace();
				}										
			}
		});
		
		thread.start();
	}
}
