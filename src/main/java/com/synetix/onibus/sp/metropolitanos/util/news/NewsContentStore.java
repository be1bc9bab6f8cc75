/*
 * Connects RemoteFetcher to news storage: save writes the raw JSON through the LineDataManager
 * singleton's preferences, and parse turns JSON into a NewsContent with Gson.
 */
package com.synetix.onibus.sp.metropolitanos.util.news;

import android.content.Context;

import com.google.gson.Gson;

import com.synetix.onibus.sp.metropolitanos.model.news.NewsContent;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

/**
 * Parses the news content and saves it to the preferences.
 */
public class NewsContentStore implements RemoteFetcher.ContentStore<NewsContent> {
    private Context context;

    public NewsContentStore(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void save(String json) {
        // A null context makes save do nothing.
        if ( context != null ) {
            LineDataManager.getInstance().saveNews(context, json);
        }
    }

    @Override
    public NewsContent parse(String json) {
        Gson parser = new Gson();
        NewsContent content = null;

        try {
            content = parser.fromJson(json, NewsContent.class);
        } catch (Exception jsonEx) {
            content = null;
        }

        return content;
    }

}
