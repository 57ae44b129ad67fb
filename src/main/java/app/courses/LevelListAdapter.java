/*
 * Binds each level of one group to a row and turns checkbox clicks into stored access changes.
 * Every bind and every click asks AccessChecker afresh for the level's state, so rows show the
 * stored state rather than the last click. A click that stores nothing is undone by refresh, which
 * redraws the rows from that state and also tells the group row through RefreshCallback.
 */
package app.courses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dashboard4.AccessChecker;
import app.dialogs.ActionDialog;
import app.dialogs.MessageDialog;
import app.levels.LevelGroup;
import app.resources.ResourceIds4;

import com.norvotix.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.StatsLauncher;

/**
 * The levels of one level group (nested in a LevelAdapter row): one row per level with a checkbox
 * that chooses the level (access state 1 -> 2) or clears it (2 -> 1; the default level stays
 * chosen). A locked level (state 3) cannot be chosen; a level whose content is missing (state 5)
 * is downloaded first, with the same connection checks as the group checkbox. Every change calls
 * the refresh callback, so the group row can update its checkbox.
 */
public class LevelListAdapter extends RecyclerView.Adapter<LevelListAdapter.LevelRowHolder> {

    public interface RefreshCallback {
        void onRefresh();
    }

    public final Context context;
    public final Integer courseId;
    public final LevelGroup group;
    public final Integer mode;
    public final boolean enabled;
    public final LayoutInflater inflater;

    /**
     * May stay null; refresh checks it before calling.
     */
    public RefreshCallback refreshCallback;

    /** Kept true while a checkbox is set from code, so onCheckChanged ignores it. */
    public boolean ignoreCheck = false;

    public LevelListAdapter(Context context, Integer courseId, LevelGroup group, Integer mode, boolean enabled) {
        this.context = context;
        this.courseId = courseId;
        this.group = group;
        this.mode = mode;
        this.enabled = enabled;
        this.inflater = LayoutInflater.from(context);
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    public int getItemCount() {
        // A null group or level list gives no rows, so onBindViewHolder never reads them.
        return group == null || group.getLevels() == null ? 0 : group.getLevels().size();
    }

    @Override
    public LevelRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LevelRowHolder(inflater.inflate(R.layout.item_level_row, parent, false));
    }

    @Override
    public void onBindViewHolder(LevelRowHolder holder, int position) {
        final LevelGroup.LevelItem level = group.getLevels().get(position);
        int status = new AccessChecker(context).getLevelAccess(courseId, mode, group.getLevelType(), level.getLevelId(), enabled);

        holder.title.setText(level.getName());
        holder.lock.setVisibility(status == AccessChecker.STATE_LOCKED ? View.VISIBLE : View.GONE);

        // A recycled holder still carries the listener of the level it showed before, and
        // setChecked would fire it for that level; the flag makes that call return at once.
        ignoreCheck = true;
        // Only a ready level shows ticked; available and download states both show unticked.
        holder.checkBox.setChecked(status == AccessChecker.STATE_READY);
        // The box stays clickable for download levels, since ticking one is how its download
        // starts.
        holder.checkBox.setEnabled(enabled && status != AccessChecker.STATE_LOCKED);
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(level, isChecked));
        ignoreCheck = false;
    }

    public final void onCheckChanged(LevelGroup.LevelItem level, boolean isChecked) {
        if (ignoreCheck) return;

        // State is read again here rather than taken from the bind, since other rows or a finished
        // download may have changed it.
        int status = new AccessChecker(context).getLevelAccess(courseId, mode, group.getLevelType(), level.getLevelId(), enabled);

        if (isChecked && status == AccessChecker.STATE_DOWNLOAD) {
            // As for the group: no connection only tells so, mobile data asks first.
            if (AppUtils.getUserLanguage(context) == 0) {
                // Nothing is stored here; refresh redraws the row and so unticks the box.
                new MessageDialog().showDialog(context, context.getString(ResourceIds4.W6), context.getString(ResourceIds4.V6));
                refresh();
            } else if (AppUtils.getUserLanguage(context) == 1) {
                ActionDialog dialog = new ActionDialog(context);
                dialog.showSimple(context.getResources().getString(ResourceIds4.i7), context.getResources().getString(ResourceIds4.h7), context.getResources().getString(ResourceIds4.f7), context.getResources().getString(ResourceIds4.g7), true);
                dialog.setActionListeners(new ActionDialog.ActionListener() {
                    @Override
                    public boolean onConfirm() {
                        // Confirming goes through applyLevel while the state is still download,
                        // which starts the download.
                        applyLevel(level, true);
                        return false;
                    }

                    @Override
                    public boolean onCancel() {
                        // Cancelling stores nothing, so redrawing puts the box back to unticked.
                        refresh();
                        return false;
                    }
                });
            } else {
                applyLevel(level, true);
            }
        } else {
            // Unticking, or ticking any level not waiting for download, goes straight to the state
            // moves.
            applyLevel(level, isChecked);
        }
    }

    /** Same state moves as LevelAdapter.applyLevelSelection, for one level. */
    public final void applyLevel(LevelGroup.LevelItem level, boolean setChecked) {
        AccessChecker payment = new AccessChecker(context);
        int status = payment.getLevelAccess(courseId, mode, group.getLevelType(), level.getLevelId(), enabled);

        // Only three moves store or start anything: available to ready on tick, ready to available
        // on untick unless it is the default level, and a level change on tick of a download
        // level. Any other case, such as a locked level, stores nothing; for example unticking the
        // default level leaves it ready, so the refresh below shows it ticked again.
        if (setChecked && status == AccessChecker.STATE_AVAILABLE) {
            payment.setLevelAccess(courseId, mode, group.getLevelType(), level.getLevelId(), AccessChecker.STATE_READY);
        } else if (!setChecked && status == AccessChecker.STATE_READY && level.getLevelId() != AppUtils.getDefaultLevelId(context, mode)) {
            payment.setLevelAccess(courseId, mode, group.getLevelType(), level.getLevelId(), AccessChecker.STATE_AVAILABLE);
        } else if (setChecked && status == AccessChecker.STATE_DOWNLOAD) {
            // refresh is also passed to runLevelChange as its callback.
            StatsLauncher.forCourse(context, enabled).runLevelChange(mode, courseId, group.getLevelType(), level.getLevelId(), this::refresh);
        }

        // Runs in every case, even after a level change was only started, so the box shows the
        // current stored state at once.
        refresh();
    }

    /** Redraws the rows (posted: it may be called from a checkbox callback) and tells the group. */
    public final void refresh() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            try {
                // Any exception from notifying is swallowed so the group is still told.
                notifyDataSetChanged();
            } catch (Exception e) {
            }
            if (refreshCallback != null) {
                refreshCallback.onRefresh();
            }
        });
    }

    public static class LevelRowHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView title;
        public final ImageView lock;

        public LevelRowHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.level_row_check);
            title = view.findViewById(R.id.level_row_title);
            lock = view.findViewById(R.id.level_row_lock);
        }
    }
}
