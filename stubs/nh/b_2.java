// Stand-in for the reporting SDK entry point MainActivity.initReporting starts (minified nh.b_2; the
// library is not served and its name is not recoverable from the calls): b() getInstance, a() start
// reporting. It is only started when AppUtils.isReportingEnabled (remote config). Nothing is sent
// anywhere; the instance only remembers that reporting was started (isStarted).
package nh;

public class b_2 {

    public static b_2 instance;

    public boolean started;

    /** getInstance(). */
    public static synchronized b_2 b() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Starts reporting for this run. */
    public void a() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
