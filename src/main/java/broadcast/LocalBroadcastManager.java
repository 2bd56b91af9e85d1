/*
 * Keeps one manager per process, built on the application context. Registration fills two indexes
 * under the mReceivers lock: each receiver to its records, and each action to the records that
 * listen for it. Delivery runs on a main-looper handler, draining mPendingBroadcasts in snapshots.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-process broadcasts. Receivers register with a filter; a sender (FingerMessagingService) matches
 * an intent against {@link #mActions} itself, queues a {@link BroadcastRecord} on
 * {@link #mPendingBroadcasts} and sends message 1, which delivers every queued record on the main
 * thread.
 */
public final class LocalBroadcastManager {

    public static final class ReceiverRecord {
        public final IntentFilter filter;
        public final BroadcastReceiver receiver;
        public boolean broadcasting;

        ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }

    public static final class BroadcastRecord {
        final Intent intent;
        final ArrayList<ReceiverRecord> receivers;

        public BroadcastRecord(Intent intent, ArrayList<ReceiverRecord> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }

    private static LocalBroadcastManager instance;

    public final Context mAppContext;
    public final HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> mReceivers = new HashMap<>();
    public final HashMap<String, ArrayList<ReceiverRecord>> mActions = new HashMap<>();
    public final ArrayList<BroadcastRecord> mPendingBroadcasts = new ArrayList<>();
    public final Handler mHandler;

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    deliverPending();
                }
            }
        };
    }

    /**
     * Synchronized so two threads cannot each build a manager. Later calls ignore their context
     * and return the first manager.
     */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The mReceivers lock also guards mActions and mPendingBroadcasts, so code that queues a
        // record must hold it as well.
        synchronized (mReceivers) {
            ReceiverRecord record = new ReceiverRecord(filter, receiver);
            // Each call adds a new record, so registering a receiver twice puts a second record
            // under each of its actions.
            mReceivers.computeIfAbsent(receiver, r -> new ArrayList<>()).add(record);
            for (int i = 0; i < filter.countActions(); i++) {
                // A filter with no actions is stored under the receiver but is never found by
                // action.
                mActions.computeIfAbsent(filter.getAction(i), a -> new ArrayList<>()).add(record);
            }
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            ArrayList<ReceiverRecord> records = mReceivers.remove(receiver);
            if (records != null) {
                for (ArrayList<ReceiverRecord> forAction : mActions.values()) {
                    // Drops every record of the receiver from each action list; emptied lists stay
                    // in mActions.
                    forAction.removeAll(records);
                }
            }
        }
    }

    /**
     * Loops until the queue is empty, so broadcasts queued by a receiver during onReceive are
     * delivered in the same pass.
     */
    private void deliverPending() {
        while (true) {
            BroadcastRecord[] pending;
            synchronized (mReceivers) {
                if (mPendingBroadcasts.isEmpty()) {
                    return;
                }
                // Records are copied and the queue cleared under the lock, then delivered outside
                // it, so other threads can register or queue while receivers run.
                pending = mPendingBroadcasts.toArray(new BroadcastRecord[0]);
                mPendingBroadcasts.clear();
            }
            for (BroadcastRecord record : pending) {
                // The receiver list was fixed when the record was queued, so a receiver
                // unregistered after that still gets this broadcast.
                for (ReceiverRecord receiver : record.receivers) {
                    receiver.receiver.onReceive(mAppContext, record.intent);
                }
            }
        }
    }
}
