/*
 * Connects the camera permission dialog's cancel callback to CameraFragment.requestClose, so
 * cancelling that dialog closes the camera screen.
 */
package app.auth2;

import app.dialogs.MessageDialog;

public class CameraPermissionCallback implements MessageDialog.CancelListener {
    private final CameraFragment cameraFragment;

    public CameraPermissionCallback(CameraFragment fragment) {
        cameraFragment = fragment;
    }

    @Override
    public void onCancel2() {
        CameraFragment.requestClose(cameraFragment);
    }
}
