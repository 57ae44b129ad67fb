/*
 * Lists the level groups of one course and mode. Each row has a checkbox that selects the whole
 * group and a nested list served by LevelListAdapter. Each checkbox shows the state from
 * AccessChecker.isLevelSelected. When the user changes a box, onCheckChanged handles it: for a
 * group holding a status-5 level it shows a message dialog, shows a confirm dialog or applies the
 * change directly, depending on the user language value, and otherwise it calls
 * applyLevelSelection. That method rewrites each level's status through AccessChecker and then
 * redraws the list. The ignoreCheck flag is raised around every setChecked call made by the code,
 * so those changes are not handled as user input.
 */
package app.courses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard4.AccessChecker;
import app.dialogs.ActionDialog;
import app.dialogs.MessageDialog;
import app.levels.LevelGroup;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

import com.norvotix.utils.AppUtils;
import com.norvotix.utils.StatsLauncher;

import java.util.ArrayList;

public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {
    public final Context context;
    /**
     * Passed to AccessChecker and to the nested adapter. bindLevel changes the hint area only for
     * the values 2 and 3.
     */
    public final Integer mode;

    /**
     * Raw list whose elements are cast to LevelGroup when bound.
     */
    public final ArrayList levels;
    public final LayoutInflater inflater;

    /**
     * True only while the code itself sets a checkbox. onCheckChanged returns at once while it is
     * set, so restoring a box writes no status and opens no dialog.
     */
    public boolean ignoreCheck = false;
    public final Integer courseId;

    /**
     * Passed into every access lookup and to each nested adapter. setEnabled2 changes it, but rows
     * already bound keep the old value until they are bound again.
     */
    public boolean enabled;

    public LevelAdapter(Context context, Integer courseId, ArrayList levels, Integer mode, boolean enabled) {
        this.context = context;
        this.courseId = courseId;
        this.levels = levels;
        this.mode = mode;
        this.enabled = enabled;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return levels == null ? 0 : levels.size();
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(ResourceIds3.Y2, parent, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder levelHolder, int groupLevelId) {
        bindLevel(levelHolder, groupLevelId);
    }

    /**
     * Returns true at the first level whose access status is 5. A null group, null list or empty
     * list returns false. A fresh AccessChecker is built on each call.
     */
    public final boolean needsConfirmation(Integer courseId, LevelGroup group, Integer mode)
    {
        AccessChecker payment = new AccessChecker(context);

        if(group != null && group.getLevels() != null && group.getLevels().size() > 0)
        {
            for(LevelGroup.LevelItem item:group.getLevels())
            {
                int status = payment.getLevelAccess(courseId, mode, group.getLevelType(), item.getLevelId(), enabled);

                //needs confirmation
                if(status == 5)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Called back by the nested list to reread the group's selected state. ignoreCheck stays true
     * during setChecked, so the listener skips this update.
     */
    public final void updateCheckState(LevelViewHolder holder, LevelGroup group) {
        ignoreCheck = true;

        holder.getCheckBox().setChecked(new AccessChecker(context).isLevelSelected(courseId, mode, group.getLevelType()));

        ignoreCheck = false;
    }

    /**
     * Unchecking goes straight to applyLevelSelection with false. Checking a group that needs
     * confirmation branches on AppUtils.getUserLanguage: 0 only shows a message and applies
     * nothing, 1 asks for confirmation first, and any other value applies without asking.
     */
    public final void onCheckChanged(LevelGroup group, LevelViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheck) return;
        if (isChecked) {
            if (needsConfirmation(courseId, group, mode)) {
                if(AppUtils.getUserLanguage(context) == 0)
                {
                    MessageDialog dialog = new MessageDialog();
                    dialog.showDialog(context, context.getString(ResourceIds4.W6), context.getString(ResourceIds4.V6));
                }
                else if(AppUtils.getUserLanguage(context) == 1) {
                    ActionDialog dialog = new ActionDialog(context);
                    dialog.showSimple(context.getResources().getString(ResourceIds4.i7), context.getResources().getString(ResourceIds4.h7), context.getResources().getString(ResourceIds4.f7), context.getResources().getString(ResourceIds4.g7), true);
                    dialog.setActionListeners(new ActionDialog.ActionListener() {
                        @Override
                        public boolean onConfirm() {
                            applyLevelSelection(courseId, group, mode, true);
                            return false;
                        }

                        @Override
                        public boolean onCancel() {
                            // Cancel unticks the box without running this handler again for that
                            // change.
                            ignoreCheck = true;

                            holder.getCheckBox().setChecked(false);

                            ignoreCheck = false;

                            return false;
                        }
                    });
                }
                else
                {
                    applyLevelSelection(courseId, group, mode, true);
                }
            } else {
                applyLevelSelection(courseId, group, mode, true);
            }
        } else {
            applyLevelSelection(courseId, group, mode, false);
        }
    }

    public final void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Reads each level's status before changing it, so a level moved from 1 to 2 is not checked
     * again for status 5 in the same pass. For example, checking a group with statuses [1, 2, 5]
     * writes [2, 2, 5] and calls the stats launcher once for the third level. Unchecking [2, 2]
     * when the second level is the default writes [1, 2].
     */
    public final void applyLevelSelection(Integer courseId, LevelGroup group, Integer mode, Boolean setChecked) {
        AccessChecker payment = new AccessChecker(context);

        if (group != null && group.getLevels() != null && group.getLevels().size() > 0) {
            // Looked up once per call. Unchecking never moves the level with this id back to 1.
            int defaultLevelID = AppUtils.getDefaultLevelId(context, mode);

            for (LevelGroup.LevelItem item : group.getLevels()) {
                int status = payment.getLevelAccess(courseId, mode, group.getLevelType(), item.getLevelId(), enabled);

                // Checking moves status 1 to 2
                if (setChecked && status == 1) {
                    payment.setLevelAccess(courseId, mode, group.getLevelType(), item.getLevelId(), 2);
                }
                // Unchecking moves status 2 back to 1, except for the default level
                else if (!setChecked && status == 2 && item.getLevelId() != defaultLevelID) {
                    payment.setLevelAccess(courseId, mode, group.getLevelType(), item.getLevelId(), 1);
                }

                if (setChecked && status == 5) {
                    // Status 5 is handed to the stats launcher with a refresh callback
                    StatsLauncher.forCourse(context, enabled).runLevelChange(mode, courseId, group.getLevelType(), item.getLevelId(), () -> {
                        refresh();
                    });
                }

            }

            // Any exception from the notify call is dropped, so the status writes above stay in
            // place even if the list cannot redraw at that moment.
            try {
                notifyDataSetChanged();
            } catch (Exception e) {}

        }
    }

    /**
     * Each bind creates a new nested LevelListAdapter and a new layout manager for the row. The
     * nested adapter's refresh callback resyncs this row's checkbox.
     */
    public void bindLevel(LevelViewHolder holder, int position) {
        final LevelGroup group = (LevelGroup) levels.get(position);

        final LevelListAdapter levelAdapter = new LevelListAdapter(context, courseId, group, mode, enabled);

        levelAdapter.setRefreshCallback(() -> updateCheckState(holder, group));

        // Mode 2 always shows the hint with e0. Mode 3 shows it with d0 only when the group has
        // fewer than 10 levels: 9 levels show it, while 10 levels or a null list hide it. Other
        // modes leave the container as inflated or recycled.
        if (mode == 2) {
            holder.getContainer().setVisibility(View.VISIBLE);
            holder.getHintText().setText(context.getResources().getString(ResourceIds4.e0));
        } else if (mode == 3) {
            if(group.getLevels() != null && group.getLevels().size() < 10)
            {
                holder.getContainer().setVisibility(View.VISIBLE);
                holder.getHintText().setText(context.getResources().getString(ResourceIds4.d0));
            }
            else
            {
                holder.getContainer().setVisibility(View.GONE);
            }
        }

        holder.getLevelsList().setLayoutManager(new LinearLayoutManager(context));
        holder.getLevelsList().setAdapter(levelAdapter);
        // The tag includes the mode, for example "levels_recycler_app_2", so lists for different
        // modes carry different tags.
        holder.getLevelsList().setTag("levels_recycler_app_" + mode);

        // The flag is raised before setChecked, and the listener is replaced only after that call.
        // So when a recycled box's old listener fires for the restored state, it returns at once.
        ignoreCheck = true;

        holder.getCheckBox().setEnabled(enabled);
        holder.getCheckBox().setChecked(new AccessChecker(context).isLevelSelected(courseId, mode, group.getLevelType()));

        holder.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(group, holder, buttonView, isChecked));

        ignoreCheck = false;
    }

    public void setEnabled2(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Looks up the views once per inflated row. The private getters are reachable from
     * LevelAdapter because it is the enclosing class.
     */
    public static class LevelViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final RecyclerView levelsList;
        public final LinearLayout container;
        public final TextView hintText;

        public LevelViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(ResourceIds2.resj9);
            levelsList = view.findViewById(ResourceIds2.resm9);
            container = view.findViewById(ResourceIds2.resPn);
            hintText = view.findViewById(ResourceIds2.resQn);
        }

        private LinearLayout getContainer() {
            return container;
        }

        private TextView getHintText() {
            return hintText;
        }

        private RecyclerView getLevelsList() {
            return levelsList;
        }

        private CheckBox getCheckBox() {
            return checkBox;
        }
    }
}
