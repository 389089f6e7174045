package com.cyvira.horiv2;

import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import com.cyvira.horiv2.activity.MainTabsActivity;
import com.cyvira.horiv2.rest.MangaRest;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): launches MainTabsActivity in Robolectric as Android would, waits
 * for the Online tab's first list from the API stand-in and prints what the screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainTabsActivity activity = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        waitFor(() -> {
            GridViewWithHeaderAndFooter grid = activity.findViewById(R.id.product_grid_view);
            return grid != null && grid.getOriginalAdapter() != null && grid.getOriginalAdapter().getCount() > 0;
        });
        ListAdapter adapter = ((GridViewWithHeaderAndFooter) activity.findViewById(R.id.product_grid_view)).getOriginalAdapter();
        StringBuilder shown = new StringBuilder("Started " + activity.getClass().getSimpleName()
                + ", tabs: Online, Search, Favorites, Manage\nOnline tab, first list (" + MainConfig.ITEMS.get(0).content + "):");
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.append("\n  ").append(((MangaRest.MangaInfo) adapter.getItem(i)).name);
        }
        System.out.println(shown);
        assertTrue(adapter.getCount() > 0);
    }
}
