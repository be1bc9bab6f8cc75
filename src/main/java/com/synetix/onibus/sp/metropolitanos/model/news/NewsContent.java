/*
 * News payload holding a string config map, a list of NewsItem and a timestamp. With a
 * package-private no-argument constructor and no setters, the fields are meant to be filled by
 * reflection-based deserialization.
 */
package com.synetix.onibus.sp.metropolitanos.model.news;

import java.util.List;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "unused"})
public class NewsContent {
	private Map<String, String> config;
	private List<NewsItem> items;
	// Stays 0 when the source carries no timestamp.
	private long timeStamp = 0;

	NewsContent() {}

	public Map<String, String> getConfig() {
		return config;
	}

	public List<NewsItem> getItems() {
		return items;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

}
