/*
 * On a Volley error, closes the loading and sharing dialogs and shows the error message under the
 * request-error title.
 */
package app.dialogs;

import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import app.resources.StringIds;

/**
 * Handles Volley error responses from the {@code invite} endpoint.
 */
final class InviteErrorHandler implements ErrorListener
{
    private final InviteCompleteListener parent;

    InviteErrorHandler(InviteCompleteListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        parent.loading.dismiss();
        parent.sharingDialog.dismissAnimated();

        MessageDialog dialog = new MessageDialog();
        // Appending an empty string turns a null message into the text null instead of passing
        // null.
        dialog.showDialog(parent.context, parent.context.getResources().getString(StringIds.request_error_title), error.getMessage() + "");
    }
}
