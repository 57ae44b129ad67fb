/*
 * Shows a live camera preview, saves one shot to the app's files directory, and then hands off to
 * a photo screen. onViewCreated binds views and either starts the camera or asks for CAMERA
 * permission, whose answer flows through onRequestPermissionsResult to onPermissionResult.
 * startCamera waits on the ProcessCameraProvider future, and on the main thread bindUseCases ties
 * preview, analysis and capture use cases to this fragment's lifecycle. The back row, the back
 * key, a denied permission and a saved photo all leave through closeAndReturn, which removes this
 * fragment and gives the edit-profile screen its back-key handling again.
 */
package app.auth2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.dialogs.MessageDialog;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import h0.CameraSelector;
import h0.ImageAnalysis;
import h0.ImageCapture;
import h0.ImageCaptureException;
import h0.Preview;

import com.norvotix.utils.AppUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.concurrent.ExecutionException;

import com.google.common.util.concurrent.ListenableFuture;

public class CameraFragment extends Fragment {
    /**
     * Both views are looked up in bindViews. previewView is cleared in onDestroyView.
     */
    public PreviewView previewView;
    public ImageView captureButton;

    /**
     * Pending provider lookup started by startCamera. It is cancelled and cleared when the view is
     * destroyed.
     */
    public ListenableFuture cameraFuture;

    /**
     * Static entry that CameraPermissionCallback uses to reach the private close path.
     */
    public static void requestClose(CameraFragment fragment) {
        fragment.closeAndReturn();
    }

    private void closeAndReturn() {
        if (getActivity() != null) {
            // Removal happens first. Then, if the edit-profile screen is still present under its
            // tag, its back-key listener is installed again so that screen handles back once this
            // one is gone. The lookup casts to ProfileEditFragment, so that tag must only ever
            // hold that type.
            AppUtils.removeFragment(getActivity(), this);

            Fragment tmpFragment = getActivity().getSupportFragmentManager().findFragmentByTag("performance_edit_profile_fragment_tag");
            if (tmpFragment != null) {
                ((ProfileEditFragment)tmpFragment).installBackKeyListener();
            }
        }
    }

    private void bindViews(View view) {
        previewView = view.findViewById(ViewIds.cameraPreview);
        captureButton = view.findViewById(ViewIds.captureButton);

        RelativeLayout backButton = view.findViewById(ViewIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndReturn();
            }
        });
    }

    private void startCamera() {
        if (getActivity() != null) {
            // The capture button becomes visible before the provider is ready, but it only gets a
            // click handler once bindUseCases runs.
            captureButton.setVisibility(View.VISIBLE);

            cameraFuture = ProcessCameraProvider.getInstance(getActivity());
            cameraFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The listener runs on the main executor after the future completes, so
                        // get does not block here. If onDestroyView has already cleared the field,
                        // the resulting NullPointerException is caught and the camera is never
                        // bound.
                        ProcessCameraProvider cameraProvider = (ProcessCameraProvider) cameraFuture.get();
                        bindUseCases(cameraProvider);
                    } catch (ExecutionException | InterruptedException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }, ContextCompat.getMainExecutor(getActivity()));
        }
    }

    public void enableBackKey() {
        if (getView() != null) {
            // Key events reach the root only while it holds focus, which is why it is made
            // focusable in touch mode and asked for focus first.
            this.getView().setFocusableInTouchMode(true);
            this.getView().requestFocus();
            this.getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of back closes the screen and is consumed. The key-down and
                    // every other key return false.
                    if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        closeAndReturn();
                        return true;
                    }

                    return false;
                }
            } );
        }
    }

    public final void bindUseCases(ProcessCameraProvider cameraProvider) {
        if (getActivity() != null) {
            // Each call builds a new selector, preview and capture use case. The display rotation
            // is read once, here, when the capture use case is built.
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(0).build();

            Preview preview = new Preview.Builder().build();

            ImageCapture imageCapture = new ImageCapture.Builder()
                    .n(getActivity().getWindowManager()
                            .getDefaultDisplay()
                            .getRotation())
                    .build();

            captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        // Every capture targets the same avatar.jpg path under filesDir, and the
                        // save callback is delivered on the main executor.
                        File avatar = new File(getActivity().getFilesDir().getAbsolutePath() + "/avatar.jpg");
                        ImageCapture.OutputFileOptions.Builder options = new ImageCapture.OutputFileOptions.Builder(avatar);

                        imageCapture.takePicture(options.build(), ContextCompat.getMainExecutor(getActivity()), new ImageCapture.OnImageSavedCallback() {
                            @Override
                            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                                // A capture finishing after detach has nothing left to open.
                                if (getActivity() == null) {
                                    return;
                                }
                                // The photo screen is committed with no animation and source 1
                                // before closeAndReturn removes this screen.
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                ProfilePhotoFragment fragment = new ProfilePhotoFragment();
                                fragment.setSource(1);
                                transaction.setCustomAnimations(0, 0);
                                transaction.add(ViewIds.fragmentContainer, fragment, "performance_show_photo_fragment_tag").commit();

                                closeAndReturn();
                            }

                            @Override
                            public void onError(ImageCaptureException exception) {

                            }
                        });
                    }
                }
            });

            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().f(0).build();
            // The preview draws into previewView through its surface provider, which is set before
            // binding.
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            // Binding to the fragment itself, not to its view lifecycle owner, ties the camera to
            // the fragment's own start and stop. All three use cases are bound in one call.
            cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, imageCapture, preview);
        }
    }

    public final boolean hasCameraPermission() {
        // Also false when detached, not only when the permission is missing.
        return getActivity() != null && ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public final void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            startCamera();
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            MessageDialog dialog = new MessageDialog();
            dialog.setCancelListener(new CameraPermissionCallback(CameraFragment.this));
            dialog.showDialog(getActivity(), getResources().getString(StringIds.cameraPermissionTitle), getResources().getString(StringIds.cameraPermissionMessage));
        } else {
            closeAndReturn();
        }
    }

    public final void requestCameraPermission() {
        // The request is made during onViewCreated; the answer comes to onRequestPermissionsResult
        // (fragment 1.2.5 has no registerForActivityResult / RequestPermission contract).
        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
    }

    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored.
     */
    public static final int CAMERA_PERMISSION_REQUEST = 1201;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array, which arrives when the request is interrupted, counts
            // as denied.
            onPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(LayoutIds.cameraFragment, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (cameraFuture != null) {
            // With the future cancelled and the field cleared, the pending listener finds nothing
            // to read and does not bind.
            cameraFuture.cancel(true);
            cameraFuture = null;
        }

        previewView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so the root takes focus and gets the back-key listener again every
        // time the fragment comes back.
        this.enableBackKey();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);

        // Permission is checked each time the view is created. Without it, the camera starts only
        // after a grant reaches onPermissionResult.
        if (hasCameraPermission()) {
            startCamera();
        } else {
            requestCameraPermission();
        }
    }
}
