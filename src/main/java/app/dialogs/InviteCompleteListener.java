/*
 * Continues an invite once the ID-token task finishes: on success it sends one POST to the invite
 * function through Volley, and on failure it only dismisses the loading dialog. Its fields hold
 * the dialogs, context, email and JSON body, which InviteRequest and both handlers read through
 * their parent reference.
 */
package app.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;

import auth.credential.AuthTokenResult;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles completion of the token-fetch task and dispatches the Volley request.
 */
final class InviteCompleteListener implements OnCompleteListener<AuthTokenResult>
{
    final FamilySharingDialog sharingDialog;
    final LoadingDialog loading;
    final Context context;
    final String email;
    final String requestBody;

    InviteCompleteListener(FamilySharingDialog sharingDialog, LoadingDialog loading,
                           Context context, String email, String requestBody)
    {
        this.sharingDialog = sharingDialog;
        this.loading = loading;
        this.context = context;
        this.email = email;
        this.requestBody = requestBody;
    }

    @Override
    public void onComplete(@NonNull Task<AuthTokenResult> task)
    {
        if (task.isSuccessful())
        {
            Request request = new InviteRequest(this, 1,
                    "https://functions.example/family_sharing_purchase/invite",
                    new InviteResponseHandler(this), new InviteErrorHandler(this), task);

            // A new request queue is created for each invite.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            // Initial timeout 0, one retry and backoff multiplier 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));

            requestQueue.add(request);
        }
        else
            loading.dismiss();
    }
}
