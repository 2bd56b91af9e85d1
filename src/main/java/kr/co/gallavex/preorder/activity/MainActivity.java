/*
 * Hosts the app's main WebView and acts as the native side of a web bridge. onCreate builds a
 * WebBridgePresenter, registers every activity-result launcher, configures the WebView and shake
 * sensor, and then hands the launch intent to the presenter. Scheme URLs raised by the page go to
 * the presenter, which calls back through the BridgeHost methods here to ask for permissions or to
 * open pickers, dialogs or the NaverActivity screen. Results from those screens are wrapped in
 * JsonCommand objects and handed to the page as appJsInterface('...') calls through
 * callJavascript. Two half-second timers post to a main-thread handler, and the first-run timer is
 * the one that opens the agreement dialog.
 */
package kr.co.gallavex.preorder.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalbetro.framework.naver.NaverActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.widget.web.BaseWebChromeClient;
import kr.co.gallavex.preorder.widget.web.Web;

import app.bridge.BridgeHost;
import app.bridge.BridgeListener;

import app.webbridge.WebBridgePresenter;

import app.util.ShakeDetector;
import app.util.AppUtils;

import logging.AppLogger;

import prefs.AppPrefs;

import dialog.AgreementDialog;
import dialog.TutorialDialog;

import json.JsonCommand;

public class MainActivity extends BaseActivity implements BridgeHost {
    /**
     * Created first in initApp. Every bridge callback in this class dereferences it without a
     * check, so nothing may reach those callbacks before onCreate has run.
     */
    private BridgeListener presenter;
    /**
     * Assigned in setUpWebView. The host methods that touch the page (callJavascript, loadUrl,
     * sendFileUris, sendFileChooserResult) check it for null, so calls that arrive earlier are
     * dropped.
     */
    private Web webView = null;

    private ImageView imageView = null;
    private SensorManager sensorManager;
    private Sensor shakeSensor;
    private ShakeDetector shakeListener;
    private int counter = 0;

    /**
     * The progress-check pair is non-null only while a check is pending. Both startProgressCheck
     * and stopProgressTimer are synchronized because the task calls stopProgressTimer from the
     * Timer's own thread.
     */
    private Timer progressTimer;
    private TimerTask progressTask;

    private Timer firstExecuteTimer;
    private TimerTask firstExecuteTask;

    /**
     * The file URI handed to the camera intent as EXTRA_OUTPUT. handleImageChooserResult falls
     * back to it when the chooser returns no URI, and then always clears it.
     */
    private Uri cameraImageUri;

    private ActivityResultLauncher<Intent> naverLauncher;
    private ActivityResultLauncher<Intent> captureLauncher;
    private ActivityResultLauncher<Intent> imageChooserLauncher;
    private ActivityResultLauncher<Intent> contactPickerLauncher;
    private ActivityResultLauncher<Intent> locationSettingLauncher;
    private ActivityResultLauncher<String> contactPermissionLauncher;
    private ActivityResultLauncher<String[]> locationPermissionLauncher;
    private ActivityResultLauncher<String> pushPermissionLauncher;


    /**
     * Holds the WebView permission request answered most recently. A newer request first denies
     * this one before it takes its place.
     */
    private PermissionRequest pendingPermissionRequest;
    /**
     * Counts one step of the "don't ask again" handling. The first permanent denial only sets it,
     * and later denials open the settings dialog. The presenter can reset it through
     * setLocationRationaleShown.
     */
    private boolean locationRationaleShown = false;

    /**
     * Both location permissions are requested together. handleLocationPermissionResult accepts
     * either one as a grant.
     */
    String[] locationPermissions= new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(Theme.Light);
        // The layout must be set before initApp, because setUpWebView looks up the WebView by id
        // in it.
        setContentView(R.layout.activity_main);
        initApp();
    }

    /**
     * The order matters. The presenter exists before any callback can fire, the launchers are
     * registered while the activity is still being created (AndroidX rejects registration after
     * STARTED), and the WebView is ready before presenter.initialize, which may already load a
     * URL.
     */
    private void initApp() {
        presenter = new WebBridgePresenter(this);
        registerActivityLaunchers();
        registerNaverLauncher();
        setUpWebView();
        initShakeSensor();
        presenter.initialize(getIntent());
    }

    /**
     * Reads a localStorage key from the current page asynchronously. evaluateJavascript hands back
     * the result as JSON text, and that text is stored exactly as received. Type 1 stores it as
     * the shake URL and type 2 as the init URL. Any other type, or a null or empty result, stores
     * nothing.
     */
    private void loadLocalStorageItem(String key, int type) {
        webView.evaluateJavascript(
                "javascript:window.localStorage.getItem('" + key + "')",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d("evaluateJavascript", value);
                        if (value != null && !value.isEmpty()) {
                            if(type == 1) {
                                AppPrefs.setShakeDeviceUrl(getActivityContext(), value);
                                Log.d("localStorage_shake", value);
                            }else if(type == 2) {
                                AppPrefs.setInitUrl(getActivityContext(), value);
                                Log.d("localStorage_restart", value);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Used as the removeSessionCookies callback in setAppCookies, where the removal outcome is not
     * needed.
     */
    private static void noOpCallback(Boolean b) {
    }

    private static String escapeForJsSingleQuoted(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void handleNaverResult(ActivityResult result) {
        // Passes the raw result code and intent to the presenter, which interprets the login
        // outcome.
        presenter.onNaverLoginResult(result.getResultCode(), result.getData());
    }

    /**
     * On RESULT_OK, makes sure the returned intent carries a URI before it goes to the web file
     * chooser. If there is no intent, one is built around the presenter's deep-link URI. If there
     * is an intent without a URI, that URI is filled in. If the presenter's URI is null, the
     * intent passes through unchanged. Every other result code is reported as RESULT_CANCELED with
     * no data.
     */
    private void handleCaptureResult(ActivityResult result) {

        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            Log.d("isCaptureEnabled", "0");
            Uri cameraUri = presenter.getDeepLinkUri();
            if (data == null && cameraUri!= null){
                data = new Intent();
                data.setData(cameraUri);

            }else if(data != null && data.getData() == null && cameraUri!= null){
                data.setData(cameraUri);
            }
            sendFileChooserResult(result.getResultCode(), data);
        } else {
            webView.handleActivityResult(RESULT_CANCELED, null);
        }
    }

    /**
     * Counts either fine or coarse location as a grant and lets the presenter re-check the
     * permission. A full denial is reported to the presenter first.
     */
    private void handleLocationPermissionResult(Map<String, Boolean> map) {
        Log.d("onRequestPermissionsResult_0", "0");
        Boolean fineLocationGranted = map.get(Manifest.permission.ACCESS_FINE_LOCATION);
        Boolean coarseLocationGranted = map.get(Manifest.permission.ACCESS_COARSE_LOCATION);
        shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
        if (fineLocationGranted != null && fineLocationGranted) {
            // 정확한 GPS 위치 권한 받음
            presenter.checkLocationPermission();


        } else if (coarseLocationGranted != null && coarseLocationGranted) {
            // 대략적인 위치 권한 받음
            presenter.checkLocationPermission();
        } else {
            // 위치 권한을 받지 않음
            presenter.onLocationDenied();

            // When neither permission wants a rationale after a denial, Android will not show the
            // system prompt again. The first such denial only sets locationRationaleShown, and the
            // second and later ones open the presenter's dialog. For example, deny with "don't ask
            // again" once and nothing appears; deny again and the dialog appears.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // "다시 묻지 않음" 상태에서는 권한 팝업이 나타나지 않으므로 두 번째부터 설정을 유도하는 다이얼로그를 띄움
                if (locationRationaleShown) {
                    presenter.showLocationPermissionDialog();
                } else {
                    locationRationaleShown = true;
                }
            }
        }
    }

    /**
     * A grant goes straight on to the contact picker. A denial only shows a toast, and nothing is
     * sent to the page.
     */
    private void handleContactPermissionResult(Boolean isGranted) {
        if (isGranted) {
            launchContactPicker();
        } else {
            Toast.makeText(this, "연락처 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the display name and number from the picked phone row and sends them to the page as a
     * contactResult command with the keys name and hp. On API 33 and later, getColumnIndexOrThrow
     * throws if a column is missing. Before that, getColumnIndex returns -1 instead. The cursor is
     * closed both when a row was read and when it was empty.
     */
    private void handleContactPicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Uri contactUri = result.getData().getData();

            String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            };

            Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String nameValue = "";
                String phoneValue = "";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    int nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int phoneIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    nameValue = cursor.getString(nameIndex);
                    phoneValue = cursor.getString(phoneIndex);
                } else {
                    int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    phoneValue = cursor.getString(phoneIndex);
                    nameValue = cursor.getString(nameIndex);
                }

                JsonCommand.JsonCommandBuilder jsonBuilder = new JsonCommand.JsonCommandBuilder()
                        .action("contactResult");

                jsonBuilder.put("name", nameValue);
                jsonBuilder.put("hp", phoneValue);

                // The JSON is escaped here because a contact name can hold quotes or backslashes
                // that would otherwise end the single-quoted argument.
                callJavascript("appJsInterface('" + escapeForJsSingleQuoted(jsonBuilder.build().toJson().toString()) + "')");
                cursor.close();
                Log.d("Contact", "이름: " + nameValue + ", 번호: " + phoneValue);
                Toast.makeText(this, "선택한 번호: " + phoneValue, Toast.LENGTH_SHORT).show();
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps the permission outcome to enable "y" or "n" in a systemPush command for the page.
     * checkPushPermission also calls it directly on versions before API 33.
     */
    private void handlePushPermissionResult(Boolean isGranted) {
        JsonCommand.JsonCommandBuilder jsonBuilder = new JsonCommand.JsonCommandBuilder()
                .action("systemPush");
        if (isGranted) {
            jsonBuilder.put("enable", "y");
        }else{
            jsonBuilder.put("enable", "n");
        }
        callJavascript("appJsInterface('" + jsonBuilder.build().toJson() + "')");
    }

    /**
     * Collects at most one URI for the web file input. The camera file is used when the result
     * carries neither a data URI nor ClipData. Otherwise the first ClipData item is used, or else
     * the data URI. A successful result with no URI found sends an empty array, while a non-OK
     * result sends null.
     */
    private void handleImageChooserResult(ActivityResult result) {
        List<Uri> uris = new ArrayList<>();
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if ((data == null || (data.getData() == null && data.getClipData() == null)) && cameraImageUri != null) {
                uris.add(cameraImageUri);
            } else if (data != null) {
                if (data.getClipData() != null) {
                    // Caps the count at one. For example, ClipData with 3 items gives min(3, 1) =
                    // 1, so only the first URI is sent.
                    int count = Math.min(data.getClipData().getItemCount(), 1);
                    for (int i = 0; i < count; i++) {
                        uris.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                } else {
                    Log.w("ImageChooser", "data가 null이거나 URI 없음");
                }
            } else {
                Log.w("ImageChooser", "result.getData() == null");
            }
            sendFileUris(uris.toArray(new Uri[0]));
        } else {
            sendFileUris(null);
        }
        // The URI is cleared on every path, so a later chooser result cannot report an old capture
        // file.
        cameraImageUri = null;
    }

    /**
     * Runs one second after the location settings screen returns. If location is now enabled, the
     * page is reloaded. Otherwise the presenter reports a location error.
     */
    private void handleGpsSettingResult() {
        if (presenter.isLocationEnabled(this)) {
            Log.d("locationSettingLauncher", "gps on");
            webView.reload();
        } else {
            Log.d("locationSettingLauncher", "gps off");
            presenter.onLocationError();

        }
    }



    // ===========================================
    // WebView Setup
    // ===========================================
    private void setUpWebView() {
        webView =findViewById(R.id.ui_web_view);
        // 웹뷰
        webView.setActivity(this);
        String appVersions = AppUtils.getAppVersion(getApplicationContext());
        String appUuid = AppPrefs.getAppUuid(getActivityContext());
        String phoneModel = Build.MODEL;
        // For example, version 1.2.0 on model Pixel 7 gives /storeapp(android,1.2.0,<uuid>,Pixel
        // 7). setAgent decides how this is combined with the WebView's own agent string.
        String userAgent = "/storeapp(android," + appVersions + "," + appUuid + "," + phoneModel + ")";
        webView.setAgent(userAgent);

        WebSettings wvSet = webView.getSettings();
        wvSet.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Remote debugging needs both the LOG_ENABLE config value and a debuggable build. The
        // value is cast to boolean, so it must be stored as a Boolean.
        Object logEnable = AppUtils.getConfigValue(getApplicationContext(), "LOG_ENABLE");
        if (logEnable != null && ((boolean) logEnable)) {
            if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // The cache is cleared and then disabled, so every load fetches the page and its resources
        // from the network.
        webView.clearCache(true);
        wvSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Text zoom is pinned at 100 so the system font-size setting does not rescale the page
        // layout.
        wvSet.setTextZoom(100);
        wvSet.setGeolocationEnabled(true);
        wvSet.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows supported, window.open calls from page scripts are handed to the
        // chrome client instead of replacing the current page.
        wvSet.setSupportMultipleWindows(true);
        wvSet.setDomStorageEnabled(true);
        wvSet.setJavaScriptEnabled(true);
        wvSet.setMediaPlaybackRequiresUserGesture(false);
        wvSet.setAllowFileAccess(true);
        wvSet.setAllowContentAccess(true);

        PackageInfo webViewPackageInfo = WebView.getCurrentWebViewPackage();
        if (webViewPackageInfo != null) {
            Log.d("WebView", "WebView package: " + webViewPackageInfo.packageName);
            Log.d("WebView", "WebView version: " + webViewPackageInfo.versionName);
        } else {
            Log.d("WebView", "WebView package info not available");
        }

        webView.setOnActionListener(new Web.SchemeListener() {
            @Override
            public void onSchemeUrl(String url) {
                // Every scheme URL the page raises goes to the presenter, which decides which host
                // method to call back.
                presenter.onBridgeMessage(webView, url);
            }
        });

        webView.setWebViewLoadListener(new Web.PageLoadListener() {
            @Override
            public void onPageStarted(String url) {
                // On every navigation, this arms the 500 ms progress check and copies the two
                // localStorage keys into preferences again.
                startProgressCheck();
                Log.d("onPage_s_agent", webView.getSettings().getUserAgentString());
                Log.d("onPage_s", url);
                Log.d("onPage_s_c", AppPrefs.getPageStartInfo(getActivityContext()));
                loadLocalStorageItem("shakeDeviceUrl", 1);
                loadLocalStorageItem("initUrl", 2);
            }

            @Override
            public void onPageFinished(String url) {

                // Writes the in-memory cookies to persistent storage once each page finishes
                // loading.
                CookieManager.getInstance().flush();
                Log.d("onPage_f_agent", webView.getSettings().getUserAgentString());
                Log.d("onPage_f", url);

                Log.d("getAgent", webView.getSettings().getUserAgentString());

            }
        });

        webView.setWebImageUploadListener(new BaseWebChromeClient.FileChooserListener() {
            @Override
            public void onFileChooserOpen() {
                Log.d("onImageChooser", "onImageChooser");
                // The chooser also offers the camera, so camera permission is checked first. A
                // missing permission is requested with code 101, and case 101 of
                // onRequestPermissionsResult either resumes the chooser or sends null to the page.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.CAMERA}, 101); // 카메라 권한 요청
                } else {
                    launchImageChooser();
                }
            }
        });

        webView.setWebPermissionListener(new BaseWebChromeClient.PermissionListener() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Log.d("WebView", "PermissionRequest: " + Arrays.toString(request.getResources()));
                // Only one request is kept. Any older one still held is denied before it is
                // replaced. An IllegalStateException from answering it is logged and ignored.
                if (pendingPermissionRequest != null) {
                    try {
                        pendingPermissionRequest.deny();
                    } catch (IllegalStateException e) {
                        Log.w("WebView", "기존 PermissionRequest 이미 처리됨");
                    }
                }
                pendingPermissionRequest = request;
                // The origin must match the configured web domain exactly in both scheme and
                // authority. A different port or a subdomain counts as another site and is denied.
                Uri site = Uri.parse(AppPrefs.getWebDomain(getActivityContext()));
                Uri origin = request.getOrigin();
                try {
                    // Only pages of the app's own site get the camera or microphone; others are denied.
                    if (site.getScheme() != null && site.getScheme().equals(origin.getScheme())
                            && site.getAuthority() != null && site.getAuthority().equals(origin.getAuthority())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                } catch (IllegalStateException e) {
                    Log.w("WebView", "새 PermissionRequest도 이미 처리됨");
                }
            }
        });
        webView.setGeolocationPermissionsListener(new BaseWebChromeClient.GeolocationListener() {
            @Override
            public void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {

            }
        });
    }

    private void registerNaverLauncher() {
        naverLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleNaverResult(result));
    }

    /**
     * Creates an empty temporary JPEG in the app's external Pictures directory and exposes it
     * through FileProvider. The authority is the package name plus ".fileprovider". On IOException
     * it returns null, and the capture intent is then launched without EXTRA_OUTPUT.
     */
    private Uri createCameraImageUri() {
        try {
            File imageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File imageFile = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", imageDir);
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps at most one pending check. Calls made while a task is scheduled do nothing. After 500
     * ms the task posts message 0 and tears down its own Timer, so the next call creates a fresh
     * one.
     */
    public synchronized void startProgressCheck() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    Log.d("progressCheck", "타이머 작동중 ");
                    progressHandler.sendEmptyMessage(0);
                    stopProgressTimer();
                }
            };
            progressTimer.schedule(progressTask, 500); // ms
        }

    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread creating
     * the activity, which is the main thread. Timer threads post here so that dialogs open on the
     * UI thread. Message 1 comes from startFirstExecuteTimer.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                showAgreementDialog();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started with the older startActivityForResult API are passed on to
        // the presenter.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both branches build the same chooser and differ only in the picker. API 34 and later uses
     * the photo picker (ACTION_PICK_IMAGES). Older versions use ACTION_GET_CONTENT with
     * multi-select off. Each call replaces cameraImageUri with a new temporary file, and the
     * capture intent is offered as an extra choice.
     */
    private void launchImageChooser() {
        Intent chooserIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Intent pickIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            pickIntent.setType("image/*");

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraImageUri = createCameraImageUri();
            if (cameraImageUri != null) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            chooserIntent = Intent.createChooser(pickIntent, "이미지 선택 또는 촬영");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        } else {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false); // 1개만 처리

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraImageUri = createCameraImageUri();
            if (cameraImageUri != null) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            chooserIntent = Intent.createChooser(pickIntent, "이미지 선택 또는 촬영");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        }
        imageChooserLauncher.launch(chooserIntent);
    }

    /**
     * Stores the answer as "Y" or "N" in preferences. It then calls presenter.showProgress with
     * true, true on agree and false, false on deny.
     */
    public void showAgreementDialog() {
        new AgreementDialog(
                getActivityContext(),
                new AgreementDialog.AgreementCallback() {
                    @Override
                    public void onDeny() {
                        AppPrefs.setAgreement(getActivityContext(),"N");
                        presenter.showProgress(false, false);
                    }

                    @Override
                    public void onAgree() {
                        AppPrefs.setAgreement(getActivityContext(),"Y");
                        presenter.showProgress(true, true);
                    }
                }
        ).show();
    }

    /**
     * Both references are nulled after cancelling because a cancelled Timer cannot schedule again.
     * startProgressCheck must build a new one.
     */
    public synchronized void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }

        if (progressTask != null) {
            progressTask.cancel();
        }

        progressTimer = null;
        progressTask = null;
    }


    /**
     * Each launcher is bound to its handler here. These registrations must happen during creation,
     * which is why initApp calls this before anything else can launch an activity.
     */
    public void registerActivityLaunchers() {


        captureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::handleCaptureResult);

        locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                this::handleLocationPermissionResult);

        contactPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                this::handleContactPermissionResult);

        contactPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::handleContactPicked);

        pushPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                this::handlePushPermissionResult);

        imageChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::handleImageChooserResult);

        locationSettingLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onLocationSettingsReturned
        );
    }

    private void onLocationSettingsReturned(ActivityResult result) {
        // The result code is ignored, since the settings screen does not report one that matters.
        // Location state is checked on the main looper one second after the screen returns.
        new Handler(Looper.getMainLooper()).postDelayed(this::handleGpsSettingResult, 1000);
    }

    /**
     * Uses the default accelerometer. Only a shake callback with count 1 sends the deviceShake
     * command to the page; other counts are ignored.
     */
    public void initShakeSensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        shakeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        shakeListener = new ShakeDetector();
        shakeListener.setListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake(int count) {
                if (count == 1) {
                    JsonCommand.JsonCommandBuilder jsonBuilder = new JsonCommand.JsonCommandBuilder()
                            .action("deviceShake");
                    callJavascript("appJsInterface('" + jsonBuilder.build().toJson() + "')");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered here and unregistered in onPause, so shakes are only detected
        // while the activity is in the foreground.
        sensorManager.registerListener(shakeListener, shakeSensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Back navigation is always handed to the WebView and super is not called, so this method
     * never finishes the activity itself.
     */
    @Override
    public void onBackPressed(){
        if (webView != null) {
            webView.requestGoBack();
        }
    }

    @Override
    public void onPause() {
        sensorManager.unregisterListener(shakeListener);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, which is what a cancelled request gives, counts as a denial
        // in every case. Code 1020 comes from requestNotificationPermission and code 101 from the
        // camera check in the file chooser.
        switch (requestCode) {
            case -1: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 1020: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.enablePush(true);
                } else {
                    presenter.enablePush(false);
                }
                break;
            }
            case 107: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If the request is cancelled, the result arrays are empty.
                    presenter.checkLocationPermission();
                } else {
                    Log.d("PERMISSION_REQUEST_LOCATION_fail", "disagree");
                    // we have failed to acquire permission.
                    presenter.showLocationPermissionDialog();

                }
                break;
            }
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchImageChooser();
                } else {
                    sendFileUris(null);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("onNewIntent", "o");
        // Later intents delivered to this running activity go to the presenter, just like the
        // launch intent did in initApp.
        presenter.handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the two URLs copied from localStorage, so values captured during this run do not
        // outlive the activity.
        AppPrefs.setShakeDeviceUrl(getActivityContext(), "");
        AppPrefs.setInitUrl(getActivityContext(), "");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            AppLogger.log("action_newFlag", AppPrefs.getNewFlag(this));
        }
    }

    /**
     * First clears session cookies. The removal runs asynchronously, and its result is ignored.
     * Then it sets the four app cookies for the given URL and allows both first-party and
     * third-party cookies for the WebView.
     */
    @Override
    public void setAppCookies(String url) {
        String appUuid = AppPrefs.getAppUuid(getActivityContext());
        CookieManager cm = CookieManager.getInstance();

        cm.removeSessionCookies(MainActivity::noOpCallback);

        cm.setCookie(url, "isApp=Y");
        cm.setCookie(url, "platform=A");
        cm.setCookie(url, "appVersion=" + AppUtils.getAppVersion(getApplicationContext()));
        cm.setCookie(url, "appUuid=" + appUuid);

        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * Completes the web file input with the given result. It is skipped while the WebView is not
     * set up.
     */
    @Override
    public void sendFileChooserResult(int resultCode, Intent data) {
        if (webView != null) {
            webView.handleActivityResult(resultCode, data);
        }
    }

    @Override
    public void setLocationRationaleShown(boolean b) {
        locationRationaleShown = b;
    }

    /**
     * The dialog type is always "noType". On confirm, the page gets a tutorial command first, then
     * the presenter finishes the intro with the agreed flag and registers the device, in that
     * order.
     */
    @Override
    public void showTutorialDialog(final boolean agreed, boolean complete) {
        final String type = "noType";
        TutorialDialog dialog = new TutorialDialog(getActivityContext(),agreed, type,
                new TutorialDialog.TutorialCallback() {
                    @Override
                    public void onConfirmed() {
                        JsonCommand.JsonCommandBuilder jsonBuilder = new JsonCommand.JsonCommandBuilder()
                                .action("tutorial");
                        callJavascript("appJsInterface('" + jsonBuilder.build().toJson() + "')");

                        presenter.onIntroFinished(agreed);
                        presenter.registerAppDevice();

                    }
                }
        );

        dialog.show();

    }

    /**
     * Schedules one run 500 ms later that posts message 1 to progressHandler, which opens the
     * agreement dialog on the main thread. A call made while a task is pending schedules nothing
     * new.
     */
    @Override
    public void startFirstExecuteTimer() {
        if (firstExecuteTimer == null) {
            firstExecuteTimer = new Timer();
        }

        if (firstExecuteTask == null) {
            firstExecuteTask = new TimerTask() {
                @Override
                public void run() {
                    Log.d("firstExecuteSetting", "타이머 작동중 ");

                    progressHandler.sendEmptyMessage(1);
                    stopFirstExecuteTimer();
                }
            };

            firstExecuteTimer.schedule(firstExecuteTask, 500); // ms
        }
    }

    public void stopFirstExecuteTimer() {
        if (firstExecuteTimer != null) {
            firstExecuteTimer.cancel();
        }
        if (firstExecuteTask != null) {
            firstExecuteTask.cancel();
        }

        firstExecuteTimer = null;
    }

    @Override
    public void launchNaverActivity(String fnType) {
        // fnType tells NaverActivity what to do. Its result comes back through naverLauncher to
        // handleNaverResult.
        Intent intent = new Intent(MainActivity.this, NaverActivity.class);
        intent.putExtra("fnType", fnType);
        naverLauncher.launch(intent);
    }

    @Override
    public void requestNotificationPermission() {
        // Only API 33 and later has a runtime notification permission. Earlier versions are always
        // reported as enabled. If a rationale is due, no prompt is shown and push is reported as
        // disabled. Otherwise the answer arrives in onRequestPermissionsResult under code 1020.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivityContext(), Manifest.permission.POST_NOTIFICATIONS)) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1020);
                } else {
                    presenter.enablePush(false);
                }
            } else {
                presenter.enablePush(true);
            }
        } else {
            presenter.enablePush(true);
        }
    }

    @Override
    public void showLocationSettingDialog(Context context) {
        // The dialog cannot be dismissed, so the user must choose. Cancel reports a location
        // error. Set opens the system location settings through locationSettingLauncher, which
        // leads on to onLocationSettingsReturned.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
        builder.setTitle(R.string.dialog_subwaykr_title);
        builder.setMessage(getString(R.string.location_alert_body));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                presenter.onLocationError();
            }
        });


        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                locationSettingLauncher.launch(settingsIntent);
            }
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.show();
        // The message view can only be found after show() has created the dialog, so the text size
        // is set afterwards.
        TextView alertTextView = alertDialog.findViewById(android.R.id.message);
        alertTextView.setTextSize(13);
    }

    public void sendFileUris(Uri[] uris) {
        if (webView != null) {
            webView.sendFileResult(uris);
        }
    }

    @Override
    public void callJavascript(String script) {
        if (webView != null) {
            webView.runScript(script);
        }
    }

    @Override
    public void checkPushPermission() {
        // On API 33 and later, a missing permission is requested and the answer goes to
        // handlePushPermissionResult, while a granted one reports "y" at once. Earlier versions
        // report whether notifications are enabled for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // 요청 시도
                pushPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                JsonCommand.JsonCommandBuilder jsonBuilder = new JsonCommand.JsonCommandBuilder()
                        .action("systemPush");
                jsonBuilder.put("enable", "y");
                callJavascript("appJsInterface('" + jsonBuilder.build().toJson() + "')");
            }
        } else {
            handlePushPermissionResult(NotificationManagerCompat.from(this).areNotificationsEnabled());
        }
    }

    @Override
    public void loadUrl(String finalUrl) {
        if (webView != null) {
            webView.loadUrl(finalUrl);
        }
    }

    @Override
    public void requestContactPermission() {
        // This begins a chain: a grant leads through handleContactPermissionResult to the picker,
        // and then to handleContactPicked.
        contactPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
    }

    private void launchContactPicker() {
        // Picking from the phone data table returns a URI to a single phone row. That is why the
        // projection in handleContactPicked can read both the name and the number from it.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        contactPickerLauncher.launch(intent);
    }

    @Override
    public void requestLocationPermission() {
        int fineLocation = ContextCompat.checkSelfPermission(getActivityContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ContextCompat.checkSelfPermission(getActivityContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // With both permissions held, the presenter re-checks 300 ms later on this thread's
        // looper. If either permission is missing, both are requested again.
        if (fineLocation == PackageManager.PERMISSION_GRANTED && coarseLocation == PackageManager.PERMISSION_GRANTED) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.checkLocationPermission();
                }
            }, 300);

        } else {
            locationPermissionLauncher.launch(locationPermissions);

        }
    }


}
