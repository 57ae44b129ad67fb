/*
 * Shows one level of a favorites tree as a list, so the user can pick the group that receives the
 * items carried in groupFavorite. Each level is its own GroupFragment, added on top of the level
 * before it under the tag "fav_group_fragment_" plus its level. That tag scheme lets back
 * navigation refresh the level below and lets closeAllFragments find and remove every level at
 * once. Tapping an entry pushes the next level, back removes the top one, and the group button
 * hands the items to the repository, closing the whole stack when it reports completion. A host
 * registers a GroupCallback to receive onConfirm or onCancel.
 */
package app.favorite.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SummaryListAdapter;
import app.dialogs.ActionDialog;
import app.favorites.FavoriteRepository;
import app.integrity.AlphaTouchListener;
import app.resources.AnimRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import model.FavoriteData;

import app.config.TipInfo;

/**
 * One step in the group picker. It expects the arguments "favoriteMainData", "listToGroup" and
 * "currentFragment" to be set before its view is created.
 */
public class GroupFragment extends Fragment {
    /**
     * Set in onViewCreated and cast to FragmentActivity or MainActivity by the navigation methods,
     * so those methods must not run before the view exists.
     */
    public Context context;
    public View rootView;
    /**
     * Depth of this screen, counted from 1 for the top level. It stays 0 when the arguments carry
     * no favorite.
     */
    public int level;
    /**
     * The level being browsed; its items feed the list and its id is the destination the group
     * button passes to groupItems.
     */
    public FavoriteData favorite;
    /**
     * The items being grouped; it is passed down unchanged to every deeper level.
     */
    public FavoriteData groupFavorite;
    public FavoriteRepository database;
    public TipInfo settings;
    public SummaryListAdapter adapter;
    /**
     * Recomputed by updateVisibility from the repository and the level limit.
     */
    public boolean canGroup = true;
    /**
     * ANDed with canGroup to decide whether the new-group button is shown.
     */
    public boolean canUngroup = true;


    public GroupFragment() {

    }

    /**
     * Arguments are attached afterwards by the caller, as openGroupFragment does.
     */
    public static GroupFragment newInstance() {
        return new GroupFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.groupFragment, container, false);
    }

    public interface GroupCallback {
        void onConfirm();
        void onCancel();
    }

    public static class CallbackHolder {
        public GroupCallback listener;
    }

    /**
     * Created lazily by getCallbacks. popToLevel and closeAllFragments read this field directly,
     * so it is null there if setCallback was never called.
     */
    public CallbackHolder callbacks;


    public void setCallback(GroupCallback listener) {
        getCallbacks().listener = listener;
    }

    /**
     * Goes back one level: it refreshes the fragment below, then either ends the whole picker
     * (level 1) or removes only this fragment. At level 1 the transaction built here is never
     * committed, because closeAllFragments commits its own.
     */
    public void popToLevel(FragmentActivity activity, int currentLevel) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(AnimRes.backEnter, AnimRes.backExit);
        // For example, currentLevel 3 looks up "fav_group_fragment_2" and rebinds its adapter, so
        // its list and button reflect changes made at this level.
        Fragment fragment = fragmentManager.findFragmentByTag("fav_group_fragment_" + (currentLevel - 1));

        if (fragment != null) {
            if (fragment instanceof GroupFragment) {
                ((GroupFragment) fragment).restoreAdapter();
            }

        }

        // At the top level there is nothing to return to, so the host is told onConfirm before
        // every fragment is torn down.
        if (currentLevel == 1) {
            if (callbacks != null && callbacks.listener != null) {
                callbacks.listener.onConfirm();
            }
            closeAllFragments();
        } else {
            transaction.remove(GroupFragment.this).commit();
        }
    }

    /**
     * Removes all picker levels in one transaction. It needs context to be set, so it only works
     * after onViewCreated.
     */
    public final void closeAllFragments() {
        try {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Tags 0 through level inclusive are visited. For level 2 that is tags 0, 1 and 2, so
            // every level added by openGroupFragment below this one is removed too.
            for (int i = 0; i < level+1; i++) {
                Fragment fragmentToRemove = fragmentManager.findFragmentByTag("fav_group_fragment_" + i);
                if (fragmentToRemove instanceof GroupFragment) {
                    // Each removed level whose callback holder exists is told onCancel before it
                    // goes.
                    if (((GroupFragment) fragmentToRemove).callbacks != null) {
                        ((GroupFragment) fragmentToRemove).callbacks.listener.onCancel();
                    }
                    transaction.remove(fragmentToRemove);
                }
            }
            // An IllegalStateException from the manager, such as committing after the activity
            // saved its state, is swallowed and leaves the fragments in place.
            transaction.commit();
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a context no repository or views can be set up, so the screen stays blank.
        if (getContext() == null) return;

        context = getContext();
        rootView = view;

        database = new FavoriteRepository(context, AppUtils.getLanguageId(context));
        settings = new TipInfo();

        // Bound to the view lifecycle owner, so the handler is dropped when this view is
        // destroyed. It pops one level directly rather than going through handleBack.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // переход на предыдущий фрагмент
                popToLevel((FragmentActivity) context, level);

            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        if (getArguments() != null) {
            favorite = (FavoriteData) getArguments().getSerializable("favoriteMainData");
            if (favorite != null) {
                // A second repository instance loads the stored record for this table and id and
                // attaches it to the deserialized favorite.
                favorite.setLoadedFavorite(new FavoriteRepository(context, AppUtils.getLanguageId(context)).loadFavorite(favorite.getTable(), favorite.getId()));

                // Missing "currentFragment" defaults to 1, the top level.
                level = getArguments().getInt("currentFragment", 1);
            }
            groupFavorite = (FavoriteData) getArguments().getSerializable("listToGroup");

        }


        TextView titleTextView = view.findViewById(ResourceIds2.titleText);
        // favorite must be non-null here. The title reads "all items" when the level represents
        // every item, otherwise the level's own name.
        titleTextView.setText(favorite.isAllItems() ?
                context.getResources().getString(ResourceIds4.allItemsTitle) : favorite.getName());

        setupList();

        // The list must be built first so the button state can be set against it.
        updateVisibility();

        ((TextView) view.findViewById(ResourceIds2.newGroupText)).setText(context.getResources().getString(ResourceIds4.newGroupTitle));

        LinearLayout btnUngroup = view.findViewById(ResourceIds2.newGroupButton);
        // Creates a name dialog for a new group; an entered name is added to the adapter under
        // this level's table, and canGroup is recomputed because the new entry can change what the
        // repository allows.
        new AlphaTouchListener(btnUngroup, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                NameDialog dialog = new NameDialog(context);
                dialog.setInitialText(null);
                dialog.setNameListener(new NameDialog.NameListener() {
                    @Override
                    public void onNameEntered(String name) {
                        // The adapter only exists once setupList has run with a root view.
                        if (adapter != null) {
                            adapter.addEntry(favorite.getTable(), name);
                            updateVisibility();
                        }
                    }
                });
                return false;
            }
        });

        LinearLayout btnTutorials = view.findViewById(ResourceIds2.backButton);
        new AlphaTouchListener(btnTutorials, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                popToLevel((FragmentActivity) context, level);
                return false;
            }
        });
        // INVISIBLE rather than GONE keeps the top level's layout the same width as deeper levels
        // while hiding the back control.
        btnTutorials.setVisibility(level == 1 ? View.INVISIBLE:View.VISIBLE);

        ((ImageView) view.findViewById(ResourceIds2.closeImage)).setImageResource(ResourceIds.closeIcon);

        LinearLayout iconLayout = view.findViewById(ResourceIds2.closeLayout);

        // The close control confirms to this fragment's listener first, then removes every level.
        new AlphaTouchListener(iconLayout, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                if (callbacks != null && callbacks.listener != null) {
                    callbacks.listener.onConfirm();
                }
                closeAllFragments();
                return false;
            }
        });

        // The field is passed in, so the click handler below works on that reference.
        setupGroupButton(favorite);
    }


    private void setupList() {
        if (rootView != null) {
            RecyclerView recyclerView = rootView.findViewById(ResourceIds2.groupList);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // leave out entries that are not favorite lists or already belong to the moved group
            List<FavoriteData> items = new ArrayList<>();
            // Example: level items A (type 1, id 5), B (type 2) and C (type 1, id 7) with group
            // items X (type 1, id 5). A is dropped for matching id 5, B for not being type 1, and
            // only C is listed. If groupFavorite has no items the inner loop never runs, so every
            // entry, of any type, is kept.
            for (int i = 0; i < favorite.getItems().size(); i++) {
                boolean rightGroup = false;
                for (int j = 0; j < groupFavorite.getItems().size(); j++) {
                    if (favorite.getItems().get(i).getType() != 1 ||
                            (favorite.getItems().get(i).getType() == 1 &&
                                    groupFavorite.getItems().get(j).getType() == 1 &&
                                    favorite.getItems().get(i).getId() == groupFavorite.getItems().get(j).getId())) {

                        rightGroup = true;
                        break;
                    }
                }
                if (!rightGroup) {
                    items.add(favorite.getItems().get(i));
                }
            }

            // The adapter is given the filtered copy, not favorite's own item list.
            adapter = new SummaryListAdapter(context, favorite.getId(), items);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);

            // Selecting an entry drills into it as the next level.
            adapter.setListener(new SummaryListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(FavoriteData item, int position) {
                    openGroupFragment(item);
                }
            });


            // The placeholder view shows only when filtering leaves nothing to list.
            ConstraintLayout space = rootView.findViewById(ResourceIds2.emptyView);
            space.setVisibility(adapter.getItemCount() != 0 ? View.INVISIBLE : View.VISIBLE);

        }
    }

    /**
     * add rather than replace keeps lower levels in the manager under their tags, which popToLevel
     * and closeAllFragments look up later.
     */
    private void openGroupFragment(FavoriteData subFavorite) {
        FragmentManager fragmentManager = ((MainActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment newFragment = GroupFragment.newInstance();

        Bundle args = new Bundle();
        args.putSerializable("favoriteMainData", subFavorite);
        args.putSerializable("listToGroup", groupFavorite);
        // The child's level is one deeper, so its tag and back behavior follow on from this one.
        args.putInt("currentFragment", level + 1);
        newFragment.setArguments(args);

        transaction.setCustomAnimations(AnimRes.forwardEnter, AnimRes.forwardExit);
        // commitAllowingStateLoss lets the push go through even after state has been saved, at the
        // cost of the push not being kept in that saved state.
        transaction.add(ResourceIds2.fragmentContainer, newFragment, "fav_group_fragment_" + (level + 1)).commitAllowingStateLoss();
    }

    /**
     * Sets canGroup and shows the new-group button only when both flags are true. Grouping needs
     * the repository's allowFirst check to pass and the level to stay within the limit.
     */
    public final void updateVisibility() {
        // With maxLevel 3, levels 1 to 3 pass the limit and level 4 does not. The limit comes from
        // a freshly constructed TipInfo rather than one loaded through ConfigLoader as the options
        // dialog does.
        canGroup = database.allowFirst(favorite.getTable(), favorite.getId()) && level <=settings.maxLevel;

        if (rootView != null) {
            if (canUngroup && canGroup) {
                rootView.findViewById(ResourceIds2.newGroupButton).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(ResourceIds2.newGroupButton).setVisibility(View.GONE);
            }
        }
    }

    public final void setupGroupButton(FavoriteData favorite) {
        LinearLayout btnGroup = rootView.findViewById(ResourceIds2.groupButton);

        // Dimmed to 0.7 when this level is the very group whose items are being grouped, and fully
        // opaque otherwise.
        btnGroup.setAlpha(
                favorite.getId() == groupFavorite.getId()?0.7f:1f
        );
        new AlphaTouchListener(btnGroup, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // This checks the parameter; the table below comes from the field.
                if (favorite != null) {
                    FavoriteRepository database = new FavoriteRepository(context, AppUtils.getLanguageId(context));
                    // Once the repository calls onDone, every picker level is removed, which ends
                    // the flow without calling onConfirm.
                    database.setChangeListener(new FavoriteRepository.OnDoneListener() {
                        @Override
                        public void onDone() {
                            closeAllFragments();
                        }
                    });

                    // Passes the table, the items being grouped, their group's id, and this
                    // level's id as the destination.
                    database.groupItems(
                            GroupFragment.this.favorite.getTable(),
                            groupFavorite.getItems(),
                            groupFavorite.getId(),
                            favorite.getId()
                    );
                }
                return false;
            }
        });

        TextView txtGroup = rootView.findViewById(ResourceIds2.groupButtonText);
        txtGroup.setText(context.getResources().getString(ResourceIds4.groupTitle));
    }

    /**
     * Lazily creates the holder so setCallback always has somewhere to store the listener.
     */
    public final CallbackHolder getCallbacks() {
        if (callbacks == null) {
            callbacks = new CallbackHolder();
        }
        return callbacks;
    }

    /**
     * At the top level, back goes through a confirmation dialog; deeper levels pop at once.
     */
    public void handleBack() {
        if (level == 1) {

            ActionDialog dialog = new ActionDialog(context);
            Resources res = context.getResources();

            dialog.showSimple(
                    res.getString(ResourceIds4.exitDialogTitle),
                    res.getString(ResourceIds4.exitDialogMessage),
                    res.getString(ResourceIds4.exitDialogFirstButton),
                    res.getString(ResourceIds4.exitDialogSecondButton),
                    false
            );

            // The listeners are attached after showSimple is called. Only onCancel leaves the
            // picker; onConfirm just returns false.
            dialog.setActionListeners(new ActionDialog.ActionListener() {
                @Override
                public boolean onConfirm() {
                    return false;
                }

                @Override
                public boolean onCancel() {
                    popToLevel((FragmentActivity) context, level);
                    return false;
                }
            });
        } else {
            popToLevel((FragmentActivity) context,  level);
        }
    }

    /** Back key from the tools tab: as the screen's own back. */
    public void handleBackPressed() {
        handleBack();
    }

    /**
     * Called by the level above on its way out: it rebinds the list and recomputes the new-group
     * button. It does nothing if the list was never built.
     */
    public void restoreAdapter() {
        if (adapter!= null) {
            adapter.notifyDataSetChanged();
            updateVisibility();
        }
    }
}
