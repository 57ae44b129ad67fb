/*
 * The view is built in code rather than inflated; onViewCreated then reads the arguments, sets the
 * title, binds the back key to close and starts loadItems. The loader's result goes to
 * onItemsLoaded, which asks the subclass for the rows and the adapter, shows the empty text when
 * there are none, sets the start button from getSelectedIds and finally tells the ready listener.
 * The start button runs startReview, and both the close label and the back key run close, which
 * removes the fragment and posts the dashboard event.
 */
package app.lessons;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;
import com.norvotix.activities.baseGames.AbcActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;

import java.util.ArrayList;

import app.dashboard.tasks.TopicLoaderTask;
import app.data.models.ListBundle;
import events.DashboardEvent;
import models.GameWord;
import models.WordListParcel;

import org.greenrobot.eventbus.EventBus;

/**
 * One review lesson of the review screen (FavoriteFragment), opened over the dashboard with the
 * arguments "AppID" (section: 1 alphabet, 2 words, 3 phrases) and "subtopicID" (the review row:
 * 1 rules and 2 letters of the alphabet; 3 practice groups, 4/5/6/8 topic trees, 7 word groups of
 * the words and phrases courses). It loads its rows with TopicLoaderTask (params language, section,
 * row), lists them with the row's adapter and lets the user pick what to review; the start button
 * opens the review session of the picked words (wpActivity, gameTypeFlag 9 with reviewType = the
 * row) or, for the alphabet, the lesson of the first picked rule or letter (AbcActivity, which
 * hands rules to RulesActivity). Each subclass knows its rows: which list of the ListBundle they
 * are in, their adapter, and which word ids are picked.
 */
public abstract class LessonFragment extends Fragment {

    /** Told once the lesson has loaded and shown its rows. */
    public interface OnLessonReadyListener {
        void onLessonReady();
    }

    /**
     * Called once per finished load, and only when the fragment still has its context and list
     * view.
     */
    public OnLessonReadyListener onLessonReadyListener;
    public int appId;
    public int subtopicId;
    public int languageId;
    /**
     * A raw list whose element type each subclass decides; it is replaced, not filled, when rows
     * arrive.
     */
    public ArrayList items = new ArrayList();
    public RecyclerView recyclerView;
    public TextView titleView;
    public TextView emptyView;
    public TextView startButton;
    /**
     * Non-null only while a load runs, so onDestroyView knows what to cancel.
     */
    public TopicLoaderTask loader;

    public void setOnLessonReadyListener(OnLessonReadyListener listener) {
        this.onLessonReadyListener = listener;
    }

    /** The rows of this lesson in the loader's result. */
    public abstract ArrayList getItems(ListBundle bundle);

    /** The adapter listing the rows; a tap updates the row's selected state. */
    public abstract RecyclerView.Adapter createAdapter(Context context, ArrayList items);

    /** The word ids (or alphabet item ids) of the picked rows, in list order. */
    public abstract ArrayList<String> getSelectedIds();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // 16 dp converted to pixels, used for every padding of the screen.
        int padding = AppUtils.dpToPixels(16f);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Touches must not reach the dashboard under the overlay.
        root.setClickable(true);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        // Width 0 with weight 1 lets the title take all the room left of the close label.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView closeView = new TextView(context);
        closeView.setText(R.string.review_lesson_close);
        closeView.setPadding(padding, 0, 0, 0);
        closeView.setOnClickListener(v -> close());
        header.addView(closeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        emptyView = new TextView(context);
        emptyView.setText(R.string.review_lesson_empty);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(padding, padding, padding, padding);
        // Hidden until onItemsLoaded knows whether there are rows.
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Height 0 with weight 1 gives the list all the space between the header and the start
        // button.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        startButton = new TextView(context);
        startButton.setText(R.string.review_lesson_start);
        startButton.setGravity(Gravity.CENTER);
        startButton.setTextSize(18);
        startButton.setPadding(padding, padding, padding, padding);
        // Disabled until a load has shown that something is picked.
        startButton.setEnabled(false);
        startButton.setOnClickListener(v -> startReview());
        root.addView(startButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments appId and subtopicId stay 0: the title falls to the default text and
        // startReview takes the words branch.
        if (getArguments() != null) {
            appId = getArguments().getInt("AppID");
            subtopicId = getArguments().getInt("subtopicID");
        }
        // Read once per view, before loading, and used for both the purchase data and the loader's
        // parameters.
        languageId = AppUtils.getLanguageId(getContext());
        titleView.setText(getTitleRes(subtopicId));

        // Tied to the view's lifecycle, so the callback goes away with the view; while it lives,
        // back closes the lesson instead of leaving the activity.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                close();
            }
        });

        loadItems();
    }

    @Override
    public void onDestroyView() {
        if (loader != null) {
            // The result listener is cleared before cancelling, so a load that finishes late has
            // no listener to reach this fragment through.
            loader.setResultListener(null);
            loader.cancel(true);
            loader = null;
        }
        super.onDestroyView();
    }

    /** Title of the review row (the same text the review screen shows for it). */
    public int getTitleRes(int subtopicId) {
        // Row 7 and any unknown row share the default text.
        switch (subtopicId) {
            case 1:
                return R.string.review_subtopic_1;
            case 2:
                return R.string.review_subtopic_2;
            case 3:
                return R.string.review_subtopic_3;
            case 4:
                return R.string.review_subtopic_4;
            case 5:
                return R.string.review_subtopic_5;
            case 6:
                return R.string.review_subtopic_6;
            case 8:
                return R.string.review_subtopic_8;
            default:
                return R.string.review_subtopic_7;
        }
    }

    /** Loads the rows off the main thread; every topic is listed when the course is purchased. */
    public void loadItems() {
        Context context = getContext();
        if (context == null) return;
        loader = new TopicLoaderTask(context, BillingManager.getInstance(context).getLanguageData(languageId));
        loader.setResultListener(new TopicLoaderTask.ResultListener() {
            @Override
            public void onResult(ListBundle listBundle) {
                onItemsLoaded(listBundle);
            }
        });
        loader.execute(languageId, appId, subtopicId);
    }

    public void onItemsLoaded(ListBundle bundle) {
        // Cleared first, so onDestroyView does not cancel a task that has already finished.
        loader = null;
        // Nothing is shown if the fragment has lost its context or its view in the meantime.
        if (getContext() == null || recyclerView == null) return;
        ArrayList loaded = bundle != null ? getItems(bundle) : null;
        // A null bundle or a null row list becomes an empty list, so the adapter always gets a
        // list and the empty text shows.
        items = loaded != null ? loaded : new ArrayList();
        recyclerView.setAdapter(createAdapter(getContext(), items));
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        updateStartButton();
        if (onLessonReadyListener != null) {
            onLessonReadyListener.onLessonReady();
        }
    }

    /** The start button works only while something is picked. */
    public void updateStartButton() {
        if (startButton == null) return;
        // getSelectedIds must return a list, possibly empty, never null.
        boolean any = !getSelectedIds().isEmpty();
        startButton.setEnabled(any);
        startButton.setAlpha(any ? 1f : 0.5f);
    }

    /** Opens the review of the picked rows. */
    public void startReview() {
        Context context = getContext();
        ArrayList<String> ids = getSelectedIds();
        // Guards against a detached fragment and against a tap with nothing picked.
        if (context == null || ids.isEmpty()) return;

        Intent intent;
        Bundle bundle = new Bundle();
        // Section 1 takes the alphabet branch; every other section, 0 included, takes the words
        // branch.
        if (appId == 1) {
            // The alphabet has no mixed review: the first picked rule or letter is opened.
            intent = new Intent(context, AbcActivity.class);
            // Ids are decimal text, and only the first one is used; text that is not a number
            // throws NumberFormatException.
            int itemId = Integer.parseInt(ids.get(0));
            bundle.putInt("gameTypeFlag", 1);
            bundle.putInt("reviewAppID", 1);
            // By default topic and subtopic are the same item id; subclasses override
            // getAlphabetTopicId and getAlphabetTitle to tell them apart.
            bundle.putInt("TopicID", getAlphabetTopicId(itemId));
            bundle.putInt("SubtopicID", itemId);
            bundle.putString("TopicTitleGame", titleView.getText().toString());
            bundle.putString("SubtopicTitleGame", getAlphabetTitle(itemId));
        } else {
            intent = new Intent(context, wpActivity.class);
            ArrayList<GameWord> words = new ArrayList<>();
            // Every picked id, in list order, becomes a GameWord of this section. Example: ids
            // "12" and "40" in section 2 give GameWord(12, 2) and GameWord(40, 2).
            for (String id : ids) {
                words.add(new GameWord(Integer.parseInt(id), appId));
            }
            bundle.putInt("gameTypeFlag", 9);
            bundle.putInt("reviewAppID", appId);
            bundle.putInt("reviewType", subtopicId);
            bundle.putString("TopicTitleGame", titleView.getText().toString());
            bundle.putParcelable("listWordsID", new WordListParcel(words));
        }
        intent.putExtras(bundle);
        if (getActivity() != null) {
            // Started from the host activity, so the activity's onActivityResult receives request
            // 777, not this fragment's. With no activity the tap does nothing.
            getActivity().startActivityForResult(intent, 777);
        }
    }

    /** Topic id the alphabet lesson saves its progress under (rules: their rule topic). */
    public int getAlphabetTopicId(int itemId) {
        return itemId;
    }

    /** Title of a picked alphabet item. */
    public String getAlphabetTitle(int itemId) {
        // Empty unless a subclass overrides it.
        return "";
    }

    /** Leaves the lesson and brings the dashboard's bottom bar back. */
    public void close() {
        if (getActivity() == null || !isAdded()) return;
        // commitAllowingStateLoss lets closing work even after the activity has saved its state,
        // at the cost that the removal can be lost if that state is restored.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        EventBus.getDefault().post(new DashboardEvent(7));
    }
}
