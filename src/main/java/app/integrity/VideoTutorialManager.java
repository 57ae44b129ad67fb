/*
 * Fetches tutorial JSON files from Firebase Storage into the app's files folder. It keeps per-file
 * download times and watched flags in one SharedPreferences file, and builds tutorial data from
 * the local copies. loadTutorials requests metadata for the language file and for a shared text
 * file, and downloadIfStale compares each remote stamp with the saved one. If the language lookup
 * fails, FallbackLoadFailureListener retries with the file named 16. Only the language file
 * reports to the callback in the holder. buildTutorialList and getTutorialEntry join the language
 * info file and the shared text file by category and subcategory keys.
 */
package app.integrity;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class VideoTutorialManager {

    /**
     * Preference keys are these prefixes followed by a file tag, or by category and subcategory
     * ids joined with an underscore.
     */
    public final String prefsName = "video_tutorial_settings";
    public final String timePrefix = "videoTutorialJsonTime_";
    public final String watchedPrefix = "tutorial_watched_";

    /**
     * Stays null until setCallback runs, so every place that calls back checks both the holder and
     * its callback first.
     */
    public VideoTutorialManager.CallbackHolder holder;

    /**
     * onDone fires when the language file is already current or has just been downloaded. onError
     * gets the exception message from a failed download or a failed fallback lookup.
     */
    public interface TutorialCallback {

        void onDone();
        void onError(String error);
    }

    public static class CallbackHolder {
        public TutorialCallback callback;
    }

    public final VideoTutorialManager.CallbackHolder getOrCreateHolder() {
        if (holder == null) {
            holder = new VideoTutorialManager.CallbackHolder();
        }

        return holder;
    }

    /**
     * Returns null for a null context; each preference helper checks for this and falls back to a
     * default or does nothing.
     */
    public final SharedPreferences getPrefs(Context context) {
        return context != null ? context.getSharedPreferences(prefsName, Context.MODE_PRIVATE) : null;
    }

    public void loadTutorials(Context context) {
        if (context != null) {
            // Language id 3, for example, gives tutorials/android/3.json.
            String fileName = String.format("tutorials/android/%s.json", AppUtils.getSavedLanguageId(context));

            final StorageReference rootRef = FirebaseStorage.getInstance("gs://app-resources.example").getReference();
            final StorageReference fileRef = rootRef.child(fileName);

            // Success and failure listeners sit on two separate metadata requests for the same
            // file, and the fallback runs only if the second request fails.
            fileRef.getMetadata()
                    .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                        @Override
                        public void onSuccess(StorageMetadata storageMetadata) {
                            // The file is saved locally under the bare id, e.g. files/tutorials/3,
                            // with no .json extension, which is the name the readers below look
                            // for.
                            downloadIfStale(context, fileRef, storageMetadata, String.valueOf(AppUtils.getSavedLanguageId(context)));
                        }
                    });

            fileRef.getMetadata()
                    .addOnFailureListener(new FallbackLoadFailureListener(this, rootRef, context, fileRef));

            final StorageReference tutorialsRef = rootRef.child("tutorials/android/tutorials.json");

            tutorialsRef.getMetadata()
                    .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                        @Override
                        public void onSuccess(StorageMetadata storageMetadata) {
                            // The tag "tutorials" stops downloadIfStale from firing the callback
                            // for this file, so onDone and onError reflect only the language file.
                            downloadIfStale(context, tutorialsRef, storageMetadata, "tutorials");
                        }
                    });
        }

        // Runs right after the requests start, so it reads whatever local files exist at that
        // moment, not the ones now downloading.
        buildTutorialList(context);
    }

    // Downloads the file only when the local copy is missing or older than the remote timestamp.
    public final void downloadIfStale(final Context context, StorageReference fileRef, final StorageMetadata metadata, final String fileName) {
        // With a null context nothing happens and no callback fires.
        if (context != null) {
            long storedTime = getStoredTime(context, fileName);
            final long remoteTime = metadata.w();
            String folderPath = context.getFilesDir().getAbsolutePath() + "/tutorials/";
            final File localFile = new File(folderPath, fileName);

            // Both conditions must hold to skip the download. An existing file with an older
            // stored time triggers a download, and so does a newer stored time after the file was
            // deleted.
            if (storedTime >= remoteTime && localFile.exists()) {
                // A current language file reports done at once, with no download.
                if (!fileName.equalsIgnoreCase("tutorials") && holder != null && holder.callback != null) {
                    holder.callback.onDone();
                }
            } else {
                AppUtils.createDirectory(folderPath);
                fileRef.getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // The time is saved only after a successful download, so a failed
                                // download keeps the old time and the next load retries.
                                saveStoredTime(context, fileName, remoteTime);
                                if (!fileName.equalsIgnoreCase("tutorials") && holder != null && holder.callback != null) {
                                    holder.callback.onDone();
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (e.getMessage() != null) {
                                    String code = e.getMessage();
                                }
                                // Only a language-file failure reaches onError; a failure on the
                                // shared text file is not reported.
                                if (!fileName.equalsIgnoreCase("tutorials") && holder != null && holder.callback != null) {
                                    holder.callback.onError(e.getMessage() + "");
                                }
                            }
                        });
            }
        }
    }

    /**
     * Returns 0 when the context is null or no time was ever saved under this tag.
     */
    public long getStoredTime(Context context, String tag) {
        SharedPreferences prefs = getPrefs(context);
        return prefs != null ? prefs.getLong(timePrefix + tag, 0) : 0;
    }

    /**
     * Takes the title from the language info file, or from the file named 16 when that is absent,
     * and the text from the shared text file. Returns category, subcategory, title and text, or
     * null when any level is missing or the title is empty.
     */
    public String[] getTutorialEntry(Context context, int category, int subcategory){
        int langId = AppUtils.getSavedLanguageId(context);
        String infoPath = context.getFilesDir().getAbsolutePath() + "/tutorials/" + langId;
        if (!new File(infoPath).exists()) {
            infoPath = context.getFilesDir().getAbsolutePath() + "/tutorials/16";
        }
        String textPath = context.getFilesDir().getAbsolutePath() + "/tutorials/tutorials";
        File infoFile = new File(infoPath);
        File textFile = new File(textPath);

        JSONObject infoObject = readJsonFile(infoFile);
        JSONObject textObject = readJsonFile(textFile);
        try {
            // Category 2 with subcategory 5 reads info["2"]["subcategory"]["5"] for the title and
            // text["2"]["5"] for the text.
            if (!infoObject.isNull(String.valueOf(category))
                    &&!infoObject.getJSONObject(String.valueOf(category))
                    .isNull("subcategory")) {
                JSONObject infoSubcategory = infoObject.getJSONObject(String.valueOf(category))
                        .getJSONObject("subcategory");
                if (!infoSubcategory.isNull(String.valueOf(subcategory))) {
                    String title = infoSubcategory.getString(String.valueOf(subcategory));

                    if (!title.isEmpty()){
                        if (!textObject.isNull(String.valueOf(category))
                                && !textObject.getJSONObject(String.valueOf(category))
                                .isNull(String.valueOf(subcategory))){
                            String[] result = new String[4];
                            result[0] = String.valueOf(category);
                            result[1] = String.valueOf(subcategory);
                            result[2] = title;
                            result[3] = textObject.getJSONObject(String.valueOf(category)).getString(String.valueOf(subcategory));
                            return result;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            String e = ex.getMessage()+"";
        }

        // Null also results when a file was never downloaded: readJsonFile gives null, the first
        // isNull call throws, and the catch above swallows it.
        return null;
    }

    /**
     * Stores the time under keys such as videoTutorialJsonTime_3 or
     * videoTutorialJsonTime_tutorials. apply writes in the background, and nothing is stored for a
     * null context.
     */
    public void saveStoredTime(Context context, String tag, long remoteTime) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putLong(timePrefix + tag, remoteTime);
                editor.apply();
            }
        }
    }

    /**
     * Reads the whole file as UTF-8 JSON and returns null when the file is missing or when reading
     * or parsing throws.
     */
    public JSONObject readJsonFile(File jsonPath) {
        JSONObject jsonObject = null;

        if (jsonPath.exists()) {
            try {
                InputStream is = new BufferedInputStream(new FileInputStream(jsonPath));

                byte[] data = new byte[is.available()];

                is.read(data);
                is.close();

                jsonObject = new JSONObject(new String(data, StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    /**
     * Category 2 with subcategory 5 reads the key tutorial_watched_2_5; the result is false when
     * the key is unset or the context is null.
     */
    public boolean isWatched(Context c, int category, int subcategory) {
        SharedPreferences prefs = getPrefs(c);
        return prefs != null && prefs.getBoolean(watchedPrefix + category + "_" + subcategory, false);
    }

    /**
     * Builds one TutorialItem per info category, each holding child items for the subcategories
     * that have text in the shared file. Categories with no such subcategory are left out.
     */
    public ArrayList buildTutorialList(Context context){
        ArrayList list = new ArrayList();
        int langId = AppUtils.getSavedLanguageId(context);
        String infoPath = context.getFilesDir().getAbsolutePath() + "/tutorials/" + langId;
        if (!new File(infoPath).exists()) {
            infoPath = context.getFilesDir().getAbsolutePath() + "/tutorials/16";
        }
        String textPath = context.getFilesDir().getAbsolutePath() + "/tutorials/tutorials";
        File infoFile = new File(infoPath);
        File textFile = new File(textPath);

        JSONObject infoObject = readJsonFile(infoFile);
        JSONObject textObject = readJsonFile(textFile);

        try {
            Iterator<String> keys = infoObject.keys();

            while(keys.hasNext()){
                String key = keys.next();
                // Every category needs both "category" and "subcategory"; a missing key throws,
                // and the list built so far is returned.
                JSONObject categoryInfo = infoObject.getJSONObject(key);
                String categoryTitle = categoryInfo.getString("category");
                JSONObject subcategoryObject = categoryInfo.getJSONObject("subcategory");
                ArrayList subcategories = new ArrayList();
                Iterator<String> subkeys = subcategoryObject.keys();
                while (subkeys.hasNext()){
                    String subkey = subkeys.next();

                    if (!textObject.isNull(key) && !textObject.getJSONObject(key).isNull(subkey)){
                        String text = textObject.getJSONObject(key).getString(subkey);
                        String subTitle = subcategoryObject.getString(subkey);
                        // Keys must be numeric strings, since a non-numeric key makes parseInt
                        // throw and ends the build early.
                        subcategories.add(new TutorialItem(Integer.parseInt(subkey), subTitle, text));
                    }
                }
                if (!subcategories.isEmpty()) {
                    list.add(new TutorialItem(Integer.parseInt(key), categoryTitle, subcategories));
                }
            }

            for (int i=0; i<list.size();i++){
                String entry = ((TutorialItem) list.get(i)).getId()+" "+((TutorialItem) list.get(i)).getName();
                for (int j=0; j<((TutorialItem) list.get(i)).getItems().size(); j++){
                    String subEntry = "       "+((TutorialItem) ((TutorialItem) list.get(i)).getItems().get(j)).getId()
                            + " " + ((TutorialItem) ((TutorialItem) list.get(i)).getItems().get(j)).getName()+
                            " " + ((TutorialItem) ((TutorialItem) list.get(i)).getItems().get(j)).getText();
                }
            }
        } catch (Exception e ){
            if (e.getMessage() != null){
                String err = e.getMessage();
            }
        }
        // The list is empty when the info file is missing, because keys() on the null object
        // throws at once.
        return list;
    }

    /**
     * Replaces any earlier callback, and requests already in flight use the new one because
     * listeners read the holder when they complete.
     */
    public void setCallback(VideoTutorialManager.TutorialCallback callback) {
        VideoTutorialManager.CallbackHolder h = getOrCreateHolder();
        h.callback = callback;
    }

    /**
     * Writes the same key that isWatched reads, and does nothing for a null context.
     */
    public void setWatched(Context c, int category, int subcategory, boolean value) {
        SharedPreferences prefs = getPrefs(c);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean(watchedPrefix + category + "_" + subcategory, value);
                editor.apply();
            }
        }
    }

    /**
     * Comes in two shapes: a category item holds a child list and no text, while a subcategory
     * item holds text and a null list. selected starts false.
     */
    public class TutorialItem {

        public int id;
        public boolean selected;
        public ArrayList items;
        public String name;
        public String text;

        public TutorialItem(int id, String name, ArrayList items) {
            this.id = id;
            this.name = name;
            this.items = items;
        }

        public TutorialItem(int id, String name, String text){
            this.id = id;
            this.name = name;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns null for subcategory items, which are built with text instead of a list.
         */
        public ArrayList<TutorialItem> getItems() {
            return items;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
