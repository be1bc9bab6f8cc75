/*
 * Robolectric tests of MainActivity's third pager page, the news list. They cover cards built from
 * saved news JSON, the expand, share and open actions, taps on a card whose adapter content was
 * just replaced, and downloads answered by a local HttpServer. Each test begins with
 * TestSupport.newProcess(). It then either saves news through LineDataManager or hands the
 * server's port to TestSupport.routeHttpTo, and only after that does openNewsTab build the
 * activity. The status and body fields are shared: the test thread sets them before each refresh,
 * and the server's handler thread reads them on every request.
 */
package com.synetix.onibus.sp.metropolitanos.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.sun.net.httpserver.HttpServer;
import com.synetix.onibus.sp.metropolitanos.AppRequestManager;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.adapters.NewsAdapter;
import com.synetix.onibus.sp.metropolitanos.TestSupport;
import com.synetix.onibus.sp.metropolitanos.activities.MainActivity;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 9: the News tab's cards, their actions, and the download from the tab's own URL. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Goes into the JSON as the item's l field; the share and view actions must carry exactly this
     * string back.
     */
    private static final String LINK = "https://example.org/noticia";
    /**
     * One hour before the class loads. As the item's ts, it means the card's time text must equal
     * getRelativeTimeSpanString of it. As the saved timeStamp in the download test, it makes those
     * news older than the 10-minute limit, so every pull downloads.
     */
    private static final long ITEM_TIME = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS;

    private Context context;
    private MainActivity activity;
    // What the test's server answers next; read on the server's thread.
    private volatile int status;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        // Runs before the context is read, so each test starts from what newProcess leaves; the
        // download test relies on no news being saved yet.
        TestSupport.newProcess();
        context = RuntimeEnvironment.getApplication();
    }

    /** News JSON as the server sends it and the app saves it; the tab downloads again once it is 10 minutes old. */
    private static String news(String title, long timeStamp) {
        // The title is concatenated unescaped, so it must contain no quote or backslash. For
        // example, news("Nova", t) yields one item with source SourceName, title Nova and ts
        // ITEM_TIME, plus a top-level timeStamp of t.
        return "{\"config\":{\"SourceName\":\"#336699\"},\"items\":[{\"i\":\"https://127.0.0.1:9/n.png\",\"l\":\""
                + LINK + "\",\"s\":\"SourceName\",\"t\":\"" + title + "\",\"ts\":" + ITEM_TIME + "}],\"timeStamp\":"
                + timeStamp + "}";
    }

    /** Starts MainActivity, opens the News tab and waits for its first card. */
    private RecyclerView openNewsTab() throws InterruptedException {
        // setup() drives the activity through resume, so the pager exists before page index 2, the
        // third page, is selected.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(2);
        // The null check is needed because the page's view may not be attached yet; the wait ends
        // only once at least one card has been laid out.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.frag_news_recycler) != null
                && ((RecyclerView) activity.findViewById(R.id.frag_news_recycler)).getChildCount() > 0);
        // Once a card is shown, the nonews empty-state view must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.nonews).getVisibility());
        return activity.findViewById(R.id.frag_news_recycler);
    }

    private static View card(RecyclerView recycler) {
        // Idling first lets a pending click rebind or setContent layout run, so the holder looked
        // up at position 0 is the current one.
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void savedNewsShowAsCardsThatExpandShareAndOpen() throws Exception {
        // A timeStamp of now keeps the saved news fresh, so opening the tab shows them without a
        // download.
        LineDataManager.getInstance().saveNews(context, news("Nova linha para Campinas", System.currentTimeMillis()));
        RecyclerView recycler = openNewsTab();

        assertEquals(1, recycler.getAdapter().getItemCount());
        View card = card(recycler);
        assertEquals("Nova linha para Campinas", text(card, R.id.news_title));
        assertEquals("SourceName", text(card, R.id.news_source));
        assertEquals(DateUtils.getRelativeTimeSpanString(ITEM_TIME).toString(), text(card, R.id.news_time));
        assertEquals(View.GONE, card.findViewById(R.id.news_action_container).getVisibility());
        // The card's image goes through the app's Glide module and its request manager.
        assertTrue(Glide.with(card) instanceof AppRequestManager);

        // The card is looked up again after the tap because expanding can rebind position 0 to
        // another holder view.
        card.performClick();
        card = card(recycler);
        assertEquals(View.VISIBLE, card.findViewById(R.id.news_action_container).getVisibility());

        card.findViewById(R.id.action_share).performClick();
        // getNextStartedActivity removes the recorded intent as it returns it, so each action is
        // checked against only its own start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));

        card.findViewById(R.id.action_view).performClick();
        assertEquals(Uri.parse(LINK), shadowOf(activity).getNextStartedActivity().getData());

        // A second tap on the same card collapses it again.
        card.performClick();
        assertEquals(View.GONE, card(recycler).findViewById(R.id.news_action_container).getVisibility());
    }

    @Test
    public void tapsOnACardWaitingToBeBoundAgainDoNothing() throws Exception {
        LineDataManager.getInstance().saveNews(context, news("Nova linha para Campinas", System.currentTimeMillis()));
        RecyclerView recycler = openNewsTab();
        View card = card(recycler);

        // New content is set, as a download sets it: until the next layout the card has no position.
        ((NewsAdapter) recycler.getAdapter()).setContent(LineDataManager.getInstance().getNewsContent(context));
        // None of the three taps may start an activity or expand the card: the null intent and the
        // GONE container check both.
        card.performClick();
        card.findViewById(R.id.action_share).performClick();
        card.findViewById(R.id.action_view).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, card(recycler).findViewById(R.id.news_action_container).getVisibility());
    }

    @Test
    public void tabDownloadsFromItsOwnUrlAndKeepsSavedNewsOnABadAnswer() throws Exception {
        // The server answers every request with the status and body set here, and counts them.
        status = 200;
        body = news("Nova", ITEM_TIME);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, read back through getAddress() for
        // routeHttpTo; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Both fields are read on every request, so changing them between pulls changes only
            // the next answer.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        TestSupport.routeHttpTo(server.getAddress().getPort());
        try {
            // A fresh install has no saved news: the tab downloads them through its own URL at once.
            RecyclerView recycler = openNewsTab();
            assertShown("Nova", recycler);
            // A count of exactly one shows that opening the tab made a single download.
            assertEquals(1, requests.get());

            // The news are older than 10 minutes, so each pull downloads again. A body that doesn't parse
            // and a status other than 200 leave the saved news as they were; a good body replaces them.
            SwipeRefreshLayout refresh = activity.findViewById(R.id.frag_news_swipe_refresh);
            // SwipeRefreshLayout gives no public way to fire its listener, so the private field is
            // read by reflection; getDeclaredField throws NoSuchFieldException if the library has
            // no field of that name.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Columns are status, body and the title expected after the pull. The 203 row carries
            // a valid body, so keeping "Nova" there shows that the status alone is refused.
            Object[][] answers = {{200, "not json", "Nova"}, {203, news("Erro", ITEM_TIME), "Nova"}, {200, news("Nova 2", ITEM_TIME), "Nova 2"}};
            for (int i = 0; i < answers.length; i++) {
                status = (Integer) answers[i][0];
                body = (String) answers[i][1];
                // A pull shows the spinner, then the layout calls the tab's refresh listener.
                refresh.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
                // One request comes from opening and one from each pull, so i = 0 expects 2 and i
                // = 2 expects 4. Waiting also for the spinner to stop means the app has finished
                // with the answer, not just received it.
                int expected = i + 2;
                TestSupport.idleUntil(() -> requests.get() == expected && !refresh.isRefreshing());
                assertShown((String) answers[i][2], recycler);
            }
        } finally {
            // stop(0) closes at once without waiting for exchanges; it sits in finally so a failed
            // assertion still frees the port.
            server.stop(0);
        }
    }

    /** The saved news and the tab's only card carry this title. */
    private void assertShown(String title, RecyclerView recycler) {
        // Checks both the stored content and the shown card, so a refresh that updates only one of
        // them fails.
        assertEquals(title, LineDataManager.getInstance().getNewsContent(context).getItems().get(0).getTitle());
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals(title, text(card(recycler), R.id.news_title));
    }
}
