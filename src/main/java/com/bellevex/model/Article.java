package com.bellevex.model;

import com.google.gson.annotations.SerializedName;

public class Article {

    @SerializedName("id")
    private String id;

    @SerializedName("biaoti")
    private String title;

    /**
     * Width and height arrive as strings, so callers must parse them before doing arithmetic. A
     * key missing from the JSON leaves its field null.
     */
    @SerializedName("width")
    private String width;

    @SerializedName("height")
    private String height;

    @SerializedName("tupiandizhi1")
    private String imageUrl1;

    @SerializedName("tupiandizhi2")
    private String imageUrl2;

    @SerializedName("zuozhe")
    private String author;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The width
     */
    public String getWidth() {
        return width;
    }

    /**
     * @param width The width
     */
    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * @return The height
     */
    public String getHeight() {
        return height;
    }

    /**
     * @param height The height
     */
    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * @return The imageUrl1
     */
    public String getImageUrl1() {
        return imageUrl1;
    }

    /**
     * @param imageUrl1 The imageUrl1
     */
    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    /**
     * @return The imageUrl2
     */
    public String getImageUrl2() {
        return imageUrl2;
    }

    /**
     * @param imageUrl2 The imageUrl2
     */
    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    /**
     * @return The author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @param author The author
     */
    public void setAuthor(String author) {
        this.author = author;
    }

}
