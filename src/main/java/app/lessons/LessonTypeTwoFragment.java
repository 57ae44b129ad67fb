/*
 * Turns the SubtopicItem rows of the bundle's secondary list into ChapterItem rows for a
 * ChapterListAdapter, and keeps both lists in step by index. A tap flips the selection on the
 * display row and on its source item. The ids of the selected items start the lesson, and
 * getAlphabetTitle maps an id back to its name.
 */
package app.lessons;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.models.ListBundle;
import app.data.models.SubtopicItem;
import app.lessons.adapters.ChapterListAdapter;
import models.ChapterItem;

/**
 * Review of the alphabet letters the user has fully learned (TopicLoaderTask's SubtopicItem rows:
 * the letter, its name and the count label), listed with check boxes.
 */
public class LessonTypeTwoFragment extends LessonFragment {

    /**
     * Display rows, one per SubtopicItem at the same index; replaced on every createAdapter call.
     */
    public ArrayList<ChapterItem> rows = new ArrayList<>();

    @Override
    public ArrayList getItems(ListBundle bundle) {
        return bundle.getSecondary();
    }

    @Override
    public RecyclerView.Adapter createAdapter(Context context, ArrayList items) {
        // A fresh list, so a rebuilt adapter does not append to old rows.
        rows = new ArrayList<>();
        for (Object o : items) {
            SubtopicItem item = (SubtopicItem) o;
            // Each row takes the id, name, label and current selection of the SubtopicItem at the
            // same position.
            rows.add(new ChapterItem(item.getId(), item.getName(), item.getLabel(), item.isSelected()));
        }
        ChapterListAdapter adapter = new ChapterListAdapter(context, rows);
        adapter.setOnItemClickListener(new ChapterListAdapter.ChapterItemClickListener() {
            @Override
            public boolean onItemClick(int index) {
                if (index < 0 || index >= rows.size()) return false;
                boolean selected = !rows.get(index).isSelected();
                rows.get(index).setSelected(selected);
                ((SubtopicItem) items.get(index)).setSelected(selected);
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
            SubtopicItem item = (SubtopicItem) o;
            // Each selected id is added as a string, in list order.
            if (item.isSelected()) ids.add(String.valueOf(item.getId()));
        }
        return ids;
    }

    @Override
    public String getAlphabetTitle(int itemId) {
        for (Object o : items) {
            SubtopicItem item = (SubtopicItem) o;
            // The first item with a matching id wins.
            if (item.getId() == itemId) return item.getName();
        }
        // An unknown id gives "" rather than null.
        return "";
    }
}
