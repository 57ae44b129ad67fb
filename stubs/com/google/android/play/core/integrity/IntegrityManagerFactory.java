// Stand-in for Play Integrity's IntegrityManagerFactory. The manager it makes always refuses: every
// token request fails with IntegrityServiceException(API_NOT_AVAILABLE), so no token is ever issued.
package com.google.android.play.core.integrity;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class IntegrityManagerFactory {
    /** Error code of the Integrity API: the API is not available on this device. */
    public static final int API_NOT_AVAILABLE = -1;

    private IntegrityManagerFactory() {
    }

    /**
     * Ignores context: every request to the returned manager fails, where the library's manager
     * asks Google Play for a token.
     */
    public static IntegrityManager create(Context context) {
        return new RefusingIntegrityManager();
    }

    static final class RefusingIntegrityManager implements IntegrityManager {
        @Override
        public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
            TaskCompletionSource<IntegrityTokenResponse> source = new TaskCompletionSource<>();
            if (request == null || request.nonce() == null) {
                source.setException(new IllegalArgumentException("Nonce is required"));
            } else {
                source.setException(new IntegrityServiceException(API_NOT_AVAILABLE,
                        "Integrity API error (" + API_NOT_AVAILABLE + "): Integrity API is not available."));
            }
            return source.getTask();
        }
    }
}
