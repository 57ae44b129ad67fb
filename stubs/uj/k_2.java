// Stand-in for Firebase In-App Messaging's FirebaseInAppMessaging (minified uj.k_2, as MainActivity
// names it): e() getInstance, i(boolean) setMessagesSuppressed. MainActivity suppresses the campaign
// messages for premium users at start. No campaign is ever fetched or shown here; the instance only
// keeps the suppression flag (isMessagesSuppressed), so what the app asked for can be read back.
package uj;

public class k_2 {

    public static k_2 instance;

    public boolean messagesSuppressed;

    /** getInstance(). */
    public static synchronized k_2 e() {
        if (instance == null) {
            instance = new k_2();
        }
        return instance;
    }

    /** setMessagesSuppressed(Boolean): true keeps every in-app message from showing. */
    public void i(boolean suppressed) {
        messagesSuppressed = suppressed;
    }

    public boolean isMessagesSuppressed() {
        return messagesSuppressed;
    }
}
