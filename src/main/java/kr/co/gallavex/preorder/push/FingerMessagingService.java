/*
 * Each incoming push message turns into a notification that reopens IntentActivity with the
 * message's details. onMessage logs every bundle entry and reads the message id, label, push mode
 * and "data.weblink" into the launch intent, which it wraps in a PendingIntent. It then configures
 * a FingerNotification and, when a context is given, queues a local broadcast for in-app
 * receivers. Showing the notification is the last step. The static counter is the only state
 * shared across messages, and it keeps request codes and notification ids distinct.
 */
package kr.co.gallavex.preorder.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.belnovex.android.FingerNotification;
import com.belnovex.android.BelnoVexFcmListener;
import com.belnovex.android.BelnoVexManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import logging.AppLogger;

import broadcast.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.view.IntentActivity;

/**
 * Turns each incoming BelnoVex message into a notification that opens IntentActivity, and
 * announces the arrival through a local broadcast.
 */
public final class FingerMessagingService extends BelnoVexFcmListener {

    /**
     * Used as the log tag for the per-key debug lines in onMessage.
     */
    public static final String TAG = Reflection.getOrCreateKotlinClass(FingerMessagingService.class).getSimpleName();
    /**
     * Each message draws two values from this counter, one as the PendingIntent request code and
     * one as the notification id. It is static so that it goes on counting when the system
     * recreates the service between messages.
     */
    public static final AtomicInteger notificationCounter = new AtomicInteger(0);

    @Override // com.belnovex.android.BelnoVexFcmListener
    public final void onMessage(Context context, Bundle bundle) {

        FingerNotification fingerNotification;
        // A null bundle makes this throw a NullPointerException, so nothing is logged, broadcast
        // or shown for it.
        Intrinsics.checkNotNull(bundle);

        // Bundle.getString yields null for a key whose value is not a String, so such entries log
        // as "value:null".
        for (String key: bundle.keySet()) {
            AppLogger.debug(TAG, "onMessage ::: key:" + key + ", value:" + bundle.getString(key));
        }

        String messageId = BelnoVexManager.getMessageId(bundle);

        String messageLabel = BelnoVexManager.getMessageLabel(bundle);
        String mode = BelnoVexManager.getPushMode(bundle);

        // A message without a "data.weblink" entry still opens IntentActivity, with a null
        // "pushUrl" extra.
        String webUrl = bundle.getString("data.weblink");

        final Intent intent = new Intent(FingerMessagingService.this, IntentActivity.class);
        intent.putExtra("push", true);
        intent.putExtra("pushUrl", webUrl);
        intent.putExtra("msgTag", messageId);
        intent.putExtra("labelCode", messageLabel);
        intent.putExtra("pushMode", mode);
        // CLEAR_TOP with SINGLE_TOP lets an IntentActivity already at the top of its task receive
        // this intent, instead of a new copy being stacked over it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int idx;
        int flag;

        // Both branches draw the request code the same way and differ only in flags. On Android 12
        // and later, UPDATE_CURRENT rewrites the extras of a matching PendingIntent; below that,
        // CANCEL_CURRENT drops the old one first. FLAG_IMMUTABLE is set in both, because apps
        // targeting Android 12 must state mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            idx = notificationCounter.incrementAndGet();
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            idx = notificationCounter.incrementAndGet();
            flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }

        // A fresh request code per message keeps the PendingIntents from matching each other.
        // Otherwise a later message would replace an earlier notification's extras, and tapping
        // the older notification would open the newer URL.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, idx, intent, flag);

        fingerNotification = new FingerNotification(this);
        // Second increment for the same message. For the process's message n the request code is
        // 2n-1 and the notification id is 2n; the first message uses 1 and 2.
        fingerNotification.setNotificationIdentifier(notificationCounter.incrementAndGet());
        fingerNotification.setIcon(R.drawable.ic_icon);

        // The launcher bitmap is decoded again for every message.
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        fingerNotification.setLargeIcon(largeIcon);
        fingerNotification.setVibrate(new long[]{1000L});

        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        fingerNotification.setSound(defaultUri);

        fingerNotification.setGroup(getString(R.string.app_name));
        fingerNotification.setColor(getColor(R.color.notification_color));

        String appName = getString(R.string.app_name);
        Intrinsics.checkNotNullExpressionValue(appName, "getString(R.string.app_name)");
        // The channel id is "default" and its visible name is the app name.
        // checkNotNullExpressionValue throws if getString returned null.
        fingerNotification.createChannel("default", appName);

        // With a null context the in-app broadcast is skipped, but the notification is still
        // shown.
        if (context != null) {

            // The action is the package name plus ".pushReceive", so for package a.b the action is
            // "a.b.pushReceive".
            Intent pushIntent = new Intent(Intrinsics.stringPlus(context.getPackageName(), ".pushReceive"));

            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);

            // Local broadcast of the push event, dispatched the same way LocalBroadcastManager.sendBroadcast does
            synchronized (instance.mReceivers) {

                String action = pushIntent.getAction();
                String resolveTypeIfNeeded = pushIntent.resolveTypeIfNeeded(instance.mAppContext.getContentResolver());
                Uri data = pushIntent.getData();
                String scheme = pushIntent.getScheme();

                Set<String> categories = pushIntent.getCategories();
                // pushIntent is created with an action only and no flags, so this is false and the
                // verbose logging below stays inactive.
                boolean debug = (pushIntent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;

                if (debug) {
                    Log.v("LocalBroadcastManager", "Resolving type " + resolveTypeIfNeeded + " scheme " + scheme + " of intent " + pushIntent);
                }

                // Only receivers registered for exactly this action are considered. A null list
                // means none are registered, and nothing is queued.
                ArrayList<LocalBroadcastManager.ReceiverRecord> receivers = instance.mActions.get(pushIntent.getAction());

                if (receivers != null) {

                    if (debug) {
                        Log.v("LocalBroadcastManager", "Action list: " + receivers);
                    }

                    ArrayList<LocalBroadcastManager.ReceiverRecord> matched = null;

                    for (int i = 0; i < receivers.size(); i++) {

                        LocalBroadcastManager.ReceiverRecord receiver = receivers.get(i);

                        if (debug) {
                            Log.v("LocalBroadcastManager", "Matching against filter " + receiver.filter);
                        }

                        // The broadcasting flag marks a record already collected in this pass, so
                        // a record seen twice is added only once.
                        if (receiver.broadcasting) {

                            if (debug) {
                                Log.v("LocalBroadcastManager", "  Filter's target already added");
                            }

                        } else {

                            IntentFilter intentFilter = receiver.filter;
                            int match = intentFilter.match(action, resolveTypeIfNeeded, scheme, data, categories, "LocalBroadcastManager");

                            if (match >= 0) {

                                if (debug) {
                                    Log.v("LocalBroadcastManager", "  Filter matched!  match=0x" + Integer.toHexString(match));
                                }

                                if (matched == null) {
                                    matched = new ArrayList<>();
                                }

                                matched.add(receiver);
                                receiver.broadcasting = true;

                            } else if (debug) {

                                // Maps IntentFilter's negative match codes to the part of the
                                // intent that failed; any other negative code reads as "unknown
                                // reason".
                                String reason = match != IntentFilter.NO_MATCH_CATEGORY ? match != IntentFilter.NO_MATCH_ACTION ? match != IntentFilter.NO_MATCH_DATA ? match != IntentFilter.NO_MATCH_TYPE ? "unknown reason" : "type" : "data" : "action" : "category";
                                Log.v("LocalBroadcastManager", "  Filter did not match: ".concat(reason));
                            }
                        }
                    }
                    // The flags are cleared once collection is done so that the next broadcast can
                    // match these receivers again.
                    if (matched != null) {

                        for (int i = 0; i < matched.size(); i++) {
                            matched.get(i).broadcasting = false;
                        }

                        // Delivery is deferred: the record is queued and handler message 1 is
                        // posted only if none is pending. Broadcasts queued before the handler
                        // runs are therefore delivered in one pass, after onMessage has returned.
                        instance.mPendingBroadcasts.add(new LocalBroadcastManager.BroadcastRecord(pushIntent, matched));

                        if (!instance.mHandler.hasMessages(1)) {
                            instance.mHandler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        }

        // The notification is posted after the broadcast is queued, so receivers may run before or
        // after it appears.
        fingerNotification.showNotification(bundle, pendingIntent);
    }
}
