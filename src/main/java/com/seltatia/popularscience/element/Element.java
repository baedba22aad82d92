/*
 * Holds one feed item's title, link, publication date and creator as plain strings, with no
 * parsing or checks, so any field can stay null until its setter runs.
 */
package com.seltatia.popularscience.element;

/**
 * One item of a feed.
 */
public class Element {
	private String title;
	private String url;
	/**
	 * Kept as the feed's text; the list row shows it unchanged.
	 */
	private String pubdate;
	private String creator;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}
}
