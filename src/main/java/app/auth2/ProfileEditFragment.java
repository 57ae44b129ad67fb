/*
 * Profile screen. It shows avatar images based on big.png and two info texts read from
 * AppPreferences. The delete button opens a PhotoPickerDialog, and the two photo cards open a
 * NameEditDialog with 1 or 2, refreshing the texts through a shared callback. refreshProfile,
 * called by AvatarEditFragment after a save, reloads images and texts and posts ActionEvent(104);
 * the same event is posted when the view is destroyed. Back removes an open camera screen or
 * returns to the main screen. A rotation reinstalls the Back handler after a delay, hides the
 * bottom navigation and re-adds the camera screen.
 */
package app.auth2;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import events.ActionEvent;
import com.norvotix.R;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import org.greenrobot.eventbus.EventBus;
import java.io.File;

public class ProfileEditFragment extends Fragment {

    public ImageView bigAvatarView;
    public ImageView normalAvatarView;
    public TextViewCustom primaryInfoText;
    public TextViewCustom secondaryInfoText;
    /**
     * Orientation at the last bind, used by onConfigurationChanged to act only on real orientation
     * changes.
     */
    public int orientation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);

        orientation = getResources().getConfiguration().orientation;
    }

    private void bindViews(View view) {
        RelativeLayout back = view.findViewById(R.id.back);
        back.setOnClickListener(view1 -> returnToMain());
        primaryInfoText = view.findViewById(R.id.profile_item_primary_text);
        secondaryInfoText = view.findViewById(R.id.profile_item_secondary_text);

        bigAvatarView = view.findViewById(R.id.profile_item_big_photo);
        normalAvatarView = view.findViewById(R.id.profile_item_photo);

        View removePhotoButton = view.findViewById(R.id.delete_btn);
        removePhotoButton.setOnClickListener(view1 -> {
            PhotoPickerDialog optionsDialog = new PhotoPickerDialog(getActivity());
            optionsDialog.show(true);
        });

        // Runs after both avatar views are bound, since updateAvatarImages only checks
        // bigAvatarView before using both.
        updateAvatarImages();

        primaryInfoText.setText(AppPreferences.getPrimaryInfo(getActivity()));
        secondaryInfoText.setText(AppPreferences.getSecondaryInfo(getActivity()));

        CardView bigPhotoButton = view.findViewById(R.id.profile_item_big_photo_button);
        // One callback is shared by both cards, so either dialog refreshes both text lines.
        final NameEditDialog.Callback callback = new NameEditDialog.Callback() {
            @Override
            public void onResult() {
                refreshInfoTexts();
            }
        };

        bigPhotoButton.setOnClickListener(view1 -> {
            NameEditDialog dialog = new NameEditDialog(getActivity());
            dialog.setCallback(callback);
            dialog.show(1);
        });

        CardView normalPhotoButton = view.findViewById(R.id.profile_item_photo_button);
        normalPhotoButton.setOnClickListener(view1 -> {
            NameEditDialog dialog = new NameEditDialog(getActivity());
            dialog.setCallback(callback);
            dialog.show(2);
        });
    }

    /**
     * Needs bindViews to have run, because primaryInfoText and secondaryInfoText are used without
     * null checks.
     */
    public void refreshInfoTexts() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            primaryInfoText.setText(AppPreferences.getPrimaryInfo(getActivity()));
            secondaryInfoText.setText(AppPreferences.getSecondaryInfo(getActivity()));
        }
    }

    public void refreshProfile() {
        updateAvatarImages();
        refreshInfoTexts();
        notifyProfileChanged();
    }

    public final void updateAvatarImages() {
        if (bigAvatarView != null && getActivity() != null) {
            File file = new File(getActivity().getFilesDir().getAbsolutePath() + "/big.png");
            // If big.png exists, the big view shows it and the small slot gets the unactive
            // drawable. Otherwise setImageResource(0) clears the big view and the small slot gets
            // the default drawable. normal.png is never read here.
            if (file.exists()) {
                bigAvatarView.setImageBitmap(BitmapFactory.decodeFile(getActivity().getFilesDir().getAbsolutePath() + "/big" + ".png"));
                normalAvatarView.setImageResource(R.drawable.avatar_photo_normal_unactive);
            } else {
                bigAvatarView.setImageResource(0);
                normalAvatarView.setImageResource(R.drawable.avatar_photo_normal);
            }
        }
    }

    private void returnToMain() {
        if (getActivity() != null) {
            AppUtils.replaceFragmentWithTransition(getActivity(), this);
            ((MainActivity) getActivity()).showBottomNavigation();
        }
    }

    @Override
    public void onDestroyView() {
        // Posted before the view is torn down, every time, whether or not anything changed.
        notifyProfileChanged();
        super.onDestroyView();
    }

    public final void notifyProfileChanged() {
        // Uses a plain post, unlike the sticky post in AvatarEditFragment, so only subscribers
        // registered at that moment receive it.
        EventBus.getDefault().post(new ActionEvent(104));
    }

    @Override
    public void onResume() {
        super.onResume();

        installBackKeyListener();
    }

    /**
     * Public so AvatarEditFragment can give Back handling back to this screen once its photo
     * screens close.
     */
    public void installBackKeyListener() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back closes an open photo screen first
                        FragmentManager fragmentManager = ((MainActivity)getActivity()).getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentByTag("performance_take_photo_fragment_tag");
                        if (fragment != null) {
                            // Back is consumed in both branches. The removal is committed
                            // asynchronously, and this screen stays open.
                            fragmentManager.beginTransaction().remove(fragment).commit();
                        } else {
                            returnToMain();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;

            // Both steps wait 150 ms; the finishing check guards only the bottom navigation call.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    installBackKeyListener();

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ((MainActivity) getActivity()).hideBottomNavigation();
                    }
                }
            }, 150);

            // Recreate an open photo screen for the new orientation
            FragmentManager fragmentManager = ((MainActivity)getActivity()).getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("performance_take_photo_fragment_tag");
            if (fragment != null) {
                // Removal and re-add are two separate commits. A new CameraFragment is placed in
                // frame_content under the same tag, so nothing held by the old instance carries
                // over.
                fragmentManager.beginTransaction().remove(fragment).commit();

                ((MainActivity)getActivity()).getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_content, new CameraFragment(), "performance_take_photo_fragment_tag").commit();
            }
        }
    }
}
