/*
 * Turns a manga detail JSON object into a MangaInfo with a nested list of ChapterInfo. It also
 * copies fields between these Serializable transfer objects and the IManga and IChapter database
 * entities. The JSON keys depend on apiSite: for 6, the chapter data comes from keys named
 * "episode..." and each chapter's total is fixed at 1; every other site uses keys named
 * "chapter...". When a transfer object is turned into an entity, fields it does not carry get
 * fixed starting values.
 */
package com.cyvira.horiv2.rest;

import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.models.IChapter;
import com.cyvira.horiv2.models.IManga;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MangaRest {


    /**
     * The converters here always set chapterinfos to a list, possibly empty, never null.
     */
    public static class MangaInfo implements Serializable {
        public int apisite;
        public String name;
        public String detail;
        public String photo;
        public long lastupdate;
        public int total;
        public int chapter_max;
        public int click;
        public List<MangaRest.ChapterInfo> chapterinfos;
    }

    public static class ChapterInfo implements Serializable{
        public int apisite;
        public String name;
        public String chapter;
        public int chapter_num;
        public int total;
        public int click;

    }

    /**
     * Any JSONException, from a missing key or a type that cannot be coerced, discards the partly
     * filled object and returns null. apiSite is copied onto the manga and onto each chapter.
     */
    public static MangaInfo JsonToMangaInfo(JSONObject json, int apiSite){

        MangaInfo mangaDetailInfo = null;
        try {
            mangaDetailInfo = new MangaInfo();
            // For site 6, chapter_max comes from "episode_max" and the chapter list from
            // "episodeinfos".
            if(apiSite == 6){
                mangaDetailInfo.apisite = apiSite;
                mangaDetailInfo.name = json.getString("name");
                mangaDetailInfo.detail = json.getString("detail");
                mangaDetailInfo.photo = json.getString("photo");
                mangaDetailInfo.total = json.getInt("total");
                mangaDetailInfo.lastupdate = json.getLong("lastupdate");
                mangaDetailInfo.chapter_max = json.getInt("episode_max");
                mangaDetailInfo.click = json.getInt("click");
                if (json.has("episodeinfos")) {
                    // The list is fetched as a string and parsed into a JSONArray; any malformed
                    // element aborts the whole parse with null.
                    JSONArray array = new JSONArray(json.getString("episodeinfos"));
                    mangaDetailInfo.chapterinfos = new ArrayList<>(array.length());
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject chapter_obj = array.getJSONObject(index);
                        ChapterInfo chapterInfo = new ChapterInfo();
                        chapterInfo.apisite = apiSite;
                        chapterInfo.name = chapter_obj.getString("name");
                        chapterInfo.chapter = chapter_obj.getString("episode");
                        chapterInfo.chapter_num = chapter_obj.getInt("episode_num");
                        // Episode entries carry no total, so each chapter gets 1.
                        chapterInfo.total = 1;
                        chapterInfo.click = chapter_obj.getInt("click");
                        mangaDetailInfo.chapterinfos.add(chapterInfo);
                    }
                } else {
                    // A missing list key gives an empty list rather than null, so callers can
                    // iterate without a check.
                    mangaDetailInfo.chapterinfos = new ArrayList<>(0);
                }
            }else {
                mangaDetailInfo.apisite = apiSite;
                mangaDetailInfo.name = json.getString("name");
                mangaDetailInfo.detail = json.getString("detail");
                mangaDetailInfo.photo = json.getString("photo");
                mangaDetailInfo.total = json.getInt("total");
                mangaDetailInfo.lastupdate = json.getLong("lastupdate");
                // Other sites use "chapter_max", "chapterinfos", "chapter" and "chapter_num", and
                // read total per chapter from the JSON.
                mangaDetailInfo.chapter_max = json.getInt("chapter_max");
                mangaDetailInfo.click = json.getInt("click");
                if (json.has("chapterinfos")) {
                    JSONArray array = new JSONArray(json.getString("chapterinfos"));
                    mangaDetailInfo.chapterinfos = new ArrayList<>(array.length());
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject chapter_obj = array.getJSONObject(index);
                        ChapterInfo chapterInfo = new ChapterInfo();
                        chapterInfo.apisite = apiSite;
                        chapterInfo.name = chapter_obj.getString("name");
                        chapterInfo.chapter = chapter_obj.getString("chapter");
                        chapterInfo.chapter_num = chapter_obj.getInt("chapter_num");
                        chapterInfo.total = chapter_obj.getInt("total");
                        chapterInfo.click = chapter_obj.getInt("click");
                        mangaDetailInfo.chapterinfos.add(chapterInfo);
                    }
                } else {
                    mangaDetailInfo.chapterinfos = new ArrayList<>(0);
                }
            }
        }catch (JSONException ex){
            ex.printStackTrace();
            return null;
        }
        return mangaDetailInfo;
    }

    /**
     * Copies only the manga-level fields; chapterinfos starts empty because the entity holds no
     * chapters.
     */
    public static MangaInfo IMangaToMangaInfo(IManga mangaRead){
        MangaInfo mangaInfo = new MangaInfo();
        mangaInfo.apisite = mangaRead.apisite;
        mangaInfo.name = mangaRead.name;
        mangaInfo.detail = mangaRead.detail;
        mangaInfo.photo = mangaRead.photo;
        mangaInfo.lastupdate = mangaRead.lastupdate;
        mangaInfo.total = mangaRead.total;
        mangaInfo.chapter_max = mangaRead.chapter_max;
        mangaInfo.click = mangaRead.click;
        mangaInfo.chapterinfos = new ArrayList<>(0);
        return mangaInfo;
    }
    /**
     * The id is not assigned here, and updatetime starts at 0.
     */
    public static IManga MangaInfoToImanga(MangaInfo mangaInfo){
        IManga mangaWrite = new IManga();
        mangaWrite.apisite = mangaInfo.apisite;
        mangaWrite.name = mangaInfo.name;
        mangaWrite.detail = mangaInfo.detail;
        mangaWrite.photo = mangaInfo.photo;
        mangaWrite.lastupdate = mangaInfo.lastupdate;
        mangaWrite.total = mangaInfo.total;
        mangaWrite.chapter_max = mangaInfo.chapter_max;
        mangaWrite.click = mangaInfo.click;
        mangaWrite.updatetime = 0;
        return mangaWrite;
    }
    /**
     * Copies the six fields that both types share; the entity-only fields are dropped.
     */
    public static ChapterInfo IChapterToChapterInfo(IChapter chapterRead){
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.apisite = chapterRead.apisite;
        chapterInfo.name = chapterRead.name;
        chapterInfo.chapter = chapterRead.chapter;
        chapterInfo.chapter_num = chapterRead.chapter_num;
        chapterInfo.total = chapterRead.total;
        chapterInfo.click = chapterRead.click;
        return chapterInfo;
    }
    /**
     * Sets the fields ChapterInfo lacks: picnum 0, status STATUS_INTERNET, ctime the current time
     * in milliseconds, and updatetime and readtime 0.
     */
    public static IChapter ChapterInfoToIChapter(ChapterInfo chapterInfo){
        IChapter chapterWrite = new IChapter();
        chapterWrite.apisite = chapterInfo.apisite;
        chapterWrite.name = chapterInfo.name;
        chapterWrite.chapter = chapterInfo.chapter;
        chapterWrite.chapter_num = chapterInfo.chapter_num;
        chapterWrite.total = chapterInfo.total;
        chapterWrite.click = chapterInfo.click;
        chapterWrite.picnum = 0;
        chapterWrite.status = DBAction.STATUS_INTERNET;
        chapterWrite.ctime = System.currentTimeMillis();
        chapterWrite.updatetime = 0;
        chapterWrite.readtime = 0;
        return chapterWrite;
    }
}
