/*
 * A single-call contract: build and run a request, then return its result.
 */
package com.obbetia.intelligentrouter.http.client;

public interface FmsHttpCommand<R> {
	R execute(FmsAbstractHttpClient.FmsCloudRequest request);
}
