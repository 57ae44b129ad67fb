/*
 * Backs the favorites list screens. onViewCreated fills the shared public fields (context, root
 * view, repository, config, and the FavoriteData and depth from the arguments), and subclasses
 * supply the adapters and reloadContent. updateButtons redraws the header, list and bottom bar for
 * a numbered screen mode. The options-dialog callbacks put the adapter and header in the same mode
 * by calling adapter.setMode, updateButtons and animateHeader together. Practice runs
 * buildFavoriteItems and then startGameWithWords, which starts wpActivity once GameListBuilder
 * reports a result, or opens the units sheet when the table has no saved games.
 */
package favorites;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.DrawableRes;
import app.resources.StringRes;
import app.resources.TransitionRes;
import app.resources.ViewIds;

import app.favorite.ui.FavoriteFragment;
import app.favorite.ui.FavoriteUnitsFragment;
import app.favorite.ui.GroupFragment;
import app.favorite.ui.GroupOptionsDialog;
import app.favorite.ui.NameDialog;
import app.favorite.ui.SessionUnitsFragment;

import app.dashboard.SearchMainFragment;
import app.dashboard4.GameListBuilder;
import app.adapters.FavoritesAdapter;
import app.favorites.FavoriteRepository;
import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;

import search.SearchResult;
import org.greenrobot.eventbus.EventBus;
import base.BaseActivity;
import model.FavoriteData;
import models.WordListParcel;
import events.DashboardEvent;
import app.config.TipInfo;
import androidx.core.content.ContextCompat;
import app.dialogs.ActionDialog;
import app.dialogs.LoadingDialog;
import params.WordsTaskParams;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Every field is public and set in onViewCreated. Most methods read favoriteData, appConfig and
 * context without null checks, so they may only run after onViewCreated has seen a context and
 * arguments holding "favoriteMainData".
 */
public abstract class FavoritesBaseFragment extends Fragment {
    /**
     * This is the row the screen shows. Its getItems() is scanned for selected entries when
     * closing and from the add button, and getId() == 0 makes updateButtons and animateHeader
     * return without touching views.
     */
    public FavoriteData favoriteData;
    /**
     * Loaded in onViewCreated and loaded again after the session units change. It supplies
     * itemLimit to buildFavoriteItems, lastFragment to updateVisibility and totalCount to the
     * search screen.
     */
    public TipInfo appConfig;

    /**
     * Nesting depth of this screen. It stays 0 without arguments and defaults to 1 when the
     * arguments lack the key. openFavoriteDetail pushes a child at depth + 1 under the tag
     * "fav_fragment_" + depth, and showFragmentAt looks the parent up one level lower.
     */
    public int currentFragment = 0;
    public Context context;
    /**
     * Main list adapter. secondaryAdapter below is used only to delete rows whose level is 3.
     */
    public FavoritesAdapter adapter;
    public View rootView;
    public FavoritesAdapter secondaryAdapter;

    public FavoriteRepository repository;
    public int languageId;

    /**
     * Both flags are recomputed by updateVisibility, and the bottom bar stays visible while at
     * least one of them is true.
     */
    public boolean canPractice = true;
    public boolean canGroup = true;
    /**
     * Kept in a field so onDestroyView can cancel a build that is still running.
     */
    public GameListBuilder wordsTask;

    /**
     * Closes this screen, with i as its depth. If the adapter is in a view state other than 1 and
     * any item is selected, it shows the delete dialog and stays open. Otherwise it returns to
     * mode 1, collapses the header, notifies the finished listener, refreshes the parent
     * FavoriteFragment and removes itself.
     */
    public void showFragmentAt(FragmentActivity activity, int i) {

        // Only a depth-1 screen posts DashboardEvent(7) here. The session-units callback posts the
        // same event.
        if (i == 1) {
            EventBus.getDefault().post(new DashboardEvent(7));
        }

        boolean itemsSelected = false;
        for (FavoriteData item : favoriteData.getItems()) {
            if (item.isSelected()) {
                itemsSelected = true;
                break;
            }
        }

        // The view state is passed on unchanged. showDeleteDialog resets state 2 at once and asks
        // for confirmation for any other state.
        if (adapter != null && adapter.getViewState() != 1 && itemsSelected) {
            showDeleteDialog(adapter.getViewState());
        } else {
            updateButtons(1);
            animateHeader(4, 0);
            // The holder stays null until setOnFinishedListener or getCallbacks has run, and
            // ListenerHolder.getListener dereferences it, so both checks are needed.
            if (callbackHolder != null && ListenerHolder.getListener(callbackHolder) != null) {
                ListenerHolder.getListener(callbackHolder).onFinished();
            }

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.setCustomAnimations(AnimRes.popEnter, AnimRes.popExit);
            // The Alt pop animations are chosen when AppUtils reports the current level as paid.
            transaction.setCustomAnimations(AppUtils.isCurrentLevelPaid(context) ? AnimRes.popEnterAlt : AnimRes.popEnter,
                    AppUtils.isCurrentLevelPaid(context) ? AnimRes.popExitAlt : AnimRes.popExit);

            StringBuilder sb = new StringBuilder();
            sb.append("currentFragment: ").append(i);
            // The parent is found by tag one level below i. For example, i = 3 looks up
            // "fav_fragment_2". A missing parent only skips the refresh.
            Fragment fragment = fragmentManager.findFragmentByTag("fav_fragment_" + (i - 1));

            if (fragment != null) {
                sb = new StringBuilder();
                sb.append("fragment != null: ").append(i);
                if (fragment instanceof FavoriteFragment) {
                    // A detached parent is reattached in its own transaction before refreshData,
                    // so it is shown again once this screen is removed.
                    if (fragment.isDetached()) {
                        fragmentManager.beginTransaction().attach(fragment).commit();
                    }

                    FavoriteFragment favoriteFragment = (FavoriteFragment) fragment;
                    favoriteFragment.refreshData();
                }
            }

            // commit() throws IllegalStateException if the activity has already saved its state,
            // unlike the commitAllowingStateLoss calls used elsewhere in this class.
            transaction.remove(this).commit();
        }
    }


    /**
     * Each int[] from loadItems holds the item kind at index 0, which openUnitsFragment counts as
     * 2 or 3, and a flag at index 2. Source 11 returns every item in load order. Any other source
     * builds a random session capped at appConfig.itemLimit. With itemLimit 10, 4 entries flagged
     * 0 and 20 others, the result holds the 4 plus 6 random others.
     */
    public final ArrayList buildFavoriteItems(FavoriteData data, int source) {
        ArrayList<int[]> allItems = data.loadItems(context);
        if (source == 11) {
            // All items are used as loaded, without shuffling or limit
            return allItems;
        }

        // The list from loadItems is shuffled in place, so both passes below pick in the same
        // random order.
        Collections.shuffle(allItems);

        StringBuilder sb = new StringBuilder();
        sb.append("All: ").append(allItems.size());

        // Unknown items first, up to the session limit
        ArrayList<int[]> itemsToUse = new ArrayList<>();
        for (int[] dataType : allItems) {
            if (dataType[2] == 0 && itemsToUse.size() < appConfig.itemLimit) {
                itemsToUse.add(dataType);
            }
        }

        sb = new StringBuilder();
        sb.append("wrong: ").append(itemsToUse.size());

        // The second pass runs only when the first left room, and it takes only entries whose
        // index 2 is non-zero. No entry can be added twice.
        if (itemsToUse.size() < appConfig.itemLimit) {
            for (int[] dataType : allItems) {

                if (dataType[2] != 0 && itemsToUse.size() < appConfig.itemLimit) {
                    itemsToUse.add(dataType);
                }
            }
        }

        return itemsToUse;
    }


    /**
     * Created on the first getCallbacks call. showFragmentAt reads the field directly and checks
     * it for null.
     */
    public ListenerHolder callbackHolder; // Initialized lazily

    // Getter for callbackHolder with lazy initialization
    public final ListenerHolder getCallbacks() {
        if (callbackHolder != null) {
            return callbackHolder;
        }
        callbackHolder = new ListenerHolder();
        return callbackHolder;
    }


    /**
     * Subclasses reload their list here. The search screen calls it when its search is reset.
     */
    public abstract void reloadContent();

    /**
     * Practice needs the repository's permission for this table and id, and a depth no greater
     * than appConfig.lastFragment. With lastFragment 2, a depth-3 screen cannot practise whatever
     * the repository says. Grouping also needs a non-zero id.
     */
    public void updateVisibility() {
        canPractice = repository.isPracticeAllowed(favoriteData.getTable(), favoriteData.getId()) && currentFragment <= appConfig.lastFragment;
        canGroup = favoriteData.getId() != 0 && repository.isGroupAllowed(favoriteData.getTable(), favoriteData.getId());


        StringBuilder sb = new StringBuilder();
        sb.append(canPractice).append(" ").append(canGroup).append(" ").append(currentFragment).append("/").append(appConfig.lastFragment);

        // rootView is null before onViewCreated, so only the flags are updated in that case.
        if (rootView != null) {
            LinearLayout bottom = rootView.findViewById(ViewIds.bottomBar);
            bottom.setVisibility((canPractice || canGroup) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only source 12 can open the units sheet first, when the preference is set. Every other
     * source, 11 included, goes straight to startGameWithWords, which may itself still open the
     * sheet when no games are saved.
     */
    public void handleItemAction(FavoriteData data, int source) {
        if (source == 12) {
            if (AppPreferences.isFavoriteChooseGamesScreen(getContext())) {
                openUnitsFragment(data, source, false);
            } else {
                startGameWithWords(data, source);
            }
        } else {
            startGameWithWords(data, source);
        }
    }

    /**
     * Source 2 resets with no dialog. For any other source, resetToDefault runs from the dialog's
     * onCancel callback, and onConfirm leaves the mode unchanged.
     */
    public final void showDeleteDialog(int source) {
        if (source == 2) {
            resetToDefault();
        } else {
            ActionDialog dialog = new ActionDialog(context);
            Resources res = context.getResources();
            dialog.showSimple(res.getString(StringRes.delete_favorite_action_title), res.getString(StringRes.delete_favorite_action_text), res.getString(StringRes.delete_favorite_action_positive), res.getString(StringRes.delete_favorite_action_negative), false);
            dialog.setActionListeners(new ActionDialog.ActionListener() {
                @Override
                public boolean onConfirm() {
                    return false;
                }

                @Override
                public boolean onCancel() {
                    resetToDefault();
                    return false;
                }
            });
        }
    }


    /**
     * The counts come from buildFavoriteItems with the same source. Source 11 counts all items,
     * while other sources count only the shuffled, capped session. Kinds [2, 2, 3, 5] give words 2
     * and sentences 1, and kind 5 is counted nowhere.
     */
    public final void openUnitsFragment(FavoriteData favorite, int source, boolean isFromOptions) {
        ArrayList<int[]> allItems = buildFavoriteItems(favorite, source);

        int words = 0;
        int sentences = 0;

        if (allItems != null && !allItems.isEmpty()) {
            for (int[] data : allItems) {
                switch (data[0]) {
                    case 2:
                        words++;
                        break;

                    case 3:
                        sentences++;
                        break;
                }
            }
        }


        // The context is cast to MainActivity. replace swaps out whatever groupContainer holds,
        // and commitAllowingStateLoss keeps this from throwing after the state is saved.
        FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        FavoriteUnitsFragment fragment = new FavoriteUnitsFragment();

        Bundle args = new Bundle();
        args.putString("table", favorite.getTable());
        args.putBoolean("isFromOptions", isFromOptions);
        args.putInt("words", words);
        args.putInt("sentences", sentences);


        fragment.setArguments(args);
        transaction.setCustomAnimations(AnimRes.sheetEnter, AnimRes.sheetExit);
        transaction.replace(ViewIds.groupContainer, fragment).commitAllowingStateLoss();

        // DashboardEvent(6) is posted whenever this class puts a screen over itself: here, in
        // openFavoriteDetail and in onRename.
        EventBus.getDefault().post(new DashboardEvent(6));

        // When the units change, startGameWithWords runs again with the same favorite and source,
        // so it reads the saved game list afresh.
        fragment.setUnitsListener(new FavoriteUnitsFragment.UnitsListener() {
            @Override
            public void onUnitsChanged() {
                startGameWithWords(favorite, source);
            }
        });
    }

    /**
     * Opens NameDialog with no preset name. The entered name renames this table's group in the
     * adapter, then the buttons return to mode 1 (only for a non-zero id, matching updateButtons'
     * own guard) and visibility is recomputed. The options callback onReset calls this method.
     */
    public void showRenameDialog() {
        NameDialog nameDialog = new NameDialog(context);
        nameDialog.setInitialName(null);
        nameDialog.setNameListener(new NameDialog.NameListener() {
            @Override
            public void onNameEntered(String name) {
                if (adapter != null) {
                    adapter.renameGroup(favoriteData.getTable(), name);
                }
                if (favoriteData.getId() != 0) {
                    updateButtons(1);
                }
                updateVisibility();
            }
        });
    }

    /** A row's options: the group options dialog for that row (source 2 / 3 / 4 as the row kind). */
    public void openItem(int source, FavoriteData data, int position) {
        showItemOptions(source, data, position);
    }

    /** Practises a row: source 11 the whole row as it is, 12 a shuffled session. */
    public void showItemActions(FavoriteData data, int source) {
        handleItemAction(data, source);
    }

    /**
     * Uses source 8, no row, position -1 and count 0. Row callbacks such as onDelete and onCopy do
     * nothing when no row is passed.
     */
    public void showOptions() {
        showGroupOptions(8, null, -1, 0);
    }


    /**
     * Uses source 5 and passes the caller's count through. In mode 1 the add button calls it with
     * adapter.getItemCount().
     */
    public void showModeOptions(int source) {
        showGroupOptions(5, null, -1, source);
    }

    public void showItemOptions(int source, FavoriteData data, int listPosition) {
        showGroupOptions(source, data, listPosition, 0);
    }

    /**
     * Table and level come from the row when one is given (the table only if non-null), otherwise
     * from favoriteData. The id and depth always come from this screen. The callbacks do the
     * following: onRename opens the session units screen, onHide pushes the row's detail screen,
     * onLock opens the units sheet, onReset asks for a group name, and onSort, onShare and
     * onFavorite switch to modes 3, 2 and 4.
     */
    public void showGroupOptions(int source, FavoriteData data, int listPosition, int sourceCount) {
        GroupOptionsDialog dialog = new GroupOptionsDialog(context);
        dialog.show(data != null && data.getTable() != null ? data.getTable() : favoriteData.getTable(), data != null ? data.getLevel() : favoriteData.getLevel(), source, sourceCount, favoriteData.getId(), currentFragment);

        dialog.setOptionListener(new GroupOptionsDialog.OptionListener() {
            @Override
            public void onRename() {

                EventBus.getDefault().post(new DashboardEvent(6));
                SessionUnitsFragment fragment = new SessionUnitsFragment();

                FragmentTransaction transaction = ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(AppUtils.isCurrentLevelPaid(getContext()) ? TransitionRes.pushEnterAlt : TransitionRes.pushEnter,
                        AppUtils.isCurrentLevelPaid(getContext()) ? TransitionRes.pushExitAlt : TransitionRes.pushExit);
                // add keeps this screen underneath, with the tag "favoriteUnitsPerSession".
                transaction.add(ViewIds.groupContainer, fragment, "favoriteUnitsPerSession").commit();

                fragment.setSessionCallback(new SessionUnitsFragment.SessionCallback() {
                    @Override
                    public void onSessionChanged() {
                        // The config is reloaded so the next buildFavoriteItems uses the changed
                        // itemLimit.
                        ConfigLoader configLoader = new ConfigLoader();
                        appConfig = configLoader.loadConfig(context);

                        EventBus.getDefault().post(new DashboardEvent(7));
                    }
                });
            }

            @Override
            public void onFavorite() {
                // Switches to mode 4. Calling animateHeader with type 0 and data 0 expands the
                // header at the dimmed alpha.
                if (rootView != null && adapter != null) {
                    adapter.setMode(4);
                }

                updateButtons(4);
                animateHeader(0, 0);
            }

            @Override
            public void onHide() {
                openFavoriteDetail(data);
            }

            @Override
            public void onMove() {
                // The move uses the row's table name after AppUtils.stripPrefix.
                repository.moveToGroup(AppUtils.stripPrefix(data.getTable()));
            }

            @Override
            public void onDelete() {
                if (data != null) {
                    ActionDialog dialog = new ActionDialog(getContext());
                    dialog.showSimple(context.getResources().getString(StringRes.remove_action_title), context.getResources().getString(StringRes.remove_action_text), context.getResources().getString(StringRes.remove_action_positive), context.getResources().getString(StringRes.remove_action_negative), false);

                    dialog.setActionListeners(new ActionDialog.ActionListener() {
                        @Override
                        public boolean onConfirm() {
                            return false;
                        }

                        @Override
                        public boolean onCancel() {
                            // Level-3 rows are deleted through secondaryAdapter, all others
                            // through the main adapter, at the list position given to the dialog.
                            if (data.getLevel() == 3) {
                                if (secondaryAdapter != null) {
                                    secondaryAdapter.deleteFavorite(data, listPosition);
                                }
                            } else {
                                if (adapter != null) {
                                    adapter.deleteFavorite(data, listPosition);
                                }
                            }
                            return false;
                        }
                    });

                }
            }

            @Override
            public void onSort() {
                // In mode 3, updateButtons makes a header touch open GroupFragment with the
                // selected items.
                if (adapter != null) {
                    adapter.setMode(3);
                }

                updateButtons(3);
            }

            @Override
            public void onShare() {
                if (adapter != null) {
                    adapter.setMode(2);
                }
                updateButtons(2);
            }

            @Override
            public void onCopy() {
                // The new name is set on the same row object, which is then handed to
                // adapter.updateFavorite.
                if (data != null) {
                    NameDialog nameDialog = new NameDialog(context);
                    nameDialog.setInitialName(data.getName());
                    nameDialog.setNameListener(new NameDialog.NameListener() {
                        @Override
                        public void onNameEntered(String name) {
                            data.setName(name);

                            if (adapter != null) {
                                adapter.updateFavorite(data);
                            }
                        }
                    });
                }
            }

            @Override
            public void onLock() {
                // Passes source 0 and isFromOptions true. The screen's own favorite is used when
                // no row, or a row without a table, was given. Because 0 is not 11, the counts
                // come from a capped, shuffled session.
                openUnitsFragment(data != null && data.getTable() != null ? data : favoriteData, 0, true);
            }

            @Override
            public void onReset() {
                showRenameDialog();
            }

            @Override
            public void onOptionIndex(int source) {
                // The dialog's index becomes the search screen's target position.
                openSearchFragment(source);
            }
        });
    }


    /**
     * Uses add rather than replace, so this screen stays in fragmentContainer below the child.
     * From depth 1, the child gets currentFragment 2 and the tag "fav_fragment_2", and its
     * showFragmentAt(2) looks up "fav_fragment_1".
     */
    public void openFavoriteDetail(FavoriteData data) {
        EventBus.getDefault().post(new DashboardEvent(6));

        int nextFragment = currentFragment + 1;
        FavoriteFragment fragment = FavoriteFragment.newInstance();

        Bundle args = new Bundle();
        args.putSerializable("favoriteMainData", data);
        args.putInt("currentFragment", currentFragment + 1);
        fragment.setArguments(args);

        FragmentManager fragmentManager = ((MainActivity) context).getSupportFragmentManager();
        fragmentManager.beginTransaction().setCustomAnimations(AppUtils.isCurrentLevelPaid(context) ? TransitionRes.pushEnterAlt : TransitionRes.pushEnter, AppUtils.isCurrentLevelPaid(context) ? TransitionRes.pushExitAlt : TransitionRes.pushExit)
                .add(ViewIds.fragmentContainer, fragment, "fav_fragment_" + nextFragment).commitAllowingStateLoss();

        // Only children opened from depth 1 get a listener. It does nothing, but it means their
        // showFragmentAt finds a non-null holder and listener.
        if (currentFragment == 1) {
            fragment.setOnFinishedListener(new OnFinishedListener() {
                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Type 0 expands a collapsed header to targetHeight. It also fades the header to full alpha
     * when data > 0, or to FavoritesAdapter.DIMMED_ALPHA otherwise. Any other type, and callers
     * pass 4, collapses an expanded header. Nothing happens without a view or when the id is 0.
     */
    public void animateHeader(int type, int data) {
        if (rootView == null || favoriteData.getId() == 0) {
            return;
        }

        Resources res = context.getResources();
        // The target height is two paddings plus four item spacings. With 16 px padding and 8 px
        // spacing, that is 16 * 2 + 4 * 8 = 64 px.
        int targetHeight = (int) (res.getDimensionPixelSize(DimenRes.padding) * 2 + 4 * res.getDimensionPixelSize(DimenRes.itemSpacing));
        LinearLayout header = rootView.findViewById(ViewIds.headerContainer);
        final ViewGroup.LayoutParams params = header.getLayoutParams();

        if (type == 0) {

            if (data > 0) {
                // The alpha checks keep an animation from restarting when the header is already at
                // its target.
                if (header.getAlpha() < 1.0f) {
                    header.animate().alpha(1.0f).setDuration(150).start();
                }
            } else {
                if (header.getAlpha() == 1.0f) {
                    header.animate().alpha(FavoritesAdapter.DIMMED_ALPHA).setDuration(150).start();
                }
            }

            // A height of 0 marks the header as collapsed, so expansion starts only from that
            // state and repeated calls are ignored.
            if (params.height == 0) {
                ValueAnimator anim = ValueAnimator.ofInt(0, targetHeight);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // The shared params object is written each frame and set again, because
                        // only setLayoutParams makes the header lay out at the new height.
                        params.height = (Integer) valueAnimator.getAnimatedValue();
                        header.setLayoutParams(params);
                    }
                });
                anim.setDuration(150);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.start();
            }
        } else {
            if (params.height > 0) {
                ValueAnimator anim = ValueAnimator.ofInt(targetHeight, 0);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        params.height = (Integer) valueAnimator.getAnimatedValue();
                        header.setLayoutParams(params);
                    }
                });
                anim.setDuration(150);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.start();
            }
        }
    }

    /**
     * Creates the holder if needed. showFragmentAt calls this listener when the screen closes.
     */
    public void setOnFinishedListener(OnFinishedListener listener) {
        ListenerHolder.setListener(getCallbacks(), listener);
    }

    /**
     * Returns the adapter, buttons and header to mode 1 with the header collapsed. Both the delete
     * flow and the add button end here.
     */
    public final void resetToDefault() {
        if (adapter != null) {
            adapter.setMode(1);
        }
        updateButtons(1);
        animateHeader(4, 0);
    }


    /**
     * Redraws the screen for mode type. Each call first replaces the select-all click handler,
     * then applies the mode's views. For modes 2, 3 and 4 it also dims the bottom bar and makes
     * the add button either confirm deletion of the selected items or reset. Finally, the add
     * button is shown only for non-level-3 rows with items.
     */
    public void updateButtons(int type) {
        if (getContext() == null || rootView == null || favoriteData.getId() == 0) {
            return;
        }

        LinearLayout listContainer = rootView.findViewById(ViewIds.listContainer);
        TextView actionButton = rootView.findViewById(ViewIds.actionButton);
        TextView titleText = rootView.findViewById(ViewIds.titleText);
        LinearLayout addButton = rootView.findViewById(ViewIds.addButton);
        ImageView iconView = rootView.findViewById(ViewIds.iconView);
        LinearLayout bottom = rootView.findViewById(ViewIds.bottomBar);
        LinearLayout header = rootView.findViewById(ViewIds.headerContainer);

        LinearLayout hintContainer = rootView.findViewById(ViewIds.hintContainer);

        // The hint is hidden for level-3 rows, and nothing in this class shows it again.
        if (hintContainer != null && favoriteData.getLevel() == 3) {
            hintContainer.setVisibility(View.GONE);
        }

        TextView actionLabel = rootView.findViewById(ViewIds.actionLabel);


        LottieAnimationView loading = rootView.findViewById(ViewIds.loadingAnimation);
        ConstraintLayout emptyState = rootView.findViewById(ViewIds.emptyState);

        // The handler toggles between selecting all and clearing. Selecting passes type 0 with the
        // item count, so a non-empty list expands the header at full alpha. Clearing passes 4,
        // which collapses it.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (adapter.isAllSelected()) {
                        actionButton.setText(context.getResources().getString(StringRes.select_all_button));
                        adapter.clearSelection();
                        animateHeader(4, adapter.getItemCount());
                    } else {
                        actionButton.setText(context.getResources().getString(StringRes.deselect_all_button));
                        adapter.selectAll();
                        animateHeader(0, adapter.getItemCount());
                    }
                }
            }
        });

        switch (type) {
            // Mode 5 is a loading view. It plays the dark or light loading asset to match
            // AppUtils.isDarkTheme and hides the empty state.
            case 5:
                listContainer.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);

                titleText.setText(favoriteData.getName());
                iconView.setVisibility(View.INVISIBLE);


                loading.setAnimation(AppUtils.isDarkTheme(context) ? "loading_data_general_dark.json" : "loading_data_general.json");
                loading.playAnimation();
                loading.setVisibility(View.VISIBLE);

                if (rootView != null) {
                    emptyState.setVisibility(View.INVISIBLE);
                }

                break;

            // In mode 3 the header touch opens GroupFragment with a new FavoriteData: type 1,
            // ROOT_ID, level 1, and this table's group info loaded for id 1. The adapter's
            // selected items are passed as "listToGroup".
            case 3:
                listContainer.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);

                titleText.setText(context.getResources().getString(StringRes.new_group_title));
                iconView.setImageResource(DrawableRes.icClose);
                actionLabel.setText(context.getResources().getString(StringRes.new_group_create));
                actionLabel.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.bgActionButton));
                if (adapter != null) {
                    emptyState.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                }

                AlphaTouchListener touchListener = new AlphaTouchListener(header, true);
                touchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View view) {
                        FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                        GroupFragment fragment = GroupFragment.newInstance();

                        Bundle args = new Bundle();
                        FavoriteData data = new FavoriteData();
                        data.setType(1);
                        data.setId(FavoriteRepository.ROOT_ID);
                        data.setLevel(1);

                        data.setGroupInfo(new FavoriteRepository(context, languageId).loadGroupInfo(favoriteData.getTable(), 1));
                        data.setTable(favoriteData.getTable());

                        args.putSerializable("favoriteMainData", data);
                        args.putInt("currentFragment", 1);
                        args.putSerializable("listToGroup", adapter.getSelectedItems());

                        fragment.setArguments(args);

                        transaction.setCustomAnimations(AppUtils.isCurrentLevelPaid(context) ? TransitionRes.pushEnterAlt : TransitionRes.pushEnter, AppUtils.isCurrentLevelPaid(context) ? TransitionRes.pushExitAlt : TransitionRes.pushExit);
                        transaction.add(ViewIds.fragmentContainer, fragment, "fav_group_fragment_1").commitAllowingStateLoss();

                        // Both callbacks return to mode 1 and redraw the list. onCancel first
                        // reloads favoriteData's group info from the repository, so the rows
                        // reflect the grouping that was just made.
                        fragment.setCallback(new GroupFragment.GroupCallback() {
                            @Override
                            public void onConfirm() {
                                if (adapter != null) {
                                    adapter.setMode(1);
                                }
                                updateButtons(1);
                                animateHeader(4, 0);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {
                                StringBuilder sb = new StringBuilder();
                                sb.append("onGrouped  currentFragment: ").append(currentFragment);

                                if (adapter != null) {
                                    if (favoriteData != null) {
                                        favoriteData.setGroupInfo(new FavoriteRepository(context, languageId).loadGroupInfo(favoriteData.getTable(), favoriteData.getId()));
                                    }
                                    adapter.setMode(1);
                                }

                                updateButtons(1);
                                animateHeader(4, 0);
                                adapter.notifyDataSetChanged();
                            }
                        });

                        return false;
                    }
                });
                break;

            // Mode 1 is the normal list. It restores the bottom bar's full alpha, shows the
            // options icon, and stops and hides the loading animation.
            case 1:
                if (bottom.getAlpha() < 1.0f) {
                    bottom.animate().alpha(1.0f).setDuration(150).start();
                }

                listContainer.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);

                titleText.setText(favoriteData.getName());
                iconView.setImageResource(DrawableRes.icOptions);

                loading.cancelAnimation();
                loading.setVisibility(View.GONE);

                // The options icon and the add-button handler are set only for non-level-3 rows
                // with a null adapter or at least 2 items. With 1 item, the icon is hidden and the
                // add button keeps its previous handler.
                if (favoriteData.getLevel() != 3 && (adapter == null || adapter.getItemCount() >= 2)) {
                    iconView.setVisibility(View.VISIBLE);

                    addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (adapter != null) {
                                showModeOptions(adapter.getItemCount());
                            }
                        }
                    });
                } else {
                    iconView.setVisibility(View.INVISIBLE);
                }


                if (adapter != null) {
                    emptyState.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                }
                break;

            // Mode 2 hides the list and shows the share title with a close icon. The add button's
            // close behaviour is set further down.
            case 2:
                listContainer.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.GONE);

                titleText.setText(context.getResources().getString(StringRes.menu_share_text));
                iconView.setImageResource(DrawableRes.icClose);
                break;

            // In mode 4 the header touch opens a dialog. Its onCancel callback removes every
            // adapter item and returns to mode 1.
            case 4:
                listContainer.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);

                titleText.setText(context.getResources().getString(StringRes.new_favorite_title));
                iconView.setImageResource(DrawableRes.icClose);
                actionLabel.setText(context.getResources().getString(StringRes.add_favorite));
                actionLabel.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.bgActionButtonAlt));

                new AlphaTouchListener(header, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View view) {
                        ActionDialog dialog = new ActionDialog(context);
                        dialog.showSimple(context.getResources().getString(StringRes.add_favorite_all_title), context.getResources().getString(StringRes.add_favorite_all_text), context.getResources().getString(StringRes.add_favorite_all_positive), context.getResources().getString(StringRes.add_favorite_all_negative), false);
                        dialog.setActionListeners(new ActionDialog.ActionListener() {
                            @Override
                            public boolean onConfirm() {
                                return false;
                            }

                            @Override
                            public boolean onCancel() {
                                if (adapter != null) {
                                    adapter.removeAll();
                                }
                                updateButtons(1);
                                animateHeader(4, 0);
                                return false;
                            }
                        });
                        return false;
                    }
                });
                break;
        }

        // In these modes the add button acts as close. The bottom bar fades only if it is at full
        // alpha, so an already dimmed bar is not animated again.
        if (type == 3 || type == 2 || type == 4) {
            if (bottom.getAlpha() == 1.0f) {
                bottom.animate().alpha(FavoritesAdapter.DIMMED_ALPHA).setDuration(150);
            }

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If any item is selected, showDeleteDialog receives the mode, and mode 2
                    // resets without asking. With nothing selected, the screen simply resets.
                    for (FavoriteData item : favoriteData.getItems()) {
                        if (item.isSelected()) {
                            showDeleteDialog(type);
                            return;
                        }
                    }
                    resetToDefault();
                }
            });
        }

        if (adapter != null) {
            // The add button stays hidden for level-3 rows and for empty lists. Nothing changes
            // here when the adapter is null.
            addButton.setVisibility(favoriteData.getLevel() != 3 && adapter.getItemCount() != 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Runs only when the host is a BaseActivity whose state is not yet saved. Otherwise it returns
     * without opening anything. Item ids of type 2 become pinned and those of type 3 become
     * hidden, and each list is passed only when it is non-empty. A search reset reloads the
     * content.
     */
    public final void openSearchFragment(int position) {
        if (context instanceof BaseActivity) {

            FragmentManager fragmentManager = ((BaseActivity) context).getSupportFragmentManager();
            if (fragmentManager.isStateSaved()) {
                return;
            }

            SearchMainFragment fragment = new SearchMainFragment();
            fragment.setStandalone(true);
            fragment.setTargetPosition(position);

            if (favoriteData.getItems() != null) {
                ArrayList<Integer> pinnedItems = new ArrayList<>();
                ArrayList<Integer> hiddenItems = new ArrayList<>();

                for (FavoriteData item : favoriteData.getItems()) {
                    if (item.getType() == 2) {
                        pinnedItems.add(item.getId());
                    }
                    if (item.getType() == 3) {
                        hiddenItems.add(item.getId());
                    }
                }

                if (!pinnedItems.isEmpty()) {
                    fragment.setPinnedItems(pinnedItems);
                }

                if (!hiddenItems.isEmpty()) {
                    fragment.setHiddenItems(hiddenItems);
                }

                fragment.setTotalCount(appConfig.totalCount);
            }

            fragmentManager.beginTransaction().add(ViewIds.fragmentContainer, fragment, "fav_search_frag").commitAllowingStateLoss();
            fragment.setCallback(new SearchMainFragment.SearchListener() {
                @Override
                public void onSearchReset() {
                    FavoritesBaseFragment.this.reloadContent();
                }

                @Override
                public void onSearchEvent(SearchResult data) {
                    if (data != null && adapter != null && data.getItems() != null && !data.getItems().isEmpty()) {
                        // A search result in mode 2 uses group 2, and every other mode uses 3. The
                        // adapter then adds the items and the buttons return to mode 1. Empty
                        // results change nothing.
                        int groupID = data.getMode() == 2 ? 2 : 3;
                        adapter.addSearchResults(favoriteData.getTable(), groupID, data.getItems());

                        StringBuilder sb = new StringBuilder();
                        sb.append("fff: ").append(groupID).append(" ").append(data.getItems().toString());

                        updateButtons(1);
                    }
                }
            });
        }
    }


    /**
     * The order matters. If the table has no saved games, the units sheet opens even when no items
     * were built. Otherwise an empty item list returns silently. GameListBuilder gets game type
     * 10, and its callback starts wpActivity with request code 123 and passes the ids inside a
     * WordListParcel.
     */
    public final void startGameWithWords(FavoriteData data, int source) {
        ArrayList<int[]> items = buildFavoriteItems(data, source);

        // The saved games are copied into a new list before the emptiness check.
        ArrayList gameArray = new ArrayList(AppPreferences.getFavoriteGames(context, data.getTable()));

        if (gameArray.isEmpty()) {
            openUnitsFragment(data, source, false);
            return;
        }
        if (items == null || items.isEmpty()) {
            return;
        }

        LoadingDialog dialog = new LoadingDialog();
        // The loading dialog is requested with a 500 delay and dismissed first thing in onBuilt,
        // whatever the result.
        dialog.showDelayed(context, 500);

        wordsTask = new GameListBuilder(this.context, 10, AppUtils.getLanguageId(this.context), AppUtils.getSavedLanguageId(this.context));
        wordsTask.setBuildCallback(new GameListBuilder.BuildCallback() {
            @Override
            public void onBuilt(ArrayList result) {
                dialog.dismiss();

                StringBuilder sb = new StringBuilder();

                sb.append("isAdded: ").append(FavoritesBaseFragment.this.isAdded());
                // startActivityForResult on a fragment that is no longer added throws
                // IllegalStateException, so a build that finishes after the screen has left is
                // dropped.
                if (result != null && isAdded()) {
                    Intent myIntent = new Intent(context, wpActivity.class);
                    Bundle extras = new Bundle();

                    extras.putInt("gameTypeFlag", 10);
                    extras.putInt("favoriteType", source);
                    extras.putInt("favoriteParent", data.getId());
                    extras.putParcelable("listWordsID", new WordListParcel(result));
                    extras.putString("favoriteTable", data.getTable());

                    myIntent.putExtras(extras);
                    startActivityForResult(myIntent, 123);

                    // From API 34, the three-argument overridePendingTransition also sets the
                    // transition's background color. Older versions use the two-argument form.
                    // Both pick the Alt animations for a paid level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        ((Activity) context).overridePendingTransition(AppUtils.isCurrentLevelPaid(context) ? AnimRes.gameEnterAlt : AnimRes.gameEnter, AppUtils.isCurrentLevelPaid(context) ? AnimRes.gameExitAlt : AnimRes.gameExit, ContextCompat.getColor(context, ColorRes.transitionBackground));
                    } else {
                        ((Activity) context).overridePendingTransition(AppUtils.isCurrentLevelPaid(context) ? AnimRes.gameEnterAlt : AnimRes.gameEnter, AppUtils.isCurrentLevelPaid(context) ? AnimRes.gameExitAlt : AnimRes.gameExit);
                    }
                }
            }
        });
        // The items built above are handed to the task, and its result arrives in onBuilt.
        wordsTask.execute(new WordsTaskParams(items));
    }

    /**
     * showFragmentAt calls this just before it removes the screen.
     */
    public interface OnFinishedListener {
        void onFinished();
    }

    /**
     * The static accessors take the holder as an argument. getListener dereferences it, and
     * setListener returns the listener it was given.
     */
    public static class ListenerHolder {
        public OnFinishedListener listener;

        public static OnFinishedListener getListener(ListenerHolder holder) {
            return holder.listener;
        }

        public static OnFinishedListener setListener(ListenerHolder holder, OnFinishedListener listener) {
            holder.listener = listener;
            return listener;
        }
    }

    /**
     * Cancels a build that startGameWithWords may still have running, so its callback does not
     * start an activity after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wordsTask != null) {
            wordsTask.cancel(true);
        }
    }

    /**
     * Nothing is set when getContext() is null. Without arguments, favoriteData stays null and
     * currentFragment stays 0. A missing "currentFragment" key gives depth 1.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            context = getContext();
            rootView = view;
            languageId = AppUtils.getLanguageId(context);
            repository = new FavoriteRepository(context, languageId);
            ConfigLoader configLoader = new ConfigLoader();
            appConfig = configLoader.loadConfig(context);
            if (getArguments() != null) {
                favoriteData = (FavoriteData) getArguments().getSerializable("favoriteMainData");
                currentFragment = getArguments().getInt("currentFragment", 1);
            }
        }
    }
}
