/*
 * Turns the invite endpoint's plain-text integer reply into a titled message dialog after closing
 * the loading and sharing dialogs. Codes 2 to 10 each choose their own title and text, taken from
 * string resources except codes 3, 4 and 7, which use fixed English text; any other code gets the
 * default title and text.
 */
package app.dialogs;

import app.integrity.ConfigLoader;
import com.android.volley.Response.Listener;
import app.resources.StringIds;

/**
 * Parses the {@code invite} endpoint response (an integer status code) and displays the matching dialog.
 */
final class InviteResponseHandler implements Listener
{
    private final InviteCompleteListener parent;

    InviteResponseHandler(InviteCompleteListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onResponse(Object response)
    {
        // Volley passes the body as an Object; the cast relies on the StringRequest delivering a
        // String.
        handleResponse((String) response);
    }

    public void handleResponse(String response)
    {
        parent.loading.dismiss();
        // Integer.parseInt throws NumberFormatException for anything but a bare integer, e.g. " 2"
        // with a leading space.
        int code = Integer.parseInt(response);

        parent.sharingDialog.dismissAnimated();

        String title;
        String message;
        switch (code) {
            case 2:
                title = parent.context.getResources().getString(StringIds.family_invite_code2_title);
                // Code 2 and the default case insert the email, then replace the literal #000000
                // in the resource text with the sharing dialog's text colour hex.
                message = parent.context.getResources().getString(StringIds.family_invite_code2_text, parent.email).replace("#000000", parent.sharingDialog.textColorHex);
                break;
            case 3:
                title = parent.context.getResources().getString(StringIds.family_invite_error_title);
                message = "Subscription id not found.";
                break;
            case 4:
                title = parent.context.getResources().getString(StringIds.family_invite_error_title);
                message = "Subscription id is not part of the family.";
                break;
            case 5:
                title = parent.context.getResources().getString(StringIds.family_invite_code5_title);
                // Code 5 formats its text with a value from ConfigLoader, converted to a String
                // first.
                message = parent.context.getResources().getString(StringIds.family_invite_code5_text, String.valueOf(new ConfigLoader().getValue(parent.context)));
                break;
            case 6:
                title = parent.context.getResources().getString(StringIds.family_invite_code6_title);
                message = parent.context.getResources().getString(StringIds.family_invite_code6_text);
                break;
            case 7:
                title = parent.context.getResources().getString(StringIds.family_invite_error_title);
                message = "You need to be login.";
                break;
            case 8:
                title = parent.context.getResources().getString(StringIds.family_invite_code8_title);
                message = parent.context.getResources().getString(StringIds.family_invite_code8_text);
                break;
            case 9:
                title = parent.context.getResources().getString(StringIds.family_invite_error_title);
                message = parent.context.getResources().getString(StringIds.family_invite_invalid_email);
                break;
            case 10:
                title = parent.context.getResources().getString(StringIds.family_invite_code10_title);
                message = parent.context.getResources().getString(StringIds.family_invite_code10_text);
                break;
            // Covers 0, 1, negative values and anything above 10.
            default:
                title = parent.context.getResources().getString(StringIds.family_invite_default_title);
                message = parent.context.getResources().getString(StringIds.family_invite_default_text, parent.email).replace("#000000", parent.sharingDialog.textColorHex);
                break;
        }

        MessageDialog dialog = new MessageDialog();
        dialog.showDialog(parent.context, title, message);
    }
}
