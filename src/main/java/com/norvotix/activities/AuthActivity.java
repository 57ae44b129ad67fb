/*
 * Drives account sign-in, sign-up, email verification, email change, password reset and sign-out,
 * and holds the analytics logging that other screens call. Most provider entry points record
 * requestType, set signingIn and show the shared progress dialog. Successful Firebase sign-ins end
 * in handleSignIn, which settles the user id and calls completeSignIn. completeSignIn runs
 * doSignInJob, but first asks whether to sync when finishSignIn earlier set the static
 * pendingSignUp flag for the same account; new email accounts instead go through sendVerifyEmail
 * and reach doSignInJob once the merge dialog closes. Most failures funnel into handleAuthError,
 * which turns Firebase message text into dialogs. refreshUserCreationTime lazily creates
 * firebaseAuth and setRequestType builds the Google and Facebook clients, so both must run before
 * the flows that use them.
 */
package com.norvotix.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import auth.credential.AuthProvider;
import auth.AuthResult;
import auth.credential.AuthTokenResult;
import auth.credential.x_2;
import auth.FacebookProviderFactory;
import auth.GoogleProviderFactory;
import auth.PlatformTypeProvider;
import auth.credential.PlayGamesProviderFactory;

import base.BaseActivity;

import app.request.ActivityResultHandler;
import app.request.RequestException;
import app.request.RequestLifecycleListener;

import pj.n_2;
import pj.u_2;

import hi.g_2;

import com.facebook.AccessToken;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.StatsLauncher;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import events.ActionEvent;
import app.levels.LevelGroup;

import crash.CrashReporter;

import app.dashboard4.AccessChecker;
import app.dashboard4.CourseRepository;
import app.dashboard4.DurationManager;

import database.DatabaseCleaner;
import database.DatabaseProvider;
import database.DatabaseProvider2;
import database.DatabaseProvider3;

import app.dialogs.ActionDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;

import org.greenrobot.eventbus.EventBus;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import login.FacebookLoginManager;
import login.FacebookLoginResult;

import settings.AppSettings;
import events.DashboardEvent;
import models.DebounceResult;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.Request;

import app.endgame.InAppNotifications;

import org.json.JSONObject;

import progress.ProgressEvent;

import app.integrity.AchievementManager;
import app.integrity.ConfigLoader;
import app.integrity.ReferralManager;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.resources.ResourceIds4;

import app.sync.SyncManager;
import app.sync.UserDataSync;

public abstract class AuthActivity extends BaseActivity {


    /**
     * Created lazily by refreshUserCreationTime and replaced in signInWithApple. Several methods
     * dereference it without a null check, so a subclass must first reach that initializer,
     * directly or through setRequestType, isSignedIn or getCurrentUser, before it starts such a
     * flow.
     */
    public FirebaseAuth firebaseAuth;
    /**
     * Built by buildGoogleClient with an ID-token request. It stays null if that build throws;
     * launchGoogleSignIn then starts nothing, and the revoke and sign-out chain in signOutAll
     * needs it to be set.
     */
    public GoogleSignInClient googleSignInClient;
    /**
     * Facebook result handler created by observeLogin. onActivityResult forwards every result to
     * it before it handles the Google request codes.
     */
    public ActivityResultHandler callbackManager;
    /**
     * One LoadingDialog reused by every flow, created on the first showProgress call.
     */
    public LoadingDialog progressView;
    /**
     * Holds the Callback that completeSignIn and doSignInJob invoke in place of posting
     * ActionEvent 2 when a sign-in was started with isNeedCallBack true.
     */
    public CallbackHolder callbackHolder;
    public FirebaseAnalytics analytics;
    /**
     * Request type from the last entry point, 2 by default. It is read later by doSignInJob, where
     * 4 triggers the referral check, and by the change-email success dialog, where 2 makes closing
     * it post ActionEvent 2.
     */
    public int requestType = 2;
    /**
     * Set at the start of a provider flow. It is cleared by handleSignIn, handleSignInError, the
     * failure branches of signInWithProvider and signInWithCustomToken, and showDialogMessage.
     */
    public boolean signingIn = false;


    /**
     * Static, so it outlives the activity recreate that follows a sign-out. finishSignIn sets it
     * together with the remove-account uid, and completeSignIn clears it on every online sign-in,
     * showing the sync question only when the new user has that same transformed uid.
     */
    public static boolean pendingSignUp;

    /**
     * Requests an ID token for the client id resource plus the email scope; handleGoogleAccount
     * later exchanges that token for a Firebase credential. Any exception leaves
     * googleSignInClient as it was.
     */
    public final void buildGoogleClient() {
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(ResourceIds4.google_client_id))
                    .requestEmail()
                    .build();
            // Only builds the client; no sign-in starts until launchGoogleSignIn uses it.
            googleSignInClient = GoogleSignIn.getClient(this, gso);
        } catch (Exception ignore) {
        }
    }

    /**
     * Promotes access items from state 2 to state 5 in the default categories of courses 2 and 3,
     * then decides whether saved access states need applying. An item is promoted when
     * AppUtils.areSoundsDownloaded or hasMissingImages is true for it. Exceptions in the promotion
     * pass are only reported, so the sync decision further down still runs.
     */
    public void syncAllCourses() {
        int lastLangId = AppUtils.getLanguageId(this);
        // Read once and passed along, so every StatsLauncher and AccessChecker call in this pass
        // uses the same purchase flag.
        boolean isSubscriptionPaid = BillingManager.getInstance(this).isPurchased(lastLangId);
        try {
            LevelGroup levelGroup = AppUtils.getDefaultCategory(this, 2, lastLangId);
            if (levelGroup != null) {
                int groupId = levelGroup.getGroupId();
                AccessChecker accessChecker = new AccessChecker(this);
                ArrayList<AccessChecker.AccessItem> accessItemList = accessChecker.getAccessItems(lastLangId, 2);

                for (AccessChecker.AccessItem accessItem : accessItemList) {
                    int itemId = accessItem.getId();
                    int itemState = accessItem.getState();
                    // Example: an item in state 2 whose sounds are downloaded becomes 5 even when
                    // hasMissingImages is false. An item in any other state is left as it is.
                    if (itemState == 2 && (AppUtils.areSoundsDownloaded(this, lastLangId, 2, itemId)
                            || hasMissingImages(this, lastLangId, 2, itemId))) {
                        accessChecker.setAccessState(lastLangId, 2, groupId, itemId, 5);
                    }
                }
            }

            // Same pass for course 3; the two blocks differ only in the course id.
            levelGroup = AppUtils.getDefaultCategory(this, 3, lastLangId);
            if (levelGroup != null) {
                int groupId = levelGroup.getGroupId();
                AccessChecker accessChecker = new AccessChecker(this);
                ArrayList<AccessChecker.AccessItem> accessItemList = accessChecker.getAccessItems(lastLangId, 3);

                for (AccessChecker.AccessItem accessItem : accessItemList) {
                    int itemId = accessItem.getId();
                    int itemState = accessItem.getState();
                    if (itemState == 2 && (AppUtils.areSoundsDownloaded(this, lastLangId, 3, itemId)
                            || hasMissingImages(this, lastLangId, 3, itemId))) {
                        accessChecker.setAccessState(lastLangId, 3, groupId, itemId, 5);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.getInstance().logException(e);
        }

        // Runs only when AppUtils.getUserLanguage is non-zero and shouldSyncStates agrees. The
        // value 1 asks the user first through showAutoSignInDialog, posted with runOnUiThread so
        // the dialog is built on the UI thread. Any other non-zero value applies the states at
        // once.
        if (AppUtils.getUserLanguage(this) != 0 && shouldSyncStates(isSubscriptionPaid)) {
            if (AppUtils.getUserLanguage(this) == 1) {
                runOnUiThread(() -> showAutoSignInDialog(isSubscriptionPaid));
            } else {
                applyLoginState(isSubscriptionPaid);
            }
        }
    }

    /**
     * Resets the StatsLauncher for this purchase flag, saves the state-5 first items of courses 2
     * and 3 through syncCourseState, and then marks the launcher as not synced.
     * RecreateDialogListener calls it when the user confirms the auto sign-in dialog.
     */
    public final void applyLoginState(boolean isSubscriptionPaid) {
        StatsLauncher.getInstance(this, isSubscriptionPaid).reset();
        syncCourseState(2, isSubscriptionPaid);
        syncCourseState(3, isSubscriptionPaid);
        StatsLauncher.getInstance(this, isSubscriptionPaid).setSynced(false);
    }

    /**
     * Checks only the first item of the course's default category and saves it when its access
     * state is 5. A null category skips the course; an empty item list or any other exception is
     * reported and ignored.
     */
    public final void syncCourseState(Integer courseId, boolean isSubscriptionPaid) {
        int lastLangId = AppUtils.getLanguageId(this);
        AccessChecker accessChecker = new AccessChecker(this);
        LevelGroup levelGroup = AppUtils.getDefaultCategory(this, courseId, lastLangId);
        if (levelGroup != null) {
            try {
                int groupId = levelGroup.getGroupId();
                int itemId = levelGroup.getItems().get(0).getItemId();
                int state = accessChecker.checkAccess(lastLangId, courseId, groupId, itemId, isSubscriptionPaid);
                CrashReporter.getInstance().logInfo("ferefrre", itemId + " " + state);
                if (state == 5) {
                    StatsLauncher.getInstance(this, isSubscriptionPaid).saveState(courseId, lastLangId, groupId, itemId);
                }
            } catch (Exception e) {
                CrashReporter.getInstance().logException(e);
            }
        }
    }

    /**
     * Samples up to three images of a level and returns false only when the sample holds exactly
     * three rows and every matching zip exists under filesDir/ImagesDirectory/<content folder>.
     * Level 1 is never checked. Example: three ImageIDs come back and two zips exist, so
     * filesCount is 2 and the result is true. Two rows with both zips present also give true, and
     * a null cursor gives true.
     */
    public final boolean hasMissingImages(Context context, int curLangId, int curCourseId, int levelId) {

        if (levelId == 1) {
            return false;
        }

        // Picks up to three random groups of the level that are not excluded for the language,
        // then up to three random presentations in them that are not in ExcludeID, and returns
        // their ImageID. Because of random(), repeated calls can sample different images.
        String sqlQuery = "Select ImageID from Presentations where PresentationID in (Select PresentationID from GroupRelations where GroupID in " +
                "(Select GroupID from Groups where LevelID = " + levelId + " and GroupID not in (Select GroupID from ExcludeGroups where LanguageID = " + curLangId + ")" +
                " order by random() limit 3)  and PresentationID not in (select ItemID from ExcludeID where LanguageID = " + curLangId + ") order by random()" +
                " limit 3)";

        Cursor cursor = AppUtils.getDatabaseForType(context, curCourseId).rawQuery(sqlQuery);
        if (cursor != null) {
            int filesCount = 0;

            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    File imageZip = new File(context.getFilesDir().getAbsolutePath() + "/ImagesDirectory/"
                            + AppUtils.getContentFolder(curCourseId) + cursor.getInt(0) + ".zip");

                    if (imageZip.exists()) {
                        filesCount++;
                    }
                }
            }

            // Closed on both the empty and the non-empty path before the count is judged.
            cursor.close();
            return filesCount != 3;
        }
        return true;
    }

    /**
     * Returns true when the first item of course 2 or 3 has access state 5, or when StatsLauncher
     * reports a pending state. A missing default category counts as -1. A language id of 0 or
     * below returns false. Example: stateWords 2, statePhrases 5 and nothing pending give true.
     */
    public boolean shouldSyncStates(boolean isSubscriptionPaid) {
        boolean isNeedSync = false;
        int lastLanguageId = AppUtils.getLanguageId(this);
        AccessChecker accessChecker = new AccessChecker(this);
        if (lastLanguageId <= 0) {
            return false;
        }

        boolean isSyncPending = StatsLauncher.getInstance(this, isSubscriptionPaid).isStatePending();
        int stateWords;
        int statePhrases;
        try {
            LevelGroup levelGroup = AppUtils.getDefaultCategory(this, 2, lastLanguageId);
            if (levelGroup != null) {
                int groupId = levelGroup.getGroupId();
                int itemId = levelGroup.getItems().get(0).getItemId();
                stateWords = accessChecker.checkAccess(lastLanguageId, 2, groupId, itemId, isSubscriptionPaid);
                CrashReporter.getInstance().logInfo("ferefrre", "stateWords: " + itemId + " " + stateWords);
            } else
                stateWords = -1;

            levelGroup = AppUtils.getDefaultCategory(this, 3, lastLanguageId);
            if (levelGroup != null) {
                int groupId = levelGroup.getGroupId();
                int itemId = levelGroup.getItems().get(0).getItemId();
                statePhrases = accessChecker.checkAccess(lastLanguageId, 3, groupId, itemId, isSubscriptionPaid);
                CrashReporter.getInstance().logInfo("ferefrre", "statePhrases: " + itemId + " " + statePhrases);
            } else
                statePhrases = -1;
        } catch (Exception e) {
            CrashReporter.getInstance().logException(e);
            // An exception here returns false even when StatsLauncher has a pending state.
            return false;
        }

        if (stateWords == 5 || statePhrases == 5 || isSyncPending) {
            isNeedSync = true;
        }

        return isNeedSync;
    }

    /**
     * Setup for a screen: stores the type, builds the Google client, creates firebaseAuth through
     * refreshUserCreationTime and registers the Facebook callback. launchGoogleSignIn and
     * signOutAll depend on the client built here.
     */
    public void setRequestType(int type) {
        this.requestType = type;
        buildGoogleClient();
        refreshUserCreationTime();
        observeLogin();
    }

    /**
     * Called from doSignInJob when requestType is 4. When ReferralManager reports that a referral
     * is available, it submits the referral with the current referral state and the configured
     * reward, and posts DashboardEvent 17 when the success callback fires.
     */
    public void showGuideIfNeeded() {
        ReferralManager referralManager = new ReferralManager();
        if (referralManager.isReferAvailable(this)) {
            referralManager.submitReferral(this, referralManager.getReferralState(this), new ConfigLoader().getReferralReward(this));
            referralManager.setSuccessCallback(new ReferralManager.SuccessCallback() {
                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(new DashboardEvent(17));
                }
            });
        }
    }

    /**
     * Creates a fresh result handler and registers the Facebook callback on it, so Facebook
     * results reach this activity through onActivityResult. onStart only hides progress, failures
     * go to handleSignInError, and a result that carries an access token continues in
     * signInWithFacebook. If registration throws, the error is swallowed and callbackManager can
     * stay null.
     */
    public final void observeLogin() {
        try {
            callbackManager = ActivityResultHandler.ActivityResultHandlerFactory.createHandler();
            FacebookLoginManager.getInstance().registerCallback(
                    callbackManager, new RequestLifecycleListener() {

                        @Override
                        public void onStart() {
                            hideProgress();
                        }

                        @Override
                        public void onFailure(RequestException exception) {
                            handleSignInError(exception.getMessage());
                        }

                        // Helper for onSuccess. A null result or a result without an access token
                        // is ignored.
                        public void onFacebookResult(FacebookLoginResult result) {
                            if (result != null && result.getAccessToken() != null) {
                                signInWithFacebook(result.getAccessToken());
                            }
                        }

                        @Override
                        public void onSuccess(Object result) {
                            onFacebookResult((FacebookLoginResult) result);
                        }
                    });
        } catch (Exception e) {
            // Ignore error
        }
    }

    /**
     * Play Games flow: asks for a server auth code for the web client id and starts request 666,
     * which onActivityResult passes to handleGoogleIdToken. A new client is built on each call
     * instead of using googleSignInClient.
     */
    public void signInWithGoogleCredential(int type) {
        this.requestType = type;
        this.signingIn = true;
        if (checkNetwork()) {
            return;
        }
        showProgress();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(getString(ResourceIds4.web_client_id))
                .build();
        // The request code 666 is matched in onActivityResult.
        startActivityForResult(GoogleSignIn.getClient(this, gso).getSignInIntent(), 666);
    }

    /**
     * Standard Google flow on request 555. When buildGoogleClient produced no client, nothing
     * happens after the field updates and the network check.
     */
    public void launchGoogleSignIn(int type) {
        this.requestType = type;
        this.signingIn = true;
        if (checkNetwork()) {
            return;
        }// launch sign in screen
        if (googleSignInClient != null) {
            showProgress();
            startActivityForResult(googleSignInClient.getSignInIntent(), 555);
        }
    }

    /**
     * Validates in a fixed order: both fields empty, email empty, email format, password empty.
     * The first failure shows its dialog through showDialogMessage, which also hides the progress
     * shown above and clears signingIn. Valid input signs in with Firebase; success goes through
     * saveUserName and handleSignIn.
     */
    public void signInWithEmail(final int type, final String email, final String password) {
        this.requestType = type;
        this.signingIn = true;
        refreshUserCreationTime();
        if (checkNetwork()) {
            return;
        }
        showProgress();

        if ((email == null || email.isEmpty()) && (password == null || password.isEmpty())) {
            showDialogMessage(getString(ResourceIds4.performance_sign_warning_title), getString(ResourceIds4.performance_sign_warning_message));
        } else if (email == null || email.isEmpty()) {
            showDialogMessage(getString(ResourceIds4.performance_email_warning_title), getString(ResourceIds4.performance_email_warning_message));
        } else if (!AppUtils.isValidEmail(email)) {
            showDialogMessage(getString(ResourceIds4.enter_valid_email_title), getString(ResourceIds4.enter_valid_email_message));
        } else if (password == null || password.isEmpty()) {
            showDialogMessage(getString(ResourceIds4.performance_password_warning_title), getString(ResourceIds4.performance_password_warning_message));
        } else {
            firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (!task.isSuccessful()) {
                        // The credentials are passed on so that the wrong-password and provider
                        // dialogs can retry with them.
                        handleAuthError(task.getException().getMessage(), email, password);
                    } else {
                        // Type 5 also stores the account email through storeProvider.
                        saveUserName(task.getResult(), 5);
                        handleSignIn(task.getResult(), false);
                    }
                }
            });
        }
    }

    /**
     * Sign-up path: validates the input, then asks AppUtils.verifyEmailAddress to check the
     * address before the Firebase user is created. The checks run in this order: both fields
     * empty, email empty, password empty, email format, then length; for example a five-character
     * password shows the weak-password dialog.
     */
    public void createAccount(final String email, final String password) {
        refreshUserCreationTime();
        showProgress();
        if (checkNetwork()) {
            return;
        }

        if (email == null || (email.isEmpty() && (password == null || password.isEmpty()))) {
            showDialogMessage(getString(ResourceIds4.performance_sign_warning_title), getString(ResourceIds4.performance_sign_warning_message));
        } else if (email.isEmpty()) {
            showDialogMessage(getString(ResourceIds4.performance_email_warning_title), getString(ResourceIds4.performance_email_warning_message));
        } else if (password.isEmpty()) {
            showDialogMessage(getString(ResourceIds4.performance_password_warning_title), getString(ResourceIds4.performance_password_warning_message));
        } else if (!AppUtils.isValidEmail(email)) {
            showDialogMessage(getString(ResourceIds4.enter_valid_email_title), getString(ResourceIds4.enter_valid_email_message));
        } else if (password.length() < 6) {
            showDialogMessage(getString(ResourceIds4.weak_password_title), getString(ResourceIds4.weak_password_message));
        } else {
            // A successful check with flag 1 and status 4, 5 or 8, or status 7 with sub-code 1,
            // goes on to create the user. Otherwise a non-empty payload is offered as a suggested
            // address through showAccountExistsDialog, and anything else shows the invalid-email
            // dialog. A failed check request also goes on to create the user.
            AppUtils.verifyEmailAddress(this, email, new Response.Listener() {
                // Callback function if the response is successful
                @Override
                public void onResponse(Object response) {
                    DebounceResult debounceResult = AppUtils.parseDebounceResponse((String) response);
                    int statusCode = debounceResult.getStatusCode();
                    int flag = debounceResult.getFlag();
                    if (flag == 1) {
                        if (statusCode == 4 || statusCode == 5
                                || statusCode == 8 || (statusCode == 7 && debounceResult.getSubCode() == 1)) {
                            signInWithEmailAndPassword(email, password);
                            return;
                        }

                        // The payload is shown as the suggested address in the you-have-an-account
                        // dialog and becomes the address for the retry.
                        String payload = debounceResult.getPayload();
                        if (!payload.isEmpty()) {
                            showAccountExistsDialog(payload, password);
                        } else {
                            CrashReporter.getInstance().logError("createUserWithEmailAndPassword_1:" + email + "=" + statusCode);
                            showDialogMessage(getString(ResourceIds4.enter_valid_email_title), getString(ResourceIds4.enter_valid_email_message));
                        }
                    } else {
                        CrashReporter.getInstance().logError("createUserWithEmailAndPassword_2:" + email + "=" + statusCode);
                        showDialogMessage(getString(ResourceIds4.enter_valid_email_title), getString(ResourceIds4.enter_valid_email_message));
                    }

                }
            }, new Response.ErrorListener() {
                // Callback function if the response is failed
                @Override
                public void onErrorResponse(VolleyError error) {
                    signInWithEmailAndPassword(email, password);
                }
            });
        }
    }

    /**
     * Offers the suggested address taken from the check payload. Confirm calls showSignInError.
     * Cancel posts ActionEvent 15 with the suggestion and reruns the flow that opened the dialog:
     * a null password means checkAccountExists opened it, and otherwise createAccount is retried
     * with the same password. Nothing is shown while the activity is finishing.
     */
    public final void showAccountExistsDialog(final String email, final String password) {
        if (isFinishing()) {
            return;
        }
        hideProgress();
        ActionDialog dialog = new ActionDialog(this);
        dialog.showSimple(
                getResources().getString(ResourceIds4.you_have_account_title),
                getResources().getString(ResourceIds4.you_have_account_message, email),
                getResources().getString(ResourceIds4.you_have_account_yes),
                getResources().getString(ResourceIds4.you_have_account_no),
                false
        );
        dialog.setActionListeners(new ActionDialog.ActionListener() {
            @Override
            public boolean onConfirm() {
                AuthActivity.this.showSignInError();
                return false;
            }

            @Override
            public boolean onCancel() {
                EventBus.getDefault().post(new ActionEvent(15, email));
                if (password == null) {
                    checkAccountExists(email);
                } else {
                    createAccount(email, password);
                }
                return false;
            }
        });
    }

    /**
     * Passes the admin address and the issue text resources to AppUtils.sendEmail.
     */
    public final void showSignInError() {
        AppUtils.sendEmail(this, getResources().getString(ResourceIds4.admin_email), getResources().getString(ResourceIds4.logging_issue));
    }

    /**
     * Creates a new Firebase user with createUserWithEmailAndPassword. On success it saves the
     * name as type 5 and calls sendVerifyEmail. A reply of 100 leads through handleServerResponse
     * type 1 to doSignInJob once that dialog closes. A failure goes to handleAuthError along with
     * the credentials. It returns without doing anything while the activity is finishing or before
     * firebaseAuth exists.
     */
    public final void signInWithEmailAndPassword(final String email, final String password) {
        if (isFinishing() || this.firebaseAuth == null) {
            return;
        }
        if (checkNetwork()) {
            return;
        }
        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            saveUserName(task.getResult(), 5);
                            // isChangeEmail false makes the verify reply use dialog type 1, the
                            // merge-success dialog.
                            sendVerifyEmail(email, false, false);
                        } else if (task.isComplete()) {
                            handleAuthError(task.getException().getMessage(), email, password);
                        }
                    }
                });
    }

    /**
     * Change-email check: validates the address, then asks AppUtils.verifyEmailAddress about it.
     * Status 4, 5, 7 or 8 goes on to requestChangeEmail, as does a failed check request; unlike
     * createAccount there is no flag test and no sub-code test. A non-empty payload reopens
     * showAccountExistsDialog with a null password, so cancelling that dialog comes back here with
     * the suggested address.
     */
    public void checkAccountExists(final String email) {
        showProgress();
        if (checkNetwork()) {
            return;
        }
        if (email == null || email.isEmpty()) {
            showDialogMessage(getString(ResourceIds4.performance_email_warning_title), getString(ResourceIds4.performance_email_warning_message));
        } else if (!AppUtils.isValidEmail(email)) {
            showDialogMessage(getString(ResourceIds4.enter_valid_email_title), getString(ResourceIds4.enter_valid_email_message));
        } else {
            AppUtils.verifyEmailAddress(this, email, new Response.Listener() {
                // Callback function if the response is successful
                @Override
                public void onResponse(Object response) {
                    DebounceResult debounceResult = AppUtils.parseDebounceResponse((String) response);
                    int statusCode = debounceResult.getStatusCode();

                    if (statusCode == 4 || statusCode == 5
                            || statusCode == 7 || statusCode == 8) {
                        requestChangeEmail(email);
                        return;
                    }

                    String payload = debounceResult.getPayload();
                    if (!payload.isEmpty()) {
                        showAccountExistsDialog(payload, null);
                    } else {
                        showDialogMessage(getString(ResourceIds4.enter_valid_email_title), getString(ResourceIds4.enter_valid_email_message));
                    }

                }
            }, new Response.ErrorListener() {
                // Callback function if the response is failed
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestChangeEmail(email);
                }
            });
        }
    }

    /**
     * Builds the JSON body from the email and the saved language id, forces a fresh ID token, and
     * lets ChangeEmailListener post the body to the changeEmail endpoint. Without a current user
     * nothing is sent, and exceptions while building the body are swallowed. The local named
     * headers holds the request body, not headers.
     */
    public final void requestChangeEmail(final String email) {
        try {
            JSONObject json = new JSONObject();
            json.put("email", email);
            json.put("lang_id", AppUtils.getSavedLanguageId(this));
            String headers = json.toString();
            x_2 firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                // The listeners check this weak reference before they touch the UI; the strong
                // activity reference is passed as well for resources and progress.
                WeakReference<Context> mWeakActivity = new WeakReference<>(this);
                firebaseUser.getIdToken(true)
                        .addOnCompleteListener(new ChangeEmailListener(this, mWeakActivity, email, headers));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Validates the address, first for emptiness and then for format, and hands it to
     * postResetPassword; ResetPasswordListener handles the reply.
     */
    public void requestPasswordReset(final String email) {
        refreshUserCreationTime();
        if (checkNetwork()) {
            return;
        }
        showProgress();
        if (email == null || email.isEmpty()) {
            showDialogMessage(getString(ResourceIds4.performance_email_warning_title), getString(ResourceIds4.performance_email_warning_message));
        } else if (!AppUtils.isValidEmail(email)) {
            showDialogMessage(getString(ResourceIds4.enter_valid_email_title), getString(ResourceIds4.enter_valid_email_message));
        } else {
            postResetPassword(email);
        }
    }

    /**
     * Same token-then-POST pattern as requestChangeEmail, aimed at the verifyEmail endpoint.
     * isChangeEmail travels as VerifyEmailListener.linkAccount and picks the success dialog: true
     * gives type 3, false gives type 1. showProgress only decides whether the progress dialog is
     * shown here; it is also logged when the token fetch fails.
     */
    public void sendVerifyEmail(final String email, boolean showProgress, final boolean isChangeEmail) {
        try {
            if (showProgress) {
                showProgress();
            }
            JSONObject json = new JSONObject();
            json.put("email", email);
            json.put("lang_id", AppUtils.getSavedLanguageId(this));
            String headers = json.toString();
            x_2 firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                WeakReference<Context> mWeakActivity = new WeakReference<>(this);
                firebaseUser.getIdToken(true)
                        .addOnCompleteListener(new VerifyEmailListener(this, mWeakActivity, isChangeEmail, headers, email, showProgress));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shared end of the validation failures: clears signingIn and hides progress, then hands the
     * title and message to AppUtils.sendEmail.
     */
    public final void showDialogMessage(String title, String message) {
        signingIn = false;
        hideProgress();
        AppUtils.sendEmail(this, title, message);
    }

    /**
     * POSTs (Volley method 1) the JSON body to the resetPassword path under the base URL read from
     * the auth.functions.url system property, which falls back to a built-in default. Success goes
     * to ResetPasswordListener. An error hides progress and shows the connection message, but only
     * while the weak reference still holds the activity.
     */
    public final void postResetPassword(final String email) {
        try {
            JSONObject json = new JSONObject();
            json.put("email", email);
            json.put("lang_id", AppUtils.getSavedLanguageId(this));
            final String body = json.toString();
            WeakReference<Context> mWeakActivity = new WeakReference<>(this);
            Request request = new StringRequest(1, System.getProperty("auth.functions.url", "https://auth-functions.example") + "/Register_Auth_Action/resetPassword",
                    new ResetPasswordListener(this, mWeakActivity, email), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mWeakActivity.get() != null) {
                                hideProgress();
                                AppUtils.showMessageDialog(mWeakActivity.get(), AuthActivity.this.getResources().getString(ResourceIds4.connection_time_out));
                            }
                        }
                    }) {
                @Override
                public byte[] getBody() {
                    return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };


            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // Initial timeout 0 ms, one retry and a backoff multiplier of 1.0, the same policy the
            // change and verify requests use. A new queue is created on every call.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            requestQueue.add(request);
        } catch (Exception ignored) {
        }
    }

    /**
     * Signs out in a way that lets the next sign-in offer a sync. It records the transformed uid
     * of the current user, or the string NULL if none is found, then signs out, sets pendingSignUp
     * and posts ActionEvent 7. Nothing happens for an anonymous or absent user.
     */
    public void finishSignIn() {
        if (isSignedIn()) {

            String uid = "NULL";
            if (firebaseAuth != null && firebaseAuth.getCurrentUser() != null) {
                // completeSignIn later compares this transformed uid with the transformed uid of
                // whoever signs in next.
                uid = AppUtils.transformUid(firebaseAuth.getCurrentUser().getUid());
            }
            AppPreferences.setRemoveAccountUid(this, uid);
            // Passing false lets the sign-out chain recreate the activity once local data is
            // wiped.
            signOutAll(false);

            pendingSignUp = true;
            EventBus.getDefault().post(new ActionEvent(7, null));
        }
    }

    public CallbackHolder getOrCreateCallbackHolder() {
        if (callbackHolder != null) {
            return callbackHolder;
        }
        callbackHolder = new CallbackHolder();
        return callbackHolder;
    }

    /**
     * Installs the callback that the isNeedCallBack path of completeSignIn and doSignInJob
     * invokes. It must be set before signInWithCustomToken, or that completion calls nothing.
     */
    public void ensureCallback(Callback callback) {
        CallbackHolder.setCallback(getOrCreateCallbackHolder(), callback);
    }

    /**
     * Shown for disabled or missing accounts. Cancel retries createAccount with the same
     * credentials, and confirm only closes the dialog. Coming from handleSignInError both
     * credentials are empty strings, so cancel ends at the both-fields-empty warning in
     * createAccount.
     */
    public final void showWrongPasswordDialog(final String email, final String password) {
        hideProgress();
        ActionDialog dialog = new ActionDialog(this);
        dialog.showSimple(
                getResources().getString(ResourceIds4.wrong_password_title),
                getResources().getString(ResourceIds4.wrong_password_message),
                getResources().getString(ResourceIds4.wrong_password_yes),
                getResources().getString(ResourceIds4.wrong_password_no),
                false
        );
        dialog.setActionListeners(new ActionDialog.ActionListener() {
            @Override
            public boolean onConfirm() {
                return false;
            }

            @Override
            public boolean onCancel() {
                createAccount(email, password);
                return false;
            }
        });
    }

    /**
     * Shown for an invalid password. Cancel posts ActionEvent 14 with the address, and confirm
     * only closes the dialog.
     */
    public final void showPasswordResetPrompt(final String email) {
        hideProgress();
        ActionDialog dialog = new ActionDialog(this);
        dialog.showSimple(
                getString(ResourceIds4.dialog_forgot_password),
                getResources().getString(ResourceIds4.reset_password_message),
                getResources().getString(ResourceIds4.reset_password_yes),
                getResources().getString(ResourceIds4.reset_password_no),
                false
        );
        dialog.setActionListeners(new ActionDialog.ActionListener() {
            @Override
            public boolean onConfirm() {
                return false;
            }

            @Override
            public boolean onCancel() {
                EventBus.getDefault().post(new ActionEvent(14, email));
                return false;
            }
        });
    }

    /**
     * Asks the EMAIL_get_provider endpoint which sign-in method the address uses and names it in
     * an error dialog. The integer in the data field of the response body selects the text. Cancel
     * posts ActionEvent 7 with the address; confirm only closes.
     */
    public final void showProviderHint(final String email) {
        showProgress();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("email", email);
        n_2.getInstance()
                .endpoint("EMAIL_get_provider")
                .withParams(headers)
                .addOnCompleteListener(new OnCompleteListener<u_2>() {
                    @Override
                    public void onComplete(Task<u_2> task) {
                        hideProgress();
                        String title = getString(ResourceIds4.sign_in_auth_error_title);
                        String message = getString(ResourceIds4.sign_in_auth_error_message);
                        if (task.isSuccessful()) {
                            try {
                                u_2 emailResponse = task.getResult();
                                JSONObject json = new JSONObject(emailResponse.getBody().toString());
                                // Example: data 4 formats the exist message with the facebook
                                // string, and 1 uses the Google-specific message. Data 2, an
                                // unknown value or a parse error leaves the generic message.
                                switch (json.getInt("data")) {
                                    case 1:
                                        message = getResources().getString(ResourceIds4.sign_in_auth_error_exist_google_message, getString(ResourceIds4.google));
                                        break;
                                    case 3:
                                        message = getResources().getString(ResourceIds4.sign_in_auth_error_exist_message, getString(ResourceIds4.hotmail));
                                        break;
                                    case 4:
                                        message = getResources().getString(ResourceIds4.sign_in_auth_error_exist_message, getString(ResourceIds4.facebook));
                                        break;
                                    case 5:
                                        message = getResources().getString(ResourceIds4.sign_in_auth_error_exist_message, getString(ResourceIds4.yahoo));
                                        break;
                                    case 6:
                                        message = getResources().getString(ResourceIds4.sign_in_auth_error_exist_message, getString(ResourceIds4.apple));
                                        break;
                                    case 7:
                                        message = getResources().getString(ResourceIds4.sign_in_auth_error_exist_message, getString(ResourceIds4.play_games));
                                        break;
                                    case 8:
                                        message = getResources().getString(ResourceIds4.sign_in_auth_error_exist_message, getString(ResourceIds4.microsoft));
                                        break;
                                    case 9:
                                        message = getResources().getString(ResourceIds4.sign_in_auth_error_exist_message, getString(ResourceIds4.github));
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception ignore) {
                            }
                        }

                        ActionDialog dialog = new ActionDialog(AuthActivity.this);
                        dialog.showSimple(
                                title,
                                message,
                                getResources().getString(ResourceIds4.incorrect_password_sign_in),
                                getResources().getString(ResourceIds4.reset_password_no),
                                false
                        );
                        dialog.setActionListeners(new ActionDialog.ActionListener() {
                            @Override
                            public boolean onConfirm() {
                                return false;
                            }

                            @Override
                            public boolean onCancel() {
                                EventBus.getDefault().post(new ActionEvent(7, email));
                                return false;
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // Same dialog with the generic text when the lookup task fails.
                    @Override
                    public void onFailure(Exception e) {
                        hideProgress();
                        ActionDialog dialog = new ActionDialog(AuthActivity.this);
                        dialog.showSimple(
                                getResources().getString(ResourceIds4.sign_in_auth_error_title),
                                getResources().getString(ResourceIds4.sign_in_auth_error_message),
                                getResources().getString(ResourceIds4.incorrect_password_sign_in),
                                getResources().getString(ResourceIds4.reset_password_no),
                                false
                        );
                        dialog.setActionListeners(new ActionDialog.ActionListener() {
                            @Override
                            public boolean onConfirm() {
                                return false;
                            }

                            @Override
                            public boolean onCancel() {
                                EventBus.getDefault().post(new ActionEvent(7, email));
                                return false;
                            }
                        });
                    }
                });
    }

    /**
     * Custom-token sign-in. It is the only caller of handleSignIn with isNeedCallBack true, so
     * completion is reported through CallbackHolder instead of ActionEvent 2. It needs
     * firebaseAuth to exist already. On success the name is saved as type 3.
     */
    public void signInWithCustomToken(String customToken) {
        firebaseAuth.signInWithCustomToken(customToken)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        new StringBuilder().append("open activity: FLAG_ACTIVITY_CLEAR_TOP ").append(task.isSuccessful());
                        if (!task.isSuccessful()) {
                            signingIn = false;
                            String message = task.getException().getMessage();
                            handleSignInError(message);
                        } else {
                            saveUserName(task.getResult(), 3);
                            handleSignIn(task.getResult(), true);
                        }
                    }
                });
    }

    /**
     * Starts the Facebook login with the email and public_profile permissions. The result comes
     * back through callbackManager in onActivityResult and the callback registered by
     * observeLogin. signingIn is not set here; signInWithProvider sets it later.
     */
    public void signInWithFacebookRequest(int type) {
        this.requestType = type;
        if (checkNetwork()) {
            return;
        }
        showProgress();
        FacebookLoginManager.getInstance().logInWithReadPermissions(AuthActivity.this, Arrays.asList("email", "public_profile"));
    }

    /**
     * Turns the access token into a provider credential; signInWithProvider saves the name as type
     * 4 for facebook.com.
     */
    public final void signInWithFacebook(AccessToken token) {
        signInWithProvider(FacebookProviderFactory.create(token.getToken()));
    }

    /**
     * Apple flow that asks for email and name. firebaseAuth is replaced with the shared instance
     * first, so this path does not need earlier setup. Success saves the name as type 7 and then
     * calls handleSignIn.
     */
    public void signInWithApple(final int type) {
        this.requestType = type;
        this.signingIn = true;
        if (checkNetwork()) {
            return;
        }
        showProgress();
        PlatformTypeProvider.ProviderBuilder provider = PlatformTypeProvider.forProvider("apple.com");
        provider.setScopes(new ArrayList<String>() {
            {
                add("email");
                add("name");
            }
        });
        firebaseAuth = FirebaseAuth.getInstance();
        // A pending result means Firebase already has a provider flow in progress; it is resumed
        // instead of starting a second one.
        Task<AuthResult> result = firebaseAuth.getPendingAuthResult();
        if (result != null) {
            result.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    saveUserName(authResult, 7);
                    handleSignIn(authResult, false);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    handleSignInError(e.getMessage());
                }
            });
        } else {
            firebaseAuth.startActivityForSignInWithProvider(this, provider.build())
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            saveUserName(authResult, 7);
                            handleSignIn(authResult, false);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            handleSignInError(e.getMessage());
                        }
                    });
        }
    }

    /**
     * Yahoo flow with prompt=login. A pending result is reused as in signInWithApple. Names are
     * saved as type 2, which reads the name field of the provider profile first.
     */
    public void signInWithYahoo(int type) {
        this.requestType = type;
        this.signingIn = true;
        refreshUserCreationTime();
        if (checkNetwork()) {
            return;
        }
        showProgress();
        Task<AuthResult> pendingResultTask = FirebaseAuth.getInstance().getPendingAuthResult();
        if (pendingResultTask != null) {
            pendingResultTask.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    saveUserName(authResult, 2);
                    handleSignIn(authResult, false);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    handleSignInError(e.getMessage());
                }
            });
        } else {
            PlatformTypeProvider.ProviderBuilder provider = PlatformTypeProvider.forProvider("yahoo.com");
            provider.addCustomParameter("prompt", "login");
            firebaseAuth.startActivityForSignInWithProvider(this, provider.build())
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            saveUserName(authResult, 2);
                            handleSignIn(authResult, false);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            handleSignInError(e.getMessage());
                        }
                    });
        }
    }

    /**
     * Microsoft flow with prompt=consent. refreshUserCreationTime runs first so firebaseAuth is
     * set. Names are saved as type 1, which falls back from display name to email, then to the
     * profile fields displayName and userPrincipalName.
     */
    public void signInWithMicrosoft(int type) {
        refreshUserCreationTime();
        this.requestType = type;
        this.signingIn = true;
        if (checkNetwork()) {
            return;
        }
        showProgress();
        Task<AuthResult> taskResult = firebaseAuth.getPendingAuthResult();
        if (taskResult != null) {
            taskResult.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    saveUserName(authResult, 1);
                    handleSignIn(authResult, false);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    handleSignInError(e.getMessage());
                }
            });
        } else {
            PlatformTypeProvider.ProviderBuilder provider = PlatformTypeProvider.forProvider("microsoft.com");
            provider.addCustomParameter("prompt", "consent");
            firebaseAuth.startActivityForSignInWithProvider(this, provider.build())
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            saveUserName(authResult, 1);
                            handleSignIn(authResult, false);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            handleSignInError(e.getMessage());
                        }
                    });
        }
    }

    /**
     * Asks before applying the saved access states. Confirm runs applyLoginState through
     * RecreateDialogListener, and cancel does nothing. Nothing is shown while the activity is
     * finishing.
     */
    public final void showAutoSignInDialog(final boolean isSubscriptionPaid) {
        if (isFinishing()) {
            return;
        }
        ActionDialog dialog = new ActionDialog(this);
        dialog.showSimple(
                getResources().getString(ResourceIds4.wait_screen_warning_title),
                getResources().getString(ResourceIds4.wait_screen_warning_message),
                getResources().getString(ResourceIds4.wait_screen_warning_ok),
                getResources().getString(ResourceIds4.wait_screen_warning_later),
                true
        );
        dialog.setActionListeners(new RecreateDialogListener(this, isSubscriptionPaid));
    }

    /**
     * Result of request 555: exchanges the account's ID token for a Google credential. A null
     * account or an account without an ID token is ignored.
     */
    public final void handleGoogleAccount(GoogleSignInAccount account) {
        if (account != null && account.getIdToken() != null) {
            AuthProvider credential = GoogleProviderFactory.create(account.getIdToken(), null);
            signInWithProvider(credential);
        }
    }

    /**
     * Result of request 666: builds a Play Games credential from the server auth code, not from an
     * ID token.
     */
    public final void handleGoogleIdToken(GoogleSignInAccount account) {
        if (account != null && account.getServerAuthCode() != null) {
            AuthProvider credential = PlayGamesProviderFactory.create(account.getServerAuthCode());
            signInWithProvider(credential);
        }
    }

    /**
     * Credential sign-in shared by Google, Play Games and Facebook. On failure it clears signingIn
     * and shows the error. On success the provider id picks the saveUserName type
     * (playgames.google.com 6, google.com 3, facebook.com 4; any other id saves nothing), and
     * handleSignIn continues without the callback.
     */
    public final void signInWithProvider(final AuthProvider provider) {
        // Set here as well, because the Facebook path arrives without setting it.
        signingIn = true;
        refreshUserCreationTime();
        firebaseAuth.signInWithCredential(provider)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            signingIn = false;
                            handleSignInError(task.getException().getMessage());
                        } else {
                            switch (provider.getProviderId()) {
                                case "playgames.google.com": {
                                    saveUserName(task.getResult(), 6);
                                    break;
                                }
                                case "google.com": {
                                    saveUserName(task.getResult(), 3);
                                    break;
                                }
                                case "facebook.com": {
                                    saveUserName(task.getResult(), 4);
                                    break;
                                }
                                default:
                                    break;
                            }

                            handleSignIn(task.getResult(), false);
                        }
                    }
                });
    }

    /**
     * Signs out of Firebase, then chains revokeAccess, the Google client's signOut and
     * onSignOutDone, so local data is reset only after both Google calls complete, whatever their
     * outcome. Nothing happens for an anonymous or absent user. When AppUtils.getUserLanguage is
     * 0, the no-connection dialog is shown instead.
     */
    public void signOutAll(final boolean isRestart) {
        if (AppUtils.getUserLanguage(this) != 0) {
            refreshUserCreationTime();
            if (firebaseAuth != null && firebaseAuth.getCurrentUser() != null && !firebaseAuth.getCurrentUser().isAnonymous()) {
                firebaseAuth.signOut();
                googleSignInClient.revokeAccess().addOnCompleteListener(task -> signOutThenCallback(isRestart, task));
            }
        } else {
            new MessageDialog().showDialog(this, getString(ResourceIds4.no_internet_connection_title),
                    getString(ResourceIds4.no_internet_connection_message));
        }
    }

    /**
     * End of the sign-out chain; the result of the Google task is not inspected.
     */
    public final void onSignOutDone(final boolean isRestart, Task task) {
        resetAppState(isRestart);
    }

    /**
     * Clears local user data through signOutAndReset, then resets the purchase state and queries
     * purchases again. Passing false lets signOutAndReset recreate the activity.
     */
    public final void resetAppState(boolean resetSystemState) {
        signOutAndReset(resetSystemState);
        BillingManager.getInstance(this).resetPurchaseState(0);
        BillingManager.getInstance(getApplicationContext()).queryPurchases(2);
    }


    /**
     * Work after a sign-in: logs the login event, posts DashboardEvent 22 and starts
     * UserDataSync.checkNewUser. Everything else waits for its result callback, which clears the
     * database, refreshes purchases and hides progress. It then reports completion, through
     * CallbackHolder when isNeedCallBack is true or else as ActionEvent 2 carrying 1 for success
     * and 0 for failure, refreshes the dashboard and syncs achievements.
     */
    public final void doSignInJob(boolean isNewUserAccount, final boolean isNeedCallBack) {
        logLogin();
        EventBus.getDefault().post(new DashboardEvent(22));
        UserDataSync dataSync = new UserDataSync();
        dataSync.setResultCallback(new SyncManager.ResultCallback() {
            @Override
            public boolean onResult(boolean isSuccess) {
                if (requestType == 4) {
                    showGuideIfNeeded();
                }
                new InAppNotifications().createTimedNotification(AuthActivity.this, 12, 0L);
                DatabaseCleaner.clearDatabase(AuthActivity.this);
                BillingManager.getInstance(AuthActivity.this).resetPurchaseState(0);
                BillingManager.getInstance(getApplicationContext()).queryPurchases(2);
                hideProgress();

                if (isNeedCallBack) {
                    if (callbackHolder != null && CallbackHolder.getCallback(callbackHolder) != null) {
                        CallbackHolder.getCallback(callbackHolder).onFinished();
                    }
                } else {
                    EventBus.getDefault().post(new ActionEvent(2, isSuccess ? 1 : 0));
                }

                EventBus.getDefault().post(new DashboardEvent(8));
                EventBus.getDefault().post(new DashboardEvent(9));
                new AchievementManager().syncAchievements(AuthActivity.this, AppUtils.getLanguageId(AuthActivity.this));
                return false;
            }
        });

        // The result callback is registered before this call, so it is in place whenever the sync
        // reports.
        dataSync.checkNewUser(this, isNewUserAccount, requestType);
        new InAppNotifications().removeNotification(this, 52);
    }

    /**
     * True only for a non-anonymous current user.
     */
    public boolean isSignedIn() {
        if (firebaseAuth == null) {
            // refreshUserCreationTime is what creates firebaseAuth, which the dereference below
            // needs.
            refreshUserCreationTime();
        }

        return firebaseAuth.getCurrentUser() != null && !firebaseAuth.getCurrentUser().isAnonymous();
    }

    /**
     * Cloud sync (FavoriteSyncTask) runs only for a signed-in account whose local profile is set
     * up (AppPreferences.canSyncProgress).
     */
    public boolean canSync() {
        return isSignedIn() && AppPreferences.canSyncProgress(this);
    }

    /**
     * After a sign-in, a merge or on each resume: the account's creation time, the crash user id
     * and the top bar (DashboardEvent 9) follow the user that is signed in now.
     */
    public void refreshUserData() {
        refreshUserCreationTime();
        if (isSignedIn() && getCurrentUser() != null) {
            CrashReporter.getInstance().setUserId(AppUtils.getCorrectUid(this, getCurrentUser()));
        }
        EventBus.getDefault().post(new DashboardEvent(9));
    }

    /**
     * Returns the non-anonymous current user, or null. When there is no user and the stored
     * database name is not languages_user_data.db, it also runs signOutAndReset(false), which
     * wipes local data and recreates the activity, so this getter can have large side effects.
     */
    public x_2 getCurrentUser() {
        refreshUserCreationTime();
        if (firebaseAuth != null) {
            if (firebaseAuth.getCurrentUser() != null) {
                return firebaseAuth.getCurrentUser().isAnonymous() ? null : firebaseAuth.getCurrentUser();
            } else if (!AppPreferences.getCurrentDatabaseName(this).equalsIgnoreCase("languages_user_data.db")) {
                signOutAndReset(false);
            }
        }
        return null;
    }

    /**
     * Wipes what is tied to the signed-in account: the three database providers, the user id, the
     * database name (set back to languages_user_data), the age, the names and email, the
     * avatar.jpg and big.png files in filesDir, the free hints and the session notifications.
     * logout runs part-way through and recalculates course access states. Listeners are told
     * through three ProgressEvents and several Action and Dashboard events.
     */
    public final void signOutAndReset(boolean isRestart) {
        DatabaseProvider2.getInstance(AuthActivity.this).clear();
        DatabaseProvider.getInstance(AuthActivity.this).clear();
        DatabaseProvider3.getInstance(AuthActivity.this).clear();

        AppPreferences.setCurrentUserId(this, null);
        AppPreferences.setCurrentUserDb(this, "languages_user_data");
        AppPreferences.setLevelWarningShow(this, true);

        AppPreferences.setUserAge(this, 0);

        logout();
        AppPreferences.resetDashTabApps(this);
        EventBus.getDefault().post(new ProgressEvent(1, 105, true));
        EventBus.getDefault().post(new ProgressEvent(2, 105, true));
        EventBus.getDefault().post(new ProgressEvent(3, 105, true));

        AppPreferences.setUserNickName(this, "");
        AppPreferences.setUserNormalName(this, "");

        File file = new File(getFilesDir().getAbsolutePath() + "/avatar.jpg");
        if (file.exists()) {
            file.delete();
        }

        file = new File(getFilesDir().getAbsolutePath() + "/big.png");
        if (file.exists()) {
            file.delete();
        }

        AppPreferences.setUserMail(this, "");

        EventBus.getDefault().post(new ActionEvent(4));
        EventBus.getDefault().post(new ActionEvent(6));

        EventBus.getDefault().post(new DashboardEvent(39));

        DatabaseCleaner.clearDatabase(this);
        BillingManager.getInstance(this);
        new InAppNotifications().resetSessionNotifications(this);
        AppPreferences.resetFreeHintsValues(this);
        AppPreferences.setNeedResetFreeHints(this, false);
        DatabaseProvider2.getInstance(this);
        new InAppNotifications().removeNotificationFor(this, 12, 0);
        EventBus.getDefault().post(new DashboardEvent(25));
        // With isRestart false the activity is recreated 100 ms later on the UI thread; true
        // leaves it as it is.
        if (!isRestart) {
            runOnUiThread(AuthActivity.this::restartActivity);
        }
    }

    /**
     * Clears the user session, reruns syncAllCourses and posts DashboardEvents 9 and 8. The last
     * course id is read only for the log line.
     */
    public final void logout() {
        int currentCourse = new CourseRepository(this).getLastCourseId();
        CrashReporter.getInstance().logInfo("fewfwfew", "logout course: " + currentCourse);
        AppUtils.clearUserSession(this);
        syncAllCourses();
        EventBus.getDefault().post(new DashboardEvent(9));
        EventBus.getDefault().post(new DashboardEvent(8));
    }

    /**
     * Called when the reset-success dialog closes: removes the first-start-up reset fragment if it
     * is present and posts ActionEvent 3 with the address.
     */
    public final void dismissPasswordReset(String email) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("first_start_up_password_reset_fragment");
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        EventBus.getDefault().post(new ActionEvent(3, email));
    }

    /**
     * Recreates the activity after 100 ms on the looper of the calling thread; signOutAndReset
     * calls it through runOnUiThread, so that is the main looper.
     */
    public final void restartActivity() {
        new Handler().postDelayed(this::recreate, 100L);
    }

    /**
     * Turns the auth function's reply string, compared ignoring case, into a dialog. For 100,
     * dialogType picks the success text: 3 confirmation sent, 2 email changed, 1 accounts merged.
     * Codes 101, 103, 105 and 106 have their own messages, and any other reply shows the
     * connection message. A 100 with any other dialogType shows nothing.
     */
    public final void handleServerResponse(final Context context, String resp, int dialogType) {
        if (resp.equalsIgnoreCase("100")) {
            MessageDialog dialog = new MessageDialog();
            switch (dialogType) {
                case 3:
                    dialog.showDialog(context, context.getResources().getString(ResourceIds4.confirmation_email_sent_title), getResources().getString(ResourceIds4.confirmation_email_sent_message));
                    break;
                case 2:
                    dialog.showDialog(context, context.getResources().getString(ResourceIds4.change_email_success_title), getResources().getString(ResourceIds4.change_email_success_message));
                    // Closing the email-changed dialog posts ActionEvent 2 with 0, but only when
                    // requestType is 2.
                    dialog.setCancelListener(new MessageDialog.CancelListener() {
                        @Override
                        public void onCancel2() {
                            if (requestType == 2) {
                                EventBus.getDefault().post(new ActionEvent(2, 0));
                            }
                        }
                    });
                    break;
                case 1:
                    // ActionEvent 2 is posted first; doSignInJob(true, false) runs only when the
                    // merge dialog is closed.
                    EventBus.getDefault().post(new ActionEvent(2));
                    dialog.showDialog(context, context.getResources().getString(ResourceIds4.merge_email_success_title), getResources().getString(ResourceIds4.merge_email_success_message));
                    dialog.setCancelListener(new MessageDialog.CancelListener() {
                        @Override
                        public void onCancel2() {
                            doSignInJob(true, false);
                        }
                    });
                    break;
            }
        } else if (resp.equalsIgnoreCase("101")) {
            AppUtils.showMessageDialog(context, context.getResources().getString(ResourceIds4.wrong_credentials));
        } else if (resp.equalsIgnoreCase("103")) {
            AppUtils.showMessageDialog(context, context.getResources().getString(ResourceIds4.unverified_account));
        } else if (resp.equalsIgnoreCase("105")) {
            AppUtils.showMessageDialog(context, context.getResources().getString(ResourceIds4.incorrect_email_format));
        } else if (resp.equalsIgnoreCase("106")) {
            AppUtils.showMessageDialog(context, context.getResources().getString(ResourceIds4.existing_db_account));
        } else {
            AppUtils.showMessageDialog(context, context.getResources().getString(ResourceIds4.connection_time_out));
        }
    }

    /**
     * Stores the uid (the token-derived one when it is given) and the creation time, and starts
     * the stats launcher. When AppUtils.getUserLanguage is non-zero it runs doSignInJob, or first
     * asks the sync question in the pendingSignUp case. When it is 0, or when the result is null,
     * completion is only reported.
     */
    public final void completeSignIn(AuthResult authResult, String newUID, final boolean isNeedCallBack) {
        //Sign the user

        if (authResult != null) {
            if (authResult.getUser() != null) {
                String uid = newUID != null ? newUID : authResult.getUser().getUid();
                // saveUserId writes the same id to preferences, analytics and crash reports.
                saveUserId(uid);
                if (authResult.getUser().getMetadata() != null && !authResult.getUser().isAnonymous()) {
                    long creationTime = authResult.getUser().getMetadata().getCreationTimestamp();
                    // A zero or negative timestamp is not stored.
                    if (creationTime > 0) {
                        AppPreferences.setUserCreationTime(this, uid, creationTime);
                    }
                }
            }
            new InAppNotifications().removeNotification(this, 52);
            // false when the result carries no additional user info.
            boolean isNewUserAccount = authResult.getAdditionalUserInfo() != null ? authResult.getAdditionalUserInfo().isNewUser() : false;
            AppUtils.syncUsernameFromCloud(this);
            StatsLauncher.getInstance(this, BillingManager.getInstance(this).isPurchased(AppUtils.getLanguageId(this))).start(this);
            if (AppUtils.getUserLanguage(this) != 0) {
                // Example: finishSignIn stored transform(A). Signing back in as A shows the sync
                // question, where confirm saves through saveUserToDatabase and cancel continues
                // with doSignInJob. Signing in as B goes straight to doSignInJob. In both cases
                // pendingSignUp ends up false.
                if (pendingSignUp && AppPreferences.getRemoveAccountUid(this).equals(AppUtils.transformUid(authResult.getUser().getUid()))) {
                    pendingSignUp = false;
                    final boolean isNewUser = isNewUserAccount;
                    ActionDialog dialog = new ActionDialog(this);
                    dialog.showSimple(
                            getString(ResourceIds4.sign_in_and_sync_questionnaire_title),
                            getString(ResourceIds4.sign_in_and_sync_questionnaire_message),
                            getString(ResourceIds4.sign_in_and_sync_questionnaire_yes),
                            getString(ResourceIds4.sign_in_and_sync_questionnaire_no),
                            true
                    );
                    dialog.setActionListeners(new ActionDialog.ActionListener() {
                        @Override
                        public boolean onConfirm() {
                            saveUserToDatabase(authResult);
                            return false;
                        }

                        @Override
                        public boolean onCancel() {
                            doSignInJob(isNewUser, isNeedCallBack);
                            return false;
                        }
                    });
                } else {
                    pendingSignUp = false;
                    doSignInJob(isNewUserAccount, isNeedCallBack);
                }
            } else {
                // No sync runs on this branch; completion is reported with 0, or through the
                // callback.
                hideProgress();
                if (isNeedCallBack) {
                    if (callbackHolder != null && CallbackHolder.getCallback(callbackHolder) != null) {
                        CallbackHolder.getCallback(callbackHolder).onFinished();
                    }
                } else {
                    EventBus.getDefault().post(new ActionEvent(2, 0));
                }
            }
        } else if (isNeedCallBack) {
            if (callbackHolder != null && CallbackHolder.getCallback(callbackHolder) != null) {
                CallbackHolder.getCallback(callbackHolder).onFinished();
            }
        } else {
            EventBus.getDefault().post(new ActionEvent(2, 0));
        }
    }

    /**
     * Picks a nickname according to the provider type and stores it only when it is non-empty,
     * then always records the provider through storeProvider. Callers pass 1 for Microsoft, 2 for
     * Yahoo, 3 for Google and custom tokens, 4 for Facebook, 5 for email, 6 for Play Games and 7
     * for Apple. Types 3, 5 and 6 use only the display name.
     */
    public void saveUserName(AuthResult authResult, int type) {
        if (authResult != null && authResult.getUser() != null) {
            String validNickName = null;
            try {
                switch (type) {
                    case 1: {
                        validNickName = authResult.getUser().getDisplayName();
                        if (validNickName == null || validNickName.isEmpty()) {
                            validNickName = authResult.getUser().getEmail();
                        }
                        if (validNickName == null || validNickName.isEmpty()) {
                            validNickName = (String) authResult.getAdditionalUserInfo().getProfile().get("displayName");
                        }
                        if (validNickName == null || validNickName.isEmpty()) {
                            validNickName = (String) authResult.getAdditionalUserInfo().getProfile().get("userPrincipalName");
                        }
                        break;
                    }
                    case 2: {
                        validNickName = (String) authResult.getAdditionalUserInfo().getProfile().get("name");
                        if (validNickName == null || validNickName.isEmpty()) {
                            validNickName = authResult.getUser().getEmail();
                        }
                        break;
                    }
                    case 3:
                    case 5:
                    case 6:
                        validNickName = authResult.getUser().getDisplayName();
                        break;
                    case 4: {
                        validNickName = authResult.getUser().getDisplayName();
                        if (validNickName == null || validNickName.isEmpty()) {
                            validNickName = authResult.getUser().getEmail();
                        }
                        break;
                    }
                    case 7: {
                        validNickName = authResult.getUser().getDisplayName();
                        if (validNickName == null || validNickName.isEmpty()) {
                            validNickName = (String) authResult.getAdditionalUserInfo().getProfile().get("name");
                            if (validNickName == null || validNickName.isEmpty()) {
                                validNickName = authResult.getUser().getEmail();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception ignored) {

            }

            if (validNickName != null && !validNickName.isEmpty()) {
                AppPreferences.setUserNickName(this, validNickName);
            }

            storeProvider(authResult, type);
        }
    }

    /**
     * Saves types 1 to 7 as the sign-in type, and types 3 and 5 also save the account email. Any
     * other value saves nothing.
     */
    public final void storeProvider(AuthResult authResult, int type) {
        switch (type) {
            case 1: {
                AppPreferences.setUserSignInType(this, 1);
                break;
            }
            case 2: {
                AppPreferences.setUserSignInType(this, 2);
                break;
            }
            case 3: {
                AppPreferences.setUserSignInType(this, 3);
                storeUserEmail(authResult);
                break;
            }
            case 4: {
                AppPreferences.setUserSignInType(this, 4);
                break;
            }
            case 5: {
                AppPreferences.setUserSignInType(this, 5);
                storeUserEmail(authResult);
                break;
            }
            case 6: {
                AppPreferences.setUserSignInType(this, 6);
                break;
            }
            case 7: {
                AppPreferences.setUserSignInType(this, 7);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Leaves the stored email unchanged when the user has no email.
     */
    public final void storeUserEmail(AuthResult authResult) {
        if (authResult != null && authResult.getUser() != null && authResult.getUser().getEmail() != null) {
            AppPreferences.setUserMail(this, authResult.getUser().getEmail());
        }
    }

    /**
     * The same id goes to preferences, analytics and crash reports, so all three identify the user
     * alike.
     */
    public final void saveUserId(String uid) {
        AppPreferences.setCurrentUserId(this, uid);
        ensureAnalytics();
        analytics.setUserId(uid);
        CrashReporter.getInstance().setUserId(uid);
    }

    /**
     * Entry point for provider errors. No credentials are known here, so the retry dialogs receive
     * empty strings.
     */
    public final void handleSignInError(String message) {
        signingIn = false;
        handleAuthError(message, "", "");
    }

    /**
     * Hides progress, then matches the Firebase message, in order, against known texts; the first
     * match wins. A bad format or an expired credential goes through showDialogMessage, and an
     * invalid password offers a reset. The three already-in-use and different-credential texts
     * call showProviderHint. Disabled or missing users get showWrongPasswordDialog. A user cancel
     * shows nothing, and any other message, or null, shows the retry text.
     */
    public final void handleAuthError(String message, final String email, final String password) {
        hideProgress();
        if (message != null) {
            // contains already covers an exact match; the equalsIgnoreCase half only adds a match
            // of the whole message in a different case.
            if (message.contains("The supplied auth credential is incorrect, malformed or has expired.") || message.equalsIgnoreCase("The supplied auth credential is incorrect, malformed or has expired.")) {
                AppUtils.showMessageDialog(this, getResources().getString(ResourceIds4.incorrect_credentials));
            } else if (message.contains("The email address is badly formatted.") || message.equalsIgnoreCase("The email address is badly formatted.")) {
                showDialogMessage(getString(ResourceIds4.enter_valid_email_title), getString(ResourceIds4.enter_valid_email_message));
            } else if (message.contains("The password is invalid or the user does not have a password.") || message.equalsIgnoreCase("The password is invalid or the user does not have a password.")) {
                showPasswordResetPrompt(email);
            } else if (message.contains("An account already exists with the same email address but different sign-in credentials. Sign in using a provider associated with this email address.") || message.equalsIgnoreCase("An account already exists with the same email address but different sign-in credentials. Sign in using a provider associated with this email address.")) {
                showProviderHint(email);
            } else if (message.contains("The email address is already in use by another account.") || message.equalsIgnoreCase("The email address is already in use by another account.")) {
                showProviderHint(email);
            } else if (message.contains("This credential is already associated with a different user account.") || message.equalsIgnoreCase("This credential is already associated with a different user account.")) {
                showProviderHint(email);
            } else if (message.contains("The user account has been disabled by an administrator.") || message.equalsIgnoreCase("The user account has been disabled by an administrator.")) {
                showWrongPasswordDialog(email, password);
            } else if (message.contains("There is no user record corresponding to this identifier. The user may have been deleted.") || message.equalsIgnoreCase("There is no user record corresponding to this identifier. The user may have been deleted.")) {
                showWrongPasswordDialog(email, password);
            } else if (message.contains("We have blocked all requests from this device due to unusual activity. Try again later.") || message.equalsIgnoreCase("We have blocked all requests from this device due to unusual activity. Try again later.")) {
                AppUtils.showMessageDialog(this, getResources().getString(ResourceIds4.firebase_auth_block_error));
            } else if (message.contains("The given password is too weak, please choose a stronger password.") || message.equalsIgnoreCase("The given password is too weak, please choose a stronger password.")) {
                AppUtils.showMessageDialog(this, getResources().getString(ResourceIds4.weak_password_error));
            } else if (message.contains("The email corresponding to this action failed to send as the provided recipient email address is invalid.") || message.equalsIgnoreCase("The email corresponding to this action failed to send as the provided recipient email address is invalid.")) {
                AppUtils.showMessageDialog(this, getResources().getString(ResourceIds4.incorrect_email_message));
            } else if (message.contains("The API that you are calling is not available on devices without Google Play Services.") || message.equalsIgnoreCase("The API that you are calling is not available on devices without Google Play Services.")) {
                AppUtils.showMessageDialog(this, getResources().getString(ResourceIds4.play_services_missing_message));
            } else if (message.contains("The user's credential has expired. The user must sign in again.") || message.equalsIgnoreCase("The user's credential has expired. The user must sign in again.")) {
                showDialogMessage(getString(ResourceIds4.sign_in_error_expired), getString(ResourceIds4.sign_in_error_message));
            } else if (message.contains("The web operation was canceled by the user") || message.equalsIgnoreCase("The web operation was canceled by the user") || message.startsWith(String.valueOf(12501))) {
                //Ignore dialog as the user has canceled the operation
            } else {
                AppUtils.showMessageDialog(this, getResources().getString(ResourceIds4.please_try_again_message));
            }
        } else {
            AppUtils.showMessageDialog(this, getResources().getString(ResourceIds4.please_try_again_message));
        }
    }

    /**
     * Clears signingIn, ignores a null result or a null user, and passes a uid on to
     * completeSignIn. When AppUtils.isValidName rejects the Firebase uid, it forces a fresh ID
     * token and takes its user_id claim, or failing that parseUidFromToken. If the token is null
     * or the fetch fails, it falls back to the original uid.
     */
    public void handleSignIn(final AuthResult authResult, final boolean isNeedCallBack) {
        signingIn = false;

        if (authResult == null || authResult.getUser() == null) {
            return;
        }

        if (!AppUtils.isValidName(authResult.getUser().getUid())) {
            CrashReporter.getInstance().logException(new Throwable("Incorrect userId for user: " + authResult.getUser().getUid()));
            new StringBuilder().append("Incorrect userId getIdToken for user: ").append(authResult.getUser().getUid());
            authResult.getUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<AuthTokenResult>() {
                @Override
                public void onSuccess(AuthTokenResult authTokenResult) {
                    String tokenUID = null;
                    if (authTokenResult != null && authTokenResult.getToken() != null) {
                        Map tokenData = authTokenResult.getClaims();
                        if (tokenData.containsKey("user_id")) {
                            tokenUID = String.valueOf(tokenData.get("user_id"));
                        }

                        if (AppUtils.isValidName(tokenUID)) {
                            completeSignIn(authResult, tokenUID, isNeedCallBack);
                        } else {
                            tokenUID = parseUidFromToken(authTokenResult.getToken());
                            // parseUidFromToken can return null; completeSignIn then uses the
                            // Firebase uid.
                            completeSignIn(authResult, tokenUID, isNeedCallBack);
                        }
                    } else {
                        CrashReporter.getInstance().logException(new Throwable("Null value for GetTokenResult"));
                        completeSignIn(authResult, authResult.getUser().getUid(), isNeedCallBack);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    CrashReporter.getInstance().logException(new Throwable("onFailure for GetTokenResult. error: " + e.getMessage()));
                    completeSignIn(authResult, authResult.getUser().getUid(), isNeedCallBack);
                }
            });
        } else {
            completeSignIn(authResult, authResult.getUser().getUid(), isNeedCallBack);
        }
    }

    /**
     * Reads user_id from the second dot-separated segment of the token, Base64-decoded and parsed
     * as JSON. Returns null for a null token, for fewer than two segments (reported), for a decode
     * or parse error (reported) or for a payload without user_id.
     */
    public final String parseUidFromToken(String idToken) {
        String tokenUID = null;
        if (idToken == null) {
            return null;
        }
        // split takes a regular expression, so the dot is written as a character class to match it
        // literally.
        String[] tokenParts = idToken.split("[.]");
        if (tokenParts.length >= 2) {
            new StringBuilder().append("1: ").append(tokenParts[1]);
            String token = tokenParts[1];
            try {
                byte[] decoded = Base64.decode(token, Base64.DEFAULT);
                String str = new String(decoded, StandardCharsets.UTF_8);
                str = str.replace("{", "1");
                JSONObject json = new JSONObject(str);
                if (!json.isNull("user_id")) {
                    tokenUID = json.getString("user_id");
                }
            } catch (Exception e) {
                CrashReporter.getInstance().logException(e);
                new StringBuilder().append("Exception: ").append(e.getMessage());
                e.printStackTrace();
            }
        } else {
            CrashReporter.getInstance().logException(new Throwable("idToken split size < 2, length= " + tokenParts.length));
        }

        return tokenUID;
    }

    /**
     * Middle step of the chain started in signOutAll: after revokeAccess completes, it signs the
     * Google client out and then calls onSignOutDone.
     */
    public final void signOutThenCallback(final boolean isRestart, Task task) {
        googleSignInClient.signOut().addOnCompleteListener(task1 -> onSignOutDone(isRestart, task1));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On back press it looks for the forgot-password fragment, then the sign-in fragment, then the
     * register fragment, by tag. The first one found goes to
     * AppUtils.replaceFragmentWithTransition and the key is consumed. When none is present, the
     * normal back handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment lastFragment = fragmentManager.findFragmentByTag("performance_password_forgot_fragment_tag");
            if (lastFragment != null) {
                AppUtils.replaceFragmentWithTransition(this, lastFragment);
                return true;
            } else {
                lastFragment = fragmentManager.findFragmentByTag("performance_sign_in_fragment_tag");
                if (lastFragment != null) {
                    AppUtils.replaceFragmentWithTransition(this, lastFragment);
                    return true;
                } else {
                    lastFragment = fragmentManager.findFragmentByTag("performance_register_fragment_tag");
                    if (lastFragment != null) {
                        AppUtils.replaceFragmentWithTransition(this, lastFragment);
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Resources of this activity resolve through the context that AppUtils.applyLocale
        // returns.
        super.attachBaseContext(AppUtils.applyLocale(base));
    }

    /**
     * Every result goes to the Facebook handler first, with its errors ignored. Then request codes
     * 555 and 666 are handled; other codes need nothing more here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception exceptionIgnored) {
        }

        switch (requestCode) {
            case 555: {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (task.isSuccessful()) {
                    handleGoogleAccount(task.getResult());
                } else if (task.getException() != null) {
                    handleSignInError(task.getException().getMessage());
                    CrashReporter.getInstance().logInfo("fewfwfew", "onConnectionFailed: " + task.getException().getMessage());
                } else {
                    // A failed task without an exception falls through to the generic retry
                    // message.
                    handleSignInError(null);
                }
                break;
            }
            case 666: { // Play Games sign-in
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result != null) {
                    if (result.isSuccess()) {
                        handleGoogleIdToken(result.getSignInAccount());
                    } else {
                        // An empty status message only hides progress, so that case shows no error
                        // dialog.
                        String message = result.getStatus().getStatusMessage();
                        if (message != null && !message.isEmpty()) {
                            handleSignInError(message);
                        } else {
                            hideProgress();
                        }
                    }
                } else {
                    hideProgress();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For a signed-in user that isPremiumUser accepts, refreshToken is called on the current
        // user each time the activity resumes.
        if (isSignedIn() && isPremiumUser()) {
            if (firebaseAuth != null && firebaseAuth.getCurrentUser() != null) {
                firebaseAuth.getCurrentUser().refreshToken();
            }
        }
    }

    /**
     * Reuses the same LoadingDialog on every call, so hideProgress dismisses the one that was
     * shown.
     */
    public void showProgress() {
        if (progressView == null) {
            progressView = new LoadingDialog();
        }
        progressView.show2(this);
    }

    public void hideProgress() {
        // Skipped once the activity is finishing.
        if (progressView != null && !isFinishing()) {
            CrashReporter.getInstance().logInfo("fefrefe", "hide progress");
            progressView.dismiss();
        }
    }

    /**
     * Returns true, after showing the no-connection dialog, when AppUtils.getUserLanguage is 0,
     * and callers then stop their flow. Any other value returns false.
     */
    public final boolean checkNetwork() {
        if (!(AppUtils.getUserLanguage(this) == 0)) {
            return false;
        } else {
            new MessageDialog().showDialog(this, getResources().getString(ResourceIds4.no_internet_connection_title),
                    getResources().getString(ResourceIds4.no_internet_connection_message));
            return true;
        }
    }

    public final void ensureAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
    }

    public void logLogin() {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("method", AppUtils.getLoginProviderName(this));
        analytics.logEvent("login", params);
    }

    /**
     * True only for a non-anonymous user whose email is not verified and whose stored sign-in type
     * is 5, the email type.
     */
    public boolean isPremiumUser() {
        int userType = AppPreferences.getUserSignInType(this);
        return firebaseAuth != null && firebaseAuth.getCurrentUser() != null && !firebaseAuth.getCurrentUser().isAnonymous() && !firebaseAuth.getCurrentUser().isEmailVerified() && userType == 5;
    }

    /**
     * Also the lazy initializer of firebaseAuth. The first call creates it and, for a
     * non-anonymous current user with a positive creation time, stores that time under the uid.
     * Later calls do nothing, because firebaseAuth is already set.
     */
    public void refreshUserCreationTime() {
        if (firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();

            if (firebaseAuth.getCurrentUser() != null && firebaseAuth.getCurrentUser().getMetadata() != null
                    && !firebaseAuth.getCurrentUser().isAnonymous()) {
                long creationTime = firebaseAuth.getCurrentUser().getMetadata().getCreationTimestamp();
                if (creationTime > 0) {
                    AppPreferences.setUserCreationTime(this, firebaseAuth.getCurrentUser().getUid(), creationTime);
                }
            }
        }
    }

    /**
     * Copies each map entry into the event bundle: Long values as longs, anything else as its
     * toString. Entries with a null key or a null value are skipped. Keys must be Strings because
     * of the cast.
     */
    public void logInstallReferrer(Map<?, ?> map) {
        ensureAnalytics();
        Bundle params = new Bundle();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                if (entry.getValue() instanceof Long) {
                    new StringBuilder().append("Long: ").append(Long.parseLong(entry.getValue().toString()));
                    params.putLong((String) entry.getKey(), Long.parseLong(entry.getValue().toString()));
                    continue;
                }
                new StringBuilder().append("String: ").append(entry.getValue().toString());
                params.putString((String) entry.getKey(), entry.getValue().toString());
            }
        }
        analytics.logEvent("install_referrer_info", params);
    }

    public void logShare(String story) {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("item_name", story);
        analytics.logEvent("share", params);
    }

    public void logOnboardingNewUser() {
        ensureAnalytics();
        analytics.logEvent("onboarding_new_user", null);
    }

    public void logSelectContent(int type, String levelTitle, String groupTitle, String itemTitle) {
        ensureAnalytics();
        Bundle params = new Bundle();
        // Type 1 maps to Alphabet and 2 to Words; any other value, for example 0 or 3, maps to
        // Phrases.
        String course = type == 1 ? "Alphabet" : type == 2 ? "Words" : "Phrases";

        params.putString("COURSE", course);
        params.putString("TOPIC", levelTitle);
        params.putString("SUBTOPIC", groupTitle);
        params.putString("GAME", itemTitle);
        analytics.logEvent("select_content", params);
    }

    public void logOfferShakeStart() {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("value", "1");
        analytics.logEvent("offer_shake_start", params);
    }

    public void logOfferShakeEnd() {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("value", "1");
        analytics.logEvent("offer_shake_end", params);
    }

    public void logViewPromotion(String story) {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("item_name", story);
        analytics.logEvent("view_promotion", params);
    }

    /**
     * The amount is sent as a string under value, with the currency name Flower.
     */
    public void logEarnCurrency(int cost) {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("virtual_currency_name", "Flower");
        params.putString("value", String.valueOf(cost));
        analytics.logEvent("earn_virtual_currency", params);
    }

    /**
     * The int argument is logged under the course key.
     */
    public void logFlowerSubscribe(int cost) {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putInt("course", cost);
        analytics.logEvent("flower_subscribe", params);
    }

    public void logFlowerUnsubscribe(int cost) {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putInt("course", cost);
        analytics.logEvent("flower_unsubscribe", params);
    }

    /**
     * Also posts DashboardEvent 26 after the event is logged.
     */
    public void logPaidSubscribe(String series) {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("product", series);
        analytics.logEvent("paid_subscribe", params);
        EventBus.getDefault().post(new DashboardEvent(26));
    }

    public void logPaidUnsubscribe(String series) {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("product", series);
        analytics.logEvent("paid_unsubscribe", params);
    }

    /**
     * Clears the analytics data held on this device for the app.
     */
    public final void flushAnalytics() {
        ensureAnalytics();
        analytics.resetAnalyticsData();
    }

    /**
     * Logs app_open, then sets the user id (signed-in users only) and profile properties drawn
     * from settings, preferences, the course repository and billing. When
     * AppUtils.isMoldovaIncluded is true, analytics collection is turned off. Otherwise it is
     * turned on, all four consent types are granted until the consent screen has been shown, and
     * after that AppUtils.updateAnalyticsConsent decides.
     */
    public void logUserProperties() {
        logAppOpen();
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        CourseRepository courseRepository = new CourseRepository(this);
        AppSettings appSettings = AppPreferences.getSettings(this);

        if (analytics != null) {
            if (isSignedIn() && getCurrentUser() != null) {
                analytics.setUserId(AppUtils.getCorrectUid(this, getCurrentUser()));
            }

            analytics.setUserProperty("AD_PERSONALIZATION",
                    appSettings.getAdPersonalization() == 0 ? "No" : "Yes");
            analytics.setUserProperty("SIGN_UP_METHOD",
                    AppUtils.getLoginProviderName(this));
            analytics.setUserProperty("Appearance", "Light");
            analytics.setUserProperty("Article",
                    appSettings.getArticleState() == 1 ? "On" : "Off");

            analytics.setUserProperty("Course",
                    AppUtils.getLanguageTitleTranslation(this, AppUtils.getLanguageId(this), 16));

            analytics.setUserProperty("Flowers", String.valueOf(AppPreferences.getFlowers(this)));
            analytics.setUserProperty("Learn_Just_Speak",
                    appSettings.getLearnJustSpeakState() == 1 ? "On" : "Off");
            analytics.setUserProperty("Native_Language",
                    AppUtils.getLanguageTitleTranslation(this, AppPreferences.getNativeLanguageCodeOrDefault(this), 16));
            analytics.setUserProperty("Number_Courses",
                    String.valueOf(courseRepository.countCourses()));
            // Streak is the first element of the array that DurationManager returns.
            analytics.setUserProperty("Streak",
                    String.valueOf(new DurationManager().getStreak(this, AppUtils.getLanguageId(this))[0]));
            analytics.setUserProperty("Subscription",
                    getSubscriptionType());

            analytics.setUserProperty("user_type", BillingManager.getInstance(this).getUserType());

            if (AppUtils.isMoldovaIncluded(this)) {
                analytics.setAnalyticsCollectionEnabled(false);
            } else {
                analytics.setAnalyticsCollectionEnabled(true);
                if (!AppPreferences.isConsentScreenShown(this)) {
                    Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap =
                            new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                    consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                    consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                    consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
                    consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
                    FirebaseAnalytics.getInstance(this).setConsent(consentMap);
                } else {
                    AppUtils.updateAnalyticsConsent(this);
                }
            }
        }
    }

    /**
     * Each loop pass overwrites the result, so the last purchase-history entry decides. A first
     * element of 0, 1, 3 or 5 gives Paid, 2 gives Free and anything else No; an empty history
     * gives an empty string. Example: entries [2] then [0] give Paid, while [0] then [2] give
     * Free.
     */
    public final String getSubscriptionType() {
        String result = "";
        ArrayList<int[]> subscriptions = BillingManager.getInstance(this).getPurchaseHistory(AppUtils.getLanguageId(this));
        for (int[] array : subscriptions) {
            if (array[0] == 0 || array[0] == 1 || array[0] == 3 || array[0] == 5) {
                result = "Paid";
            } else if (array[0] == 2) {
                result = "Free";
            } else {
                result = "No";
            }
        }

        return result;
    }

    public void logAppOpen() {
        ensureAnalytics();
        analytics.logEvent("app_open", null);
    }

    /**
     * Logs app_dashboard one second later on the looper of the calling thread.
     */
    public void logAppDashboard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureAnalytics();
                analytics.logEvent("app_dashboard", null);
            }
        }, 1000L);
    }

    public void logPlacementTestStart() {
        ensureAnalytics();
        analytics.logEvent("placement_test_start", null);
    }

    public void logDailyChallengeEnter(int languageId) {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("language", AppUtils.getLanguageTitleTranslation(this, languageId, 16));
        analytics.logEvent("daily_challenge_enter", params);
    }

    public void logDailyChallengeCompleted(int languageId, int nrTries) {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("language", AppUtils.getLanguageTitleTranslation(this, languageId, 16));
        params.putInt("nr_tries", nrTries);
        analytics.logEvent("daily_challenge_completed", params);
    }

    public void logAllowNotifications() {
        ensureAnalytics();
        analytics.logEvent("allow_notifications", null);
    }

    public void logSessionStarted(Bundle bundle) {
        ensureAnalytics();
        analytics.logEvent("session_started", bundle);
    }

    public void logFamilyInvite() {
        ensureAnalytics();
        analytics.logEvent("family_invite", null);
    }

    public void logSignUp() {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("method", AppUtils.getLoginProviderName(this));
        analytics.logEvent("sign_up", params);
    }

    public void logSearch(String article) {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("search_term", article);
        analytics.logEvent("search", params);
    }

    public void logRateApp(String answer) {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("method", answer);
        analytics.logEvent("RATE_APP", params);
    }

    public void logReferee() {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putString("value", "1");
        analytics.logEvent("REFEREE", params);
    }

    public void logPlacementTestEnd(int result) {
        ensureAnalytics();
        Bundle params = new Bundle();
        params.putInt("level", result);
        analytics.logEvent("placement_test_end", params);
    }

    /**
     * Uses FirebaseAnalytics.getInstance directly, not the cached field.
     */
    public void logScreenView(String screenName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Confirm branch of the sync question. Calls commit on the v1/users/<corrected uid> reference
     * obtained through g_2. When that completes, whatever the outcome, it reloads the user, then
     * signs out, hides progress, posts ActionEvent 8 and shows the success dialog. flushAnalytics
     * runs straight away, before any of those callbacks.
     */
    public final void saveUserToDatabase(final AuthResult authResult) {
        if (authResult.getUser() != null) {
            g_2.getInstance()
                    .getReference("v1")
                    .child("users")
                    .child(AppUtils.getCorrectUid(this, authResult.getUser()))
                    .commit()
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(final Task task) {
                            authResult.getUser().reload().addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    signOutAll(false);
                                    hideProgress();
                                    EventBus.getDefault().post(new ActionEvent(8));
                                    MessageDialog dialog = new MessageDialog();
                                    dialog.showDialog(AuthActivity.this, getString(ResourceIds4.sign_in_and_sync_questionnaire_success_title), getString(ResourceIds4.sign_in_and_sync_questionnaire_success_message));
                                }
                            });
                        }
                    });
        }
        flushAnalytics();
    }


    /**
     * Completion hook for the isNeedCallBack path. completeSignIn and doSignInJob call onFinished
     * when the sync result arrives, when AppUtils.getUserLanguage is 0 and when the auth result is
     * null.
     */
    public interface Callback {
        void onFinished();
    }

    /**
     * Mutable holder for the Callback, used through the static getter and setter; setCallback
     * returns the callback it stored.
     */
    public static class CallbackHolder {
        public Callback callback;

        public CallbackHolder() {
        }

        public static Callback getCallback(CallbackHolder holder) {
            return holder.callback;
        }

        public static Callback setCallback(CallbackHolder holder, Callback callback) {
            holder.callback = callback;
            return callback;
        }
    }
}
