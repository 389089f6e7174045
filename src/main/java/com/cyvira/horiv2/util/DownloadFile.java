/*
 * File helpers for downloaded manga. They build chapter and manga folders under the current
 * storage path, save one HTTP body to a file, delete or copy folder trees recursively and report
 * sizes in gigabytes. download and copyDirectory both use copy, which closes the streams it is
 * given.
 */
package com.cyvira.horiv2.util;

import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.rest.MangaRest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloaded files live under <storage>/.mangashelf/<apisite>/<name>/<chapter>.
 */
public class DownloadFile {
    /**
     * 1024^3 = 1,073,741,824 bytes; for example, 536,870,912 bytes become 0.5.
     */
    private static final double GB = 1024.0 * 1024.0 * 1024.0;

    public static File getMangaDir(MangaRest.MangaInfo mangaInfo) {
        // The storage path is read on every call, so a path changed in settings applies to later
        // calls. Example: storage /sdcard, apisite 0 and name "Iron Garden" give
        // /sdcard/.mangashelf/0/Iron Garden.
        return new File(new File(Application.getInstance().getStoragePath(), ".mangashelf"),
                mangaInfo.apisite + File.separator + mangaInfo.name);
    }

    public static File getChapterDir(MangaRest.ChapterInfo chapterInfo) {
        return new File(new File(Application.getInstance().getStoragePath(), ".mangashelf"),
                chapterInfo.apisite + File.separator + chapterInfo.name + File.separator + chapterInfo.chapter);
    }

    /**
     * Pictures and videos are saved the same way.
     */
    public static boolean getPic(String url, String path) {
        return download(url, path);
    }

    public static boolean getVideo(String url, String path) {
        return download(url, path);
    }

    /** Saves the body of a GET on url to path; a failed download leaves no file. */
    private static boolean download(String url, String path) {
        File file = new File(path);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any status other than 200 returns before the file is opened, so no file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            // If the parent folder does not exist, FileOutputStream throws and the method returns
            // false.
            copy(conn.getInputStream(), new FileOutputStream(file));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes whatever part of the body had been written before the error.
            file.delete();
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Closes both streams even when reading or writing fails, so callers hand over freshly opened
     * streams.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    public static boolean deleteDirectory(File dir) {
        // listFiles is null for a plain file or an unreadable folder; then only dir itself is
        // deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) deleteDirectory(f);
                else f.delete();
            }
        }
        // Only the top-level result is returned: if a child could not be deleted, the folder is
        // not empty and this gives false.
        return dir.delete();
    }

    public static void copyDirectory(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            // An existing destination folder is merged into; files with the same name are
            // overwritten.
            if (!dst.isDirectory() && !dst.mkdirs()) throw new IOException("Cannot create " + dst);
            String[] children = src.list();
            if (children == null) throw new IOException("Cannot read " + src);
            for (String child : children) {
                copyDirectory(new File(src, child), new File(dst, child));
            }
        } else {
            // FileOutputStream truncates an existing destination file.
            copy(new FileInputStream(src), new FileOutputStream(dst));
        }
    }

    /** Size of the folder's files, in gigabytes. */
    public static double getFolderdiskSize(File dir) {
        return folderBytes(dir) / GB;
    }

    private static long folderBytes(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            // Only file lengths are summed; the folder entries themselves add nothing.
            for (File f : files) size += f.isDirectory() ? folderBytes(f) : f.length();
        }
        return size;
    }

    /** Free space where the path lies, in gigabytes. */
    public static double getFreediskSize(File path) {
        // getUsableSpace returns 0 when the path names no partition, for example a path that does
        // not exist.
        return path.getUsableSpace() / GB;
    }

    public static String getFreediskInfo(File path) {
        // Example: 3.456 gives "3.46G free"; the format uses the default locale, so the decimal
        // mark can be a comma.
        return String.format("%.2fG free", getFreediskSize(path));
    }
}
