package com.cyvira.horiv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;

import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.fragment.FavoriteGridFragment;
import com.cyvira.horiv2.fragment.ManageFragment;
import com.cyvira.horiv2.fragment.OnlineFragment;
import com.cyvira.horiv2.fragment.SearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTabsActivityTest extends AppTestBase {

    @Test
    public void startOpensFourTabsOnOnline() throws Exception {
        MainTabsActivity activity = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals("online", tabHost.getCurrentTabTag());
        String[] tags = {"online", "search", "favorite", "user"};
        Class<?>[] fragments = {OnlineFragment.class, SearchFragment.class, FavoriteGridFragment.class, ManageFragment.class};
        for (int i = 0; i < tags.length; i++) {
            tabHost.setCurrentTab(i);
            String tag = tags[i];
            Class<?> fragment = fragments[i];
            waitFor(() -> fragment.isInstance(activity.getSupportFragmentManager().findFragmentByTag(tag)));
            assertEquals(tag, tabHost.getCurrentTabTag());
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("user").isVisible());
    }
}
