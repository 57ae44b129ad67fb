/*
 * Inflates the notification layout, then refresh reads the notifications through a new
 * InAppNotifications and rebuilds every row from scratch. buildItem wires each row's buttons to
 * onMainButton or onSecondaryButton. Those change the stored notification, post the dashboard
 * event and call refresh again, so the list always reflects storage rather than local edits. close
 * hands the fragment to AppUtils.replaceFragmentWithTransition and, only under MainActivity,
 * restores the bottom bar and the notification bar.
 */
package app.endgame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvotix.R;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import events.DashboardEvent;
import messages.InAppMessage;

/**
 * The in-app notification centre: the overlay the dashboard's notification banner opens
 * (NotificationBannerClick, container dashNotificationContainer). It lists what
 * InAppNotifications.getNotifications returns for the current course: title, subtitle, message and
 * one or two buttons. A transient notice (InAppMessage.isTransient) is marked read as soon as it is
 * shown, so it is listed this once. The main button is done with the notification
 * (InAppNotifications.removeNotificationFor: deleted, or marked read for the ids whose time the
 * eligibility rules need); the secondary button only marks it read. Either way the list and the
 * banner count (DashboardEvent 25) are refreshed. The close button removes the overlay and brings
 * the bottom bar and the badge back.
 */
public class NotificationsFragment extends Fragment {

    public LinearLayout list;
    public TextView emptyText;
    /**
     * The last list read by refresh; it is replaced as a whole and never edited in place.
     */
    public ArrayList<InAppMessage> messages = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inapp_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.inapp_notifications_list);
        emptyText = view.findViewById(R.id.inapp_notifications_empty);
        view.findViewById(R.id.inapp_notifications_close).setOnClickListener(v -> close());
        refresh();
    }

    /** Reads the notifications again and rebuilds the list. */
    public void refresh() {
        // Before onViewCreated has run, or once the fragment is detached, there is nothing to
        // rebuild, so it returns.
        if (getContext() == null || list == null) return;
        InAppNotifications notifications = new InAppNotifications();
        ArrayList<InAppMessage> loaded = notifications.getNotifications(getContext());
        // A null result counts as an empty list, which shows the empty text.
        messages = loaded != null ? loaded : new ArrayList<>();

        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        boolean markedRead = false;
        for (InAppMessage message : messages) {
            list.addView(buildItem(inflater, message));
            // The notice's row is added before it is marked read, so it shows now but is gone on
            // the next refresh.
            if (message.isTransient()) {
                notifications.markAsRead(getContext(), message.getId(), message.getLanguage());
                markedRead = true;
            }
        }
        emptyText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        // One event per pass, and only if something was marked read, so the banner count is
        // refreshed once.
        if (markedRead) {
            EventBus.getDefault().post(new DashboardEvent(25));
        }
    }

    public View buildItem(LayoutInflater inflater, final InAppMessage message) {
        // Inflated against list without attaching, so the list's layout params apply; refresh adds
        // the row itself.
        View item = inflater.inflate(R.layout.item_inapp_notification, list, false);
        ((TextView) item.findViewById(R.id.inapp_notification_title)).setText(message.getTitle());
        ((TextView) item.findViewById(R.id.inapp_notification_message)).setText(AppUtils.fromHtml(message.getMessage()));
        TextView subtitle = item.findViewById(R.id.inapp_notification_subtitle);
        // The subtitle is set and shown only when there is one; otherwise its visibility stays as
        // the layout has it.
        if (message.getSubtitle() != null) {
            subtitle.setText(message.getSubtitle());
            subtitle.setVisibility(View.VISIBLE);
        }

        Button main = item.findViewById(R.id.inapp_notification_button_main);
        String mainLabel = message.getMainButton();
        // With no main label the main button is hidden; the secondary button is shown only when it
        // has a label.
        if (mainLabel != null) {
            main.setText(mainLabel);
            main.setOnClickListener(v -> onMainButton(message));
        } else {
            main.setVisibility(View.GONE);
        }

        Button secondary = item.findViewById(R.id.inapp_notification_button_secondary);
        String secondaryLabel = message.getSecondaryButton();
        if (secondaryLabel != null) {
            secondary.setText(secondaryLabel);
            secondary.setVisibility(View.VISIBLE);
            secondary.setOnClickListener(v -> onSecondaryButton(message));
        }
        return item;
    }

    public void onMainButton(InAppMessage message) {
        if (getContext() == null) return;
        new InAppNotifications().removeNotificationFor(getContext(), message.getId(), message.getLanguage());
        EventBus.getDefault().post(new DashboardEvent(25));
        refresh();
    }

    /**
     * Differs from onMainButton only in the storage call: mark as read instead of remove.
     */
    public void onSecondaryButton(InAppMessage message) {
        if (getContext() == null) return;
        new InAppNotifications().markAsRead(getContext(), message.getId(), message.getLanguage());
        EventBus.getDefault().post(new DashboardEvent(25));
        refresh();
    }

    public void close() {
        if (getActivity() == null) return;
        AppUtils.replaceFragmentWithTransition(getActivity(), this);
        // Only a MainActivity host gets its bottom bar and notification bar restored; any other
        // host just loses the overlay.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showBottomNavigation();
            ((MainActivity) getActivity()).refreshNotificationBar();
        }
    }
}
