package com.synetix.onibus.sp.metropolitanos.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.synetix.onibus.sp.metropolitanos.AppRequestManager;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.TestSupport;
import com.synetix.onibus.sp.metropolitanos.activities.MainActivity;
import com.synetix.onibus.sp.metropolitanos.model.news.NewsContent;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;
import com.synetix.onibus.sp.metropolitanos.util.news.NewsContentStore;
import com.synetix.onibus.sp.metropolitanos.util.news.RemoteFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** Job 9: the News tab's cards, their actions, and the download through RemoteFetcher. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static final String LINK = "https://example.org/noticia";
    private static final long ITEM_TIME = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS;

    private Context context;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    /** News JSON as the server sends it and the app saves it, fresh, so the tab downloads nothing. */
    private static String news(String title) {
        return "{\"config\":{\"SourceName\":\"#336699\"},\"items\":[{\"i\":\"http://127.0.0.1:9/n.png\",\"l\":\""
                + LINK + "\",\"s\":\"SourceName\",\"t\":\"" + title + "\",\"ts\":" + ITEM_TIME + "}],\"timeStamp\":"
                + System.currentTimeMillis() + "}";
    }

    /** Starts MainActivity, opens the News tab and waits for its first card. */
    private RecyclerView openNewsTab() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(2);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.frag_news_recycler) != null
                && ((RecyclerView) activity.findViewById(R.id.frag_news_recycler)).getChildCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.nonews).getVisibility());
        return activity.findViewById(R.id.frag_news_recycler);
    }

    private static View card(RecyclerView recycler) {
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void savedNewsShowAsCardsThatExpandShareAndOpen() throws Exception {
        LineDataManager.getInstance().saveNews(context, news("Nova linha para Campinas"));
        RecyclerView recycler = openNewsTab();

        assertEquals(1, recycler.getAdapter().getItemCount());
        View card = card(recycler);
        assertEquals("Nova linha para Campinas", text(card, R.id.news_title));
        assertEquals("SourceName", text(card, R.id.news_source));
        assertEquals(DateUtils.getRelativeTimeSpanString(ITEM_TIME).toString(), text(card, R.id.news_time));
        assertEquals(View.GONE, card.findViewById(R.id.news_action_container).getVisibility());
        // The card's image goes through the app's Glide module and its request manager.
        assertTrue(Glide.with(card) instanceof AppRequestManager);

        card.performClick();
        card = card(recycler);
        assertEquals(View.VISIBLE, card.findViewById(R.id.news_action_container).getVisibility());

        card.findViewById(R.id.action_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));

        card.findViewById(R.id.action_view).performClick();
        assertEquals(Uri.parse(LINK), shadowOf(activity).getNextStartedActivity().getData());

        card.performClick();
        assertEquals(View.GONE, card(recycler).findViewById(R.id.news_action_container).getVisibility());
    }

    @Test
    public void downloadSavesAndShowsOnlyAGoodBody() throws Exception {
        LineDataManager.getInstance().saveNews(context, news("Antiga"));
        RecyclerView recycler = openNewsTab();
        // Lets the tab's own "refresh done in 1 s" pass before the downloads below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NewsFragment fragment = (NewsFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewsFragment).findFirst().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.frag_news_swipe_refresh);

        char[] password = "newstest".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/news-test.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            // "/bad": 200 with a body that doesn't parse; "/203": good news with a status other than 200.
            String path = exchange.getRequestURI().getPath();
            boolean ok = path.equals("/news") || path.equals("/bad");
            byte[] body = (path.equals("/bad") ? "not json" : news(ok ? "Nova" : "Erro")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : Integer.parseInt(path.substring(1)), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        try {
            String base = "https://127.0.0.1:" + server.getAddress().getPort();
            for (String path : new String[] {"/bad", "/203", "/news"}) {
                // As the tab does: the spinner runs until the fetcher hands its result to the fragment.
                refresh.setRefreshing(true);
                new RemoteFetcher<NewsContent>(base + path, fragment, new NewsContentStore(context)).fetch();
                TestSupport.idleUntil(() -> !refresh.isRefreshing());
                String expected = path.equals("/news") ? "Nova" : "Antiga";
                assertEquals(path, expected,
                        LineDataManager.getInstance().getNewsContent(context).getItems().get(0).getTitle());
                assertEquals(path, 1, recycler.getAdapter().getItemCount());
                assertEquals(path, expected, text(card(recycler), R.id.news_title));
            }
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            server.stop(0);
        }
    }
}
