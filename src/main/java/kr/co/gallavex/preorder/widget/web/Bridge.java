/*
 * Receives calls from page JavaScript through WebView interface methods, turns most of them into
 * an action message built with Script.Builder, and hands each message to the listener registered
 * with setActionListener. Interface methods run off the UI thread, so each call builds its message
 * on the calling thread and posts only the delivery to the main-thread handler. The listener is
 * read inside the posted runnable, so a message whose runnable runs while no listener is set is
 * dropped. Methods that take JSON parse it first and only log a failure, and the URL and topic
 * methods ignore null or empty input.
 */
package kr.co.gallavex.preorder.widget.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import logging.AppLogger;

import org.json.JSONObject;

public final class Bridge {
    /**
     * Bound to the main looper in the constructor, so every posted delivery runs on the UI thread.
     */
    private Handler handler;
    /**
     * Read at delivery time, not at call time, so it may be set after the page is loaded.
     */
    private Web.OnActionListener actionListener;

    public Bridge() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 브릿지 액션
     * @param data 액션 메시지
     */
    @JavascriptInterface
    public final void bridge(final String data) {
        // Unlike the other methods, this passes the raw string on unchanged, without wrapping it
        // in a Script message, and does not check for null or empty input.
        if (this.handler != null) this.handler.post(
                () -> {
                    if (this.actionListener != null) {
                        this.actionListener.onActionCall(data);
                    }
                }
        );
    }

    /**
     * 푸시수신 조회
     * @param data 콜백
     */
    @JavascriptInterface
    public final void checkPushList(final String data) {
        // The callback parameter is whatever the page passed, including null, since this method
        // has no input check.
        final String message = new Script.Builder()
                .action("checkPushList")
                .addParameter(Protocol.CALLBACK, data)
                .build()
                .toString();
        if (this.handler != null)
            this.handler.post(() -> {
                if (this.actionListener != null) {
                    this.actionListener.onActionCall(message);
                }
            });
    }

    /**
     * 푸시수신 설정상태
     * @param data 콜백
     */
    @JavascriptInterface
    public final void checkSystemPush(final String data) {
        final String message = new Script.Builder()
                .action("checkSystemPush")
                .addParameter(Protocol.CALLBACK, data)
                .build()
                .toString();
        if (this.handler != null)
            this.handler.post(() -> {
                if (this.actionListener != null) {
                    this.actionListener.onActionCall(message);
                }
            });
    }

    /**
     * 푸시리스트
     */
    @JavascriptInterface
    public final void goPushList() {
        // Takes no argument, so the message carries only the action name.
        final String message = new Script.Builder()
                .action("goPushList")
                .build()
                .toString();
        if (this.handler != null)
            this.handler.post(
                    () -> {
                        if (this.actionListener != null) {
                            this.actionListener.onActionCall(message);
                        }
                    }
            );
    }

    /**
     * 푸시 설정 초기화
     * @param data 콜백
     */
    @JavascriptInterface
    public final void initPushSetting(final String data) {
        final String message = new Script.Builder()
                .action("initPushSetting")
                .addParameter(Protocol.CALLBACK, data)
                .build()
                .toString();
        if (this.handler != null)
            this.handler.post(
                    () -> {
                        if (this.actionListener != null) {
                            this.actionListener.onActionCall(message);
                        }
                    }
            );
    }

    /**
     * 인앱팝업 실행
     * @param data url 주소
     */
    @JavascriptInterface
    public final void openPopup(final String data) {
        // An empty or null URL returns before anything is posted, so the listener never sees a
        // popup request without an address.
        if (data == null || data.length() == 0) {
            return;
        }

        String message = new Script.Builder()
                .action("openPopup")
                .addParameter(Protocol.URL, data)
                .build()
                .toString();

        if (this.handler != null) {
            this.handler.post(
                    () -> {
                        if (this.actionListener != null) {
                            this.actionListener.onActionCall(message);
                        }
                    }
            );
        }
    }

    /**
     * 푸시 설정
     */
    @JavascriptInterface
    public final void openPushSetting(final String data) {
        // Like checkPushList, the callback string is forwarded without checking for null.
        final String message = new Script.Builder()
                .action("openPushSetting")
                .addParameter(Protocol.CALLBACK, data)
                .build()
                .toString();
        if (this.handler != null)
            this.handler.post(
                    () -> {
                        if (this.actionListener != null) {
                            this.actionListener.onActionCall(message);
                        }
                    }
            );
    }

    /**
     * 외부 브라우저 열기
     * @param data url 주소
     */
    @JavascriptInterface
    public final void redirectExternal(final String data) {
        // Same guard as openPopup: an empty or null URL is ignored.
        if (data == null || data.length() == 0) {
            return;
        }

        String message = new Script.Builder()
                .action("redirectExternal")
                .addParameter(Protocol.URL, data)
                .build()
                .toString();

        if (this.handler != null) {
            this.handler.post(
                    () -> {
                        if (this.actionListener != null) {
                            this.actionListener.onActionCall(message);
                        }
                    }
            );
        }
    }

    /**
     * 푸시 등록
     * @param data "{'mbrIdx':'','callback':''}"
     */
    @JavascriptInterface
    public final void registerPush(final String data) {
        // Any parse failure or missing key ends up in the catch below. For example, JSON holding
        // mbrIdx 7 and callback cb becomes a registerPush message with both values, while JSON
        // lacking callback makes json.get throw and nothing is posted.
        try {
            final JSONObject json = new JSONObject(data);
            final String message = new Script.Builder()
                    .action("registerPush")
                    .addParameter(Protocol.MBR_IDX, json.get(Protocol.MBR_IDX))
                    .addParameter(Protocol.CALLBACK, json.get(Protocol.CALLBACK))
                    .build()
                    .toString();
            if (this.handler != null)
                this.handler.post(
                        () -> {
                            if (this.actionListener != null) {
                                this.actionListener.onActionCall(message);
                            }
                        }
                );
        } catch (Exception e) {
            // Failures are only logged, so the page gets no error callback when its input is
            // rejected.
            AppLogger.e("Bridge", e.toString());
        }
    }

    /**
     * Replacing the listener also redirects messages already posted but not yet run, and setting
     * null drops them.
     */
    public final void setActionListener(Web.OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 토픽 구독
     */
    @JavascriptInterface
    public final void subscribeTopic(final String data) {
        // An empty or null topic returns early, so the listener never sees a subscription without
        // a topic name.
        if (data == null || data.length() == 0) {
            return;
        }

        String message = new Script.Builder()
                .action("subscribeTopic")
                .addParameter(Protocol.TOPIC, data)
                .build()
                .toString();

        if (this.handler != null) {
            this.handler.post(
                    () -> {
                        if (this.actionListener != null) {
                            this.actionListener.onActionCall(message);
                        }
                    }
            );
        }
    }

    /**
     * 마케팅 푸시 설정
     * @param data {'toggleType':''}
     */
    @JavascriptInterface
    public final void toggleMarketingPush(final String data) {
        // A missing toggleType key or input that is not JSON throws, and the catch only logs it.
        try {
            final JSONObject json = new JSONObject(data);
            String message = new Script.Builder()
                    .action("toggleMarketingPush")
                    .addParameter(Protocol.TOGGLE_TYPE, json.get(Protocol.TOGGLE_TYPE))
                    .build()
                    .toString();
            if (this.handler != null)
                this.handler.post(
                        () -> {
                            if (this.actionListener != null) {
                                this.actionListener.onActionCall(message);
                            }
                        }
                );
        } catch (Exception e) {
            AppLogger.e("Bridge", e.toString());
        }
    }

    /**
     * 시스템 푸시 설정
     * @param data {'callback':''}
     */
    @JavascriptInterface
    public final void toggleSystemPush(final String data) {
        // Unlike checkSystemPush, which takes the callback as a plain string, this one expects the
        // callback wrapped in a JSON object.
        try {
            final JSONObject json = new JSONObject(data);
            final String message = new Script.Builder()
                    .action("toggleSystemPush")
                    .addParameter(Protocol.CALLBACK, json.get(Protocol.CALLBACK))
                    .build()
                    .toString();
            if (this.handler != null)
                this.handler.post(
                        () -> {
                            if (this.actionListener != null) {
                                this.actionListener.onActionCall(message);
                            }
                        }
                );
        } catch (Exception e) {
            AppLogger.e("Bridge", e.toString());
        }
    }

    /**
     * 토픽 구독 해제
     */
    @JavascriptInterface
    public final void unsubscribeTopic(final String data) {
        // Same empty-input guard as subscribeTopic.
        if (data == null || data.length() == 0) {
            return;
        }

        String message = new Script.Builder()
                .action("unsubscribeTopic")
                .addParameter(Protocol.TOPIC, data)
                .build()
                .toString();

        if (this.handler != null) {
            this.handler.post(
                    () -> {
                        if (this.actionListener != null) {
                            this.actionListener.onActionCall(message);
                        }
                    }
            );
        }
    }
}
