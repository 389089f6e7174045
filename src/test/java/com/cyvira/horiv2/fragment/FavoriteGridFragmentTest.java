/*
 * Saves four favourites with a stale chapter count through DBAction, then opens MainTabsActivity
 * on its default favorite tab. It checks the grid's order, each sort menu item together with the
 * value it stores, and then a pull-to-refresh that fills in the chapter counts.
 * ProductInfoFragmentTest.topManga builds each MangaInfo; the first field of each row below is its
 * site index and the second its name. The shown helper reads the names from the grid's original
 * adapter, optionally with chapter_max, so the refresh result can be compared directly.
 */
package com.cyvira.horiv2.fragment;

import static com.cyvira.horiv2.fragment.ProductInfoFragmentTest.topManga;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.activity.MainTabsActivity;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.rest.MangaRest;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FavoriteGridFragmentTest extends AppTestBase {

    /**
     * Lists the names in adapter order, each followed by :chapter_max when asked, for example Iron
     * Garden:4000. Unlike the helpers in OnlineFragmentTest, this one expects the adapter to
     * exist.
     */
    private static List<String> shown(GridViewWithHeaderAndFooter grid, boolean withChapterMax) {
        ListAdapter adapter = grid.getOriginalAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            MangaRest.MangaInfo info = (MangaRest.MangaInfo) adapter.getItem(i);
            names.add(info.name + (withChapterMax ? ":" + info.chapter_max : ""));
        }
        return names;
    }

    @Test
    public void favoritesTabListsSortsSavesOrderAndPullRefreshesThroughMangaInfoJob() throws Exception {
        String[][] favorites = {{"0", "Silver Rain Cafe"}, {"1", "El Sol Rojo"}, {"0", "Iron Garden"}, {"0", "Moon Knight Tales"}};
        for (String[] favorite : favorites) {
            MangaRest.MangaInfo info = topManga(Integer.parseInt(favorite[0]), favorite[1]);
            info.chapter_max = 0; // stale until refreshed
            DBAction.saveMangaToFav(info);
        }
        MainTabsActivity activity = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        assertEquals("favorite", ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("favorite") instanceof FavoriteGridFragment
                && activity.getSupportFragmentManager().findFragmentByTag("favorite").getView() != null);
        FavoriteGridFragment fragment = (FavoriteGridFragment) activity.getSupportFragmentManager().findFragmentByTag("favorite");
        GridViewWithHeaderAndFooter grid = fragment.getView().findViewById(R.id.product_grid_view);
        // Before any menu choice the grid shows the favourites in the order they were saved.
        assertEquals(Arrays.asList("Silver Rain Cafe", "El Sol Rojo", "Iron Garden", "Moon Knight Tales"), shown(grid, false));

        int[] items = {R.id.settings_favoritesorder_type, R.id.settings_favoritesorder_name,
                R.id.settings_favoritesorder_lastupdate, R.id.settings_favoritesorder_default};
        // By type, the three site 0 manga come before El Sol Rojo from site 1.
        String[][] orders = {{"Iron Garden", "Moon Knight Tales", "Silver Rain Cafe", "El Sol Rojo"},
                {"El Sol Rojo", "Iron Garden", "Moon Knight Tales", "Silver Rain Cafe"},
                {"Silver Rain Cafe", "Iron Garden", "El Sol Rojo", "Moon Knight Tales"},
                {"Silver Rain Cafe", "El Sol Rojo", "Iron Garden", "Moon Knight Tales"}};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(Arrays.asList(orders[i]), shown(grid, false));
            // Each item stores its index at once: type 1, name 2, last update 3 and default 0,
            // which (i + 1) % 4 gives for i = 0 to 3.
            assertEquals(String.valueOf((i + 1) % 4), PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString(activity.getString(R.string.settings_favoritesorder_key), null));
        }
        // Sorting by name again fixes the order in which the refreshed list is compared.
        shadowOf(activity).clickMenuItem(R.id.settings_favoritesorder_name);

        PtrFrameLayout ptr = fragment.getView().findViewById(R.id.product_grid_view_pullrefresh);
        // A hand-made drag presses at y 100, moves to 700 in steps of 20 and releases, which
        // starts the refresh.
        long now = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        // The refresh replaces the zero chapter_max saved above with each manga's current value.
        waitFor(() -> shown(grid, true).equals(Arrays.asList(
                "El Sol Rojo:3000", "Iron Garden:4000", "Moon Knight Tales:3000", "Silver Rain Cafe:2000")));
        // The refresh also stores Iron Garden's chapters, four as on its detail page.
        assertEquals(4, DBAction.getChapterCount(topManga("Iron Garden")));
    }
}
