package com.cyvira.horiv2.event;

import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.rest.MangaRest;

/**
 * Carries a manga info together with its load result. UI could be updated form this event
 */
public class MangaInfoEvent {
    private MangaRest.MangaInfo mInfo;
    private MainConfig.MangaInfoResult mMangaInfoResult;

    /**
     * Both values are stored as given, with no null check; either getter may return null.
     */
    public MangaInfoEvent(MangaRest.MangaInfo info, MainConfig.MangaInfoResult mangaInfoResult) {
        mInfo = info;
        mMangaInfoResult = mangaInfoResult;
    }

    public MangaRest.MangaInfo getMangaInfo() {
        return mInfo;
    }

    public MainConfig.MangaInfoResult getMangaInfoResult() {
        return mMangaInfoResult;
    }
}
