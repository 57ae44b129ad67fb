/*
 * Holds the streak row's child views. Each is found once by id in the constructor, so binding code
 * does not search the layout again on every bind.
 */
package holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.R;
import com.norvotix.widgets.textview.TextViewCustom;

/**
 * The You tab's streak row (DashboardAdapter type 3, item_streak_calendar): the seven days of the
 * week (daysList, app.dashboard3.LevelAdapter), the current streak text on its background, the
 * number of studied days with its label, the loading animation shown while the days load, the
 * content they hide, the "no data yet" overlay and the help button.
 */
public class CalendarHolder extends RecyclerView.ViewHolder {

    public final RecyclerView daysList;
    /**
     * The overlay and the content are separate views, so showing "no data yet" and hiding the
     * content are two independent visibility changes.
     */
    public final View emptyOverlay;
    public final View infoButton;
    public final LottieAnimationView loadingView;
    public final TextViewCustom streakText;
    public final TextView countText;
    public final TextView countLabel;
    public final View streakBackground;
    public final View content;

    /**
     * findViewById returns null for an id the inflated layout lacks. Because the fields are final,
     * such a mismatch leaves a permanent null for the holder's lifetime.
     */
    public CalendarHolder(View itemView) {
        super(itemView);
        daysList = itemView.findViewById(R.id.calendar_days_list);
        emptyOverlay = itemView.findViewById(R.id.calendar_empty_overlay);
        infoButton = itemView.findViewById(R.id.calendar_info_button);
        loadingView = itemView.findViewById(R.id.calendar_loading_view);
        streakText = itemView.findViewById(R.id.calendar_streak_text);
        countText = itemView.findViewById(R.id.calendar_count_text);
        countLabel = itemView.findViewById(R.id.calendar_count_label);
        streakBackground = itemView.findViewById(R.id.calendar_streak_background);
        content = itemView.findViewById(R.id.calendar_content);
    }
}
