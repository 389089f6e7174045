/*
 * Starts the main tab screen and steps through its four tabs, checking that each tag hosts its
 * fragment class. It also listens on the default EventBus until a STATUS_MISC UIEvent is posted
 * after start-up.
 */
package com.cyvira.horiv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;

import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.event.UIEvent;
import com.cyvira.horiv2.fragment.FavoriteGridFragment;
import com.cyvira.horiv2.fragment.ManageFragment;
import com.cyvira.horiv2.fragment.OnlineFragment;
import com.cyvira.horiv2.fragment.SearchFragment;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTabsActivityTest extends AppTestBase {

    /** Records the UIEvents posted on the bus. */
    public static class UIEvents {
        /**
         * A copy-on-write list lets events be added from any thread while waitFor reads it on the
         * test thread.
         */
        public final List<Integer> types = new CopyOnWriteArrayList<>();

        /**
         * EventBus 2 finds subscriber methods by the name onEvent and their parameter type, so
         * this receives each UIEvent posted after registration.
         */
        public void onEvent(UIEvent event) {
            types.add(event.getType());
        }
    }

    @Test
    public void startOpensFourTabsOnOnlineAndChecksForUpgrade() throws Exception {
        UIEvents events = new UIEvents();
        EventBus.getDefault().register(events);
        MainTabsActivity activity = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals("online", tabHost.getCurrentTabTag());
        String[] tags = {"online", "search", "favorite", "user"};
        Class<?>[] fragments = {OnlineFragment.class, SearchFragment.class, FavoriteGridFragment.class, ManageFragment.class};
        for (int i = 0; i < tags.length; i++) {
            tabHost.setCurrentTab(i);
            // Copies into locals so that the lambda captures effectively final values instead of
            // the loop index.
            String tag = tags[i];
            Class<?> fragment = fragments[i];
            waitFor(() -> fragment.isInstance(activity.getSupportFragmentManager().findFragmentByTag(tag)));
            assertEquals(tag, tabHost.getCurrentTabTag());
        }
        // After the loop the last tab, user, is current, so its fragment has to be visible.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("user").isVisible());
        // The stand-in offers version 2, newer than this app's 1.
        waitFor(() -> events.types.contains(UIEvent.STATUS_MISC));
    }
}
