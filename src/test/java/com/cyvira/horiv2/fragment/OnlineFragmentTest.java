/*
 * Tests the Online tab of MainTabsActivity and provides the helpers that the other tests reuse to
 * find its pages, read grids, tap load-more and drive pull-to-refresh. page switches the ViewPager
 * and finds the child fragment through the FragmentPagerAdapter tag. shown reads manga names or
 * genre counts from a grid. pull and rest handle the PtrFrameLayout gesture, and settle waits
 * until the lists stop. The tests cover paging until an empty page, the order of each list,
 * choosing a source from the options menu, the genres page opening CatalogActivity, and the
 * failure path with site 0 pointed at a closed port and restored in finally.
 */
package com.cyvira.horiv2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.activity.CatalogActivity;
import com.cyvira.horiv2.activity.MainTabsActivity;
import com.cyvira.horiv2.rest.CatalogRest;
import com.cyvira.horiv2.rest.MangaRest;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainerBase;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Online lists, genres, the source choice, and the failure path of the list jobs. */
public class OnlineFragmentTest extends AppTestBase {

    /**
     * The first page of Online page 0 for the default source, in display order.
     */
    static final List<String> TOP1 = Arrays.asList("Moon Knight Tales", "Blue Harbor Days", "Iron Garden",
            "Wolf Road Academy", "Silver Rain Cafe", "Crimson Tower", "Autumn Letters", "Paper Lantern Road");

    /** Names (manga) or "genre total" (genres) the grid of a fragment shows. */
    public static List<String> shown(Fragment f, int gridId) {
        // Any item that is not a MangaInfo is cast to CatalogInfo and shown as name and count, for
        // example Action 3. A missing fragment, view or adapter gives an empty list, so waits can
        // begin before loading.
        List<String> names = new ArrayList<>();
        View root = f == null ? null : f.getView();
        ListAdapter a = root == null ? null : ((GridViewWithHeaderAndFooter) root.findViewById(gridId)).getOriginalAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            names.add(o instanceof MangaRest.MangaInfo ? ((MangaRest.MangaInfo) o).name
                    : ((CatalogRest.CatalogInfo) o).catalog + " " + ((CatalogRest.CatalogInfo) o).total_count);
        }
        return names;
    }

    public static List<String> shown(Fragment f) {
        return shown(f, R.id.product_grid_view);
    }

    /** Taps the load-more footer of a list fragment. */
    public static void loadMore(Fragment f) throws Exception {
        // The private footer view is read by reflection and clicked like a user tap.
        Field footer = LoadMoreContainerBase.class.getDeclaredField("mFooterView");
        footer.setAccessible(true);
        ((View) footer.get(f.getView().findViewById(R.id.product_grid_view_loadmore))).performClick();
    }

    /** Binds the first cell again to a manga without a cover, as a scrolled grid recycles it. */
    @SuppressWarnings("unchecked")
    static void recycledCellDropsItsCover(Fragment f) {
        GridViewWithHeaderAndFooter grid = f.getView().findViewById(R.id.product_grid_view);
        ArrayAdapter<MangaRest.MangaInfo> adapter = (ArrayAdapter<MangaRest.MangaInfo>) grid.getOriginalAdapter();
        // A fresh cell bound to item 0 must carry a cover before it is reused.
        View cell = adapter.getView(0, null, grid);
        ImageView photo = cell.findViewById(R.id.product_item_photo);
        assertNotNull(photo.getDrawable());
        // An empty MangaInfo has no cover, so binding it into the same cell must clear the old
        // image; this also leaves the adapter one item longer.
        adapter.add(new MangaRest.MangaInfo());
        adapter.getView(adapter.getCount() - 1, cell, grid);
        assertNull(photo.getDrawable());
    }

    /**
     * Reads the default load-more footer's text, which the tests poll for its end message.
     */
    static String footerText(Fragment f) {
        return ((TextView) f.getView().findViewById(R.id.cube_views_load_more_default_footer_text_view)).getText().toString();
    }

    /**
     * Waits until no list of the Online tab refreshes or scrolls back, since idle() in another
     * activity's setup would spin on their scrollers.
     */
    public static void settle(MainTabsActivity activity) throws Exception {
        // Page 0 must show data before its frames are waited on, otherwise they could be at rest
        // only because loading has not begun.
        Fragment top = page(activity, 0);
        waitFor(() -> shown(top).size() > 0);
        for (Fragment f : online(activity).getChildFragmentManager().getFragments()) {
            View frame = f.getView() == null ? null : f.getView().findViewById(R.id.product_grid_view_pullrefresh);
            if (frame != null) rest((PtrFrameLayout) frame);
        }
        // Adds a fixed 1500 ms of uptime after the frames rest, polled until the clock passes it,
        // so that any last scrolling ends.
        long end = SystemClock.uptimeMillis() + 1500;
        waitFor(() -> SystemClock.uptimeMillis() > end);
    }

    static void rest(PtrFrameLayout frame) throws Exception {
        // At rest means not refreshing and the content back at top 0, with the header fully
        // collapsed.
        waitFor(() -> !frame.isRefreshing() && frame.getContentView().getTop() == 0);
    }

    /** Once the frame is at rest, pulls it down with the finger and lets go. */
    public static void pull(PtrFrameLayout frame) throws Exception {
        // Waiting for rest first means a pull never overlaps an earlier refresh or a return
        // scroll.
        rest(frame);
        long t = SystemClock.uptimeMillis();
        // Presses at y 10, moves to 700 in steps of 20, all with one timestamp, and lifts at 700.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 700; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    static OnlineFragment online(MainTabsActivity activity) {
        return (OnlineFragment) activity.getSupportFragmentManager().findFragmentByTag("online");
    }

    /** Shows Online page i and returns its fragment. */
    public static Fragment page(MainTabsActivity activity, int i) throws Exception {
        // The online fragment and its view appear only after setup, so both are polled.
        waitFor(() -> online(activity) != null && online(activity).getView() != null);
        OnlineFragment online = online(activity);
        ViewPager pager = online.getView().findViewById(R.id.activity_online_tabs_viewpager);
        // false skips the smooth scroll, so the page becomes current at once.
        pager.setCurrentItem(i, false);
        // FragmentPagerAdapter tags each page with android:switcher:, the pager id and the
        // position; the page is ready once that tag resolves to a fragment with a view.
        String tag = "android:switcher:" + pager.getId() + ":" + i;
        waitFor(() -> online.getChildFragmentManager().findFragmentByTag(tag) != null
                && online.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return online.getChildFragmentManager().findFragmentByTag(tag);
    }

    static MainTabsActivity start() {
        return Robolectric.buildActivity(MainTabsActivity.class).setup().get();
    }

    @Test
    public void listsLoadTheirFirstPageAndLoadMoreAppendsUntilAnEmptyPage() throws Exception {
        MainTabsActivity activity = start();
        Fragment top = page(activity, 0);
        assertTrue(top instanceof ProductGridFragment);
        waitFor(() -> shown(top).equals(TOP1));

        loadMore(top);
        // The second page adds one manga, Quiet Star, and the third is empty, which ends loading
        // with the footer message.
        waitFor(() -> shown(top).size() == 9);
        assertEquals("Quiet Star", shown(top).get(8));
        loadMore(top);
        waitFor(() -> footerText(top).equals("All the data has been loaded"));
        assertEquals(9, shown(top).size());
        recycledCellDropsItsCover(top);

        // each list page shows its own order of the site's manga
        String[] firsts = {"Moon Knight Tales", "Iron Garden", "Crimson Tower", "Autumn Letters", "Quiet Star"};
        // firsts[0] is skipped because page 0 was checked above; each of pages 1 to 4 shows eight
        // manga and is recognised by its first name.
        for (int i = 1; i < 5; i++) {
            Fragment list = page(activity, i);
            assertTrue(list instanceof ProductGridFragment);
            String first = firsts[i];
            waitFor(() -> shown(list).size() == 8 && shown(list).get(0).equals(first));
        }
    }

    @Test
    public void choosingAnotherSourceLoadsThatSiteOnTheNextRefresh() throws Exception {
        MainTabsActivity activity = start();
        Fragment top = page(activity, 0);
        waitFor(() -> shown(top).equals(TOP1));

        // the menu ids map to the site codes 0 en .. 5 it; es (1) is picked last
        Menu menu = shadowOf(activity).getOptionsMenu();
        // English is the checked source at start.
        assertTrue(menu.findItem(R.id.menu_online_fragment_type_en).isChecked());
        int[] ids = {R.id.menu_online_fragment_type_en, R.id.menu_online_fragment_type_pt, R.id.menu_online_fragment_type_ru,
                R.id.menu_online_fragment_type_de, R.id.menu_online_fragment_type_it, R.id.menu_online_fragment_type_es};
        String[] codes = {"0", "2", "3", "4", "5", "1"};
        for (int i = 0; i < ids.length; i++) {
            // Selection goes through onMenuItemSelected, so the activity's own handler runs as it
            // would for a tap.
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(ids[i]));
            assertTrue(menu.findItem(ids[i]).isChecked());
            // Each choice stores its site code at once.
            assertEquals(codes[i], PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString(activity.getString(R.string.settings_sources_key), null));
        }

        PtrFrameLayout f0 = top.getView().findViewById(R.id.product_grid_view_pullrefresh);
        pull(f0);
        // The refresh has already started when the finger lifts.
        assertTrue(f0.isRefreshing());
        waitFor(() -> shown(top).size() == 3);
        // The pull reloads page 0 from site 1, the source picked last, which has three manga.
        assertEquals(Arrays.asList("El Sol Rojo", "Noche de Lobos", "Mar Tranquilo"), shown(top));
    }

    @Test
    public void genresPageListsCountsAndOpensThatGenresLists() throws Exception {
        MainTabsActivity activity = start();
        // Page 5 is the genre list, a CatalogListFragment with its own grid id.
        Fragment genres = page(activity, 5);
        assertTrue(genres instanceof CatalogListFragment);
        waitFor(() -> shown(genres, R.id.catalog_grid_view).size() == 5);
        assertEquals(Arrays.asList("Action 3", "Comedy 3", "Drama 2", "Fantasy 2", "Romance 3"),
                shown(genres, R.id.catalog_grid_view));

        GridViewWithHeaderAndFooter grid = genres.getView().findViewById(R.id.catalog_grid_view);
        // Tapping the first genre, Action, must start CatalogActivity.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), intent.getComponent().getClassName());

        // The Online lists are settled before CatalogActivity is built in the same test.
        settle(activity);
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        Fragment tabs = catalog.getSupportFragmentManager().findFragmentById(R.id.activity_catalog_tabs);
        ViewPager pager = tabs.getView().findViewById(R.id.activity_catalog_tabs_viewpager);
        // The catalog shows five tabs, and the first one lists the three Action manga.
        assertEquals(5, pager.getAdapter().getCount());
        String tag = "android:switcher:" + pager.getId() + ":0";
        waitFor(() -> shown(tabs.getChildFragmentManager().findFragmentByTag(tag)).size() == 3);
        assertEquals(Arrays.asList("Moon Knight Tales", "Iron Garden", "Wolf Road Academy"),
                shown(tabs.getChildFragmentManager().findFragmentByTag(tag)));
    }

    @Test
    public void failedResponsesStopTheSpinners() throws Exception {
        // API_SITES is static and shared by all tests, so the address is saved here and restored
        // in finally.
        String site0 = MainConfig.API_SITES[0];
        MainConfig.API_SITES[0] = "localhost:1";
        try {
            MainTabsActivity activity = start();
            Fragment top = page(activity, 0);
            PtrFrameLayout frame = top.getView().findViewById(R.id.product_grid_view_pullrefresh);
            // Waiting for the spinner to start and then to stop shows that the failed response
            // ends the refresh.
            waitFor(frame::isRefreshing);
            waitFor(() -> !frame.isRefreshing());
            assertTrue(shown(top).isEmpty());

            // Load-more after a failed first load also fails, ends with the all-loaded message and
            // adds no items.
            loadMore(top);
            waitFor(() -> footerText(top).equals("All the data has been loaded"));
            assertTrue(shown(top).isEmpty());

            Fragment genres = page(activity, 5);
            PtrFrameLayout genresFrame = genres.getView().findViewById(R.id.catalog_grid_view_pullrefresh);
            // The genres page also loads from site 0, so its pull fails the same way and leaves
            // the grid empty.
            pull(genresFrame);
            waitFor(genresFrame::isRefreshing);
            waitFor(() -> !genresFrame.isRefreshing());
            assertTrue(shown(genres, R.id.catalog_grid_view).isEmpty());
        } finally {
            MainConfig.API_SITES[0] = site0;
        }
    }
}
