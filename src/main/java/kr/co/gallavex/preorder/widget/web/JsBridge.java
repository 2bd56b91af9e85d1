/*
 * Lets page JavaScript call bridge(message) and relays accepted messages to a Web.SchemeListener;
 * the listener and scheme are read per message, so they can be set at any time.
 */
package kr.co.gallavex.preorder.widget.web;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class JsBridge {


	private final String tag = JsBridge.class.getSimpleName();


	private Handler handler = null;

	private Web.SchemeListener listener = null;
	private String scheme =  null;

	public JsBridge() {
		this.handler = new Handler();
	}


	public void setListener(final Web.SchemeListener listener) {
		this.listener = listener;
	}


	@JavascriptInterface
	public void bridge(final String message) {
		// With no scheme every message passes; otherwise one without the prefix is logged and
		// dropped.
		if (scheme != null && !message.startsWith(scheme)) {
			Log.e(tag, "wrong the scheme");
			Log.e(tag, "called message : " + message);
			return;
		}

		// Deliver on the thread the bridge was created on.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onSchemeUrl(message);
				}
			}
		});

	}


	public void setScheme(final String scheme) {
		this.scheme = scheme;
	}
}
