/*
 * Carries a status code and, for some codes, a manga or chapter object that listeners read back to
 * refresh their views; the constructor picks which field holds the object from the code.
 */
package com.cyvira.horiv2.event;

import com.cyvira.horiv2.rest.MangaRest;

/**
 * Posted when the status of manga changed.
 * Post this to update UI.
 */
public class UIEvent {
    public static final int STATUS_MANGA = 0;
    public static final int STATUS_CHAPTER = 1;
    public static final int STATUS_MISC = 2;
    public static final int STATUS_PERCENT = 3;
    public static final int STATUS_HISTORY = 4;

    private int mType;
    private MangaRest.MangaInfo mInfo;
    private MangaRest.ChapterInfo cInfo;

    public UIEvent(int type) {
        mType = type;
    }

    /**
     * STATUS_PERCENT fills the chapter field just like STATUS_CHAPTER, while STATUS_MISC,
     * STATUS_HISTORY and any other code store nothing, so both getters return null for them. An
     * object of the wrong class for its code throws ClassCastException here.
     */
    public UIEvent(int type, Object o) {
        mType = type;
        if (type == STATUS_MANGA) mInfo = (MangaRest.MangaInfo) o;
        else if (type == STATUS_CHAPTER) cInfo = (MangaRest.ChapterInfo) o;
        else if (type == STATUS_MISC) ;
        else if (type == STATUS_PERCENT) cInfo = (MangaRest.ChapterInfo) o;
    }

    public int getType() {
        return mType;
    }

    public MangaRest.MangaInfo getMangaInfo() {
        return mInfo;
    }

    public MangaRest.ChapterInfo getChapterInfo() {
        return cInfo;
    }
}
