package com.bellevex.model;

import com.google.gson.annotations.SerializedName;

public class Post {

    @SerializedName("id")
    private String id;

    @SerializedName("biaoti")
    private String title;

    /**
     * The date is kept as the raw payload string; nothing parses or checks its format.
     */
    @SerializedName("riqi")
    private String date;

    @SerializedName("neirong")
    private String content;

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
     * @return The date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date The date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return The content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content The content
     */
    public void setContent(String content) {
        this.content = content;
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
