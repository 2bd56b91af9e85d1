/*
 * Hosts the app's main web view and turns the web page's requests into native actions:
 * permissions, notification settings, camera and gallery results, popups, update prompts and exit.
 * onCreate registers every result launcher first, then sets the cookies, the web view listeners
 * and the start URL, and only then starts the presenter. The callbacks and listeners get this
 * activity so they can call back into it. onResume and onPause register and remove the shake
 * sensor and both broadcast receivers as a pair. Results reach the page as JavaScript calls
 * through runJavaScript.
 */
package kr.co.gallavex.preorder.view.main

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.transition.Slide
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.util.AppUtils
import broadcast.LocalBroadcastManager
import kr.co.gallavex.preorder.activity.BaseActivity
import com.belnovex.android.BelnoVexManager
import databinding.MainBinding
import device.DeviceIdUtil
import dialog.LoadingDialog
import dialog.UpdatePopupDialog
import kr.co.gallavex.preorder.BuildConfig
import kr.co.gallavex.preorder.R
import kr.co.gallavex.preorder.widget.web.PopupFragment
import kr.co.gallavex.preorder.widget.web.PopupFragmentDismissListener
import kr.co.gallavex.preorder.widget.web.Web
import logging.AppLogger
import model.PushItem
import notification.NotificationPermissionCallback
import permission.StoragePermissionCallback
import photo.PhotoResultCallback
import prefs.PrefsHelper
import push.DeviceCallback
import push.PushHelper
import push.PushListCallback
import push.PushResultHandler
import screen.AfterClickListener
import screen.CameraResultCallback
import screen.ClearCacheConfirmListener
import screen.ContentResultCallback
import screen.CookieRemoveCallback
import screen.DownloadConfirmListener
import screen.GalleryPermissionCallback
import screen.GeolocationListener
import screen.MainPresenter
import screen.MainView
import screen.NotificationSettingCallback
import screen.UpdateConfirmListener
import screen.UpdateDismissListener
import screen.WebActionListener
import screen.WebImageUploadListener
import screen.WebViewLoadListener
import task.DelayedLoadRunnable
import errors.ExceptionUtil
import update.UpdateDialog
import app.util.ShakeDetector
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class MainActivity : BaseActivity(), MainView, ShakeDetector.Listener {
    companion object {
        /**
         * Log tag used when a popup fails to open.
         */
        internal val TAG: String? = MainActivity::class.simpleName
    }

    /**
     * Set in onCreate before any other method reads it, so later lifecycle and view callbacks can
     * rely on it.
     */
    internal lateinit var binding: MainBinding
    private lateinit var presenter: MainPresenter
    var progressDialog: LoadingDialog? = null
    private var updateDialog: UpdateDialog? = null



    /**
     * Stack of open popups; the last entry is the top one, which the back key handles first.
     */
    private var popupFragments: ArrayList<PopupFragment>? = null

    /**
     * Time of the last back press that showed the quit toast; it starts at 0, so the first press
     * after launch only shows the toast.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private val backPressInterval = 2000
    private var shakeDetector: ShakeDetector? = null

    private lateinit var storagePermissionLauncher: ActivityResultLauncher<Array<String>>

    private var galleryLauncher: ActivityResultLauncher<Array<String>>? = null

    private lateinit var notificationPermissionLauncher: ActivityResultLauncher<Array<String>>

    /**
     * Launchers are registered in onCreate because the activity result API rejects registration
     * after the activity has started.
     */
    var cameraLauncher: ActivityResultLauncher<Intent>? = null

    private var photoLauncher: ActivityResultLauncher<*>? = null

    private lateinit var notificationSettingLauncher: ActivityResultLauncher<Intent>

    /**
     * Holds a value between a launcher call and its result callback.
     */
    var cameraImageUri: Uri? = null

    /**
     * Value passed to openNotificationSettings or requestNotificationPermission, kept until the
     * result arrives.
     */
    var pendingPushMessage: String? = null

    /**
     * Set by requestStoragePermission and cleared when a download completes.
     */
    var pendingStorageValue: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library needs this call before super.onCreate.
        installSplashScreen()

        super.onCreate(savedInstanceState)

        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Register activity result handlers
        storagePermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            StoragePermissionCallback(this)
        )
        // The returned launcher is not stored, so this registration is never launched from this
        // class.
        registerForActivityResult(ActivityResultContracts.GetContent(), ContentResultCallback(this))
        galleryLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            GalleryPermissionCallback(this)
        )
        notificationPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            NotificationPermissionCallback()
        )
        cameraLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            CameraResultCallback(this)
        )
        photoLauncher = registerForActivityResult(ActivityResultContracts.TakePicture(), PhotoResultCallback(this))
        notificationSettingLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            NotificationSettingCallback(this)
        )

        // Initialize popup fragments
        popupFragments = ArrayList()

        // Initialize presenter
        presenter = MainPresenter(this)

        // Get device ID and construct cookie
        val uuid = DeviceIdUtil.getDeviceUuid(applicationContext).toString()
        // The cookies are set before the first loadUrl below, so the first request to the store
        // host already carries them. The app, version and device UUID values mark the request as
        // coming from this app.
        CookieManager.getInstance().apply {
            removeSessionCookies(CookieRemoveCallback())
            setCookie("web.store.example", "isApp=Y")
            setCookie("web.store.example", "platform=A")
            setCookie("web.store.example", "appVersion=${AppUtils.getAppVersion(applicationContext)}")
            setCookie("web.store.example", "appUuid=$uuid")
            setAcceptCookie(true)
            // Lets the page inside the web view receive cookies from other sites.
            setAcceptThirdPartyCookies(binding.web, true)
        }

        // Configure WebView
        binding.web.apply {
            setActivity(this@MainActivity)
            settings.setSupportMultipleWindows(true)


            // Logging happens only when the app logger is switched on.
            if (AppLogger.enabled) {
                Log.i(AppLogger.buildTag(null), AppLogger.buildMessage("initWeb $uuid"))
            }

            // LOG_ENABLE is read reflectively; a failed lookup leaves debugging off
            val logEnable: Any? = try {
                // The field is read by reflection, so a build without LOG_ENABLE throws here. The
                // catch then yields null and content debugging stays off.
                BuildConfig::class.java.getField("LOG_ENABLE").get(null)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Debugging turns on only for a non-null true value; a field of another type would
            // throw in the cast.
            if (logEnable != null && logEnable as Boolean) {
                WebView.setWebContentsDebuggingEnabled(true)
            }

            setOnActionListener(WebActionListener(this@MainActivity))
            setWebImageUploadListener(WebImageUploadListener(this@MainActivity))
            setWebViewLoadListener(WebViewLoadListener(this@MainActivity))
            setGeolocationPermissionsListener(GeolocationListener(this@MainActivity))
        }

        // Handle push notifications
        intent.run {
            // A push tap is confirmed only when all three extras are present; if any one is
            // missing, the confirmation is skipped without a message.
            if (getBooleanExtra("push", false)) {
                val msgTag = getStringExtra("msgTag")
                val labelCode = getStringExtra("labelCode")
                val pushMode = getStringExtra("pushMode")

                if (msgTag != null && labelCode != null && pushMode != null) {
                    PushHelper.confirmPush(applicationContext, msgTag, pushMode, labelCode)
                }
            }

            // Load appropriate URL
            val pUrl = getStringExtra("pushUrl")
            // With no push URL, the start page depends on the stored tutorial flag. A stored value
            // of 0, which is also the default, opens the tutorial path, and any other value opens
            // the home page.
            if (pUrl.isNullOrEmpty()) {
                val prefsHelper = PrefsHelper.getInstance()
                prefsHelper.init(applicationContext)
                val tutorialCheck = prefsHelper.prefs!!.getInt("tutorialCheck", 0)
                prefsHelper.putInt("tutorialCheck", tutorialCheck)
                if (tutorialCheck != 0) {
                    binding.web.loadUrl("https://web.store.example")
                } else {
                    binding.web.loadUrl("https://web.store.example/tutorial")
                }
            } else {
                // Absolute and javascript: URLs load as given. Relative ones get the store host in
                // front, with a slash added only when missing. For example, "event/7" and
                // "/event/7" both become the host followed by "/event/7".
                if (pUrl.startsWith("http://") || pUrl.startsWith("https://") || pUrl.startsWith("javascript:")) {
                    binding.web.loadUrl(pUrl)
                } else {
                    if (pUrl.startsWith("/")) {
                        binding.web.loadUrl("https://web.store.example$pUrl")
                    } else {
                        binding.web.loadUrl("https://web.store.example/$pUrl")
                    }
                }
            }
        }

        // Asks for the notification permission at startup with an empty value; below API 33 this
        // call does nothing.
        requestNotificationPermission("")
        // Register the device for push notifications
        val pushContext = applicationContext
        BelnoVexManager.getInstance(pushContext)
            .setDevice(DeviceCallback(pushContext))

        // Show loading dialog
        progressDialog = LoadingDialog(this)
        // Shown before the presenter starts; this class never dismisses it, so it stays up until
        // other code closes it.
        progressDialog?.show()

        // Initialize presenter and components
        presenter.initialize()
        presenter.start()


        // Created once here; it listens only between onResume and onPause.
        shakeDetector = ShakeDetector(this, this)

        // Dark status bar icons
        WindowInsetsControllerCompat(window, binding.root).isAppearanceLightStatusBars = true

        // Handle window insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later, the bottom padding follows the keyboard height, or the
            // navigation bar height when no keyboard is shown. With ime 0 and nav 48, the padding
            // is 48; with ime 800, it is 800. The insets are returned unconsumed so children still
            // get them.
            binding.root.setOnApplyWindowInsetsListener { _, insets ->
                window?.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
                val top = insets.getInsets(WindowInsets.Type.statusBars()).top
                var bottom = insets.getInsets(WindowInsets.Type.ime()).bottom
                val navigationBarBottom = insets.getInsets(WindowInsets.Type.navigationBars()).bottom
                // Without a keyboard, pad for the navigation bar instead
                if (bottom == 0) {
                    bottom = navigationBarBottom
                }
                binding.root.setPadding(0, 0, 0, bottom)
                insets
            }

            WindowCompat.setDecorFitsSystemWindows(window, true)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Handles only the back key's down event and consumes it by returning true; every other key
     * returns false and falls through. The order is: the top popup first, then the main web view's
     * history, then exit with a double press.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {

            val popupCount = popupFragments!!.size

            if (popupCount > 0) {
                val popupFragment = popupFragments!![popupCount - 1]

                // Inside a popup, back moves through that popup's own history first and closes the
                // popup only when no history is left.
                if (popupFragment.webview!!.canGoBack()) {
                    popupFragment.webview!!.goBack()
                } else {
                    popupFragment.closeButtonTouched()
                }

            } else {

                if (binding.web.canGoBack()) {
                    // On the home URL, which must match exactly with its trailing slash, back
                    // never goes back in history and leads only toward exit.
                    if (binding.web.url == "https://web.store.example/") {
                        // Exits when two presses come less than 2000 ms apart. For example, a
                        // toast at 10000 followed by a press at 11500 gives 1500 < 2000, so the
                        // app exits; a press at 12500 shows the toast again instead.
                        if (event.downTime - lastBackPressTime < backPressInterval) {
                            AppUtils.finishApp(this)
                        } else {
                            Toast.makeText(
                                applicationContext,
                                R.string.toast_message_quit_app,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            lastBackPressTime = event.eventTime
                        }
                    } else {
                        binding.web.goBack()
                    }
                } else {
                    if (event.downTime - lastBackPressTime < backPressInterval) {
                        AppUtils.finishApp(this)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            R.string.toast_message_quit_app,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        lastBackPressTime = event.eventTime
                    }
                }
            }
            return true
        }

        return false
    }

    /**
     * Same push handling as onCreate for an intent delivered to the running activity. The
     * difference is that an empty pushUrl leaves the current page as it is.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        intent.run {
            if (getBooleanExtra("push", false)) {
                val msgTag = getStringExtra("msgTag")
                val labelCode = getStringExtra("labelCode")
                val pushMode = getStringExtra("pushMode")

                if (msgTag != null && labelCode != null && pushMode != null) {
                    PushHelper.confirmPush(applicationContext, msgTag, pushMode, labelCode)
                }
            }

            val pushUrl = getStringExtra("pushUrl")
            if (!pushUrl.isNullOrEmpty()) {
                // A showing update dialog is closed first so the pushed page is not hidden behind
                // it.
                if (updateDialog != null && updateDialog!!.isShowing) {
                    updateDialog!!.dismiss()
                }

                if (pushUrl.startsWith("http://") || pushUrl.startsWith("https://") || pushUrl.startsWith("javascript:")) {
                    binding.web.loadUrl(pushUrl)
                } else {
                    if (pushUrl.startsWith("/")) {
                        binding.web.loadUrl("https://web.store.example" + pushUrl)
                    } else {
                        binding.web.loadUrl("https://web.store.example/" + pushUrl)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Stops the accelerometer updates that onResume started, so the shake listener does not
        // run while the activity is paused.
        shakeDetector?.let { detector ->
            detector.sensorManager?.unregisterListener(detector)
        }

        // unregisterReceiver throws if the receiver is not registered. This relies on onResume
        // always coming before onPause.
        unregisterReceiver(downloadReceiver)

        LocalBroadcastManager.getInstance(applicationContext)
            .unregisterReceiver(pushReceiver)
    }

    override fun onResume() {
        super.onResume()

        // The accelerometer uses normal delay; when the sensor manager is null, the shake listener
        // is not attached at all.
        shakeDetector?.let { detector ->
            detector.sensorManager?.let { sensorManager ->
                sensorManager.registerListener(
                    detector,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
        }


        // Query the push alarm state and pass it to the web page
        val pushContext = applicationContext
        // The push list lookup reports whether push alarms are on, and the page receives 'Y' or
        // 'N' through callbackPushAlarmProc.
        val pushAlarmListener = object : PushHelper.OnPushAlarmListener {
            override fun onResult(enabled: Boolean) {
                runJavaScript("callbackPushAlarmProc('${if (enabled) "Y" else "N"}')")
            }
        }
        val pushResultHandler = PushResultHandler(pushAlarmListener)
        val pushItems = ArrayList<PushItem>()
        BelnoVexManager.getInstance(pushContext)
            .getPushList(PushListCallback(pushResultHandler, pushItems))

        // From API 34, a receiver registered at runtime must state whether it is exported. This
        // one is exported because the download-complete broadcast comes from the system's download
        // manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(
                downloadReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(
                downloadReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }

        // In-app push arrivals come as a local broadcast whose action is the package name plus
        // ".pushReceive".
        LocalBroadcastManager.getInstance(applicationContext)
            .registerReceiver(
                pushReceiver,
                IntentFilter("${applicationContext.packageName}.pushReceive")
            )
    }

    override fun exitApp() {
        AppUtils.finishApp(this)
        // Ends the whole process after the activity-level finish, so nothing in the app keeps
        // running.
        System.exit(0)
    }

    override fun runJavaScript(script: String) {
        binding.web.runScript(script)
    }


    /**
     * The value is kept so the settings result callback can use it after the user returns.
     */
    override fun openNotificationSettings(value: String) {
        pendingPushMessage = value
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, applicationContext.packageName)
        }
        notificationSettingLauncher.launch(intent)
    }


    override fun requestStoragePermission(value: String) {
        pendingStorageValue = value
        // From API 33, image access uses READ_MEDIA_IMAGES; older versions ask for
        // READ_EXTERNAL_STORAGE.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        storagePermissionLauncher.launch(permissions)

    }

    override fun requestNotificationPermission(value:String) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request and leave pendingPushMessage unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pendingPushMessage = value
            val permission = arrayOf( Manifest.permission.POST_NOTIFICATIONS )
            notificationPermissionLauncher.launch(permission)
        }
    }



    override fun deviceShake() {
        runJavaScript("deviceShake()")
    }

    override fun openExternalUrl(url: String) {
        // FLAG_ACTIVITY_NEW_TASK opens the URL in a separate task in whichever app handles it.
        Intent(Intent.ACTION_VIEW, url.toUri())
            .apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(this)
            }
    }

    override fun loadUrl(url: String) {
        binding.web.loadUrl(url)
    }

    /**
     * A forced update shows only the confirm button. An optional one is limited to once per three
     * days and adds a "later" button.
     */
    override fun showUpdatePopup(link: String, forced: Boolean) {
        val updatePopupDialog = UpdatePopupDialog()

        updatePopupDialog.title = getString(R.string.app_update_title)
        updatePopupDialog.message = getString(R.string.app_update_message)

        if (!forced) {
            val prefsHelper = PrefsHelper.getInstance()
            prefsHelper.init(applicationContext)
            // The last popup time is stored in epoch milliseconds as a string. The default "0" is
            // 1970, so on first use the three-day window has already passed and the popup shows.
            val updatePopupTime = prefsHelper.prefs?.getString("updatePopupTime", "0")!!
            prefsHelper.putString("updatePopupTime", updatePopupTime)

            val cal = Calendar.getInstance()
            cal.time = Date(updatePopupTime.toLong())
            // Adding to DAY_OF_WEEK moves the date forward by whole days, here three days after
            // the stored time.
            cal.add(Calendar.DAY_OF_WEEK, 3)

            // Still inside the window: no popup is shown, and the page load is scheduled after
            // 2000 ms instead.
            if (cal.time.after(Date())) {
                delayedLoad(2000)
                return
            } else {
                updatePopupDialog.cancelText = getString(R.string.after)
                updatePopupDialog.cancelListener = AfterClickListener(0, this)
            }
        }

        updatePopupDialog.confirmText = getString(R.string.confirm)
        updatePopupDialog.confirmListener = UpdateConfirmListener(link, this)
        updatePopupDialog.show(supportFragmentManager, "UPDATE_POPUP")
    }

    override fun openPopup(url: String) {
        try {
            // The popup gets its own web view but shares the main view's chrome client, so both
            // views route their chrome events through one handler.
            val popupWebview = Web(this).apply {
                setActivity(this@MainActivity)
                setWebChromeClient(binding.web.webChromeClient)
            }

            val popupFragment = PopupFragment().apply {
                setOnDismissListener(object : PopupFragmentDismissListener {
                    override fun onDismiss() {
                        // Removing the fragment from the stack on dismiss keeps back-key handling
                        // aimed at the right popup.
                        popupFragments?.remove(this@apply)
                        binding.progressBar.visibility = View.GONE
                    }
                })
            }

            // Added before the transaction commits, so a back press right away already finds the
            // popup.
            popupFragments?.add(popupFragment)

            popupFragment.apply {
                enterTransition = Slide(Gravity.BOTTOM)
                exitTransition = Slide(Gravity.BOTTOM)
            }

            supportFragmentManager.beginTransaction().apply {
                add(R.id.container, popupFragment, null)
                commit()
            }

            // The web view is handed over after the commit call; the commit itself runs later,
            // once the main thread gets to it.
            popupFragment.setWebView(popupWebview)

            popupWebview.loadUrl(url)
        } catch (e: Exception) {
            AppLogger.e(TAG, ExceptionUtil.getStackTrace(e))
        }
    }

    override fun clearCache() {
        // Clear cache
        binding.web.clearCache(true)
        AlertDialog.Builder(this).apply {
            setCancelable(false)
            setTitle(getString(R.string.dialog_title_clear_cache))
            setPositiveButton(getString(R.string.confirm), ClearCacheConfirmListener())
            show()
        }

    }

    override fun delayedLoad(delay: Long) {
        // A negative delay is ignored; otherwise the load is posted to the web view's message
        // queue.
        if (delay >= 0) {
            binding.web.postDelayed(DelayedLoadRunnable(3, this), delay)
        }
    }

    /**
     * When a download completes, the pending storage value is cleared and a confirm-only dialog is
     * shown.
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            pendingStorageValue = null

            AlertDialog.Builder(this@MainActivity).apply {
                setCancelable(false)
                setTitle(getString(R.string.dialog_title_download_complete))
                setPositiveButton(getString(R.string.confirm), DownloadConfirmListener())
                show()
            }
        }
    }

    /**
     * Any push arrival tells the page that push alarms are on, without checking the actual
     * setting.
     */
    private val pushReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            runJavaScript("callbackPushAlarmProc('Y')")
        }
    }

    override fun showDialog() {
        // Stored in the field so that onNewIntent can close it when a push URL arrives.
        updateDialog = UpdateDialog(this)
        updateDialog?.apply {
            setOnDismissListener(UpdateDismissListener(this@MainActivity))
            show()
        }
    }

}
