// Stand-in for the camera SDK's HiCamera (com.velrevia.control, not served): a simulated P2P camera.
// connect() runs the session states on a background thread (connecting, then logged in or refused);
// which uids answer is the system property "camera.online.uids" (comma-separated, '-' and case
// ignored). A live show delivers plain solid frames (a colour per uid) to onVideoFrame and the play
// state listeners; the last frame can be taken as a snapshot.
package com.velrevia.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.callback.ICameraPlayStateCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HiCamera {

    public static final String ONLINE_UIDS_PROPERTY = "camera.online.uids";

    public static final int CAMERA_CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CAMERA_CONNECTION_STATE_CONNECTING = 1;
    public static final int CAMERA_CONNECTION_STATE_CONNECTED = 2;
    public static final int CAMERA_CONNECTION_STATE_LOGIN = 4;

    /** Play state: the first frame of a live show is out. */
    public static final int PLAY_STATE_START = 0;

    /** Live stream facts sent when a live show starts: channel, width, height. */
    public static final int IOTYPE_LIVE_STREAM_INFO = 4097;
    /** Answer to a display-settings write. */
    public static final int IOTYPE_SET_DISPLAY_PARAM = 12550;
    /** Answer to a live show start: 0 started, -1 failed. */
    public static final int IOTYPE_START_LIVE = 33027;

    private static final long FRAME_INTERVAL_MS = 100;

    private final String mUid;
    private final List<ICameraIOSessionCallback> mSessionCallbacks = new CopyOnWriteArrayList<ICameraIOSessionCallback>();
    private final List<ICameraPlayStateCallback> mPlayCallbacks = new CopyOnWriteArrayList<ICameraPlayStateCallback>();

    private int mState = CAMERA_CONNECTION_STATE_DISCONNECTED;
    private boolean mRefused;
    private boolean mLiveRequested;
    private int mQuality;
    private LiveThread mLiveThread;
    private Bitmap mLastFrame;

    public HiCamera(Context context, String uid, String username, String password) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }

    public void registerIOSessionListener(ICameraIOSessionCallback callback) {
        if (callback != null && !mSessionCallbacks.contains(callback)) {
            mSessionCallbacks.add(callback);
        }
    }

    public void unregisterIOSessionListener(ICameraIOSessionCallback callback) {
        mSessionCallbacks.remove(callback);
    }

    public void registerPlayStateListener(ICameraPlayStateCallback callback) {
        if (callback != null && !mPlayCallbacks.contains(callback)) {
            mPlayCallbacks.add(callback);
        }
    }

    public void unregisterPlayStateListener(ICameraPlayStateCallback callback) {
        mPlayCallbacks.remove(callback);
    }

    public void connect() {
        synchronized (this) {
            if (mState != CAMERA_CONNECTION_STATE_DISCONNECTED) {
                return;
            }
            mState = CAMERA_CONNECTION_STATE_CONNECTING;
            mRefused = false;
        }
        Thread session = new Thread("HiCamera-session-" + mUid) {
            @Override
            public void run() {
                notifySession(CAMERA_CONNECTION_STATE_CONNECTING);
                boolean online = isOnline(mUid);
                boolean startLive;
                boolean failLive;
                synchronized (HiCamera.this) {
                    if (mState != CAMERA_CONNECTION_STATE_CONNECTING) {
                        return;
                    }
                    mState = online ? CAMERA_CONNECTION_STATE_LOGIN : CAMERA_CONNECTION_STATE_DISCONNECTED;
                    mRefused = !online;
                    startLive = online && mLiveRequested;
                    failLive = !online && mLiveRequested;
                    if (failLive) {
                        mLiveRequested = false;
                    }
                }
                if (online) {
                    notifySession(CAMERA_CONNECTION_STATE_CONNECTED);
                    notifySession(CAMERA_CONNECTION_STATE_LOGIN);
                    if (startLive) {
                        startLiveShow(mQuality);
                    }
                } else {
                    if (failLive) {
                        notifyIOCtrl(IOTYPE_START_LIVE, null, -1);
                    }
                    notifySession(CAMERA_CONNECTION_STATE_DISCONNECTED);
                }
            }
        };
        session.setDaemon(true);
        session.start();
    }

    /** Ends the session: stops the live show and reports the disconnected state. */
    public void disconnect() {
        stopLiveShow();
        boolean wasOpen;
        synchronized (this) {
            wasOpen = mState != CAMERA_CONNECTION_STATE_DISCONNECTED;
            mState = CAMERA_CONNECTION_STATE_DISCONNECTED;
        }
        if (wasOpen) {
            notifySession(CAMERA_CONNECTION_STATE_DISCONNECTED);
        }
    }

    /**
     * Starts the live show once the session is logged in: a request made before that waits for it,
     * and fails with IOTYPE_START_LIVE / -1 when the device refuses. Quality 0 is 1280 x 720, else
     * 640 x 352.
     */
    public void startLiveShow(int quality) {
        LiveThread thread;
        synchronized (this) {
            mQuality = quality;
            mLiveRequested = true;
            if (mState != CAMERA_CONNECTION_STATE_LOGIN) {
                if (!mRefused) {
                    return;
                }
                mLiveRequested = false;
                thread = null;
            } else {
                if (mLiveThread != null) {
                    return;
                }
                mLiveThread = thread = new LiveThread(quality);
            }
        }
        if (thread == null) {
            notifyIOCtrl(IOTYPE_START_LIVE, null, -1);
            return;
        }
        thread.start();
    }

    public void stopLiveShow() {
        LiveThread thread;
        synchronized (this) {
            mLiveRequested = false;
            thread = mLiveThread;
            mLiveThread = null;
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void sendIOCtrl(final int type, final byte[] data) {
        Thread command = new Thread("HiCamera-ioctrl-" + mUid) {
            @Override
            public void run() {
                boolean loggedIn;
                synchronized (HiCamera.this) {
                    loggedIn = mState == CAMERA_CONNECTION_STATE_LOGIN;
                }
                // The device applies display settings and echoes them; other commands are unknown to it.
                if (loggedIn && type == IOTYPE_SET_DISPLAY_PARAM && data != null) {
                    notifyIOCtrl(type, data, 0);
                } else {
                    notifyIOCtrl(type, null, -1);
                }
            }
        };
        command.setDaemon(true);
        command.start();
    }

    /** The last frame of the live show scaled to width x height, or null before the first frame. */
    public Bitmap getSnapshot_EXT(int quality, int width, int height) {
        Bitmap frame;
        synchronized (this) {
            frame = mLastFrame;
        }
        if (frame == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(frame, width, height, true);
    }

    /** Called on the stream's thread for every frame of the live show; subclasses show it. */
    protected void onVideoFrame(Bitmap frame) {
    }

    private static boolean isOnline(String uid) {
        String online = System.getProperty(ONLINE_UIDS_PROPERTY, "");
        String wanted = normalize(uid);
        if (wanted.isEmpty()) {
            return false;
        }
        for (String candidate : online.split(",")) {
            if (normalize(candidate).equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String uid) {
        return uid == null ? "" : uid.replace("-", "").trim().toUpperCase();
    }

    private int frameColor() {
        int hash = mUid == null ? 0 : mUid.hashCode();
        return Color.rgb(64 + (hash & 0x7f), 64 + ((hash >> 8) & 0x7f), 64 + ((hash >> 16) & 0x7f));
    }

    private void notifySession(int state) {
        for (ICameraIOSessionCallback callback : mSessionCallbacks) {
            callback.receiveSessionState(this, state);
        }
    }

    private void notifyIOCtrl(int type, byte[] data, int resultCode) {
        for (ICameraIOSessionCallback callback : mSessionCallbacks) {
            callback.receiveIOCtrlData(this, type, data, resultCode);
        }
    }

    private class LiveThread extends Thread {
        private final int mWidth;
        private final int mHeight;

        LiveThread(int quality) {
            super("HiCamera-live-" + mUid);
            setDaemon(true);
            mWidth = quality == 0 ? 1280 : 640;
            mHeight = quality == 0 ? 720 : 352;
        }

        @Override
        public void run() {
            Bitmap frame = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            frame.eraseColor(frameColor());
            notifyIOCtrl(IOTYPE_START_LIVE, null, 0);
            byte[] info = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(0).putInt(mWidth).putInt(mHeight).array();
            notifyIOCtrl(IOTYPE_LIVE_STREAM_INFO, info, 0);
            boolean first = true;
            while (!isInterrupted()) {
                synchronized (HiCamera.this) {
                    if (mLiveThread != this) {
                        return;
                    }
                    mLastFrame = frame;
                }
                onVideoFrame(frame);
                if (first) {
                    first = false;
                    for (ICameraPlayStateCallback callback : mPlayCallbacks) {
                        callback.callbackState(HiCamera.this, PLAY_STATE_START, mWidth, mHeight);
                    }
                }
                int utc = (int) (System.currentTimeMillis() / 1000);
                for (ICameraPlayStateCallback callback : mPlayCallbacks) {
                    callback.callbackPlayUTC(HiCamera.this, utc);
                }
                try {
                    Thread.sleep(FRAME_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
