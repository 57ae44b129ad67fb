/*
 * Adapter for a RecyclerView of search results. Rows are drawn either as expandable cards or, in
 * header mode, as selectable rows, and the constructor's isHeaderMode flag picks one kind for
 * every row. setData stores the list and query and, when the query changed, schedules a delayed
 * full refresh. onBindViewHolder then builds each row from shared fields: expandedId picks the
 * single card drawn expanded, selectedIds holds favourite or selected ids, and selectedPosition
 * marks the row that shows a progress bar and arrow button. Touch handlers made during binding
 * write back into those fields, into FavoriteRepository and progress records, and post EventBus
 * events. The context must be an AppCompatActivity; several paths also cast it to MainActivity.
 */
package app.adapter;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.StatsLauncher;
import com.norvotix.widgets.battery.batteryImageView;
import com.norvotix.widgets.expendableLayoutExtends.ExpandableRelativeLayout;
import com.norvotix.widgets.expendableLayoutExtends.ExpandableWeightLayout;
import com.norvotix.widgets.linearLayout.imageView.RoundedImageViewAllForSearchV2;
import com.google.firebase.auth.FirebaseAuth;

import app.dashboard4.AccessChecker;
import app.integrity.AlphaTouchListener;
import app.integrity.AlphaTouchListener.TouchFilter;
import app.integrity.SoundPlayer;

import app.dashboard.SearchMainFragment;
import app.dashboard4.GameListBuilder;
import app.dashboard4.ProgressTask;
import app.dialogs.ActionDialog;
import app.dialogs.HighlightDialog;
import app.dialogs.MessageDialog;
import app.dialogs.ConfirmDialog;
import app.endgame.ReportFragment;
import app.favorites.FavoriteRepository;
import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import search.SearchItem;
import search.SearchItemBase;

import rating.RatingInfo;

import events.DashboardEvent;
import events.ActionEvent;
import progress.ProgressEvent;
import model.NameParts;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Most fields are public because CardClickListener, FavoriteToggleListener and FullStatusListener
 * read and write them directly.
 */
public class SearchAdapter extends TranslationAdapterBase
{

    //region inside interface
    public interface SelectionCallback
    {
        /**
         * Called after each header-mode selection change with whether every listed item is now
         * selected.
         */
        void onSelectionChanged(boolean allSelected);
        /**
         * Called by CardClickListener when a collapsed card is tapped and becomes the expanded
         * one.
         */
        void onItemSelected(int position);
    }
    //endregion

    //region Variables

    public final float dimAlpha = 0.65F;

    /**
     * Replaced only by setData and never copied; null until then, which getItemCount reports as
     * zero rows.
     */
    public ArrayList<SearchItem> items;
    /**
     * onBindViewHolder switches on the literals 1 and 2, so these values must stay in step with
     * its case labels.
     */
    public final int viewTypeItem = 1;
    public final int viewTypeHeader = 2;
    /**
     * Position of the row that shows the progress bar and arrow; -1 means no row.
     */
    public int selectedPosition = -1;

    public LayoutInflater inflater;
    public Context context;
    public SelectionCallback listener;
    /**
     * Overwritten in the constructor from AppUtils.getLanguageId before anything else uses it.
     */
    public int mode = 16;
    /**
     * Item id of the expanded card or -1; written by CardClickListener and reset by setData when
     * the query gets shorter.
     */
    public int expandedId = -1;
    /**
     * In card mode this is loaded from FavoriteRepository; in header mode it starts empty and
     * collects ids picked by the user.
     */
    public HashSet<Integer> selectedIds;
    public FavoriteRepository favoritesStore;

    /**
     * Created on the first playback request and reused afterwards.
     */
    public SoundPlayer progressController;
    public boolean hideExtras;
    /**
     * Looked up in the activity's content view by the constructor and may be null, which
     * updateCounter checks.
     */
    public TextView selectionCounter;

    public int colorTransparent;
    public int colorPrimary;
    public int colorSecondary;
    /**
     * Query from the previous setData call, compared with the next one to decide whether to
     * refresh and collapse.
     */
    public String query;
    public boolean showTransliteration;
    public boolean isSameLanguage;
    public Handler handler;
    /**
     * Handler and refreshTask are created lazily by scheduleRefresh and reused so a pending
     * refresh can be cancelled.
     */
    public Runnable refreshTask;

    public boolean isHeaderMode;

    public ProgressTask ratingProvider;
    //endregion

    //region Constructor
    public SearchAdapter(Context context, boolean isHeaderMode)
    {
        this.context = context;
        // The same mode value keys the rating provider, the favourite store, progress records and
        // the progress bar tag.
        mode = AppUtils.getLanguageId(context);
        colorTransparent = androidx.core.content.ContextCompat.getColor(context, android.R.color.transparent);
        colorPrimary = androidx.core.content.ContextCompat.getColor(context, ColorRes.highlightPrimary);
        colorSecondary = androidx.core.content.ContextCompat.getColor(context, ColorRes.highlightSecondary);
        // Same-language mode hides the separate display line and shows word, translation and note
        // on a single line.
        isSameLanguage = (mode == AppUtils.getSavedLanguageId(context));
        // Transliteration mode 1 enables the pronunciation line; setData reads this setting again
        // on every call.
        showTransliteration = (AppPreferences.getSettings(context).getTransliterationMode(context) == 1);
        ratingProvider = new ProgressTask(context, mode);
        // Header mode keeps this empty set; card mode replaces it below with the stored favourite
        // ids.
        selectedIds = new HashSet<>();

        this.isHeaderMode = isHeaderMode;
        inflater = LayoutInflater.from(this.context);
        expandedId = -1;
        favoritesStore = new FavoriteRepository(context, mode);

        if (!isHeaderMode)
            selectedIds = new HashSet<>(favoritesStore.getFavoriteIds(2));

        // Casting to AppCompatActivity throws ClassCastException for any other context, so the
        // adapter can only be built from such an activity.
        View rootView = ((androidx.appcompat.app.AppCompatActivity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        selectionCounter = rootView.findViewById(ViewIds.selectedCountText);

        // hideExtras is true only when the stored setting equals 1; it hides the status icon and
        // rating buttons.
        hideExtras = AppPreferences.getSettingValue(context, 0, "dm") == 1;
    }
    //endregion

    //region Holders
    public static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView title;
        public final TextView subtitle;
        public final RelativeLayout root;
        public final LinearLayout extraLayout;
        public final ImageButton menuButton;
        public final LinearLayout actionLayout;
        public final batteryImageView battery;

        public HeaderViewHolder(@NonNull View itemView)
        {
            // The view ids bound here must exist in both header layouts chosen in
            // onCreateViewHolder.
            super(itemView);

            title = itemView.findViewById(ViewIds.primaryText);
            subtitle = itemView.findViewById(ViewIds.secondaryText);
            root = itemView.findViewById(ViewIds.rootLayout);
            extraLayout = itemView.findViewById(ViewIds.itemLayout);
            menuButton = itemView.findViewById(ViewIds.selectButton);
            actionLayout = itemView.findViewById(ViewIds.batteryLayout);
            battery = itemView.findViewById(ViewIds.batteryIcon);
        }
    }

    /**
     * Views of one search card: expandableA is the collapsed layout, while expandableB,
     * expandableWeight and expandableC form the expanded one. Its fields are declared after the
     * constructor.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        public final RoundedImageViewAllForSearchV2 thumbnail;
        public final ImageView icon;

        public ItemViewHolder(@NonNull View itemView)
        {
            super(itemView);

            thumbnail = itemView.findViewById(ViewIds.searchImage);
            icon = itemView.findViewById(ViewIds.statusIcon);

            checkIcon = itemView.findViewById(ViewIds.favoriteCheck);
            favIcon = itemView.findViewById(ViewIds.favoriteIcon);
            title = itemView.findViewById(ViewIds.cardTitle);

            subtitle = itemView.findViewById(ViewIds.primaryText);
            line1 = itemView.findViewById(ViewIds.collapsedPrimaryText);
            line2 = itemView.findViewById(ViewIds.secondaryText);
            line3 = itemView.findViewById(ViewIds.collapsedSecondaryText);
            pronunciation = itemView.findViewById(ViewIds.pronunciationText);
            translation = itemView.findViewById(ViewIds.levelText);
            countsText = itemView.findViewById(ViewIds.countsText);

            extraLayout = itemView.findViewById(ViewIds.itemLayout);

            expandableA = itemView.findViewById(ViewIds.collapsedLayout);
            expandableB = itemView.findViewById(ViewIds.expandedLayout);
            expandableWeight = itemView.findViewById(ViewIds.expandedWeightLayout);
            expandableC = itemView.findViewById(ViewIds.expandedDetailsLayout);

            ratingA = itemView.findViewById(ViewIds.fullStatusButton);
            ratingB = itemView.findViewById(ViewIds.halfStatusButton);

            root = itemView.findViewById(ViewIds.rootLayout);

            battery = itemView.findViewById(ViewIds.batteryIcon);

            switchView = itemView.findViewById(ViewIds.knownSwitch);
            switchLayout = itemView.findViewById(ViewIds.knownSwitchLayout);
            actionA = itemView.findViewById(ViewIds.reportLayout);

            tagText = itemView.findViewById(ViewIds.tagText);
            progress = itemView.findViewById(ViewIds.downloadProgress);
            arrow = itemView.findViewById(ViewIds.downloadButton);
        }

        public final ImageView favIcon;
        public final ImageView checkIcon;
        public final TextView title;
        public final TextView subtitle;
        public final TextView line1;
        public final TextView line2;
        public final TextView line3;
        public final TextView pronunciation;
        public final TextView translation;
        public final TextView countsText;
        public final ImageView ratingA;
        public final ImageView ratingB;
        public final LinearLayout actionA;
        public final ExpandableRelativeLayout expandableA;
        public final ExpandableRelativeLayout expandableB;
        public final ExpandableWeightLayout expandableWeight;
        public final ExpandableRelativeLayout expandableC;
        public final RelativeLayout root;
        public final batteryImageView battery;
        public final SwitchCompat switchView;
        public final ImageView arrow;

        public final LinearLayout extraLayout;
        public final LinearLayout switchLayout;
        public final TextView tagText;
        public final ProgressBar progress;
    }
    //endregion

    //region Get item count
    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the RecyclerView draws nothing before setData.
        if (items != null)
            return items.size();
        else return 0;
    }
    //endregion

    //region Get item view type
    @Override
    public int getItemViewType(int position)
    {
        // Every row has the same type, fixed by isHeaderMode, so a single adapter never mixes
        // cards and header rows.
        if (isHeaderMode)
            return viewTypeHeader;
        else
            return viewTypeItem;
    }
    //endregion

    //region Create view holder
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Stays null only for a view type other than the two returned by getItemViewType.
        RecyclerView.ViewHolder holder = null;

        // Header rows use a different layout in same-language mode; both layouts feed
        // HeaderViewHolder.
        if (viewType == viewTypeItem)
            holder = new ItemViewHolder(inflater.inflate(LayoutIds.searchItem, parent, false));
        else if (viewType == viewTypeHeader)
            holder = new HeaderViewHolder(inflater.inflate(isSameLanguage ? LayoutIds.searchSelectItemSameLanguage : LayoutIds.searchSelectItem, parent, false));
        return holder;
    }
    //endregion

    //region Bind view holder
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // A null entry returns early and leaves the recycled holder showing its previous row.
        SearchItem item = items.get(position);

        if (item == null)
            return;
        // Case 1 is viewTypeItem and case 2 is viewTypeHeader.
        switch (holder.getItemViewType())
        {
            case 1:
                // Computed once per bind; every handler created below closes over this value
                // rather than checking access again.
                final boolean isEnabled = isItemEnabled(item.getResourceId());

                final ItemViewHolder vh = (ItemViewHolder) holder;

                // Only the last row gets extra bottom padding; other rows reset it to zero because
                // holders are recycled.
                if (position == items.size() -1)
                    vh.root.setPadding(0,0,0, context.getResources().getDimensionPixelSize(DimenRes.listBottomPadding));
                else
                    vh.root.setPadding(0,0,0,0);

                // A new CardClickListener is made on every bind, so the position it reports is the
                // one from this bind.
                TouchFilter itemClickListener = new CardClickListener(this, item, position, vh, isEnabled);
                // Remains null for collapsed cards; when expanded it opens the confirm dialog with
                // the status message.
                View.OnClickListener expandableLockedListener = null;

                AlphaTouchListener extraListener = new AlphaTouchListener(vh.extraLayout, true, dimAlpha);
                extraListener.setTouchFilter(itemClickListener);

                // Only the card whose id equals expandedId takes this branch; all others take the
                // collapsed branch below.
                if (expandedId == item.getId())
                {
                    expandableLockedListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The level and the current absolute adapter position are read at
                            // click time, so a moved row passes its new position.
                            showConfirmDialog(item.getLevel(), true, vh.getAbsoluteAdapterPosition());
                        }
                    };

                    vh.thumbnail.setAppID(2);
                    // Locked items show a lock image and open the confirm dialog with the image
                    // message; unlocked ones show the item image and clear any earlier click
                    // listener.
                    if (isEnabled)
                    {
                        vh.thumbnail.setImageResource(0);
                        vh.thumbnail.setImage(item.getImage());
                        vh.thumbnail.setOnClickListener(null);
                    }
                    else
                    {
                        vh.thumbnail.setImage(0);
                        vh.thumbnail.setImageResource(ResourceIds.lockedImage);
                        vh.thumbnail.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                showConfirmDialog(item.getLevel(), false, vh.getAbsoluteAdapterPosition());
                            }
                        });
                    }

                    // Expanded and collapsed cards use the same text rules here, so line1 and
                    // line3 match what CardClickListener draws on close.
                    if (isSameLanguage)
                    {
                        vh.line1.setVisibility(View.INVISIBLE );
                        vh.line3.setText(highlightSearchMatch(query, colorTransparent, colorPrimary,
                                item.getWord(), item.getTranslation(), item.getNote()));
                    }
                    else
                    {
                        vh.line1.setText(item.getDisplayText(context, query, colorTransparent, colorPrimary));

                        if (showTransliteration && item.getPronunciation() != null && !item.getPronunciation().isEmpty())
                            vh.line3.setText(TextUtils.concat(AppUtils.highlightText(query, colorTransparent, colorPrimary, item.getPronunciation(), item.getTransliteration()),
                                highlightMatch(" (" + item.getWord() + ") ", query, colorSecondary, colorPrimary)));
                        else
                            vh.line3.setText(highlightSearchMatch(query, colorTransparent, colorPrimary,
                                item.getWord(), item.getTranslation(), item.getNote()));
                    }

                    if (AppPreferences.isFavoritesSynced(context))
                    {
                        vh.favIcon.setVisibility(View.VISIBLE);
                        vh.checkIcon.setVisibility(View.VISIBLE);
                        if (selectedIds.contains(item.getId()))
                        {
                            vh.favIcon.setImageResource(ResourceIds.favoriteOn);
                            vh.checkIcon.setImageResource(ResourceIds.favoriteOn);
                        }
                        else
                        {
                            vh.favIcon.setImageResource(ResourceIds.favoriteOff);
                            vh.checkIcon.setImageResource(ResourceIds.favoriteOff);
                        }
                        // In the expanded card the toggle sits on checkIcon and updates only that
                        // icon, while the collapsed card toggles favIcon.
                        new AlphaTouchListener(vh.checkIcon, true).setTouchFilter(new TouchFilter()
                        {
                            @Override
                            public boolean accept(View view)
                            {
                                if (selectedIds.contains(item.getId()))
                                {
                                    selectedIds.remove(item.getId());
                                    vh.checkIcon.setImageResource(ResourceIds.favoriteOff);
                                    favoritesStore.removeFavorite(2, item.getId());
                                }
                                else
                                {
                                    selectedIds.add(item.getId());
                                    vh.checkIcon.setImageResource(ResourceIds.favoriteOn);
                                    favoritesStore.addFavorite(2, item.getId());
                                }
                                return false;
                            }
                        });
                    }
                    else
                    {
                        vh.title.setVisibility(View.INVISIBLE);
                        vh.favIcon.setVisibility(View.INVISIBLE);
                        vh.checkIcon.setVisibility(View.INVISIBLE);
                    }

                    // new Handler() binds to the calling thread's looper, which is the main thread
                    // during binding; expandableB opens and expandableA closes 15 ms later, then
                    // expandableC and expandableWeight open at 25 ms.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            vh.expandableB.expand();
                            vh.expandableA.collapse();
                        }
                    }, 15);

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            vh.expandableC.expand();
                            vh.expandableWeight.expand();
                        }
                    }, 25);



                    // The tag is shown wrapped in slashes only while transliteration is off, for
                    // example "abc" becomes "/abc/"; otherwise the view is removed.
                    String tag = item.getTag();
                    if (tag != null && !tag.isEmpty() && !showTransliteration)
                    {
                        tag = "/" + tag + "/";
                        vh.pronunciation.setVisibility(View.VISIBLE);
                        vh.pronunciation.setText(tag);
                    }
                    else
                        vh.pronunciation.setVisibility(View.GONE);

                    // The item id is passed as bindRating's levelId argument.
                    bindRating(item.getId(), vh.battery);

                    vh.countsText.setText(getCountsText(context, item.getCountA(), item.getCountB(), item.getCountC()));
                    vh.translation.setText(getLevelText(context, 2, item.getLevel()));

                    // line2 and subtitle repeat the line1/line3 text rules for the expanded
                    // layout.
                    if (isSameLanguage)
                    {
                        vh.subtitle.setVisibility(View.GONE);
                        vh.line2.setText(highlightSearchMatch(query, colorTransparent, colorPrimary,
                                item.getWord(), item.getTranslation(), item.getNote()));
                    }
                    else
                    {
                        vh.subtitle.setText(item.getDisplayText(context, query, colorTransparent, colorPrimary));
                        if (showTransliteration && item.getPronunciation() != null && !item.getPronunciation().isEmpty())
                            vh.line2.setText(TextUtils.concat(AppUtils.highlightText(query, colorTransparent, colorPrimary, item.getPronunciation(), item.getTransliteration()),
                                    highlightMatch(" (" + item.getWord() + ") ", query, colorSecondary, colorPrimary)));
                        else
                            vh.line2.setText(highlightSearchMatch(query, colorTransparent, colorPrimary,
                                    item.getWord(), item.getTranslation(), item.getNote()));
                    }

                    // With hideExtras both rating buttons disappear; locked items show them at
                    // half alpha with the confirm dialog; unlocked items play sound on touch.
                    if (hideExtras)
                    {
                        vh.ratingA.setVisibility(View.GONE);
                        vh.ratingB.setVisibility(View.GONE);
                    }
                    else if (!isEnabled)
                    {
                        vh.ratingA.setAlpha(0.5F);
                        vh.ratingB.setAlpha(0.5F);
                        vh.ratingA.setOnClickListener(expandableLockedListener);
                        vh.ratingB.setOnClickListener(expandableLockedListener);
                    }
                    else
                    {
                        vh.ratingA.setAlpha(1F);
                        vh.ratingB.setAlpha(1F);
                        // Clearing the click listeners removes a locked-item dialog that a
                        // recycled holder may still carry from an earlier bind.
                        vh.ratingA.setOnClickListener(null);
                        vh.ratingB.setOnClickListener(null);
                        new AlphaTouchListener(vh.ratingA, true).setTouchFilter(new TouchFilter()
                        {
                            @Override
                            public boolean accept(View view)
                            {
                                // Both buttons pass the item's resource id as the level; full
                                // plays with 1F and half with 0.5F as the last argument.
                                fullStatusOf(item.getResourceId());
                                return false;
                            }
                        });
                        new AlphaTouchListener(vh.ratingB, true).setTouchFilter(new TouchFilter()
                        {
                            @Override
                            public boolean accept(View view)
                            {
                                halfStatusOf(item.getResourceId());
                                return false;
                            }
                        });
                    }

                    new AlphaTouchListener(vh.actionA, true).setTouchFilter(new TouchFilter()
                    {
                        @Override
                        public boolean accept(View view)
                        {
                            reportOf(item);
                            return false;
                        }
                    });

                    // The old listener is detached first so setChecked does not write a progress
                    // record for the item being bound.
                    vh.switchView.setOnCheckedChangeListener(null);
                    // The switch is on when the item is not known, so the listener stores the
                    // inverse of isChecked.
                    vh.switchView.setChecked(!AppUtils.isWordKnown(context, mode, 2, item.getId()));
                    vh.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            AppUtils.updateProgressRecord(context, mode, 2, item.getId(), !isChecked);
                            // Posted after each user change so other screens can react to the
                            // updated progress record for this item.
                            EventBus.getDefault().post(new ProgressEvent(2, 102, item.getId()));
                        }
                    });
                    vh.switchLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Tapping the surrounding layout flips the switch, which in turn fires
                            // the listener above.
                            vh.switchView.setChecked(!vh.switchView.isChecked());
                        }
                    });
                }
                else
                {
                    // Collapsed cards clear both image paths so a recycled expanded holder does
                    // not keep its picture.
                    vh.thumbnail.setImageResource(0);
                    vh.thumbnail.setImage(0);

                    // Unlike the expanded card, only favIcon is shown and toggled here; checkIcon
                    // is left as it was.
                    if (AppPreferences.isFavoritesSynced(context))
                    {
                        vh.favIcon.setVisibility(View.VISIBLE);

                        if (selectedIds.contains(item.getId()))
                            vh.favIcon.setImageResource(ResourceIds.favoriteOn);
                        else
                            vh.favIcon.setImageResource(ResourceIds.favoriteOff);

                        new AlphaTouchListener(vh.favIcon, true).setTouchFilter(new TouchFilter()
                        {
                            @Override
                            public boolean accept(View view)
                            {
                                if (selectedIds.contains(item.getId()))
                                {
                                    selectedIds.remove(item.getId());
                                    vh.favIcon.setImageResource(ResourceIds.favoriteOff);
                                    favoritesStore.removeFavorite(2, item.getId());
                                }
                                else
                                {
                                    selectedIds.add(item.getId());
                                    vh.favIcon.setImageResource(ResourceIds.favoriteOn);
                                    favoritesStore.addFavorite(2, item.getId());
                                }
                                return false;
                            }
                        });
                    }
                    else
                        vh.favIcon.setVisibility(View.INVISIBLE);

                    if (hideExtras)
                    {
                        vh.icon.setVisibility(View.GONE);
                    }
                    else
                    {
                        vh.icon.setImageResource(ResourceIds.fullStatusIcon);
                        // The status icon only plays sound when the item is accessible; locked
                        // items show it at 0.6 alpha.
                        if (isEnabled)
                        {
                            vh.icon.setAlpha(1F);
                            new AlphaTouchListener(vh.icon, true).setTouchFilter(new TouchFilter()
                            {
                                @Override
                                public boolean accept(View view)
                                {
                                    fullStatusOf(item.getResourceId());
                                    return false;
                                }
                            });
                        }
                        else
                            vh.icon.setAlpha(0.6F);
                    }

                    if (isSameLanguage)
                    {
                        vh.line1.setVisibility(View.INVISIBLE);
                        vh.line3.setText(highlightSearchMatch(query, colorTransparent, colorPrimary,
                                item.getWord(), item.getTranslation(), item.getNote()));
                    }
                    else
                    {
                        vh.line1.setText(item.getDisplayText(context, query, colorTransparent, colorPrimary));
                        if (showTransliteration && item.getPronunciation() != null && !item.getPronunciation().isEmpty())
                            vh.line3.setText(TextUtils.concat(AppUtils.highlightText(query, colorTransparent, colorPrimary, item.getPronunciation(), item.getTransliteration()),
                                    highlightMatch(" (" + item.getWord() + ") ", query, colorSecondary, colorPrimary)));
                        else
                            vh.line3.setText(highlightSearchMatch(query, colorTransparent, colorPrimary,
                                    item.getWord(), item.getTranslation(), item.getNote()));
                    }

                    // These flags are set without animation, so a recycled holder snaps into the
                    // collapsed state.
                    vh.expandableB.setExpanded(true);
                    vh.expandableC.setExpanded(true);

                    vh.expandableA.setExpanded(false);

                    // expandableWeight animates closed only if it is currently open; otherwise
                    // only its flag is set.
                    if (vh.expandableWeight.isExpanded())
                        vh.expandableWeight.collapse();
                    else
                        vh.expandableWeight.setExpanded(false);
                }

                vh.title.setOnClickListener(SearchAdapter::onCardClick);
                vh.tagText.setOnClickListener(SearchAdapter::onEditClick);
                vh.subtitle.setOnClickListener(SearchAdapter::onInfoClick);
                vh.line2.setOnClickListener(SearchAdapter::onAudioClick);
                vh.battery.setOnClickListener(SearchAdapter::onShareClick);
                vh.countsText.setOnClickListener(SearchAdapter::onLinkClick);
                vh.pronunciation.setOnClickListener(SearchAdapter::onTipClick);
                vh.translation.setOnClickListener(SearchAdapter::onMenuClick);

                // The tag joins fixed parts with mode and level id; with mode 16 and level id 5 it
                // reads "2_16_1_5_bar".
                vh.progress.setTag("2_" + mode + "_1_" + AppUtils.getLevelId(context, 2, item.getLevel()) + "_bar");

                // Only the selected position shows a full bar and the arrow; every other row hides
                // both and resets the drawable.
                if (position == selectedPosition)
                {
                    vh.progress.setVisibility(View.VISIBLE);
                    vh.progress.setProgress(100);
                    vh.progress.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(context, ResourceIds.progressActive));
                    vh.arrow.setVisibility(View.VISIBLE);
                    vh.arrow.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The row resets only when selectFor returns true, which happens only
                            // for a signed-in, non-anonymous user who is online.
                            if (selectFor(item.getLevel(), vh.getAbsoluteAdapterPosition()))
                            {
                                // Only this row's views are reset here; no notify call is made for
                                // other rows.
                                selectedPosition = -1;
                                vh.progress.setProgress(0);
                                vh.progress.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(context, ResourceIds.progressDefault));
                                vh.arrow.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                else
                {
                    vh.progress.setVisibility(View.GONE);
                    vh.arrow.setVisibility(View.GONE);
                    vh.progress.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(context, ResourceIds.progressDefault));
                }
                break;
            case 2:
                final HeaderViewHolder uvh = (HeaderViewHolder) holder;

                // Header rows get three times the card's bottom padding on the last row.
                if (position == items.size() -1)
                    uvh.root.setPadding(0,0,0, context.getResources().getDimensionPixelSize(DimenRes.listBottomPadding) * 3);
                else
                    uvh.root.setPadding(0,0,0,0);

                // The button's selected state mirrors selectedIds for this item on every bind.
                uvh.menuButton.setSelected(selectedIds.contains(item.getId()));
                // Shared by the row and its button: a selected id is removed, a new id is added
                // only while canSelectMore allows, otherwise a dialog is shown; the fragment,
                // callback and counter refresh in all three cases.
                TouchFilter selectFilter = new TouchFilter()
                {
                    @Override
                    public boolean accept(View view)
                    {
                        if (selectedIds.contains(item.getId()))
                        {
                            uvh.menuButton.setSelected(false);
                            selectedIds.remove(item.getId());
                        }
                        else if (canSelectMore())
                        {
                            uvh.menuButton.setSelected(true);
                            selectedIds.add(item.getId());
                        }
                        else
                            showTooManyItems();
                        updateSelectionUi();
                        updateCounter();
                        return false;
                    }
                };

                AlphaTouchListener selectListener = new AlphaTouchListener(uvh.extraLayout, true, dimAlpha);
                selectListener.setTouchFilter(selectFilter);

                AlphaTouchListener menuButtonListener = new AlphaTouchListener(uvh.menuButton, true, dimAlpha);
                menuButtonListener.setTouchFilter(selectFilter);

                // In same-language mode only the title is set and the subtitle keeps whatever it
                // showed before.
                if (isSameLanguage)
                {
                    uvh.title.setText(highlightSearchMatch(query, colorTransparent, colorPrimary,
                            item.getWord(), item.getTranslation(), item.getNote()));
                }
                else
                {
                    uvh.title.setText(item.getDisplayText(context, query, colorTransparent, colorPrimary));
                    if (showTransliteration && item.getPronunciation() != null && !item.getPronunciation().isEmpty())
                        uvh.subtitle.setText(TextUtils.concat(AppUtils.highlightText(query, colorTransparent, colorPrimary, item.getPronunciation(), item.getTransliteration()),
                                highlightMatch(" (" + item.getWord() + ") ", query, colorSecondary, colorPrimary)));
                    else
                    {
                        uvh.subtitle.setText(highlightSearchMatch(query, colorTransparent, colorPrimary,
                                item.getWord(), item.getTranslation(), item.getNote()));
                    }
                }

                // Header rows always show their rating icon, whatever the hideExtras setting.
                uvh.actionLayout.setVisibility(View.VISIBLE);
                bindRating(item.getId(), uvh.battery);
                break;
        }
    }
    //endregion

    //region Click

    public static void onCardClick(View view)
    {

    }

    private static void onEditClick(View view)
    {

    }

    private static void onInfoClick(View view)
    {

    }

    private static void onAudioClick(View view)
    {

    }

    private static void onShareClick(View view)
    {

    }

    private static void onLinkClick(View view)
    {

    }

    private static void onTipClick(View view)
    {

    }

    private static void onMenuClick(View view)
    {

    }

    //endregion

    //region FullStatus, HalfStatus
    public static void playFullStatus(SearchAdapter adapter, int level)
    {
        // Static entry point for FullStatusListener, which cannot call the private fullStatusOf;
        // callers pass a resource id as the level.
        adapter.fullStatusOf(level);
    }

    private void fullStatusOf(int level)
    {
        // The player is created on first use and reused for every later playback from this
        // adapter.
        if (progressController == null)
            progressController = new SoundPlayer(context);
        progressController.playWithDefaults(2, level, 1F);
    }

    private void halfStatusOf(int level)
    {
        if (progressController == null)
            progressController = new SoundPlayer(context);
        // Same call as fullStatusOf except for 0.5F as the last argument.
        progressController.playWithDefaults(2, level, 0.5F);
    }
    //endregion

    // Shows a message when offline, downloads the level for signed-in users, otherwise asks to sign in
    private boolean selectFor(int level, int adapterPosition)
    {
        // A connection type of 0 shows the offline message and the method returns false.
        if (AppUtils.getConnectionType(context) == 0)
        {
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.showDialog(context, context.getString(StringIds.noConnectionTitle), context.getString(StringIds.noConnectionMessage));
        }
        else
        {
            if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().isAnonymous())
            {
                // Only this path returns true, which lets the arrow handler hide the bar; all
                // other paths return false.
                StatsLauncher.getInstance(context, true).launch(2, mode, 1, AppUtils.getLevelId(context, 2, level), null, 2, adapterPosition);
                return true;
            }
            new ConfirmDialog(context, new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onConfirm()
                {
                    // Confirming posts ActionEvent(109); dismissing does nothing.
                    EventBus.getDefault().post(new ActionEvent(109));
                }

                @Override
                public void onDismiss()
                {
                }
            }).showDialog(true);
        }
        return false;
    }

    /**
     * The parameter named position receives the item level; isEnabled picks the status message
     * when true and the image message when false.
     */
    private void showConfirmDialog(final int position, boolean isEnabled, final int adapterPosition)
    {
        // The level name uses the saved language id rather than mode, which can differ when
        // isSameLanguage is false.
        String levelName = AppUtils.getLevelName(context, 2, AppUtils.getSavedLanguageId(context), AppUtils.getLevelId(context, 2, position));
        ActionDialog infoDialog = new ActionDialog(context);
        infoDialog.showSimple(context.getResources().getString(StringIds.downloadDialogTitle),
                context.getResources().getString(isEnabled ? StringIds.downloadStatusMessage : StringIds.downloadImageMessage, levelName),
                context.getResources().getString(StringIds.downloadDialogPositive),
                context.getResources().getString(StringIds.downloadDialogNegative),
                false);

        infoDialog.setActionListeners(new ActionDialog.ActionListener()
        {
            @Override
            public boolean onConfirm()
            {
                // Confirming only closes the dialog without starting selectFor.
                return false;
            }

            @Override
            public boolean onCancel()
            {
                // selectFor runs from the cancel callback and its result is dropped, so
                // selectedPosition is not reset from here.
                selectFor(position, adapterPosition);
                return false;
            }
        });
    }


    //region Bind rating

    private void showTooManyItems()
    {
        // Shown by the header select filter when canSelectMore returns false.
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.showDialog(context, "Add exception", "Too many items");
    }

    private void scheduleRefresh(boolean needAnimation)
    {
        // Coalesces calls: a pending refresh is cancelled and one new one is posted. For example,
        // two calls 500 ms apart without animation give a single refresh 1300 ms after the second.
        if (refreshTask != null && handler != null)
            handler.removeCallbacks(refreshTask);
        else
        {
            if (refreshTask == null)
            {
                refreshTask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The refresh is skipped when context has become null.
                        if (context != null)
                            notifyDataSetChanged();
                    }
                };
            }
            if (handler == null)
                handler = new Handler();
        }

        // needAnimation gives a 5 ms delay; otherwise the refresh waits 1300 ms.
        int delay = needAnimation ? 5 : 1300;
        handler.postDelayed(refreshTask, delay);
    }

    private void updateCounter()
    {
        // With three ids selected the count string is formatted with "3" and a trailing space; an
        // empty set hides the counter.
        if (selectionCounter != null)
            if (selectedIds.size() > 0)
            {
                selectionCounter.setVisibility(View.VISIBLE);
                selectionCounter.setText(context.getResources().getString(StringIds.selectedCountFormat, String.valueOf(selectedIds.size())) + " ");
            }
            else
                selectionCounter.setVisibility(View.GONE);
    }

    private void updateSelectionUi()
    {
        // The fragment lookup may find nothing, in which case only the callback is told.
        SearchMainFragment parent = findFavFragment();
        if (parent != null)
            parent.setHeaderCount(selectedIds.size());
        if (listener != null)
            listener.onSelectionChanged(areAllSelected());
    }

    private boolean areAllSelected()
    {
        // An empty list or empty selection is never "all selected"; extra ids in the set that are
        // not in the list do not matter.
        if (items == null || items.isEmpty() || selectedIds == null || selectedIds.isEmpty())
            return false;
        for (SearchItemBase item : items)
            if (!selectedIds.contains(item.getId()))
                return false;
        return true;
    }

    private boolean canSelectMore()
    {
        SearchMainFragment parent = findFavFragment();
        // Without the favourites fragment there is no limit, so selection is always allowed.
        return parent == null || parent.hasMoreItems();
    }

    //endregion



    //region Report Open Fragment
    public final void reportOf(SearchItem item)
    {
        if (AppUtils.isActivityReady(context))
        {
            // This event is posted before the fragment is built, so it is sent even if the
            // transaction below fails.
            EventBus.getDefault().post(new DashboardEvent(6));

            GameListBuilder ddb = new GameListBuilder(context);
            NameParts wpDescription = ddb.build(2, item.getId());

            try
            {
                Bundle bundle = new Bundle();
                bundle.putInt("AppID", 2);
                bundle.putParcelable("wpDescription", wpDescription);

                ReportFragment newFrag = new ReportFragment();
                newFrag.setArguments(bundle);

                // A context that is not a MainActivity throws here; the catch only prints the
                // stack trace and no report opens.
                FragmentTransaction ft = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(AnimRes.enter, AnimRes.exit);
                ft.replace(ViewIds.mainContainer, newFrag, "rapportFragment").commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.showDialog(context, context.getResources().getString(StringIds.reportUnavailableTitle), context.getResources().getString(StringIds.reportUnavailableMessage));
        }
    }
    //endregion

    //region Rating stuff
    private void bindRating(int levelId, ImageView battery)
    {
        // Callers pass an item id as levelId.
        final RatingInfo rating = ratingProvider.getRating(levelId, 2);

        battery.setVisibility(View.VISIBLE);
        // Progress 0 shows the empty icon and any value below 1 shows the partial one; only full
        // progress picks an icon by level.
        if (rating.getProgress() == 0)
            battery.setImageResource(ResourceIds.batteryEmpty);
        else if (rating.getProgress() < 1)
            battery.setImageResource(ResourceIds.batteryPartial);
        else
        {
            // Levels 0 and 5 share the base icon; a level outside 0 to 5 sets no image, so a
            // recycled view keeps its old one.
            switch (rating.getLevel())
            {
                case 0:
                    battery.setImageResource(ResourceIds.batteryLevelBase);
                    break;
                case 1:
                    battery.setImageResource(ResourceIds.batteryLevel1);
                    break;
                case 2:
                    battery.setImageResource(ResourceIds.batteryLevel2);
                    break;
                case 3:
                    battery.setImageResource(ResourceIds.batteryLevel3);
                    break;
                case 4:
                    battery.setImageResource(ResourceIds.batteryLevel4);
                    break;
                case 5:
                    battery.setImageResource(ResourceIds.batteryLevelBase);
                    break;
            }
        }

        AlphaTouchListener batteryListener = new AlphaTouchListener(battery, true);
        batteryListener.setTouchFilter(new TouchFilter()
        {
            @Override
            public boolean accept(View view)
            {
                HighlightDialog highlightDialog = new HighlightDialog();
                // The dialog shows the rating fetched at bind time, not a fresh one.
                highlightDialog.showWithFraction(context, rating.getLevel(), rating.getProgress());
                return false;
            }
        });
    }
    //endregion

    //region Set data source
    public void setData(ArrayList<SearchItem> data, String searchText, boolean needAnimation)
    {
        // Transliteration is read again here so a settings change takes effect on the next data
        // set.
        int transliterationMode = AppPreferences.getSettings(context).getTransliterationMode(context);
        showTransliteration = (transliterationMode == 1);

        boolean startAnimation = false;
        // The new list is stored without a notify call; rows only redraw through scheduleRefresh
        // or a later notify.
        items = data;

        // A shorter query collapses any expanded card, for example "cat" followed by "ca".
        if (searchText != null && query != null && searchText.length() < query.length())
            expandedId = -1;

        // A refresh is scheduled when either query is null or empty or the two differ; the same
        // non-empty query with new data schedules nothing.
        if (query == null || searchText == null || query.isEmpty() || searchText.isEmpty() || !query.equals(searchText))
            startAnimation = true;
        query = searchText;

        if (startAnimation)
            scheduleRefresh(needAnimation);
    }
    //endregion

    //region listener

    public void setListener(SelectionCallback listener)
    {
        this.listener = listener;
    }
    //endregion

    //region public methods

    public void setSelectedPosition(int position)
    {
        this.selectedPosition = position;
    }

    public void setSelectedIds(ArrayList<Integer> ids)
    {
        // The ids are copied into a new set; the rows and counter are not refreshed here.
        selectedIds = new HashSet<>(ids);
    }

    public void selectAll()
    {
        // An empty or null list leaves the selection unchanged.
        if (items != null && items.size() > 0)
        {
            if (selectedIds != null)
                selectedIds.clear();
            else
                selectedIds = new HashSet<>();
            // Every listed id is added and the rows and counter are refreshed; the fragment and
            // callback are not notified.
            for (SearchItemBase item : items)
            {
                selectedIds.add(item.getId());
            }
            notifyDataSetChanged();
            updateCounter();
        }
    }

    public void clearSelection()
    {
        if (items != null && items.size() > 0)
        {
            // Clearing also requires a non-empty list, so with no items the old selection stays.
            if (selectedIds != null)
                selectedIds.clear();
            else
                selectedIds = new HashSet<>();
            notifyDataSetChanged();
            updateCounter();
        }
    }

    public HashSet<Integer> getSelectedIds()
    {
        // Returns the live set, so callers that change it change the adapter's selection.
        return selectedIds;
    }

    public boolean isPositionEnabled(int position)
    {
        // A position at or past the end of the list, or a null list, counts as not enabled.
        if (items != null && items.size() > position)
        {
            return isItemEnabled(items.get(position).getResourceId());
        }
        return false;
    }
    //endregion

    //region Private
    private SearchMainFragment findFavFragment()
    {
        // Casts context to MainActivity and finds the favourites search fragment by its tag; null
        // when it is absent.
        Fragment fragment = ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("fav_search_frag");
        return fragment != null ? (SearchMainFragment) fragment : null;
    }

    private boolean isItemEnabled(int itemId)
    {
        // Access is checked per resource id through AccessChecker on every call.
        return AccessChecker.isAccessible(context, 2, itemId);
    }
    //endregion
}
