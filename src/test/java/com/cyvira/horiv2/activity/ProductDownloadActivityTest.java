/*
 * Runs the download screen end to end against the manga API of site 0. Favourites are fetched and
 * saved, the screen is opened through the detail menu, and rows are marked by tapping or by Select
 * all under a chosen action radio, then carried out with Go. A row's status keeps the chapter
 * state in its low byte and the marked action in its high byte, and the tests wait for both the
 * database and the adapter to settle. Downloaded pages are then checked on disk and through the
 * reader, whose page order comes from the Base64 file names.
 */
package com.cyvira.horiv2.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.adapter.ProductDownloadDBAdapter;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.job.Utils;
import com.cyvira.horiv2.models.IChapter;
import com.cyvira.horiv2.rest.MangaRest;
import com.cyvira.horiv2.util.Base64;
import com.cyvira.horiv2.util.DownloadFile;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ProductDownloadActivityTest extends AppTestBase {

    private static final String NAME = "Moon Knight Tales";

    @Before
    public void grant() {
        // Runs before each test and grants both storage permissions on the shadow application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static MangaRest.MangaInfo fetch(String name) throws Exception {
        // Spaces in the name become %20 in the info URL; the reply's mangainfo object is converted
        // with site index 0.
        String body = Utils.getProductApiResponse("http://" + MainConfig.API_SITES[0] + "/_info/" + name.replace(" ", "%20"));
        return MangaRest.JsonToMangaInfo(new JSONObject(body).getJSONObject("mangainfo"), 0);
    }

    /**
     * Saves the manga to favourites and writes its chapter rows; ChangeStorageActivityTest uses
     * this as well.
     */
    static MangaRest.MangaInfo favourite(String name) throws Exception {
        MangaRest.MangaInfo info = fetch(name);
        DBAction.saveMangaToFav(info);
        DBAction.updateChapterList(info.chapterinfos);
        return info;
    }

    private static MangaRest.ChapterInfo chapter(MangaRest.MangaInfo info, String label) {
        // Returns the object from info's own list, so changes to it show in info.chapterinfos; an
        // unknown label fails the test with that label as the message.
        for (MangaRest.ChapterInfo c : info.chapterinfos) if (c.chapter.equals(label)) return c;
        throw new AssertionError(label);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KiB chunks until read returns -1, then closes the stream.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** Opens the download screen from the detail screen's menu. */
    private static ProductDownloadActivity openDownloads(MangaRest.MangaInfo info) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class).putExtra("item_id", info);
        ProductInfoActivity detail = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        shadowOf(detail).clickMenuItem(R.id.menu_product_info_download_action);
        // The test builds the next screen from the captured intent, so its extras are exactly what
        // the detail screen sent.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductDownloadActivity.class.getName(), next.getComponent().getClassName());
        ProductDownloadActivity activity = Robolectric.buildActivity(ProductDownloadActivity.class, next).setup().get();
        waitFor(() -> activity.findViewById(R.id.product_download_action_go) != null);
        return activity;
    }

    private static ProductDownloadDBAdapter rows(ProductDownloadActivity activity) {
        // The grid wraps its adapter to add headers and footers; getOriginalAdapter returns the
        // row adapter whose items carry status.
        return (ProductDownloadDBAdapter) ((GridViewWithHeaderAndFooter) activity.findViewById(R.id.product_info_view_grid)).getOriginalAdapter();
    }

    private static void click(ProductDownloadActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int background(ProductDownloadDBAdapter rows, int position) {
        // Builds a fresh row view for the position and returns the resource id of its background
        // drawable, which tells the row's state and mark apart.
        View row = rows.getView(position, null, new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
        return shadowOf(row.findViewById(R.id.product_info_item).getBackground()).getCreatedFromResId();
    }

    private static String[] shownPages(android.app.Activity reader) throws Exception {
        Object adapter = ((ViewPager) reader.findViewById(R.id.browser_viewpager)).getAdapter();
        if (adapter == null) return null;
        // The pager adapter keeps its file URIs in a private images field, read here by
        // reflection; null means there is no adapter yet, which callers poll on.
        Field images = adapter.getClass().getDeclaredField("images");
        images.setAccessible(true);
        return (String[]) images.get(adapter);
    }

    @Test
    public void downloadAllSavesEveryPageAndTheReaderOpensThem() throws Exception {
        MangaRest.MangaInfo info = favourite(NAME);
        ProductDownloadActivity activity = openDownloads(info);
        ProductDownloadDBAdapter rows = rows(activity);
        assertEquals(3, rows.getCount());

        // Go on one tapped chapter reloads the list; a tap after that marks another chapter.
        GridViewWithHeaderAndFooter grid = activity.findViewById(R.id.product_info_view_grid);
        // Each header row takes numColumns adapter positions, so this is the grid position of row
        // 0, and row 2 sits at first + 2.
        int first = grid.getHeaderViewCount() * grid.getNumColumns();
        grid.performItemClick(null, first + 2, 2);
        // 0x0100 is download action 1 in the high byte over state 0, a chapter that is not
        // downloaded yet.
        assertEquals(0x0100, rows.getItem(2).status);
        click(activity, R.id.product_download_action_go);
        waitFor(() -> rows.getCount() == 3 && (rows.getItem(2).status & 0xFF00) == 0);
        grid.performItemClick(null, first, 0);
        assertEquals(0x0100, rows.getItem(0).status);

        // Select all followed by Go downloads all three chapters; the test waits for state 3 first
        // in the database and then in the reloaded rows.
        click(activity, R.id.product_download_action_selectall);
        click(activity, R.id.product_download_action_go);
        waitFor(() -> {
            for (MangaRest.ChapterInfo c : info.chapterinfos) if (!DBAction.checkChapterStatus(c, 3)) return false;
            return true;
        });
        waitFor(() -> rows.getCount() == 3 && rows.getItem(0).status == 3 && rows.getItem(1).status == 3 && rows.getItem(2).status == 3);
        for (int i = 0; i < 3; i++) assertEquals(R.drawable.download_background, background(rows, i));

        for (MangaRest.ChapterInfo c : info.chapterinfos) {
            File dir = new File(Application.getInstance().getStoragePath(), ".mangashelf/0/" + NAME + "/" + c.chapter);
            String[] names = dir.list();
            assertEquals(c.total, names.length);
            // Each page file name decodes to a nonzero digit, then 000, then one page digit, so
            // every chapter here has fewer than ten pages.
            for (String name : names) assertTrue(name, new String(Base64.decode(name)).matches("[1-9]000[1-9]"));
        }

        // The reader opens Ch 3 from the downloaded files, in page order.
        MangaRest.ChapterInfo ch3 = chapter(info, "Ch 3");
        List<MangaRest.ChapterInfo> chapters = DBAction.getChapterList_toChapterInfo(info);
        // Index 0 of the stored newest-first chapter list is Ch 3, as asserted next.
        Intent read = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("item_id", new MainConfig.MangaData(info, chapters, 0));
        assertEquals("Ch 3", chapters.get(0).chapter);
        BrowserActivity reader = Robolectric.buildActivity(BrowserActivity.class, read).setup().get();
        waitFor(() -> shownPages(reader) != null);
        String[] pages = shownPages(reader);
        // The API's page list for Ch 3 gives the source URL of each page in order.
        JSONArray urls = new JSONObject(Utils.getProductApiResponse("http://" + MainConfig.API_SITES[0] + "/_c/Moon%20Knight%20Tales/Ch%203")).getJSONArray("pages");
        assertEquals(ch3.total, pages.length);
        for (int i = 0; i < pages.length; i++) {
            // Byte equality with the served page shows that the reader opens the downloaded files
            // in page order, not just the right number of them.
            assertArrayEquals(read(new URL(urls.getString(i)).openStream()),
                    Files.readAllBytes(new File(pages[i].substring("file://".length())).toPath()));
        }
    }

    @Test
    public void pauseAndDeleteApplyOnlyToTheirChapters() throws Exception {
        MangaRest.MangaInfo info = favourite(NAME);
        MangaRest.ChapterInfo ch1 = chapter(info, "Ch 1"), ch2 = chapter(info, "Ch 2"), ch3 = chapter(info, "Ch 3");
        // Setup: Ch 3 is downloading (1), Ch 2 is downloaded (3) with one page file, and Ch 1
        // stays at 0; the rows then list Ch 3, Ch 2, Ch 1.
        DBAction.setChapterStatus(ch3, 1);
        DBAction.setChapterStatus(ch2, 3);
        File ch2dir = DownloadFile.getChapterDir(ch2);
        ch2dir.mkdirs();
        new FileOutputStream(new File(ch2dir, Base64.encode("10001".getBytes()))).close();
        ProductDownloadActivity activity = openDownloads(info);
        ProductDownloadDBAdapter rows = rows(activity);

        // Select all marks (action in the upper bits) only the chapters the chosen action applies to;
        // the marks of the action chosen before are gone.
        int[] radios = {R.id.product_download_radio_pause, R.id.product_download_radio_delete, R.id.product_download_radio_download};
        // Chapter states each action applies to, in radio order: pause takes 1, delete takes 3,
        // and download takes 0 or 2.
        int[][] applies = {{1}, {3}, {0, 2}};
        for (int a = 0; a < 3; a++) {
            click(activity, radios[a]);
            click(activity, R.id.product_download_action_selectall);
            // Action codes in the high byte are download 1, pause 2 and delete 3; for example
            // delete, a = 1, gives 3, so Ch 2 reads 0x0303.
            int action = a == 2 ? 1 : a + 2, marked = 0;
            for (int i = 0; i < rows.getCount(); i++) {
                int status = rows.getItem(i).status, state = status & 0xFF;
                boolean applicable = state == applies[a][0] || (applies[a].length > 1 && state == applies[a][1]);
                assertEquals(rows.getItem(i).chapter + " " + status, applicable ? action : 0, status >> 8);
                if (applicable) marked++;
            }
            // Each pass marks one row: Ch 3 for pause, Ch 2 for delete and Ch 1 for download.
            assertEquals(1, marked);
        }
        // Ch 1 is still marked for download from the last pass, so its row uses the action
        // background.
        assertEquals(R.drawable.download_action_background, background(rows, 2));

        // Pause: tapping the downloading row and Go turns it to paused.
        click(activity, R.id.product_download_radio_pause);
        GridViewWithHeaderAndFooter grid = activity.findViewById(R.id.product_info_view_grid);
        grid.performItemClick(null, grid.getHeaderViewCount() * grid.getNumColumns(), 0);
        // 0x0201 is pause action 2 over downloading state 1.
        assertEquals(0x0201, rows.getItem(0).status);
        click(activity, R.id.product_download_action_go);
        // Paused state 2 has to reach both the database and the reloaded row.
        waitFor(() -> DBAction.checkChapterStatus(ch3, 2) && rows.getItem(0).status == 2);
        assertEquals(R.drawable.pause_background, background(rows, 0));

        // Delete: the downloaded chapter goes back to 0 and CleanJob removes its folder.
        click(activity, R.id.product_download_radio_delete);
        click(activity, R.id.product_download_action_selectall);
        click(activity, R.id.product_download_action_go);
        waitFor(() -> DBAction.checkChapterStatus(ch2, 0) && !ch2dir.exists());
        // Ch 1 was already at 0 and the delete leaves it unchanged.
        assertTrue(DBAction.checkChapterStatus(ch1, 0));
    }

    @Test
    public void failedDownloadsEndPaused() throws Exception {
        MangaRest.MangaInfo info = favourite(NAME);
        // A chapter the stand-in does not know: no page list.
        MangaRest.ChapterInfo unknown = chapter(info, "Ch 1");
        // Renaming info's own Ch 1 entry also changes info.chapterinfos; updateChapterList then
        // stores it as chapter Ch 9 numbered 9000.
        unknown.chapter = "Ch 9";
        unknown.chapter_num = 9000;
        List<MangaRest.ChapterInfo> extra = new ArrayList<>();
        extra.add(unknown);
        DBAction.updateChapterList(extra);
        // Pages that cannot be saved: the storage path is a plain file.
        File blocked = File.createTempFile("blocked", "");
        // createTempFile makes an ordinary file, so nothing below this path can become a
        // directory.
        Application.getInstance().setStoragePath(blocked.getPath());
        ProductDownloadActivity activity = openDownloads(info);
        click(activity, R.id.product_download_action_selectall);
        click(activity, R.id.product_download_action_go);
        // Both kinds of failure have to leave every chapter in the database at paused state 2.
        waitFor(() -> {
            for (IChapter c : DBAction.getChapterList(info)) if (c.status != 2) return false;
            return true;
        });
    }

    @Test
    public void readerOrdersDownloadedPagesByTheNameAfterItsFirstDigit() throws Exception {
        MangaRest.MangaInfo info = favourite(NAME);
        MangaRest.ChapterInfo ch1 = chapter(info, "Ch 1");
        DBAction.setChapterStatus(ch1, 3);
        File dir = DownloadFile.getChapterDir(ch1);
        dir.mkdirs();
        for (int page = 1; page <= 12; page++) {  // names as DownloadJob gives them, leading digits against page order
            // Name digits: page 1 gives 80001, page 8 gives 10008, page 9 gives 90009 and page 12
            // gives 60012. Sorted as whole names they misorder, but after the first digit they run
            // from 0001 to 0012. Each file holds one byte, its page number.
            FileOutputStream out = new FileOutputStream(new File(dir, Base64.encode(String.valueOf((10 - (page % 9 + 1)) * 10000 + page).getBytes())));
            out.write(page);
            out.close();
        }
        List<MangaRest.ChapterInfo> chapters = DBAction.getChapterList_toChapterInfo(info);
        Intent read = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("item_id", new MainConfig.MangaData(info, chapters, chapters.size() - 1));
        BrowserActivity reader = Robolectric.buildActivity(BrowserActivity.class, read).setup().get();
        waitFor(() -> shownPages(reader) != null);
        String[] pages = shownPages(reader);
        assertEquals(12, pages.length);
        for (int i = 0; i < 12; i++) {
            // The i-th shown file has to hold byte i + 1, which checks the order through the file
            // contents.
            assertEquals(i + 1, Files.readAllBytes(new File(pages[i].substring("file://".length())).toPath())[0]);
        }
    }

    @Test
    public void downloadMenuOnANonFavouriteShowsTheAlert() throws Exception {
        MangaRest.MangaInfo info = fetch(NAME);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class).putExtra("item_id", info);
        ProductInfoActivity detail = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        shadowOf(detail).clickMenuItem(R.id.menu_product_info_download_action);
        // A manga not saved as a favourite gets no download screen; the detail screen shows the
        // alert string in a dialog instead.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(detail.getString(R.string.menu_product_info_download_alert), ((TextView) dialog.getContentView()).getText().toString());
    }
}
