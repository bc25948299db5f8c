/*
 * Adds no fields, so it holds only what ResponseMessage provides.
 */
package com.obbetia.intelligentrouter.http.message;

public class NoBodyResponse extends ResponseMessage {

}
