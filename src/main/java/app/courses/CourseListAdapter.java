/*
 * Shows the user's learning courses in a RecyclerView. Row 0 is a detailed header card for the
 * first course, and every other row is a collapsible card. reloadData fills items, isPremium and
 * the two score texts, and onBindViewHolder combines these with per-course access, colours, counts
 * and progress parts read during each bind. The fields expanded and selectedPosition are shared by
 * all rows: expandAll and collapseAll change them and rebind everything. Tapping an open card
 * switches the active course through MainActivity and reloads. Confirming a removal calls
 * removeItem and then resetLevelsForLanguage, which deletes the course's files and rewrites its
 * LevelsState rows.
 */
package app.courses;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.MainCoursesFragment;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

import app.integrity.AlphaTouchListener;
import app.integrity.ColorPalette;

import app.dashboard4.AccessChecker;
import com.norvotix.utils.BillingManager;
import app.dashboard4.CircleColorProvider;
import app.dashboard4.CourseRepository;
import app.dashboard4.CourseStats;

import app.dialogs.ActionDialog;
import app.dialogs.MessageDialog;

import app.endgame.InAppNotifications;

import app.sync.UserDataSync;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.StatsLauncher;
import com.norvotix.widgets.expendableLayoutExtends.NewExpandableRelativeLayout;
import com.norvotix.widgets.textview.TextViewCustom;

import org.greenrobot.eventbus.EventBus;
import java.io.File;
import java.util.ArrayList;

import app.animation.ProgressAnimation;

import settings.AppSettings;
import events.DashboardEvent;

import database.DatabaseProvider2;
import database.SqlDatabase;

import app.model.CourseItem;

import androidx.core.content.ContextCompat;

import base.BaseActivity;

import events.FragmentEvent;

public class CourseListAdapter extends RecyclerView.Adapter {

    /**
     * onBindViewHolder sets this as the tag of the header's course icon; the field is static, so
     * it can be read without an adapter instance.
     */
    public static String mainCoupeTag = "main_coupe";
    /**
     * onBindViewHolder sets this as the tag of the alphabet progress container inside the header's
     * first level box.
     */
    public static String alphabetProgressTag = "ALPHABET_PROGRESS_PARENT";
    public final Activity activity;
    /**
     * May be null; only the header bind reads it, to check and reset the sync state.
     */
    public final AppSettings callback;
    public final LayoutInflater inflater;
    /**
     * Computed once in the constructor from AppUtils.isPaidCourse for the saved language id; when
     * it is true, the course illustrations on both row types are mirrored with scaleX -1.
     */
    public final boolean isRtl;
    /**
     * Raw list of CourseItem that reloadData replaces; getItemCount treats null as empty, and each
     * bind casts its entries to CourseItem.
     */
    public ArrayList items;
    /**
     * Access for the current language id (not each row's own language), refreshed by reloadData
     * and passed on to AccessChecker and StatsLauncher.
     */
    public boolean isPremium;
    /**
     * -1 means no row is selected; a card bound at this position is expanded and reported to the
     * listener, and expandAll and the course-switch tap reset it to -1.
     */
    public int selectedPosition;
    /**
     * Boxed flag that starts false; while it is true, every card shows its levelLayout with the
     * remove action, and a tap on the card no longer toggles it.
     */
    public Boolean expanded;
    public final CourseRepository progressStore;
    /**
     * Looks up light and dark colour strings by language id; when it returns null, the bind leaves
     * the row's backgrounds unchanged.
     */
    public final ColorPalette cache;
    public CourseSelectionListener listener;
    /**
     * Score texts for apps 2 and 3; the header appends them to the score prefix string in its
     * level labels.
     */
    public String app2Name;
    public String app3Name;

    /**
     * Optional callback: onPositionSelected fires when a selected card is bound or a card is
     * tapped in normal mode, and onItemRemoved fires at the end of removeItem.
     */
    public interface CourseSelectionListener {
        void onPositionSelected(int position);

        void onItemRemoved();
    }
    /**
     * The inflater and progressStore are created before reloadData, so items is already filled
     * when the RecyclerView first asks for the count.
     */
    public CourseListAdapter(Activity activityRef, AppSettings settings) {
        activity = activityRef;
        callback = settings;
        selectedPosition = -1;
        expanded = false;
        cache = new ColorPalette();
        inflater = LayoutInflater.from(activity);
        isRtl = AppUtils.isPaidCourse(activityRef, AppUtils.getSavedLanguageId(activityRef));
        progressStore = new CourseRepository(activity);
        reloadData();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position uses the header type, so whichever course is first in items gets
        // the large card.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ExtendedViewHolder(inflater.inflate(ResourceIds3.courseHeaderItem, parent, false));
        }
        return new CardViewHolder(inflater.inflate(ResourceIds3.courseListItem, parent, false));
    }

    // Removes the alphabet data and resets the words and phrases levels of the language.
    public void resetLevelsForLanguage(Context context, int languageId) {
        // The database folder comes from the parent of a dummy database path "A", which gives the
        // app's databases directory without that file having to exist.
        SqlDatabase db = DatabaseProvider2.getDatabase(context);
        String databasePath = context.getDatabasePath("A").getParent();
        String basePath = context.getFilesDir().getAbsolutePath() + "/SoundsDirectory";
        // Both passes need the ".db" ending. For language 7, the first removes
        // "FEL_Alphabet_Android_7.db" and the second removes files starting "Alphabet_7_", which
        // excludes "Alphabet_70_x.db" because the character after 7 must be an underscore.
        deleteDbFilesWithPrefix(databasePath, "FEL_Alphabet_Android_" + languageId + ".db");
        deleteDbFilesWithPrefix(databasePath, "Alphabet_" + languageId + "_");
        deleteDirectory(basePath + "/Alphabet/" + languageId);
        // App 1 rows for the language are deleted outright, while the rows for apps 2 and 3 are
        // kept with their states rewritten below.
        db.execSql("DELETE FROM LevelsState WHERE AppID = 1 and LanguageID = " + languageId);
        deleteDirectory(basePath + "/Words/" + languageId);
        // The default level of app 2 gets state 5 and every other level gets state 4; for example,
        // with default level 10, row 10 becomes 5 and rows 11 and 12 become 4.
        int levelId = AppUtils.getDefaultLevelId(context, 2);
        db.execSql("UPDATE LevelsState Set State = " + 4 + " WHERE AppID = 2 and LanguageID = " + languageId + " and LevelID != " + levelId);
        db.execSql("UPDATE LevelsState Set State = " + 5 + " WHERE AppID = 2 and LanguageID = " + languageId + " and LevelID == " + levelId);
        deleteDirectory(basePath + "/Phrases/" + languageId);
        // The same two-step state rewrite is applied to app 3 with its own default level.
        int levelId2 = AppUtils.getDefaultLevelId(context, 3);
        db.execSql("UPDATE LevelsState Set State = " + 4 + " WHERE AppID = 3 and LanguageID = " + languageId + " and LevelID != " + levelId2);
        db.execSql("UPDATE LevelsState Set State = " + 5 + " WHERE AppID = 3 and LanguageID = " + languageId + " and LevelID == " + levelId2);
    }

    /**
     * Walks the folder recursively and deletes only files whose names both start with the prefix
     * and end in ".db"; directories are never removed. Any exception ends the walk silently, so
     * earlier deletions stay done.
     */
    public void deleteDbFilesWithPrefix(String folderPath, String prefix) {
        try {
            File rootDir = new File(folderPath);
            // A path that is missing or is a plain file makes this a no-op.
            if (!rootDir.exists() || !rootDir.isDirectory()) {
                return;
            }
            for (File currentItem : rootDir.listFiles()) {
                if (currentItem.isDirectory()) {
                    deleteDbFilesWithPrefix(currentItem.getAbsolutePath(), prefix);
                } else {
                    String fileName = currentItem.getName();
                    if (fileName.startsWith(prefix) && fileName.endsWith(".db")) {
                        currentItem.delete();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the data without notifying the RecyclerView, so callers other than the constructor
     * must call notifyDataSetChanged themselves, as the course-switch tap does.
     */
    public void reloadData() {
        items = AppUtils.getLearningLanguages(activity);
        isPremium = BillingManager.getInstance(activity).hasAccess(AppUtils.getLanguageId(activity));
        app2Name = AppUtils.getScoreText(activity, 2);
        app3Name = AppUtils.getScoreText(activity, 3);
    }

    /**
     * Hides the remove controls on every card through a full rebind; selectedPosition is left
     * unchanged.
     */
    public void collapseAll() {
        expanded = false;
        notifyDataSetChanged();
    }

    public Boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parent, int currentPosition) {
        // These per-row values are gathered before the switch because both row types use the
        // access flag, the colour entry and stats[1].
        CourseItem courseItem = (CourseItem) items.get(currentPosition);
        boolean isPaidCourse = BillingManager.getInstance(activity).hasAccess(courseItem.getLanguageId());
        ColorPalette.ColorEntry colorEntry = cache.findColorById(courseItem.getLanguageId());
        int[] stats = new CourseStats().getCounts(activity, courseItem.getLanguageId());
        switch (parent.getItemViewType()) {
            case 0:
                ExtendedViewHolder holder = (ExtendedViewHolder) parent;
                // INVISIBLE rather than GONE keeps the badge's space, so the title layout does not
                // shift between paid and unpaid courses.
                if (isPaidCourse) {
                    holder.statusLabelTwo.setVisibility(View.VISIBLE);
                    holder.statusIconTwo.setVisibility(View.VISIBLE);
                    if (BillingManager.getInstance(activity).hasFullAccess(courseItem.getLanguageId())) {
                        holder.statusIconTwo.setImageResource(ResourceIds.fullAccessBadge);
                    } else {
                        holder.statusIconTwo.setImageResource(ResourceIds.accessBadge);
                    }
                } else {
                    holder.statusLabelTwo.setVisibility(View.INVISIBLE);
                    holder.statusIconTwo.setVisibility(View.INVISIBLE);
                }
                holder.titleView.setText(courseItem.getName());
                if (colorEntry != null) {
                    holder.flagTop.setBackgroundColor(Color.parseColor(colorEntry.getLightColor()));
                    holder.flagBottom.setBackgroundColor(Color.parseColor(colorEntry.getDarkColor()));
                    holder.layoutTop.setBackgroundColor(Color.parseColor(colorEntry.getLightColor()));
                    holder.layoutBottom.setBackgroundColor(Color.parseColor(colorEntry.getDarkColor()));
                }
                // Drawables are resolved by name, so each language id needs matching "flag_<id>"
                // and "course_<id>" resources.
                holder.flagLeft.setImageResource(AppUtils.getDrawableId2(activity, "flag_" + courseItem.getLanguageId()));
                holder.flagRight.setImageResource(AppUtils.getDrawableId2(activity, "course_" + courseItem.getLanguageId()));
                holder.flagRight.setTag(mainCoupeTag);
                if (isRtl) {
                    holder.flagRight.setScaleX(-1f);
                }
                CircleColorProvider circleColorProvider = new CircleColorProvider();
                // The main bar shows the total for app 3, while the two groups below use stacked
                // parts.
                animateProgress(holder.progressMain, circleColorProvider.getProgress(activity, courseItem.getLanguageId(), 3));
                float[] values = circleColorProvider.getProgressParts(activity, courseItem.getLanguageId(), 2);
                // Each group of three bars is layered on part 2. For parts {0.2, 0.3, 0.1}, the
                // bars receive 0.1, 0.3 and 0.4, which animateProgress turns into 100, 300 and
                // 400.
                float firstValue = values[2];
                float secondValue = values[0] + firstValue;
                float thirdValue = values[1] + firstValue;
                animateProgress(holder.progressTwo, secondValue);
                animateProgress(holder.progressThree, thirdValue);
                animateProgress(holder.progressFour, firstValue);
                // The same stacking is repeated for app 3 into bars five, six and seven.
                float[] values1 = circleColorProvider.getProgressParts(activity, courseItem.getLanguageId(), 3);
                float firstValue1 = values1[2];
                float secondValue1 = values1[0] + firstValue1;
                float thirdValue1 = values1[1] + firstValue1;
                animateProgress(holder.progressFive, secondValue1);
                animateProgress(holder.progressSix, thirdValue1);
                animateProgress(holder.progressSeven, firstValue1);
                holder.countTitle.setText(String.valueOf(stats[1]));
                // All three boxes are made visible first because the checks below may hide any of
                // them; a rebound header must not stay hidden once its descriptor appears.
                holder.levelBoxOne.setVisibility(View.VISIBLE);
                holder.levelBoxTwo.setVisibility(View.VISIBLE);
                holder.levelBoxThree.setVisibility(View.VISIBLE);
                if (AppUtils.hasLanguageDescriptor(activity, courseItem.getLanguageId())) {
                    AccessChecker reader = new AccessChecker(activity);
                    // The result of getDownloadState decides which alphabet controls are shown;
                    // isPremium is passed along with the row's language id.
                    int accessCode = reader.getDownloadState(courseItem.getLanguageId(), isPremium);
                    ProgressBar checkMarkTwo = holder.levelBoxOne.findViewById(ResourceIds2.alphabetProgressBar);
                    ImageView checkMark = holder.levelBoxOne.findViewById(ResourceIds2.alphabetActionImage);
                    ((RelativeLayout) holder.levelBoxOne.findViewById(ResourceIds2.alphabetProgressParent)).setTag(alphabetProgressTag);
                    // For language 7, the tags become "1_7_1_1__bar" and "1_7_1_1__img"; the
                    // double underscore comes from joining "_1_1_" and "_bar".
                    checkMarkTwo.setTag("1_" + courseItem.getLanguageId() + "_1_1_" + "_bar");
                    checkMark.setTag("1_" + courseItem.getLanguageId() + "_1_1_" + "_img");
                    // Codes 1 and 2 hide both views, and code 5 shows an empty bar with the
                    // pending drawable and a clickable image; any other code leaves the views as
                    // they were last bound.
                    if (accessCode == 2 || accessCode == 1) {
                        checkMarkTwo.setVisibility(View.GONE);
                        checkMark.setVisibility(View.GONE);
                    } else if (accessCode == 5) {
                        checkMarkTwo.setProgress(0);
                        checkMarkTwo.setVisibility(View.VISIBLE);
                        checkMarkTwo.setProgressDrawable(ContextCompat.getDrawable(activity, ResourceIds.progressPending));
                        checkMark.setVisibility(View.VISIBLE);
                        checkMark.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A user language of 0 only shows the unavailable message, 1 asks
                                // for confirmation first, and any other value starts at once.
                                if (AppUtils.getUserLanguage(activity) != 0) {
                                    if (AppUtils.getUserLanguage(activity) == 1) {
                                        ActionDialog actionDialog = new ActionDialog(activity);
                                        actionDialog.showSimple(activity.getResources().getString(ResourceIds4.alphabetDialogTitle),
                                                activity.getResources().getString(ResourceIds4.alphabetDialogMessage),
                                                activity.getResources().getString(ResourceIds4.alphabetDialogCancel),
                                                activity.getResources().getString(ResourceIds4.alphabetDialogConfirm), true);
                                        actionDialog.setActionListeners(new ActionDialog.ActionListener() {
                                            @Override
                                            public boolean onConfirm() {
                                                // On confirmation, the same four steps as the direct
                                                // path below run: the bar switches to the loading
                                                // drawable, the image is hidden, StatsLauncher is
                                                // enabled, and FragmentEvent(2) is posted.
                                                checkMarkTwo.setProgressDrawable(ContextCompat.getDrawable(activity, ResourceIds.progressLoading));
                                                checkMark.setVisibility(View.GONE);
                                                StatsLauncher.getInstance(activity, isPremium).setEnabled(true);
                                                EventBus.getDefault().post(new FragmentEvent(2));
                                                return false;
                                            }

                                            @Override
                                            public boolean onCancel() {
                                                return false;
                                            }
                                        });
                                        return;
                                    }
                                    checkMarkTwo.setProgressDrawable(ContextCompat.getDrawable(activity, ResourceIds.progressLoading));
                                    checkMark.setVisibility(View.GONE);
                                    StatsLauncher.getInstance(activity, isPremium).setEnabled(true);
                                    EventBus.getDefault().post(new FragmentEvent(2));
                                    return;
                                }
                                new MessageDialog().showDialog(activity, activity.getString(ResourceIds4.unavailableTitle), activity.getString(ResourceIds4.unavailableMessage));
                            }
                        });
                    }
                } else {
                    holder.levelBoxOne.setVisibility(View.GONE);
                }
                // The tap opens the course list for app 2 with AppUtils.getLanguageId, and the
                // title uses the saved language id; neither uses this row's own language id.
                if (AppUtils.hasLanguageDescriptorForApp(activity, 2, courseItem.getLanguageId())) {
                    AlphaTouchListener touchListener = new AlphaTouchListener(holder.levelBoxTwo, true);
                    touchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                        @Override
                        public boolean accept(View view) {
                            ((MainActivity) activity).showCoursesList(AppUtils.getLanguageId(activity), 2, false, false);
                            return false;
                        }
                    });
                    String title = AppUtils.getLevelGroupName(activity, 2, AppUtils.getSavedLanguageId(activity));
                    holder.levelLabelOne.setText(title);
                    // getText here and getString in the app 3 branch both end up as a String once
                    // concatenated with the score text.
                    title = activity.getText(ResourceIds4.scorePrefix) + app2Name;
                    holder.levelLabelTwo.setText(title);
                } else {
                    holder.levelBoxTwo.setVisibility(View.GONE);
                }
                if (AppUtils.hasLanguageDescriptorForApp(activity, 3, courseItem.getLanguageId())) {
                    AlphaTouchListener touchListener2 = new AlphaTouchListener(holder.levelBoxThree, true);
                    touchListener2.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                        @Override
                        public boolean accept(View view) {
                            ((MainActivity) activity).showCoursesList(AppUtils.getLanguageId(activity), 3, false, false);
                            return false;
                        }
                    });
                    String title = AppUtils.getLevelGroupName(activity, 3, AppUtils.getSavedLanguageId(activity));
                    holder.levelLabelThree.setText(title);
                    title = activity.getString(ResourceIds4.scorePrefix) + app3Name;
                    holder.levelLabelFour.setText(title);
                } else {
                    holder.levelBoxThree.setVisibility(View.GONE);
                }
                holder.courseImage.setVisibility(View.VISIBLE);
                // Tapping the course image only posts DashboardEvent(12); whatever handles it
                // lives outside this adapter.
                AlphaTouchListener courseImageListener = new AlphaTouchListener(holder.courseImage, true);
                courseImageListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View view) {
                        EventBus.getDefault().post(new DashboardEvent(12));
                        return false;
                    }
                });
                boolean descriptorExists = AppUtils.hasDescriptor4(activity);
                // The sync state is set to 0 before the sync starts, so later header binds fail
                // this check and do not start another sync until something sets the state again.
                if (callback != null && callback.getSyncState() != 0 && (!descriptorExists || AppUtils.isSimilarLanguage(activity))) {
                    callback.setSyncState(activity, 0);
                    new UserDataSync().syncData(activity, "js", 0);
                }
                // The badge appears only when the user has more than one course.
                holder.badgeText.setVisibility(this.items.size() > 1 ? View.VISIBLE : View.GONE);
                // Every header bind schedules its own call, so repeated rebinds call
                // onCoursesShown once each after 555 ms; the call is skipped if the activity is
                // finishing by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            ((MainActivity) activity).onCoursesShown();
                        }
                    }
                }, 555);
                break;
            case 1:
                CardViewHolder cardViewHolder = (CardViewHolder) parent;
                if (isPaidCourse) {
                    cardViewHolder.statusLabel.setVisibility(View.VISIBLE);
                    cardViewHolder.statusIcon.setVisibility(View.VISIBLE);
                    if (BillingManager.getInstance(activity).hasFullAccess(courseItem.getLanguageId())) {
                        cardViewHolder.statusIcon.setImageResource(ResourceIds.fullAccessBadge);
                    } else {
                        cardViewHolder.statusIcon.setImageResource(ResourceIds.accessBadge);
                    }
                } else {
                    cardViewHolder.statusLabel.setVisibility(View.INVISIBLE);
                    cardViewHolder.statusIcon.setVisibility(View.INVISIBLE);
                }
                cardViewHolder.titleText.setText(courseItem.getName());
                // Both branches set the expansion state explicitly, so a recycled holder does not
                // keep the state of the card it showed before.
                if (selectedPosition == currentPosition) {
                    cardViewHolder.expandable.expand();
                    CourseSelectionListener courseSelectionListener = listener;
                    if (courseSelectionListener != null) {
                        courseSelectionListener.onPositionSelected(currentPosition);
                    }
                } else {
                    cardViewHolder.expandable.collapse();
                }
                if (colorEntry != null) {
                    cardViewHolder.iconTwo.setBackgroundColor(Color.parseColor(colorEntry.getLightColor()));
                    cardViewHolder.iconThree.setBackgroundColor(Color.parseColor(colorEntry.getDarkColor()));
                    cardViewHolder.contentLayout.setBackgroundColor(Color.parseColor(colorEntry.getLightColor()));
                }
                cardViewHolder.subtitle.setText(String.valueOf(stats[1]));
                // In normal mode, a tap toggles this card and reports its position; in expanded
                // mode, the tap does nothing.
                AlphaTouchListener mainTouchListener = new AlphaTouchListener(cardViewHolder.cardView, true);
                mainTouchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View view) {
                        if (!expanded) {
                            cardViewHolder.expandable.toggle();
                            listener.onPositionSelected(currentPosition);
                        }
                        return false;
                    }
                });
                AlphaTouchListener secondTouchListener = new AlphaTouchListener(cardViewHolder.expandable, true);
                // The steps run in order: MainActivity prepares the change, the store records the
                // new sole course, MainActivity applies it, then the data reloads, all rows
                // rebind, the fragment scrolls and saves, and a notification check runs. Clearing
                // selectedPosition first keeps every card collapsed after the rebind.
                secondTouchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View view) {
                        ((MainActivity) activity).prepareCourseChange();
                        selectedPosition = -1;
                        progressStore.selectCourse(courseItem.getLanguageId());
                        progressStore.setOnlyCourse(courseItem.getLanguageId());
                        ((MainActivity) activity).applyCourseChange();
                        reloadData();
                        notifyDataSetChanged();
                        refreshCourses();
                        new InAppNotifications().checkNotification40(activity);
                        return false;
                    }
                });
                cardViewHolder.flagIcon.setImageResource(AppUtils.getDrawableId2(activity, "flag_" + courseItem.getLanguageId()));
                cardViewHolder.courseIcon.setImageResource(AppUtils.getDrawableId2(activity, "course_" + courseItem.getLanguageId()));
                if (isRtl) {
                    cardViewHolder.courseIcon.setScaleX(-1f);
                }
                // Only in expanded mode does the card show levelLayout and attach the remove
                // dialog to playLayout.
                if (expanded.booleanValue()) {
                    cardViewHolder.levelLayout.setVisibility(View.VISIBLE);
                    AlphaTouchListener lastTouchListener = new AlphaTouchListener(cardViewHolder.playLayout, true);
                    lastTouchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                        @Override
                        public boolean accept(View view) {
                            ActionDialog actionDialog2 = new ActionDialog(activity);
                            actionDialog2.showSimple(courseItem.getName(), activity.getString(ResourceIds4.removeCourseMessage),
                                    activity.getString(ResourceIds4.removeCourseCancel), activity.getString(ResourceIds4.removeCourseConfirm), true);
                            actionDialog2.setActionListeners(new ActionDialog.ActionListener() {
                                @Override
                                public boolean onConfirm() {
                                    // The row is removed before the data reset, and the reset uses
                                    // the captured courseItem, so it targets the right language
                                    // even though the list has already shifted.
                                    removeItem(currentPosition);
                                    resetLevelsForLanguage(activity, courseItem.getLanguageId());
                                    return false;
                                }

                                @Override
                                public boolean onCancel() {
                                    return false;
                                }
                            });
                            return false;
                        }
                    });
                } else {
                    cardViewHolder.levelLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Does nothing when items is null or the position is past the end; otherwise it removes the
     * course from the store and from the list.
     */
    public void removeItem(int position) {
        if (items == null || items.size() <= position) {
            return;
        }
        progressStore.removeCourse(((CourseItem) items.get(position)).getLanguageId());
        items.remove(position);
        // With one course left, expanded mode is turned off.
        if (items.size() == 1) {
            expanded = false;
        }
        notifyItemRemoved(position);
        // Rows from the removed position onward are rebound so their click listeners capture their
        // new positions, which the remove and select taps depend on.
        notifyItemRangeChanged(position, items.size());
        CourseSelectionListener courseSelectionListener = listener;
        if (courseSelectionListener != null) {
            courseSelectionListener.onItemRemoved();
        }
    }

    /**
     * Does nothing if no fragment is registered under "courses_main_fragment"; it requires the
     * activity to be a BaseActivity.
     */
    public final void refreshCourses() {
        MainCoursesFragment mainCoursesFragment = (MainCoursesFragment) ((BaseActivity) activity).getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
        if (mainCoursesFragment != null) {
            mainCoursesFragment.scrollToTop();
            mainCoursesFragment.saveLanguage();
        }
    }

    public void setListener(CourseSelectionListener courseSelectionListener) {
        listener = courseSelectionListener;
    }

    /**
     * Views of the header row; the fields are assigned once in the constructor from the header
     * layout's ids.
     */
    public static class ExtendedViewHolder extends RecyclerView.ViewHolder {
        public final TextView badgeText;
        public final TextViewCustom titleView;
        public final ImageView flagLeft;
        public final LinearLayout layoutTop;
        public final LinearLayout layoutBottom;
        public final ImageView flagRight;
        public final ImageView courseImage;
        public final ImageView flagTop;
        public final ImageView flagBottom;
        public final LinearLayout levelBoxOne;
        public final LinearLayout levelBoxTwo;
        public final LinearLayout levelBoxThree;
        public final TextViewCustom levelLabelOne;
        public final TextViewCustom levelLabelTwo;
        public final TextViewCustom levelLabelThree;
        public final TextViewCustom levelLabelFour;
        public final ProgressBar progressMain;
        public final TextViewCustom countTitle;
        public final ProgressBar progressTwo;
        public final ProgressBar progressThree;
        public final ProgressBar progressFour;
        public final ProgressBar progressFive;
        public final ProgressBar progressSix;
        public final ProgressBar progressSeven;
        public final ImageView statusIconTwo;
        public final TextView statusLabelTwo;

        /**
         * Several ids, such as courseTitle, courseFlag and courseIcon, are shared with the card
         * layout, so both holders look them up the same way.
         */
        public ExtendedViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds2.courseTitle);
            flagLeft = itemView.findViewById(ResourceIds2.courseFlag);
            flagRight = itemView.findViewById(ResourceIds2.courseIcon);
            flagTop = itemView.findViewById(ResourceIds2.colorTopImage);
            flagBottom = itemView.findViewById(ResourceIds2.colorBottomImage);
            layoutTop = itemView.findViewById(ResourceIds2.colorTopLayout);
            layoutBottom = itemView.findViewById(ResourceIds2.colorBottomLayout);
            levelBoxOne = itemView.findViewById(ResourceIds2.levelBoxOne);
            levelBoxTwo = itemView.findViewById(ResourceIds2.levelBoxTwo);
            levelBoxThree = itemView.findViewById(ResourceIds2.levelBoxThree);
            countTitle = itemView.findViewById(ResourceIds2.courseCount);
            levelLabelOne = itemView.findViewById(ResourceIds2.levelLabelOne);
            levelLabelTwo = itemView.findViewById(ResourceIds2.levelLabelTwo);
            levelLabelThree = itemView.findViewById(ResourceIds2.levelLabelThree);
            levelLabelFour = itemView.findViewById(ResourceIds2.levelLabelFour);
            progressMain = itemView.findViewById(ResourceIds2.progressMain);
            progressTwo = itemView.findViewById(ResourceIds2.progressTwo);
            progressThree = itemView.findViewById(ResourceIds2.progressThree);
            progressFour = itemView.findViewById(ResourceIds2.progressFour);
            progressFive = itemView.findViewById(ResourceIds2.progressFive);
            progressSix = itemView.findViewById(ResourceIds2.progressSix);
            progressSeven = itemView.findViewById(ResourceIds2.progressSeven);
            courseImage = itemView.findViewById(ResourceIds2.courseImage);
            badgeText = itemView.findViewById(ResourceIds2.badgeText);
            statusLabelTwo = itemView.findViewById(ResourceIds2.statusLabel);
            statusIconTwo = itemView.findViewById(ResourceIds2.statusIcon);
        }

    }

    /**
     * Views of a collapsible card row; expandable is both the part opened by selection and the
     * area whose tap switches the course.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public final CardView cardView;
        public final TextViewCustom titleText;
        public final ImageView flagIcon;
        public final ImageView courseIcon;
        public final ImageView iconTwo;
        public final ImageView iconThree;
        public final LinearLayout contentLayout;
        public final TextViewCustom subtitle;
        public final NewExpandableRelativeLayout expandable;
        public final LinearLayout levelLayout;
        public final LinearLayout playLayout;
        public final TextView statusLabel;
        public final ImageView statusIcon;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(ResourceIds2.courseCard);
            titleText = itemView.findViewById(ResourceIds2.courseTitle);
            flagIcon = itemView.findViewById(ResourceIds2.courseFlag);
            courseIcon = itemView.findViewById(ResourceIds2.courseIcon);
            iconTwo = itemView.findViewById(ResourceIds2.colorTopImage);
            iconThree = itemView.findViewById(ResourceIds2.colorBottomImage);
            contentLayout = itemView.findViewById(ResourceIds2.colorTopLayout);
            subtitle = itemView.findViewById(ResourceIds2.courseCount);
            expandable = itemView.findViewById(ResourceIds2.expandableLayout);
            levelLayout = itemView.findViewById(ResourceIds2.levelLayout);
            playLayout = itemView.findViewById(ResourceIds2.playLayout);
            statusLabel = itemView.findViewById(ResourceIds2.statusLabel);
            statusIcon = itemView.findViewById(ResourceIds2.statusIcon);
        }

    }

    /**
     * Skipped when there is no activity, the activity is finishing, or the bar is null; each bind
     * restarts the animation from 0.
     */
    public final void animateProgress(ProgressBar progressBar, float progress) {
        if (this.activity == null) {
            return;
        }
        if (this.activity.isFinishing() || progressBar == null) {
            return;
        }
        // The fraction is scaled by 1000, so 0.35 animates from 0 to 350 over 500 ms with ease-in
        // and ease-out.
        ProgressAnimation progressAnimation = new ProgressAnimation(progressBar, 0.0f, 1000.0f * progress);
        progressAnimation.setDuration(500L);
        progressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        progressBar.startAnimation(progressAnimation);
    }

    // Deletes the files under the folder; non-empty subfolders are emptied but kept.
    public static void deleteDirectory(String folderPath) {
        // The folder itself is never deleted, and a subfolder emptied by the recursion stays. For
        // example, a/b/c.txt loses c.txt while b and a remain, and a/b holding only an empty
        // folder d loses d but keeps b.
        try {
            File rootDir = new File(folderPath);
            if (!rootDir.exists() || !rootDir.isDirectory()) {
                return;
            }
            for (File currentItem : rootDir.listFiles()) {
                if (currentItem.isDirectory()) {
                    if (currentItem.listFiles().length > 0) {
                        deleteDirectory(currentItem.getAbsolutePath());
                    } else {
                        currentItem.delete();
                    }
                } else {
                    currentItem.delete();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the selection so no card is forced open, then rebinds every row so all cards show
     * their remove controls.
     */
    public void expandAll() {
        expanded = true;
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }
}
