/*
 * Account lookup screen. Text entered by the keyboard's done action or the findAccount button goes
 * to AuthActivity.checkAccountExists, unless it equals the stored user mail, in which case a
 * MessageDialog is shown instead. The back row and the hardware Back key both call returnToMain,
 * which replaces this fragment with a transition and shows the bottom navigation. The host
 * activity is cast to AuthActivity when submitting and to MainActivity when leaving.
 */
package app.auth2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialogs.MessageDialog;
import app.integrity.AlphaTouchListener;
import com.norvotix.R;

import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

public class NicknameFragment extends Fragment {
    /**
     * Bound in bindViews; it stays null until the view has been created.
     */
    public EditText nameInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nickname, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }

    private void bindViews(View view) {
        RelativeLayout back = view.findViewById(R.id.back);
        new AlphaTouchListener(back, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                returnToMain();
                return false;
            }
        });
        nameInput = view.findViewById(R.id.name_input);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitName(nameInput.getText().toString());
                }

                return false;
            }
        });

        TextView btnFindAccount = view.findViewById(R.id.findAccount);
        btnFindAccount.setOnClickListener(view1 -> submitName(nameInput.getText().toString()));
    }

    public final void submitName(String name) {
        if (getActivity() == null) {
            return;
        }

        // Entering the signed-in user's own mail shows a message instead of a lookup
        String userMail = AppPreferences.getUserMail(getActivity());
        // An empty stored mail never matches, so when no mail is saved every input goes to
        // checkAccountExists.
        if (!userMail.isEmpty() && userMail.equals(name)) {
            new MessageDialog().showDialog(getActivity(), getResources().getString(R.string.message_not_found_account_title), getResources().getString(R.string.message_not_found_account_ncg));
            return;
        }

        ((AuthActivity) getActivity()).checkAccountExists(name);
    }

    public void returnToMain() {
        if (getActivity() != null) {
            AppUtils.replaceFragmentWithTransition(getActivity(), this);
            ((MainActivity) getActivity()).showBottomNavigation();
        }
    }

    /**
     * Ignored before bindViews has run, while nameInput is still null, and for a null value.
     */
    public void setNameText(String nameText) {
        if (nameInput != null && nameText != null) {
            nameInput.setText(nameText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is needed for the root view to get key events. Only the release of Back is
        // consumed and handled by returnToMain.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        returnToMain();
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
