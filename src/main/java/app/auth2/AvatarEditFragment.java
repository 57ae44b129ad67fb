/*
 * Lets the user frame a stored photo and save it as the avatar. bindViews decodes avatar.jpg from
 * the app's files directory into the editPhoto view. The done button renders that view into a
 * bitmap, saveAvatar writes two scaled PNGs, and the fragment tagged
 * performance_edit_profile_fragment_tag is refreshed before the photo screens go away. The back
 * row, the exit icon and the hardware Back key all lead to showExitDialog, whose cancel action
 * leaves without saving. setMode must be called before the view is created because bindViews reads
 * mode, and a rotation inflates and binds the layout again.
 */
package app.auth2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialogs.ActionDialog;
import events.ActionEvent;
import com.norvotix.R;

import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.linearLayout.imageView.TouchImageView;

import org.greenrobot.eventbus.EventBus;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarEditFragment extends Fragment {
    /**
     * Orientation at the last bind; onConfigurationChanged compares against it so the layout is
     * rebuilt only when the orientation actually changes.
     */
    public int orientation;
    /**
     * Read only in bindViews to pick the title; any value other than 1 or 2 keeps the title text
     * from the layout.
     */
    public int mode;
    /**
     * Kept as a field so getCapturedBitmap can render whatever this view currently shows.
     */
    public TouchImageView photoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_avatar_edit, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        installBackKeyListener();
    }

    /**
     * The root view has to be focusable and focused to get key events. Only the release of Back is
     * consumed, so the press and all other keys pass on. This runs again after a configuration
     * change because the view tree may have been rebuilt.
     */
    private void installBackKeyListener() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        showExitDialog();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);

        // Recorded after binding so the first onConfigurationChanged has something to compare
        // against.
        orientation = getResources().getConfiguration().orientation;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private void bindViews(View view) {
        RelativeLayout back = view.findViewById(R.id.back);
        back.setOnClickListener(view1 -> showExitDialog());
        TextView title = view.findViewById(R.id.title);

        switch (mode) {
            case 1: {
                title.setText(R.string.button_edit_normal);
                break;
            }
            case 2: {
                title.setText(R.string.button_edit_normal);
                break;
            }
        }

        photoView = view.findViewById(R.id.editPhoto);
        if (getActivity() != null) {
            // If the file is missing or cannot be decoded, decodeFile returns null and the view
            // keeps whatever image the layout gives it.
            final Bitmap bitmap = BitmapFactory.decodeFile(getActivity().getFilesDir().getAbsolutePath() + "/" + "avatar.jpg");
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            }
        }

        ImageView backBtn = view.findViewById(R.id.btn_exit_photo);
        backBtn.setOnClickListener(view1 -> showExitDialog());

        ImageView uploadBtn = view.findViewById(R.id.btn_done_photo);
        uploadBtn.setOnClickListener(view1 -> {
            if (getActivity() != null) {
                // The capture is taken before any screen is dismissed, while photoView still has
                // its laid-out size.
                saveAvatar(getActivity(), getCapturedBitmap());
                Fragment profileFragment = getActivity().getSupportFragmentManager().findFragmentByTag("performance_edit_profile_fragment_tag");
                if (profileFragment != null) {
                    // The cast assumes the fragment under that tag is a ProfileEditFragment.
                    // refreshProfile reloads the big.png written just above, and the Back handler
                    // is reinstalled because that screen is about to take focus again.
                    ProfileEditFragment profileEditFragment = (ProfileEditFragment) profileFragment;
                    profileEditFragment.refreshProfile();
                    profileEditFragment.installBackKeyListener();
                }

                // Removes the take and show photo screens at once and the edit screen with the
                // closing transition, then posts event 104.
                AppUtils.showFragmentByTag(getActivity(), "performance_take_photo_fragment_tag", false);
                AppUtils.showFragmentByTag(getActivity(), "performance_show_photo_fragment_tag", false);
                AppUtils.showFragmentByTag(getActivity(), "performance_edit_photo_fragment_tag", true);
                EventBus.getDefault().postSticky(new ActionEvent(104));
            }
        });
    }

    public final Bitmap getCapturedBitmap() {
        // The bitmap has the view's current pixel size. A view that has not been laid out yet has
        // a width or height of 0, and createBitmap throws IllegalArgumentException for that.
        Bitmap bitmap = Bitmap.createBitmap(photoView.getWidth(),
                photoView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints the view as displayed, so the saved image is what the frame shows, not the
        // original file.
        photoView.draw(canvas);
        return bitmap;
    }

    // Stores the edited photo in a large and a small square size
    public void saveAvatar(Activity activity, Bitmap bitmap) {
        // Example: a 1080x1080 capture becomes files of 512x512 and 64x64; the capture is the square
        // frame (editPhoto) the user sees.
        saveScaledPng(activity, bitmap, 512, "big.png");
        saveScaledPng(activity, bitmap, 64, "normal.png");
        AppUtils.loadProfileImages(activity, true);
    }

    /**
     * Does the same dismissal as the done button, but without saving, refreshing the profile texts
     * or posting an event.
     */
    private void finishPhotoEdit() {
        if (getActivity() != null) {
            Fragment profileFragment = getActivity().getSupportFragmentManager().findFragmentByTag("performance_edit_profile_fragment_tag");
            if (profileFragment != null) {
                ((ProfileEditFragment)profileFragment).installBackKeyListener();
            }

            AppUtils.showFragmentByTag(getActivity(), "performance_take_photo_fragment_tag", false);
            AppUtils.showFragmentByTag(getActivity(), "performance_show_photo_fragment_tag", false);
            AppUtils.showFragmentByTag(getActivity(), "performance_edit_photo_fragment_tag", true);
        }
    }

    /**
     * Scales to size by size whatever the aspect ratio, so a 1080x720 capture saved at 64 is
     * stretched to 64x64. PNG is lossless, so the quality value 85 has no effect. The whole image
     * is compressed in memory first and then written to the files directory. createNewFile does
     * nothing if the file exists, and FileOutputStream truncates it, so an older file is replaced.
     */
    public void saveScaledPng(Context context, Bitmap bitmap, int size, String filename) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, size, size, true);

            scaledBmp.compress(Bitmap.CompressFormat.PNG, 85, baos);
            File f = new File(context.getFilesDir() + "/" + filename);
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(baos.toByteArray());
            fos.close();

        } catch (IOException e){

        }
    }

    /**
     * Does nothing while the activity is finishing. onCancel leaves the editor through
     * finishPhotoEdit, and onConfirm takes no action here.
     */
    public final void showExitDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ActionDialog exitDialog = new ActionDialog(getActivity());
            exitDialog.showSimple("", getResources().getString(R.string.exit_photo_title), getResources().getString(R.string.exit_photo_exit), getResources().getString(R.string.exit_photo_message), false);
            exitDialog.setActionListeners(new ActionDialog.ActionListener() {
                @Override
                public boolean onConfirm() {
                    return false;
                }

                @Override
                public boolean onCancel() {
                    finishPhotoEdit();
                    return false;
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs 150 ms later on every configuration change, not only on rotation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                installBackKeyListener();
            }
        }, 150);

        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;

            try {
                ViewGroup rootView = (ViewGroup) getView();
                if (rootView != null && getActivity() != null) {
                    // removeAllViewsInLayout clears the children without requesting a layout. The
                    // new layout is inflated against rootView but not attached, then bound and
                    // added. Because bindViews decodes avatar.jpg again, framing done in the old
                    // view is not carried over.
                    rootView.removeAllViewsInLayout();

                    View view = this.onCreateView(getActivity().getLayoutInflater(), rootView, null);
                    if (view != null) {
                        bindViews(view);
                        rootView.addView(view);
                    }
                }
            } catch (NullPointerException ignored){}
        }
    }
}
