/*
 * Decides which WebView navigations stay in the view and which go to the host app or other Android
 * apps. Both shouldOverrideUrlLoading overloads first look for a "scheme" query parameter: a value
 * with the configured prefix goes to the SchemeListener. URLs without the parameter go to
 * handleIntentUrl, which handles intent, tel and market links and passes the rest to
 * openExternalApp. A false result there falls back to the parent client. The launch paths use the
 * Activity from setActivity and the prefix check reads the scheme from setScheme.
 */
package kr.co.gallavex.preorder.widget.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

import com.belnovex.android.web.FingerWebViewClient;

import logging.AppLogger;
import app.util.AppUtils;

public abstract class SchemeWebViewClient extends FingerWebViewClient {
	private static final String TAG = "SchemeWebViewClient";

	public SchemeWebViewClient(final Context context) {
		super(context);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

		final String schemeUrl = getQueryParam(url, "scheme");


		if (!isBlank(schemeUrl)) {
			if (schemeUrl.startsWith(scheme)) {
				if (schemeListener != null) {
					schemeListener.onSchemeUrl(schemeUrl);
					return true;
				}
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		} else {
			AppLogger.d(TAG+"0", url);

			return handleIntentUrl(view, url);
		}

		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {

		// Same routing as the String overload, for the request-based callback; the url is taken
		// from the request.
		final String schemeUrl = getQueryParam(request.getUrl().toString(), "scheme");

		if (!isBlank(schemeUrl)) {
			if (schemeUrl.startsWith(scheme)) {
				if (schemeListener != null) {
					schemeListener.onSchemeUrl(schemeUrl);
					return true;
				}
			} else {
				return super.shouldOverrideUrlLoading(view, request);
			}
		} else {
			String strScheme = request.getUrl().toString();
			AppLogger.d(TAG+"1", strScheme);
			AppLogger.d(TAG+"agent1",view.getSettings().getUserAgentString());

			// handleIntentUrl falls back to the String overload of the parent, not this request
			// form.
			return handleIntentUrl(view, strScheme);
		}

		return super.shouldOverrideUrlLoading(view, request);
	}

	// Launches the app for a non-web url; if it is missing, opens its store page instead.
	private boolean openExternalApp(final WebView view, final String url) {
		// Web and script urls are left to the WebView by returning false.
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
			return false;
		}

		Intent intent = null;
		try {
			if (url.equals("vguardend://")) {
				// nothing to launch
			} else {
				// URI_INTENT_SCHEME parses intent: urls into their package and data; other schemes
				// become an Intent whose data is the url itself.
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				if (intent.getData() == null && intent.getPackage() != null) {
					// A link that names a package but no data opens that app, or its store page when it is missing.
					Intent launch = activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
					startIfHandled(launch != null ? launch : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage())));
					return true;
				}
				// Only the data is kept: a plain VIEW intent is started for it, so any package or
				// extras in the link are dropped; if no app handles it, the catch below takes
				// over.
				Uri uri = Uri.parse(intent.getDataString());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
			return true;
		} catch (ActivityNotFoundException e) {
			// Checked against the url, not the data, and answered by loading a page in the view
			// rather than a store page.
			if (url.startsWith("ispmobile://")) {
				view.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
				return true;
			}

			// Each known data prefix maps to the store page of one fixed package, tried in order
			// until one matches.
			if (intent.getDataString().startsWith("hdcardappcardansimclick://")) {
				Uri uri = Uri.parse("market://details?id=" + "com.hyundaicard.appcard");
				startIfHandled(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}

			if (intent.getDataString().startsWith("shinhan-sr-ansimclick://") || url.startsWith("intent://mvaccine?siteid=shinhancard")) {
				Uri uri = Uri.parse("market://details?id=" + "com.shcard.smartpay");
				startIfHandled(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}

			if (intent.getDataString().startsWith("mpocket.online.ansimclick://")) {
				Uri uri = Uri.parse("market://details?id=" + "kr.co.samsungcard.mpocket");
				startIfHandled(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}

			if (intent.getDataString().startsWith("lotteappcard://")) {
				Uri uri = Uri.parse("market://details?id=" + "com.lcacApp");
				startIfHandled(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}

			if (intent.getDataString().startsWith("lottesmartpay://")) {
				Uri uri = Uri.parse("market://details?id=" + "com.lotte.lottesmartpay");
				startIfHandled(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}

			if (intent.getDataString().startsWith("kb-acp://")) {
				Uri uri = Uri.parse("market://details?id=" + "com.kbcard.cxh.appcard");
				startIfHandled(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}

			if (intent.getDataString().startsWith("hanaansim://")) {
				Uri uri = Uri.parse("market://details?id=" + "com.ilk.visa3d");
				startIfHandled(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}

			if (intent.getDataString().startsWith("cloudpay://?")) {
				Uri uri = Uri.parse("market://details?id=" + "com.hanaskcard.paycla");
				startIfHandled(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}

			if (intent.getDataString().startsWith("ahnlabv3") || intent.getDataString().startsWith("v3mobileplusweb")) {
				Uri uri = Uri.parse("market://details?id=" + "com.ahnlab.v3mobileplus");
				startIfHandled(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}

			if (intent.getDataString().startsWith("samsungapps://")) {
				Uri uri = Uri.parse("market://details?id=" + "com.sec.android.wallet");
				startIfHandled(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}

			// Otherwise the store page of the package named in the url itself is opened, parsing
			// the url again.
			try {
				AppLogger.d(TAG, "not install app card : " + url);
				if (!url.isEmpty()) {
					final Uri uri = Uri.parse("market://details?id=" + Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getPackage());
					startIfHandled(new Intent(Intent.ACTION_VIEW, uri));
					return true;
				} else {
					return false;
				}
			} catch (final StringIndexOutOfBoundsException e1) {
				// Parse errors are only printed; the method still returns true below, so the view
				// does not load the url.
				e1.printStackTrace();
			} catch (final URISyntaxException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			// Any other failure, such as a malformed url in the first parse, returns false and
			// leaves the url to the parent client.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// Starts the intent; when no app takes it (no store app either), nothing opens.
	private void startIfHandled(final Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private final int errorHostLookup = -2;
	private final int errorConnect = -6;


	/**
	 * Returns "" rather than null for a missing, blank or unreadable parameter; non-hierarchical
	 * urls such as "tel:123" make getQueryParameter throw, which also ends here.
	 */
	private String getQueryParam(final String url, final String key) {
		try {
			final Uri uri = Uri.parse(url);
			final String str = uri.getQueryParameter(key);

			if (isBlank(str)) { return ""; }

			return str;
		} catch (final Exception e) {
			return "";
		}
	}


	private boolean isBlank(final String str) {
		return str == null || str.isEmpty() || str.trim().isEmpty();
	}

	private boolean handleIntentUrl(final WebView view, final String url) {
		if (url.startsWith("intent") || url.startsWith("tel:")) {
			try {
				if (url.startsWith("intent:kakaolink") || url.startsWith("kakaotalk")) {

					// If the package is installed, the url is viewed with its "intent:" prefix
					// removed; otherwise its store page opens. Either way the navigation is
					// consumed.
					if (AppUtils.isPackageInstalled(activity,"com.kakao.talk")) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setData(Uri.parse(url.replace("intent:","")));
						activity.startActivity(i);
					} else {
						AppUtils.openPlayStore(activity,"com.kakao.talk");

					}


				} else if (url.startsWith("tel:")) {
					// tel: urls are handed to an app that views them and never loaded in the
					// WebView.
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
				} else {
					if( (!url.startsWith("market://")) ) {
						AppLogger.d(TAG+"3", url);
						AppLogger.d(TAG+"agent3",view.getSettings().getUserAgentString());
						return openExternalApp(view, url);
					}else {
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(intent);
					}
				}

				return true;
			} catch (final Exception e) {
				// A failed launch is printed and the url falls through to openExternalApp below.
				e.printStackTrace();
			}
		} else {
			if (url.startsWith("market://")) {

				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
				return true;

			}
		}

		final boolean check = openExternalApp(view, url);
		AppLogger.d(TAG+"2", url);
		AppLogger.d(TAG+"2", String.valueOf(check));

		if (!check) {
			return super.shouldOverrideUrlLoading(view, url);
		} else {
			return check;
		}
	}

	/**
	 * Prefix a scheme parameter must start with to reach the listener.
	 */
	private  String scheme = null;
	private Web.SchemeListener schemeListener = null;
	/**
	 * Used for every launch; set through setActivity, and null until then.
	 */
	private Activity activity;


	public void setSchemeListener(final Web.SchemeListener listener) {
		schemeListener = listener;
	}

	public void setActivity(Activity activity ) {
		this.activity = activity;
	}

	public void setScheme(final String url) {
		scheme = url;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {

		// Errors are only logged; the parent's handling is not called.
		AppLogger.d(TAG, "error : " + errorCode + ", message : " + description);

	}

	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
		super.onReceivedSslError(view, handler, error);
	}
}
