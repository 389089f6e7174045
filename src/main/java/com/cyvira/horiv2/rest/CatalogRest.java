/*
 * Turns a JSON object into a CatalogInfo that holds a catalog string and a total count.
 */
package com.cyvira.horiv2.rest;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogRest {


    public static class CatalogInfo implements Serializable{
        public String catalog;
        public long total_count;
    }
    /**
     * Reads "genres" into catalog and "total" into total_count, and returns null if either key is
     * missing or cannot be read as that type.
     */
    public static CatalogInfo JsonToCatalogInfo(JSONObject json){
        CatalogInfo catalogInfo = null;
        try {
            catalogInfo = new CatalogInfo();
            catalogInfo.catalog = json.getString("genres");
            catalogInfo.total_count = json.getLong("total");
        }catch (JSONException ex){
            ex.printStackTrace();
            return null;
        }
        return catalogInfo;
    }
}
