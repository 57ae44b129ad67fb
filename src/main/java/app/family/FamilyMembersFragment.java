/*
 * Shows the members of one family-sharing subscription and lets the owner invite or remove
 * members. setOwnerAndSubscription must run before the view is created, because onViewCreated
 * builds the UI only when a subscription id is set. initViews wires the controls and first fills
 * the list from the members JSON cached in AppPreferences. fetchMembers then sends an
 * authenticated GET, stores the reply in that cache and rebuilds the list and header from it.
 * Removing a member goes through a confirmation dialog, revokeMember's POST and a fresh fetch. The
 * host is notified through the optional back, add and destroy listeners kept in one lazily created
 * ListenerHolder.
 */
package app.family;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;
import app.dialogs.ActionDialog;
import app.dialogs.FamilySharingDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;
import family.FamilyAdapter;
import model.MemberItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import auth.credential.x_2;
import auth.credential.AuthTokenResult;
import com.norvotix.R;

public class FamilyMembersFragment extends Fragment {

    private View rootView;
    /**
     * Taken from getActivity() in onViewCreated; the network callbacks and dialogs use it.
     */
    private Context context;

    private TextViewCustom headerText;

    /**
     * Theme text colour, swapped into HTML resource strings wherever they contain "#000000".
     */
    private String htmlColor;
    /**
     * Owners get the add control and hand back to the back listener; members leave through
     * openFamilyPicker, including after a request error.
     */
    private boolean owner;
    private String subscriptionId;
    /**
     * Ensures logFamilyInvite fires at most once per fragment instance, however often the list is
     * rebuilt.
     */
    private boolean membersNotified = false;

    private ListenerHolder callbacks;

    /**
     * Hands this fragment to AppUtils.replaceFragmentWithTransition; non-owners leave this way on
     * back, from the back control and after failed requests.
     */
    public void openFamilyPicker() {
        AppUtils.replaceFragmentWithTransition(getActivity(), this);
    }

    /**
     * Returns the same holder on every call, so the three setters fill a single shared object.
     */
    public ListenerHolder getOrCreateCallbacks() {
        if (callbacks != null) return callbacks;
        callbacks = new ListenerHolder();
        return callbacks;
    }

    /**
     * Each listener may stay null; every caller checks it before use.
     */
    public static class ListenerHolder {
        private BackListener backListener;
        private AddListener addListener;
        private DestroyListener destroyListener;
    }

    public interface BackListener {
        void onBack();
    }

    public interface AddListener {
        void onAdd();
    }

    public interface DestroyListener {
        void onDestroy2();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_members, container, false);
    }

    @Override
    public void onDestroy() {
        // The host is told before the fragment's own teardown runs.
        if (callbacks != null && callbacks.destroyListener != null) {
            callbacks.destroyListener.onDestroy2();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back is always consumed here: owners notify the back listener if one
                            // is set, and everyone else leaves through openFamilyPicker.
                            if (owner) {
                                if (callbacks != null && callbacks.backListener != null) {
                                    callbacks.backListener.onBack();
                                }
                            } else {
                                openFamilyPicker();
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The owner and subscription id must be set before onViewCreated, or initViews never runs.
     * Becoming the owner stores an empty family subscription offer id.
     */
    public void setOwnerAndSubscription(boolean owner, String subscriptionId) {
        this.owner = owner;
        this.subscriptionId = subscriptionId;

        if (this.owner) {
            AppPreferences.setFamilySubscriptionOfferId(context, "");
        }
    }

    public void setOnBackListener(BackListener backListener) {
        getOrCreateCallbacks().backListener = backListener;
    }

    public void setOnDestroyListener(DestroyListener destroyListener) {
        getOrCreateCallbacks().destroyListener = destroyListener;
    }

    public void setOnAddListener(AddListener addListener) {
        getOrCreateCallbacks().addListener = addListener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        context = getActivity();

        // With a null or empty subscription id the layout stays as inflated, with no listeners and
        // no list.
        if (subscriptionId != null && !subscriptionId.isEmpty()) {
            initViews();
        }
    }

    private void initViews() {
        htmlColor = AppUtils.getTextColorHex(context);

        View viewCheckBoxBack = rootView.findViewById(R.id.viewCheckBoxBack);
        headerText = rootView.findViewById(R.id.headerText);

        // The owner's back control is INVISIBLE, not GONE, so it keeps its place in the layout
        // while the header text becomes the add control.
        if (owner) {
            TextViewCustom title = rootView.findViewById(R.id.title);
            title.setText(context.getResources().getString(R.string.family_sharing));
            viewCheckBoxBack.setVisibility(View.INVISIBLE);
            headerText.setVisibility(View.VISIBLE);

            new AlphaTouchListener(headerText, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(@NonNull View v) {
                    if (callbacks != null && callbacks.addListener != null) {
                        callbacks.addListener.onAdd();
                    }

                    return false;
                }
            });
        } else {
            new AlphaTouchListener(viewCheckBoxBack, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(@NonNull View v) {
                    openFamilyPicker();

                    return false;
                }
            });
        }

        View sendInvite = rootView.findViewById(R.id.sendInvite);
        // Closing the invite dialog triggers a new fetch, so new invitations appear in the list.
        new AlphaTouchListener(sendInvite, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(@NonNull View v) {
                FamilySharingDialog dialog = new FamilySharingDialog();
                dialog.show(context, subscriptionId);
                dialog.setDismissListener(new FamilySharingDialog.DismissCallback() {
                    @Override
                    public void onDismissed() {
                        fetchMembers(context);
                    }
                });

                return false;
            }
        });

        // The cached list shows at once, and the fetch replaces it when the server replies.
        setupMembersList(context);
        fetchMembers(context);
    }

    /**
     * Builds the rows from the cached JSON: the header row first, then one row per "members" entry
     * that has a non-null "email". Any parse error ends the loop but keeps the rows already added.
     * For example, an entry without "accepted" throws in getBoolean and drops itself and every
     * later entry.
     */
    private ArrayList<MemberItem> loadMemberItems(Context context) {
        ArrayList<MemberItem> items = new ArrayList<>();

        // First row is the table header
        items.add(new MemberItem(true, null,
                context.getResources().getString(R.string.members), null,
                context.getResources().getString(R.string.status)));

        try {
            String membersString = AppPreferences.getFamilyMembers(context, subscriptionId);

            if (membersString != null) {
                JSONObject membersJsonObject = new JSONObject(membersString);

                if (!membersJsonObject.isNull("members")) {
                    JSONArray jsonArray = membersJsonObject.getJSONArray("members");

                    // Only an owner with at least one member triggers the invite log. The context
                    // is cast to AuthActivity, so the host must be one.
                    if (jsonArray.length() > 0 && owner && !membersNotified) {
                        membersNotified = true;
                        ((AuthActivity) context).logFamilyInvite();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = new JSONObject(jsonArray.get(i).toString());

                        if (!item.isNull("email")) {
                            // For uid, name and email, a null, an empty string or the literal text
                            // "null" in any letter case all become null. The status label comes
                            // from the boolean "accepted".
                            MemberItem member = new MemberItem(false,
                                    !item.isNull("uid") && !item.getString("uid").isEmpty() && !item.getString("uid").equalsIgnoreCase("null") ? item.getString("uid") : null,
                                    !item.isNull("name") && !item.getString("name").isEmpty() && !item.getString("name").equalsIgnoreCase("null") ? item.getString("name") : null,
                                    !item.isNull("email") && !item.getString("email").isEmpty() && !item.getString("email").equalsIgnoreCase("null") ? item.getString("email") : null,
                                    context.getResources().getString(item.getBoolean("accepted") ? R.string.accepted : R.string.pending));

                            items.add(member);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return items;
    }

    /**
     * Runs on first setup and after every successful fetch. Each call builds a fresh adapter and
     * click listener from the cache, then refreshes the header counts.
     */
    private void setupMembersList(Context context) {
        if (rootView == null || context == null) return;

        RecyclerView membersList = rootView.findViewById(R.id.membersList);
        membersList.setLayoutManager(new LinearLayoutManager(context));

        // Layout passes of the list are suppressed before the adapter is attached.
        membersList.suppressLayout(true);

        FamilyAdapter adapter = new FamilyAdapter(context, loadMemberItems(context));
        membersList.setAdapter(adapter);

        adapter.setListener(new MemberClickListener(this, context, adapter));

        updateHeader(context);
    }

    /**
     * Counts every cached member entry plus one for the owner, including entries the list skipped
     * for lacking an email. For example, with a maximum of 6 and 3 entries the count is 4, the
     * available count shows 2 and the invite row stays visible; with 5 entries the count reaches 6
     * and the row is hidden.
     */
    private void updateHeader(Context context) {
        if (rootView == null) return;

        ConfigLoader configLoader = new ConfigLoader();
        int maxMembers = configLoader.getMaxFamilyMembers(context);

        // The owner counts as one member
        int membersCount = 1;

        try {
            String membersString = AppPreferences.getFamilyMembers(context, subscriptionId);

            if (membersString != null) {
                JSONObject membersJsonObject = new JSONObject(membersString);

                if (!membersJsonObject.isNull("members")) {
                    JSONArray jsonArray = membersJsonObject.getJSONArray("members");

                    membersCount += jsonArray.length();
                }
            }
        } catch (Exception ignored) {
        }

        // Once anyone besides the owner exists, the owner's header switches to the manage-members
        // text.
        if (owner && membersCount > 1) {
            headerText.setText(context.getResources().getString(R.string.manage_members));
        }

        TextViewCustom maxMembersText = rootView.findViewById(R.id.maxMembersCount);
        TextViewCustom availableMembersText = rootView.findViewById(R.id.availableMembersCount);

        View inviteLayout = rootView.findViewById(R.id.inviteLayout);

        maxMembersText.setTextHtml(context.getResources().getString(R.string.max_member_info, String.valueOf(maxMembers)).replace("#000000", htmlColor));
        availableMembersText.setTextHtml(context.getResources().getString(R.string.available_member_info, String.valueOf(maxMembers - membersCount)).replace("#000000", htmlColor));

        // Uses >= so the invite row also hides when the cache holds more members than the maximum
        // allows.
        inviteLayout.setVisibility(membersCount >= maxMembers ? View.GONE : View.VISIBLE);
    }

    /**
     * Asynchronous and fire-and-forget. Nothing happens without a signed-in user or when the token
     * task fails, and any exception thrown while starting the work is swallowed.
     */
    private void fetchMembers(Context context) {
        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            x_2 firebaseUser = mAuth.f();

            if (firebaseUser != null) {
                Task<AuthTokenResult> task = firebaseUser.k0(true);
                task.addOnCompleteListener(new OnCompleteListener<AuthTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthTokenResult> task) {
                        if (task.isSuccessful()) {
                            String url = "https://functions.example/family_sharing_purchase/family-members/" + subscriptionId;

                            // Method 0 is GET in Volley, which is why getBody below returns null.
                            Request stringRequest = new StringRequest(0, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (response == null) return;

                                    response += "";

                                    try {
                                        JSONObject membersJsonObject = new JSONObject(response);

                                        // Only a reply with a "members" key is cached and shown;
                                        // other JSON, or unparseable text, leaves the cache and
                                        // the list as they were.
                                        if (!membersJsonObject.isNull("members")) {
                                            AppPreferences.setFamilyMembers(context, subscriptionId, response);
                                            setupMembersList(context);
                                        }
                                    } catch (JSONException ignored) {
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    String messageValue = error.getMessage();

                                    // A non-owner with a described error is sent away from this
                                    // screen; the dialog below still opens with the same message.
                                    if (!owner && messageValue != null && !messageValue.isEmpty()) {
                                        openFamilyPicker();
                                    }

                                    String errorMessage = "onErrorResponse: " + error.getMessage() + " " + (error.getCause() != null ? error.getCause() : "");

                                    // Errors without a message are not shown to the user.
                                    if (messageValue != null && !messageValue.isEmpty()) {
                                        MessageDialog dialog = new MessageDialog();
                                        dialog.showDialog(context, context.getResources().getString(R.string.no_connection), messageValue);
                                    }
                                }
                            }) {
                                @Override
                                public byte[] getBody() {
                                    return null;
                                }

                                @Override
                                public String getBodyContentType() {
                                    return "application/json; charset=utf-8";
                                }

                                @Override
                                public Map<String, String> getHeaders() {
                                    Map<String, String> params = new HashMap<>();

                                    // The header is built when the request is sent, from the token
                                    // task that has already completed.
                                    params.put("Authorization", "Bearer " + task.getResult().c());

                                    return params;
                                }
                            };

                            // Each call creates its own request queue.
                            RequestQueue requestQueue = Volley.newRequestQueue(context);
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
                            requestQueue.add(stringRequest);
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the revoke for one email, then refetches so the list and counts follow the server. An
     * empty or null email shows a generic error dialog and sends nothing.
     */
    private void revokeMember(Context context, String memberEmail) {
        if (context == null) return;

        if (memberEmail == null || memberEmail.isEmpty()) {
            MessageDialog memberDialog = new MessageDialog();
            memberDialog.showDialog(context, context.getResources().getString(R.string.error), context.getResources().getString(R.string.something_went_wrong));

            return;
        }

        try {
            LoadingDialog loadingDialog = new LoadingDialog();
            // The loading dialog is dismissed on success, on a network error and when the token
            // task fails.
            loadingDialog.show(context);

            // The body carries the member email and this fragment's subscription id.
            JSONObject requestBodyObject = new JSONObject();
            requestBodyObject.put("email", memberEmail);
            requestBodyObject.put("subscriptionId", subscriptionId);

            String requestBody = requestBodyObject.toString();

            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            x_2 firebaseUser = mAuth.f();

            if (firebaseUser != null) {
                Task<AuthTokenResult> task = firebaseUser.k0(true);
                task.addOnCompleteListener(new OnCompleteListener<AuthTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthTokenResult> task) {
                        if (task.isSuccessful()) {
                            String url = "https://functions.example/family_sharing_purchase/revoke";

                            // Method 1 is POST in Volley, and the JSON body below goes with it.
                            Request stringRequest = new StringRequest(1, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    loadingDialog.dismiss();

                                    String response_new = response + "";

                                    MessageDialog memberDialog = new MessageDialog();
                                    // The response body is not read: any successful reply counts
                                    // as revoked.
                                    memberDialog.showDialog(context, context.getResources().getString(R.string.delete_member), context.getResources().getString(R.string.revoked_message, memberEmail).replace("#000000", htmlColor));

                                    fetchMembers(context);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    loadingDialog.dismiss();

                                    String messageValue = error.getMessage();

                                    if (!owner && messageValue != null && !messageValue.isEmpty()) {
                                        openFamilyPicker();
                                    }

                                    String errorMessage = "onErrorResponse: " + error.getMessage() + " " + (error.getCause() != null ? error.getCause() : "");

                                    if (messageValue != null && !messageValue.isEmpty()) {
                                        MessageDialog dialog = new MessageDialog();
                                        dialog.showDialog(context, context.getResources().getString(R.string.no_connection), messageValue);
                                    }
                                }
                            }) {
                                @Override
                                public byte[] getBody() {
                                    return requestBody.getBytes(StandardCharsets.UTF_8);
                                }

                                @Override
                                public String getBodyContentType() {
                                    return "application/json; charset=utf-8";
                                }

                                @Override
                                public Map<String, String> getHeaders() {
                                    Map<String, String> params = new HashMap<>();

                                    params.put("Authorization", "Bearer " + task.getResult().c());

                                    return params;
                                }
                            };

                            RequestQueue requestQueue = Volley.newRequestQueue(context);
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
                            requestQueue.add(stringRequest);
                        } else {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        } catch (
                JSONException ignored) {
        }
    }

    /**
     * Opens the delete confirmation for a tapped row. It keeps the adapter and position so the row
     * can be removed locally.
     */
    private class MemberClickListener implements FamilyAdapter.PhotoClickListener {

        private final Context context;
        private final FamilyMembersFragment fragment;
        private final FamilyAdapter adapter;

        public MemberClickListener(FamilyMembersFragment fragment, Context context, FamilyAdapter adapter) {
            this.fragment = fragment;
            this.context = context;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(MemberItem member, int position) {
            ActionDialog dialog = new ActionDialog(context);
            // The dialog message names the member's email, coloured with the fragment's theme
            // colour.
            dialog.showSimple(context.getResources().getString(R.string.delete_member),
                    context.getResources().getString(R.string.delete_message, member.getEmail()).replace("#000000", fragment.htmlColor),
                    context.getResources().getString(R.string.do_delete),
                    context.getResources().getString(R.string.cancel),
                    false);

            dialog.setActionListeners(new ConfirmRemoveListener(this, member, position));
        }
    }

    /**
     * Carries the chosen member and its row position from the click into the dialog's callbacks.
     */
    private class ConfirmRemoveListener implements ActionDialog.ActionListener {

        private final MemberClickListener outer;
        private final MemberItem member;
        private final int position;

        public ConfirmRemoveListener(MemberClickListener outer, MemberItem member, int position) {
            this.outer = outer;
            this.member = member;
            this.position = position;
        }

        @Override
        public boolean onConfirm() {
            return false;
        }

        @Override
        public boolean onCancel() {
            // The revoke runs from onCancel. The row at the stored position is removed at once,
            // without waiting for the server; a successful revoke then refetches and rebuilds the
            // list.
            outer.fragment.revokeMember(outer.context, member.getEmail());
            outer.adapter.removeItem(position);

            return false;
        }
    }
}
