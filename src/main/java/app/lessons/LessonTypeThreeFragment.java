/*
 * Shows the bundle's tertiary list of TaskGroup rows in a SelectableTopicAdapter, where each tap
 * marks exactly one group. It then collects the word ids of the selected group for the lesson. The
 * click handler rewrites every group's enabled flag and redraws the whole list, because the
 * previously picked row changes as well as the tapped one.
 */
package app.lessons;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.models.ListBundle;
import app.data.models.TaskGroup;
import app.lessons.adapters.SelectableTopicAdapter;

/**
 * Practice review: the learned words grouped by when they were learned (TopicLoaderTask's
 * TaskGroup rows). One group is picked at a time; its words are reviewed.
 */
public class LessonTypeThreeFragment extends LessonFragment {

    /**
     * Kept as a field so the click handler can redraw all rows.
     */
    public SelectableTopicAdapter adapter;

    @Override
    public ArrayList getItems(ListBundle bundle) {
        return bundle.getTertiary();
    }

    @Override
    public RecyclerView.Adapter createAdapter(Context context, ArrayList items) {
        adapter = new SelectableTopicAdapter(context, appId, items);
        adapter.setOnItemClickListener(new SelectableTopicAdapter.SelectableItemClickListener() {
            @Override
            public boolean onItemClick(int index) {
                if (index < 0 || index >= items.size()) return false;
                // Single choice: the tapped group is picked, every other one released.
                for (int i = 0; i < items.size(); i++) {
                    ((TaskGroup) items.get(i)).setEnabled(i == index);
                }
                // The whole list is redrawn, since the formerly picked row must lose its mark too.
                adapter.notifyDataSetChanged();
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
            TaskGroup group = (TaskGroup) o;
            if (group.isSelected()) {
                // The ids of each group whose isSelected is true are added as strings, in list
                // order.
                for (Object id : group.getItems()) ids.add(String.valueOf(id));
            }
        }
        return ids;
    }
}
