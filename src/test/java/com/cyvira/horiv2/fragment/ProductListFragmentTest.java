/*
 * Checks that the list-row product fragment loads the first page for the grs main item, appends a
 * page, and opens the detail screen for a tapped row. Row-reading, paging and cover checks are
 * borrowed from OnlineFragmentTest, so both variants are held to the same behaviour.
 */
package com.cyvira.horiv2.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.activity.ProductInfoActivity;
import com.cyvira.horiv2.rest.MangaRest;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The list-row variant loads, pages and opens a manga in a plain AppCompat activity. */
public class ProductListFragmentTest extends AppTestBase {

    @Test
    public void listRowsLoadPagesAndOpenTheManga() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putSerializable(ProductListFragment.ARG_ITEM_ID, new MainConfig.MainItem(MainConfig.grsMainItem, ""));
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view exists for the polling and
        // the grid lookup below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The first page yields 8 rows, and one more page grows the list to exactly 9.
        waitFor(() -> OnlineFragmentTest.shown(fragment).size() == 8);
        assertEquals("Autumn Letters", OnlineFragmentTest.shown(fragment).get(0));
        OnlineFragmentTest.loadMore(fragment);
        waitFor(() -> OnlineFragmentTest.shown(fragment).size() == 9);
        assertEquals("Wolf Road Academy", OnlineFragmentTest.shown(fragment).get(8));
        // Scrolls or rebinds cells through the shared helper to confirm that a reused row clears
        // its previous cover image.
        OnlineFragmentTest.recycledCellDropsItsCover(fragment);

        GridViewWithHeaderAndFooter grid = fragment.getView().findViewById(R.id.product_grid_view);
        // Clicking position 1 of the grid is expected to open the second shown row, "Blue Harbor
        // Days".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Robolectric records the started intent instead of launching it, so the target class and
        // the serialized manga extra can be read back.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Blue Harbor Days", ((MangaRest.MangaInfo) intent.getSerializableExtra(ProductInfoActivity.ARG_ITEM_ID)).name);
    }
}
