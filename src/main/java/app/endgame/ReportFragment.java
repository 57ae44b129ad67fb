/*
 * Reads AppID and the NameParts from the arguments in onCreateView, then builds the whole layout
 * in code: the reported text, a multi-line field, a status text, and Cancel and Send buttons. send
 * puts the field, the course language ids, the item and the user id into a map and hands it to the
 * cloud store in one call. Both buttons end in close, which removes the fragment from its parent
 * manager.
 */
package app.endgame;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvotix.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import auth.credential.x_2;
import model.NameParts;

/**
 * "Report a mistake" screen (tag "rapportFragment") for a word (AppID 2) or phrase (3) from
 * search, or for the rules shown in a game. It shows the reported text and takes the user's
 * description; Send stores the report in the "reports" collection of the cloud store (with the
 * course, item and user) and closes the screen, Cancel just closes it. The screen is built in code.
 */
public class ReportFragment extends Fragment {

    public int appId;
    public NameParts wpDescription;
    public EditText messageField;
    public TextView statusText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // AppID defaults to 2 when the key is absent; with no arguments at all, appId stays 0
            // and wpDescription stays null, and both reportedText and send handle that.
            appId = getArguments().getInt("AppID", 2);
            wpDescription = getArguments().getParcelable("wpDescription");
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // Clickable with an opaque background, so taps do not reach the screen beneath.
        root.setClickable(true);
        root.setBackgroundColor(0xFFFFFFFF);

        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setText(reportedText());
        root.addView(title);

        messageField = new EditText(getContext());
        // Multi-line text input, at least three lines tall so the description has room.
        messageField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageField.setMinLines(3);
        root.addView(messageField);

        statusText = new TextView(getContext());
        root.addView(statusText);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> close());
        Button send = new Button(getContext());
        send.setText(android.R.string.ok);
        send.setOnClickListener(v -> send());
        buttons.addView(cancel);
        buttons.addView(send);
        root.addView(buttons);
        return root;
    }

    /** The word with its article, or "" when the screen was opened without one. */
    public final String reportedText() {
        if (wpDescription == null || wpDescription.getWord() == null) return "";
        String article = wpDescription.getArticle();
        // The article is prefixed only when it is non-empty; e.g. article "der" and word "Hund"
        // give "der Hund", and no article gives just the word.
        return (article != null && !article.isEmpty() ? article + " " : "") + wpDescription.getWord();
    }

    /** Stores the report; an empty description is not sent. */
    public void send() {
        // A null Editable counts as empty, and trimming makes whitespace-only input empty too;
        // nothing is then sent and the screen stays open.
        String message = messageField.getText() != null ? messageField.getText().toString().trim() : "";
        if (message.isEmpty()) return;
        Map<String, Object> report = new HashMap<>();
        report.put("app_id", appId);
        report.put("language_id", AppUtils.getLanguageId(getContext()));
        report.put("native_language_id", AppUtils.getSavedLanguageId(getContext()));
        // Without a NameParts the item id is 0, and reportedText gives the empty string.
        report.put("item_id", wpDescription != null ? wpDescription.getId() : 0);
        report.put("text", reportedText());
        report.put("message", message);
        report.put("time", System.currentTimeMillis());
        x_2 user = FirebaseAuth.getInstance().f();
        // When x_2 is null the uid is stored as an empty string.
        report.put("uid", user != null ? user.getUid() : "");
        FirebaseFirestore.getInstance().collection("reports").K().D(report);
        // close runs right after the store call, without checking any result from it.
        close();
    }

    public void close() {
        // commitAllowingStateLoss lets close run even after the manager's state is saved, where
        // commit would throw; isAdded skips the removal once the fragment is already gone.
        if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
