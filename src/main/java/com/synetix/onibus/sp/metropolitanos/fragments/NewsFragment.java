/*
 * Shows a pull-to-refresh list of news items, using stored content while it is fresh and
 * downloading when it is over 10 minutes old. loadNews works on a background thread. It takes the
 * timestamp of the shown content, or loads and shows stored content through LineDataManager, then
 * either starts a RemoteFetcher on the main thread or just ends the refresh animation. The
 * fetcher's result comes back through onResult, which fills the adapter, clears newsLoader so a
 * later load may fetch again, and switches between the list and the empty view. onActionClick
 * opens or shares an item's link.
 */
package com.synetix.onibus.sp.metropolitanos.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.adapters.NewsAdapter;
import com.synetix.onibus.sp.metropolitanos.model.news.NewsContent;
import com.synetix.onibus.sp.metropolitanos.model.news.NewsItem;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;
import com.synetix.onibus.sp.metropolitanos.util.news.NewsContentStore;
import com.synetix.onibus.sp.metropolitanos.util.news.RemoteFetcher;

import java.io.UnsupportedEncodingException;

/**
 *
 * A {@link Fragment} subclass.
 */
public class NewsFragment extends BaseFragment implements
        RemoteFetcher.ResultCallback<NewsContent>,
        NewsAdapter.NewsActionListener {

    private Handler handler;
    /**
     * Non-null while a download is in flight; loadNews starts no new download until onResult
     * clears it.
     */
    private RemoteFetcher newsLoader;
    private View emptyView;
    private NewsAdapter newsAdapter;
    /**
     * Set once in the constructor; it is an empty string if decoding fails.
     */
    private String newsUrl = "";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    public NewsFragment() {
        // The fetch address is decoded here from a Base64 constant as UTF-8 text.
        byte[] data = Base64.decode("aHR0cDovL2lwLmpzb250ZXN0LmNvbS8=", Base64.NO_WRAP);
        try {
            this.newsUrl = new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            this.newsUrl = "";
        }
    }

    @Override
    public void onResult(NewsContent newsContent) {
        newsLoader = null;
        // A result that arrives after the view is gone, or before setupRefresh, is dropped, but
        // newsLoader is cleared first either way.
        if (refreshLayout == null || newsAdapter == null) return;
        if (newsContent != null) {
            newsAdapter.setContent(newsContent);
            Log.d("HoraDoOnibus", "Adapter has been populated with count => " + newsContent.getItems().size());
        }
        else {
            Log.d("HoraDoOnibus", "Adapter has been populated with count => 0");
        }
        refreshLayout.setRefreshing(false);

        // Counts what the adapter now holds, so a null result keeps earlier items on screen
        // instead of showing the empty view.
        boolean shouldShowContent = newsAdapter.getItemCount() > 0;
        emptyView.setVisibility(shouldShowContent ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(shouldShowContent ? View.VISIBLE : View.GONE);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews();
            }
        });
        // The adapter starts with no content; loadNews treats a content timestamp of 0 as nothing
        // shown yet.
        newsAdapter = new NewsAdapter(null, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(newsAdapter);
    }

    private void loadNews() {
        // Returns early until setupRefresh has run, because setUserVisibleHint may call this
        // before the view exists.
        if (newsAdapter == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {

                long currentTimeStamp = System.currentTimeMillis();
                long lastNewsTimeStamp = 0;

                // Shown content takes precedence. Stored content is read only when the adapter has
                // none, and it is displayed on the main thread while this thread carries on with
                // its timestamp.
                if (newsAdapter.getContentTimeStamp() != 0) {
                    lastNewsTimeStamp = newsAdapter.getContentTimeStamp();
                }
                else {
                    final NewsContent cachedContent = LineDataManager.getInstance().getNewsContent(getContext());
                    Log.d("HoraDoOnibus", "restoreNewsContent took " + (System.currentTimeMillis() - currentTimeStamp) + " ms");
                    if (cachedContent != null) {
                        lastNewsTimeStamp = cachedContent.getTimeStamp();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onResult(cachedContent);
                            }
                        });
                    }
                }

                // Age of the news in milliseconds. With nothing stored the timestamp stays 0, so
                // the age is the whole epoch time and a download follows. Content stored 5 minutes
                // ago gives 300000, under the 600000 limit, and is kept.
                long timeStampDiff = currentTimeStamp - lastNewsTimeStamp;
                Log.d("HoraDoOnibus", "News has been stored for " + timeStampDiff/1000 + " seconds");

                // The newsLoader check keeps a second fetch from starting while one is pending.
                if (timeStampDiff > DateUtils.MINUTE_IN_MILLIS * 10 && newsLoader == null) {
                    // News is over 10 minutes old. Downloading.
                    Log.d("HoraDoOnibus", "That's more than 600 seconds, so download it");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshLayout != null) refreshLayout.setRefreshing(true);
                            // The fetcher gets a NewsContentStore and reports back to this
                            // fragment's onResult.
                            newsLoader = new RemoteFetcher<NewsContent>(newsUrl, NewsFragment.this, new NewsContentStore(getContext()));
                            newsLoader.fetch();
                        }
                    });
                }
                else {
                    // Return control to SwipeRefreshLayout in about 1 second.
                    Log.d("HoraDoOnibus", "That's less than 600 seconds, so skip the download");
                    // Ends the refresh indicator a second later even when nothing is fetched, so a
                    // pull always stops spinning.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshLayout != null) refreshLayout.setRefreshing(false);
                        }
                    }, 1000);
                }
            }
        }).start();
    }

    @Override
    public void onActionClick(int action, NewsItem item) {
        switch (action) {
            case VIEW:
                try {
                    String link = item.getLink();
                    androidx.browser.customtabs.CustomTabsIntent customTabsIntent = new androidx.browser.customtabs.CustomTabsIntent.Builder().build();
                    PackageManager pm = getActivity().getPackageManager();
                    // Uses Custom Tabs only when some activity handles its intent, and a plain
                    // ACTION_VIEW otherwise. A failed launch is swallowed, and the open is logged
                    // either way.
                    if (pm.queryIntentActivities(customTabsIntent.intent, 0).size() > 0) {
                        customTabsIntent.launchUrl(getContext(), Uri.parse(link));
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);
                    }
                }
                catch (Exception ignored) {}
                LineDataManager.getInstance().logAction(getContext(), "news_open", item.getSource());
                break;

            case SHARE:
                try {
                    // Shares the link as plain text with the title as subject, through a system
                    // chooser.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, item.getLink());
                    intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
                    startActivity(Intent.createChooser(intent, getString(R.string.action_time_share)));
                }
                catch (Exception ignored) {}
                LineDataManager.getInstance().logAction(getContext(), "news_share", item.getSource());
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.handler = new Handler();

        View v = inflater.inflate(R.layout.fragment_news, container, false);
        this.recyclerView = v.findViewById(R.id.frag_news_recycler);
        this.refreshLayout = v.findViewById(R.id.frag_news_swipe_refresh);
        this.refreshLayout.setColorSchemeResources(R.color.primary_color, R.color.primary_color_accent);
        this.emptyView = v.findViewById(R.id.nonews);
        // The empty view starts visible and stays so until onResult finds items.
        this.emptyView.setVisibility(View.VISIBLE);

        setupRefresh();
        loadNews();

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the tab becomes visible a load runs, and it downloads only when the news
            // is stale.
            loadNews();
        }
        if (isVisibleToUser && getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "NewsFragment", "NewsFragment");
        }
    }
}
