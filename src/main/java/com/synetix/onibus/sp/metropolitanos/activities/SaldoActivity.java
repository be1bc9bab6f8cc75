/*
 * Checks a transport card balance by filling a web page form inside a WebView from native fields.
 * loadSaldoPage picks the online or offline layout, restores the last saved card from
 * LineDataManager and loads the page, whose client marks pageLoaded only on a finished URL
 * containing SaldoCartao. The info action validates the fields, saves them, then either injects
 * JavaScript that fills the page's form or, when the page is not ready, reloads and retries from
 * onPageFinished.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

public class SaldoActivity extends BaseActivity {

	/**
	 * Guards the JavaScript injection; reset on each loadSaldoPage call.
	 */
	private boolean pageLoaded = false;

	public boolean isConnected(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.saldo_activity);

		loadSaldoPage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.saldo_actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_info:
				// The offline view is gone only when loadSaldoPage found a connection, so the
				// action does nothing offline.
				if (findViewById(R.id.saldoOffline).getVisibility() == View.GONE) {
					submitSaldoForm();
				}
				break;
			case android.R.id.home:
				this.onBackPressed();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onResume() {
		loadAd(R.id.adPlaceHolder);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void loadSaldoPage() {

		pageLoaded = false;
		if (isConnected()) {
			findViewById(R.id.saldoOffline).setVisibility(View.GONE);
			findViewById(R.id.saldo_online_content).setVisibility(View.VISIBLE);

			Spinner dig_spinner = findViewById(R.id.dig_spinner);
			// The spinner position is saved and later used as selectedIndex of the page's
			// dropdown, so digitos_array must list options in the page's order.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.digitos_array, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dig_spinner.setAdapter(adapter);

			restoreSavedCard();

			WebView webView = findViewById(R.id.saldoWebView);
			webView.getSettings().setDomStorageEnabled(true);
			webView.loadUrl("https://www.transurc.com.br/siteapp2018/default/saldo");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Shows the WebView and sets pageLoaded only for a finished URL that contains
					// SaldoCartao and is neither of the two excluded addresses.
					if (!url.contentEquals("https://www.transurc.com.br/") && !url.contentEquals("https://www.transurc.com.br/index.php/servicos/saldo/")
							&& url.contains("SaldoCartao")) {
						view.setVisibility(View.VISIBLE);
						pageLoaded = true;
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					request.getRequestHeaders().remove("X-Requested-With");
					return super.shouldOverrideUrlLoading(view, request);
				}
			});
		} else {
			findViewById(R.id.saldo_online_content).setVisibility(View.GONE);
			findViewById(R.id.saldoOffline).setVisibility(View.VISIBLE);
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again; e.g. a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	private void submitSaldoForm() {

		Spinner dig_spinner = findViewById(R.id.dig_spinner);
		hideKeyboard(dig_spinner);
		int spinnerSelectedItem = dig_spinner.getSelectedItemPosition();

		EditText aux = findViewById(R.id.cartao);
		String cartao = aux.getText().toString();

		aux = findViewById(R.id.digito);
		String digito = aux.getText().toString();

		aux = findViewById(R.id.nascimento);
		String nascimento = aux.getText().toString();

		final String message;
		final String script;

		// Only the first failing check is reported; e.g. a digit field of 12 gives the digit
		// message. The date check is by shape only, so 31/02/2000 passes.
		if (cartao.length() == 0) {
			message = "Preencha corretamente o N° do cartão!";
		} else if (digito.length() != 1) {
			message = "Preencha corretamente o dígito!";
		} else if (nascimento.length() != 10 || !nascimento.matches("^[0-9][0-9]/[0-9][0-9]/[0-9][0-9][0-9][0-9]$")) {
			message = "Data de nascimento no formato DD/MM/AAAA!";
		} else {
			// Stored as index,card,digit,date; restoreSavedCard accepts it only when a comma split
			// gives exactly four parts, so a comma inside the card number keeps it from being
			// restored.
			String savedCardData = spinnerSelectedItem +","+cartao+","+digito+","+nascimento;
			LineDataManager.getInstance().saveCard(this, savedCardData);

			WebView webView = findViewById(R.id.saldoWebView);
			// If the page is not ready, the client is replaced and the page loaded again, so the
			// next page finish sets pageLoaded and re-enters this method (a page that has already
			// finished sends no other). The replacement drops the SaldoCartao URL check.
			if (pageLoaded) {
				webView.getSettings().setJavaScriptEnabled(true);
				// The date goes in unescaped because the regex above admits only digits and
				// slashes; the spinner index is an int.
				script = "javascript:(function() { "
						+ "document.getElementById('CphBody_ddlNumAplicacao').selectedIndex = " + spinnerSelectedItem + ";"
						+ "document.getElementById('CphBody_txtNumCartao').value = '" + escapeJs(cartao) + "';"
						+ "document.getElementById('CphBody_txtDigitoVerificador').value = '" + escapeJs(digito) + "';"
						+ "document.getElementById('CphBody_txtDtNasc').value = '" + nascimento + "';"
						+ "})()";
				webView.loadUrl(script);
				Toast.makeText(this, "Campos preenchidos com sucesso!", Toast.LENGTH_SHORT).show();
				// Scrolls the WebView to the bottom after filling.
				webView.pageDown(true);
			} else if (isConnected()) {
				// Fill the form once the page has finished loading
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						pageLoaded = true;
						submitSaldoForm();
					}
				});
				webView.reload();
			}
			return;
		}
		// Reached only when a validation check failed.
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void restoreSavedCard() {
		String savedCard = LineDataManager.getInstance().getSavedCard(this);
		String[] savedCardArr = savedCard.split(",");
		if (savedCard != "" && savedCardArr.length == 4) {
			// The first field is parsed as the spinner position saved by submitSaldoForm.
			int index = Integer.parseInt(savedCardArr[0]);
			Spinner dig_spinner = findViewById(R.id.dig_spinner);
			dig_spinner.setSelection(index);

			EditText cartao = findViewById(R.id.cartao);
			cartao.setText(savedCardArr[1]);

			EditText digito = findViewById(R.id.digito);
			digito.setText(savedCardArr[2]);

			EditText nascimento = findViewById(R.id.nascimento);
			nascimento.setText(savedCardArr[3]);
		}
	}
}
