/*
 * Shows a live countdown on a text label toward an absolute target time and reports completion
 * through an optional FinishCallback. The constructor compares the target with
 * AppUtils.getTrueTimeMillis(). If the target is still ahead, it creates and starts a one-second
 * CountDownTimer sized to the gap, and each tick rewrites the label as the prefix plus hours,
 * minutes and seconds. Otherwise the label is set to zeros at once. start2 and cancel act on that
 * timer and do nothing when no timer was created.
 */
package app.integrity;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import app.resources.ResourceIds4;

import java.util.Date;
import java.util.Locale;

public class CountdownLabel {
    /**
     * Null when the target had already passed at construction. start2 and cancel check for this.
     */
    public CountDownTimer timer;
    /**
     * Read through getFinishCallback each time it is needed, so a callback set after construction
     * is still seen by onFinish.
     */
    public FinishCallback finishCallback;

    public CountdownLabel(final Context context, final TextViewCustom label, long timeDifference, long timeToAdd) {
        if (context != null) {
            final String prefixString = context.getResources().getString(ResourceIds4.countdownPrefix);
            long currentTimeMill = AppUtils.getTrueTimeMillis();

            // The difference is subtracted and then added back, so the target is timeToAdd itself,
            // read as epoch milliseconds.
            final Date targetDate = new Date(timeToAdd - timeDifference + timeDifference);
            // A target exactly equal to the current time still gets a timer, with zero length.
            if (targetDate.getTime() >= currentTimeMill) {
                timer = new CountDownTimer(targetDate.getTime() - currentTimeMill, 1000) {
                    @Override
                    public void onTick(long millisUntilFinish) {
                        if (label != null) {
                            try {
                                // Rebuilds the current time from the remaining time. The two
                                // subtractions cancel, so diff below equals millisUntilFinish.
                                Date nowTime = new Date(targetDate.getTime() - millisUntilFinish);

                                // The tick measures remaining time from the timer itself, which
                                // was sized from the true time.
                                if (!nowTime.after(targetDate)) {
                                    long diff = targetDate.getTime() - nowTime.getTime();
                                    // Splits diff into days, hours, minutes and seconds. For
                                    // example, 90,061,000 ms gives 1 day, 1 h, 1 min and 1 s. Only
                                    // hours, minutes and seconds are formatted into the label.
                                    long days = diff / (24 * 60 * 60 * 1000);
                                    diff -= days * (24 * 60 * 60 * 1000);
                                    long hours = diff / (60 * 60 * 1000);
                                    diff -= hours * (60 * 60 * 1000);
                                    long minutes = diff / (60 * 1000);
                                    diff -= minutes * (60 * 1000);
                                    long seconds = diff / 1000;

                                    // Pads each value to two digits, so 5 becomes 05. Values of
                                    // 100 or more print all their digits.
                                    String hoursStr = String.format(Locale.getDefault(), "%02d", hours);
                                    String minutesStr = String.format(Locale.getDefault(), "%02d", minutes);
                                    String secondsStr = String.format(Locale.getDefault(), "%02d", seconds);

                                    String cdString = context.getResources().getString(ResourceIds4.countdownFormat, hoursStr, minutesStr, secondsStr);
                                    label.setText(prefixString + " " + cdString);
                                } else {
                                    String cdString = context.getResources().getString(ResourceIds4.countdownFormat, "00", "00", "00");
                                    label.setText(prefixString + " " + cdString);
                                    // The remaining time never goes below zero, so the finish
                                    // callback is left to onFinish.
                                    if(getFinishCallback(CountdownLabel.this) != null) {
                                        getFinishCallback(CountdownLabel.this).onFinish2();
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while formatting or setting the text is printed and
                                // that tick is skipped. The timer keeps running.
                                e.printStackTrace();
                            }
                        } else {
                            // The label is captured once, so if it is null the first tick stops
                            // the timer.
                            CountdownLabel.this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (label != null) {
                            String cdString = context.getResources().getString(ResourceIds4.countdownFormat, "00", "00", "00");
                            label.setText(prefixString + " " + cdString);
                        }
                        if(getFinishCallback(CountdownLabel.this) != null) {
                            getFinishCallback(CountdownLabel.this).onFinish2();
                        }
                    }
                };
                timer.start();
            } else {
                // The target has already passed, so zeros are shown straight away and no timer is
                // created.
                if (label != null) {
                    String cdString = context.getResources().getString(ResourceIds4.countdownFormat, "00", "00", "00");
                    label.setText(prefixString + " " + cdString);
                }

                if(getFinishCallback(CountdownLabel.this) != null) {
                        getFinishCallback(CountdownLabel.this).onFinish2();
                }
            }
        }
    }

    public void setFinishCallback(FinishCallback callback) {
        finishCallback = callback;
    }

    public interface FinishCallback {
        void onFinish2();
    }

    /**
     * CountDownTimer.start restarts with the length chosen at construction, not the time now left
     * until the target.
     */
    public void start2() {
        if (timer != null) {
            timer.start();
        }
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Static accessor that the anonymous timer uses to read the outer instance's field.
     */
    public static FinishCallback getFinishCallback(CountdownLabel holder) {
        return holder.finishCallback;
    }
}
