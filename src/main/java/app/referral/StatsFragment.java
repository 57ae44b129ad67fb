/*
 * Shows the guest count against the configured guest limit as "count/limit", plus an invite
 * button. The text is set from AppPreferences at once and set again when ProgressTracker reports
 * progress. When a user language is set, tapping invite gives the tracker a new listener and
 * requests progress again: below the limit it starts an invite, otherwise it shows a guest-limit
 * message. Back calls handleAction(36) and then any BackAction stored in ListenerHolder.
 */
package app.referral;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;
import app.integrity.ProgressTracker;

import app.dialogs.MessageDialog;
import app.resources.LayoutIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;

public class StatsFragment extends BaseFragment {

    /**
     * Created lazily by ensureHolder, so it stays null until setBackAction is called; the Back
     * handler checks for that.
     */
    public ListenerHolder holder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_stats, container, false);
    }

    /**
     * Can be called before the view exists, because the action is only read when Back is pressed.
     */
    public void setBackAction(BackAction action) {
        ensureHolder().action = action;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        // handleAction runs first and the caller's action second, and Back is
                        // consumed whether or not an action is set.
                        StatsFragment.this.handleAction(36);
                        if(holder != null && holder.action != null) {
                            holder.action.perform();
                        }
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is stored before the context check, so it is set even when the rest of the
        // setup is skipped.
        rootView = view;
        if(getContext() == null) {
            return;
        }

        final ProgressTracker progressTracker = new ProgressTracker();

        showActionLabel(36);

        final ConfigLoader config = new ConfigLoader();

        final com.norvotix.widgets.textview.TextViewCustom statsText = view.findViewById(ResourceIds2.stats_text);
        final com.norvotix.widgets.textview.TextViewCustom inviteText = view.findViewById(ResourceIds2.invite_text);
        final View inviteButton = view.findViewById(ResourceIds2.invite_button);

        // The text is concatenated from two numbers; for example, 3 guests with a limit of 5 shows
        // "3/5".
        statsText.setText(AppPreferences.getGuestCount(getContext()) + "/" + config.getGuestLimit(getContext()));
        final String base2 = getResources().getString(StringIds.stats_invite_text, AppUtils.getTextColorHex(getContext()));
        inviteText.setTextHtml(base2);

        // This first listener only refreshes the text; a tap on invite later passes a different
        // listener to the same tracker.
        progressTracker.setProgressListener(new ProgressTracker.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                statsText.setText(AppPreferences.getGuestCount(getContext()) + "/" + config.getGuestLimit(getContext()));
            }
        });
        // Fetches the progress once when the view is created so the count shown can be updated.
        progressTracker.requestProgress(getContext());

        AlphaTouchListener tl = new AlphaTouchListener(inviteButton, true);
        tl.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                if(getContext() == null) {
                    return false;
                }

                if(AppUtils.getUserLanguage(getContext()) != 0) {
                    progressTracker.setProgressListener(new ProgressTracker.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            // The limit is read again from a new ConfigLoader each time; with a
                            // limit of 5, progress 4 starts an invite, while progress 5 or more
                            // shows the guest-limit message.
                            if(progress < new ConfigLoader().getGuestLimit(getContext())) {
                                progressTracker.startInvite(getContext());
                                return;
                            }
                            else {
                                MessageDialog messageDialog = new MessageDialog();
                                messageDialog.showDialog(getContext(),
                                        getString(StringIds.guest_limit_title),
                                        getString(StringIds.guest_limit_message)
                                );
                            }
                        }
                    });
                    // The invite decision waits for this request's progress callback, so nothing
                    // happens on the tap itself beyond passing the listener.
                    progressTracker.requestProgress(getContext());
                }
                else {
                    MessageDialog md = new MessageDialog();
                    md.showDialog(getContext(), getString(StringIds.language_missing_title), getString(StringIds.language_missing_message));
                }

                return false;
            }
        });
    }

    /**
     * Returns the existing holder or creates it once, so repeated setBackAction calls all write to
     * the same holder.
     */
    public final ListenerHolder ensureHolder() {
        if (this.holder != null) return this.holder;
        this.holder = new ListenerHolder();
        return this.holder;
    }

    public interface BackAction {
        void perform();
    }

    public static class ListenerHolder {
        public BackAction action;
    }

}
