/*
 * Shows one level of a favourite list from the repository. onViewCreated sets up the list and
 * calls refreshData. refreshData reloads the rows, rebuilds the adapter and the drag helper, and
 * sends every row action to the base class's shared handlers (openItem, showItemActions,
 * openFavoriteDetail, updateButtons, updateVisibility, animateHeader). It shares favoriteData,
 * repository, adapter, context and currentFragment with FavoritesBaseFragment, and does nothing
 * until onViewCreated has set the RecyclerView.
 */
package app.favorite.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;

import app.adapters.FavoritesAdapter;
import app.dashboard.tasks.ReorderTouchCallback;
import favorites.FavoritesBaseFragment;
import model.FavoriteData;

/**
 * An opened favourite list or group (argument "favoriteMainData", depth "currentFragment"),
 * pushed by FavoritesFragment / FavoritesBaseFragment.openFavoriteDetail with the tag
 * "fav_fragment_" + depth. It lists the group's rows: a group opens one level deeper, a word or
 * phrase offers its options, a long press drags the row to another place (the list's order).
 * The options control (updateButtons) offers the list's actions: new group, add from search,
 * order, delete, share, sort; back leaves the screen through showFragmentAt, which refreshes the
 * screen underneath.
 */
public class FavoriteFragment extends FavoritesBaseFragment {

    /**
     * Null until onViewCreated, so an earlier refreshData or reloadContent returns at once.
     */
    public RecyclerView recyclerView;
    /** Reorders the rows by a long press and drag (ReorderTouchCallback on the list's adapter). */
    public ItemTouchHelper reorder;

    /**
     * No arguments are set here; the caller supplies them before the fragment is shown.
     */
    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorites_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a context or an opened list the RecyclerView stays unset, and every later
        // refresh returns early.
        if (getContext() == null || favoriteData == null) return;
        // A clickable root takes the touches, so they do not fall through to the screen stacked
        // underneath.
        view.setClickable(true);
        recyclerView = view.findViewById(R.id.favorites_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshData();
    }

    /** Back key (the tools tab forwards it): leaves this screen, refreshing the one underneath. */
    public void handleBackPressed() {
        // Without an attached activity the back press does nothing.
        if (getActivity() != null) showFragmentAt(getActivity(), currentFragment);
    }

    /** Reads the group's rows again and rebuilds the list. */
    public void refreshData() {
        if (favoriteData == null || repository == null || recyclerView == null) return;
        // The rows are read again on every refresh, with the opened group's id as the parent, so
        // changes made elsewhere show up.
        favoriteData.setItems(repository.loadItems(favoriteData.getTable(), favoriteData.getId()));
        // Each row gets this screen's depth as its level, which replaces the group id that
        // loadItems sets as level on group rows.
        for (FavoriteData item : favoriteData.getItems()) item.setLevel(currentFragment);
        // The drag lambda reads the reorder field when it runs, so it uses the helper made just
        // below and not the one being replaced.
        adapter = new FavoritesAdapter(context, favoriteData.getId(), favoriteData.getItems(), holder -> reorder.startDrag(holder), favoriteData);
        recyclerView.setAdapter(adapter);
        // The old helper is detached first; otherwise two helpers would handle the touches on the
        // same list.
        if (reorder != null) reorder.attachToRecyclerView(null);
        reorder = new ItemTouchHelper(new ReorderTouchCallback(adapter));
        reorder.attachToRecyclerView(recyclerView);
        adapter.setListener(new FavoritesAdapter.ItemListener() {
            @Override
            public void onPositionChanged(int position) {
                // a row ticked in group or remove mode: the header's action follows the selected count
                if (adapter.getViewState() > 2)
                    animateHeader(0, adapter.getSelectedItems().getItems().size());
            }

            @Override
            public void onItemClick(FavoriteData item, int position) {
                // The base class picks the action from the row's type: it opens a group one level
                // deeper or shows the options of a word or phrase.
                openItem(item.getType(), item, position);
            }

            @Override
            public void onDeleteClick(FavoriteData item, int position) {
                // Delete and edit (below) both go through showItemActions, told apart only by the
                // code passed, 12 here and 11 for edit.
                showItemActions(item, 12);
            }

            @Override
            public void onDataChanged() {
                // After the adapter reports a change, the options and visibility are updated the
                // same way as at the end of refreshData.
                updateButtons(1);
                updateVisibility();
            }

            @Override
            public void onOpenClick(FavoriteData item, int position) {
                openFavoriteDetail(item);
            }

            @Override
            public void onSelectionStart() {
            }

            @Override
            public void onEditClick(FavoriteData item, int position) {
                showItemActions(item, 11);
            }

            @Override
            public void onSelectionEnd() {
            }
        });
        // The options and visibility follow the rows just loaded.
        updateButtons(1);
        updateVisibility();
    }

    @Override
    public void reloadContent() {
        // The base class's reload hook does the same as a full refresh.
        refreshData();
    }
}
