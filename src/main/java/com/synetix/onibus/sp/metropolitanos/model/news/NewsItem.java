/*
 * One news entry. Gson fills its public fields from the short JSON keys in the @SerializedName
 * annotations: for example, "t" fills title and "ts" fills timeStamp.
 */
package com.synetix.onibus.sp.metropolitanos.model.news;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "unused"})
public class NewsItem {
	@SerializedName("i")
	public String imageUrl;

	@SerializedName("l")
	public String link;

	@SerializedName("s")
	public String source;

	@SerializedName("t")
	public String title;

	@SerializedName("ts")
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
