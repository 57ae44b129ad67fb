/*
 * Shows a dialog of profile photo options: gallery, camera, remove and cancel. The remove option
 * appears only when big.png exists in the app files directory when the dialog is shown. The
 * context must be a MainActivity, because the gallery, camera and remove actions cast it; gallery
 * results return to that activity with request code 911. Remove calls uploadProfileImages, deletes
 * the local big.png, avatar.jpg and normal.png, and then asks the edit-profile fragment, if one is
 * present, to refresh. Each option dismisses the dialog after its work.
 */
package app.auth2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.firebase.storage.FirebaseStorage;

import java.io.File;

import app.integrity.AlphaTouchListener;
import app.dialogs.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import auth.credential.x_2;
import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;

public class PhotoPickerDialog extends BaseDialog {

    public final Context context;

    public PhotoPickerDialog(Context context) {
        this.dialog = new Dialog(context);
        this.context = context;
    }

    public void uploadProfileImages(Activity activity) {
        try {
            x_2 user = ((AuthActivity) activity).getCurrentUser();
            if (user != null && !user.isAnonymous()) {
                String userUid = AppUtils.getCorrectUid(activity, user);
                int language = AppUtils.getUserLanguage(activity);
                if (language != 0) {
                    FirebaseStorage storage = FirebaseStorage.getInstance("gs://storage.example");

                    File bigFile = new File(activity.getFilesDir().getAbsolutePath() + "/big.png");
                    if (bigFile.exists()) {
                        Uri photoUri = Uri.fromFile(bigFile);
                        // getLastPathSegment of a file Uri is the bare file name, so the path ends
                        // in "big.png".
                        storage.getReference().child("profile/" + userUid + "/" + photoUri.getLastPathSegment()).f();
                    }
                    File normalFile = new File(activity.getFilesDir().getAbsolutePath() + "/normal.png");
                    if (normalFile.exists()) {
                        Uri photoUri = Uri.fromFile(normalFile);
                        storage.getReference().child("profile/" + userUid + "/" + photoUri.getLastPathSegment()).f();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses at once, without the animation used by showAnimated.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * animate chooses between BaseDialog's showAnimated and a plain show.
     */
    public void show(boolean animate) {
        if (((Activity) context).isFinishing()) return;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceIds3.photoPickerDialog);

        setupWindow();

        RelativeLayout gallery = (RelativeLayout) dialog.findViewById(ResourceIds2.galleryButton);
        new AlphaTouchListener(gallery, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                try {
                    // Opens an image picker over external images, with the result sent to
                    // MainActivity with request code 911. If starting it throws, for example
                    // because no app can handle it, the error is ignored and the dialog still
                    // closes.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    ((MainActivity) context).startActivityForResult(intent, 911);
                } catch (Exception e) {
                }
                dismissDialog();
                return false;
            }
        });
        RelativeLayout camera = (RelativeLayout) dialog.findViewById(ResourceIds2.cameraButton);
        new AlphaTouchListener(camera, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // The fragment is added, not replaced, so it sits over the current content in
                // fragmentContainer under its tag.
                CameraFragment fragment = new CameraFragment();
                ((MainActivity) context).getSupportFragmentManager().beginTransaction().add(ResourceIds2.fragmentContainer, fragment, "performance_take_photo_fragment_tag").commit();
                dismissDialog();
                return false;
            }
        });
        final File bigFile = new File(context.getFilesDir().getAbsolutePath() + "/big.png");
        // The remove option is wired and made visible only when big.png exists at the moment show
        // runs.
        if (bigFile.exists()) {
            RelativeLayout remove = (RelativeLayout) dialog.findViewById(ResourceIds2.removeButton);
            remove.setVisibility(View.VISIBLE);
            new AlphaTouchListener(remove, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View v) {
                    try {
                        // Called before the deletes, because that method only acts on files that
                        // still exist.
                        uploadProfileImages((Activity) context);
                        bigFile.delete();
                        File avatar = new File(context.getFilesDir().getAbsolutePath() + "/avatar.jpg");
                        if (avatar.exists()) {
                            avatar.delete();
                        }
                        File normal = new File(context.getFilesDir().getAbsolutePath() + "/normal.png");
                        if (normal.exists()) {
                            normal.delete();
                        }
                        // The edit-profile fragment is found by tag and cast to
                        // ProfileEditFragment; if it is absent, no refresh happens.
                        Fragment fragment = ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("performance_edit_profile_fragment_tag");
                        if (fragment != null) {
                            ((ProfileEditFragment) fragment).refreshProfile();
                        }
                    } catch (Exception e) {
                    }
                    dismissDialog();
                    return false;
                }
            });
        }
        LinearLayout cancel = (LinearLayout) dialog.findViewById(ResourceIds2.cancelButton);
        new AlphaTouchListener(cancel, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                dismissDialog();
                return false;
            }
        });
        if (animate) showAnimated();
        else dialog.show();
    }

}
