/*
 * A full-screen live view of one camera: it builds the camera from the intent's uid, connects it
 * and starts the stream, with a spinning loading icon until playback begins. The play-state,
 * session-state and IO-control callbacks each wrap their arguments in a Message with its own what
 * code and hand it to the handler, which runs them on the main thread. There they dismiss the
 * spinner, save one snapshot and broadcast, start or stop the stream on session changes, and close
 * the screen on an out-of-range stream size. A two-finger pinch resizes the monitor's display
 * rectangle through resetMonitorSize, while one finger only tracks whether it moved far enough to
 * count as a drag. onResume restarts the stream and registers the listeners, and onPause stops and
 * unregisters them.
 */
package com.velrevia.thecamhi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.velrevia.base.HiLog;
import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.callback.ICameraPlayStateCallback;
import com.velrevia.content.VelreViaDefines;
import com.velrevia.control.HiCamera;
import com.velrevia.thecamhi.base.HiActivity;
import com.velrevia.thecamhi.base.HiTools;
import com.velrevia.thecamhi.base.MyLiveViewGLMonitor;
import com.velrevia.thecamhi.bean.MyCamera;
import com.velrevia.tools.Packet;
import com.soldaren.commons.utils.ToastUtil;

import java.io.File;

public class LiveActivity extends HiActivity implements ICameraPlayStateCallback, View.OnTouchListener, ICameraIOSessionCallback {
    private float action_down_x, action_down_y;
    private MyCamera mCamera;
    private MyLiveViewGLMonitor mMonitor;

    private boolean isSaveSnapshot;

    private ImageView mIvLoading2;

    private void dismissLoadingView() {
        mIvLoading2.clearAnimation();
        mIvLoading2.setVisibility(View.GONE);
    }

    /**
     * The rotate animation is loaded fresh on each call and removed again by dismissLoadingView.
     */
    private void showLoadingView() {
        Animation mAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        mIvLoading2.setVisibility(View.VISIBLE);
        mIvLoading2.startAnimation(mAnim); // 设置动画
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 播放状态回调
                case -2147483647:
                    int nResult = msg.getData().getInt("command");
                    if (nResult == HiCamera.PLAY_STATE_START) {
                        dismissLoadingView();
                        // The flag is set only after a non-null bitmap is saved, so a failed
                        // capture is tried again at the next start state, but a successful one
                        // happens once per activity.
                        if (!isSaveSnapshot) {
                            Bitmap bitmap = null;
                            try {
                                if (mCamera != null) {
                                    bitmap = mCamera.getSnapshot_EXT(1, 640, 352);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (bitmap != null) {
                                saveSnapshot(bitmap);
                                isSaveSnapshot = true;
                            }
                        }

                    }
                    break;
                // 会话状态变化
                case -1879048191:
                    switch (msg.arg1) {
                        // arg1 carries the state passed to receiveSessionState.
                        case HiCamera.CAMERA_CONNECTION_STATE_DISCONNECTED:
                            // 手动退出
                            if (mCamera != null) {
                                mCamera.stopLiveShow();
                            }
                            finish();
                            break;
                        case HiCamera.CAMERA_CONNECTION_STATE_LOGIN:
                            // 启动播放
                            new Thread() {
                                public void run() {
                                    mCamera.startLiveShow(videoQuality, mMonitor);
                                }
                            }.start();
                            break;
                        // This state only stops the stream, leaving the screen open.
                        case 5:
                            if (mCamera != null) {
                                mCamera.stopLiveShow();
                            }
                            break;
                    }
                    break;
                // 收到IO控制数据
                case -1879048189:
                    // arg2 holds the result code from receiveIOCtrlData: 0 goes to the success
                    // handler, -1 shows a failure toast but only for the start-live command.
                    switch (msg.arg2) {
                        case 0:
                            handReceiveIoCtrlSuccess(msg);
                            break;
                        case -1:
                            if (msg.arg1 == HiCamera.IOTYPE_START_LIVE) {
                                ToastUtil.show(LiveActivity.this, "\u64ad\u653e\u5931\u8d25");
                            }
                            break;
                    }
                    break;

            }
        }

        @SuppressLint("StaticFieldLeak")
        private void saveSnapshot(final Bitmap frame) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Writes only when external storage is mounted, to <storage
                    // root>/android/data/<app name>/<camera uid>; the broadcast in onPostExecute
                    // is sent whether or not the file was written.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
                        File videofileDir = new File(f.getAbsolutePath() + "/android/data/" + getResources().getString(R.string.app_name));
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                        if (!videofileDir.exists()) {
                            videofileDir.mkdirs();
                        }
                        HiTools.saveBitmap(frame, videofileDir.getAbsolutePath() + "/" + mCamera.getUid());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    Intent intent = new Intent();
                    intent.setAction("camera_init_end");
                    sendBroadcast(intent);
                    super.onPostExecute(result);
                }
            }.execute();
        }

        private void handReceiveIoCtrlSuccess(Message msg) {
            byte[] data = msg.getData().getByteArray("data");
            switch (msg.arg1) {

                case 12549:
                    // Only when display_param already holds a value is it replaced by the parsed
                    // reply and sent back to the camera as the display setting.
                    if (display_param != null) {
                        dismissLoadingView();
                        display_param = new VelreViaDefines.HI_P2P_S_DISPLAY(data);
                        mCamera.sendIOCtrl(HiCamera.IOTYPE_SET_DISPLAY_PARAM, display_param.parseContent());
                    }
                    break;
                case HiCamera.IOTYPE_LIVE_STREAM_INFO:
                    // Width and height are little-endian ints at byte offsets 4 and 8 of the
                    // reply; anything outside 1 to 5000, e.g. a width of 0, closes the screen with
                    // a toast.
                    int width = Packet.byteArrayToInt_Little(data, 4);
                    int height = Packet.byteArrayToInt_Little(data, 8);

                    if (width <= 0 || height <= 0 || width > 5000 || height > 5000) {
                        LiveActivity.this.finish();
                        ToastUtil.show(LiveActivity.this, "\u6253\u5f00\u5931\u8d25");
                    }

                    break;
            }

        }
    };

    /**
     * Passed unchanged to each startLiveShow call.
     */
    private int videoQuality = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HiTools.hideVirtualKey(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 防止手机休眠


        setContentView(R.layout.activity_live_view);

        mMonitor = (MyLiveViewGLMonitor) findViewById(R.id.himonitor_live_view);
        mMonitor.setOnTouchListener(this);

        mIvLoading2 = (ImageView) findViewById(R.id.iv_loading2);

        findViewById(R.id.iv_full_back1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getIntent() != null) {
            try {
                String name = getIntent().getStringExtra("name");
                if (name != null) {
                    TextView tv_shop_name = (TextView) findViewById(R.id.tv_shop_name1);
                    tv_shop_name.setText(name);
                }
                String id = getIntent().getStringExtra("uid");
                // The uid goes through HiTools.handUid before use, and the camera is built with
                // fixed credentials.
                mCamera = new MyCamera(getApplicationContext(), "", HiTools.handUid(id), "admin", "admin");
                mMonitor.setCamera(mCamera);
                // connect runs 500 ms later on the main thread, while startLiveShow starts at once
                // on its own thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mCamera.connect();
                    }
                }, 500);
                mCamera.setLiveShowMonitor(mMonitor);
                new Thread() {
                    public void run() {
                        mCamera.startLiveShow(videoQuality, mMonitor);
                    }
                }.start();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Listeners are registered after the try block, so they are still attached when the
            // name lookup or stream start throws.
            mCamera.registerIOSessionListener(this);
            mCamera.registerPlayStateListener(this);
        }
        showLoadingView();
    }

    @Override
    public void callbackState(HiCamera camera, int state, int width, int height) {
        // Callbacks from any other camera are dropped here, as in the other two callbacks.
        if (mCamera != camera)
            return;
        Bundle bd = new Bundle();
        bd.putInt("command", state);
        bd.putInt("width", width);
        bd.putInt("height", height);
        Message msg = handler.obtainMessage();
        msg.what = -2147483647;
        msg.setData(bd);
        handler.sendMessage(msg);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        int n = 0;
        Point point1 = null;
        int x = 0;
        int y = 0;
        n = event.getPointerCount();

        // A second finger going down records the starting span between the two pointers, e.g. gaps
        // of 300 and 400 px give nLenStart 500.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN && 2 == n) {
            mMonitor.setTouchMove(2);
            for (int i = 0; i < n; i++) {
                x = (int) event.getX(i);
                y = (int) event.getY(i);
                point1 = new Point(x, y);
            }

            xlenOld = Math.abs(((int) event.getX(0) - (int) event.getX(1)));
            ylenOld = Math.abs(((int) event.getY(0) - (int) event.getY(1)));
            double ldl0 = (double) xlenOld * xlenOld + (double) ylenOld * ylenOld;
            nLenStart = Math.sqrt(ldl0);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && 2 == n) {
            mMonitor.setTouchMove(2);
            double nLenEnd = 0;
            for (int i = 0; i < n; i++) {

                x = (int) event.getX(i);
                y = (int) event.getY(i);
                point1 = new Point(x, y);
            }

            int xlenNew = Math.abs(((int) event.getX(0) - (int) event.getX(1)));
            int ylenNew = Math.abs(((int) event.getY(0) - (int) event.getY(1)));

            // Moves under 20 px on both axes return without updating the baseline, so small
            // jitters add up until one move passes the threshold.
            int xdis = Math.abs(xlenNew - xlenOld);
            int ydis = Math.abs(ylenNew - ylenOld);
            double ldl1 = (double) xlenNew * xlenNew + (double) ylenNew * ylenNew;
            nLenEnd = Math.sqrt(ldl1);
            if (xdis < 20 && ydis < 20) {
                return false;
            }

            // A span longer than the previous one zooms in, otherwise out; the new span is passed
            // as the step size.
            if (nLenEnd > nLenStart) {
                resetMonitorSize(true, nLenEnd);
            } else {
                resetMonitorSize(false, nLenEnd);
            }
            // The baseline advances only after a resize, so the next move is measured from this
            // one.
            xlenOld = xlenNew;
            ylenOld = ylenNew;
            nLenStart = nLenEnd;

            return true;
        } else if (n == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    action_down_x = event.getRawX();
                    action_down_y = event.getRawY();
                    lastX = action_down_x;
                    lastY = action_down_y;

                    mMonitor.setTouchMove(0);

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once the gesture is marked as a drag or pinch, later moves skip the distance
                    // check.
                    if (mMonitor.getTouchMove() != 0)
                        return false;

                    move_x = event.getRawX();
                    move_y = event.getRawY();
                    if (Math.abs(move_x - action_down_x) > 40 || Math.abs(move_y - action_down_y) > 40) {
                        mMonitor.setTouchMove(1);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // An up with no drag or pinch counts as a tap and hides the virtual keys
                    // again.
                    if (mMonitor.getTouchMove() != 0)
                        return false;

                    HiTools.hideVirtualKey(this);
                    break;
            }
        }

        return false;
    }

    /**
     * Puts the display rectangle back at the origin at full screen size.
     */
    private void initMatrix(int width, int height) {
        mMonitor.left = 0;
        mMonitor.bottom = 0;
        mMonitor.width = width;
        mMonitor.height = height;
    }

    /**
     * Last pinch spans on each axis, compared against on the next move.
     */
    int xlenOld = 0;
    int ylenOld = 0;
    public float left;
    public float bottom;
    public float width;
    public float height;
    int moveX = 0;
    int moveY = 0;
    float move_x, move_y;
    double nLenStart = 0;

    float lastX, lastY;

    private void resetMonitorSize(boolean zoomIn, double nLenEnd) {
        // Both sizes at zero means the rectangle was never set, so it starts at full screen.
        if (mMonitor.height == 0 && mMonitor.width == 0) {
            initMatrix(mMonitor.screen_width, mMonitor.screen_height);
        }

        // The step is half the finger span, with the vertical part scaled by the screen's aspect;
        // e.g. span 400 on a 1920 by 1080 screen gives moveX 200 and moveY 112, and left and
        // bottom shift by 100 and 56 so the rectangle grows about its center.
        moveX = (int) ((nLenEnd) / 2);
        moveY = (int) ((nLenEnd) * mMonitor.screen_height / mMonitor.screen_width / 2);

        if (zoomIn) {
            HiLog.e(" larger and larger ");

            // 最多放大到屏幕的两倍
            if (mMonitor.width <= mMonitor.screen_width * 2
                    && mMonitor.height <= mMonitor.screen_height * 2) {
                mMonitor.left -= (moveX / 2);
                mMonitor.bottom -= (moveY / 2);
                mMonitor.width += moveX;
                mMonitor.height += moveY;
            }
        } else {
            HiLog.e(" smaller and smaller ");
            mMonitor.left += (moveX / 2);
            mMonitor.bottom += (moveY / 2);
            mMonitor.width -= moveX;
            mMonitor.height -= moveY;
        }

        // Any move that leaves the rectangle smaller than the screen or its corner past the origin
        // snaps it back to full screen, so it always covers the view.
        if (mMonitor.left > 0 || mMonitor.width < mMonitor.screen_width
                || mMonitor.height < mMonitor.screen_height || mMonitor.bottom > 0) {
            initMatrix(mMonitor.screen_width, mMonitor.screen_height);
        }

        HiLog.e("mMonitor.left=" + mMonitor.left + " mMonitor.bottom=" + mMonitor.bottom + "\n " +
                "mMonitor.width=" + mMonitor.width + " mMonitor.height=" + mMonitor.height);

        // State 1 marks a zoomed-in view wider than the screen, state 0 the normal one.
        if (mMonitor.width > mMonitor.screen_width) {
            mMonitor.setState(1);
        } else {
            mMonitor.setState(0);
        }

        mMonitor.setMatrix(mMonitor.left, mMonitor.bottom, mMonitor.width, mMonitor.height);
    }


    @Override
    public void receiveSessionState(HiCamera camera, int state) {
        // 设备的登录状态，和后续的处理
        if (mCamera != camera) {
            return;
        }

        Message msg = handler.obtainMessage();
        msg.what = -1879048191;
        // arg1 carries the new session state and obj the camera, read by the handler's session
        // case.
        msg.arg1 = state;
        msg.obj = camera;
        handler.sendMessage(msg);
    }

    @Override
    public void receiveIOCtrlData(HiCamera camera, int type, byte[] data, int resultCode) {
        if (camera != mCamera)
            return;
        Bundle bd = new Bundle();
        bd.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = -1879048189;
        msg.obj = camera;
        msg.arg1 = type;
        msg.arg2 = resultCode;
        msg.setData(bd);
        handler.sendMessage(msg);
    }

    private VelreViaDefines.HI_P2P_S_DISPLAY display_param = null;

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch this starts the stream again after onCreate already did.
        if (mCamera != null) {
            new Thread() {
                public void run() {
                    mCamera.startLiveShow(videoQuality, mMonitor);
                }
            }.start();
            mCamera.registerIOSessionListener(this);
            mCamera.registerPlayStateListener(this);
        }
    }

    @Override
    public void callbackPlayUTC(HiCamera camera, int utc) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCamera != null) {
            // Stopping and unregistering here means no camera callbacks reach the handler while
            // paused.
            mCamera.stopLiveShow();
            mCamera.unregisterPlayStateListener(this);
            mCamera.unregisterIOSessionListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCamera.stopListening();
        // Pending handler messages are dropped so none run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
