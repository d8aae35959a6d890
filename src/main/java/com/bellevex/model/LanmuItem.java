/*
 * Plain Gson model: each field is filled from the JSON key named in its SerializedName, and a key
 * missing from the JSON leaves its field null.
 */
package com.bellevex.model;

import com.google.gson.annotations.SerializedName;

/**
 * One category of lanmu.json: its name, its id (used in the page URLs) and its number of pages.
 */
public class LanmuItem {

    /**
     * Gson sets these private fields by reflection, so no setters are needed.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    /**
     * Kept as a string; callers parse it with Integer.valueOf.
     */
    @SerializedName("pagenum")
    private String pageNum;

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The category id
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return The page count
     */
    public String getPageNum() {
        return pageNum;
    }

}
