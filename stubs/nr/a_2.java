// Stand-in for Zendesk's ErrorResponse (minified nr.a_2): why a support call failed.
package nr;

public class a_2 {
    private final String reason;
    private final int status;

    public a_2(String reason, int status) {
        this.reason = reason;
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }
}
