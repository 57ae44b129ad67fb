/*
 * Supplies the fifth list of the ListBundle to a TopicListAdapter as check-box rows of
 * CategoryGroup objects. A tap flips a group's selection, and the picked groups are turned into
 * the word ids the lesson starts with. The selection lives on the CategoryGroup objects
 * themselves, so getSelectedIds reads the same state the click handler writes.
 */
package app.lessons;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.models.CategoryGroup;
import app.data.models.ListBundle;
import app.lessons.adapters.TopicListAdapter;

/**
 * Word-group review (row 7): the fully played words grouped by how long ago they were last
 * practised (TopicLoaderTask's CategoryGroup rows), any number of groups picked with check boxes.
 */
public class LessonTypeDefaultFragment extends LessonFragment {

    @Override
    public ArrayList getItems(ListBundle bundle) {
        return bundle.getFifth();
    }

    @Override
    public RecyclerView.Adapter createAdapter(Context context, ArrayList items) {
        TopicListAdapter adapter = new TopicListAdapter(context, appId, items);
        adapter.setOnItemClickListener(new TopicListAdapter.TopicItemClickListener() {
            @Override
            public boolean onItemClick(int index) {
                // The index comes from the adapter; a position outside the list is ignored and
                // nothing changes.
                if (index < 0 || index >= items.size()) return false;
                CategoryGroup group = (CategoryGroup) items.get(index);
                // Selection is a plain toggle, so any number of groups can be picked at once.
                group.setSelected(!group.isSelected());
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
            CategoryGroup group = (CategoryGroup) o;
            if (group.isSelected()) {
                // Every id of each picked group is added in list order as a string; an id held by
                // two picked groups is added twice.
                for (Object id : group.getItems()) ids.add(String.valueOf(id));
            }
        }
        return ids;
    }
}
