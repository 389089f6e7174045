/*
 * Robolectric tests of the chapter reader, run against the local API sites. The static helpers
 * imitate input: taps on the pager, key presses, seek bar steps and swipes. The tests then wait
 * through waitFor until the title and the "page/total" text show the expected page. They cover
 * opening from the info screen and resuming from history, and input that arrives before the page
 * list. They also cover right-to-left reading with its menus, and the limits at the first and last
 * chapter.
 */
package com.cyvira.horiv2.activity;

import static com.cyvira.horiv2.fragment.ProductInfoFragmentTest.openInfo;
import static com.cyvira.horiv2.fragment.ProductInfoFragmentTest.topManga;
import static com.cyvira.horiv2.fragment.ProductInfoFragmentTest.waitForChapters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.rest.MangaRest;
import com.cyvira.horiv2.view.BrowserViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.job.Utils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.reflect.Field;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class BrowserActivityTest extends AppTestBase {

    /** Builds the activity the given one started, as Android would. */
    static <T extends Activity> ActivityController<T> startedBy(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's list, so each call sees the
        // next activity started, and the assertion checks its class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible, as on a device.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static String pageText(Activity reader) {
        return ((TextView) reader.findViewById(R.id.browser_bottom_text)).getText().toString();
    }

    static void waitForPage(Activity reader, String title, String page) throws Exception {
        // getTitle returns a CharSequence, so contentEquals compares the text whatever its type.
        waitFor(() -> title.contentEquals(reader.getTitle()) && page.equals(pageText(reader)));
    }

    /** A single tap at the given fraction of the pager's width; the first one only hides the bars. */
    static void tap(Activity reader, float fraction) throws Exception {
        BrowserViewPager pager = reader.findViewById(R.id.browser_viewpager);
        long now = SystemClock.uptimeMillis();
        // The pager's width is 0 before layout, so the tap then lands at x 0.
        float x = pager.getWidth() * fraction;
        View.OnTouchListener listener = (View.OnTouchListener) reader;
        listener.onTouch(pager, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        // Release comes 10 ms after the press at the same point, so it counts as a tap rather than
        // a drag.
        listener.onTouch(pager, MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 100, 0));
        long confirmed = now + 400;
        // Moves the clock 400 ms past the press, so work the reader posts with a delay after the
        // tap runs before the caller checks the page.
        waitFor(() -> SystemClock.uptimeMillis() > confirmed);
    }

    static void key(Activity reader, int keyCode) {
        // Calls onKeyDown directly, without a matching key up.
        reader.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Drags the seek bar one step as a user would (D-pad), so the change counts as from the user. */
    static void seek(Activity reader, int keyCode) {
        // The key goes to the seek bar itself, which moves one step per D-pad press.
        reader.findViewById(R.id.browser_bottom_seekbar).onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    static void swipe(Activity reader, float fromX, float toX) {
        BrowserViewPager pager = reader.findViewById(R.id.browser_viewpager);
        long now = SystemClock.uptimeMillis();
        pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // A press and a release 10 ms apart at different x make a fast fling; toX below fromX
        // drags to the left.
        pager.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void chapterOpensOnApiPagesTurnsBothWaysMovesOnAndResumesFromHistory() throws Exception {
        MangaRest.MangaInfo info = topManga("Iron Garden");
        ActivityController<ProductInfoActivity> infoController =
                Robolectric.buildActivity(ProductInfoActivity.class, new Intent().putExtra(ProductInfoActivity.ARG_ITEM_ID, info)).setup();
        ProductInfoActivity infoActivity = infoController.get();
        // Waits until the info screen lists four chapters.
        waitForChapters(infoActivity, 4);
        infoActivity.findViewById(R.id.product_info_toppanel_favorite).performClick();
        // The favourite click writes the chapter rows in the background, so the test waits until
        // four are stored.
        waitFor(() -> DBAction.getChapterCount(info) == 4);
        // Waits for the grid to list four chapters again before its positions are used below.
        waitForChapters(infoActivity, 4);
        GridViewWithHeaderAndFooter grid = infoActivity.findViewById(R.id.product_info_view_grid);
        // Grid positions count the header rows first, each filling numColumns slots; + 2 selects
        // the third chapter. Example: 1 header and 3 columns give 3 + 2 = 5.
        int ch2 = grid.getHeaderViewCount() * grid.getNumColumns() + 2; // Ch 4, Ch 3, Ch 2, Ch 1
        grid.performItemClick(null, ch2, grid.getAdapter().getItemId(ch2));

        ActivityController<BrowserActivity> controller = startedBy(infoActivity, BrowserActivity.class);
        BrowserActivity reader = controller.get();
        // Ch 2 has three pages and opens on the first one.
        waitForPage(reader, "Ch 2", "1/3");
        tap(reader, 0.5f);
        // In the default mode a tap on the right side moves forward one page and a tap on the left
        // side moves back.
        tap(reader, 0.9f);
        assertEquals("2/3", pageText(reader));
        tap(reader, 0.1f);
        assertEquals("1/3", pageText(reader));
        // Volume up moves forward one page and volume down moves back.
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("2/3", pageText(reader));
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("1/3", pageText(reader));
        // Two steps to the right move from page 1 to page 3.
        seek(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        seek(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("3/3", pageText(reader));
        seek(reader, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("2/3", pageText(reader));
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        // Volume up reached 3/3, so this tap passes the last page and opens the next (newer)
        // chapter, Ch 3, at its first page.
        tap(reader, 0.9f);
        waitForPage(reader, "Ch 3", "1/2");
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        controller.pause().stop().destroy();
        // The reader is left on 2/2, and the history records the page from zero, so page 2 is
        // stored as 1.
        assertEquals(1, DBAction.getIHistory(info).getRemember());

        // Pause and resume make the info screen show the recorded chapter on its start button.
        infoController.pause().resume();
        TextView start = infoActivity.findViewById(R.id.product_info_toppanel_start);
        assertEquals("Go:Ch 3", start.getText().toString());
        start.performClick();
        // Starting again resumes at the stored page, shown as 2/2.
        waitForPage(startedBy(infoActivity, BrowserActivity.class).get(), "Ch 3", "2/2");
    }

    static String[] shownImages(Activity reader) throws Exception {
        Object adapter = ((BrowserViewPager) reader.findViewById(R.id.browser_viewpager)).getAdapter();
        // Reads the adapter's private "images" field by reflection, since it has no getter.
        Field images = adapter.getClass().getDeclaredField("images");
        images.setAccessible(true);
        return (String[]) images.get(adapter);
    }

    static MangaRest.MangaInfo apiManga(String name) throws Exception {
        // Fetches straight from the first site (index 0), with the space in the name encoded as
        // %20.
        return MangaRest.JsonToMangaInfo(new JSONObject(Utils.getProductApiResponse(
                "http://localhost:8700/_info/" + name.replace(" ", "%20"))).getJSONObject("mangainfo"), 0);
    }

    static ActivityController<BrowserActivity> buildReader(MangaRest.MangaInfo info, int index) {
        return Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra(BrowserActivity.ARG_ITEM_ID,
                new MainConfig.MangaData(info, info.chapterinfos, index))).setup();
    }

    /** Opens the reader on chapter index (newest first) of the manga as the API describes it. */
    static BrowserActivity openReader(String name, int index) throws Exception {
        return buildReader(apiManga(name), index).get();
    }

    /** Pages and history wait for the page list; until it arrives keys and taps turn nothing. */
    @Test
    public void keysTapsAndLeavingBeforeThePageListLoadsKeepTheSavedPage() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("settings_orientation", "1").commit();
        MangaRest.MangaInfo info = apiManga("Iron Garden");
        DBAction.saveMangaToFav(info);
        // Favourites the manga and records page 2 of chapter index 1.
        DBAction.recordHistory(info.chapterinfos.get(1), 2);
        // AsyncTask work is queued but not run, so the page list never arrives during this test.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ActivityController<BrowserActivity> controller = buildReader(info, 1);
        BrowserActivity reader = controller.get();
        // Waits for layout, so that tap fractions fall on real coordinates.
        waitFor(() -> reader.findViewById(R.id.browser_viewpager).getWidth() > 0);
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        tap(reader, 0.5f);
        tap(reader, 0.9f);
        // No page has been shown, so the page text is empty.
        assertEquals("", pageText(reader));
        controller.pause().stop().destroy();
        // Leaving before the list arrived keeps the stored page, 2.
        assertEquals(2, DBAction.getIHistory(info).getRemember());
    }

    @Test
    public void rightToLeftMirrorsPagerAndSeekBarAndEveryControlMovesOnePage() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("settings_orientation", "1").commit();
        // Index 3 is the oldest of four chapters, Ch 1, which has four pages.
        BrowserActivity reader = openReader("Iron Garden", 3);
        waitForPage(reader, "Ch 1", "1/4");
        BrowserViewPager pager = reader.findViewById(R.id.browser_viewpager);
        SeekBar seekBar = reader.findViewById(R.id.browser_bottom_seekbar);
        // In this mode the pager is mirrored: page p of 4 sits at item 4 - p, so page 1 is item 3
        // and page 4 is item 0; the seek bar uses the same positions.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, seekBar.getProgress());
        // The adapter's image list stays in page order, with page 1 first, although the pager
        // shows that page at its last item.
        assertTrue(shownImages(reader)[0].endsWith("/1.png"));
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("2/4", pageText(reader));
        // Moving forward lowers the item, here from 3 to 2.
        assertEquals(2, pager.getCurrentItem());
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("1/4", pageText(reader));
        tap(reader, 0.5f);
        // Taps are mirrored as well: the left side moves forward and the right side moves back.
        tap(reader, 0.1f);
        assertEquals("2/4", pageText(reader));
        tap(reader, 0.9f);
        assertEquals("1/4", pageText(reader));
        // D-pad left moves the mirrored seek bar forward one page.
        seek(reader, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("2/4", pageText(reader));
        assertEquals(2, pager.getCurrentItem());
        // Item 0 is the last page, so the text reads 4/4 and the progress is 0.
        pager.setCurrentItem(0);
        assertEquals("4/4", pageText(reader));
        assertEquals(0, seekBar.getProgress());

        shadowOf(reader).clickMenuItem(R.id.menu_browser_gesture);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(0);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(reader).getString("settings_orientation", null));
        // Choosing entry 0 saves "0" and rebuilds the reader with page 1 at item 0.
        waitFor(() -> pager.getCurrentItem() == 0 && "1/4".equals(pageText(reader)));
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        // In this mode moving forward raises the item, from 0 to 1.
        assertEquals(1, pager.getCurrentItem());

        shadowOf(reader).clickMenuItem(R.id.menu_browser_rotation);
        // The rotation item toggles: the first click locks the orientation with NOSENSOR, the
        // second releases it with UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, reader.getRequestedOrientation());
        shadowOf(reader).clickMenuItem(R.id.menu_browser_rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, reader.getRequestedOrientation());
    }

    @Test
    public void startWithoutHistoryOpensOldestChapterAndEndsMoveChaptersButKeepNoHistoryForOthers() throws Exception {
        MangaRest.MangaInfo info = topManga("Silver Rain Cafe");
        ProductInfoActivity infoActivity = openInfo(info);
        waitForChapters(infoActivity, 2);
        TextView start = infoActivity.findViewById(R.id.product_info_toppanel_start);
        // With no history the button reads "Start".
        assertEquals("Start", start.getText().toString());
        start.performClick();
        ActivityController<BrowserActivity> controller = startedBy(infoActivity, BrowserActivity.class);
        BrowserActivity reader = controller.get();
        // Starting without a history opens the oldest chapter, Ch 1, which has two pages.
        waitForPage(reader, "Ch 1", "1/2");
        tap(reader, 0.5f);
        tap(reader, 0.1f);
        // A back tap on the first page of the oldest chapter only shows a toast and stays on the
        // page.
        assertEquals("Begin of all", ShadowToast.getTextOfLatestToast());
        assertEquals("1/2", pageText(reader));
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        // Volume up reaches 2/2; a left swipe there opens Ch 2 at 1/3.
        swipe(reader, 200, 50);
        waitForPage(reader, "Ch 2", "1/3");
        // A right swipe on the first page of Ch 2 goes back to Ch 1, which opens at 1/2.
        swipe(reader, 50, 200);
        waitForPage(reader, "Ch 1", "1/2");
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        // Volume up reaches 2/2 again, and a right tap there opens Ch 2.
        tap(reader, 0.9f);
        waitForPage(reader, "Ch 2", "1/3");
        seek(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        seek(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        // At 3/3 of the newest chapter a forward tap only shows a toast.
        tap(reader, 0.9f);
        assertEquals("End of all", ShadowToast.getTextOfLatestToast());
        assertEquals("3/3", pageText(reader));
        controller.pause().stop().destroy();
        // The manga was never favourited, so leaving the reader stores no history.
        assertNull(DBAction.getIHistory(info));
    }
}
