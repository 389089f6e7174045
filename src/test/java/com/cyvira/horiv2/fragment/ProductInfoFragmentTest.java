/*
 * Tests the manga detail screen by pulling a manga from a site's top-list API response, opening
 * ProductInfoActivity with it and waiting until its chapter grid has loaded and the
 * pull-to-refresh header has closed. The favorite toggle is then checked end to end. A first click
 * stores the manga, its chapters and a push channel. A second click only asks for confirmation,
 * and confirming removes the favorite, chapters, reading history, channel and the manga's download
 * folder. The static helpers are public so other tests can reuse them.
 */
package com.cyvira.horiv2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.activity.ProductInfoActivity;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.job.Utils;
import com.cyvira.horiv2.rest.MangaRest;
import com.cyvira.horiv2.util.DownloadFile;
import com.parse.ParseInstallation;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ProductInfoFragmentTest extends AppTestBase {

    /** The manga as the Online grid passes it on: an entry of site 0's top list, no chapters. */
    public static MangaRest.MangaInfo topManga(String name) throws Exception {
        return topManga(0, name);
    }

    public static MangaRest.MangaInfo topManga(int site, String name) throws Exception {
        JSONArray list = new JSONObject(Utils.getProductApiResponse("http://localhost:870" + site + "/_top?page=1"))
                .getJSONArray("mangainfos");
        for (int i = 0; i < list.length(); i++) {
            // Returns the first entry whose name matches, so duplicate names resolve to the
            // earliest in the list.
            if (list.getJSONObject(i).getString("name").equals(name)) return MangaRest.JsonToMangaInfo(list.getJSONObject(i), site);
        }
        // Fails the test with the missing name rather than returning null.
        throw new AssertionError(name);
    }

    public static ProductInfoActivity openInfo(MangaRest.MangaInfo info) {
        return Robolectric.buildActivity(ProductInfoActivity.class,
                new Intent().putExtra(ProductInfoActivity.ARG_ITEM_ID, info)).setup().get();
    }

    /** Waits for the chapter grid to hold n cells with the pull-to-refresh header closed again. */
    public static void waitForChapters(ProductInfoActivity activity, int n) throws Exception {
        PtrFrameLayout ptr = activity.findViewById(R.id.product_info_view_pullrefresh);
        // Both conditions are needed: the cell count can reach n while the refresh header is still
        // open, which is detected by the content view's top not yet being back at the layout's top
        // padding.
        waitFor(() -> chapterCells(activity) == n && ptr.getContentView().getTop() == ptr.getPaddingTop());
    }

    public static int chapterCells(ProductInfoActivity activity) {
        GridViewWithHeaderAndFooter grid = activity.findViewById(R.id.product_info_view_grid);
        // Returns -1 before any adapter is attached, so waiting for 0 chapters cannot pass before
        // the grid has loaded.
        return grid.getOriginalAdapter() == null ? -1 : grid.getOriginalAdapter().getCount();
    }

    @Test
    public void favoriteItStoresMangaChaptersAndChannelThenConfirmedRemovalDeletesAll() throws Exception {
        MangaRest.MangaInfo info = topManga("Iron Garden");
        ProductInfoActivity activity = openInfo(info);
        waitForChapters(activity, 4);
        TextView favorite = activity.findViewById(R.id.product_info_toppanel_favorite);
        assertEquals("Favorite it", favorite.getText().toString());

        favorite.performClick();
        assertEquals("Favorited", favorite.getText().toString());
        assertTrue(DBAction.checkMangaInFav(info));
        assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains("x0xxIronGarden"));
        // Chapter rows are written after the click returns, so this polls the database count and
        // confirms the grid still shows 4 cells.
        waitFor(() -> DBAction.getChapterCount(info) == 4 && chapterCells(activity) == 4);
        assertEquals("Ch 4", DBAction.getChapterList(info).get(0).chapter);

        // Gives the manga a history entry on its second stored chapter so the removal has history
        // to clear.
        DBAction.recordHistory(DBAction.getChapterList_toChapterInfo(info).get(1), 1);
        File dir = DownloadFile.getMangaDir(info);
        // mkdirs returns true only when the folder is newly created, so a leftover folder from an
        // earlier run fails here.
        assertTrue(new File(dir, "Ch 3").mkdirs());
        favorite.performClick();
        // The second click only opens a confirmation dialog, so the favorite must still exist
        // until it is confirmed.
        assertTrue(DBAction.checkMangaInFav(info));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(DBAction.checkMangaInFav(info));
        assertEquals(0, DBAction.getChapterCount(info));
        assertNull(DBAction.getIHistory(info));
        assertEquals("Favorite it", favorite.getText().toString());
        assertFalse(ParseInstallation.getCurrentInstallation().getList("channels").contains("x0xxIronGarden"));
        // The folder is deleted after the database rows, so this is polled instead of asserted at
        // once.
        waitFor(() -> !dir.exists());
    }
}
