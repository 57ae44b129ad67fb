/*
 * Shows the stored profile and offers sign-out, profile editing and, when the host reports a
 * premium user, an account action and an email reminder. bindViews fills name, username, email,
 * level badge and avatar from AppPreferences and from a big.png file in the app's files directory,
 * then wires each button. refreshProfile repeats the name, username and avatar update after the
 * account action's sign-out task completes. It also hides the premium sections once the host no
 * longer reports a premium user. The host is cast to AuthActivity throughout, and the edit button
 * also casts it to MainActivity.
 */
package app.auth2;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.dialogs.ActionDialog;
import app.integrity.AlphaTouchListener;
import app.resources.AnimRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import auth.credential.x_2;

import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.greenrobot.eventbus.EventBus;
import events.ActionEvent;

import java.io.File;

public class ProfileFragment extends Fragment {
    /**
     * These views are kept as fields so refreshProfile can update them after binding.
     * reminderSection stays null unless the premium branch ran.
     */
    public ImageView avatarImage;
    public ImageView avatarEditIcon;
    public TextView nameText;
    public TextView usernameText;
    public LinearLayout accountSection;
    public LinearLayout reminderSection;

    /**
     * Called from onViewCreated, while attached. The avatar path uses getActivity() without a null
     * check, so this method must not run detached.
     */
    private void bindViews(View view) {
        avatarImage = view.findViewById(ViewIds.profileAvatar);
        avatarEditIcon = view.findViewById(ViewIds.profileAvatarEdit);
        ImageView levelIcon = view.findViewById(ViewIds.profileLevelIcon);
        nameText = view.findViewById(ViewIds.profileName);
        usernameText = view.findViewById(ViewIds.profileUsername);
        ImageView levelIconNoName = view.findViewById(ViewIds.profileEmailLevelIcon);
        TextView emailText = view.findViewById(ViewIds.profileEmail);

        // All three values are tested with isEmpty below, so the preferences must return non-null
        // strings.
        String displayName = AppPreferences.getDisplayName(getActivity());
        String username = AppPreferences.getUsername(getActivity());
        String email = AppPreferences.getEmail(getActivity());

        File avatar = new File(getActivity().getFilesDir().getAbsolutePath() + "/big.png");
        // An existing big.png is decoded on the main thread and shown with the edit marker.
        // Otherwise the default avatar is shown and the marker hidden.
        if (avatar.exists()) {
            avatarImage.setImageBitmap(BitmapFactory.decodeFile(getActivity().getFilesDir().getAbsolutePath() + "/big.png"));
            avatarEditIcon.setVisibility(View.VISIBLE);
        } else {
            avatarImage.setImageResource(DrawableIds.defaultAvatar);
            avatarEditIcon.setVisibility(View.GONE);
        }

        if (displayName.isEmpty()) {
            nameText.setVisibility(View.GONE);
        } else {
            nameText.setText(displayName);
        }

        // A missing username is handed to AppUtils instead of being shown. A present one gets an @
        // prefix, so abc becomes @abc.
        if (username.isEmpty()) {
            AppUtils.handleMissingUsername(getActivity());
        } else {
            usernameText.setText("@" + username);
        }

        if (email.isEmpty()) {
            emailText.setVisibility(View.GONE);
        } else {
            emailText.setText(email);
        }

        // Exactly one of the two level icons is set. levelIcon is used when there is a display
        // name and no email, and levelIconNoName in every other case, including when both are
        // present or both are empty.
        if (!displayName.isEmpty() && email.isEmpty()) {
            levelIcon.setImageResource(getLevelIconRes());
        } else {
            levelIconNoName.setImageResource(getLevelIconRes());
        }

        LinearLayout signOutButton = view.findViewById(ViewIds.profileSignOutButton);
        new AlphaTouchListener(signOutButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // The dialog is shown before its listeners are attached. signOutAll(false) runs
                // from the onCancel callback, while onConfirm returns without acting.
                ActionDialog dialog =
                        new ActionDialog(ProfileFragment.this.getContext());

                dialog.showSimple(
                        ProfileFragment.this.getResources().getString(
                                StringIds.signOutDialogTitle),
                        ProfileFragment.this.getResources().getString(
                                StringIds.signOutDialogMessage),
                        ProfileFragment.this.getResources().getString(
                                StringIds.signOutDialogPositive),
                        ProfileFragment.this.getResources().getString(
                                StringIds.signOutDialogNegative),
                        false
                );

                dialog.setActionListeners(
                        new ActionDialog.ActionListener() {
                            @Override
                            public boolean onConfirm() {
                                return false;
                            }

                            @Override
                            public boolean onCancel() {

                                if (getActivity() != null) {
                                    ((AuthActivity) getActivity()).signOutAll(false);
                                }
                                return false;
                            }
                        }
                );
                return false;
            }
        });

        LinearLayout editPerformanceButton = view.findViewById(ViewIds.profileEditButton);
        new AlphaTouchListener(editPerformanceButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (getActivity() != null) {
                    // Adds the edit screen over the profile under the tag that CameraFragment
                    // later looks up to restore that screen's back handling.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(AnimRes.fragmentEnter, AnimRes.fragmentExit);
                    transaction.add(ViewIds.fragmentContainer, new ProfileEditFragment(), "performance_edit_profile_fragment_tag").commitAllowingStateLoss();

                    // The Handler uses the current thread's looper, which is the main thread
                    // inside a touch callback. The bottom navigation is hidden 200 ms later, and
                    // the hide is skipped if the fragment has detached by then.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).hideBottomNavigation();
                            }
                        }
                    }, 200);
                }
                return false;
            }
        });


        accountSection = view.findViewById(ViewIds.profileAccountSection);
        // The premium check runs once, at bind time. When it fails, the account section is hidden
        // and the reminder views are never looked up or wired.
        if (getActivity() != null && ((AuthActivity)getActivity()).isPremiumUser()) {
            accountSection.setVisibility(View.VISIBLE);
            new AlphaTouchListener(accountSection, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // Acts only for a signed-in user with a current user object. The completion
                    // listener fires whether the sign-out task succeeds or fails, and it then
                    // refreshes the header.
                    if (getActivity() != null && ((AuthActivity)getActivity()).isSignedIn()) {
                        x_2 authUser = ((AuthActivity)getActivity()).getCurrentUser();
                        if (authUser != null) {
                            authUser.signOut().addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    refreshProfile();
                                }
                            });
                        }
                    }
                    return false;
                }
            });
            reminderSection = view.findViewById(ViewIds.reminderSection);
            reminderSection.setVisibility(View.VISIBLE);
            TextView tvRemindDetails = view.findViewById(ViewIds.reminderText);
            // Title and message share one TextView, separated by a newline.
            tvRemindDetails.setText(getResources().getString(StringIds.reminderTitle) +
                    "\n" + getResources().getString(StringIds.reminderMessage));

            LinearLayout lyVerify = view.findViewById(ViewIds.verifyEmailButton);
            new AlphaTouchListener(lyVerify, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // Sends the email read from preferences when the view was bound, not a value
                    // read again at click time.
                    if (getActivity() != null) {
                        ((AuthActivity)getActivity()).sendVerifyEmail(email, true, true);
                    }
                    return false;
                }
            });

            LinearLayout lySend = view.findViewById(ViewIds.reminderSendButton);
            new AlphaTouchListener(lySend, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // Posted as a plain event, not a sticky one, so only subscribers registered at
                    // this moment receive type 12.
                    EventBus.getDefault().post(new ActionEvent(12));
                    return false;
                }
            });
        } else {
            accountSection.setVisibility(View.GONE);
        }
    }

    /**
     * Maps stored levels 1 through 7 to badge drawables; for example, level 3 gives levelBadge3.
     * Any other value, such as 0 or 8, returns -1.
     */
    public final int getLevelIconRes() {
        switch (AppPreferences.getLevel(getActivity())) {
            case 1: return DrawableIds.levelBadge1;
            case 2: return DrawableIds.levelBadge2;
            case 3: return DrawableIds.levelBadge3;
            case 4: return DrawableIds.levelBadge4;
            case 5: return DrawableIds.levelBadge5;
            case 6: return DrawableIds.levelBadge6;
            case 7: return DrawableIds.levelBadge7;
            default: return -1;
        }
    }

    /**
     * Needs bindViews to have run, since the name, username and avatar views are used without null
     * checks. Unlike bindViews, this shows the name row even when the stored name is empty. An
     * empty username leaves the previous text in place.
     */
    public void refreshProfile() {
        if (getActivity() != null) {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(AppPreferences.getDisplayName(getActivity()));

            String username = AppPreferences.getUsername(getActivity());
            if (!username.isEmpty()) {
                usernameText.setText("@" + username);
            }

            File avatar = new File(getActivity().getFilesDir().getAbsolutePath() + "/big.png");
            if (avatar.exists()) {
                avatarImage.setImageBitmap(BitmapFactory.decodeFile(getActivity().getFilesDir().getAbsolutePath() + "/big.png"));
                avatarEditIcon.setVisibility(View.VISIBLE);
            } else {
                avatarImage.setImageResource(DrawableIds.defaultAvatar);
                avatarEditIcon.setVisibility(View.GONE);
            }

            // This only hides the premium sections and never shows them, so a user who becomes
            // premium needs a fresh bind. The null checks matter because reminderSection is bound
            // only in the premium branch.
            if (getActivity() != null && !((AuthActivity)getActivity()).isPremiumUser()) {
               if (accountSection != null) {
                   accountSection.setVisibility(View.GONE);
               }

               if (reminderSection != null) {
                   reminderSection.setVisibility(View.GONE);
               }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(LayoutIds.profileFragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }
}
