package app.integrity;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.StorageReference;

public class FallbackLoadFailureListener implements OnFailureListener {
    public final VideoTutorialManager manager;
    public final StorageReference rootRef;
    public final Context context;
    public final StorageReference fileRef;

    public FallbackLoadFailureListener(VideoTutorialManager manager, StorageReference rootRef, Context context, final StorageReference fileRef) {
        this.manager = manager;
        this.rootRef = rootRef;
        this.context = context;
        this.fileRef = fileRef;
    }

    // Falls back to the 16.json tutorial file when the language-specific one cannot be loaded.
    @Override
    public void onFailure(Exception e) {
        String error = e.getMessage() + "";
        // The fallback is always the "16" file, whatever the saved language is.
        final StorageReference folEnRef = rootRef.child(String.format("tutorials/android/%s.json", 16));

        // The download is stored under the saved language id, not "16", so later reads find it at
        // the language's own path.
        folEnRef.getMetadata()
                .addOnSuccessListener(new FallbackMetadataListener(this, folEnRef));

        // The error callback fires only when the fallback file cannot be loaded either.
        folEnRef.getMetadata()
                .addOnFailureListener(new FallbackErrorListener(this));
    }
}
