/*
 * Holds one picture row: url, title, local file path, and width and height as strings, matching
 * the text columns PictureDao writes.
 */
package com.bellevex.pub;

public class Picture {
	
	/**
	 * Set only by the constructor and has no getter; PictureDao neither writes nor reads it.
	 */
	private Integer pictureId;
	private String url;
	private String title;
	private String localPath;
	/**
	 * Width and height are not constructor arguments and arrive only through setters.
	 */
	private String width;
	private String height;
	
	public Picture() {
	}

	public Picture(Integer pictureId, String url, String title, String localPath) {
		super();
		this.pictureId = pictureId;
		this.url = url;
		this.title = title;
		this.localPath = localPath;
	}

	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getLocalPath() {
		return localPath;
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
	
	
}
