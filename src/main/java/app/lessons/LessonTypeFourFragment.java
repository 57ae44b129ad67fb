/*
 * Shows the bundle's fourth list as an expandable topic tree and keeps topic and subtopic check
 * values consistent in both directions. A topic toggle pushes its value down to every subtopic. A
 * subtopic toggle recounts the picked children and sets the parent's tri-state from that count.
 * Both callbacks redraw the parent row and refresh the start button, and getSelectedIds walks the
 * same tree to collect the word ids of the picked subtopics.
 */
package app.lessons;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.models.ListBundle;
import app.data.models.QuizResult;
import app.lessons.adapters.ExpandableTopicAdapter;

/**
 * Topic review (rows 4, 5, 6 and 8): the course topics with the subtopics holding words to review
 * (TopicLoaderTask's QuizResult tree: a topic's answers are its subtopics, a subtopic's questions
 * its word ids). A subtopic is picked when its total is 1; a topic's total is 1 when all its
 * subtopics are picked, 2 when some are, 0 when none.
 */
public class LessonTypeFourFragment extends LessonFragment {

    /**
     * Kept as a field so the listener callbacks can notify the row they changed.
     */
    public ExpandableTopicAdapter adapter;

    @Override
    public ArrayList getItems(ListBundle bundle) {
        return bundle.getQuaternary();
    }

    @Override
    public RecyclerView.Adapter createAdapter(Context context, ArrayList items) {
        adapter = new ExpandableTopicAdapter(context, appId, items);
        adapter.setOnItemClickListener(new ExpandableTopicAdapter.SubtopicListener() {
            @Override
            public void onItemToggled(int index, int check) {
                if (index < 0 || index >= items.size()) return;
                QuizResult topic = (QuizResult) items.get(index);
                // The topic's value is copied unchanged to every subtopic, so picking a topic
                // picks all of its subtopics and clearing it clears them all.
                topic.setTotal(check);
                for (Object child : topic.getAnswers()) {
                    ((QuizResult) child).setTotal(check);
                }
                // Only the topic's own position is refreshed.
                adapter.notifyItemChanged(index);
                updateStartButton();
            }

            @Override
            public void onSubItemToggled(int parentPosition, int index, int check) {
                // Only the parent position is range-checked; the subtopic index is used as given.
                if (parentPosition < 0 || parentPosition >= items.size()) return;
                QuizResult topic = (QuizResult) items.get(parentPosition);
                ((QuizResult) topic.getAnswers().get(index)).setTotal(check);
                // Only children with total exactly 1 are counted as picked.
                int picked = 0;
                for (Object child : topic.getAnswers()) {
                    if (((QuizResult) child).getTotal() == 1) picked++;
                }
                // Example: 3 subtopics with 2 picked gives picked 2, which is neither 0 nor 3, so
                // the topic gets 2; with all 3 picked it gets 1; with none it gets 0.
                topic.setTotal(picked == 0 ? 0 : picked == topic.getAnswers().size() ? 1 : 2);
                adapter.notifyItemChanged(parentPosition);
                updateStartButton();
            }

            @Override
            public void onItemExpanded(View rootView, int position, boolean expanded) {
            }
        });
        return adapter;
    }

    @Override
    public ArrayList<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Object o : items) {
            for (Object child : ((QuizResult) o).getAnswers()) {
                QuizResult subtopic = (QuizResult) child;
                // Only subtopics with total 1 add ids, and a null questions list is skipped. The
                // topic's own total is never read, so a partly picked topic contributes just its
                // picked subtopics.
                if (subtopic.getTotal() == 1 && subtopic.getQuestions() != null) {
                    for (Object id : subtopic.getQuestions()) ids.add(String.valueOf(id));
                }
            }
        }
        return ids;
    }
}
