package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.norvotix.activities.*;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import java.util.ArrayList;
import app.dashboard.SearchFragment;
import app.dashboard.SearchMainFragment;
import app.adapters.FavoritesAdapter;
import app.favorite.ui.FavoriteFragment;
import app.favorite.ui.FavoriteUnitsFragment;
import app.favorites.*;
import app.resources.ResourceIds2;
import app.ui.settings.*;
import favorites.FavoritesFragment;
import model.FavoriteData;
import search.SearchItem;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")   // the 480x800 phone screen Finger taps on
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    MainActivity main;
    org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void start() {
        BillingClient.resetStore();
        data.PurchaseDataStore.instance = null;
        BillingManager.instance = null;
        FirebaseAuth.getInstance().signOut();
        AppPreferences.disableFirstApplicationStartUp(RuntimeEnvironment.getApplication());
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        idle();
    }

    static void idle() {
        for (int i = 0; i < 5; i++) { // background loads (search words, list builder) post back to the main looper
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            try { Thread.sleep(200); } catch (InterruptedException e) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lifetime premium purchase, owned in the store stand-in; the app reads it as it does on start. */
    void grantAccess() throws Exception {
        BillingClient.addOwnedPurchase("inapp", new Purchase("{\"productId\":\"com.fel.premium.lifetime\",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"acknowledged\":true}", ""));
        BillingManager.getInstance(main).queryInAppPurchases(2);
        idle();
    }

    /** A signed-in account with access, its favourites not synced yet. */
    void signedIn() throws Exception {
        String mail = "s" + System.nanoTime() + "@mail.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(mail, "secret1");
        FirebaseAuth.getInstance().signOut();
        main.signInWithEmail(4, mail, "secret1");
        idle();
        grantAccess();
    }

    /** A signed-in account with access whose favourites are synced (the first sync, as after a course download, makes the default list). */
    void account() throws Exception {
        signedIn();
        new FavoriteSyncTask(main).executeNow();
        idle();
    }

    /** Pull to refresh on the home tab's words map (cloud sync, course sync, then the favourites sync). */
    void pullMap() throws Exception {
        main.bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_home);
        idle();
        DashboardTest.pullDown(AlphabetTest.courseMap(main, 2).getView().findViewById(R.id.srf_dash_main));
        idle();
    }

    /** A fragment of the activity by tag, or ("units" / "choice" / "detail") the games sheet / the filter / the hands-free detail sub-screen. */
    Fragment find(String tag) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (tag.equals("units") && f instanceof FavoriteUnitsFragment || tag.equals("choice") && f instanceof ChoiceOptionsFragment
                    || tag.equals("order") && f instanceof TwoChoiceFragment
                    || tag.equals("detail") && f instanceof SettingsDetailFragment) return f;
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static <T> T child(Fragment parent, Class<T> type) {
        for (Fragment c : parent.getChildFragmentManager().getFragments()) if (type.isInstance(c)) return type.cast(c);
        return null;
    }

    /** Opens the tools tab on a page. */
    Fragment toolsPage(int page) {
        main.bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_tools);
        idle();
        Fragment tools = find("dash_bottom_fragment_" + ResourceIds2.dash_menu_tools);
        tap(tabs.TabMediator.findTabLayout(tools.getView().findViewById(R.id.main_appbar)).getTabAt(page).view);
        return tools;
    }

    /** A finger tap at the laid-out size (the app's AlphaTouchListener buttons). */
    static void tap(View v) {
        Finger.tap(v);
        idle();
    }

    /** The row at position, scrolled to on the phone-sized screen. */
    static RecyclerView.ViewHolder row(View list, int position) {
        ((RecyclerView) list).scrollToPosition(position);
        Finger.layout(list.getRootView());
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position);
    }

    /** Without a purchase, search shows the stats page instead of its search pages and the tools tab the premium intro. */
    @Test
    public void lockedWithoutAccess() {
        assertFalse(BillingManager.getInstance(main).hasFullAccess(24));
        new SearchButtonClick(main).accept(null);
        idle();
        Fragment search = find("fav_search_frag");
        assertTrue(search instanceof SearchMainFragment);
        assertNotNull(child(search, app.dashboard.HomeStatsFragment.class));
        assertNull(child(search, SearchFragment.class));
        main.getSupportFragmentManager().beginTransaction().remove(search).commitNow();
        main.bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_tools);
        idle();
        assertTrue(find("dash_bottom_fragment_" + ResourceIds2.dash_menu_tools) instanceof dashboard.PremiumIntroFragment);
    }

    /** Typing in the top-bar search narrows the shipped German words (and phrases on the second page); an empty query lists them all, a query without match none. */
    @Test
    public void typedSearchFindsWords() throws Exception {
        grantAccess();
        new SearchButtonClick(main).accept(null);
        idle();
        SearchMainFragment search = (SearchMainFragment) find("fav_search_frag");
        SearchFragment page = child(search, SearchFragment.class);
        assertEquals(18, page.adapter.getItemCount());
        search.getSearchField().setText("Katz");
        idle();
        assertEquals(1, page.adapter.getItemCount());
        assertTrue(((SearchItem) page.adapter.items.get(0)).getWord().endsWith("Katze"));
        search.getSearchField().setText("zzq");
        idle();
        assertEquals(0, page.adapter.getItemCount());
        search.getSearchField().setText("");
        idle();
        assertEquals(18, page.adapter.getItemCount());
        ((ViewPager2) search.getView().findViewById(R.id.container_search)).setCurrentItem(1, false); // the phrases page
        idle();
        app.dashboard.ItemGridFragment phrases = child(search, app.dashboard.ItemGridFragment.class);
        search.getSearchField().setText("Guten");
        idle();
        assertEquals(2, phrases.adapter.getItemCount());
    }

    /** The search's filter, opened from its banner: a section whose chips share one row gets no fold toggle. */
    @Test
    public void filterChipsOnOneRowAreNotFolded() throws Exception {
        grantAccess();
        new SearchButtonClick(main).accept(null);
        idle();
        tap(((SearchMainFragment) find("fav_search_frag")).resultCountView);
        Finger.layout(main.getWindow().getDecorView());
        View mode = GamesTest.findText(find("filter_fragment_2").getView(), main.getString(R.string.filter_category_mode));
        ViewGroup section = (ViewGroup) mode.getParent();
        assertEquals(6, ((ViewGroup) section.findViewById(R.id.flCustomItemFilter_FlowLayout)).getChildCount());
        assertNull(((TextView) section.findViewById(R.id.tvCustomItemFilter_ExpandText)).getCompoundDrawables()[2]);
    }

    /** Favourites tab: a new list is named, opened, and a word picked in its search goes into it. */
    @Test
    public void wordGoesIntoNewList() throws Exception {
        account();
        FavoritesFragment lists = child(toolsPage(2), FavoritesFragment.class);
        assertEquals(1, lists.adapter.getItemCount());
        newList(lists, "Tiere");
        assertEquals(2, lists.adapter.getItemCount());
        row(lists.getView().findViewById(R.id.favorites_recycleview), 1).itemView.performClick();
        idle();
        FavoriteFragment opened = (FavoriteFragment) find("fav_fragment_1");
        assertEquals("Tiere", opened.favoriteData.getName());
        opened.openSearchFragment(2); // the list's "add from search" option
        idle();
        SearchFragment page = child(find("fav_search_frag"), SearchFragment.class);
        int picked = ((SearchItem) page.adapter.items.get(0)).getItemId();
        tap(((app.adapter.SearchAdapter.HeaderViewHolder) row(page.getView().findViewById(R.id.search_recycler), 0)).menuButton);
        main.findViewById(R.id.toolbar_overlay).performClick(); // closes the search, handing the picks over
        idle();
        assertNull(find("fav_search_frag"));
        ArrayList<FavoriteData> rows = new FavoriteRepository(main, 24).loadItems(opened.favoriteData.getTable(), FavoriteRepository.ROOT_ID);
        assertEquals(1, rows.size());
        assertEquals(picked, rows.get(0).getId());
        assertEquals(1, opened.adapter.getItemCount());
    }

    /** The favourites page's new-list button, the list named in its dialog. */
    static void newList(FavoritesFragment lists, String name) {
        tap(lists.getView().findViewById(R.id.favorites_favorite_button));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A word starred in search lands in the default list, which is practised in the games screen (gameTypeFlag 10). */
    @Test
    public void listIsPractised() throws Exception {
        account();
        new SearchButtonClick(main).accept(null);
        idle();
        SearchMainFragment search = (SearchMainFragment) find("fav_search_frag");
        SearchFragment page = child(search, SearchFragment.class);
        search.getSearchField().setText("Katz");
        idle();
        tap(((app.adapter.SearchAdapter.ItemViewHolder) row(page.getView().findViewById(R.id.search_recycler), 0)).favIcon); // the star of a collapsed row
        main.getSupportFragmentManager().beginTransaction().remove(search).commitNow();
        idle();
        FavoritesFragment lists = child(toolsPage(2), FavoritesFragment.class);
        row(lists.getView().findViewById(R.id.favorites_recycleview), 0).itemView.performLongClick();
        idle();
        FavoriteUnitsFragment units = (FavoriteUnitsFragment) find("units"); // no games chosen yet for the list: the game sheet comes first
        assertNotNull(units);
        units.confirm();
        idle();
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(wpActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(10, game.getIntExtra("gameTypeFlag", 0));
        assertEquals(1, ((models.WordListParcel) game.getParcelableExtra("listWordsID")).words.size());
    }

    /** After a pull to refresh on the course map, search shows its stars, and a starred word is on the favourites page. */
    @Test
    public void refreshedStarGoesToFavourites() throws Exception {
        signedIn();
        pullMap();
        tap(main.findViewById(ResourceIds2.dashNotificationSearchButton));
        SearchMainFragment search = (SearchMainFragment) find("fav_search_frag");
        SearchFragment page = child(search, SearchFragment.class);
        search.getSearchField().setText("Katz");
        idle();
        int starred = ((SearchItem) page.adapter.items.get(0)).getItemId();
        tap(((app.adapter.SearchAdapter.ItemViewHolder) row(page.getView().findViewById(R.id.search_recycler), 0)).favIcon); // shown once synced
        main.getSupportFragmentManager().beginTransaction().remove(search).commitNow();
        FavoritesFragment lists = child(toolsPage(2), FavoritesFragment.class);
        row(lists.getView().findViewById(R.id.favorites_recycleview), 0).itemView.performClick();
        idle();
        FavoriteFragment opened = (FavoriteFragment) find("fav_fragment_1");
        assertEquals(1, opened.adapter.getItemCount());
        assertEquals(starred, opened.favoriteData.getItems().get(0).getId());
    }

    /** The favourites page offers a new list once a pull to refresh has brought its lists; a named list is added to them. */
    @Test
    public void newListAfterRefresh() throws Exception {
        signedIn();
        FavoritesFragment lists = child(toolsPage(2), FavoritesFragment.class);
        assertEquals(View.GONE, lists.getView().findViewById(R.id.favorites_favorite_button).getVisibility()); // no lists yet
        pullMap();
        lists = child(toolsPage(2), FavoritesFragment.class);
        assertEquals(1, lists.adapter.getItemCount());
        newList(lists, "Tiere");
        assertEquals(2, lists.adapter.getItemCount());
        assertEquals("Tiere", lists.favoriteData.getItems().get(1).getName());
    }

    /** An empty list has nothing to practise: after the games are picked no game screen starts. */
    @Test
    public void emptyListStartsNoGame() throws Exception {
        account();
        FavoritesFragment lists = child(toolsPage(2), FavoritesFragment.class);
        row(lists.getView().findViewById(R.id.favorites_recycleview), 0).itemView.performLongClick();
        idle();
        FavoriteUnitsFragment units = (FavoriteUnitsFragment) find("units");
        assertEquals(0, units.words);
        units.confirm();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A phrase of an opened list, deleted through its options: remove_action_negative keeps it, remove_action_positive takes it out of the list and its store. */
    @Test
    public void phraseDeletedFromList() throws Exception {
        account();
        FavoriteRepository store = new FavoriteRepository(main, 24);
        store.addFavorite(3, 2); // "Guten Morgen", starred in search
        FavoritesFragment lists = child(toolsPage(2), FavoritesFragment.class);
        tap(row(lists.getView().findViewById(R.id.favorites_recycleview), 0).itemView);
        FavoriteFragment opened = (FavoriteFragment) find("fav_fragment_1");
        String table = opened.favoriteData.getTable();
        tap(row(opened.recyclerView, 0).itemView); // the phrase's options
        Finger.tap(main.getString(R.string.deleteTitle));
        Finger.tap("remove_action_negative");
        idle();
        assertEquals(1, store.loadItems(table, FavoriteRepository.ROOT_ID).size());
        assertEquals(1, opened.adapter.getItemCount());
        tap(row(opened.recyclerView, 0).itemView);
        Finger.tap(main.getString(R.string.deleteTitle));
        Finger.tap("remove_action_positive");
        idle();
        assertTrue(store.loadItems(table, FavoriteRepository.ROOT_ID).isEmpty());
        assertEquals(0, opened.adapter.getItemCount());
    }

    /** The default list with three words and two phrases, opened from the favourites page by a tap. */
    FavoriteFragment openedList() throws Exception {
        account();
        FavoriteRepository store = new FavoriteRepository(main, 24);
        for (int id = 1; id <= 3; id++) store.addFavorite(2, id);
        store.addFavorite(3, 1);
        store.addFavorite(3, 2);
        FavoritesFragment lists = child(toolsPage(2), FavoritesFragment.class);
        tap(row(lists.getView().findViewById(R.id.favorites_recycleview), 0).itemView);
        return (FavoriteFragment) find("fav_fragment_1");
    }

    /** The list's options control: its sort row enters the group mode; two rows tapped open the header, whose action hands them to the group screen; a group made there takes them, every group screen closes and the list shows the group. */
    @Test
    public void listRowsGroupedFromOptions() throws Exception {
        FavoriteFragment opened = openedList();
        View v = opened.getView();
        tap(v.findViewById(R.id.addButton));
        for (int label : new int[]{R.string.deleteTitle, R.string.shareTitle, R.string.sortTitle})
            assertNotNull(GamesTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(label)));
        Finger.tap(main.getString(R.string.sortTitle));
        assertEquals(3, opened.adapter.mode);
        tap(row(opened.recyclerView, 0).itemView);
        tap(row(opened.recyclerView, 3).itemView);
        StartProgram.show(main, "target/group-mode.png");
        tap(GamesTest.findText(v, main.getString(R.string.new_group_create)));
        String table = opened.favoriteData.getTable();
        View level1 = find("fav_group_fragment_1").getView();
        android.app.Dialog options = ShadowDialog.getLatestDialog();
        int screens = main.getSupportFragmentManager().getFragments().size();
        for (int blank : new int[]{R.id.titleText, R.id.fragmentContainer})   // over the list's header and rows
            tap(level1.findViewById(blank));
        assertSame("the group screen's blank space keeps its taps", options, ShadowDialog.getLatestDialog());
        assertEquals(screens, main.getSupportFragmentManager().getFragments().size());
        assertTrue(opened.adapter.items.get(0).isSelected() && !opened.adapter.items.get(1).isSelected());
        tap(level1.findViewById(R.id.newGroupButton));
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) name.findViewById(android.R.id.custom)).getChildAt(0)).setText("Tiere");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        tap(row(level1.findViewById(R.id.groupList), 0).itemView);   // the new group
        StartProgram.show(main, "target/group-screen.png");
        tap(find("fav_group_fragment_2").getView().findViewById(R.id.groupButton));
        assertNull(find("fav_group_fragment_1"));
        assertNull(find("fav_group_fragment_2"));
        FavoriteRepository store = new FavoriteRepository(main, 24);
        ArrayList<FavoriteData> top = store.loadItems(table, FavoriteRepository.ROOT_ID);
        assertEquals(4, top.size());
        FavoriteData group = top.get(3);
        assertEquals("Tiere", group.getName());
        assertEquals(2, store.loadItems(table, group.getId()).size());
        assertEquals(1, opened.adapter.mode);
        assertEquals("the list shows the new group and the rows left", 4, opened.adapter.getItemCount());
        assertEquals("Tiere", opened.adapter.items.get(3).getName());
        StartProgram.show(main, "target/list-grouped.png");

        tap(v.findViewById(R.id.addButton));
        Finger.tap(main.getString(R.string.sortTitle));
        tap(row(opened.recyclerView, 0).itemView);
        tap(GamesTest.findText(v, main.getString(R.string.new_group_create)));
        View made = row(find("fav_group_fragment_1").getView().findViewById(R.id.groupList), 0).itemView;
        assertEquals("Tiere", ((TextView) made.findViewById(ResourceIds2.resZ4)).getText().toString());
        assertEquals("a group made earlier counts its own rows", main.getString(R.string.t4, "2") + ", " + main.getString(R.string.q5, "2"),
                ((TextView) made.findViewById(ResourceIds2.resAm)).getText().toString());
        StartProgram.show(main, "target/group-screen-made.png");
    }

    /** The options' share row: its mode is left at once by the close control. The delete row: with a row selected the close control asks (its negative label stays, its positive leaves); rows tapped brighten the header, whose action, confirmed, takes just them out. */
    @Test
    public void listRowsRemovedFromOptions() throws Exception {
        FavoriteFragment opened = openedList();
        View v = opened.getView(), close = v.findViewById(R.id.addButton);
        StartProgram.show(main, "target/list-opened.png");
        assertTrue(v.findViewById(R.id.iconView).isShown());
        assertFalse("no new-list button in an opened list", v.findViewById(R.id.favorites_favorite_button).isShown());
        tap(close);
        Finger.tap(main.getString(R.string.shareTitle));
        assertEquals(2, opened.adapter.mode);
        tap(row(opened.recyclerView, 0).itemView);
        tap(close);
        assertEquals(1, opened.adapter.mode);

        tap(close);
        Finger.tap(main.getString(R.string.deleteTitle));
        assertEquals(4, opened.adapter.mode);
        tap(row(opened.recyclerView, 0).itemView);
        tap(close);
        Finger.tap(main.getString(R.string.delete_favorite_action_negative));
        assertTrue(opened.adapter.items.get(0).isSelected());
        tap(close);
        Finger.tap(main.getString(R.string.delete_favorite_action_positive));
        assertEquals(1, opened.adapter.mode);
        String table = opened.favoriteData.getTable();
        FavoriteRepository store = new FavoriteRepository(main, 24);
        assertEquals(5, store.loadItems(table, FavoriteRepository.ROOT_ID).size());

        tap(close);
        Finger.tap(main.getString(R.string.deleteTitle));
        View header = v.findViewById(R.id.headerContainer);
        tap(row(opened.recyclerView, 1).itemView);
        assertEquals(1f, header.getAlpha(), 0);
        tap(row(opened.recyclerView, 1).itemView);
        assertEquals("no row ticked: dimmed", FavoritesAdapter.DIMMED_ALPHA, header.getAlpha(), 0.01);
        tap(row(opened.recyclerView, 1).itemView);
        tap(row(opened.recyclerView, 4).itemView);
        StartProgram.show(main, "target/remove-mode.png");
        ArrayList<String> kept = new ArrayList<>();
        for (int i : new int[]{0, 2, 3}) kept.add(opened.adapter.titleOf(opened.adapter.items.get(i)));
        tap(GamesTest.findText(v, main.getString(R.string.add_favorite)));
        Finger.tap(main.getString(R.string.add_favorite_all_negative));
        assertEquals(5, store.loadItems(table, FavoriteRepository.ROOT_ID).size());
        tap(GamesTest.findText(v, main.getString(R.string.add_favorite)));
        Finger.tap(main.getString(R.string.add_favorite_all_positive));
        assertEquals(3, store.loadItems(table, FavoriteRepository.ROOT_ID).size());
        ArrayList<String> left = new ArrayList<>();
        for (FavoriteData row : opened.adapter.items) left.add(opened.adapter.titleOf(row));
        assertEquals(kept, left);
    }

    /** Tools tab: topic review page opens; the hands-free filter and order options, tapped by their labels, are saved, shown and read back. */
    @Test
    public void toolsPagesSaveSettings() throws Exception {
        grantAccess();
        Fragment tools = toolsPage(0);
        assertNotNull(child(tools, app.favorite.FavoriteFragment.class).getView());
        ((ViewPager2) tools.getView().findViewById(R.id.main_tab_pager)).setCurrentItem(1, false);
        idle();
        SettingsFragment settings = child(tools, SettingsFragment.class);
        String close = main.getString(R.string.closeButton);
        tap(settings.getView().findViewById(R.id.filterOption));
        tap(GamesTest.findText(find("choice").getView(), main.getString(R.string.filterOption3)));
        tap(GamesTest.findText(find("choice").getView(), main.getString(R.string.hiddenSwitchFirst)));
        assertEquals(3, AppPreferences.getHandsFreeFilter(main, 24, 2));
        tap(GamesTest.findText(find("choice").getView(), close));
        assertEquals(main.getString(app.resources.Strings.filterOption3), settings.title.getText().toString());
        assertEquals(1, AppPreferences.getHandsFreeHidden(main));
        tap(settings.getView().findViewById(R.id.filterOption));
        assertTrue(((android.widget.CheckBox) find("choice").getView().findViewById(R.id.filterCheck3)).isChecked());
        assertTrue(((android.widget.CompoundButton) find("choice").getView().findViewById(R.id.hiddenSwitchFirst)).isChecked());
        tap(GamesTest.findText(find("choice").getView(), close));

        tap(settings.getView().findViewById(R.id.orderOption));
        tap(GamesTest.findText(find("order").getView(), main.getString(R.string.orderOption2)));
        assertEquals(2, AppPreferences.getHandsFreeOrder(main, 24, 2));
        tap(GamesTest.findText(find("order").getView(), close));
        assertEquals(main.getString(R.string.orderOption2), settings.value.getText().toString());
        tap(settings.getView().findViewById(R.id.orderOption));
        assertTrue(((android.widget.CheckBox) find("order").getView().findViewById(R.id.choiceCheck2)).isChecked());
        assertTrue(settings.isAdded());
        main = controller.recreate().get();   // turned while the order screen is open: it comes back with its choice
        idle();
        assertTrue(((android.widget.CheckBox) find("order").getView().findViewById(R.id.choiceCheck2)).isChecked());
    }

    /** Hands-free settings: the detail row, found by its label, opens its screen; its close and the back key each take it away. */
    @Test
    public void handsFreeDetailCloses() throws Exception {
        grantAccess();
        SettingsFragment settings = child(toolsPage(1), SettingsFragment.class);
        String row = main.getString(R.string.detailOption), close = main.getString(R.string.closeButton);
        tap(GamesTest.findText(settings.getView(), row));
        assertNotNull(GamesTest.findText(find("detail").getView(), close));
        tap(GamesTest.findText(find("detail").getView(), close));
        assertNull(find("detail"));
        tap(GamesTest.findText(settings.getView(), row));
        assertNotNull(find("detail"));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(find("detail"));
        assertTrue(settings.isAdded());
    }

    /** Favourite lists need an account: signed out (with access) the page shows the sign-in holder and no new-list button. */
    @Test
    public void favouritesNeedAccount() throws Exception {
        grantAccess();
        FavoritesFragment lists = child(toolsPage(2), FavoritesFragment.class);
        assertEquals(main.getString(R.string.empty_favorite_your_lists_title_cloud), ((TextView) lists.getView().findViewById(R.id.favorites_empty_label)).getText().toString());
        assertEquals(View.GONE, lists.getView().findViewById(R.id.favorites_favorite_button).getVisibility());
        assertTrue(AppUtils.getFavorites(main).isEmpty());
    }
}
