package com.cyvira.horiv2.event;

import com.cyvira.horiv2.MainConfig;

/**
 * Posted when the manga list is loaded. UI could be updated form this event
 */
public class MangaListEvent {
    private MainConfig.MainItem mItem;
    private MainConfig.MangaListResult mMangaListResult;

    /**
     * The item tells subscribers which list this result belongs to, since several lists may load
     * at once.
     */
    public MangaListEvent(MainConfig.MainItem item, MainConfig.MangaListResult mangaListResult) {
        mItem = item;
        mMangaListResult = mangaListResult;
    }

    public MainConfig.MainItem getMainItem() {
        return mItem;
    }

    public MainConfig.MangaListResult getMangaListResult() {
        return mMangaListResult;
    }
}
