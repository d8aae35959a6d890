/*
 * Plain holder for one article row: date, url, title and content, filled by the five-argument
 * constructor or by the setters.
 */
package com.bellevex.pub;

public class Article {

	/**
	 * Set only by the constructor and never read back, since it has no getter; ArticleStore
	 * neither saves nor loads it.
	 */
	private Integer articleId;
	private String date;
	private String url;
	private String title;
	private String content;

	public Article() {
	}

	public Article(Integer articleId, String date, String url, String title, String content) {
		super();
		this.articleId = articleId;
		this.date = date;
		this.url = url;
		this.title = title;
		this.content = content;
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	
}
