/*
 * Feeds Parse push payloads, as JSON in the com.parse.Data extra, into the main tab screen and
 * checks how it reacts to each type. An update refreshes a favourite manga and its chapters, a
 * promot shows a dialog that opens a link, a mangaofday opens the detail screen, and malformed or
 * unmatched payloads are dropped. It also checks that the manifest routes Parse's OPEN broadcast
 * to Parse's receiver, which starts the main tabs with the payload, and that the web screen loads
 * its URL.
 */
package com.cyvira.horiv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.rest.MangaRest;
import com.parse.ParsePushBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Push payloads handed to MainTabsActivity, Parse's OPEN receiver, and the web page screen (WebActivity). */
public class MainTabsPushTest extends AppTestBase {

    /**
     * Builds the activity from a launch intent that carries the payload, the same shape the OPEN
     * receiver produces in the test below.
     */
    private static MainTabsActivity start(String data) {
        Intent intent = new Intent(Application.getInstance(), MainTabsActivity.class).putExtra("com.parse.Data", data);
        return Robolectric.buildActivity(MainTabsActivity.class, intent).setup().get();
    }

    /**
     * A minimal favourite with a placeholder detail, no photo and no chapters, so a refresh shows
     * up in the click count and the chapter count.
     */
    private static MangaRest.MangaInfo manga(String name, int click) {
        MangaRest.MangaInfo info = new MangaRest.MangaInfo();
        info.name = name;
        info.detail = "old";
        info.photo = "";
        info.click = click;
        info.chapterinfos = new ArrayList<>();
        return info;
    }

    @Test
    public void updateRefreshesKnownManga() throws Exception {
        DBAction.saveMangaToFav(manga("Moon Knight Tales", 1));
        start("{\"type\":\"update\",\"apisite\":0,\"name\":\"Moon Knight Tales\",\"chapter\":\"Ch 3\"}");
        // The manga is read back from the database so that the chapter count queries the stored
        // row.
        MangaRest.MangaInfo info = DBAction.getManga_toMangaInfo(0, "Moon Knight Tales");
        // The job stores the manga first and then its chapters one by one.
        waitFor(() -> DBAction.getChapterCount(info) == 3);
        // The click of 1 saved above is replaced by 950, so the manga row itself was rewritten;
        // the chapter list comes back newest first.
        assertEquals(950, DBAction.getManga(0, "Moon Knight Tales").getClick());
        assertEquals("Ch 3", DBAction.getChapterList(info).get(0).getChapter());
    }

    @Test
    public void promotDialogOpensUrl() throws Exception {
        MainTabsActivity activity = start("{\"type\":\"promot\",\"title\":\"News\",\"msg\":\"Read more\",\"url\":\"http://localhost:8700/x\"}");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("News", dialog.getTitleView().getText().toString());
        assertEquals("Read more", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button fires an ACTION_VIEW intent whose data is the payload's url.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("http://localhost:8700/x"), next.getData());
    }

    @Test
    public void mangaOfDayOpensDetail() throws Exception {
        MainTabsActivity activity = start("{\"type\":\"mangaofday\",\"apisite\":0,\"name\":\"Moon Knight Tales\",\"detail\":\"d\","
                + "\"photo\":\"p\",\"total\":3,\"chapter_max\":3000,\"click\":950}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the payload as a serialized MangaInfo, with click and
        // chapter_max copied from the JSON.
        MangaRest.MangaInfo info = (MangaRest.MangaInfo) next.getSerializableExtra(ProductInfoActivity.ARG_ITEM_ID);
        assertEquals("Moon Knight Tales", info.name);
        assertEquals(950, info.click);
        assertEquals(3000, info.chapter_max);
    }

    @Test
    public void badJsonAndUnknownMangaAreDropped() throws Exception {
        // The second payload is well formed but names a manga that this test never saved.
        for (String data : new String[]{"{not json", "{\"type\":\"update\",\"apisite\":0,\"name\":\"Moon Knight Tales\",\"chapter\":\"Ch 3\"}"}) {
            MainTabsActivity activity = start(data);
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Each payload is consumed: the extra is gone from the intent, the activity keeps
            // running and nothing is started.
            assertNull(activity.getIntent().getStringExtra("com.parse.Data"));
        }
        // An update for an unknown manga must not insert that manga.
        assertEquals(0, DBAction.getMangaCount());
    }

    @Test
    public void parseOpenStartsMainTabsWithPayload() throws Exception {
        String data = "{\"type\":\"promot\",\"title\":\"t\",\"msg\":\"m\",\"url\":\"http://x\"}";
        Intent open = new Intent("com.parse.push.intent.OPEN").putExtra("com.parse.Data", data);
        List<Intent> started = new ArrayList<>();
        // TaskStackBuilder starts the stack through the context it is given.
        Context context = new ContextWrapper(Application.getInstance()) {
            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                // The override only records the intents, and the last one is the top of the built
                // stack.
                started.addAll(Arrays.asList(intents));
                return 0;
            }
        };
        // Resolving the OPEN action against this package's manifest shows that the broadcast
        // reaches Parse's receiver.
        String receiver = context.getPackageManager().queryBroadcastReceivers(new Intent(open).setPackage(context.getPackageName()), 0)
                .get(0).activityInfo.name;
        assertEquals(ParsePushBroadcastReceiver.class.getName(), receiver);
        new ParsePushBroadcastReceiver().onReceive(context, open);
        // The last intent of the stack is the activity that ends up on top.
        Intent next = started.get(started.size() - 1);
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(data, next.getStringExtra("com.parse.Data"));
    }

    @Test
    public void webActivityLoadsUrlAsTitle() throws Exception {
        String url = "http://localhost:8700/_genres";
        Intent intent = new Intent(Application.getInstance(), WebActivity.class).putExtra(WebActivity.ARG_ITEM_ID, url);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_webview)).getLastLoadedUrl());
        // The action bar title is the raw URL passed in ARG_ITEM_ID.
        assertEquals(url, activity.getSupportActionBar().getTitle().toString());
    }
}
