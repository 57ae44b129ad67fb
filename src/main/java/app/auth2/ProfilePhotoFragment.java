/*
 * Displays a candidate avatar image and lets the user open an editor on it or abandon it. The
 * source field, set through setSource before the view is built, picks the image. Value 1 loads
 * avatar.jpg from the app's files directory and value 2 loads photoUri; both go through Glide with
 * its memory and disk caches skipped. The edit action writes the shown bitmap back to avatar.jpg
 * and then adds an AvatarEditFragment on top. Back, close and the hardware back key all open the
 * same discard dialog, whose cancel callback runs finishEditing.
 */
package app.auth2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.dialogs.ActionDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

import com.norvotix.utils.AppUtils;

import java.io.FileOutputStream;

public class ProfilePhotoFragment extends Fragment {

    /**
     * Orientation of the last bound layout, recorded in onViewCreated. onConfigurationChanged
     * rebuilds the layout only when the new value differs, and updates this before rebuilding.
     */
    public int orientation;
    /**
     * bindViews reads this to choose the title and image, and it is passed on through
     * AvatarEditFragment.setMode. Any value other than 1 or 2 leaves the title and image as
     * inflated.
     */
    public int source;
    public Uri photoUri;

    public ProfilePhotoFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
        orientation = getResources().getConfiguration().orientation;
    }

    /**
     * Runs for the first view and again after each re-inflation. The edit listener therefore
     * always uses the avatarImage of the layout it was bound with.
     */
    private void bindViews(@NonNull View view) {
        RelativeLayout backLayout = view.findViewById(ResourceIds2.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiscardDialog();
            }
        });

        TextView titleText = view.findViewById(ResourceIds2.photoTitleText);
        final ImageView avatarImage = view.findViewById(ResourceIds2.avatarImage);
        switch (source) {
            case 1:
                titleText.setText(ResourceIds4.photoTitle);
                // Both caches are skipped, so each bind decodes the current avatar.jpg, including
                // one just rewritten by saveAvatar.
                Glide.with(getActivity())
                        .load(getActivity().getFilesDir().getAbsolutePath() + "/avatar.jpg")
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(avatarImage);
                break;
            case 2:
                titleText.setText(ResourceIds4.photoTitle);
                // dontAnimate shows the image at once, without Glide's default transition.
                Glide.with(getActivity())
                        .load(photoUri)
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(avatarImage);
                break;
        }

        ImageView backButton = view.findViewById(ResourceIds2.closeButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiscardDialog();
            }
        });

        ImageView editButton = view.findViewById(ResourceIds2.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown bitmap is saved before the editor is added. The editor is added over
                // this fragment rather than in place of it, with no animations, so this screen
                // stays in the container beneath it.
                saveAvatar(getActivity(), avatarImage);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                AvatarEditFragment fragment = new AvatarEditFragment();
                fragment.setMode(source);
                transaction.setCustomAnimations(0, 0);
                transaction.add(ResourceIds2.fragmentContainer, fragment, "performance_edit_photo_fragment_tag").commit();
            }
        });
    }

    /**
     * Builds a dialog with an empty title. Only the cancel callback leaves the screen, through
     * finishEditing. The confirm callback does nothing, and both callbacks return false.
     */
    private void showDiscardDialog() {
        ActionDialog actionDialog = new ActionDialog(getActivity());
        actionDialog.showSimple(
                "",
                getResources().getString(ResourceIds4.discardMessage),
                getResources().getString(ResourceIds4.discardConfirm),
                getResources().getString(ResourceIds4.discardCancel),
                false
        );
        actionDialog.setActionListeners(new ActionDialog.ActionListener() {
            @Override
            public boolean onConfirm() {
                return false;
            }

            @Override
            public boolean onCancel() {
                finishEditing();
                return false;
            }
        });
    }

    private void finishEditing() {
        if (getActivity() == null) {
            return;
        }

        // Source 1 came from the take-photo screen, which is removed (if still there) before
        // this one.
        if (source == 1) {
            AppUtils.showFragmentByTag(getActivity(), "performance_take_photo_fragment_tag", false);
        }

        // Passes this fragment to AppUtils.replaceFragmentWithTransition. It then hands back-key
        // handling to the profile edit fragment, if one is found under its tag.
        AppUtils.replaceFragmentWithTransition(getActivity(), this);

        ProfileEditFragment fragment = (ProfileEditFragment) getActivity().getSupportFragmentManager().findFragmentByTag("performance_edit_profile_fragment_tag");
        if (fragment != null) {
            fragment.installBackKeyListener();
        }
    }

    /**
     * A view must be focusable in touch mode and focused to receive key events. Only the release
     * of the back key opens the dialog and is consumed; the press and every other key return
     * false. Does nothing before the view exists.
     */
    public void registerKeyListener() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        showDiscardDialog();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 85 over avatar.jpg. Nothing is written when the view,
     * drawable or bitmap is null. Any exception is swallowed, such as a ClassCastException for a
     * drawable that is not a BitmapDrawable or an I/O failure. The stream is closed by
     * try-with-resources.
     */
    public void saveAvatar(Context context, ImageView avatarImage) {
        if (avatarImage == null || avatarImage.getDrawable() == null) {
            return;
        }

        try {
            Bitmap bitmap = ((BitmapDrawable) avatarImage.getDrawable()).getBitmap();
            if (bitmap != null) {
                try (FileOutputStream fos = new FileOutputStream(context.getFilesDir().getAbsolutePath() + "/avatar.jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                }
            }

        } catch (Exception ex) {
            //ignore
        }
    }

    /**
     * Must be called before the view is created, because bindViews reads source only when it runs.
     */
    public void setSource(int source) {
        this.source = source;
    }
    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * Every configuration change, not only a rotation, re-registers the key listener after 150 ms.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Restore the back key handling once the view has settled
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                registerKeyListener();
            }
        }, 150);

        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            try {
                // The root view serves as the container: its children are removed, and a newly
                // inflated layout is rebound and added back. A NullPointerException here is
                // ignored.
                ViewGroup container = (ViewGroup) getView();
                if (container != null && getActivity() != null) {
                    container.removeAllViewsInLayout();
                    View newView = onCreateView(getActivity().getLayoutInflater(), container, null);
                    if (newView != null) {
                        bindViews(newView);
                        container.addView(newView);
                    }
                }
            } catch (NullPointerException ex) {
                //ignore
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so callers add the returned view themselves, as
        // onConfigurationChanged does.
        return inflater.inflate(ResourceIds3.profilePhotoLayout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume, so the back key opens the discard dialog whenever this screen is
        // resumed.
        registerKeyListener();
    }

}
