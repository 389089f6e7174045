package com.cyvira.horiv2;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.widget.ListAdapter;

import com.cyvira.horiv2.activity.MainTabsActivity;
import com.cyvira.horiv2.rest.MangaRest;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): launches MainTabsActivity in Robolectric as Android would, waits
 * for the Online tab's first list from the API stand-in and prints what the screen holds: each tab
 * by its tab host tag with the title it shows when selected, the selected tab, and that list.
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
        FragmentTabHost tabs = activity.findViewById(android.R.id.tabhost);
        int selected = tabs.getCurrentTab();
        StringBuilder shown = new StringBuilder("Started " + activity.getClass().getSimpleName() + ", tabs:");
        // Robolectric's tab host keeps the tab specs, not indicator views: a tab index past the
        // last one has no tag.
        for (int i = 0; ; i++) {
            tabs.setCurrentTab(i);
            String tag = tabs.getCurrentTabTag();
            if (tag == null) break;
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                    && activity.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
            shown.append("\n  ").append(tag).append(": ").append(activity.getSupportActionBar().getTitle());
        }
        tabs.setCurrentTab(selected);
        shown.append("\nSelected tab: ").append(tabs.getCurrentTabTag())
                .append("\nOnline tab, first list (").append(MainConfig.ITEMS.get(0).content).append("):");
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.append("\n  ").append(((MangaRest.MangaInfo) adapter.getItem(i)).name);
        }
        System.out.println(shown);
        assertTrue(adapter.getCount() > 0);
    }
}
