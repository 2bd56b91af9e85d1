/*
 * Connects a WebView page to native Android features. The page posts JSON messages of the form
 * {action, params} into onBridgeMessage, which sends each one to a login, push, location, sharing,
 * image-saving, analytics or navigation handler. Native results go back to the page as a JSON
 * command string passed to its appJsInterface function through host.callJavascript. Startup runs
 * initialize, which fetches domain settings from the server, stores them in AppPrefs, opens the
 * intro screen and then loads the web domain; the intro outcome later arrives in onIntroFinished,
 * which sets push preferences and registers the device. Results from launched activities are
 * routed by request code in onActivityResult, and shared state lives mainly in AppPrefs plus a few
 * fields here.
 */
package app.webbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.belnovex.android.BelnoVexManager;
import com.belnovex.android.NetworkUtility;
import com.belnovex.android.dataset.PushList;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.activity.AlertBoxActivity;
import kr.co.gallavex.preorder.activity.IntroActivity;
import kr.co.gallavex.preorder.networkmd.response.AppDomainResponse;
import kr.co.gallavex.preorder.networkmd.response.AppRegistResponse;
import kr.co.gallavex.preorder.networkmd.response.KakaoAcountResponse;
import kr.co.gallavex.preorder.networkmd.response.NaverAgreementResponse;
import kr.co.gallavex.preorder.widget.web.Web;

import app.util.AnalyticsBridge;
import app.util.AppUtils;
import app.util.LocationTracker;
import app.util.LocationUpdater;
import app.push.BelnoVexHelper;

import app.bridge.BridgeHost;
import app.bridge.BridgeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.AppPrefs;
import app.api.AuthApi;
import popup.PopupDialog;
import json.JsonCommand;
import json.JsonCommand.JsonCommandBuilder;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.kakao.KakaoLoginClient;
import app.auth.KakaoLoginCallback;
import logging.AppLogger;

/**
 * Acts as both the BridgeListener the host calls into and the LocationUpdater callback. Every
 * outcome, success or failure, ends in a call into the page's appJsInterface, so the page never
 * has to poll native state.
 */
public class WebBridgePresenter extends BasePresenter implements BridgeListener, LocationUpdater.LocationCallback {
    /**
     * The request codes are fixed in the constructor and compared in onActivityResult, so each one
     * must stay distinct from the others; webRequestCode and webRequestCodeAlt both lead to the
     * same file-chooser branch.
     */
    private final int webRequestCodeAlt;
    private  final int webRequestCode;
    private final int pushListRequestCode;
    /**
     * Holds the URL-decoded "msg" from the last "location" action; showLocationPermissionDialog
     * clears it to "" when the user cancels.
     */
    private String locationMessage = "";
    private  final int menuRequestCode;
    private final int locationRequestCode;
    private final int requestCodeSpare;
    private  final int introRequestCode;
    private PopupDialog dialog;
    /**
     * When non-null, this is supplied as the result data of a file-chooser return that carries no
     * data URI, and it is reset to null after every such result.
     */
    private Uri pendingDataUri;
    private BelnoVexHelper pushManager;
    private Uri deepLinkUri = null;
    private boolean pendingFlag = false;
    /**
     * Keeps the most recent intent passed to handleIntent.
     */
    private Intent lastIntent = null;
    private String savedText = "";
    private final BridgeHost host;
    private AuthApi authApi;
    private AnalyticsBridge analytics;
    private static final String TAG = "WebBridgePresenter";

    /**
     * Assigns the request codes, then builds the push, API and analytics helpers from the host's
     * activity, so the host must already have an activity when the presenter is constructed.
     */
    public WebBridgePresenter(BridgeHost host) {
        super(host);
        this.introRequestCode =1;
        this.requestCodeSpare =101;
        this.locationRequestCode =201;
        this.menuRequestCode =301;
        this.pushListRequestCode = 401;
        this.webRequestCode =3000;
        this.webRequestCodeAlt =3001;
        this.host = host;
        this.pushManager= new BelnoVexHelper();
        this.authApi = new AuthApi(host.getActivity());
        this.analytics = new AnalyticsBridge(host.getActivity());
        // Device registration with the push helper starts here at construction time, before
        // initialize runs; if a member index is already stored, its success callback also
        // registers that member's identity.
        syncMarketingPush();
    }

    /**
     * Loads the image asynchronously as a Bitmap through Glide and passes it to
     * saveBitmapToGallery once it is ready. onLoadFailed is not overridden here, so a failed
     * download shows the user no message.
     */
    private void downloadImage(Context context, String imageUrl, String fileName) {
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    // The bitmap is only written to storage and not held afterwards, so nothing
                    // needs to be released when the target is cleared.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        onBitmapReady(resource, transition);
                    }

                    // Runs on the callback thread Glide delivers on and saves the bitmap under the
                    // file name chosen by the "saveScreen" action.
                    public void onBitmapReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        saveBitmapToGallery(context, bitmap, fileName);
                    }
                });
    }

    /**
     * Shows a modal error dialog that cannot be dismissed by back or outside touch; its confirm
     * button only closes the dialog and changes no state.
     */
    private void showAlert(String message) {
        new AlertDialog.Builder(host.getActivity())
                .setTitle(R.string.alert_error_title)
                .setMessage(message)
                .setPositiveButton(host.getString(R.string.alert_error_confirm), (dialog, which) -> {
                }).setCancelable(false)
                .show();
    }


    /**
     * Re-syncs the advertising push setting with the push helper; onIntroFinished calls it after
     * the intro screen closes.
     */
    private void resetPushManager() {
        pushManager.syncAdvertiseSettings(host.getActivity());
    }


    /**
     * Posts {"platform":"A"} as a JSON body to the domain endpoint. The result is handled by
     * applyDomainResponse and network errors by handleDomainError; an exception thrown while
     * building the request shows the same server-unstable alert.
     */
    public void fetchAppDomain() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", "A");
            RequestBody body = RequestBody.create(
                    jsonObject.toString(),
                    MediaType.get("application/json")
            );

            // The request is subscribed on a new thread, while observeOn moves results to the main
            // thread, because the handlers show dialogs, start activities and touch the WebView.
            authApi.fetchAppDomain(
                            body
                    ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(this::applyDomainResponse, this::handleDomainError, () -> noopDomainComplete());

        } catch (Exception e) {
            Log.d("api_error0", e.getMessage());
            showAlert("서버가 불안정합니다. 잠시후 다시 시도해주세요.");
        }
    }


    /**
     * Checks the response in a fixed order: a missing web domain stops before anything is saved,
     * and a missing API domain stops after the web domain has already been stored. Only when both
     * are present are the optional fields saved, the intro screen opened and the web domain
     * loaded.
     */
    private void applyDomainResponse(AppDomainResponse response) {
        Log.d(TAG + " basic api", response.toString());
        Log.d("dr_domain_web", response.getWebDomain());
        Log.d("dr_domain_api", response.getApiDomain());

        String webDomain = response.getWebDomain();
        String apiDomain = response.getApiDomain();
        String updateYn = response.getUpdateYn();
        String updateLink = response.getUpdateLink();
        String splashUrl = response.getSplashUrl();
        String current = response.getCurrent();

        if (webDomain == null || webDomain.isEmpty()) {
            showAlert("서버가 불안정합니다. 잠시후 다시 시도해주세요.");
            return;
        }

        // The web domain is persisted before the API domain is checked, so a response with a web
        // domain but no API domain still replaces the stored web domain.
        AppPrefs.setWebDomain(host.getActivity(), webDomain);
        if (apiDomain == null || apiDomain.isEmpty()) {
            showAlert("서버가 불안정합니다. 잠시후 다시 시도해주세요.");
            return;
        }

        AppPrefs.setApiDomain(host.getActivity(), apiDomain);
        // Each optional field is reset to "" first and then overwritten only when present, so an
        // update flag, link or splash URL left from an earlier launch never survives a response
        // that omits it.
        AppPrefs.setUpdateYn(host.getActivity(), "");
        if (updateYn != null && !updateYn.isEmpty()) {
            AppPrefs.setUpdateYn(host.getActivity(), updateYn);
        }

        AppPrefs.setUpdateLink(host.getActivity(), "");
        if (updateLink != null && !updateLink.isEmpty()) {
            AppPrefs.setUpdateLink(host.getActivity(), updateLink);
        }

        AppPrefs.setSplashUrl(host.getActivity(), "");
        if (splashUrl != null && !splashUrl.isEmpty()) {
            AppPrefs.setSplashUrl(host.getActivity(), splashUrl);
        }

        // Unlike the fields above, "current" is not reset, so an empty or missing value keeps
        // whatever was stored before.
        if (current != null && !current.isEmpty()) {
            AppPrefs.setCurrent(host.getActivity(), current);
        }

        // IntroActivity is started for result over the web view, and its outcome comes back
        // through onIntroFinished. Cookies are set for the domain before loadUrl so the first page
        // request carries them, and the URL is read back from the value just stored.
        openIntro();
        host.setAppCookies(webDomain);
        host.loadUrl(AppPrefs.getWebDomain(host.getActivity()));
    }


    /**
     * Any network or parsing failure of the domain request ends in the same alert as an invalid
     * response, and no domain is loaded.
     */
    private void handleDomainError(Throwable error) {
        Log.d("api_error", error.getMessage());
        error.printStackTrace();
        showAlert("서버가 불안정합니다. 잠시후 다시 시도해주세요.");
    }

    private static void noopDomainComplete() {
    }

    /**
     * The token argument is sent to the account endpoint on the io scheduler and the result is
     * handled on the main thread. codes, id, type and fnType are only passed through into the
     * login result that is sent to the page.
     */
    public void requestKakaoAccount(String accessToken, String id, String type, String fnType, ArrayList codes) {

        authApi.fetchKakaoAccount(
                        accessToken
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> handleKakaoAccount(codes, id, type, fnType, result),
                        error -> handleKakaoError(error),
                        () -> onKakaoComplete());

    }


    /**
     * A non-null account always produces a success result for the page; ci falls back to "" when
     * the response has none or reading it throws. A null account only shows the network alert, and
     * nothing is sent to the page.
     */
    private void handleKakaoAccount(ArrayList codes, String id, String type, String fnType, KakaoAcountResponse account) {
        if (account != null) {
            String ci = "";
            try {
                if (account.getCi() != null && !account.getCi().isEmpty()) {
                    ci = account.getCi();
                }
                Log.d("kakao_ci_v", ci);
            } catch (Exception e) {
                ci = "";
            }
            for (int i = 0; i < codes.size(); i++) {
                Log.d("TermCodeList_k", "index " + i + ": " + codes.get(i));
            }
            JSONObject resultObject = buildLoginResult(id, type, fnType, ci, codes);
            // The JSON text is placed inside single quotes in a JavaScript call, and the page's
            // appJsInterface receives it as a string to parse.
            host.callJavascript("appJsInterface('" + resultObject + "')");
        } else {
            showAlert("카카오" + host.getString(R.string.getNetworkMsg));
        }
    }

    private void handleKakaoError(Throwable error) {
        showAlert("카카오" + host.getString(R.string.getNetworkMsg));
        error.printStackTrace();
    }

    private static void onKakaoComplete() {
    }

    /**
     * On this path ci comes from the caller, namely the login activity result in
     * onNaverLoginResult, whereas the Kakao path takes ci from the account response; this request
     * only supplies the agreement term codes.
     */
    public void requestNaverAccount(String accessToken, String id, String type, String fnType, String ci) {
        authApi.fetchNaverAgreement(
                        accessToken
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                            handleNaverAgreement(id, type, fnType, ci, result);
                        },
                        error -> handleNaverError(error),
                        () -> onNaverComplete());
    }

    private static void onNaverComplete() {
    }

    /**
     * Collects every non-null term code from the agreement list. A null list logs and yields an
     * empty code list, but the page still receives a success result with no agreed items.
     */
    private void handleNaverAgreement(String id, String type, String fnType, String ci, NaverAgreementResponse agreement) {
        if (agreement != null) {
            ArrayList codes = new ArrayList<>();
            List<NaverAgreementResponse.AgreementInfo> infos = agreement.getAgreementInfos();
            if (infos != null) {
                for (NaverAgreementResponse.AgreementInfo info : infos) {
                    if (info.getTermCode() != null) {
                        codes.add(info.getTermCode());
                    }
                }
            } else {
                Log.d("AgreementInfo", "동의 정보 없음");
            }

            for (int i = 0; i < codes.size(); i++) {
                Log.d("TermCodeList", "index " + i + ": " + codes.get(i));
            }
            JSONObject resultObject = buildLoginResult(id, type, fnType, ci, codes);
            host.callJavascript("appJsInterface('" + resultObject + "')");
        } else {
            showAlert("네이버" + host.getString(R.string.getNetworkMsg));
        }
    }

    private void handleNaverError(Throwable error) {
        showAlert("네이버" + host.getString(R.string.getNetworkMsg));
        error.printStackTrace();
    }

    /**
     * Same as loadPage but also logs the URL; handleIntent uses it for its delayed deep-link load.
     */
    private void loadPageUrl(String url) {
        Log.d(TAG, "loadUrl : " + url);
        host.loadUrl(url);
    }

    /**
     * Used for the delayed push-link load after the push list screen returns.
     */
    private void loadPage(String url) {
        host.loadUrl(url);
    }

    /**
     * type is the page's snsChannel value and is compared case-insensitively; values other than
     * "kakao" and "naver" are ignored. For Kakao, fnType is saved to AppPrefs first so that
     * handleKakaoLoginIntent can recover it if the login finishes through a redirect intent rather
     * than this callback. For Naver, the host launches its own activity and the result returns
     * through onNaverLoginResult.
     */
    private void handleLogin(String type, String fnType) {
        if ("kakao".equalsIgnoreCase(type)) {
            AppPrefs.setKakaoFnType(host.getActivity(), fnType);
            KakaoLoginClient loginClient = new KakaoLoginClient(this.host.getActivity());
            loginClient.login(new KakaoLoginCallback() {
                @Override
                public void onFailure(Exception e) {
                    AppLogger.log("kakao_succ_fail", e.getMessage());
                    showMessageDialog(host.getActivity(), "알림", "kakaoError : " + e.getMessage());
                }

                @Override
                public void onSuccess(String id, String publicKey, ArrayList codes) {
                    AppLogger.log("kakao_succ", type);
                    // The publicKey from the login callback is passed on as the access token for
                    // the account request.
                    requestKakaoAccount(publicKey, id, type, fnType, codes);
                }
            });
            return;
        }

        if ("naver".equalsIgnoreCase(type)) {
            host.launchNaverActivity(fnType);
        }
    }


    /**
     * Builds the "loginResult" command sent to the page, with result "success", the mapped
     * channel, the SNS id, ci, fnType and the agreed term codes under "agreeItem".
     */
    private JSONObject buildLoginResult(String id, String type, String fnType, String ci, ArrayList codes) {
        AppLogger.log("makeLoginSuccessResult", type);

        JsonCommand command = new JsonCommandBuilder()
                .action("loginResult")
                .put("result", "success")
                .put("snsChannel", mapSnsChannel(type))
                .put("snsId", id)
                .put("ci", ci)
                .put("fnType", fnType)
                .put("agreeItem", codes)
                .build();

        return command.toJson();
    }

    /**
     * Turns a page-relative path into an absolute URL using the stored web domain D. For example,
     * "/menu" becomes D+"/menu", "menu" also becomes D+"/menu", an http or https URL is returned
     * unchanged, and null or "" returns null.
     */
    private String resolveUrl(String url) {
        String base = AppPrefs.getWebDomain(host.getActivity());
        if (url == null || url.isEmpty()) {
            return null;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }

        if (url.startsWith("/")) {
            return base + url;
        }

        return base + "/" + url;
    }


    /**
     * Decodes the URL once as UTF-8 and opens it with ACTION_VIEW in a new task. Any exception,
     * whether from decoding or from starting the activity, is printed and swallowed, so the page
     * receives no feedback.
     */
    private void openExternalBrowser(String url) {
        try {
            String decoded = URLDecoder.decode(url, "UTF-8");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(decoded));

            host.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one PopupDialog exists at a time: an open one is dismissed and released before the new
     * one is created. Its listener does nothing, so closing the popup has no side effects here.
     */
    private void openPopup(String message) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new PopupDialog(host.getActivity(), message);
        dialog.setListener(() -> {
        });
        dialog.show();
    }


    /**
     * The dialog is not cancelable, so its confirm button, which finishes the host activity, is
     * the only way out; onRegisterError uses this when device registration fails.
     */
    private void showFinishDialog(String message) {
        new AlertDialog.Builder(host.getActivity())
                .setTitle(R.string.alert_error_title)
                .setMessage(message)
                .setPositiveButton(host.getString(R.string.alert_error_confirm), (dialog, which) -> {
                    host.getActivity().finish();
                }).setCancelable(false)
                .show();
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 and shows a toast for success or failure. Only
     * IOException is caught, so other runtime exceptions propagate to the caller.
     */
    private void saveBitmapToGallery(Context context, Bitmap bitmap, String fileName) {
        String appName = "SubWay";

        try {
            // On Android 10 (Q) and later the image goes through MediaStore with a relative path
            // under Pictures, so no direct file path is needed. The display name is inserted
            // without an extension, and a null insert result becomes an IOException so the failure
            // toast is shown.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + appName);

                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (OutputStream out = resolver.openOutputStream(uri)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                } else {
                    throw new IOException("no media store entry");
                }
            } else {
                // Before Q, the file is written directly into a subfolder of the public Pictures
                // directory, with ".jpg" appended to the name.
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Subway");
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                File file = new File(directory, fileName + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                // A direct file write is not indexed by the media store, so the scan is needed for
                // the image to appear in the gallery.
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            }

            Toast.makeText(context, "저장되었습니다.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, "저장 실패, 다시 시도 해주세요.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Sends plain text through the system chooser. The subject extra is added only when non-empty,
     * while the text is always set; the "share" action passes the page's msg as the subject and
     * its url as the text.
     */
    private void shareText(String subject, String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        if (subject != null && !subject.isEmpty()) {
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(sharingIntent, "공유하기");
        host.startActivity(chooser);
    }

    /**
     * Maps the one-letter codes K and N to channel names and returns every other value unchanged,
     * so "kakao" stays "kakao". channel must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private String mapSnsChannel(String channel) {
        switch (channel) {
            case "K":
                return "kakao";
            case "N":
                return "naver";
            default:
                return channel;
        }
    }

    /**
     * Starts the intro screen with introRequestCode; its result branch in onActivityResult does
     * nothing, and the intro outcome is handled through onIntroFinished.
     */
    private void openIntro() {
        Intent intent = new Intent(host.getActivity(), IntroActivity.class);
        host.startActivityForResult(intent, introRequestCode);
    }

    /**
     * fetchAppDomain is asynchronous, so handleIntent runs before the new domain is stored and
     * resolves deep-link paths against the domain saved on an earlier launch.
     */
    @Override
    public void initialize(Intent intent) {
        fetchAppDomain();
        handleIntent(intent);
        AppLogger.log("pushToken",AppPrefs.getPushToken(host.getActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The intro result is deliberately a no-op, including on RESULT_OK.
        if(requestCode == introRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
            }
        }else if(requestCode == menuRequestCode) {
            // The menu screen returns a "type" extra. login, privacy and terms load pages under
            // the stored web domain, logout sends a "logout" command to the page, and any other
            // type does nothing.
            if (resultCode == Activity.RESULT_OK) {
                if(data!=null) {
                    String type = data.getStringExtra("type");
                    String url = AppPrefs.getWebDomain(host.getActivity());
                    if("login".equalsIgnoreCase(type)) {
                        host.loadUrl(url+"/login");
                    }else if("logout".equalsIgnoreCase(type)){
                        JsonCommand command = new  JsonCommandBuilder().action("logout").build();
                        String result = command.toJson().toString();
                        host.callJavascript("appJsInterface('"+result+"')");
                    }else if("privacy".equalsIgnoreCase(type)){
                        host.loadUrl(url+"/contents/privacy");
                    }else if("terms".equalsIgnoreCase(type)){
                        host.loadUrl(url+"/contents/terms");
                    }
                }
            }
        }else if (requestCode == webRequestCode|| requestCode == webRequestCodeAlt) {
            // Makes sure the result passed to the WebView file chooser carries pendingDataUri when
            // one is pending. A missing intent is replaced by a new one holding the URI, and an
            // intent without data gets the URI added; an intent that already has data is passed
            // unchanged.
            if (data == null && pendingDataUri != null) {
                data = new Intent();
                data.setData(pendingDataUri);
            } else if (data != null && data.getData() == null && pendingDataUri != null) {
                data.setData(pendingDataUri);
            }
            host.sendFileChooserResult(resultCode,data);
            // The pending URI is cleared after every file-chooser result so that a later chooser
            // cannot reuse it.
            pendingDataUri = null;
        }else if(requestCode == locationRequestCode){
            // After returning from the app settings screen, location is started only if both fine
            // and coarse permission are granted; otherwise the page receives 0,0 as the failure
            // result.
            if(androidx.core.content.ContextCompat.checkSelfPermission(host.getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    androidx.core.content.ContextCompat.checkSelfPermission(host.getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                checkLocationPermission();
            }else{
                // Latitude 0 and longitude 0 is the failure signal the page receives on every
                // location failure path in this class.
                int latitude=0;
                int longitude=0;
                JsonCommandBuilder builder = new JsonCommandBuilder()
                        .action("locationResult");
                builder.put("latitude",latitude);
                builder.put("longitude",longitude);
                JsonCommand command = builder.build();
                String result = command.toJson().toString();
                host.callJavascript("appJsInterface('"+result+"')");
            }
        }else if(requestCode == pushListRequestCode){
            // The unread flag is refreshed every time the push list closes. If the list returned a
            // pushLink, it is loaded one second later on the looper of the thread handling the
            // result.
            loadPushList();
            if (data != null) {
                String extra = data.getStringExtra("pushLink");
                if (extra != null && !extra.isEmpty()) {
                    new Handler().postDelayed(() -> loadPage(extra), 1000);
                }
            }
        }
    }

    /**
     * Reports a failed location fix to the page with the 0,0 failure result.
     */
    @Override
    public void onLocationFailed() {
        int latitude=0;
        int longitude=0;
        JsonCommandBuilder builder = new JsonCommandBuilder()
                .action("locationResult");
        builder.put("latitude", latitude);
        builder.put("longitude", longitude);
        JsonCommand command = builder.build();                String result = command.toJson().toString();
        host.callJavascript("appJsInterface('" + result + "')");
    }

    @Override
    public void checkLocationPermission() {
        // Despite its name, this checks whether GPS is enabled rather than checking permission.
        // With GPS off it reports the failure result; otherwise it registers this presenter as the
        // updater callback and starts updates, and the fix arrives in sendLocationSuccess.
        if(!LocationTracker.getInstance().isGpsEnabled(host.getActivity())){
           onLocationDenied();
        }else {
            LocationUpdater.getInstance().setCallback(this);
            LocationUpdater.getInstance().start(host.getActivity());
        }
    }

    @Override
    public void showProgress(boolean show, boolean backgroundDim) {
        // Page progress requests are forwarded to the host's tutorial dialog with the same two
        // flags.
        host.showTutorialDialog(show, backgroundDim);
    }

    @Override
    public void onLocationDenied() {
        // Reports denied or unavailable location as 0,0, the same payload the page gets for every
        // other location failure.
        int latitude=0;
        int longitude=0;
        JsonCommandBuilder builder = new JsonCommandBuilder()
                .action("locationResult");
        builder.put("latitude", latitude);
        builder.put("longitude", longitude);
        JsonCommand command = builder.build();                String result = command.toJson().toString();
        host.callJavascript("appJsInterface('" + result + "')");
    }

    /**
     * The push list screen's result comes back in onActivityResult under pushListRequestCode.
     */
    public void openPushList(){
        Intent intent = new Intent(host.getActivity(), AlertBoxActivity.class);
        host.startActivityForResult(intent, pushListRequestCode);
    }


    /**
     * Returns the whole number of days from the yyyyMMdd date in the first eight characters of
     * dateStr to today, truncated toward zero. For example, a saved "20240101…" checked on
     * 2024-01-11 gives 10, and a future date gives a negative number. A parse failure returns 0.
     * Input shorter than eight characters throws StringIndexOutOfBoundsException from substring,
     * which is not caught here.
     */
    public int daysSinceDate(String dateStr) {
        // 현재 날짜를 구함
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1; // 0부터 시작하므로 +1 해줘야 함
        String paddedMonth = month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);
        int date = calendar.get(Calendar.DATE);
        String nowDate = String.valueOf(year) + paddedMonth + String.valueOf(date);
        String saveDate = dateStr.substring(0, 8);
        try {
            // 날짜 형식을 정의
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

            // nowDate와 saveDate를 Date 객체로 변환
            Date nowDateObj = format.parse(nowDate);
            Date saveDateObj = format.parse(saveDate);

            // 두 날짜 간의 차이(밀리초)를 구한 후, 하루(24시간)의 밀리초로 나누어 일수 계산
            long diffInMillis = nowDateObj.getTime() - saveDateObj.getTime();
            // 86,400,000 ms per day; integer division drops any part of a day.
            long diffInDays = diffInMillis / (1000 * 60 * 60 * 24);
            Log.d("dateBetweenC", String.valueOf(diffInDays));
            return (int) diffInDays;

        } catch (ParseException e) {
            Log.d("ParseException", e.getMessage());
            return 0;
        }
    }


    /**
     * Fetches the push list and tells the page whether there is an unread notice from the last 90
     * days. The first item whose age is at most 90 days and whose opened flag is "N" sets newYn to
     * "Y"; with no such item the page gets "N". A JSONException, for example a missing list key,
     * is only logged, and the page is not called.
     */
    public void loadPushList() {

        BelnoVexManager manager = BelnoVexManager.getInstance(host.getActivity());
        NetworkUtility.ObjectListener listener = new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String apiName, String Url, JSONObject object) {
                try {
                    AppLogger.log("notiListData_Object", "object : " + object.toString());
                    JSONArray notiListData = object.getJSONArray(PushList.PUSHLIST);
                    if (notiListData != null) {
                        boolean unreadNotFound = true;
                        String newYn = "N";
                        int i = 0;
                        for (; i < notiListData.length(); i++) {
                            String title = notiListData.getJSONObject(i).optString(PushList.TITLE);
                            String content = notiListData.getJSONObject(i).optString(PushList.CONTENT);
                            String date = notiListData.getJSONObject(i).optString(PushList.DATE);
                            String isChecked = notiListData.getJSONObject(i).optString(PushList.OPENED);// N  미확인 Y 확인

                            // An item with an unparsable date counts as 0 days old and is treated
                            // as recent.
                            if( daysSinceDate(date) <= 90) {
                                // unreadNotFound only guards against setting newYn again; the loop
                                // still walks every item.
                                if(isChecked.equals("N") && unreadNotFound){
                                    unreadNotFound=false;
                                    newYn = "Y";
                                }
                            }
                        }
                        sendPushAlarm(newYn);
                    }
                } catch (JSONException e) {
                    AppLogger.log("notiListData", "error : " + e.getMessage());
                }
            }

            @Override
            public void onError(String apiName, String errCode) {
                AppLogger.log("notiListData", "error code : " + apiName + "  msg : " + errCode);
            }

        };
        manager.getPushList(listener);
    }


    /**
     * The value is sent unchanged as the "new" field of callbackPushAlarmProc; callers pass "Y",
     * "N" or "n".
     */
    public void sendPushAlarm(String isChecked) {

        JsonCommandBuilder builder = new JsonCommandBuilder()
                .action("callbackPushAlarmProc");
        builder.put("new", isChecked);
        JsonCommand command = builder.build();                String result = command.toJson().toString();
        host.callJavascript("appJsInterface('" + result + "')");
    }


    @Override
    public void onBridgeMessage(Web web,String msg) {
        try {
            AppLogger.logPayload(TAG, msg);

            JSONObject json = new JSONObject(msg);
            String action = json.getString("action");
            JSONObject params = json.getJSONObject("params");

            switch (action) {
                case "goBack":
                    // On the privacy or terms page, back navigates within the WebView history.
                    // Anywhere else it asks the user to confirm leaving the app; on confirm it
                    // waits 300 ms, then moves the task to the back, finishes the activity and
                    // kills the process.
                    String url = AppPrefs.getWebDomain(host.getActivity());
                    if (web.getUrl().equalsIgnoreCase(url+"/contents/privacy")) {
                        web.goBack();
                    }else if(web.getUrl().equalsIgnoreCase(url+"/contents/terms")){
                        web.goBack();
                    }else{
                        new AlertDialog.Builder(host.getActivity())
                                .setTitle(R.string.alert_error_title)
                                .setMessage(host.getString(R.string.alert_error_contents1))
                                .setNegativeButton(host.getString(R.string.alert_error_cancel), null)
                                .setPositiveButton(host.getString(R.string.alert_error_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() { // 태스크 이동 -> 액티비티 종료 -> 현재 프로세스 종료
                                                host.getActivity().moveTaskToBack(true);
                                                host.getActivity().finish();
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        }, 300);
                                    }
                                }).show();
                    }

                    break;

                case "checkPushList":
                    loadPushList();
                    break;
                case "checkSystemPush":
                    host.checkPushPermission();
                    break;
                case "toggleMarketingPush":
                    // Only the exact, case-sensitive "ON" turns marketing push on; any other value
                    // turns it off.
                    String toggleType = params.getString("toggleType");
                    boolean isOn = toggleType.equals("ON");
                    setMarketingPush(isOn);
                    break;

                case "progress":
                    String show = params.getString("show");
                    String backgroundDim = params.getString("backgroundDim");

                    boolean visible = "on".equalsIgnoreCase(show);
                    boolean dim = "off".equalsIgnoreCase(show);
                    break;
                case "loginCompleted":
                    // The stored member index is what registerAppDevice and syncMarketingPush
                    // check to decide whether a user is logged in.
                    String memIdx = params.getString("memIdx");
                    AppPrefs.setMemberIdx(host.getActivity(), memIdx);
                    host.startFirstExecuteTimer();
                    break;

                case "login":
                    // snsChannel is passed to handleLogin as the type and must read "kakao" or
                    // "naver", in any case, for a login to start.
                    String snsChannel = params.getString("snsChannel");
                    String fnType = params.getString("fnType");
                    handleLogin(snsChannel, fnType);
                    break;

                case "goPushList":
                    openPushList();
                    break;

                case "logoutCompleted":
                    // Clearing the member index makes later registerAppDevice calls skip the
                    // server request, and the push identity is removed from the push helper.
                    AppPrefs.setMemberIdx(host.getActivity(), "");
                    AppPrefs.setAccessToken(host.getActivity(), "");
                    AppPrefs.setRefreshToken(host.getActivity(), "");
                    unregisterPush();
                    break;

                case "location":
                    // msg is optional and URL-decoded before being stored; a decoding failure
                    // leaves the previous message in place. The location flow starts either way.
                    if (params.has("msg")) {
                        try {
                            String encodedMsg = params.getString("msg");
                            locationMessage = URLDecoder.decode(encodedMsg, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    checkLocation();
                    break;

                case "openBrowser":
                    String openUrl = params.getString("url");
                    openExternalBrowser(openUrl);
                    break;

                case "openPopup":
                    String popupUrl = params.getString("url");
                    openPopup(popupUrl);
                    break;
                case "openContact":
                    host.requestContactPermission();
                    break;
                case "saveScreen":
                    String downloadUrl = params.getString("url");
                    // The name is "subway", today's date as yyyyMMdd, an underscore and a random
                    // number from 10000 to 99999. For example, nextInt returning 38213 gives the
                    // suffix "_48213". The extension, if any, is added by saveBitmapToGallery.
                    String imageName = "subway" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + "_" + (new Random().nextInt(90000) + 10000);
                    downloadImage(host.getActivity(), downloadUrl, imageName);
                    break;
                case "share":
                        // Both msg and url are required and URL-decoded. A decoding failure
                        // silently skips the share, while a missing key throws to the outer
                        // handler.
                        try {
                            String textMsg = URLDecoder.decode(params.getString("msg"), "UTF-8");
                            String textUrl = URLDecoder.decode(params.getString("url"), "UTF-8");
                            shareText(textMsg, textUrl);
                        } catch (UnsupportedEncodingException e) {
                        }
                    break;
                case "toggleOrdPush":
                    // The toggle value is stored exactly as sent, and only when non-empty;
                    // registerAppDevice later sends it to the server as ordPushYn.
                    String ordToggleType = params.getString("toggleType");
                    if (ordToggleType != null&&!ordToggleType.isEmpty()) {
                        AppPrefs.setOrdPushYn(host.getActivity(), ordToggleType);
                    }
                    break;
                case "toggleMktPush":
                    // This only updates the stored mktPushYn flag; unlike toggleMarketingPush it
                    // does not contact the push helper.
                    String mktToggleType = params.getString("toggleType");
                    if (mktToggleType != null&&!mktToggleType.isEmpty()) {
                        AppPrefs.setMktPushYn(host.getActivity(), mktToggleType);
                    }
                    break;

                case "analyticsLogEvent":
                    String eventName = params.getString("name");
                    String eventValue = params.getString("value");
                    try {
                        // value must be JSON object text, and the parsed object is turned back
                        // into a string before logging. Text that is not a JSON object is still
                        // logged, as the event with "{}" as its value.
                        JSONObject valueObject = new JSONObject(eventValue);
                        analytics.logEvent(eventName, valueObject.toString());
                    } catch (JSONException e) {
                        Log.d("ANALYTICS_LOG_EVENT", e.getMessage());
                        analytics.logEvent(eventName, "{}");
                    }
                    break;
                case "analyticsUserProperty":
                    String propertyName = params.getString("name");
                    String propertyValue = params.getString("value");
                    // User properties go straight to FirebaseAnalytics instead of through the
                    // analytics bridge used for events.
                    FirebaseAnalytics.getInstance(host.getActivity()).setUserProperty(propertyName, propertyValue);
                    break;

                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //---------------------------------PUSH----------------------------------------------------//

    @Override
    public void registerAppDevice() {

        // Waits one second on the main looper and then reads the member index; with no logged-in
        // member, nothing is sent. The body reports platform, OS version, model, app version,
        // uuid, member index and both push flags as stored at that moment.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String midx = AppPrefs.getMemberIdx(host.getActivity());
                if(midx!=null&&!midx.isEmpty()){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("platform", "A");
                        jsonObject.put("deviceVersion", Build.VERSION.RELEASE);
                        jsonObject.put("deviceModel", Build.MODEL);
                        jsonObject.put("appVersion", AppUtils.getAppVersion(host.getActivity()));
                        jsonObject.put("uuid", AppPrefs.getUuid(host.getActivity()));
                        jsonObject.put("mbrIdx", midx);
                        jsonObject.put("mktPushYn", AppPrefs.getMktPushYn(host.getActivity()));
                        jsonObject.put("ordPushYn", AppPrefs.getOrdPushYn(host.getActivity()));
                        RequestBody body = RequestBody.create(
                                jsonObject.toString(),
                                MediaType.get("application/json")
                        );

                        // A failed registration request reaches onRegisterError, which closes the
                        // app through showFinishDialog; an exception while building the request is
                        // rethrown as a RuntimeException on the main thread.
                        authApi.registerApp(
                                        body
                                ).observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.newThread())
                                .subscribe(WebBridgePresenter::onRegisterResponse, WebBridgePresenter.this::onRegisterError, () -> onRegisterComplete());

                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }, 1000);
    }

    /**
     * The registration response body is not used; only whether the request fails matters.
     */
    private static void onRegisterResponse(AppRegistResponse response) {
    }

    /**
     * A registration failure is treated as fatal: the user sees the network message and the
     * activity finishes when they confirm.
     */
    private void onRegisterError(Throwable error) {
        String errorMessage = host.getString(R.string.getNetworkMsg);
        showFinishDialog(errorMessage);
        error.printStackTrace();
    }


    private static void onRegisterComplete() {
    }

    public void unregisterPush() {
        // Both the error and the success outcome of removing the push identity are ignored, so
        // logout goes ahead regardless.
        pushManager.removeIdentity(host.getActivity(), new BelnoVexHelper.ResultCallback() {
            @Override
            public void onError(String errCode) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }


    //---------------------------------location----------------------------------------------------//

    @Override
    public void showLocationPermissionDialog() {
        // The rationale flag is reset before the dialog and set to true only when the user chooses
        // settings. Cancel clears locationMessage and sends the 0,0 failure result. Settings opens
        // this app's details screen with locationRequestCode, so returning from it leads into the
        // location branch of onActivityResult.
        host.setLocationRationaleShown(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
        builder.setTitle(R.string.alert_error_title);
        builder.setMessage(host.getString(R.string.locationMsg)); // 메시지 설정
        builder.setNegativeButton(host.getString(R.string.alert_error_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                locationMessage = "";
                int latitude = 0;
                int longitude = 0;
                JsonCommandBuilder locBuilder = new JsonCommandBuilder()
                        .action("locationResult");
                locBuilder.put("latitude", latitude);
                locBuilder.put("longitude", longitude);
                JsonCommand locCommand = locBuilder.build();
                String result = locCommand.toJson().toString();
                host.callJavascript("appJsInterface('" + result + "')");
            }
        });
        builder.setPositiveButton(host.getString(R.string.alert_settings_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                host.setLocationRationaleShown(true);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + host.getActivity().getPackageName());
                intent.setData(uri);
                host.startActivityForResult(intent, locationRequestCode);
            }
        });
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.show(); // 다이얼로그를 보여줌
        // The message view is looked up after show, when the dialog's layout exists, and its text
        // size is reduced to 13.
        TextView messageView = alertDialog.findViewById(android.R.id.message); // 메시지 뷰를 찾음
        messageView.setTextSize(13); // 메시지의 글자 크기 설정
    }



    public void checkLocation() {
        // If either location provider is on, the host requests permission. Otherwise the page gets
        // the 0,0 failure result right away, before the settings dialog is shown.
        if(isLocationEnabled(host.getActivity())) {
            host.requestLocationPermission();
        }else {
            onLocationDenied();
            host.showLocationSettingDialog(host.getActivity());
        }
    }

    @Override
    public void sendLocationSuccess(double latitude, double longitude) {
        // The callback is cleared and updates are stopped before reporting, so each request sends
        // the page one success result even if more fixes would have followed.
        LocationUpdater.getInstance().setCallback(null);
        LocationUpdater.getInstance().stop();
        JsonCommandBuilder builder = new JsonCommandBuilder()
                .action("locationResult");
        builder.put("latitude", latitude);
        builder.put("longitude", longitude);
        JsonCommand command = builder.build();
        String result = command.toJson().toString();
        host.callJavascript("appJsInterface('" + result + "')");
    }

    @Override
    public boolean isLocationEnabled(Context context) {
        // Location counts as enabled when either the GPS or the network provider is on; a missing
        // LocationManager counts as disabled.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }


    //---------------------------------tutorial----------------------------------------------------//

    @Override
    public void onIntroFinished(boolean accepted) {
        // On first launch, accepting the intro sets order push to "Y" and asks the host for
        // notification permission. Declining sends a "tutorial" command to the page, sets both
        // push flags to "N" and registers the device. On later launches the device is registered
        // with whatever flags are already stored.
        syncMarketingPush();
        resetPushManager();
        if (AppPrefs.isFirstLaunch(host.getActivity())) {
            if (accepted) {
                AppPrefs.setOrdPushYn(host.getActivity(), "Y");
                host.requestNotificationPermission();
            } else {
                JsonCommandBuilder builder = new JsonCommandBuilder()
                        .action("tutorial");
                host.callJavascript("appJsInterface('" + builder.build().toJson() + "')");
                AppPrefs.setOrdPushYn(host.getActivity(), "N");
                AppPrefs.setMktPushYn(host.getActivity(), "N");
                registerAppDevice();
            }
        } else {
            registerAppDevice();
        }
    }

    @Override
    public void enablePush(boolean enabled) {
        // registerPushAlive is always called with true; the enabled argument only decides the
        // marketing setting applied once that call succeeds.
        pushManager.registerPushAlive(host.getActivity(), true, new BelnoVexHelper.ResultCallback() {
            @Override
            public void onError(String errCode) {
                AppLogger.log("PushEnable_Err", errCode);
            }

            @Override
            public void onSuccess() {
                setMarketingPush(enabled);
            }
        });
    }
    public void setMarketingPush(boolean enabled) {
        // A successful advertising-push update clears the marketing-push pending flag. An error
        // only logs, so the pending flag keeps its previous value.
        BelnoVexHelper.ResultCallback callback = new BelnoVexHelper.ResultCallback() {
            @Override
            public void onError(String error) {
                AppLogger.log("PushAdvertising_Err", error);
            }
            @Override
            public void onSuccess() {
                AppLogger.log("finger_PushAdvertising", String.valueOf(enabled));
                AppPrefs.setMarketingPushPending(host.getActivity(), false);
            }
        };
        pushManager.registerAdvertisePush(host.getActivity(), enabled, callback);
    }
    public void syncMarketingPush() {
        // Registers the device with the push helper; an error is ignored. On success, if a member
        // index is stored, it is passed to registerPushToken, so the member index is what becomes
        // the push identity.
        BelnoVexHelper.ResultCallback callback
                = new BelnoVexHelper.ResultCallback() {
            @Override
            public void onError(String errCode) {
            }

            @Override
            public void onSuccess() {
                if (AppPrefs.getMemberIdx(host.getActivity()) != null && !AppPrefs.getMemberIdx(host.getActivity()).isEmpty()) {
                    registerPushToken(AppPrefs.getMemberIdx(host.getActivity()));
                }
            }
        };
        pushManager.registerDevice(host.getActivity(), callback);
    }

    @Override
    public Uri getDeepLinkUri() {
        // Returns the stored deep-link URI.
        return deepLinkUri;
    }

    @Override
    public void onNaverLoginResult(int resultCode,Intent data) {
        // A result needs RESULT_OK and a non-null intent. Its id, token, ci, type and fnType
        // extras feed requestNaverAccount, and any other outcome shows a busy-server toast without
        // calling the page.
        if (resultCode == Activity.RESULT_OK&&data!=null) {
            String fnType = data.getStringExtra("fnType");
            String type = data.getStringExtra("type");
            String id = data.getStringExtra("id");
            String accessToken = data.getStringExtra("accessToken");
            String ci = data.getStringExtra("ci");
            requestNaverAccount(accessToken, id, type, fnType, ci);
        } else {
            Toast.makeText(host.getActivity(), "접속량이 많습니다. 다시 시도해주세요", Toast.LENGTH_SHORT).show();
        }
    }
    public void registerPushToken(String pushToken) {
        // A successful identity registration needs no further action, and an error is only logged.
        BelnoVexHelper.ResultCallback loginPushCallback
                = new BelnoVexHelper.ResultCallback() {
            @Override
            public void onError(String errCode) {
                AppLogger.log("PushEnable_Err", errCode);
            }

            @Override
            public void onSuccess() {

            }
        };
        // The argument is sent as the identity, with null for the helper's third parameter.
        pushManager.registerIdentity(host.getActivity(), pushToken,null, loginPushCallback);
    }

    @Override
    public void onLocationError() {
        // Another failure path that sends the page the 0,0 location result.
        int latitude = 0;
        int longitude = 0;
        JsonCommandBuilder builder = new JsonCommandBuilder()
                .action("locationResult");
        builder.put("latitude", latitude);
        builder.put("longitude", longitude);
        JsonCommand command = builder.build();
        String result = command.toJson().toString();
        host.callJavascript("appJsInterface('" + result + "')");
    }


    /**
     * Cancels all notifications, then works out a URL to load. The push flag takes pushURL and
     * marks the push as read both in prefs and on the page. A data URI starting with "kakao" goes
     * to the Kakao handler, the appLink paths are skipped, an external url query parameter opens
     * outside the app, and otherwise the url parameter or the https URI itself is used. The result
     * is resolved now and loaded three seconds later.
     */
    @Override
    public void handleIntent(Intent intent) {
        lastIntent = intent;
        // 푸시알림 취소
        NotificationManager notificationManager
                = (NotificationManager) host.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager!=null) {
            notificationManager.cancelAll();

        }
        Uri uri = intent.getData();
        String url = null;
        if (intent.getBooleanExtra("push", false)) {
            url = intent.getStringExtra("pushURL");
            AppPrefs.setNewPushYn(host.getActivity(), "n");
            // sendPushAlarm here passes the lowercase "n", while loadPushList sends "Y" or "N".
            sendPushAlarm("n");
        } else if (uri != null) {
            if (uri.toString().startsWith("kakao")) {
                handleKakaoLoginIntent(intent);
                return;
            }

            String path = uri.getPath();
            // These two paths return without loading anything.
            if ("/appLink".equals(path) || "/eventAppLink".equals(path)) {
                Log.d(TAG, "AppLink 제외 path : " + path);
                return;
            }
            url = uri.getQueryParameter("url");
            // A url parameter pointing at another host opens in an external app and is never
            // loaded in the WebView.
            if (url != null && !url.isEmpty() && isExternalWebUrl(url)) {
                try {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    host.startActivity(viewIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Without a url parameter, the https deep link itself becomes the page to load; any
            // other scheme leaves url null and nothing is loaded.
            if (url == null || url.isEmpty()) {
                String scheme = uri.getScheme();
                if ("https".equals(scheme)) {
                    url = uri.toString();
                }
            }
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        // resolvedUrl is computed before the delay, so it uses the web domain stored at this
        // moment.
        String resolvedUrl = resolveUrl(url);
        new Handler().postDelayed(() -> loadPageUrl(resolvedUrl), 3000);

    }

    private boolean isExternalWebUrl(String url) {
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String base = AppPrefs.getWebDomain(host.getActivity());
        String baseHost = base == null ? null : Uri.parse(base).getHost();
        String targetHost = target.getHost();
        return baseHost == null || targetHost == null || !targetHost.equalsIgnoreCase(baseHost);
    }

    /**
     * Starts a code-based Kakao login only when the URI scheme matches the kakao_deep_link_scheme
     * resource (case-insensitively) and a non-empty "code" parameter is present. It returns true
     * as soon as the login is started, not when it succeeds; handleIntent ignores the return
     * value.
     */
    public boolean handleKakaoLoginIntent(Intent intent) {
        Uri uri = intent.getData();

        if (uri != null) {
            String scheme = uri.getScheme();
            String expectedScheme = this.host.getActivity().getString(R.string.kakao_deep_link_scheme);
            if (expectedScheme.equalsIgnoreCase(scheme)) {
                String code = uri.getQueryParameter("code");
                if (code != null && !code.isEmpty()) {
                    KakaoLoginClient kakaoLoginClient = new KakaoLoginClient(this.host.getActivity());
                    kakaoLoginClient.loginWithCode(code, new KakaoLoginCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "Kakao login fail", e);
                        }

                        @Override
                        public void onSuccess(String id, String publicKey, ArrayList codes) {
                            Log.d(TAG, "Kakao login success: id=" + id);
                            // Uses the fnType that handleLogin saved before the login left the
                            // app, then clears it so that a later redirect cannot reuse it.
                            requestKakaoAccount(publicKey, id, "kakao", AppPrefs.getKakaoFnType(host.getActivity()), codes);
                            AppPrefs.setKakaoFnType(host.getActivity(), "");
                        }
                    });
                    return true;
                } else {
                    Log.w(TAG, "Kakao login: 'code' parameter is missing");
                }
            } else {
                Log.w(TAG, "Kakao login: Scheme mismatch. Expected: " + expectedScheme + ", but was: " + scheme);
            }
        } else {
            Log.w(TAG, "Kakao login: URI data is null");
        }
        return false;
    }


    /**
     * A simple informational dialog with a single confirm button that only dismisses it; the Kakao
     * login failure uses it to show the error text.
     */
    public void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("확인", null)
                .show();
    }

}
