/*
 * Lists the selectable courses from the main database and tracks one chosen course id. The choice
 * starts from the last course in CourseRepository, or from the app language when
 * AppUtils.isBooleanResourceTrue holds and no course was chosen. It then changes through taps and
 * refreshItems, and each change made there is passed to the listener. Rows are plain TextViews
 * built in code, with the chosen row bold and the others dimmed only while a choice exists.
 * Nothing is saved until commitSelection is called.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import app.dashboard4.CourseRepository;
import database.MainDatabase;
import onboarding.CourseSelectFragment;

/**
 * The course picker of CourseSelectFragment: one row per language of the content (FEL_Main's
 * Languages) other than the user's native language. A tap chooses a course (a second tap on it
 * clears the choice) and reports its id, 0 when cleared; commitSelection makes the chosen course
 * the user's course.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseHolder> {

    public final Context context;
    public final CourseSelectFragment.SelectionListener listener;
    /**
     * ids and names are parallel lists: index i of each describes the same course.
     */
    public final ArrayList<Integer> ids = new ArrayList<>();
    public final ArrayList<String> names = new ArrayList<>();
    /**
     * A value of 0 or less means no course is chosen.
     */
    public int selectedId;

    public CourseAdapter(Context context, CourseSelectFragment.SelectionListener listener) {
        this.context = context;
        this.listener = listener;
        // A course chosen before (or this build's only course) starts selected.
        selectedId = new CourseRepository(context).getLastCourseId();
        // The app language is used only when no last course exists (an id of 0 or less).
        if (selectedId <= 0 && AppUtils.isBooleanResourceTrue(context)) {
            selectedId = AppUtils.getLanguageId(context);
        }
        loadItems();
    }

    public final void loadItems() {
        ids.clear();
        names.clear();
        int nativeId = AppPreferences.getNativeLanguageCodeOrDefault(context);
        MainDatabase db = MainDatabase.getDatabase(context);
        // A null database or cursor leaves both lists empty, so the picker shows no rows. The
        // native language is left out by the query itself.
        Cursor c = db != null ? db.rawQuery("Select LanguageID, LanguageName from Languages where LanguageID <> ? order by LanguageName",
                new String[]{String.valueOf(nativeId)}) : null;
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
                names.add(c.getString(1));
            }
            c.close();
        }
    }

    /** Reads the courses again (the native language may have changed meanwhile). */
    public void refreshItems() {
        loadItems();
        // A choice that is no longer listed, such as a course that just became the native
        // language, is cleared, and the listener hears 0.
        if (selectedId > 0 && !ids.contains(selectedId)) {
            selectedId = 0;
            if (listener != null) listener.onSelectionChanged(0);
        }
        notifyDataSetChanged();
    }

    public int getSelectedId() {
        return selectedId;
    }

    /** Saves the chosen course as the user's course (the last one, so the current one). */
    public void commitSelection() {
        // With no choice neither repository call runs; otherwise both receive the same id.
        if (selectedId > 0) {
            CourseRepository repository = new CourseRepository(context);
            repository.selectCourse(selectedId);
            repository.setOnlyCourse(selectedId);
        }
    }

    @NonNull
    @Override
    public CourseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(20);
        // 16 dp converted to pixels: at density 2.0 the padding is 32 px.
        int padding = (int) (16 * parent.getContext().getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return new CourseHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseHolder holder, int position) {
        boolean selected = ids.get(position) == selectedId;
        holder.name.setText(names.get(position));
        holder.name.setSelected(selected);
        holder.name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // With no choice every row is fully opaque; otherwise the chosen row stays at 1 and the
        // rest drop to 0.6.
        holder.name.setAlpha(selected || selectedId <= 0 ? 1f : 0.6f);
        holder.name.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, because rows can
            // move after binding; a click during a layout change (NO_POSITION) is ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            int id = ids.get(pos);
            // A second tap on the chosen row clears it: with 5 chosen, tapping 5 gives 0 and
            // tapping 7 gives 7.
            selectedId = id == selectedId ? 0 : id;
            // The whole list is rebound because both the old and the new chosen rows, and the
            // alpha of all the others, change.
            notifyDataSetChanged();
            if (listener != null) listener.onSelectionChanged(selectedId);
        });
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    public static class CourseHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public CourseHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
