package com.cyvira.horiv2.event;

import com.cyvira.horiv2.MainConfig;

/**
 * Posted when the catalog is loaded. UI could be updated form this event
 */
public class CatalogEvent {
    /**
     * The result is held by reference, so later changes to it show through getCatalogResult.
     */
    private MainConfig.CatalogResult mCatalogResult;

    public CatalogEvent(MainConfig.CatalogResult catalogResult) {
        mCatalogResult = catalogResult;
    }

    public MainConfig.CatalogResult getCatalogResult() {
        return mCatalogResult;
    }
}
