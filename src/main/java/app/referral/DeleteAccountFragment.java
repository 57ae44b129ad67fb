/*
 * Shows the account deletion screen, where tapping the delete button opens a confirmation dialog.
 * Confirming closes the screen through handleAction(21), then asks a MainActivity host to delete
 * the account and return to the dashboard tab. The Back key, handled in onResume, closes the
 * screen through the same handleAction(21) call. An analytics event is logged each time the view
 * is created.
 */
package app.referral;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvotix.activities.MainActivity;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;

import app.dialogs.ActionDialog;
import app.resources.LayoutIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;

public class DeleteAccountFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_delete_account, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A key listener only gets events while its view has focus, so the root view is made
        // focusable in touch mode and focused again on every resume.
        if(getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of Back is handled, so the close runs once per press;
                    // returning true consumes the event so the activity does not also handle Back.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        //closing fragment
                        DeleteAccountFragment.this.handleAction(21);

                        return true;
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getContext() != null) {
            showActionLabel(21);
        }
        View deleteB = view.findViewById(ResourceIds2.delete_account_button);

        // The filter runs on each tap of the delete button and builds a new dialog every time;
        // nothing here stops two quick taps from opening two dialogs.
        new AlphaTouchListener(deleteB, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                ActionDialog dialog = new ActionDialog(getActivity());
                dialog.showSimple(getResources().getString(StringIds.delete_account_title),
                        getResources().getString(StringIds.delete_account_message),
                        getResources().getString(StringIds.delete_account_no),
                        getResources().getString(StringIds.delete_account_yes),
                        true
                );

                dialog.setActionListeners(new ActionDialog.ActionListener() {
                    @Override
                    public boolean onConfirm() {
                        // The screen is closed before the account is deleted; the MainActivity
                        // calls run only when that activity hosts this fragment, so under any
                        // other host confirming only closes the screen.
                        DeleteAccountFragment.this.handleAction(21);

                        if(getActivity() instanceof MainActivity) {
                            ((MainActivity)getActivity()).deleteAccount();
                            ((MainActivity)getActivity()).resetToDashboardTab(false);
                        }

                        return false;
                    }

                    @Override
                    public boolean onCancel() {
                        return false;
                    }
                });

                return false;
            }
        });

        // This logs once per view creation, not once per tap or per confirmed deletion.
        AnalyticsTracker t = new AnalyticsTracker();
        t.logEvent(getActivity(), "more_delete_account");
    }

}
