/*
 * Exercises the screen that moves downloaded chapters to a new storage path, which is opened with
 * the target path as its item_id extra. The success test seeds one three-byte page under the old
 * path and waits for the check to reveal the confirm button. It then confirms and checks that the
 * file moved, the old tree is gone and chapter folders resolve under the new path. The refusal
 * test checks the fixed messages for an unchanged path and for a chapter that is still
 * downloading.
 */
package com.cyvira.horiv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvira.horiv2.AppTestBase;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.rest.MangaRest;
import com.cyvira.horiv2.util.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChangeStorageActivityTest extends AppTestBase {

    private static ChangeStorageActivity open(String newPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeStorageActivity.class).putExtra("item_id", newPath);
        return Robolectric.buildActivity(ChangeStorageActivity.class, intent).setup().get();
    }

    /**
     * Reads the progress and result text that the activity writes into its message view.
     */
    private static String message(ChangeStorageActivity activity) {
        return ((TextView) activity.findViewById(R.id.changestorage_msg)).getText().toString();
    }

    @Test
    public void confirmMovesTheDataAndSwitchesTheStoragePath() throws Exception {
        String oldPath = Application.getInstance().getStoragePath();
        File page = new File(oldPath, ".mangashelf/0/Moon Knight Tales/Ch 1/MTAwMDE=");
        page.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(page);
        out.write(new byte[]{1, 2, 3});
        out.close();
        File newDir = Files.createTempDirectory("newstorage").toFile();

        ChangeStorageActivity activity = open(newDir.getPath());
        View confirm = activity.findViewById(R.id.changestorage_confirm);
        // The confirm button turns visible once the check has passed, so waiting on it also waits
        // for the message asserted below.
        waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        assertEquals(oldPath, ((TextView) activity.findViewById(R.id.changestorage_olddir)).getText().toString());
        assertEquals(newDir.getPath(), ((TextView) activity.findViewById(R.id.changestorage_newdir)).getText().toString());
        // Three bytes round to 0.00G; the free space depends on the host disk, so only its
        // two-decimal format is matched.
        assertTrue(message(activity), message(activity).matches("1. There are about 0.00G data need to be migrated\n"
                + "2. There are about \\d+\\.\\d\\dG free space in Storage Path\\(New\\)\n"));

        confirm.performClick();
        // Waiting on the application's storage path ensures the move and the switch have both
        // happened before any file is checked.
        waitFor(() -> newDir.getPath().equals(Application.getInstance().getStoragePath()));
        assertTrue(message(activity).endsWith("\nSccuess!"));
        File moved = new File(newDir, ".mangashelf/0/Moon Knight Tales/Ch 1/MTAwMDE=");
        assertEquals(3, Files.readAllBytes(moved.toPath()).length);
        assertFalse(new File(oldPath, ".mangashelf").exists());
        MangaRest.ChapterInfo chapter = new MangaRest.ChapterInfo();
        chapter.name = "Moon Knight Tales";
        chapter.chapter = "Ch 1";
        // getChapterDir now builds the chapter folder from the new storage path, the manga name
        // and the chapter label.
        assertEquals(moved.getParentFile(), DownloadFile.getChapterDir(chapter));
    }

    @Test
    public void refusesTheSamePathAndWhileChaptersDownload() throws Exception {
        String oldPath = Application.getInstance().getStoragePath();
        ChangeStorageActivity same = open(oldPath);
        // This is asserted right after setup with no wait, so the refusal is written during
        // start-up and the confirm button never appears.
        assertEquals("\nFailed! Storage Path(New) can not be the same as Storage Path(Old)\n", message(same));
        assertEquals(View.INVISIBLE, same.findViewById(R.id.changestorage_confirm).getVisibility());

        MangaRest.MangaInfo info = ProductDownloadActivityTest.favourite("Moon Knight Tales");
        // Status 1 marks the chapter as downloading, which blocks the move and leaves the storage
        // path unchanged.
        DBAction.setChapterStatus(info.chapterinfos.get(0), 1);
        File newDir = Files.createTempDirectory("newstorage").toFile();
        ChangeStorageActivity busy = open(newDir.getPath());
        assertEquals("Checking...\nMoon Knight Tales has 1 downloading chapters\n\nFailed! You must pause these downloading first\n", message(busy));
        assertEquals(View.INVISIBLE, busy.findViewById(R.id.changestorage_confirm).getVisibility());
        assertEquals(oldPath, Application.getInstance().getStoragePath());
    }
}
