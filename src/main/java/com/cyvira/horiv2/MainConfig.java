/*
 * Constants and small value types shared by the jobs and the screens. API_SITES turns a site index
 * into the host and port that the jobs put into their URLs. The six MainItem templates in ITEMS
 * describe the list pages, and each list request copies one of them. The result holders carry the
 * API's code and msg; the jobs use code 0 for success and 1000 when the app itself failed.
 * MangaData keeps a manga's chapter list together with a cursor into it.
 */
package com.cyvira.horiv2;

import com.cyvira.horiv2.models.IHistory;
import com.cyvira.horiv2.rest.CatalogRest;
import com.cyvira.horiv2.rest.MangaRest;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class MainConfig {

    /** The manga API of each site (index = apisite), all served on this machine. */
    public static final String[] API_SITES = {
            "localhost:8700", "localhost:8701", "localhost:8702", "localhost:8703",
            "localhost:8704", "localhost:8705", "localhost:8706"};

    /**
     * Has as many entries as API_SITES.
     */
    public static final String[] API_TYPES = {"EN", "ES", "PT", "RU", "DE", "IT", "VIDEO"};

    public static final MainItem topMainItem = new MainItem("0", "Top", "_top");
    public static final MainItem hlstMainItem = new MainItem("1", "Hot", "_hlst");
    public static final MainItem lstMainItem = new MainItem("2", "Latest", "_lst");
    public static final MainItem grsMainItem = new MainItem("3", "A-Z", "_grs");
    public static final MainItem supMainItem = new MainItem("4", "Classic", "_sup");
    public static final MainItem genMainItem = new MainItem("5", "Genres", "_genres");

    /** In the order of OnlineFragment's pages. */
    public static final List<MainItem> ITEMS = Arrays.asList(topMainItem, hlstMainItem,
            lstMainItem, grsMainItem, supMainItem, genMainItem);

    /** One list query: the cgi on a site, the page to load and the keyword (genre or search). */
    public static class MainItem implements Serializable {
        public String id;
        public String content;
        public String cgi;
        /**
         * An index into API_SITES; 0 selects the first site.
         */
        public int site = 0;
        public int page = 1;
        /**
         * Sent as the keyword query parameter even when empty.
         */
        public String keyword = "";

        public MainItem(String id, String content, String cgi) {
            this.id = id;
            this.content = content;
            this.cgi = cgi;
        }

        /**
         * Copies id, content, cgi, site and page, and replaces only the keyword; MangaListJob
         * passes the item's own keyword to get a plain copy.
         */
        public MainItem(MainItem item, String keyword) {
            this(item.id, item.content, item.cgi);
            this.site = item.site;
            this.page = item.page;
            this.keyword = keyword;
        }
    }

    public static class CatalogResult {
        public int code;
        public String msg;
        public List<CatalogRest.CatalogInfo> cataloginfos;

        /**
         * With this constructor cataloginfos stays null.
         */
        public CatalogResult(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public CatalogResult(int code, String msg, List<CatalogRest.CatalogInfo> cataloginfos) {
            this(code, msg);
            this.cataloginfos = cataloginfos;
        }
    }

    public static class MangaListResult {
        /**
         * Either the API's own code or 1000 when the request or parsing failed in the app.
         */
        public int code;
        public String msg;
        public List<MangaRest.MangaInfo> mangainfos;

        public MangaListResult(int code, String msg, List<MangaRest.MangaInfo> mangainfos) {
            this.code = code;
            this.msg = msg;
            this.mangainfos = mangainfos;
        }
    }

    public static class MangaInfoResult {
        public int code;
        public String msg;
        /**
         * On failure this is the manga that was asked for, not one parsed from the API.
         */
        public MangaRest.MangaInfo mangainfo;

        public MangaInfoResult(int code, String msg, MangaRest.MangaInfo mangainfo) {
            this.code = code;
            this.msg = msg;
            this.mangainfo = mangainfo;
        }
    }

    /**
     * A manga, its chapters (newest first) and the chapter being read. The next chapter is the
     * newer one, at the lower index.
     */
    public static class MangaData implements Serializable {
        public MangaRest.MangaInfo mangainfo;
        public List<MangaRest.ChapterInfo> chapters;
        /**
         * Position in chapters of the chapter being read.
         */
        public int index;

        public MangaData(MangaRest.MangaInfo mangainfo, List<MangaRest.ChapterInfo> chapters, int index) {
            this.mangainfo = mangainfo;
            this.chapters = chapters;
            this.index = index;
        }

        /** Opens the chapter of the history, or the first (oldest) chapter without one. */
        public MangaData(MangaRest.MangaInfo mangainfo, List<MangaRest.ChapterInfo> chapters, IHistory history) {
            // Starts at the last (oldest) chapter. The loop only runs when a history exists, and a
            // later match overrides an earlier one. Example: chapters [Ch 4, Ch 3, Ch 2, Ch 1]
            // with history chapter "Ch 3" gives index 1; without a history the index is 3.
            this(mangainfo, chapters, chapters.size() - 1);
            for (int i = 0; history != null && i < chapters.size(); i++) {
                if (chapters.get(i).chapter.equals(history.chapter)) index = i;
            }
        }

        public MangaRest.ChapterInfo getCurrentChapter() {
            return chapters.get(index);
        }

        public boolean moveToNextChapter() {
            // Example: index 1 becomes 0 and the call returns true; at index 0 it returns false
            // and the index stays.
            if (index <= 0) return false;
            index--;
            return true;
        }

        public boolean moveToPrevChapter() {
            // At the oldest chapter (size - 1) it returns false without moving.
            if (index >= chapters.size() - 1) return false;
            index++;
            return true;
        }
    }
}
