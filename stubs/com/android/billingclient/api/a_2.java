// Stand-in for Play Billing's BillingResult (minified com.android.billingclient.api.a_2; the callers that
// named it BillingResult are pointed here): a response code and a debug message.
// Minified members as the callers name them: b() responseCode, a() debugMessage.
package com.android.billingclient.api;

public class a_2 {
    private final int responseCode;
    private final String debugMessage;

    public a_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage == null ? "" : debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    /** Minified getResponseCode(). */
    public int b() {
        return responseCode;
    }

    /** Minified getDebugMessage(). */
    public String a() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
