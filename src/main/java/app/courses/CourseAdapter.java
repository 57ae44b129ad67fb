/*
 * Shows course rows in a RecyclerView and lets the user pick a course by tapping a row. Each bind
 * fills a row from a CourseItem: the title, palette colours looked up by course id, flag and
 * course images found through id-based drawable names, a count from CourseStats, and a badge whose
 * visibility and image follow BillingManager's owned and subscribed checks. A tap passes through a
 * TouchFilter that opens a confirmation dialog through askRemove and then blocks taps for 500 ms
 * using the shared clickLocked flag. Confirming launches stats for the course, stores the
 * selection in a lazily created CourseRepository and asks MainActivity to refresh.
 */
package app.courses;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.utils.BillingManager;
import app.dashboard4.CourseRepository;
import app.dashboard4.CourseStats;
import app.dialogs.ActionDialog;
import app.endgame.InAppNotifications;
import app.integrity.AlphaTouchListener;
import app.integrity.ColorPalette;
import app.model.CourseItem;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.StatsLauncher;
import com.norvotix.widgets.textview.TextViewCustom;

import java.util.ArrayList;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {
    /**
     * Raw list whose elements are cast to CourseItem when bound, so it must hold only CourseItem
     * instances.
     */
    public final ArrayList items;
    public final ColorPalette colors;
    /**
     * Shared by every row, so one tap blocks taps on all rows until the delayed runnable clears it
     * 500 ms later.
     */
    public boolean clickLocked=false;
    public Context context;

    public final LayoutInflater inflater;

    /**
     * Computed once in the constructor from the saved language id, so rows bound later keep this
     * value even if that setting changes.
     */
    public final boolean IsMirrored;

    /**
     * Created on the first confirmed selection and reused after that.
     */
    public CourseRepository progress;

    public CourseAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.colors = new ColorPalette();
        this.inflater = LayoutInflater.from(context);
        IsMirrored = com.norvotix.utils.AppUtils.isPaidCourse(context,com.norvotix.utils.AppUtils.getSavedLanguageId(context));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(ResourceIds3.n, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder courseHolder, int position) {
        bindCourse(courseHolder, position);
    }

    public void bindCourse(CourseViewHolder holder, int position) {
        final CourseItem item = (CourseItem) items.get(position);
        // The palette is null for an id with no entry, and in that case the band and footer
        // colours below are left untouched.
        final ColorPalette.ColorEntry palette = colors.findColorById(item.getId());

        holder.titleText.setText(item.getTitle());

        if (palette != null) {
            // The light colour goes on the left band and the footer, and the dark colour on the
            // right band. Color.parseColor throws IllegalArgumentException if a palette string is
            // not a valid colour.
            holder.leftBand.setBackgroundColor(Color.parseColor(palette.getLightColor()));
            holder.rightBand.setBackgroundColor(Color.parseColor(palette.getDarkColor()));
            holder.footer.setBackgroundColor(Color.parseColor(palette.getLightColor()));
        }

        // A new filter is built on each bind and captures this row's item, so a tap on a recycled
        // view acts on the item bound last.
        AlphaTouchListener.TouchFilter filterClick = new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                if(!clickLocked)
                {
                    askRemove(item.getTitle(), item.getId());

                    clickLocked = true;
                    final Handler mHandler = new Handler();

                    mHandler.postDelayed(
                            new Runnable() {
                                public void run() {
                                    clickLocked = false;
                                }
                            }, 500);
                }

                return false;
            }
        };

        new AlphaTouchListener(holder.rowLayout, true).setTouchFilter(filterClick);

        // Drawable names are built from the id. For example, course id 7 looks up "flag_7" here
        // and "course_7" below.
        holder.flagImage.setImageResource(
                AppUtils.getDrawableId2(
                        context,
                        "flag_" + item.getId()
                )
        );

        holder.courseImage.setImageResource(
                AppUtils.getDrawableId2(
                        context,
                        "course_" + item.getId()
                )
        );

        if(IsMirrored)
        {
            holder.courseImage.setScaleX(-1);
        }

        // Only index 1 of the returned array is shown, so getStats must return at least two
        // entries.
        int[] stats=new CourseStats().getStats(context, item.getId());


        holder.countText.setText(String.valueOf(stats[1]));

        // When the course is not owned, the badge views are hidden with INVISIBLE rather than
        // GONE, so they keep their space in the row. When it is owned, the image is n3 for a
        // subscribed course and n2 otherwise.
        if(BillingManager.getInstance(context).isCourseOwned(item.getId()))
        {
            holder.badgeText.setVisibility(View.VISIBLE);
            holder.badgeImage.setVisibility(View.VISIBLE);

            if(BillingManager.getInstance(context).isCourseSubscribed(item.getId())) {
                holder.badgeImage.setImageResource(ResourceIds.n3);
            }
            else
            {
                holder.badgeImage.setImageResource(ResourceIds.n2);
            }
        }
        else
        {
            holder.badgeText.setVisibility(View.INVISIBLE);
            holder.badgeImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Nothing is stored until the user confirms. On confirm, the handler launches stats with the
     * course's subscription state and records courseId as the selected course. It then runs
     * notification check 39 only when two or more learning languages exist, runs check 40 every
     * time, and finally calls two refreshes on MainActivity. The context must be a MainActivity,
     * or the cast throws ClassCastException. Both handlers return false.
     */
    public final void askRemove(String title, int courseId)
    {
        ActionDialog dialog = new ActionDialog(context);
        dialog.showSimple(title, context.getString(ResourceIds4.z), context.getString(ResourceIds4.x), context.getString(ResourceIds4.y), true);
        dialog.setActionListeners(new ActionDialog.ActionListener() {
            @Override
            public boolean onConfirm() {
                StatsLauncher.forCourse(context, BillingManager.getInstance(context).isCourseSubscribed(courseId)).launch();

                if(progress == null)
                {
                    progress = new CourseRepository(context);
                }

                progress.selectCourse(courseId);

                if(AppUtils.getLearningLanguages(context).size() >= 2)
                {
                    new InAppNotifications().checkNotification39(context);
                }

                new InAppNotifications().checkNotification40(context);

                ((MainActivity) context).refreshCourseList();
                ((MainActivity) context).refreshAfterCourseChange();
                return false;
            }

            @Override
            public boolean onCancel() {
                return false;
            }
        });
    }

    /**
     * Looks up the row's views once per inflated view, so binding does not call findViewById
     * again.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;
        public TextViewCustom titleText;
        public ImageView flagImage;
        public ImageView courseImage;
        public ImageView leftBand;
        public ImageView rightBand;
        public LinearLayout footer;
        public TextViewCustom countText;

        public ImageView badgeImage;
        public TextView badgeText;

        public CourseViewHolder(View view) {
            super(view);

            rowLayout = view.findViewById(ResourceIds2.resH1);
            titleText = view.findViewById(ResourceIds2.resd3);
            flagImage = view.findViewById(ResourceIds2.resV2);
            courseImage = view.findViewById(ResourceIds2.resR2);

            leftBand = view.findViewById(ResourceIds2.resY2);
            rightBand = view.findViewById(ResourceIds2.resa3);

            footer = view.findViewById(ResourceIds2.resZ2);
            countText = view.findViewById(ResourceIds2.resU2);

            badgeText = view.findViewById(ResourceIds2.resc3);
            badgeImage = view.findViewById(ResourceIds2.resb3);
        }
    }
}
