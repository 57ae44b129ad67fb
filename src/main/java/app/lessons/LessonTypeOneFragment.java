/*
 * Turns the TopicItem rows of the bundle's primary list into LessonItem rows for a
 * LessonListAdapter, and keeps the two lists in step by index. A tap flips the selection on both
 * the display row and its source item. The selected unit ids are what the lesson starts with. The
 * two lookups map a unit id back to its section id and its title.
 */
package app.lessons;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.models.ListBundle;
import app.data.models.TopicItem;
import app.lessons.adapters.LessonListAdapter;
import models.LessonItem;

/**
 * Review of the alphabet rules the user has practised (TopicLoaderTask's TopicItem rows: rule
 * topic, rule, and the rule's two name parts), listed with check boxes.
 */
public class LessonTypeOneFragment extends LessonFragment {

    /**
     * Display rows, one per TopicItem at the same index; replaced on every createAdapter call.
     */
    public ArrayList<LessonItem> rows = new ArrayList<>();

    @Override
    public ArrayList getItems(ListBundle bundle) {
        return bundle.getPrimary();
    }

    @Override
    public RecyclerView.Adapter createAdapter(Context context, ArrayList items) {
        // A fresh list, so a second adapter build does not append to the rows of the first.
        rows = new ArrayList<>();
        for (Object o : items) {
            TopicItem item = (TopicItem) o;
            // A null title gives "" and a non-null one gets a trailing space ("Vowels" becomes
            // "Vowels "); a null subtitle gives "".
            rows.add(new LessonItem(item.getUnitId(), item.getTitle() != null ? item.getTitle() + " " : "", item.getSubtitle() != null ? item.getSubtitle() : "", item.isSelected()));
        }
        LessonListAdapter adapter = new LessonListAdapter(context, rows);
        adapter.setOnItemClickListener(new LessonListAdapter.ItemClickListener() {
            @Override
            public boolean onItemClick(int index) {
                if (index < 0 || index >= rows.size()) return false;
                boolean selected = !rows.get(index).isSelected();
                rows.get(index).setSelected(selected);
                ((TopicItem) items.get(index)).setSelected(selected);
                updateStartButton();
                return false;
            }
        });
        return adapter;
    }

    @Override
    public ArrayList<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Object o : items) {
            TopicItem item = (TopicItem) o;
            if (item.isSelected()) ids.add(String.valueOf(item.getUnitId()));
        }
        return ids;
    }

    @Override
    public int getAlphabetTopicId(int itemId) {
        for (Object o : items) {
            TopicItem item = (TopicItem) o;
            // The first item with a matching unit id wins.
            if (item.getUnitId() == itemId) return item.getSectionId();
        }
        // When no item has that unit id, the id itself is returned as the section id.
        return itemId;
    }

    @Override
    public String getAlphabetTitle(int itemId) {
        for (Object o : items) {
            TopicItem item = (TopicItem) o;
            if (item.getUnitId() == itemId) return item.getTitle();
        }
        // An unknown id gives ""; a matched item's title is returned as stored, which may be null.
        return "";
    }
}
