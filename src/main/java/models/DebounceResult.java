/*
 * An immutable answer object: all four fields are final, set once, and read through getters.
 */
package models;

/**
 * One email-verification answer: the service's success flag, its status code and sub-code, and a
 * payload (the suggested address, empty when there is none).
 */
public class DebounceResult {
    private final int flag;
    private final int statusCode;
    private final int subCode;
    private final String payload;

    public DebounceResult(int flag, int statusCode, int subCode, String payload) {
        this.flag = flag;
        this.statusCode = statusCode;
        this.subCode = subCode;
        // A null payload is stored as an empty string, so getPayload never returns null and
        // callers can test it with isEmpty.
        this.payload = payload != null ? payload : "";
    }

    public int getFlag() {
        return flag;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getPayload() {
        return payload;
    }
}
