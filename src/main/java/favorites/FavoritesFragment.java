/*
 * Shows the favorites tab, choosing one of three layouts each time buildContent runs. When the
 * language is purchased, the user is signed in and the stored favorites list is non-empty, it
 * fills a list from FavoriteRepository for every entry whose type is not 3, and a separate
 * recommended list from the type-3 entries. When purchased and signed in but the list is empty it
 * shows a loading animation; otherwise it shows an empty holder with a title, a description and a
 * button. buildContent runs from onViewCreated (directly, or after LoadThread reloads favoriteData
 * off the main thread), on PageChangedEvent pages 1 and 2, and when a detail fragment finishes and
 * no adapter exists. The EventBus registration made in onStart is dropped in onDestroyView.
 */
package favorites;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.perf.metrics.Trace;

import app.adapters.FavoritesAdapter;
import events.DashboardEvent;
import com.norvotix.utils.BillingManager;
import app.favorite.ui.FavoriteFragment;
import app.integrity.AlphaTouchListener;
import model.FavoriteData;
import ma.FavoriteEntry;
import events.PageChangedEvent;
import app.offer.OfferManager;
import app.favorites.FavoriteRepository;
import com.norvotix.R;
import tracing.PerformanceTracer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesFragment extends FavoritesBaseFragment {

    /**
     * Raw list reassigned from AppUtils.getFavorites on every buildContent and read as
     * FavoriteEntry elements; updateRecommended iterates it, so it must run after buildContent has
     * filled it.
     */
    public ArrayList favoriteItems;

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here, because the fragment manager attaches it
        // itself.
        return inflater.inflate(R.layout.favorites_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart can run again after onStop while the view still exists and the subscription from
        // the previous start is still active; the guard stops EventBus from rejecting a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Delivered on the main thread because buildContent rewrites views. rootView stays null until
     * onViewCreated, so events that arrive earlier are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PageChangedEvent event) {
        if (rootView != null && event != null) {
            if (event.getPage() == 1) {
                buildContent(rootView);
            }
            if (event.getPage() == 2) {
                buildContent(rootView);
            }
        }
    }

    @Override
    public void reloadContent() {

    }

    /**
     * Reloads favoriteData's items on a worker thread, then rebuilds the screen on the UI thread.
     * It keeps the fragment and view passed at construction rather than reading them again later.
     */
    private class LoadThread extends Thread {
        private final FavoritesFragment fragment;
        private final View view;

        public LoadThread(FavoritesFragment fragment, View view) {
            this.fragment = fragment;
            this.view = view;
        }

        @Override
        public void run() {
            // The reload is keyed by the table name and id already stored in favoriteData, so
            // favoriteData must be non-null before the thread starts; onViewCreated checks this.
            fragment.favoriteData.setItems(fragment.repository.loadItems(fragment.favoriteData.getTableName(), fragment.favoriteData.getId()));
            // getContext returns null once the fragment is detached, and then no UI update is
            // posted. Otherwise the context is cast to Activity to reach runOnUiThread.
            Context fragmentContext = fragment.getContext();
            if (fragmentContext != null)
                ((Activity) fragmentContext).runOnUiThread(new UpdateRunnable(this));
        }

        private class UpdateRunnable implements Runnable {
            private final LoadThread loadThread;

            public UpdateRunnable(LoadThread loadThread) {
                this.loadThread = loadThread;
            }

            @Override
            public void run() {
                populateContent(loadThread.fragment, loadThread.view);
            }
        }
    }

    /**
     * Static bridge that lets the nested classes and the detail-finished listener call
     * buildContent on a given fragment instance.
     */
    private static void populateContent(FavoritesFragment fragment, View view) {
        fragment.buildContent(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The trace ends once the setup has run. When LoadThread is used, only the thread start
        // falls inside it, not the load.
        Trace trace = PerformanceTracer.startTrace("tabFavorite");
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            context = getContext();
            rootView = view;
            // When AppUtils.isCurrentLevelPaid reports true, the layout direction of R.id.fragment
            // is forced right-to-left. The same check picks the slide animations in
            // openFavoriteDetail.
            if (AppUtils.isCurrentLevelPaid(getContext())) {
                view.findViewById(R.id.fragment).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            // An existing favoriteData has its items reloaded in the background before the screen
            // is built; without one the build happens at once. buildContent itself assigns a new
            // favoriteData, so later passes take the thread path.
            if (favoriteData != null) {
                new LoadThread(this, view).start();
            } else {
                buildContent(view);
            }
        }
        trace.stop();
    }

    /**
     * Gathers the items of every type-3 favorite entry into one list and shows the recommended
     * section only if that list has something in it. buildContent hides the section first, so an
     * empty result leaves it hidden. It relies on favoriteData already being set, because each
     * load uses its id.
     */
    public final void updateRecommended(View view) {
        final View recommendedLayout = (ViewGroup) view.findViewById(R.id.favorites_recommended_layout);
        RecyclerView recommendedRecycleView = view.findViewById(R.id.favorites_recommended_recycleview);

        ArrayList<FavoriteData> recommended = new ArrayList<>();
        for (FavoriteEntry item : (ArrayList<FavoriteEntry>) favoriteItems) {
            if (item.getType() == 3) {
                // A repository is created per type-3 entry, bound to the current context and
                // languageId.
                FavoriteRepository repository = new FavoriteRepository(context, languageId);
                recommended.addAll(repository.loadItems(item.getTableId(), favoriteData.getId()));
            }
        }

        if (!recommended.isEmpty()) {
            recommendedLayout.setVisibility(View.VISIBLE);

            // The secondary adapter gets the recommended list directly, with null for the last two
            // arguments that the primary adapter fills from favoriteData.
            secondaryAdapter = new FavoritesAdapter(context, favoriteData.getId(), recommended, null, null);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recommendedRecycleView.setLayoutManager(layoutManager);
            recommendedRecycleView.setAdapter(secondaryAdapter);
            secondaryAdapter.setListener(new FavoritesAdapter.ItemListener() {
                @Override
                public void onPositionChanged(int position) {

                }

                @Override
                public void onItemClick(FavoriteData item, int position) {
                    // The mode passed to openItem is 4 for a type-3 item, else 2 for a premium
                    // item, else 3; a non-premium item of type 1 gives 3.
                    openItem((item.getType() == 3) ? 4 : ((item.isPremium()) ? 2 : 3), item, position);
                }

                @Override
                public void onDeleteClick(FavoriteData item, int position) {
                    showItemActions(item, 12);
                }

                @Override
                public void onDataChanged() {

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
        }
    }

    /**
     * Rebuilds the whole tab from current billing, sign-in and favorites state; a null view makes
     * it a no-op. It ends by refreshing the favorites button on every path.
     */
    private void buildContent(View view) {
        if (view == null) {
            return;
        }
        favoriteItems = AppUtils.getFavorites(context);
        final ViewGroup content = view.findViewById(R.id.favorites_content);
        final ViewGroup recommendedLayout = (ViewGroup) view.findViewById(R.id.favorites_recommended_layout);

        // Placeholders added by earlier passes are removed first, so repeated calls do not stack
        // layouts inside the content group.
        content.removeAllViewsInLayout();
        recommendedLayout.setVisibility(View.GONE);
        boolean purchased = BillingManager.getInstance(context).isPurchased(languageId);
        // Any one failing condition leads to a placeholder. For example, purchased and signed in
        // with an empty list gives the loading animation, while an unpurchased language gives the
        // empty holder whatever the sign-in state.
        if (!purchased || !((MainActivity)context).isUserSignedIn() || favoriteItems.isEmpty()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null) {
                // Inside this branch, purchased and signed in can only mean the favorites list is
                // empty.
                if (purchased && ((MainActivity)context).isUserSignedIn()) {
                    View customLayout = inflater.inflate(R.layout.favorites_loading_cloud_data, null, false);
                    content.addView(customLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    LottieAnimationView animation = customLayout.findViewById(R.id.Layout_loading_animation_loading);
                    if (animation != null) {
                        animation.setAnimation(AppUtils.isDarkTheme(getContext()) ? "loading_data_cloud_dark.json" : "loading_data_cloud_light.json");
                        animation.playAnimation();
                    }
                } else {
                    View customLayout = inflater.inflate(R.layout.favorites_empty_holder, null, false);
                    content.addView(customLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    TextView favoritesEmptyLabel = customLayout.findViewById(R.id.favorites_empty_label);
                    TextView favoritesEmptyDescription = customLayout.findViewById(R.id.favorites_empty_description);
                    // The title and description depend on purchase state: the cloud texts when
                    // purchased (which here means not signed in), and the premium title plus an
                    // offer-based message otherwise.
                    favoritesEmptyLabel.setText(context.getResources().getString(purchased ? R.string.empty_favorite_your_lists_title_cloud : R.string.empty_favorite_your_lists_title_premium));
                    if (!purchased) {
                        OfferManager offerManager = new OfferManager(context);
                        favoritesEmptyDescription.setText(AppUtils.getPremiumMessage(context, offerManager.getOfferPurchase()));
                    } else {
                        favoritesEmptyDescription.setText(context.getResources().getString(R.string.empty_favorite_your_lists_description_cloud));
                    }

                    LinearLayout buttonPremium = customLayout.findViewById(R.id.favorites_premium_button);
                    new AlphaTouchListener(buttonPremium, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                        @Override
                        public boolean accept(View view) {
                            // The button posts DashboardEvent 18 when purchased and 3 otherwise.
                            // The filter returns false after posting.
                            EventBus.getDefault().post(new DashboardEvent(purchased ? 18 : 3));
                            return false;
                        }
                    });
                    Window window = ((MainActivity) context).getWindow();

                    if (window != null) {
                        ViewGroup viewgroup = window.getDecorView().findViewById(android.R.id.content);
                        if (viewgroup != null) {
                            final AppBarLayout appBarLayout = (AppBarLayout) viewgroup.findViewById(R.id.app_bar_layout);
                            // addView created these params from the content group, so the cast
                            // needs favorites_content to be a RelativeLayout. The bottom margin
                            // equals the app bar's measured height, which is 0 if the bar has not
                            // been measured yet.
                            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) customLayout.getLayoutParams();
                            llp.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight());
                            customLayout.setLayoutParams(llp);
                        }
                    }
                }
            }
        } else {
            RecyclerView primaryRecycleView = view.findViewById(R.id.favorites_recycleview);

            primaryRecycleView.setLayoutManager(new LinearLayoutManager(context));
            // A fresh FavoriteData is created on each pass, so items from earlier passes are not
            // carried over before the non-type-3 entries are added.
            favoriteData = new FavoriteData();
            favoriteData.init(null);
            for (FavoriteEntry favoriteItem : (ArrayList<FavoriteEntry>) favoriteItems) {
                // Type-3 entries are left out of the primary list; updateRecommended collects them
                // instead.
                if (favoriteItem.getType() == 3)
                    continue;
                FavoriteRepository repository = new FavoriteRepository(context, languageId);
                favoriteData.addItems(repository.loadItems(favoriteItem.getTableId(), favoriteData.getId()));
            }
            adapter = new FavoritesAdapter(context, favoriteData.getId(), favoriteData.getLayout(), null, favoriteData);

            primaryRecycleView.setAdapter(adapter);
            adapter.setListener(new FavoritesAdapter.ItemListener() {
                @Override
                public void onPositionChanged(int position) {

                }

                @Override
                public void onItemClick(FavoriteData item, int position) {
                    openItem(item.isPremium() ? 2 : 3, item, position);
                }

                @Override
                public void onDeleteClick(FavoriteData item, int position) {
                    showItemActions(item, 12);
                }

                @Override
                public void onDataChanged() {
                    // When the adapter reports a data change, both the favorites button and the
                    // visibility state are refreshed.
                    updateFavoriteButton();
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
            updateRecommended(view);
        }
        updateFavoriteButton();
    }

    /**
     * Shows the favorites button only when repository.isAvailable(null, 0) is true, the language
     * is purchased and the user is signed in; tapping it opens the rename dialog. Before
     * onViewCreated sets rootView it does nothing.
     */
    public final void updateFavoriteButton() {
        if (rootView != null) {
            LinearLayout buttonFavorites = rootView.findViewById(R.id.favorites_favorite_button);
            boolean downloaded = repository.isAvailable(null, 0);
            if (downloaded && BillingManager.getInstance(context).isPurchased(languageId) && ((MainActivity)context).isUserSignedIn()) {
                buttonFavorites.setVisibility(View.VISIBLE);
                // Each visible refresh attaches a new AlphaTouchListener to the same button.
                new AlphaTouchListener(buttonFavorites, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View view) {
                        FavoritesFragment.this.showRenameDialog();
                        return false;
                    }
                });
            } else {
                buttonFavorites.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts DashboardEvent 6 and adds a FavoriteFragment on R.id.holder. Its arguments hold the
     * data and the next depth, and its tag is built from that depth: with currentFragment 0 the
     * tag is fav_fragment_1. commitAllowingStateLoss keeps the commit from throwing after state
     * has been saved.
     */
    public final void openFavoriteDetail(FavoriteData data) {
        EventBus.getDefault().post(new DashboardEvent(6));

        FragmentManager fManager = ((MainActivity) context).getSupportFragmentManager();
        int nextFragment = currentFragment + 1;
        FavoriteFragment favoriteFragment = FavoriteFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putSerializable("favoriteMainData", data);
        bundle.putInt("currentFragment", currentFragment + 1);
        favoriteFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = fManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(AppUtils.isCurrentLevelPaid(context) ? R.anim.enter_from_right : R.anim.enter_from_left,
                AppUtils.isCurrentLevelPaid(context) ? R.anim.exit_to_left : R.anim.exit_to_right);
        fragmentTransaction.add(R.id.holder, favoriteFragment, "fav_fragment_" + nextFragment);
        fragmentTransaction.commitAllowingStateLoss();

        favoriteFragment.setOnFinishedListener(new OnFinishedListener() {
            @Override
            public void onFinished() {
                if (rootView != null) {
                    if (adapter != null) {
                        // After the detail screen finishes, only that item's children are
                        // reloaded, using the id from AppUtils.getFavoriteFid for its table, and
                        // the existing adapter is notified. Without an adapter the whole tab is
                        // rebuilt.
                        data.setItems(new FavoriteRepository(context, languageId).loadItems(AppUtils.getFavoriteFid(context, data.getTableName()), data.getId()));
                        adapter.notifyDataSetChanged();
                    } else {
                        populateContent(FavoritesFragment.this, rootView);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Matches the registration from onStart, so a recreated view registers again through the
        // isRegistered guard.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
