/*
 * Exercises the card balance screen: each test resets state with TestSupport.newProcess, opens
 * SaldoActivity with the main looper drained, and submits the form through the action bar menu.
 * The checks cover the balance page loaded into the WebView, the toast each validation rule
 * raises, and the card LineDataManager saves and restores on the next opening. They also cover the
 * reload-then-fill path once the page has already finished loading, and the offline panel that
 * blocks any submission.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.TestSupport;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the card balance form. */
@RunWith(RobolectricTestRunner.class)
public class SaldoActivityTest {

    /**
     * Runs before every test so that no card or favourite held in memory by one test reaches the
     * next.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    private static SaldoActivity open() {
        SaldoActivity activity = Robolectric.buildActivity(SaldoActivity.class).setup().get();
        // Runs the work that onCreate and onResume posted to the main thread, so the WebView load
        // and any restored fields are in place before the test inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String field(SaldoActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Fills the fields and sends the form through the menu of the action bar (the theme's Toolbar). */
    private static void send(SaldoActivity activity, String cartao, String digito, String nascimento) {
        ((EditText) activity.findViewById(R.id.cartao)).setText(cartao);
        ((EditText) activity.findViewById(R.id.digito)).setText(digito);
        ((EditText) activity.findViewById(R.id.nascimento)).setText(nascimento);
        // The menu belongs to the Toolbar with id action_bar, so performIdentifierAction runs the
        // same handler as a tap on the item.
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        // assertTrue makes the helper fail at once if the item is missing or its handler does not
        // consume it, instead of a later toast check failing.
        assertTrue(menu.performIdentifierAction(R.id.action_info, 0));
    }

    @Test
    public void onlineLoadsTheBalancePageAndChecksTheFields() {
        SaldoActivity activity = open();
        WebView webView = activity.findViewById(R.id.saldoWebView);
        assertEquals("https://www.transurc.com.br/siteapp2018/default/saldo", shadowOf(webView).getLastLoadedUrl());

        // Each send breaks exactly one rule: an empty card number, a two-digit check digit, then a
        // date written with dashes; the latest toast names the rule that was caught.
        send(activity, "", "7", "01/02/1990");
        assertEquals("Preencha corretamente o N° do cartão!", ShadowToast.getTextOfLatestToast());
        send(activity, "12345678", "71", "01/02/1990");
        assertEquals("Preencha corretamente o dígito!", ShadowToast.getTextOfLatestToast());
        send(activity, "12345678", "7", "01-02-1990");
        assertEquals("Data de nascimento no formato DD/MM/AAAA!", ShadowToast.getTextOfLatestToast());
        // None of the three rejected sends stored a card, so the saved card is still the empty
        // string.
        assertEquals("", LineDataManager.getInstance().getSavedCard(activity));
    }

    @Test
    public void validCardIsSavedAndRestoredOnTheNextOpening() {
        SaldoActivity activity = open();
        ((Spinner) activity.findViewById(R.id.dig_spinner)).setSelection(3);
        // The spinner is set to position 3 before sending, so the restore check covers the spinner
        // as well as the three text fields.
        send(activity, "12345678", "7", "01/02/1990");

        // A second activity instance has only the saved values to fill its fields from.
        SaldoActivity again = open();
        assertEquals(3, ((Spinner) again.findViewById(R.id.dig_spinner)).getSelectedItemPosition());
        assertEquals("12345678", field(again, R.id.cartao));
        assertEquals("7", field(again, R.id.digito));
        assertEquals("01/02/1990", field(again, R.id.nascimento));
    }

    @Test
    public void formSentAfterAnotherPageFinishedIsFilledOnceThePageLoadsAgain() {
        SaldoActivity activity = open();
        WebView webView = activity.findViewById(R.id.saldoWebView);
        String url = "https://www.transurc.com.br/siteapp2018/default/saldo";
        // Calling onPageFinished by hand stands in for the page having loaded before the form is
        // sent; at that point the WebView is hidden.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, webView.getVisibility());

        send(activity, "12345678", "7", "01/02/1990");
        // A send in that state reloads the page once and does not inject right away.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // The fill happens on the next page finish: the WebView loads a javascript: URL that
        // quotes the card number, and a success toast follows.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("'12345678'"));
        assertEquals("Campos preenchidos com sucesso!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsThePanelAndSendsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the screen take the offline path when it opens.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SaldoActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saldoOffline).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.saldo_online_content).getVisibility());

        send(activity, "12345678", "7", "01/02/1990");
        // No toast at all means the form was not even validated, and nothing was saved.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("", LineDataManager.getInstance().getSavedCard(activity));
    }
}
