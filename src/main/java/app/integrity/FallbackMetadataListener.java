/*
 * Handles a successful metadata lookup for the fallback file by passing it to the manager's
 * staleness check, with the context that the failed language load used.
 */
package app.integrity;

import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

public class FallbackMetadataListener implements OnSuccessListener<StorageMetadata> {

    public final FallbackLoadFailureListener loader;
    public final StorageReference storage;

    public FallbackMetadataListener(FallbackLoadFailureListener loader, StorageReference storage) {
        this.loader = loader;
        this.storage = storage;
    }

    @Override
    public void onSuccess(StorageMetadata storageMetadata) {
        // The local name is the saved language id rather than the fallback name, so the fallback
        // content lands where later reads of the language file look first.
        loader.manager.downloadIfStale(loader.context, storage, storageMetadata, String.valueOf(AppUtils.getSavedLanguageId(loader.context)));
    }
}
