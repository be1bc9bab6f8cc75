package com.synetix.onibus.sp.metropolitanos.model.news;

import c.a.d.v.c_2;

@SuppressWarnings({"WeakerAccess", "unused"})
public class NewsItem {
	@c_2("i")
	public String imageUrl;

	@c_2("l")
	public String link;

	@c_2("s")
	public String source;

	@c_2("t")
	public String title;

	// A primitive long, so it is 0 when never assigned, while the String fields stay null.
	@c_2("ts")
	public long timeStamp;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}

	public String getSource() {
		return source;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getTitle() {
		return title;
	}
}
