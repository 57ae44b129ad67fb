/*
 * Shows how many words and phrases were added, plus a line tied to the first count, hiding each
 * line whose count is zero. The three counts are fixed at construction. showContent builds the
 * view, and both buttons and cancel notify the single CountListener held in a lazily created
 * CountHolder. The continue button also posts a DashboardEvent on the default EventBus, with its
 * code chosen from the counts. After an animated show, initLanguageParams copies descriptor
 * parameters for the saved language from the database into DescriptorStore. createReopener
 * rebuilds the dialog unanimated, which skips that step.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import database.AppDatabase;
import database.DescriptorStore;
import events.DashboardEvent;
import app.integrity.AlphaTouchListener;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.norvotix.utils.AppUtils;
import org.greenrobot.eventbus.EventBus;
public class CountDialog extends BaseDialog {

    private final Context context;
    /**
     * Counts supplied at construction; they decide both line visibility and the event code, and no
     * shown code assigns them again.
     */
    private int firstCount;
    private int secondCount;
    private int thirdCount;
    private CountHolder holder;

    public CountDialog(Context context, int countAdded, int wordsAdded, int phrasesAdded) {
        dialog = new Dialog(context);

        this.context = context;
        firstCount = countAdded;
        secondCount = wordsAdded;
        thirdCount = phrasesAdded;
    }

    public void setListener(CountListener listener) {
        getHolder().listener = listener;
    }

    public final CountHolder getHolder() {
        if (holder != null) {
            return holder;
        }
        return holder = new CountHolder();
    }

    public void showContent(boolean animated) {
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_count);

            setupWindow();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                }
            });

            LinearLayout closeBtn = dialog.findViewById(ViewIds.linear_close_button);
            new AlphaTouchListener(closeBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                    dismissAnimated();
                    return false;
                }
            });

            LinearLayout continueBtn = dialog.findViewById(ViewIds.linear_continue_button);
            new AlphaTouchListener(continueBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                    // For non-negative counts this reduces to secondCount > 0: words 3 and phrases
                    // 0 posts 10, while words 0 and phrases 5 posts 11, so the phrase count does
                    // not change the choice.
                    if ((secondCount > 0 && thirdCount > 0) || (secondCount > 0 && thirdCount == 0)) {
                        EventBus.getDefault().post(new DashboardEvent(10));
                    } else {
                        EventBus.getDefault().post(new DashboardEvent(11));
                    }
                    dismissAnimated();
                    return false;
                }
            });

            if(animated) {
                showAnimated();
            } else {
                dialog.show();
            }

            // The text lines are filled after show(); they exist because setContentView already
            // inflated them.
            TextView countAdded = dialog.findViewById(ViewIds.text_count_added);
            if (firstCount > 0) {
                // The first count only decides visibility; its number is not shown, unlike the
                // word and phrase counts.
                countAdded.setText(StringIds.count_added_message);
            } else {
                countAdded.setVisibility(View.GONE);
            }

            TextView wordAdded = dialog.findViewById(ViewIds.text_word_added);
            if (secondCount > 0) {
                String wordAddedString = context.getResources().getString(StringIds.words_added_message, String.valueOf(secondCount));
                wordAdded.setText(wordAddedString);
            } else {
                wordAdded.setVisibility(View.GONE);
            }

            TextView phraseAdded = dialog.findViewById(ViewIds.text_phrase_added);
            if (thirdCount > 0) {
                String phraseAddedString = context.getResources().getString(StringIds.phrases_added_message, String.valueOf(thirdCount));
                phraseAdded.setText(phraseAddedString);
            } else {
                phraseAdded.setVisibility(View.GONE);
            }

            // Counts (2, 0, 0) leave only the close button; with all three at zero every text line
            // hides but continue stays visible.
            if ((firstCount > 0) && (secondCount == 0) && (thirdCount == 0)) {
                continueBtn.setVisibility(View.GONE);
            }

            // Only the animated path runs this, so reopen, which calls showContent(false), does
            // not query the database again.
            if (animated) {
                initLanguageParams(context);
            }
        }
    }

    public interface CountListener {
        void onAction();
    }

    public static class CountHolder {
        CountListener listener;
    }

    public DismissCallback createReopener() {
        return new DismissCallback() {
            @Override
            public void reopen() {
                // The old dialog is dismissed, then replaced by a new one below.
                if (dialog != null && dialog.isShowing()) {
                    // Plain dismiss without animation, unlike the tap handlers.
                    dialog.dismiss();
                }
                if (!((Activity) context).isFinishing()) {
                    dialog = new Dialog(context);
                    showContent(false);
                }
            }
        };
    }

    public void initLanguageParams(Context context) {
        // A null context skips the work. Otherwise every failure inside the try is swallowed, so a
        // partial update can remain, for example the memorize flag saved but no app parameters.
        if (context == null) {
            return;
        }
        AppDatabase database;
        DescriptorStore descriptor;
        int languageID = AppUtils.getLanguageId(context);
        int savedLanguageID = AppUtils.getSavedLanguageId(context);

        try {
            database = AppDatabase.getInstance(context);
            descriptor = DescriptorStore.getInstance(context);

            // Stored as 1 or 0 for the saved language before the parameter lookups run.
            final int haveMemorize = AppUtils.hasLanguageDescriptor(context, savedLanguageID) ? 1 : 0;
            descriptor.setHaveMemorize(savedLanguageID, haveMemorize);

            // Only int values are concatenated, so the SQL text is purely numeric; the two queries
            // differ only in AppID, 2 versus 3.
            String query1 = "Select ParamID1, ParamID2 from LanguageDescriptors " +
                    "where AppID = " + 2 + " and DescriptorID = " + 1 + " and LanguageID = " + savedLanguageID;
            Cursor myData = database.query(query1);
            if (myData != null) {
                // Only the first matching row is read; with no rows nothing is saved for that
                // AppID.
                if (myData.getCount() > 0) {
                    myData.moveToFirst();
                    descriptor.saveApp2Params(savedLanguageID, languageID, myData.getInt(0), myData.getInt(1));
                }
                // Closed on both the empty and the non-empty path before the cursor variable is
                // reused.
                myData.close();
            }

            String query2 = "Select ParamID1, ParamID2 from LanguageDescriptors " +
                    "where AppID = " + 3 + " and DescriptorID = " + 1 + " and LanguageID = " + savedLanguageID;

            myData = database.query(query2);
            if (myData != null) {
                if (myData.getCount() > 0) {
                    myData.moveToFirst();
                    descriptor.saveApp3Params(savedLanguageID, languageID, myData.getInt(0), myData.getInt(1));
                }
                myData.close();
            }
        } catch (Exception ignored) {
        }
    }

}
