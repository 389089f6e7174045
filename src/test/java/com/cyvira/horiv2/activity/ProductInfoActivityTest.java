/*
 * Drives ProductInfoActivity under Robolectric and reads back what it shows through the two static
 * helpers below. The first test starts MainTabsActivity, waits for the first Online list, taps its
 * third cell and builds the detail activity from the captured intent. OnlineFragmentTest.settle
 * runs before that build. The second test points API site 6 at a closed port and builds the
 * activity straight from a MangaRest.MangaInfo extra. It then restores the real address before
 * pulling to refresh, and the finally block restores it again whatever happens, because
 * MainConfig.API_SITES is static state shared by every test.
 */
package com.cyvira.horiv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.fragment.OnlineFragmentTest;
import com.cyvira.horiv2.rest.MangaRest;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The detail screen of a manga that is not a favourite, its refresh and its failure path. */
public class ProductInfoActivityTest extends AppTestBase {

    /**
     * Reads the chapter labels from the grid's original adapter, the one without header and footer
     * wrappers, so positions match the data. A null adapter, as before the first load, gives an
     * empty list instead of an exception, so waitFor can poll this from the start.
     */
    static List<String> chapters(ProductInfoActivity activity) {
        ListAdapter a = ((GridViewWithHeaderAndFooter) activity.findViewById(R.id.product_info_view_grid)).getOriginalAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) shown.add(((MangaRest.ChapterInfo) a.getItem(i)).chapter);
        return shown;
    }

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    static String text(ProductInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAListedMangaShowsItsDetailAndChapters() throws Exception {
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        Fragment top = OnlineFragmentTest.page(tabs, 0);
        // The first Online page holds eight manga once loaded; clicking earlier would hit an empty
        // grid.
        waitFor(() -> OnlineFragmentTest.shown(top).size() == 8);
        GridViewWithHeaderAndFooter grid = top.getView().findViewById(R.id.product_grid_view);
        // Position 2 with id 2 is the third listed manga, Iron Garden in OnlineFragmentTest.TOP1,
        // which the detail assertions below depend on.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), intent.getComponent().getClassName());

        // The tab activity's lists must be idle before another activity is built and set up in the
        // same test.
        OnlineFragmentTest.settle(tabs);
        ProductInfoActivity activity = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        // Chapters arrive asynchronously and are listed newest first, so Ch 4 leads and the top
        // panel's maximum reads 4.
        waitFor(() -> chapters(activity).size() == 4);
        assertEquals(Arrays.asList("Ch 4", "Ch 3", "Ch 2", "Ch 1"), chapters(activity));
        assertEquals("Iron Garden", text(activity, R.id.product_info_toppanel_name));
        assertEquals("Ch.   4", text(activity, R.id.product_info_toppanel_chaptermax));
        assertEquals("Robots tend the last garden on a ruined earth.", text(activity, R.id.product_info_detail));
        assertEquals("Favorite it", text(activity, R.id.product_info_toppanel_favorite));
        // Tapping the synopsis opens a MaterialDialog whose content repeats the full text.
        activity.findViewById(R.id.product_info_detail).performClick();
        assertEquals("Robots tend the last garden on a ruined earth.",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    /**
     * A failed load (closed port, code 1000) stops the spinner; a pull then loads site 6, whose
     * fields are episode_max / episodeinfos (a missing key would drop the whole manga).
     */
    @Test
    public void failedLoadStopsTheSpinnerAndAPullLoadsTheVideoSitesEpisodes() throws Exception {
        // Built by hand with an empty chapter list, so the activity starts with nothing to show
        // and must fetch the chapters from site 6.
        MangaRest.MangaInfo info = new MangaRest.MangaInfo();
        info.apisite = 6;
        info.name = "Sky Pirates";
        info.detail = "";
        info.chapterinfos = new ArrayList<>();
        // Saved so that both the restore inside the try and the one in finally can put the real
        // address back.
        String site6 = MainConfig.API_SITES[6];
        MainConfig.API_SITES[6] = "localhost:1";
        try {
            ProductInfoActivity activity = Robolectric.buildActivity(ProductInfoActivity.class,
                    new Intent().putExtra(ProductInfoActivity.ARG_ITEM_ID, info)).setup().get();
            PtrFrameLayout frame = activity.findViewById(R.id.product_info_view_pullrefresh);
            // Waiting first for the spinner to start and then for it to stop proves the failure
            // callback ends the refresh, instead of the check passing before loading began.
            waitFor(frame::isRefreshing);
            waitFor(() -> !frame.isRefreshing());
            assertTrue(chapters(activity).isEmpty());

            // Restored before the pull so the refresh reaches the real site 6 data.
            MainConfig.API_SITES[6] = site6;
            OnlineFragmentTest.pull(frame);
            waitFor(() -> chapters(activity).size() == 3);
            // Episodes are listed newest first, like chapters.
            assertEquals(Arrays.asList("Ep 3", "Ep 2", "Ep 1"), chapters(activity));
        } finally {
            MainConfig.API_SITES[6] = site6;
        }
    }
}
