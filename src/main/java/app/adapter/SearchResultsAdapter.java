/*
 * Feeds a RecyclerView with search results in one of two row styles chosen at construction:
 * expandable word cards, or compact rows that can be picked into a selection. One HashSet of item
 * ids is shared by all rows and by the touch listeners created during binding. In the card style
 * the set starts as the stored favorites, and star taps write changes straight back to the
 * FavoriteRepository. In the compact style it holds the picked rows and drives the count label,
 * the search fragment's footer and the SelectionListener. New lists arrive through setItems, which
 * rebinds only after a debounced, delayed refresh.
 */
package app.adapter;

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
import app.integrity.SoundPlayer;

import com.norvotix.R;

import app.dialogs.ActionDialog;
import app.dialogs.ConfirmDialog;
import app.dialogs.HighlightDialog;
import app.dialogs.MessageDialog;

import app.dashboard.SearchMainFragment;
import app.favorites.FavoriteRepository;
import app.endgame.ReportFragment;
import app.dashboard4.GameListBuilder;
import app.dashboard4.ProgressTask;

import search.SearchItem;
import search.SearchItemBase;
import rating.RatingInfo;
import events.DashboardEvent;
import events.ActionEvent;
import progress.ProgressEvent;
import model.NameParts;
import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;
import base.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class SearchResultsAdapter extends TranslationAdapterBase {
    /**
     * Raw list whose elements are cast to SearchItem when bound, counted or selected; null means
     * zero rows.
     */
    public ArrayList items;
    /**
     * Last query passed to setItems; the next call compares against it to decide whether to reset
     * expansion and refresh.
     */
    public String searchQuery;
    public final float dimAlpha = 0.65f;
    /**
     * Item id, not a row index, of the single expanded card; -1 means every card is compact.
     */
    public int expandedPosition;
    /**
     * True when the extra labels mode setting is 1. It is read in the constructor and again on
     * every setItems call.
     */
    public boolean showExtraLabels;

    /**
     * The constructor replaces currentLevel with the language id. progressPosition is the row
     * index that shows the active progress bar and lock, or -1 for none.
     */
    public int currentLevel = 16, progressPosition = -1;

    public int transparentColor;
    public int textColorPrimary;
    public int textColorSecondary;


    /**
     * Callbacks for the owner: whether every row is now selected, and which row position was just
     * expanded.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean allSelected);
        void onItemExpanded(int position);
    }

    /**
     * View types returned by getItemViewType; every row gets the same one, picked by isCompact.
     */
    public final int ITEM_MAIN = 1;
    public final int ITEM_FOOTER = 2;
    public SelectionListener listener;
    public ProgressTask cardHelper;
    /**
     * isCurrentLevelDefault is true when the current language id equals the saved one; rows then
     * show the word without a separate translation line.
     */
    public boolean isCompact, isCurrentLevelDefault;
    public LayoutInflater inflater;
    /**
     * Holds item ids: favorites in card mode, picked rows in compact mode. setSelectedIds and the
     * constructor replace it, while selectAll and clearSelection empty it in place.
     */
    public HashSet selectedIds;
    public FavoriteRepository progressStore;
    public boolean isDarkMode;
    /**
     * Count label looked up in the hosting activity's content view; when it is null,
     * updateSelectionCount does nothing.
     */
    public TextView selectionCountView;

    /**
     * Created on the first playSound or playSoundQuiet call and reused after that.
     */
    public SoundPlayer soundPlayer;
    /**
     * Debounce pair used by scheduleRefresh; both are created lazily on its first call.
     */
    public Runnable refreshRunnable;
    public Handler handler;

    public Context context;

    /**
     * The context must be a BaseActivity, because the selection count view is found through its
     * window; other methods also cast it to MainActivity. Colors, language ids and the dark mode
     * setting are read once here.
     */
    public SearchResultsAdapter(Context context, boolean isCompact) {
        this.context = context;
        this.currentLevel = AppUtils.getLanguageId(context);
        this.transparentColor = ContextCompat.getColor(context, android.R.color.transparent);
        this.textColorPrimary = ContextCompat.getColor(context, R.color.white);
        this.textColorSecondary = ContextCompat.getColor(context, R.color.accent_color);

        isCurrentLevelDefault = currentLevel == AppUtils.getSavedLanguageId(context);
        showExtraLabels = AppPreferences.getSettings(context).getExtraLabelsMode(context) == 1;

        cardHelper = new ProgressTask(context, currentLevel);
        selectedIds = new HashSet<>();
        this.isCompact = isCompact;
        inflater = LayoutInflater.from(context);
        expandedPosition = -1;

        progressStore = new FavoriteRepository(context, currentLevel);
        // Only the card style starts with the stored favorites; the compact style starts with an
        // empty selection.
        if (!isCompact)
            selectedIds = new HashSet<>(progressStore.getFavoriteIds(3));

        selectionCountView = ((BaseActivity) context).getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.selection_count);

        // Dark mode is on only when setting "dm" reads exactly 1.
        isDarkMode = 1 == AppPreferences.getSettingValue(context, 0, "dm");
    }

    /**
     * Swaps the list reference at once but rebinds only through scheduleRefresh, and only when the
     * query differs. A null or empty value on either side always counts as different, so an empty
     * search refreshes on every call, while "cat" followed by "cat" does not.
     */
    public void setItems(ArrayList items, String searchQuery, boolean forceRefresh) {

        showExtraLabels = AppPreferences.getSettings(context).getExtraLabelsMode(context) == 1;
        this.items = items;

        // A shorter query, for example "ca" after "cat", resets expansion to -1. An equal or
        // longer one keeps it, and a null on either side skips the check.
        if (searchQuery != null && this.searchQuery != null && searchQuery.length() < this.searchQuery.length())
            expandedPosition = -1;

        boolean different = this.searchQuery == null || searchQuery == null || this.searchQuery.isEmpty() || searchQuery.isEmpty() || !this.searchQuery.equals(searchQuery);
        this.searchQuery = searchQuery;

        if (different)
            scheduleRefresh(forceRefresh);
    }

    public void setProgressPosition(int position) {
        this.progressPosition = position;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a new set from the list, dropping duplicates; existing rows are not rebound here.
     */
    public void setSelectedIds(ArrayList ids) {
        this.selectedIds = new HashSet<>(ids);
    }

    public int getExpandedPosition() {
        return expandedPosition;
    }

    public void setExpandedPosition(int expandedPosition) {
        this.expandedPosition = expandedPosition;
    }

    public SelectionListener getListener() {
        return listener;
    }

    public Context getAdapterContext() {
        return context;
    }

    public FavoriteRepository getProgressStore() {
        return progressStore;
    }

    public boolean isCurrentLevelDefaultOf() {
        return isCurrentLevelDefault;
    }

    public boolean isShowExtraLabels() {
        return showExtraLabels;
    }

    public boolean isDarkModeEnabled() {
        return isDarkMode;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public int getTransparentColor() {
        return transparentColor;
    }

    public int getTextColorPrimary() {
        return textColorPrimary;
    }

    public int getTextColorSecondary() {
        return textColorSecondary;
    }

    /**
     * Does nothing on a null or empty list. Otherwise the set ends up holding exactly the current
     * items' ids, the rows are rebound and the count label is updated. The SelectionListener and
     * the fragment footer are not notified here.
     */
    public void selectAll() {
        if (items != null && items.size() > 0) {
            if (selectedIds != null) selectedIds.clear();
            else selectedIds = new HashSet<>();
            for (Object obj : items) {
                SearchItemBase item = (SearchItem) obj;
                selectedIds.add(item.getId());
            }
            notifyDataSetChanged();
            updateSelectionCount();
        }
    }

    /**
     * Empties the selection only when there are rows, then rebinds; the count label hides because
     * the size is now zero.
     */
    public void clearSelection() {
        if (items != null && items.size() > 0) {
            if (selectedIds != null) selectedIds.clear();
            else selectedIds = new HashSet<>();
            notifyDataSetChanged();
            updateSelectionCount();
        }
    }

    public HashSet getSelectedIdsSet() {
        return selectedIds;
    }

    /**
     * Looks up the fragment tagged "fav_search_frag" in the MainActivity's manager and returns it
     * cast to SearchMainFragment, or null when it is absent.
     */
    public final SearchMainFragment findSearchFragment() {
        Fragment fragment = ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("fav_search_frag");
        if (fragment != null) return (SearchMainFragment) fragment;
        return null;
    }
    /**
     * False when there are no rows or nothing is selected. Otherwise it is true only if every
     * current item's id is in the set, and extra ids are ignored: items 4 and 7 with the set {4,
     * 7, 9} give true.
     */
    public final boolean isAllSelected() {
        if (items == null || items.isEmpty() || selectedIds == null || selectedIds.isEmpty()) return false;
        for (Object obj : items) {
            SearchItemBase item = (SearchItem) obj;
            if (!selectedIds.contains(item.getId())) return false;
        }
        return true;
    }

    /**
     * Returns false for a null list or a position at or past its size; otherwise it checks the
     * resource id of the item at that index.
     */
    public boolean isPositionUnlocked(int position) {
        if (items != null && items.size() > position)
            return isUnlocked(((SearchItem) items.get(position)).getResourceId());
        return false;
    }
    /**
     * Selection is allowed while the search fragment reports more items, and always when that
     * fragment is not found.
     */
    public final boolean canSelect() {

        SearchMainFragment fragment = findSearchFragment();

        if (fragment != null)
            return fragment.hasMoreItems();

        return true;
    }
    /**
     * Passes 3 as the first argument, the same constant this adapter gives its store, rating and
     * sound calls.
     */
    public final boolean isUnlocked(int wordId) {
        return AccessChecker.isAccessible(context, 3, wordId);
    }
    /**
     * Returns true only after launching StatsLauncher, which tells the caller to reset the
     * progress row; every other path shows a dialog and returns false. A user language of 0 gets
     * an explanatory message, the FirebaseAuth condition selects the launch, and otherwise a
     * ConfirmDialog is shown.
     */
    public final boolean tryUnlock(int resourceId, int position) {
        if (AppUtils.getUserLanguage(context) == 0) {
            MessageDialog msg = new MessageDialog();
            msg.showDialog(context, context.getString(R.string.confirm_selection_title), context.getString(R.string.confirm_selection_info));
        } else if (FirebaseAuth.getInstance().f() != null && !FirebaseAuth.getInstance().f().r0()) {
            StatsLauncher statsLauncher = StatsLauncher.getInstance(context, true);
            // The level id is derived from the given id and passed on with the current language id
            // and the caller's row position.
            int levelId = AppUtils.getLevelId(context, 3, resourceId);
            statsLauncher.launch(3, currentLevel, 1, levelId, null, 3, position);
            return true;
        } else {
            // Dismissing does nothing; only confirmation posts the ActionEvent on the default
            // EventBus.
            new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    EventBus.getDefault().post(new ActionEvent(109));
                }

                @Override
                public void onDismiss() {

                }
            }).showDialog(true);
        }
        return false;
    }
    /**
     * Chooses the icon by the rating fraction first, and by status only when the fraction is 1 or
     * more. A fraction of 0 gives the grey circle and 0.4 the orange one. A full fraction maps
     * status 1 to 4 to the study, listening, speaking and writing stars, and 0 or 5 to the grey
     * star. Other statuses leave the current image.
     */
    public final void setStatusIcon(int itemID, ImageView statusIcon) {

        final RatingInfo rating = cardHelper.getRating(itemID, 3);

        statusIcon.setVisibility(View.VISIBLE);

        if (rating.getFraction() == 0f)
            statusIcon.setImageResource(R.drawable.ic_word_star_circle_grey_with_padding);
        else if (rating.getFraction() < 1f)
            statusIcon.setImageResource(R.drawable.ic_word_star_circle_orange_with_padding);
        else {
            switch (rating.getStatus()) {
                case 0:
                    statusIcon.setImageResource(R.drawable.ic_word_star_grey);
                    break;
                case 1:
                    statusIcon.setImageResource(R.drawable.ic_word_study_star);
                    break;
                case 2:
                    statusIcon.setImageResource(R.drawable.ic_word_listening_star);
                    break;
                case 3:
                    statusIcon.setImageResource(R.drawable.ic_word_speaking_star);
                    break;
                case 4:
                    statusIcon.setImageResource(R.drawable.ic_word_writing_star);
                    break;
                case 5:
                    statusIcon.setImageResource(R.drawable.ic_word_star_grey);
                    break;
            }
        }

        // A fresh touch listener is attached on each bind; its dialog shows the status and
        // fraction captured from this call's rating.
        AlphaTouchListener touchListener = new AlphaTouchListener(statusIcon, true);
        touchListener.setTouchFilter(v -> {
            HighlightDialog highlightMessage = new HighlightDialog();
            highlightMessage.showWithFraction(context, rating.getStatus(), rating.getFraction());
            return false;
        });
    }
    /**
     * Shares one lazily created SoundPlayer with playSoundQuiet; this variant plays at volume 1.0,
     * the quiet one at 0.5.
     */
    public final void playSound(int resId) {
        if (soundPlayer == null)
            soundPlayer = new SoundPlayer(context);

        soundPlayer.playWithDefaults(3, resId, 1.0f);
    }
    public final void playSoundQuiet(int resId) {
        if (soundPlayer == null)
            soundPlayer = new SoundPlayer(context);

        soundPlayer.playWithDefaults(3, resId, 0.5f);
    }
    public final void showTooManyItems() {
        MessageDialog msg = new MessageDialog();
        msg.showDialog(context, "Add exception", "Too many items");
    }
    /**
     * Three selected ids, for example, show the sel_text string formatted with "3" and padded by
     * spaces; an empty set hides the view. selectedIds must not be null here.
     */
    public final void updateSelectionCount() {
        if (selectionCountView != null) {
            if (selectedIds.size() > 0) {
                selectionCountView.setVisibility(View.VISIBLE);
                selectionCountView.setText(" " + context.getResources().getString(R.string.sel_text, String.valueOf(selectedIds.size())) + " ");
            } else {
                selectionCountView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Pushes the selection size to the search fragment's footer when that fragment exists, then
     * reports whether all rows are selected.
     */
    public final void notifySelectionChanged() {
        SearchMainFragment searchMainFragment = findSearchFragment();
        if (searchMainFragment != null)
            searchMainFragment.setFooterCount(selectedIds.size());

        if (listener != null)
            listener.onSelectionChanged(isAllSelected());
    }
    /**
     * Debounces rebinding. The first call creates the runnable and a Handler on the calling
     * thread's Looper; later calls cancel any pending run before posting again. Only the last call
     * in a burst takes effect: three calls 400 ms apart with fast false rebind once, 1200 ms after
     * the third.
     */
    public final void scheduleRefresh(boolean fast) {
        if (refreshRunnable == null || handler == null) {
            if (refreshRunnable == null)
                refreshRunnable = () -> {
                    // Rebinds only while context is non-null.
                    if (context != null) notifyDataSetChanged();
                };

            if (handler == null)
                handler = new Handler();
        } else {
            // a pending refresh is replaced by the new one
            handler.removeCallbacks(refreshRunnable);
        }

        // 5 ms when the caller forces a refresh, 1200 ms otherwise.
        int delay = fast ? 5 : 1200;

        handler.postDelayed(refreshRunnable, delay);
    }
    /**
     * When AppUtils reports the activity ready, posts a DashboardEvent and builds the item's
     * NameParts. It then replaces fragment_container with a ReportFragment that carries them under
     * "wpDescription"; otherwise it shows a message dialog.
     */
    public final void openReportFragment(SearchItem item) {
        if (AppUtils.isActivityReady(context)) {

            EventBus.getDefault().post(new DashboardEvent(6));

            GameListBuilder buildDesc = new GameListBuilder(context);
            NameParts wordsPackageDescription = buildDesc.buildParts(3, item.getId());

            // Any exception from creating or committing the transaction is printed and swallowed;
            // buildParts runs outside this block.
            try {
                Bundle args = new Bundle();
                args.putInt("AppID", 3);
                args.putParcelable("wpDescription", wordsPackageDescription);
                Fragment fragment = new ReportFragment();
                fragment.setArguments(args);
                FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                transaction.replace(R.id.fragment_container, fragment, "rapportFragment").commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            MessageDialog msg = new MessageDialog();
            msg.showDialog(context, context.getResources().getString(R.string.unknown_category_error_title), context.getResources().getString(R.string.enable_connection_info));
        }
    }

    /**
     * Every row has the same type: compact adapters get selectable rows, others get expandable
     * cards.
     */
    @Override
    public int getItemViewType(int position) {
        return isCompact ? ITEM_FOOTER : ITEM_MAIN;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_MAIN:
                View mainView = inflater.inflate(R.layout.search_result_item_new, parent, false);
                holder = new SearchItemViewHolder(mainView);
                break;
            case ITEM_FOOTER:
                // Selectable rows use a separate layout when the current language is the saved
                // one.
                View footerView = inflater.inflate(isCurrentLevelDefault ? R.layout.selectable_search_item_default : R.layout.selectable_search_item, parent, false);
                holder = new SelectableViewHolder(footerView);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchItem item = (SearchItem) items.get(position);
        if (item == null) return;

        switch (holder.getItemViewType()) {
            case ITEM_MAIN: {
                boolean isUnlocked = isUnlocked(item.getResourceId());
                SearchItemViewHolder itemHolder = (SearchItemViewHolder) holder;
                // Only the last row gets bottom spacing; the explicit reset to 0 is needed because
                // holders are reused for other positions.
                if (position == items.size() - 1)
                    itemHolder.getHeaderLayout().setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.map_cell_spacing));
                else
                    itemHolder.getHeaderLayout().setPadding(0, 0, 0, 0);

                // Tapping the card body toggles expansion through ItemClickListener, which also
                // redraws the compact state by hand when collapsing.
                ItemClickListener touchFilter = new ItemClickListener(this, item, position, itemHolder, isUnlocked);
                new AlphaTouchListener(itemHolder.getContentLayout(), true, 0.65f).setTouchFilter(touchFilter);

                // expandedPosition stores an item id, so the expanded card is recognised by its
                // item rather than its index.
                if (expandedPosition == item.getId()) {
                    // Opens the remove dialog in its single-message form for the holder's position
                    // as read at click time.
                    View.OnClickListener deleteListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRemoveDialog(item.getItemId(), true, itemHolder.getAbsoluteAdapterPosition());
                        }
                    };

                    itemHolder.getAvatarImage().setAppID(3);
                    // Locked items show a lock image instead of their picture, and tapping it
                    // opens the remove dialog in its other message form. Unlocked items clear that
                    // click listener so that a recycled view does not keep it.
                    if (isUnlocked) {
                        itemHolder.getAvatarImage().setImageResource(0);
                        itemHolder.getAvatarImage().setImage(item.getImageUrl());
                        itemHolder.getAvatarImage().setOnClickListener(null);
                    } else {
                        itemHolder.getAvatarImage().setImage(0);
                        itemHolder.getAvatarImage().setImageResource(R.drawable.ic_lock_word);
                        itemHolder.getAvatarImage().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showRemoveDialog(item.getItemId(), false, itemHolder.getAbsoluteAdapterPosition());
                            }
                        });
                    }
                    if (!isCurrentLevelDefault) {
                        itemHolder.getTranslationText().setText(item.getPresentationLabel(context, searchQuery, transparentColor, textColorPrimary));
                        if (showExtraLabels && item.getTransliteration() != null && !item.getTransliteration().isEmpty())
                            itemHolder.getPronounceText().setText(TextUtils.concat(AppUtils.highlightText(searchQuery, transparentColor, textColorPrimary, item.getTransliteration(), item.getTransliterationSource()), highlightMatch(" (" + item.getWord() +") ", searchQuery, textColorSecondary, textColorPrimary)));
                        else
                            itemHolder.getPronounceText().setText(highlightSearchMatch(searchQuery, transparentColor, textColorPrimary, item.getWord(), item.getTranslation(), item.getNote()));
                    } else {
                        itemHolder.getTranslationText().setVisibility(View.INVISIBLE);
                        itemHolder.getPronounceText().setText(highlightSearchMatch(searchQuery, transparentColor, textColorPrimary, item.getWord(), item.getTranslation(), item.getNote()));
                    }
                    // In the expanded card both stars show the state, but only the left one gets a
                    // toggle here.
                    if (AppPreferences.isFavoritesSynced(context)) {
                        itemHolder.getStarIconRight().setVisibility(View.VISIBLE);
                        itemHolder.getStarIconLeft().setVisibility(View.VISIBLE);
                        if (selectedIds.contains(item.getId())) {
                            itemHolder.getStarIconRight().setImageResource(R.drawable.ic_star_selected);
                            itemHolder.getStarIconLeft().setImageResource(R.drawable.ic_star_selected);
                        } else {
                            itemHolder.getStarIconRight().setImageResource(R.drawable.ic_star_unselected);
                            itemHolder.getStarIconLeft().setImageResource(R.drawable.ic_star_unselected);
                        }
                        AlphaTouchListener starListener = new AlphaTouchListener(itemHolder.getStarIconLeft(), true);
                        // Same toggle as CheckToggleListener but for the left icon: the shared
                        // set, the drawable and the favorites store change together.
                        starListener.setTouchFilter(v -> {
                            if (selectedIds.contains(item.getId())) {
                                selectedIds.remove(item.getId());
                                itemHolder.getStarIconLeft().setImageResource(R.drawable.ic_star_unselected);
                                progressStore.removeFavorite(3, item.getId());
                            } else {
                                selectedIds.add(item.getId());
                                itemHolder.getStarIconLeft().setImageResource(R.drawable.ic_star_selected);
                                progressStore.addFavorite(3, item.getId());
                            }
                            return false;
                        });
                    } else {
                        itemHolder.getWordText().setVisibility(View.INVISIBLE);
                        itemHolder.getStarIconRight().setVisibility(View.INVISIBLE);
                        itemHolder.getStarIconLeft().setVisibility(View.INVISIBLE);
                    }
                    // Details open 15 ms after the bind and notes 25 ms after it, each posted
                    // through a new Handler on the binding thread.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemHolder.getExamplesExpandable().collapse();
                            itemHolder.getDetailsExpandable().expand();
                        }
                    }, 15);

                    h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemHolder.getExtraExpandable().collapse();
                            itemHolder.getNotesExpandable().expand();
                        }
                    }, 25);


                    // The pronunciation is wrapped in slashes, so "kat" becomes "/kat/", and is
                    // shown only when extra labels are off. When extra labels are on, or the value
                    // is null or empty, the line is removed from the layout.
                    String pr = item.getPronunciation();
                    if (pr != null && !pr.isEmpty() && !showExtraLabels) {
                        pr = "/" + pr + "/";
                        itemHolder.getExampleText().setVisibility(View.VISIBLE);
                        itemHolder.getExampleText().setText(pr);
                    } else {
                        itemHolder.getExampleText().setVisibility(View.GONE);
                    }

                    setStatusIcon(item.getId(), itemHolder.getBatteryView());
                    // The count line uses the base class's buildPresentationLabel with the item's
                    // getItemId value.
                    itemHolder.getCountText().setText(buildPresentationLabel(context, 3, item.getItemId()));

                    if (!isCurrentLevelDefault) {
                        itemHolder.getHintText().setText(item.getPresentationLabel(context, searchQuery, transparentColor, textColorPrimary));
                        if (showExtraLabels && item.getTransliteration() != null && !item.getTransliteration().isEmpty())
                            itemHolder.getSubText().setText(TextUtils.concat(AppUtils.highlightText(searchQuery, transparentColor, textColorPrimary, item.getTransliteration(), item.getTransliterationSource()), highlightMatch(" (" + item.getWord() +") ", searchQuery, textColorSecondary, textColorPrimary)));
                        else
                            itemHolder.getSubText().setText(highlightSearchMatch(searchQuery, transparentColor, textColorPrimary, item.getWord(), item.getTranslation(), item.getNote()));
                    } else {
                        itemHolder.getHintText().setVisibility(View.GONE);
                        itemHolder.getSubText().setText(highlightSearchMatch(searchQuery, transparentColor, textColorPrimary, item.getWord(), item.getTranslation(), item.getNote()));
                    }
                    // Status 0 maps to still_learning; any other value maps to started_learning.
                    int itemStatus = item.getStatus();

                    if (itemStatus == 0)
                        itemHolder.getExtraText().setText(R.string.still_learning);
                    else
                        itemHolder.getExtraText().setText(R.string.started_learning);

                    // Dark mode hides both speakers. Locked items dim them to half opacity and
                    // open the remove dialog. Unlocked items clear that click listener and play
                    // the sound at full or half volume.
                    if (isDarkMode) {
                        itemHolder.getSpeakerIcon().setVisibility(View.GONE);
                        itemHolder.getSpeakerIconAlt().setVisibility(View.GONE);
                    } else if (!isUnlocked) {
                        itemHolder.getSpeakerIcon().setAlpha(0.5f);
                        itemHolder.getSpeakerIconAlt().setAlpha(0.5f);
                        itemHolder.getSpeakerIcon().setOnClickListener(deleteListener);
                        itemHolder.getSpeakerIconAlt().setOnClickListener(deleteListener);
                    } else {
                        itemHolder.getSpeakerIcon().setAlpha(1f);
                        itemHolder.getSpeakerIconAlt().setAlpha(1f);
                        itemHolder.getSpeakerIcon().setOnClickListener(null);
                        itemHolder.getSpeakerIconAlt().setOnClickListener(null);
                        new AlphaTouchListener(itemHolder.getSpeakerIcon(), true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                            @Override
                            public boolean accept(View view) {
                                playSound(item.getResourceId());
                                return false;
                            }
                        });
                        new AlphaTouchListener(itemHolder.getSpeakerIconAlt(), true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                            @Override
                            public boolean accept(View view) {
                                playSoundQuiet(item.getResourceId());
                                return false;
                            }
                        });
                    }
                    AlphaTouchListener games = new AlphaTouchListener(itemHolder.getActionsLayoutAlt(), true);
                    games.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                        @Override
                        public boolean accept(View view) {
                            openReportFragment(item);
                            return false;
                        }
                    });
                    // The listener is removed before setChecked so that restoring a recycled
                    // switch's state does not write a progress record. Checked means AppUtils does
                    // not report the word as known.
                    itemHolder.getFavSwitch().setOnCheckedChangeListener(null);
                    itemHolder.getFavSwitch().setChecked(!AppUtils.isWordKnown(context, currentLevel, 3, item.getId()));
                    itemHolder.getFavSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Unchecking marks the word known and checking marks it not known; a
                            // ProgressEvent then announces the change.
                            AppUtils.updateProgressRecord(context, currentLevel, 3, item.getId(), !isChecked);
                            EventBus.getDefault().post(new ProgressEvent(2, 102, item.getId()));
                        }
                    });
                    // Tapping the surrounding layout flips the switch, which runs the listener
                    // above just as a direct tap would.
                    itemHolder.getActionsLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemHolder.getFavSwitch().setChecked(!itemHolder.getFavSwitch().isChecked());
                        }
                    });

                } else {
                    // Clears any image left on this view by an expanded bind.
                    itemHolder.getAvatarImage().setImageResource(0);
                    itemHolder.getAvatarImage().setImage(0);
                    if (AppPreferences.isFavoritesSynced(context)) {
                        itemHolder.getStarIconRight().setVisibility(View.VISIBLE);
                        if (selectedIds.contains(item.getId())) itemHolder.getStarIconRight().setImageResource(R.drawable.ic_star_selected);
                        else itemHolder.getStarIconRight().setImageResource(R.drawable.ic_star_unselected);

                        // In the compact card only the right star is shown and toggled, with the
                        // same set, drawable and store updates as the left-star toggle.
                        new AlphaTouchListener(itemHolder.getStarIconRight(), true).setTouchFilter(v -> {
                            if (selectedIds.contains(item.getId())) {
                                selectedIds.remove(item.getId());
                                itemHolder.getStarIconRight().setImageResource(R.drawable.ic_star_unselected);
                                progressStore.removeFavorite(3, item.getId());
                            } else {
                                selectedIds.add(item.getId());
                                itemHolder.getStarIconRight().setImageResource(R.drawable.ic_star_selected);
                                progressStore.addFavorite(3, item.getId());
                            }
                            return false;
                        });
                    } else {
                        itemHolder.getStarIconRight().setVisibility(View.INVISIBLE);
                    }

                    if (isDarkMode) {
                        itemHolder.getCheckIcon().setVisibility(View.GONE);
                    } else {

                        itemHolder.getCheckIcon().setImageResource(R.drawable.user_anim_check);

                        // Only unlocked items make the check icon play the sound; locked ones are
                        // dimmed to 0.6 and get no new listener.
                        if (isUnlocked) {
                            itemHolder.getCheckIcon().setAlpha(1f);
                            AlphaTouchListener checkIconTouchListener = new AlphaTouchListener(itemHolder.getCheckIcon(), true);
                            checkIconTouchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                                @Override
                                public boolean accept(View view) {
                                    playSound(item.getResourceId());
                                    return false;
                                }
                            });
                        } else {
                            itemHolder.getCheckIcon().setAlpha(0.6f);
                        }
                    }

                    if (!isCurrentLevelDefault) {
                        itemHolder.getTranslationText().setText(item.getPresentationLabel(context, searchQuery, transparentColor, textColorPrimary));
                        if (showExtraLabels && item.getTransliteration() != null && !item.getTransliteration().isEmpty())
                            itemHolder.getPronounceText().setText(TextUtils.concat(AppUtils.highlightText(searchQuery, transparentColor, textColorPrimary, item.getTransliteration(), item.getTransliterationSource()), highlightMatch(" (" + item.getWord() +") ", searchQuery, textColorSecondary, textColorPrimary)));
                        else
                            itemHolder.getPronounceText().setText(highlightSearchMatch(searchQuery, transparentColor, textColorPrimary, item.getWord(), item.getTranslation(), item.getNote()));
                    } else {
                        itemHolder.getTranslationText().setVisibility(View.INVISIBLE);
                        itemHolder.getPronounceText().setText(highlightSearchMatch(searchQuery, transparentColor, textColorPrimary, item.getWord(), item.getTranslation(), item.getNote()));
                    }

                    // Sets the panel states without animation, except an open notes panel, which
                    // collapses with animation. The result matches what ItemClickListener sets on
                    // collapse.
                    itemHolder.getExamplesExpandable().setExpanded(true);
                    itemHolder.getExtraExpandable().setExpanded(true);
                    itemHolder.getDetailsExpandable().setExpanded(false);
                    if (itemHolder.getNotesExpandable().isExpanded()) itemHolder.getNotesExpandable().collapse();
                    else itemHolder.getNotesExpandable().setExpanded(false);
                }
                // Setting a listener makes each of these views clickable, so a tap on them is
                // taken by a listener that does nothing.
                itemHolder.getWordText().setOnClickListener(v -> {

                });
                itemHolder.getStatusText().setOnClickListener(v -> {

                });
                itemHolder.getHintText().setOnClickListener(v -> {

                });
                itemHolder.getSubText().setOnClickListener(v -> {

                });
                itemHolder.getBatteryView().setOnClickListener(v -> {

                });
                itemHolder.getExtraText().setOnClickListener(v -> {

                });
                itemHolder.getExampleText().setOnClickListener(v -> {

                });
                itemHolder.getCountText().setOnClickListener(v -> {

                });
                // The tag combines fixed parts with the current language and the item's level id;
                // language 5 and level 12 give "3_5_1_12_bar".
                itemHolder.getProgressBar().setTag("3_" + currentLevel + "_1_" + AppUtils.getLevelId(context, 3, item.getItemId()) + "_bar");
                // Only the row at progressPosition shows the full active bar and the lock. When
                // tryUnlock returns true, progressPosition is reset to -1 and both are hidden on
                // this holder without a rebind.
                if (position == progressPosition) {
                    itemHolder.getProgressBar().setVisibility(View.VISIBLE);
                    itemHolder.getProgressBar().setProgress(100);
                    itemHolder.getProgressBar().setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_d_active_dashboard_active));
                    itemHolder.getLockIcon().setVisibility(View.VISIBLE);
                    itemHolder.getLockIcon().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean showProgress = tryUnlock(item.getItemId(), itemHolder.getAbsoluteAdapterPosition());
                            if (showProgress) {
                                progressPosition = -1;
                                itemHolder.getProgressBar().setProgress(0);
                                itemHolder.getProgressBar().setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_d_active_dashboard_not));
                                itemHolder.getLockIcon().setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // Other rows hide both and restore the inactive drawable, so a recycled bar
                    // does not keep the active look.
                    itemHolder.getProgressBar().setVisibility(View.GONE);
                    itemHolder.getLockIcon().setVisibility(View.GONE);
                    itemHolder.getProgressBar().setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_d_active_dashboard_not));
                }
                break;
            }
            case ITEM_FOOTER: {
                SelectableViewHolder itemHolder = (SelectableViewHolder) holder;

                // The last selectable row gets three times the card spacing at the bottom.
                if (position == items.size() - 1)
                    itemHolder.getHeaderLayout().setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.map_cell_spacing) * 3);
                else
                    itemHolder.getHeaderLayout().setPadding(0, 0, 0, 0);

                // The picked state is read from the shared set on every bind.
                itemHolder.getMoreButton().setSelected(selectedIds.contains(item.getId()));
                // One filter serves both the row and its button. A selected id can always be
                // removed; a new one is added only if canSelect allows it, otherwise a message is
                // shown. Listeners and the count label are updated on all three paths.
                AlphaTouchListener.TouchFilter touchFilter = new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View view) {

                        if (selectedIds.contains(item.getId())) {
                            itemHolder.getMoreButton().setSelected(false);
                            selectedIds.remove(item.getId());
                        } else if (canSelect()) {
                            itemHolder.getMoreButton().setSelected(true);
                            selectedIds.add(item.getId());
                        } else {
                            showTooManyItems();
                        }
                        notifySelectionChanged();
                        updateSelectionCount();
                        return false;
                    }
                };

                new AlphaTouchListener(itemHolder.getActionsLayout(), true, 0.65f).setTouchFilter(touchFilter);
                new AlphaTouchListener(itemHolder.getMoreButton(), true, 0.65f).setTouchFilter(touchFilter);

                // The default-language layout sets only the title. Otherwise the title shows the
                // presentation label and the subtitle follows the same transliteration rule as the
                // cards.
                if (isCurrentLevelDefault)
                    itemHolder.getTitleText().setText(highlightSearchMatch(searchQuery, transparentColor, textColorPrimary, item.getWord(), item.getTranslation(), item.getNote()));
                else {
                    itemHolder.getTitleText().setText(item.getPresentationLabel(context, searchQuery, transparentColor, textColorPrimary));
                    if (showExtraLabels && item.getTransliteration() != null && !item.getTransliteration().isEmpty())
                        itemHolder.getSubtitleText().setText(TextUtils.concat(AppUtils.highlightText(searchQuery, transparentColor, textColorPrimary, item.getTransliteration(), item.getTransliterationSource()), highlightMatch(" (" + item.getWord() +") ", searchQuery, textColorSecondary, textColorPrimary)));
                    else
                        itemHolder.getSubtitleText().setText(highlightSearchMatch(searchQuery, transparentColor, textColorPrimary, item.getWord(), item.getTranslation(), item.getNote()));
                }

                itemHolder.getFooterLayout().setVisibility(View.VISIBLE);
                setStatusIcon(item.getId(), itemHolder.getBatteryView());
                break;
            }
        }
    }

    /**
     * Holds the views of an expandable card, looked up once from the inflated layout;
     * ItemClickListener and the bind code reach them through the getters.
     */
    public static class SearchItemViewHolder extends RecyclerView.ViewHolder {
        public final RoundedImageViewAllForSearchV2 avatarImage;
        public final ImageView checkIcon, starIconLeft, starIconRight, speakerIcon, speakerIconAlt;
        public final TextView wordText, hintText, translationText, pronounceText, subText;
        public final ExpandableRelativeLayout detailsExpandable, examplesExpandable, extraExpandable;
        public final ExpandableWeightLayout notesExpandable;
        public final RelativeLayout headerLayout;
        public final batteryImageView batteryView;
        public final TextView countText, statusText, exampleText, extraText;
        public final ProgressBar progressBar;
        public final ImageView lockIcon;
        public final LinearLayout contentLayout;
        public final LinearLayout actionsLayout, actionsLayoutAlt;
        public final SwitchCompat favSwitch;
        public SearchItemViewHolder(View view) {
            super(view);

            avatarImage = view.findViewById(R.id.avatar_image);
            checkIcon = view.findViewById(R.id.check_icon);
            starIconLeft = view.findViewById(R.id.star_icon_left);
            starIconRight = view.findViewById(R.id.star_icon_right);
            wordText = view.findViewById(R.id.word_text);
            hintText = view.findViewById(R.id.title_text);
            translationText = view.findViewById(R.id.translation_text);
            subText = view.findViewById(R.id.subtitle_text);
            extraText = view.findViewById(R.id.extra_text);
            pronounceText = view.findViewById(R.id.pronounce_text);
            exampleText = view.findViewById(R.id.example_text);
            countText = view.findViewById(R.id.count_text);
            contentLayout = view.findViewById(R.id.content_layout);
            detailsExpandable = view.findViewById(R.id.details_expandable);
            examplesExpandable = view.findViewById(R.id.examples_expandable);
            notesExpandable = view.findViewById(R.id.notes_expandable);
            extraExpandable = view.findViewById(R.id.extra_expandable);
            speakerIcon = view.findViewById(R.id.speaker_icon);
            speakerIconAlt = view.findViewById(R.id.speaker_icon_alt);
            headerLayout = view.findViewById(R.id.header_layout);
            batteryView = view.findViewById(R.id.battery_view);
            favSwitch = view.findViewById(R.id.fav_switch);
            actionsLayout = view.findViewById(R.id.actions_layout);
            actionsLayoutAlt = view.findViewById(R.id.actions_layout_alt);
            statusText = view.findViewById(R.id.status_text);
            progressBar = view.findViewById(R.id.progress_bar);
            lockIcon = view.findViewById(R.id.lock_icon);
        }

        public RoundedImageViewAllForSearchV2 getAvatarImage() { return avatarImage; }
        public ImageView getCheckIcon() { return checkIcon; }
        public ImageView getStarIconLeft() { return starIconLeft; }
        public ImageView getStarIconRight() { return starIconRight; }
        public TextView getWordText() { return wordText; }
        public TextView getHintText() { return hintText; }
        public TextView getTranslationText() { return translationText; }
        public TextView getSubText() { return subText; }
        public TextView getExtraText() { return extraText; }
        public TextView getPronounceText() { return pronounceText; }
        public TextView getExampleText() { return exampleText; }
        public TextView getCountText() { return countText; }
        public LinearLayout getContentLayout() { return contentLayout; }
        public ExpandableRelativeLayout getDetailsExpandable() { return detailsExpandable; }
        public ExpandableRelativeLayout getExamplesExpandable() { return examplesExpandable; }
        public ExpandableWeightLayout getNotesExpandable() { return notesExpandable; }
        public ExpandableRelativeLayout getExtraExpandable() { return extraExpandable; }
        public ImageView getSpeakerIcon() { return speakerIcon; }
        public ImageView getSpeakerIconAlt() { return speakerIconAlt; }
        public RelativeLayout getHeaderLayout() { return headerLayout; }
        public batteryImageView getBatteryView() { return batteryView; }
        public LinearLayout getActionsLayout() { return actionsLayout; }
        public LinearLayout getActionsLayoutAlt() { return actionsLayoutAlt; }
        public SwitchCompat getFavSwitch() { return favSwitch; }
        public TextView getStatusText() { return statusText; }
        public ProgressBar getProgressBar() { return progressBar; }
        public ImageView getLockIcon() { return lockIcon; }
    }
    /**
     * Views of a selectable row; actionsLayout is the selectable_layout container, which toggles
     * selection together with moreButton.
     */
    public static class SelectableViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleText, subtitleText;
        public final RelativeLayout headerLayout;
        public final LinearLayout footerLayout, actionsLayout;
        public final batteryImageView batteryView;
        public final ImageButton moreButton;


        public SelectableViewHolder(View view) {
            super(view);

            titleText = view.findViewById(R.id.title_text);
            subtitleText = view.findViewById(R.id.subtitle_text);
            headerLayout = view.findViewById(R.id.header_layout);
            actionsLayout = view.findViewById(R.id.selectable_layout);
            moreButton = view.findViewById(R.id.more_button);
            footerLayout = view.findViewById(R.id.footer_layout);
            batteryView = view.findViewById(R.id.battery_view);
        }

        public RelativeLayout getHeaderLayout() { return headerLayout; }
        public ImageButton getMoreButton() { return moreButton; }
        public LinearLayout getActionsLayout() { return actionsLayout; }
        public TextView getTitleText() { return titleText; }
        public TextView getSubtitleText() { return subtitleText; }
        public LinearLayout getFooterLayout() { return footerLayout; }
        public batteryImageView getBatteryView() { return batteryView; }
    }

    /**
     * Shows a dialog with remove and keep buttons; messageOnlyRadio picks between its two message
     * texts. The confirm callback only returns false. The cancel callback calls tryUnlock with the
     * same id and with the position captured when the dialog opened.
     */
    public final void showRemoveDialog(int itemId, boolean messageOnlyRadio, final int position) {
        // The level name is resolved from the item's level id in the saved language, not the
        // current one.
        int levelId = AppUtils.getLevelId(context, 3, itemId);
        int languageId = AppUtils.getSavedLanguageId(context);
        String levelName = AppUtils.getLevelName(context, 3, languageId, levelId);

        ActionDialog actionDialog = new ActionDialog(context);
        actionDialog.showSimple(context.getResources().getString(R.string.remove_cant_learn_word_title),
                context.getResources().getString(messageOnlyRadio ? R.string.remove_cant_learn_word_info : R.string.remove_cant_learn_both_info, levelName),
                context.getResources().getString(R.string.remove),
                context.getResources().getString(R.string.keep),
                false);

        actionDialog.setActionListeners(new ActionDialog.ActionListener() {
            @Override
            public boolean onConfirm() {
                return false;
            }

            @Override
            public boolean onCancel() {
                tryUnlock(itemId, position);
                return false;
            }
        });
    }
}
