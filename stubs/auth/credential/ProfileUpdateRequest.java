// Stand-in for Firebase Auth's UserProfileChangeRequest (the app imports it as
// auth.credential.ProfileUpdateRequest; the auth.ResourceRequest caller is pointed here): the display
// name and/or photo to set on the signed-in user. A value left unset is not changed.
package auth.credential;

import android.net.Uri;

public class ProfileUpdateRequest {
    private final String displayName;
    private final boolean displayNameSet;
    private final Uri photoUri;
    private final boolean photoUriSet;

    private ProfileUpdateRequest(String displayName, boolean displayNameSet, Uri photoUri, boolean photoUriSet) {
        this.displayName = displayName;
        this.displayNameSet = displayNameSet;
        this.photoUri = photoUri;
        this.photoUriSet = photoUriSet;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public boolean isDisplayNameSet() {
        return displayNameSet;
    }

    public boolean isPhotoUriSet() {
        return photoUriSet;
    }

    public static class Builder {
        private String displayName;
        private boolean displayNameSet;
        private Uri photoUri;
        private boolean photoUriSet;

        public Builder() {
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            this.displayNameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            this.photoUriSet = true;
            return this;
        }

        /** Same as setPhotoUri (the name the profile-picture upload uses). */
        public Builder setUri(Uri photoUri) {
            return setPhotoUri(photoUri);
        }

        public ProfileUpdateRequest build() {
            return new ProfileUpdateRequest(displayName, displayNameSet, photoUri, photoUriSet);
        }
    }
}
