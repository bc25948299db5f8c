/*
 * Adds no fields, so it carries only what ResponseMessage holds.
 */
package com.obbetia.intelligentrouter.http.message;

public class GenerateListResponse extends ResponseMessage {
}
