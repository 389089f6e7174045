/*
 * Static helpers over the greenDAO session from Application that keep favorite mangas, their
 * chapters and per-manga reading history. A manga is keyed by apisite plus name, and a chapter
 * also by its chapter string. Most methods first resolve the stored entity with getManga or
 * getChapter and return false, null, 0 or -1 when none exists. Entities and MangaRest info objects
 * are converted through MangaRest's converters. Adding or removing a favorite rebuilds the push
 * channel list with get_channels and saves it on the Parse installation.
 */
package com.cyvira.horiv2.db;

import android.util.Log;

import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.models.IChapter;
import com.cyvira.horiv2.models.IChapterDao;
import com.cyvira.horiv2.models.IHistory;
import com.cyvira.horiv2.models.IHistoryDao;
import com.cyvira.horiv2.models.IManga;
import com.cyvira.horiv2.models.IMangaDao;
import com.cyvira.horiv2.rest.MangaRest;
import com.parse.ParseInstallation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

public class DBAction {

    /**
     * Download states live in the low byte of a chapter's status; checkChapterStatus and
     * setChapterStatus mask with 0xFF before comparing against them.
     */
    public final static int STATUS_INTERNET = 0x00;
    public final static int STATUS_DOWNLOADING = 0x01;
    public final static int STATUS_PAUSED = 0x02;
    public final static int STATUS_DOWNLOAD = 0x03;

    /**
     * Action values are multiples of 0x100, so they sit above the low byte, and the 0xFF mask
     * drops them when states are compared.
     */
    public final static int STATUS_DOWNLOAD_ACTION = 0x100;
    public final static int STATUS_PAUSE_ACTION = 0x200;
    public final static int STATUS_DELETE_ACTION = 0x300;

    /**
     * Sort selectors for getMangaList; any other value falls back to the unordered query.
     */
    public final static int ORDER_BY_DEFAULT = 0x00;
    public final static int ORDER_BY_TYPE = 0x01;
    public final static int ORDER_BY_NAME = 0x02;
    public final static int ORDER_BY_LASTUPDATE = 0x03;

    // Get the favorite manga list form DB , set the flag is default
    public static List<IManga> getMangaList() {
        return getMangaList(ORDER_BY_DEFAULT);
    }
    /**
     * Each case runs a fresh query over all favorites: TYPE sorts by apisite then name, NAME by
     * name then apisite, and LASTUPDATE puts the newest first.
     */
    public static List<IManga> getMangaList(int sortFlage) {
        List<IManga> products = null;
        IMangaDao mIMangaDao = Application.getDaoSession().getIMangaDao();
        switch (sortFlage) {
            case ORDER_BY_DEFAULT: {
                products = mIMangaDao.queryBuilder().list();
            }
                break;
            case ORDER_BY_TYPE: {
                products = mIMangaDao.queryBuilder().orderAsc(IMangaDao.Properties.Apisite)
                        .orderAsc(IMangaDao.Properties.Name).list();
            }
                break;
            case ORDER_BY_NAME: {
                products = mIMangaDao.queryBuilder().orderAsc(IMangaDao.Properties.Name)
                        .orderAsc(IMangaDao.Properties.Apisite).list();
            }
                break;
            case ORDER_BY_LASTUPDATE: {
                products = mIMangaDao.queryBuilder().orderDesc(IMangaDao.Properties.Lastupdate)
                        .list();
            }
                break;
            default: {
                products = mIMangaDao.queryBuilder().list();
            }
                break;
        }
        return products;
    }

    public static List<MangaRest.MangaInfo> getMangaList_toMangaInfo() {
        return getMangaList_toMangaInfo(ORDER_BY_DEFAULT);
    }

    /**
     * Converts each entity with MangaRest.IMangaToMangaInfo and keeps the order chosen by
     * sortFlage.
     */
    public static List<MangaRest.MangaInfo> getMangaList_toMangaInfo(int sortFlage){
        List<IManga> mangas = getMangaList(sortFlage);
        List<MangaRest.MangaInfo> products = new ArrayList<MangaRest.MangaInfo>(mangas.size());
        for (IManga manga : mangas) {
            products.add(MangaRest.IMangaToMangaInfo(manga));
        }
        return products;
        
    }

    /**
     * Counts by loading every favorite row and taking the list size.
     */
    public static int getMangaCount() {
        IMangaDao mIMangaDao = Application.getDaoSession().getIMangaDao();
        List<IManga> products = mIMangaDao.queryBuilder().list();
        return products.size();
    }
    
    /**
     * One channel per favorite, built as "x" + apisite + "xx" + the name with every non-letter
     * removed, e.g. apisite 3 and "One Piece 2!" give "x3xxOnePiece". "MangaOfDay" is added only
     * when there are two or more favorites.
     */
    public static List<String> get_channels() {
        List<String> selected_channels = new ArrayList<String>();
        List<IManga> mFavList = getMangaList();
        for (IManga iManga : mFavList) {
            selected_channels.add("x" + iManga.getApisite() + "xx"
                    + iManga.getName().replaceAll("[^A-Za-z]+", ""));
        }
        if (mFavList.size() >= 2) {
            selected_channels.add("MangaOfDay");
        }

        // Adds one shard channel from 0 to 255, padded to four digits, e.g. 7 gives "Shard0007"; a
        // new number is drawn on every call.
        Random rand = new Random();
        int randomNum = rand.nextInt(256);
        String format = "0000";
        DecimalFormat df = new DecimalFormat(format);
        selected_channels.add("Shard" + df.format(randomNum));
        return selected_channels;
    }
    
    
    /**
     * When several rows match, the first returned is used; no match or a null name gives null.
     */
    public static IManga getManga(int apisite, String name) {
        if(name==null) return null;
        IMangaDao mIMangaDao = Application.getDaoSession().getIMangaDao();
        List<IManga> mangas = mIMangaDao.queryBuilder()
                .where(IMangaDao.Properties.Apisite.eq(apisite),IMangaDao.Properties.Name.eq(name))
                .list();
        if (mangas.size() > 0)
            return mangas.get(0);
        else
            return null;
    }
    public static MangaRest.MangaInfo getManga_toMangaInfo(int apisite, String name) {
        if(name==null) return null;
        IManga manga = getManga(apisite, name);
        if (manga != null) return MangaRest.IMangaToMangaInfo(manga);
        else return null;
        
    }  
    
    /**
     * These overloads only unpack apisite and name, returning null for a null argument.
     */
    public static IManga getManga(MangaRest.MangaInfo mangaInfo) {
        if(mangaInfo==null) return null;
        return getManga(mangaInfo.apisite, mangaInfo.name);
    }
    public static MangaRest.MangaInfo getManga_toMangaInfo(MangaRest.MangaInfo mangaInfo) {
        if(mangaInfo==null) return null;
        return getManga_toMangaInfo(mangaInfo.apisite, mangaInfo.name);
    }
    
    public static IManga getManga(MangaRest.ChapterInfo chapterInfo) {
        if(chapterInfo==null) return null;
        return getManga(chapterInfo.apisite, chapterInfo.name);
    }
    public static MangaRest.MangaInfo getManga_toMangaInfo(MangaRest.ChapterInfo chapterInfo) {
        if(chapterInfo==null) return null;
        return getManga_toMangaInfo(chapterInfo.apisite, chapterInfo.name);
    }
    
    
    // Check status of MangaInfo

    public static Boolean checkMangaInFav(int apisite, String name) {
        // Membership is just a successful getManga lookup, so a null name counts as not in
        // favorites.
        if(name==null) return false;
        if (getManga(apisite, name) != null) return true;
        else return false;
    }
    public static Boolean checkMangaInFav(MangaRest.MangaInfo mangaInfo) {
        if(mangaInfo==null) return false;
        return checkMangaInFav(mangaInfo.apisite, mangaInfo.name);
    }
    public static Boolean checkMangaInFav(MangaRest.ChapterInfo chapterInfo) {
        if(chapterInfo==null) return false;
        return checkMangaInFav(chapterInfo.apisite, chapterInfo.name);
    }

    // Favorite manga operate

    public static void saveMangaToFav(MangaRest.MangaInfo mangaInfo) {
        if(mangaInfo==null) return;
        // Inserts only when no row with the same apisite and name exists, so repeated saves add no
        // duplicate.
        if (!checkMangaInFav(mangaInfo)) {
            IMangaDao mIMangaDao = Application.getDaoSession().getIMangaDao();
            mIMangaDao.insert(MangaRest.MangaInfoToImanga(mangaInfo));
        }
        // The channel list is rebuilt and pushed even when the manga was already stored;
        // saveInBackground does not block the caller.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("channels", DBAction.get_channels());
        installation.saveInBackground();
    }

    public static void removeMangaFromFav(final MangaRest.MangaInfo mInfo) {
        if (mInfo == null) return;
        try {
            // Deletes the manga row and all of its chapter and history rows, matched by apisite
            // and name, in one transaction; the deletes run as SQL and do not detach entities
            // already loaded in the session.
            Application.getDaoSession().callInTx(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Application.getDaoSession().getIMangaDao()
                            .queryBuilder()
                            .where(IMangaDao.Properties.Apisite.eq(mInfo.apisite),
                                    IMangaDao.Properties.Name.eq(mInfo.name)).buildDelete()
                            .executeDeleteWithoutDetachingEntities();
                    Application.getDaoSession().getIChapterDao()
                            .queryBuilder()
                            .where(IChapterDao.Properties.Apisite.eq(mInfo.apisite),
                                    IChapterDao.Properties.Name.eq(mInfo.name)).buildDelete()
                            .executeDeleteWithoutDetachingEntities();
                    Application.getDaoSession().getIHistoryDao()
                            .queryBuilder()
                            .where(IHistoryDao.Properties.Apisite.eq(mInfo.apisite),
                                    IHistoryDao.Properties.Name.eq(mInfo.name)).buildDelete()
                            .executeDeleteWithoutDetachingEntities();
                    return true;
                }
            });
        } catch (Exception e) {
            // A failed transaction is only logged, and the channel update below still runs.
            Log.e("DBAction", e.getMessage());
        }
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("channels", DBAction.get_channels());
        installation.saveInBackground();
    }

    // Check MangaUpdatetime
    public static Boolean checkMangaUpdatetime(MangaRest.MangaInfo mangaInfo) {
        if(mangaInfo==null) return false;
        if (checkMangaInFav(mangaInfo)) {
            IManga mManga = getManga(mangaInfo);
            // Reports a refresh as needed when the stored time is more than 60,000 ms old or lies
            // in the future; a manga not in favorites always reports true.
            if (mManga.getUpdatetime() < System.currentTimeMillis() - 1000 * 60
                    ||mManga.getUpdatetime() > System.currentTimeMillis()) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stamps the current time only for favorites; other mangas are left alone.
     */
    public static void setMangaUpdatetime(MangaRest.MangaInfo mangaInfo) {
        if(mangaInfo==null) return;
        if (checkMangaInFav(mangaInfo)) {
            IMangaDao mIMangaDao = Application.getDaoSession().getIMangaDao();
            IManga mManga = getManga(mangaInfo);
            mManga.setUpdatetime(System.currentTimeMillis());
            mIMangaDao.update(mManga);
        }
    }
    public static long getMangaUpdatetime(MangaRest.MangaInfo mangaInfo) {
        // 0 stands for both null input and a manga not in favorites.
        if(mangaInfo==null) return 0L;
        if (checkMangaInFav(mangaInfo)) {
            return getManga(mangaInfo).getUpdatetime();
        }
        else return 0L;
    }
    // update Manga
    public static void updateManga(MangaRest.MangaInfo mangaInfo) {
        // Copies the server fields onto the stored favorite and stamps updatetime, which restarts
        // the 60-second window checkMangaUpdatetime uses; apisite and name stay as the key.
        if(mangaInfo==null) return;
        if (checkMangaInFav(mangaInfo)) {
            IMangaDao mIMangaDao = Application.getDaoSession().getIMangaDao();
            IManga mManga = getManga(mangaInfo);
            mManga.setDetail(mangaInfo.detail);
            mManga.setPhoto(mangaInfo.photo);
            mManga.setLastupdate(mangaInfo.lastupdate);
            mManga.setTotal(mangaInfo.total);
            mManga.setChapter_max(mangaInfo.chapter_max);
            mManga.setClick(mangaInfo.click);
            mManga.setUpdatetime(System.currentTimeMillis());
            mIMangaDao.update(mManga);
        }
    }
    //Chapter opr
    public static List<IChapter> getChapterList(final MangaRest.MangaInfo mangaInfo) {
        // Chapters of one manga, highest chapter_num first; mangaInfo must not be null because its
        // fields are read directly.
        return Application.getDaoSession().getIChapterDao()
                .queryBuilder()
                .where(IChapterDao.Properties.Apisite.eq(mangaInfo.apisite),
                        IChapterDao.Properties.Name.eq(mangaInfo.name)).orderDesc(IChapterDao.Properties.Chapter_num).list();
    }
    public static List<MangaRest.ChapterInfo> getChapterList_toChapterInfo(final MangaRest.MangaInfo mangaInfo) {
        List<IChapter> chapters=getChapterList(mangaInfo);
        List<MangaRest.ChapterInfo> products = new ArrayList<MangaRest.ChapterInfo>(chapters.size());
        for (IChapter iChapter : chapters) {
            products.add(MangaRest.IChapterToChapterInfo(iChapter));
        }
        return products;
    }
    
    

    public static int getChapterCount(MangaRest.MangaInfo mangaInfo) {
        return getChapterList( mangaInfo ).size();
    }
    /**
     * Counts chapters whose whole stored status equals stateStatus, without the 0xFF mask that
     * checkChapterStatus applies.
     */
    public static int getChapterCount(MangaRest.MangaInfo mangaInfo,int stateStatus) {
        return
        Application.getDaoSession().getIChapterDao()
        .queryBuilder().where(IChapterDao.Properties.Apisite.eq(mangaInfo.apisite),
                IChapterDao.Properties.Name.eq(mangaInfo.name),
                IChapterDao.Properties.Status.eq(stateStatus)).list().size();
    }

    /**
     * Matches apisite, name and chapter string, and returns the first match or null.
     */
    public static IChapter getChapter(MangaRest.ChapterInfo chapterInfo) {
        if(chapterInfo==null) return null;
        List<IChapter> chapters = Application.getDaoSession().getIChapterDao()
                .queryBuilder()
                .where(IChapterDao.Properties.Apisite.eq(chapterInfo.apisite), IChapterDao.Properties.Name.eq(chapterInfo.name), IChapterDao.Properties.Chapter.eq(chapterInfo.chapter)).list();
        if (chapters.size() > 0) return chapters.get(0);
        else return null;
    }
    

    /**
     * Each chapter gets its own transaction, so a failure is logged and the rest still run. The
     * check inside the transaction inserts only chapters not yet stored, so existing rows keep
     * their status, times and picnum.
     */
    public static void updateChapterList(List<MangaRest.ChapterInfo> chapterInfos) {
        final IChapterDao chapterDao = Application.getDaoSession().getIChapterDao();
        for (final MangaRest.ChapterInfo c : chapterInfos) {
            final IChapter chapter = MangaRest.ChapterInfoToIChapter(c);
            try {
                Application.getDaoSession().callInTx(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        if (getChapter(c) == null) {
                            chapterDao.insert(chapter);
                        }
                        return true;
                    }
                });
            } catch (Exception e) {
                Log.e("DBAction", e.getMessage());
            }
            
        }
    }
    public static Boolean checkChapterStatus(MangaRest.ChapterInfo chapterInfo,int stateStatus) {
        IChapter mIChapter = getChapter(chapterInfo);
        if (mIChapter == null) return false;
        // Only the low byte is compared, so a stored 0x103 still matches STATUS_DOWNLOAD (0x03); a
        // missing chapter gives false.
        if (( mIChapter.getStatus()&(0XFF) ) == stateStatus) return true;
        else return false;
    }

    public static Boolean setChapterStatus(MangaRest.ChapterInfo chapterInfo,int stateStatus) {
        IChapter mIChapter = getChapter(chapterInfo);
        if (mIChapter == null) return false;
        // Both branches store the new status; updatetime is stamped only when the chapter was
        // still in STATUS_INTERNET or STATUS_DOWNLOADING.
        if ((mIChapter.getStatus()&(0XFF) ) == STATUS_INTERNET || (mIChapter.getStatus()&(0XFF) ) == STATUS_DOWNLOADING) {
            IChapterDao chapterDao = Application.getDaoSession().getIChapterDao();
            mIChapter.setStatus(stateStatus);
            mIChapter.setUpdatetime(System.currentTimeMillis());
            chapterDao.update(mIChapter);
        } else {
            IChapterDao chapterDao = Application.getDaoSession().getIChapterDao();
            mIChapter.setStatus(stateStatus);
            chapterDao.update(mIChapter);
        }
        return true;
    }

    /**
     * Returns the raw stored status, high bits included, or -1 when the chapter is not stored.
     */
    public static int getChapterStatus(MangaRest.ChapterInfo chapterInfo) {
        IChapter mIChapter = getChapter(chapterInfo);
        if (mIChapter == null) return -1;
        return mIChapter.getStatus();
    }

    // Check ChapterReadtime
    public static Boolean checkChapterReadtime(MangaRest.ChapterInfo chapterInfo) {
        IChapter mIChapter = getChapter(chapterInfo);
        if (mIChapter == null) return false;
        // Only a positive readtime counts; zero means setChapterReadtime has not stamped it.
        if (mIChapter.getReadtime() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void setChapterReadtime(MangaRest.ChapterInfo chapterInfo) {
        IChapter mIChapter = getChapter(chapterInfo);
        if (mIChapter == null) return;
        IChapterDao chapterDao = Application.getDaoSession().getIChapterDao();
        mIChapter.setReadtime(System.currentTimeMillis());
        chapterDao.update(mIChapter);
    }

    public static Boolean checkChapterCtime(MangaRest.ChapterInfo chapterInfo) {
        IChapter mIChapter = getChapter(chapterInfo);
        if (mIChapter == null) return false;
        // True when ctime lies within the last 86,400,000 ms (24 hours); that product still fits
        // in an int.
        if (mIChapter.getCtime() > System.currentTimeMillis() - 1000 * 60 * 60 * 24) {
            return true;
        } else {
            return false;
        }
    }

    public static long getChapterCtime(MangaRest.ChapterInfo chapterInfo) {
        IChapter mIChapter = getChapter(chapterInfo);
        // 0 is also the result for a missing chapter.
        if (mIChapter == null) return 0;
        return mIChapter.getCtime();
    }

    /**
     * Stores the page count only for a chapter already stored, returning false otherwise;
     * getChapterPicnum then reports -1.
     */
    public static Boolean setChapterPicnum(MangaRest.ChapterInfo chapterInfo,int picnum) {
        IChapter mIChapter = getChapter(chapterInfo);
        if (mIChapter == null) return false;
        IChapterDao chapterDao = Application.getDaoSession().getIChapterDao();
        mIChapter.setPicnum(picnum);
        chapterDao.update(mIChapter);
        return true;
    }

    public static int getChapterPicnum(MangaRest.ChapterInfo chapterInfo) {
        IChapter mIChapter = getChapter(chapterInfo);
        if (mIChapter == null) return -1;
        return mIChapter.getPicnum();
    }


    /**
     * Equality on apisite, name and chapter string, the same key getChapter queries on.
     */
    public static Boolean isSameChapter(IChapter mIChapter,MangaRest.ChapterInfo chapterInfo) {
        if(mIChapter.getApisite() == chapterInfo.apisite && mIChapter.getName().equals(chapterInfo.name)&& mIChapter.getChapter().equals(chapterInfo.chapter)) return true;
        else return false;
    }

    public static Boolean isSameManga(MangaRest.MangaInfo mangaInfo,MangaRest.ChapterInfo chapterInfo) {
        if(mangaInfo.apisite == chapterInfo.apisite && mangaInfo.name.equals(chapterInfo.name)) return true;
        else return false;
    }
    
    public static Boolean isSameManga(MangaRest.MangaInfo mangaInfo1,MangaRest.MangaInfo mangaInfo2) {
        if(mangaInfo1.apisite == mangaInfo2.apisite && mangaInfo1.name.equals(mangaInfo2.name)) return true;
        else return false;
    }
    
    /**
     * Joins apisite and name (plus the chapter for ChapterInfo) with "xxx", turning each run of
     * characters other than letters, digits and dots into one space. For example, apisite 2 with
     * "A&&B" gives "2xxxA B"; any other object gives "xxx".
     */
    public static String  getObjectTag(Object object) {
        if(object instanceof MangaRest.MangaInfo) return ((MangaRest.MangaInfo)object).apisite + "xxx" + ((MangaRest.MangaInfo)object).name.replaceAll("[^.A-Za-z0-9]+", " ");
        else if (object instanceof MangaRest.ChapterInfo) 
            return ((MangaRest.ChapterInfo) object).apisite + "xxx" + ((MangaRest.ChapterInfo) object).name.replaceAll("[^.A-Za-z0-9]+", " ") + "xxx" + ((MangaRest.ChapterInfo) object).chapter.replaceAll("[^.A-Za-z0-9]+", " ");
        else return  "xxx";
      
    }
    
    public static void recordHistory(MangaRest.ChapterInfo chapterInfo,int firstremember){
        // A null chapter or one whose manga is not a favorite resolves to null here, and
        // checkMangaInFav(null) is false, so history is only kept for favorites.
        MangaRest.MangaInfo mangaInfo=getManga_toMangaInfo(chapterInfo);
        if(checkMangaInFav(mangaInfo)){
            IHistoryDao mIHistoryDao = Application.getDaoSession().getIHistoryDao();
            List<IHistory> mLists =mIHistoryDao.queryBuilder()
                    .where(IHistoryDao.Properties.Apisite.eq(chapterInfo.apisite), IHistoryDao.Properties.Name.eq(chapterInfo.name))
                    .list();
            // One row per manga is kept: the first matching row is overwritten with the latest
            // chapter, time and firstremember, otherwise a new row is inserted.
            if(mLists.size()>0){
                IHistory m=mLists.get(0);
                m.setChapter(chapterInfo.chapter);
                m.setChapter_num(chapterInfo.chapter_num);
                m.setCtime(System.currentTimeMillis());
                m.setRemember(firstremember);
                mIHistoryDao.update(m);
            }else{
                IHistory m=new IHistory();
                m.setApisite(chapterInfo.apisite);
                m.setName(chapterInfo.name);
                m.setChapter(chapterInfo.chapter);
                m.setChapter_num(chapterInfo.chapter_num);
                m.setCtime(System.currentTimeMillis());
                m.setRemember(firstremember);
                mIHistoryDao.insert(m);
            }
        }
    }

    public static Boolean checkMangaInHis(MangaRest.MangaInfo mangaInfo) {
        if(mangaInfo==null) return false;
        if (getIHistory(mangaInfo) != null) return true;
        else return false;
    }
    
    /**
     * Looks up by manga only, so it returns whichever chapter recordHistory stored last; logging
     * runs only when Strings.D is set.
     */
    public static IHistory getIHistory(MangaRest.MangaInfo mangaInfo) {
        if(mangaInfo==null) return null;
        List<IHistory> mLists =  Application.getDaoSession().getIHistoryDao().queryBuilder()
                .where(IHistoryDao.Properties.Apisite.eq(mangaInfo.apisite), IHistoryDao.Properties.Name.eq(mangaInfo.name))
                .list();
        if(Strings.D)Log.e("DBAction", "getIHistory: " + mLists.size());
        for(IHistory m:mLists){
            if(Strings.D)Log.e("DBAction", "getIHistory: " + m.getApisite() + " " + m.getName() + " "+ m.getChapter());
        }
        if (mLists.size() > 0) return mLists.get(0);
        else return null;
        
    }
    /**
     * Adds the chapter to the key, so a row is returned only when the recorded history points at
     * exactly this chapter.
     */
    public static IHistory getIHistory(MangaRest.ChapterInfo chapterInfo) {
        if(chapterInfo==null) return null;
        List<IHistory> mLists =  Application.getDaoSession().getIHistoryDao().queryBuilder()
                .where(IHistoryDao.Properties.Apisite.eq(chapterInfo.apisite), IHistoryDao.Properties.Name.eq(chapterInfo.name),IHistoryDao.Properties.Chapter.eq(chapterInfo.chapter))
                .list();
        if(Strings.D)Log.e("DBAction", "getIHistory: " + mLists.size());
        for(IHistory m:mLists){
            if(Strings.D)Log.e("DBAction", "getIHistory: " + m.getApisite() + " " + m.getName() + " "+ m.getChapter());
        }
        if (mLists.size() > 0) return mLists.get(0);
        else return null;
    }
    
    
    
}
