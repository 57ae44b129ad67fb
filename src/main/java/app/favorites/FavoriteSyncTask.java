/*
 * Keeps a user's favorites and their answer progress in step between the local database and
 * Firestore, running as an AsyncTask whose optional single argument picks one favorite. The send
 * pass is a chain of listener callbacks, not a loop: uploadFavoriteAt sends one favorite's
 * metadata and item map, uploadItemProgress and handleProgressUpload send its answered progress,
 * and uploadNextItem moves to the next position until uploadLastChange requests the remote list.
 * That list flows through onFavoritesLoaded, processFavorite, onDownloadSuccess, downloadProgress
 * and onProgressLoaded, which rebuild each local table and, for the last entry, mark favorites
 * synced and call downloadFavorites. downloadFavorites and its dialogs import a favorite id saved
 * in preferences, guarded by the downloading flag, and results reach the registered ResultCallback
 * through the shared succeeded flag.
 */
package app.favorites;

import org.greenrobot.eventbus.EventBus;
import ah.s_2;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import fj.i0_2;
import fj.k0_2;
import fj.l_2;
import fj.p_2;

import app.resources.DrawableIds;
import app.resources.ResourceIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import auth.credential.x_2;

import app.dialogs.ActionDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;

import com.norvotix.utils.BillingManager;
import app.dashboard4.CourseRepository;

import app.endgame.InAppNotifications;
import ma.FavoriteEntry;
import ma.ItemBatch;
import events.PageChangedEvent;
import ma.ProgressRecord;
import events.DashboardEvent;
import database.LocalDatabase;
import events.FragmentEvent;

/**
 * Takes at most one String parameter, a favorite id; with none, all local favorites are sent.
 * AsyncTask allows one execute per instance, which is why showLanguageDialog and runDownloadFlow
 * build a fresh FavoriteSyncTask for each follow-up run.
 */
public class FavoriteSyncTask extends AsyncTask<String, Void, Void> {
    /**
     * Set false by the guard checks and by every failure listener below, and true in
     * onDownloadSuccess; notifyListener reports whatever value it holds when onPostExecute runs.
     */
    public boolean succeeded;
    /**
     * Set in downloadFavorites before any check, so a second call returns at once while a
     * saved-favorite import, its request or one of its dialogs is still pending; the dialogs and
     * failure handlers clear it again.
     */
    public boolean downloading;
    /**
     * Created on demand by getCallbackHolder, so it stays null until setResultCallback is called,
     * and notifyListener then does nothing.
     */
    public CallbackHolder callbacks;
    /**
     * Many methods call get() without a null check and cast the result to AuthActivity, so the
     * context must be an AuthActivity that stays alive while the task and its Firestore listeners
     * run.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Captured once at construction; most steps compare it with the current language id and stop
     * when the user has switched course since the task was created.
     */
    public final int languageId;
    /**
     * Local favorites store bound to the same language id, used for item loading, group and batch
     * inserts and favorite registration.
     */
    public final FavoriteRepository localStore;

    public FavoriteSyncTask(Context context) {
        contextRef = new WeakReference<>(context);
        languageId = AppUtils.getLanguageId(context);
        localStore = new FavoriteRepository(context, languageId);
    }

    /**
     * Passing one id makes syncInBackground send only that favorite instead of the whole list.
     */
    public void executeFor(String fid) {
        this.execute(fid);
    }

    /**
     * Advances the send chain by one position; this runs inside a listener, so the list is walked
     * through callbacks. With three favorites, position 0 continues with uploadFavoriteAt at 1,
     * and position 2 ends the pass by calling uploadLastChange with the id at index 2. The
     * position must be inside the list; an empty list never reaches here because syncInBackground
     * handles it.
     */
    public final void uploadNextItem(int languageId, ArrayList<FavoriteEntry> favoriteList, int position) {
        if (position == favoriteList.size() - 1) {
            uploadLastChange(languageId, favoriteList.get(position).getFavoriteId());
            return;
        }
        uploadFavoriteAt(languageId, favoriteList, position + 1);
    }

    /**
     * Called from a listener, so it re-checks the language and signed-in user before sending. The
     * full favorite id names the local table read by loadAnsweredProgress, while the stripped id
     * keys the remote entry. When there is answered progress it issues the request under "u", the
     * user's uid and "p", and handleProgressUpload sends the map and continues the chain;
     * otherwise it moves straight on.
     */
    public final void uploadItemProgress(int languageId, ArrayList<FavoriteEntry> favoriteList, int position, ArrayList<ProgressRecord> progressRecords) {
        x_2 user = FirebaseAuth.getInstance().f();
        if (languageId != AppUtils.getLanguageId(contextRef.get()) || user == null) {
            succeeded = false;
            return;
        }

        String fid = favoriteList.get(position).getFavoriteId();
        String cleanFid = AppUtils.stripPrefix(fid);
        Map<String, Object> progressMap = loadAnsweredProgress(contextRef.get(), fid, progressRecords);
        if (!progressMap.isEmpty()) {
            // markFavoriteDeleted puts "deleted" true on this same entry, so sending false here
            // makes a previously removed favorite count as present again.
            progressMap.put("deleted", false);
            FirebaseFirestore.f()
                    .c("app")
                    .K("c_v1")
                    .k("u")
                    .K(AppUtils.getCorrectUid(contextRef.get(), user))
                    .k("p")
                    .K(cleanFid)
                    .n()
                    .addOnCompleteListener(task -> handleProgressUpload(progressMap, languageId, favoriteList, position, task))
                    .addOnFailureListener(exception -> logFailureMessage(exception));
            return;
        }
        // No answered rows for this favorite, so nothing is sent and the chain moves to the next
        // position.
        uploadNextItem(languageId, favoriteList, position);
    }

    /**
     * Imports a favorite id that was saved in preferences. Every branch that gives up clears the
     * saved id, so the next call does not retry it, except the not-allowed branch, which leaves
     * that to showErrorDialog. When all checks pass it requests the entry under "app", "c_v1", "f"
     * and the id, and processDownloadResult decides whether to import it directly or first offer a
     * course switch.
     */
    public void downloadFavorites() {
        if (!downloading) {
            String fid = AppPreferences.getSavedFavorite(contextRef.get());
            if (fid != null) {
                // Raised before the remaining checks, so the flag also blocks re-entry while the
                // error dialog from the not-allowed branch is open.
                downloading = true;
                if (AppUtils.isDownloadAllowed(contextRef.get())) {
                    if (localStore.canSaveFavorite()) {
                        x_2 user = FirebaseAuth.getInstance().f();
                        if (AppUtils.getUserLanguage(contextRef.get()) != 0 && user != null) {
                            FirebaseFirestore.f()
                                    .c("app")
                                    .K("c_v1")
                                    .k("f")
                                    .K(fid)
                                    .n()
                                    .addOnFailureListener(e -> onDownloadFailure(e))
                                    .addOnSuccessListener(snapshot -> processDownloadResult(user, fid, snapshot));
                        } else {
                            downloading = false;
                            AppPreferences.clearSavedFavorite(contextRef.get());
                        }
                    } else {
                        downloading = false;
                        AppPreferences.clearSavedFavorite(contextRef.get());
                        // showToast actually opens a message dialog on the UI thread, and closing
                        // it clears downloading again.
                        showToast(contextRef.get().getResources().getString(ResourceIds.t_dialog_message_saved_favorite_unavailable));
                    }
                } else {
                    ((AuthActivity) contextRef.get()).runOnUiThread(() -> showErrorDialog());
                }
            }
        }
    }

    // Removes every row of the course except its root row, then sets the root's sync flag.
    public final void markCourseUnsynced(int languageId, String table) {
        LocalDatabase database = LocalDatabase.getInstance(contextRef.get());
        // Both the database and the table must exist; otherwise the table is left untouched and
        // insertItems later adds rows on top of whatever is there.
        if (database.isAvailable() && database.tableExists(table) && database.tableExists(table)) {
            // A group row (typeID 1) survives when its parentID is 0 or its itemID is 1, because
            // the first branch needs both parentID != 0 and itemID != 1. So a group with parentID
            // 0 and itemID 5 is kept too, while every row with any other typeID is removed for
            // this course.
            database.deleteRows(table, "courseID = ? and ((parentID != ? and itemID != ? and typeID = ?) or typeID != ?)",
                    new String[] {String.valueOf(languageId), "0", "1", String.valueOf(1), String.valueOf(1)});
            ContentValues values = new ContentValues();
            values.put("sync", 1);
            database.updateRows(table, values, "courseID = ? and parentID = ? and itemID = ? and typeID = ?",
                    new String[] {String.valueOf(languageId), "0", "1", String.valueOf(1)});
        }
    }

    /**
     * Runs on the AsyncTask worker thread and only starts the first Firestore request; later steps
     * run in listeners. If sync is not allowed, no user is signed in, the language is not
     * available through BillingManager or no user language is set, it reports failure and still
     * gives a saved favorite a chance through downloadFavorites.
     */
    public Void syncInBackground(String... params) {
        x_2 user = FirebaseAuth.getInstance().f();
        if (!((AuthActivity) contextRef.get()).canSync() || user == null
                || !BillingManager.getInstance(contextRef.get()).isLanguageAvailable(languageId)
                || AppUtils.getUserLanguage(contextRef.get()) == 0) {
            succeeded = false;
            downloadFavorites();
            return null;
        }
        if (params.length == 0) {
            // With no argument, every local favorite is sent in order from index 0; an empty list
            // skips sending and goes straight to fetching the remote list with a null id.
            ArrayList<FavoriteEntry> favoriteList = AppUtils.getFavorites(contextRef.get());
            if (!favoriteList.isEmpty()) {
                uploadFavoriteAt(languageId, favoriteList, 0);
            } else {
                uploadLastChange(languageId, null);
            }
        } else {
            // With an id, only that favorite is wrapped in a one-element list, so uploadNextItem
            // ends after it and calls uploadLastChange; an unknown id, seen as a null favorite id,
            // fails without any request.
            FavoriteEntry favorite = AppUtils.getFavorite(contextRef.get(), params[0]);
            if (favorite.getFavoriteId() != null) {
                ArrayList<FavoriteEntry> favoriteList = new ArrayList<>();
                favoriteList.add(favorite);
                uploadFavoriteAt(languageId, favoriteList, 0);
            } else {
                succeeded = false;
            }
        }
        return null;
    }

    /**
     * Handles one entry of the remote favorites list, running in the listener of uploadLastChange.
     * It copies the entry's last_change into preferences, then requests the matching entry under
     * "app", "c_v1", "f" and the entry's id, passing order, type and language on to
     * onDownloadSuccess together with isLast.
     */
    public void processFavorite(int languageId, String fid, l_2 snapshot, boolean isLast) {
        x_2 user = FirebaseAuth.getInstance().f();
        if (languageId != AppUtils.getLanguageId(contextRef.get()) || user == null || AppUtils.getUserLanguage(contextRef.get()) == 0) {
            return;
        }

        String favoriteId = snapshot.m();
        Map<String, Object> data = snapshot.j();
        if (data != null) {
            // Parsing through String.valueOf accepts either a stored number or a numeric string; a
            // missing field becomes "null" and makes parseInt throw.
            int order = Integer.parseInt(String.valueOf(data.get("order")));
            int type = Integer.parseInt(String.valueOf(data.get("type")));
            int language = Integer.parseInt(String.valueOf(data.get("language_id")));
            s_2 lastChange = (s_2) data.get("last_change");
            if (lastChange != null) {
                // Converted back to milliseconds; since entries are handled in list order, the
                // value kept is that of the last entry carrying last_change.
                AppPreferences.setFavoritesLastChanges(contextRef.get(), lastChange.h().getTime());
            }

            FirebaseFirestore.f()
                    .c("app")
                    .K("c_v1")
                    .k("f")
                    .K(favoriteId)
                    .n().addOnFailureListener(e -> logDownloadFailure(e))
                    .addOnSuccessListener(favoriteDoc ->
                            onDownloadSuccess(favoriteId, language, type, order, languageId, isLast, fid, favoriteDoc));
        }
    }

    /**
     * Ends the send pass and starts the receive pass. It guards again on language, user language
     * and signed-in user, then builds a request on the user's "f" path with the stored last-change
     * time, sent as an s_2 built from the saved milliseconds, and the language id.
     * onFavoritesLoaded gets the result; fid is only forwarded and may be null.
     */
    public final void uploadLastChange(int languageId, String fid) {
        x_2 user = FirebaseAuth.getInstance().f();
        if (languageId != AppUtils.getLanguageId(contextRef.get()) || AppUtils.getUserLanguage(contextRef.get()) == 0 || user == null) {
            succeeded = false;
            return;
        }

        FirebaseFirestore.f()
                .c("app")
                .K("c_v1")
                .k("u")
                .K(AppUtils.getCorrectUid(contextRef.get(), user))
                .k("f")
                .I("last_change", new s_2(new Date(AppPreferences.getFavoritesLastChanges(contextRef.get()))))
                .H("language_id", languageId)
                .m()
                .addOnFailureListener(e -> logFavoriteFailure(e))
                .addOnSuccessListener(docRef -> onFavoritesLoaded(languageId, fid, docRef));
    }

    /**
     * Requests the user's progress entry under "u", uid, "p" and the favorite id, then hands the
     * favorite's own data (game) and the progress result to onProgressLoaded. A null fid stops it
     * silently, without touching succeeded.
     */
    public final void downloadProgress(int languageId, String table, String fid, int type, int order, Map<String, Object> game, boolean isLast) {
        x_2 user = FirebaseAuth.getInstance().f();
        if (languageId != AppUtils.getLanguageId(contextRef.get()) || AppUtils.getUserLanguage(contextRef.get()) == 0 || fid == null || user == null) {
            return;
        }

        new StringBuilder().append("downloadProgress for user: ").append(AppUtils.getCorrectUid(contextRef.get(), user)).append(" table: ").append(table);
        FirebaseFirestore.f()
                .c("app")
                .K("c_v1")
                .k("u")
                .K(AppUtils.getCorrectUid(contextRef.get(), user))
                .k("p")
                .K(fid)
                .n().addOnFailureListener(e -> logProgressFailure(e))
                .addOnSuccessListener(progressDoc -> onProgressLoaded(game, languageId, table, type, order, isLast, progressDoc));
    }

    /**
     * Applies the "p" map of a progress entry to local rows. Keys use the format written by
     * loadAnsweredProgress: "w_12" gives type 2 and id 12, "p_7" gives type 3 and id 7. A key
     * holding neither prefix keeps its text after replace and makes parseInt throw.
     */
    public final void insertProgress(Context context, int languageId, String table, Map<String, Object> game) {
        if (game == null || game.isEmpty()) {
            return;
        }

        Map<String, Object> progress = (Map<String, Object>) game.get("p");
        if (progress == null) {
            return;
        }

        for (String key : progress.keySet()) {
            String sign = key.contains("w_") ? "w_" : "p_";
            int type = key.contains("w_") ? 2 : 3;
            int id = Integer.parseInt(key.replace(sign, ""));
            saveProgressRow(context, languageId, table, id, type, (ArrayList<Object>) progress.get(key));
        }
    }

    /**
     * Rebuilds one favorite's local items from its entry data, using the key format written by
     * buildUploadMap. Types outside 1 to 3 and a null map are ignored. Groups are inserted one by
     * one as they are met, while word and phrase items are collected and saved in a single batch
     * at the end.
     */
    public final void insertItems(String table, int languageId, Map<String, Object> book, int type, int order) {
        if (book == null || (type != 1 && type != 2 && type != 3)) {
            return;
        }

        ArrayList<ItemBatch.ItemRecord> itemList = new ArrayList<>();
        for (String key : book.keySet()) {
            if (key.contains("groups")) {
                Map<String, Object> groups = (Map<String, Object>) book.get("groups");
                if (groups == null) {
                    continue;
                }
                for (String groupKey : groups.keySet()) {
                    if (String.valueOf(groupKey).contains("g_")) {
                        Map<String, Object> groupData = (Map<String, Object>) groups.get(groupKey);
                        if (groupData == null) {
                            continue;
                        }
                        // "g_0_1" gives parentId 0 and itemId 1; a top-level group takes the
                        // favorite's own order, any nested group the "o" value stored with it.
                        String rawGroupId = groupKey.replace("g_", "");
                        StringTokenizer tokenizer = new StringTokenizer(rawGroupId, "_");
                        int parentId = Integer.parseInt(tokenizer.nextToken());
                        int itemId = Integer.parseInt(tokenizer.nextToken());
                        int itemOrder = parentId == 0 ? order : Integer.parseInt(String.valueOf(groupData.get("o")));
                        String text = String.valueOf(groupData.get("t"));
                        localStore.insertGroup(table, languageId, parentId, itemId, text, itemOrder, 1);
                        continue;
                    }

                    // "w_1_42" with value 3 gives ItemRecord(1, 42, 2, 3, ...); a key without "w_"
                    // is treated as a phrase key. The value is the order that buildUploadMap wrote
                    // for the item.
                    String prefix = groupKey.contains("w_") ? "w_" : "p_";
                    int itemType = groupKey.contains("w_") ? 2 : 3;
                    String rawItemId = groupKey.replace(prefix, "");
                    StringTokenizer tokenizer = new StringTokenizer(rawItemId, "_");
                    int parentGroupId = Integer.parseInt(tokenizer.nextToken());
                    int itemId = Integer.parseInt(tokenizer.nextToken());
                    int value = Integer.parseInt(String.valueOf(groups.get(groupKey)));
                    itemList.add(new ItemBatch.ItemRecord(parentGroupId, itemId, itemType, value, 0, 0, 0L, 1));
                    new StringBuilder()
                            .append(table).append(" ").append(languageId).append(" ")
                            .append(parentGroupId).append(" ").append(itemId).append(" ")
                            .append(itemType).append(" ").append(value);
                }
                continue;
            }

            Object value = book.get(key);
            // The remote list holds Long values, which are converted one by one to Integer before
            // being saved per table in preferences.
            if ("games".equals(key) && value != null) {
                ArrayList<Long> rawGames = (ArrayList<Long>) value;
                ArrayList<Integer> games = new ArrayList<>();
                for (Long game : rawGames) {
                    games.add(Integer.parseInt(String.valueOf(game)));
                }
                AppPreferences.setFavoriteGames(contextRef.get(), table, games);
            }
        }

        if (!itemList.isEmpty()) {
            ItemBatch batch = new ItemBatch(table, languageId, itemList);
            localStore.saveItemBatch(batch);
        }
    }

    /**
     * Builds the map sent for one favorite: everything goes under a single "groups" key. A group
     * record parent 0, item 1, order 4, text "A" becomes "g_0_1" → {o: 4, t: "A"}; a word record
     * parent 1, item 42, order 3 becomes "w_1_42" → 3. Records with value type 2 are sent as
     * p_2.a() instead. An empty list yields an empty map, so onFavoriteUploaded skips the shared
     * entry.
     */
    public final Map<String, Object> buildUploadMap(ArrayList<ProgressRecord> progressRecords) {
        Map<String, Object> uploadMap = new HashMap<>();
        if (progressRecords.isEmpty()) {
            return uploadMap;
        }

        Map<String, Object> groupMap = new HashMap<>();
        for (ProgressRecord item : progressRecords) {
            if (item.getItemType() == 1) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("o", item.getOrder());
                itemMap.put("t", item.getText());
                groupMap.put("g_" + item.getParentId() + "_" + item.getItemId(),
                        item.getValueType() == 2 ? p_2.a() : itemMap);
                continue;
            }

            // Any item type other than 2 is sent with the "p_" prefix, matching insertItems, which
            // reads any key without "w_" as type 3.
            String prefix = item.getItemType() == 2 ? "w_" : "p_";
            groupMap.put(prefix + item.getParentId() + "_" + item.getItemId(),
                    item.getValueType() == 2 ? p_2.a() : item.getOrder());
        }
        uploadMap.put("groups", groupMap);
        return uploadMap;
    }

    // Collects the item IDs below a parent, descending into groups.
    public final String buildIdList(int parentId, ArrayList<ProgressRecord> progressRecords) {
        // The result is comma-separated with a trailing comma at every level; only the outermost
        // call, made with parentId 1, trims it. Records group(parent 1, item 5), word(parent 5,
        // item 8) and phrase(parent 1, item 9) give "8," from the recursion, then "8,9," and
        // finally "8,9".
        StringBuilder idList = new StringBuilder();
        for (ProgressRecord item : progressRecords) {
            if (item.getParentId() != parentId) {
                continue;
            }
            if (item.getItemType() == 1) {
                idList.append(buildIdList(item.getItemId(), progressRecords));
            } else {
                idList.append(item.getItemId()).append(",");
            }
        }

        if (idList.length() > 0 && parentId == 1) {
            idList = new StringBuilder(idList.substring(0, idList.length() - 1));
        }
        return idList.toString();
    }

    /**
     * Creates the holder on first use and reuses it afterwards, so setResultCallback replaces the
     * callback rather than the holder.
     */
    public final CallbackHolder getCallbackHolder() {
        if (callbacks != null) {
            return callbacks;
        }
        callbacks = new CallbackHolder();
        return callbacks;
    }

    /**
     * Collects answered progress for the items of one favorite from its local table, whose name is
     * the full favorite id. Each row with answered 1 becomes "w_<id>" or "p_<id>" → [answered,
     * lastAnswer, cycle, timestamp as s_2], or p_2.a() when shouldMarkWrong holds. Non-empty
     * results carry "p" and a "last_change" of p_2.c(); otherwise the map is empty and
     * uploadItemProgress sends nothing.
     */
    public final Map<String, Object> loadAnsweredProgress(Context context, String fid, ArrayList<ProgressRecord> progressRecords) {
        Map<String, Object> result = new HashMap<>();
        if (progressRecords == null || progressRecords.isEmpty()) {
            return result;
        }

        Map<String, Object> progressMap = new HashMap<>();
        LocalDatabase database = LocalDatabase.getInstance(context);
        String idList = buildIdList(1, progressRecords);
        if (database.isAvailable() && database.tableExists(fid)) {
            // The favorite id and the id list are joined into the SQL text, so fid must be a valid
            // table name and the list must hold the numeric ids from buildIdList.
            Cursor cursor = database.rawQuery("Select * from " + fid + " where itemID in (" + idList + ")");
            if (cursor != null) {
                // Availability is checked again after the query, and the cursor is closed after
                // the loop whether or not any rows were read.
                if (database.isAvailable() && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        if (cursor.getInt(cursor.getColumnIndex("answered")) == 1) {
                            int typeId = cursor.getInt(cursor.getColumnIndex("typeID"));
                            int itemId = cursor.getInt(cursor.getColumnIndex("itemID"));
                            String key = (typeId == 2 ? "w_" : "p_") + itemId;

                            ArrayList<Object> values = new ArrayList<>();
                            values.add(cursor.getInt(cursor.getColumnIndex("answered")));
                            values.add(cursor.getInt(cursor.getColumnIndex("lastAnswer")));
                            values.add(cursor.getInt(cursor.getColumnIndex("cycle")));

                            long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                            Date date = new Date();
                            date.setTime(timestamp);
                            values.add(new s_2(date));

                            progressMap.put(key, shouldMarkWrong(itemId, typeId, progressRecords)
                                    ? p_2.a() : values);
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        }

        if (!progressMap.isEmpty()) {
            result.put("p", progressMap);
            result.put("last_change", p_2.c());
        }
        return result;
    }

    /**
     * Clears the flag and the saved id, so a failed request is not retried on the next
     * downloadFavorites call and a new import can start.
     */
    public final void onDownloadFailure(Exception exception) {
        downloading = false;
        AppPreferences.clearSavedFavorite(contextRef.get());
        new StringBuilder().append("download onFailure: ").append(exception.getMessage());
    }

    /**
     * Offers to switch to the favorite's course when importFavorite could not store it directly.
     * The message differs depending on whether the language is among the user's courses. On
     * confirm it switches course if needed, runs a full sync first when favorites are not yet
     * synced, and only then starts runDownloadFlow; on cancel it drops the saved id.
     */
    public final void showLanguageDialog(int languageId, x_2 user, String fid) {
        CourseRepository repository = new CourseRepository(contextRef.get());
        Resources resources = contextRef.get().getResources();
        boolean isMainCourse = repository.getAllCourses().contains(languageId);
        int dialogText = isMainCourse ? ResourceIds.t_dialog_message_saved_favorite_main_language
                : ResourceIds.t_dialog_message_saved_favorite_other_language;
        String message = resources.getString(dialogText, AppUtils.getLanguageTitleOrUndefined(contextRef.get(), languageId));
        ActionDialog dialog = new ActionDialog(contextRef.get());
        dialog.showWithImage(contextRef.get().getString(ResourceIds.m_column_title_modal_message), message,
                contextRef.get().getResources().getString(ResourceIds.a_cancel),
                contextRef.get().getResources().getString(ResourceIds.a_confirm), true, DrawableIds.ic_sadface);
        dialog.setActionListeners(new ActionDialog.ActionListener() {
            @Override
            public boolean onConfirm() {
                LoadingDialog loading = new LoadingDialog();
                loading.show2(contextRef.get());
                int activeLanguage = AppUtils.getLanguageId(contextRef.get());
                // Course switch steps run only when the favorite's language differs from the
                // active one; they reset preferences and post the dashboard and fragment events
                // before the counts are saved.
                if (activeLanguage != languageId) {
                    repository.selectCourse(languageId);
                    repository.setOnlyCourse(languageId);
                    BillingManager.getInstance(contextRef.get());
                    new InAppNotifications().createCourseNotifications(contextRef.get(), languageId);
                    AppUtils.resetPreferences(contextRef.get());
                    EventBus.getDefault().post(new DashboardEvent(9));
                    EventBus.getDefault().post(new FragmentEvent(1));
                    AppUtils.saveCourseCounts(contextRef.get());
                }

                // When favorites are not yet synced, the import waits for a full sync task's
                // callback, so the course's existing favorites are handled before the new one is
                // added.
                if (!AppPreferences.isFavoritesSynced(contextRef.get())) {
                    FavoriteSyncTask sync = new FavoriteSyncTask(contextRef.get());
                    sync.setResultCallback(ok -> downloadAfterDialog(loading, user, languageId, fid));
                    sync.executeNow();
                } else {
                    downloadAfterDialog(loading, user, languageId, fid);
                }
                AppPreferences.clearSavedFavorite(contextRef.get());
                return false;
            }

            @Override
            public boolean onCancel() {
                downloading = false;
                AppPreferences.clearSavedFavorite(contextRef.get());
                return false;
            }

            private void downloadAfterDialog(LoadingDialog loading, x_2 user, int languageId, String fid) {
                runDownloadFlow(loading, AppUtils.getCorrectUid(contextRef.get(), user), languageId, fid);
            }
        });
    }

    /**
     * Shown when BillingManager reports the favorite's language as unavailable. The confirm button
     * drops the saved id, while the cancel button only clears downloading and posts a dashboard
     * event, leaving the saved id for a later downloadFavorites call.
     */
    public final void showNoDataDialog() {
        ActionDialog dialog = new ActionDialog(contextRef.get());
        dialog.showSimple(contextRef.get().getResources().getString(ResourceIds.m_column_title_modal_message),
                contextRef.get().getResources().getString(ResourceIds.t_dialog_message_saved_favorite_empty),
                contextRef.get().getResources().getString(ResourceIds.a_got_it),
                contextRef.get().getResources().getString(ResourceIds.e_see_online_play), true);
        dialog.setActionListeners(new ActionDialog.ActionListener() {
            @Override
            public boolean onConfirm() {
                downloading = false;
                AppPreferences.clearSavedFavorite(contextRef.get());
                return false;
            }

            @Override
            public boolean onCancel() {
                downloading = false;
                EventBus.getDefault().post(new DashboardEvent(3));
                return false;
            }
        });
    }

    /**
     * Handles the fetched favorite entry. Only the language_id key drives the import; every other
     * key in the map clears downloading and the saved id as it is met. A null result shows the
     * error message in a dialog.
     */
    public final void processDownloadResult(x_2 user, String fid, l_2 result) {
        if (AppUtils.getUserLanguage(contextRef.get()) == 0) {
            downloading = false;
            AppPreferences.clearSavedFavorite(contextRef.get());
            return;
        }
        if (result != null) {
            Map<String, Object> map = result.j();
            if (map == null) {
                return;
            }

            for (String key : map.keySet()) {
                if (key.contains("language_id")) {
                    int languageId = Integer.parseInt(String.valueOf(map.get(key)));
                    if (BillingManager.getInstance(contextRef.get()).isLanguageAvailable(languageId)) {
                        // The favorite could not be imported directly, so offer to switch course and download it.
                        if (!localStore.importFavorite(AppUtils.getCorrectUid(contextRef.get(), user), languageId, fid)) {
                            ((AuthActivity) contextRef.get()).runOnUiThread(() -> showLanguageDialog(languageId, user, fid));
                        } else {
                            // On a direct import the saved id is cleared at once; downloading
                            // stays set until the success message dialog is closed, since
                            // showToast's dialog clears it on cancel.
                            AppPreferences.clearSavedFavorite(contextRef.get());
                            ProgressRecord itemRecord = localStore.findFavoriteItem(languageId, fid);
                            if (itemRecord != null) {
                                Object[] args = {itemRecord.getText(),
                                        AppUtils.getLanguageTitleOrUndefined(contextRef.get(), languageId)};
                                showToast(contextRef.get().getResources().getString(
                                        ResourceIds.m_file_succesfully_saved_to_favorites, args));
                            } else {
                                downloading = false;
                                AppPreferences.clearSavedFavorite(contextRef.get());
                            }
                        }
                    } else {
                        ((AuthActivity) contextRef.get()).runOnUiThread(() -> showNoDataDialog());
                    }
                } else {
                    downloading = false;
                    AppPreferences.clearSavedFavorite(contextRef.get());
                }
            }
        } else {
            showToast(contextRef.get().getResources().getString(ResourceIds.a_error));
        }
    }

    /**
     * Shown when AppUtils.isDownloadAllowed returns false. Confirm clears the flag and the saved
     * id, while cancel clears only the flag and posts a dashboard event, so the saved favorite
     * remains for another try.
     */
    public final void showErrorDialog() {
        ActionDialog dialog = new ActionDialog(contextRef.get());
        dialog.showSimple(contextRef.get().getResources().getString(ResourceIds.m_column_title_modal_message),
                contextRef.get().getResources().getString(ResourceIds.t_dialog_message_saved_favorite_other_language_error),
                contextRef.get().getResources().getString(ResourceIds.a_check_again),
                contextRef.get().getResources().getString(ResourceIds.m_answer), true);
        dialog.setActionListeners(new ActionDialog.ActionListener() {
            @Override
            public boolean onConfirm() {
                downloading = false;
                AppPreferences.clearSavedFavorite(contextRef.get());
                return false;
            }

            @Override
            public boolean onCancel() {
                downloading = false;
                EventBus.getDefault().post(new DashboardEvent(18));
                return false;
            }
        });
    }

    /**
     * Failure of a single favorite's entry request; only the result flag changes, and the rest of
     * the list keeps going.
     */
    public final void logDownloadFailure(Exception exception) {
        new StringBuilder().append("download onFailure: ").append(exception.getMessage());
        succeeded = false;
    }

    /**
     * Marks success before looking at the document. With data, the local table named by
     * getFavoriteFid is reset and the favorite registered, then downloadProgress runs with that
     * data so onProgressLoaded can rebuild items. Without data, fid is used as the table and a
     * null map is passed, so only the progress is applied.
     */
    public final void onDownloadSuccess(String favoriteId, int language, int type, int order, int languageId, boolean isLast,
                           String fid, l_2 favoriteDoc) {
        succeeded = true;
        if (favoriteDoc != null) {
            String table = AppUtils.getFavoriteFid(contextRef.get(), favoriteId);
            new StringBuilder().append("download success table: ").append(table).append(" ").append(favoriteDoc.j());
            // The reset comes before the rows are rebuilt in onProgressLoaded, so the local table
            // is replaced by the remote content rather than merged with it.
            LocalDatabase.getInstance(contextRef.get()).resetTable(table);
            localStore.addFavorite(favoriteId, language, type, order);
            downloadProgress(languageId, table, favoriteId, type, order, favoriteDoc.j(), isLast);
            return;
        }
        downloadProgress(languageId, fid, favoriteId, 0, 0, null, isLast);
    }

    public final void logFavoriteFailure(Exception exception) {
        new StringBuilder().append("download onFailure: ").append(exception.getMessage());
        succeeded = false;
    }

    /**
     * Receives the remote favorites list. With no stored last-change time, an empty list and no
     * local favorites, the user is treated as new: default favorites are created, favorites are
     * marked synced and the page event is posted. An empty list in any other case does nothing
     * further.
     */
    public final void onFavoritesLoaded(int languageId, String fid, i0_2 snapshots) {
        if (AppUtils.getUserLanguage(contextRef.get()) == 0) {
            succeeded = false;
            return;
        }

        new StringBuilder().append("onSuccess download: ").append(AppPreferences.getFavoritesLastChanges(contextRef.get()));
        if (AppPreferences.getFavoritesLastChanges(contextRef.get()) <= 0 && snapshots.i().isEmpty()
                && !localStore.hasLocalFavorites(contextRef.get(), languageId)) {
            localStore.createDefaultFavorites(1);
            AppPreferences.setFavoritesSync(contextRef.get(), true);
            EventBus.getDefault().post(new PageChangedEvent(2));
            return;
        }

        // isLast is decided by index, so the sync flag and follow-up work in onProgressLoaded
        // depend on the final list entry having data and being processed.
        for (int index = 0; index < snapshots.i().size(); index++) {
            l_2 snapshot = snapshots.i().get(index);
            if (snapshot != null && snapshot.j() != null) {
                new StringBuilder().append("list of favorites downloaded: ").append(snapshot.j());
                processFavorite(languageId, fid, snapshot, index == snapshots.i().size() - 1);
            }
        }
    }

    public final void logProgressFailure(Exception exception) {
        new StringBuilder().append("onFailure: ").append(exception.getMessage()).append(" ");
        succeeded = false;
    }

    /**
     * Rebuilds one favorite's local rows. The finally block makes progress application and the
     * last-entry steps run even when there is no favorite data or insertItems throws. Order
     * matters: markCourseUnsynced clears old rows, insertItems recreates them, and insertProgress
     * can only update rows that already exist. The last entry marks favorites synced, handles any
     * saved favorite and posts the page event.
     */
    public final void onProgressLoaded(Map<String, Object> map, int languageId, String table, int type, int order,
                          boolean isLast, l_2 progressDoc) {
        new StringBuilder()
                .append("onSuccess: ").append(progressDoc.m())
                .append(" ").append(progressDoc.j());
        try {
            if (map == null) {
                return;
            }
            markCourseUnsynced(languageId, table);
            insertItems(table, languageId, map, type, order);
        } finally {
            insertProgress(contextRef.get(), languageId, table, progressDoc.j());
            if (isLast) {
                AppPreferences.setFavoritesSync(contextRef.get(), true);
                downloadFavorites();
                EventBus.getDefault().post(new PageChangedEvent(2));
            }
        }
    }

    /**
     * Runs after removeFavorite's call on the user's "f" entry succeeds and puts "deleted" true on
     * the matching progress entry under "p"; no listener is attached, so its outcome does not
     * change succeeded.
     */
    public final void markFavoriteDeleted(FirebaseFirestore firestore, x_2 user, String fid, Void v) {
        Map<String, Object> deletedMap = new HashMap<>();
        deletedMap.put("deleted", true);
        firestore.c("app")
                .K("c_v1")
                .k("u")
                .K(AppUtils.getCorrectUid(contextRef.get(), user))
                .k("p")
                .K(fid)
                .D(deletedMap, k0_2.c());
    }

    /**
     * Closing the completion message posts the refresh event to the dashboard.
     */
    public final void showCompletionDialog(LoadingDialog loading) {
        loading.dismiss();
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.showDialog(contextRef.get(),
                contextRef.get().getString(ResourceIds.m_column_title_modal_message),
                contextRef.get().getResources().getString(ResourceIds.t_dialog_message_saved_favorite_complete));
        messageDialog.setCancelListener(() -> postRefreshEvent());
    }
    /**
     * The ok value from the nested task is not checked; the loading dialog is closed and the
     * completion message shown either way.
     */
    public final void onDownloadFinished(LoadingDialog loading, boolean ok) {
        downloading = false;
        ((AuthActivity) contextRef.get()).runOnUiThread(() -> showCompletionDialog(loading));
    }
    public final void clearDownloading() {
        downloading = false;
    }
    /**
     * Used by showToast; closing the dialog clears downloading, which ends a saved-favorite import
     * that finished with a message.
     */
    public final void showErrorMessage(String message) {
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.showDialog(contextRef.get(), contextRef.get().getString(ResourceIds.m_column_title_modal_message), message);
        messageDialog.setCancelListener(() -> clearDownloading());
    }
    /**
     * Completion of the shared "f" entry write; success continues with the same position's
     * progress, and failure ends the chain with succeeded false.
     */
    public final void onUploadTaskSuccess(int languageId, ArrayList<FavoriteEntry> favoriteList, int position, ArrayList<ProgressRecord> progressRecords, Task<Void> task) {
        if (task.isSuccessful()) {
            new StringBuilder().append("2: ").append(task.getResult()).append(" ");
            uploadItemProgress(languageId, favoriteList, position, progressRecords);
        } else {
            new StringBuilder().append("3: ").append(task.getException()).append("");
            succeeded = false;
        }
    }

    public final void onFavoriteUploadFailure(Exception exception) {
        succeeded = false;
    }

    /**
     * Runs after the favorite's metadata has been sent. Favorites with an empty item map, or with
     * type 3, which runDownloadFlow gives to imported favorites, skip the shared entry and go
     * straight to progress. Otherwise uid, language_id and last_change are added and the map is
     * sent to "app", "c_v1", "f" and the id, the entry that downloadFavorites and processFavorite
     * fetch.
     */
    public final void onFavoriteUploaded(Map<String, Object> progressMap, FavoriteEntry favorite, x_2 user,
                            int languageId, FirebaseFirestore firestore, String fid,
                            ArrayList<FavoriteEntry> favoriteList, int position,
                            ArrayList<ProgressRecord> progressRecords, Void v) {
        if (progressMap.isEmpty() || favorite.getType() == 3) {
            uploadItemProgress(languageId, favoriteList, position, progressRecords);
            return;
        }

        progressMap.put("uid", AppUtils.getCorrectUid(contextRef.get(), user));
        progressMap.put("language_id", languageId);
        progressMap.put("last_change", p_2.c());
        firestore.c("app")
                .K("c_v1")
                .k("f")
                .K(fid)
                .D(progressMap, k0_2.c())
                .addOnCompleteListener(task -> onUploadTaskSuccess(languageId, favoriteList, position, progressRecords, task))
                .addOnFailureListener(exception -> onFavoriteUploadFailure(exception));
    }

    public final void onItemUploadFailure(Exception exception) {
        succeeded = false;
    }

    public final void logFailureMessage(Exception exception) {
        new StringBuilder().append(exception.getMessage()).append("");
        succeeded = false;
    }
    /**
     * The save task's outcome is not checked, so the chain moves to the next position even when
     * the save failed; the failure listener sets succeeded false on its own.
     */
    public final void nextAfterSave(int languageId, ArrayList<FavoriteEntry> favoriteList, int position, Task<Void> task) {
        uploadNextItem(languageId, favoriteList, position);
    }
    public final void onSaveFailure(Exception exception) {
        succeeded = false;
    }
    public final void onProgressUploaded(int languageId, ArrayList<FavoriteEntry> favoriteList, int position, Task<Void> task) {
        new StringBuilder().append("new progress uploaded! ").append(task.getResult());
        uploadNextItem(languageId, favoriteList, position);
    }
    /**
     * Runs on the UI thread after doInBackground returns and passes the current succeeded value to
     * the callback.
     */
    @Override
    public void onPostExecute(Void v) {
        notifyListener(v);
    }
    public final void onProgressUploadFailure(Exception exception) {
        succeeded = false;
    }
    /**
     * Completion of the progress entry request. Both branches send progressMap to the reference
     * from snapshot.p() and continue with the next position; they differ only in which completion
     * handler runs, depending on whether the entry already had data. A failed or empty result ends
     * the chain with succeeded false.
     */
    public final void handleProgressUpload(Map<String, Object> progressMap, int languageId, ArrayList<FavoriteEntry> favoriteList, int position, Task<l_2> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            new StringBuilder().append("onComplete: ").append(task.getResult()).append(" ");
            l_2 snapshot = task.getResult();
            if (snapshot.j() != null) {
                com.google.firebase.firestore.DocumentReference docRef = snapshot.p();
                new StringBuilder().append(snapshot.m()).append(" ").append(snapshot.j()).append(" ").append(snapshot.p().s());
                docRef.D(progressMap, k0_2.c())
                        .addOnCompleteListener(saveTask -> nextAfterSave(languageId, favoriteList, position, saveTask))
                        .addOnFailureListener(exception -> onSaveFailure(exception));
            } else {
                task.getResult().p().D(progressMap, k0_2.c())
                        .addOnCompleteListener(saveTask -> onProgressUploaded(languageId, favoriteList, position, saveTask))
                        .addOnFailureListener(exception -> onProgressUploadFailure(exception));
            }
        } else {
            new StringBuilder().append("1: ").append(task.getException()).append("");
            succeeded = false;
        }
    }
    // True when the item is listed once and that entry has value type 2, so its progress is deleted remotely.
    public final boolean shouldMarkWrong(int itemId, int typeId, ArrayList<ProgressRecord> progressRecords) {
        // For item 42 of type 2, one matching record with value type 2 gives true; two matching
        // records, even with one of value type 2, give a count of 2 and so false.
        int sameItemCount = 0;
        boolean hasWrongAnswer = false;
        for (ProgressRecord record : progressRecords) {
            if (record.getItemId() == itemId && record.getItemType() == typeId) {
                if (record.getValueType() == 2 && !hasWrongAnswer) {
                    hasWrongAnswer = true;
                }
                sameItemCount++;
            }
        }
        return sameItemCount == 1 && hasWrongAnswer;
    }
    /**
     * The parameter is unused; the callback receives the current succeeded value.
     */
    public void notifyListener(Void useless) {
        if (callbacks != null && callbacks.callback != null) {
            callbacks.callback.onResult(succeeded);
        }
    }

    @Override
    public Void doInBackground(String... strings) {
        return this.syncInBackground(strings);
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Mutable holder, so setResultCallback can register or replace the callback after the holder
     * exists.
     */
    public static class CallbackHolder {
        public ResultCallback callback;

        public CallbackHolder() {
        }

    }

    /**
     * Works only when a local table named by the full id exists: the "favorites" row keyed by the
     * stripped id is deleted and the table dropped. With a signed-in user, the call on the user's
     * "f" entry is then issued, and once it succeeds the matching progress entry is flagged
     * deleted; without a user only the local removal happens.
     */
    public void removeFavorite(String fid) {
        String cleanFid = AppUtils.stripPrefix(fid);
        LocalDatabase database = LocalDatabase.getInstance(contextRef.get());
        if (database.tableExists(fid)) {
            database.deleteRows("favorites", "fid = ? ", new String[] {cleanFid});
            database.dropFavoriteTable(fid);

            x_2 user = FirebaseAuth.getInstance().f();
            if (user != null) {
                FirebaseFirestore firestore = FirebaseFirestore.f();
                firestore.c("app")
                        .K("c_v1")
                        .k("u")
                        .K(AppUtils.getCorrectUid(contextRef.get(), user))
                        .k("f")
                        .K(cleanFid)
                        .l()
                        .addOnSuccessListener(docRef -> markFavoriteDeleted(firestore, user, cleanFid, docRef));
            }
        }
    }

    /**
     * Registers the favorite locally with type 3 at the next free order, then runs a new task for
     * that favorite's table id, which sends it and then the full receive pass; onDownloadFinished
     * closes the loading dialog when that task reports.
     */
    public final void runDownloadFlow(LoadingDialog loading, String uid, int languageId, String fid) {
        localStore.addFavorite(fid, languageId, 3, localStore.getNextOrder(uid, languageId));
        FavoriteSyncTask sync = new FavoriteSyncTask(contextRef.get());
        sync.setResultCallback(ok -> onDownloadFinished(loading, ok));
        sync.executeFor(AppUtils.getFavoriteFid(contextRef.get(), fid));
    }

    public static void postRefreshEvent() {
        EventBus.getDefault().post(new DashboardEvent(13, 14));
    }

    /**
     * Must be set before the task finishes, because notifyListener reads the callback only once,
     * in onPostExecute.
     */
    public void setResultCallback(ResultCallback callback) {
        this.getCallbackHolder().callback = callback;
    }

    /**
     * Despite the name, shows a MessageDialog through showErrorMessage on the UI thread.
     */
    public final void showToast(String message) {
        ((AuthActivity) contextRef.get()).runOnUiThread(() -> showErrorMessage(message));
    }

    /**
     * Writes one progress list in the order built by loadAnsweredProgress: [1, 0, 2, ts] sets
     * answered 1, lastAnswer 0, cycle 2 and timestamp to ts in milliseconds. A fourth value that
     * is not an s_2 stores timestamp 0, and a non-empty list shorter than four entries throws.
     * Only existing rows are updated; no row is inserted.
     */
    public final void saveProgressRow(Context context, int languageId, String table, int itemId, int typeId,
                                 ArrayList<Object> values) {
        if (values == null || values.isEmpty()) {
            return;
        }

        ContentValues row = new ContentValues();
        row.put("answered", Integer.parseInt(String.valueOf(values.get(0))));
        row.put("lastAnswer", Integer.parseInt(String.valueOf(values.get(1))));
        row.put("cycle", Integer.parseInt(String.valueOf(values.get(2))));

        s_2 timestamp = values.get(3) instanceof s_2 ? (s_2) values.get(3) : null;
        row.put("timestamp", timestamp != null ? timestamp.h().getTime() : 0L);

        LocalDatabase database = LocalDatabase.getInstance(context);
        if (database.isAvailable() && database.tableExists(table)) {
            database.updateRows(table, row, "courseID = ? and itemID = ? and typeID = ?",
                    new String[] {String.valueOf(languageId), String.valueOf(itemId), String.valueOf(typeId)});
        }
    }

    /**
     * First step for each position: guards on language and signed-in user, builds the item map
     * and, when the games preference is marked changed and not empty, adds "games". It then sends
     * order, type, language_id and last_change to the user's "f" entry for the stripped id, and
     * onFavoriteUploaded continues the chain with the prepared map.
     */
    public final void uploadFavoriteAt(int languageId, ArrayList<FavoriteEntry> favoriteList, int position) {
        x_2 user = FirebaseAuth.getInstance().f();
        if (languageId != AppUtils.getLanguageId(contextRef.get()) || user == null) {
            succeeded = false;
            return;
        }

        FavoriteEntry favorite = favoriteList.get(position);
        String cleanFid = AppUtils.stripPrefix(favorite.getFavoriteId());
        ArrayList<ProgressRecord> progressRecords = localStore.loadItems(
                contextRef.get(), favorite.getFavoriteId(), languageId);
        Map<String, Object> uploadMap = buildUploadMap(progressRecords);

        if (AppPreferences.isFavoriteGamesChanged(contextRef.get(), favorite.getFavoriteId())) {
            List<Integer> games = AppPreferences.getFavoriteGames(contextRef.get(), favorite.getFavoriteId());
            if (!games.isEmpty()) {
                uploadMap.put("games", games);
            }
        }

        FirebaseFirestore firestore = FirebaseFirestore.f();
        Map<String, Object> favoriteMap = new HashMap<>();
        favoriteMap.put("last_change", p_2.c());
        favoriteMap.put("order", favorite.getOrder());
        favoriteMap.put("language_id", languageId);
        favoriteMap.put("type", favorite.getType());

        firestore.c("app")
                .K("c_v1")
                .k("u")
                .K(AppUtils.getCorrectUid(contextRef.get(), user))
                .k("f")
                .K(cleanFid)
                .D(favoriteMap, k0_2.c())
                .addOnSuccessListener(afterFavoriteMap -> onFavoriteUploaded(uploadMap, favorite, user, languageId,
                        firestore, cleanFid, favoriteList, position, progressRecords, afterFavoriteMap))
                .addOnFailureListener(exception -> onItemUploadFailure(exception));
    }

    /**
     * Runs with no parameters, so syncInBackground sends every local favorite before the receive
     * pass.
     */
    public void executeNow() {
        this.execute(new String[0]);
    }
}
