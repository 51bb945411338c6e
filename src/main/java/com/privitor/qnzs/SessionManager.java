/*
 * Persists session values sent by Session into the default shared preferences. update queues each
 * Pair it receives, and writePreferenceSlowly starts a writer thread that waits five seconds
 * before draining the queue into one editor. Several changes made close together therefore go out
 * in one apply. writePreferenceQuickly drains the queue without waiting. readPreference and
 * getLastVersion read values back from the same preferences.
 */
package com.privitor.qnzs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

/**
 * 会话数据的偏好存储
 */
public class SessionManager implements Observer {
    public static final String KEY_ISLOGIN = "pref.isLogin";
    public static final String KEY_MOBILE = "pref.mobile";
    public static final String KEY_UID = "pref.uid";
    public static final String KEY_PASSWORD = "pref.password";
    public static final String KEY_AID = "pref.aid";
    public static final String KEY_USERNAME = "pref.username";
    public static final String KEY_HEAD = "pref.head";
    public static final String KEY_LASTVERSION = "pref.lastversion";
    public static final String KEY_USERACCOUNTCHANGE = "pref.useraccount.change";

    private static SessionManager mInstance;
    private Context mContext;
    private SharedPreferences mPreference;

    /**
     * Shared between notifying threads and writer threads; every access holds its lock.
     */
    private LinkedList<Pair<String, Object>> mUpdateQueue = new LinkedList<>();
    private Thread mCurrentUpdateThread;

    private SessionManager(Context context) {
        synchronized (this) {
            mContext = context;
            if (null == mPreference) {
                mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
            }
        }
    }

    /**
     * Like Session.get, makes one instance on the first call; after close() the next call makes a
     * new one.
     */
    public static SessionManager get(Context context) {
        if (null == mInstance) {
            mInstance = new SessionManager(context);
        }
        return mInstance;
    }

    public static void apply(SharedPreferences.Editor editor)
    {
        editor.apply();
    }

    public void close() {
        // After this, readPreference returns null until get makes a fresh instance.
        mPreference = null;
        mInstance = null;
    }

    private boolean isPreferenceNull() {
        return null == mPreference;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Data that is not a Pair is ignored; the pair's key is taken to be a String.
        if (data instanceof Pair) {
            synchronized (mUpdateQueue) {
                if (null != data) {
                    mUpdateQueue.add((Pair<String, Object>) data);
                }
            }
            writePreferenceSlowly();
        }
    }

    private void writePreferenceSlowly() {
        // If a writer thread is still alive, the new item just waits in the queue and that thread
        // drains it after its sleep. Example: three changes within five seconds are written by one
        // thread in one apply.
        if (null == mCurrentUpdateThread || !mCurrentUpdateThread.isAlive()) {
            mCurrentUpdateThread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    writePreference();
                }
            };
            mCurrentUpdateThread.setPriority(Thread.MAX_PRIORITY);
            mCurrentUpdateThread.start();
        }
    }

    public void writePreferenceQuickly() {
        // Starts a writer at once, even while a delayed one is pending; the queue lock keeps the
        // two from draining the same items.
        mCurrentUpdateThread = new Thread() {
            @Override
            public void run() {
                writePreference();
            }
        };
        mCurrentUpdateThread.setPriority(Thread.MAX_PRIORITY);
        mCurrentUpdateThread.start();
    }

    private void writePreference() {
        // Opens the default preferences directly, so it works even after close() cleared
        // mPreference.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        synchronized (mUpdateQueue) {
            while (!mUpdateQueue.isEmpty()) {
                Pair<String, Object> updateItem = mUpdateQueue.remove();

                String key = updateItem.first;
                // Values must be of these types or the cast throws; pairs with other keys, such as
                // the login flag or the account change, are removed without being written.
                if (KEY_PASSWORD.equals(key) || KEY_UID.equals(key) || KEY_MOBILE.equals(key)) {
                    editor.putString(key, (String) updateItem.second);
                } else if (KEY_AID.equals(key) || KEY_LASTVERSION.equals(key)) {
                    editor.putInt(key, (Integer) updateItem.second);
                }
            }
        }
        // apply saves asynchronously, so the values may not be on disk when this returns.
        apply(editor);
    }

    public HashMap<String, Object> readPreference() {
        HashMap<String, Object> data;
        if (isPreferenceNull()) {
            data = null;
        } else {
            data = new HashMap<>();
            data.put(KEY_PASSWORD, mPreference.getString(KEY_PASSWORD, null));
            data.put(KEY_UID, mPreference.getString(KEY_UID, null));
            data.put(KEY_MOBILE, mPreference.getString(KEY_MOBILE, null));
            // A missing string comes back null, and a missing aid comes back as 0.
            data.put(KEY_AID, mPreference.getInt(KEY_AID, 0));
        }
        return data;
    }

    public int getLastVersion() {
        // Returns 0 when no version was ever stored.
        return mPreference.getInt(KEY_LASTVERSION, 0);
    }

}
