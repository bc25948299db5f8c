package com.obbetia.intelligentrouter.http.message;

/**
 * Carries the same app_id and version as a progress query.
 */
public class CancelAppSetupRequest extends AppSetupProgressRequest {
}
