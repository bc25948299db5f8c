/*
 * Callback taking a message of any type; each call site picks R, so implementations receive it
 * untyped.
 */
package com.obbetia.intelligentrouter.http.client;

public interface ResponseListener {
    public <R> void OnResponse(R message);
}
