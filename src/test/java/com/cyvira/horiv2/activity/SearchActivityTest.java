/*
 * Checks both entry points to search: the Search tab inside MainTabsActivity and the standalone
 * SearchActivity. Each test clicks submit with an empty field and asserts that nothing was
 * started, then types a keyword and inspects the SearchResultActivity intent. The tab test also
 * builds that result activity and waits for its grid, reading the names through
 * OnlineFragmentTest.shown.
 */
package com.cyvira.horiv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;

import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.fragment.OnlineFragmentTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Search: a keyword from the Search tab or SearchActivity lists the matching manga; empty input starts nothing. */
public class SearchActivityTest extends AppTestBase {

    @Test
    public void searchTabKeywordShowsTheMatchingManga() throws Exception {
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        // Settles the Online lists before the tab switch, because this test later builds a second
        // activity.
        OnlineFragmentTest.settle(tabs);
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The switch to index 1 must bring up the fragment tagged search, and that fragment's view
        // is created later, so both are polled.
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("search") != null
                && tabs.getSupportFragmentManager().findFragmentByTag("search").getView() != null);
        Fragment search = tabs.getSupportFragmentManager().findFragmentByTag("search");
        search.getView().findViewById(R.id.activity_search_submit).performClick();
        // getNextStartedActivity also removes the intent it returns, so the check after the
        // keyword sees only the intent from that click.
        assertNull(shadowOf(tabs).getNextStartedActivity());

        ((EditText) search.getView().findViewById(R.id.activity_search_text)).setText("road");
        search.getView().findViewById(R.id.activity_search_submit).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());

        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        Fragment grid = results.getSupportFragmentManager().findFragmentById(R.id.activity_searchresult);
        // The keyword road matches two manga, which appear in this order.
        waitFor(() -> OnlineFragmentTest.shown(grid).size() == 2);
        assertEquals(Arrays.asList("Paper Lantern Road", "Wolf Road Academy"), OnlineFragmentTest.shown(grid));
    }

    @Test
    public void searchActivityStartsResultsOnlyForAKeyword() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.findViewById(R.id.activity_search_submit).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.activity_search_text)).setText("star");
        activity.findViewById(R.id.activity_search_submit).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        // The keyword travels unchanged as a serializable extra under ARG_ITEM_ID.
        assertEquals("star", intent.getSerializableExtra(SearchResultActivity.ARG_ITEM_ID));
    }
}
