package com.cyvira.horiv2.event;

import com.cyvira.horiv2.rest.MangaRest;

/**
 * Carries the manga info to be skipped.
 */
public class MangaSkipEvent {
    private MangaRest.MangaInfo mInfo;

    /**
     * Stored as given; null is accepted and returned unchanged.
     */
    public MangaSkipEvent(MangaRest.MangaInfo info) {
        mInfo = info;
    }

    public MangaRest.MangaInfo getMangaInfo() {
        return mInfo;
    }
}
