/*
 * Video player view built from a layout with a VideoView, a loading spinner, a bottom bar with
 * play/pause and full-screen buttons, and a header bar. Every child and listener is set up in
 * onFinishInflate, so the view must be inflated from XML. start(url) shows the spinner and
 * disables the button, and onPrepared then starts playback, enables the button and schedules the
 * bars to hide after 8000 ms. onCompletion and the error listener reset the button and notify an
 * outside listener. One Handler runs both a 500 ms refresh loop and the auto-hide timer, and
 * release clears all of its messages.
 */
package com.soldaren.view.androidvideoview;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.R;

public class AndroidVideoView extends FrameLayout implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final int MSG_TIME_STOP = 1;
    private static final int MSG_TIME_UPDATE = 2;
    private static final int MSG_HIDDEN_BOTTOM_AND_HEADER = 3;

    FixVideoView videoView;                     //视频播放区域
    ProgressBar pbLoading;                      //视频的加载进度
    RelativeLayout rlBottom;                    //底部进度条
    ImageView ivStartPause;                     //开始/暂停按钮
    TextView tvPlayedTime;                      //播放时间（实时直播模式）
    ImageView ivFullScreen;                         //全屏按钮
    Window window;
    AudioManager mAudioManager;
    GestureDetector gestureDetector;            //手势识别器

    int mMaxVolume;                             //音量的最大值
    float mBrightness = -1f;
    int mVolume = -1;

    LinearLayout headerbar;
    TextView tvShopName;
    private MediaPlayer.OnCompletionListener outCompletionListener;
    boolean hideHeader = false;

    public AndroidVideoView(Context context) {
        super(context);
    }

    public AndroidVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AndroidVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fields are assigned only here, so no other method may be called before inflation finishes.
     * The button starts disabled so it cannot act before a video is prepared.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 音量控制器
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // With attachToRoot true the returned view is this FrameLayout itself, so the findViewById
        // calls search its new children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.video_custom_layout, this, true);
        videoView = (FixVideoView) view.findViewById(R.id.vv_fixs);
        pbLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
        rlBottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        ivStartPause = (ImageView) view.findViewById(R.id.iv_start_pause);
        tvPlayedTime = (TextView) view.findViewById(R.id.tv_played);
        ivFullScreen = (ImageView) view.findViewById(R.id.iv_full_screen);
        headerbar = (LinearLayout) view.findViewById(R.id.ll_headerbar);
        tvShopName = (TextView) view.findViewById(R.id.tv_shop_name);

        ivStartPause.setEnabled(false);
        ivStartPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStartPause();
            }
        });

        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Any other code gets no toast but is still handled below.
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    Toast.makeText(getContext(), R.string.avv_net_server_error, Toast.LENGTH_LONG).show();
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                        Toast.makeText(getContext(), R.string.avv_net_file_error, Toast.LENGTH_LONG).show();
                    } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                        Toast.makeText(getContext(), R.string.avv_net_time_out_error, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), R.string.avv_play_error, Toast.LENGTH_LONG).show();
                    }
                }
                // Hiding the spinner and calling onCompletion directly resets the button to play,
                // stops the refresh loop and tells the outside listener, as a normal end would;
                // returning true marks the error as handled.
                pbLoading.setVisibility(View.GONE);
                onCompletion(mp);
                return true;
            }
        });

        gestureDetector = new GestureDetector(getContext(), new MyGestureListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector returns true for a down event because MyGestureListener.onDown
                // does, which keeps the rest of the gesture coming here; events it does not
                // consume fall through to the up check below.
                if (gestureDetector.onTouchEvent(event))
                    return true;

                // 处理手势结束
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // Both values go back to -1 at the end of each gesture whose up event the
                        // detector did not consume.
                        mVolume = -1;
                        mBrightness = -1f;
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing and stopping the loop while the thumb is dragged keeps playback still; on
        // release the progress is used as a position in milliseconds, so 30000 seeks to 30 s, and
        // playback and the loop resume.
        videoView.pause();
        stopRefreshRate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        videoView.seekTo(seekBar.getProgress());
        videoView.start();
        startRefreshRate();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        tvPlayedTime.setText("实时直播");
        pbLoading.setVisibility(View.GONE);
        mp.start();
        // The button is enabled only now, after start(url) disabled it, so play/pause cannot act
        // on an unprepared player.
        ivStartPause.setEnabled(true);
        ivStartPause.setImageResource(R.drawable.ic_pause_small);
        startRefreshRate();
        delayHiddenBottom();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ivStartPause.setImageResource(R.drawable.ic_play_small);
        stopRefreshRate();
        if (outCompletionListener != null)
            outCompletionListener.onCompletion(mp);
    }

    public void start(String url) {
        // The button stays disabled and the spinner visible until onPrepared or the error listener
        // runs, and any refresh loop from the previous source is stopped.
        ivStartPause.setEnabled(false);
        ivStartPause.setImageResource(R.drawable.ic_play_small);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        pbLoading.setVisibility(View.VISIBLE);
        stopRefreshRate();
    }

    public void setShopName(String name) {
        tvShopName.setText(name);
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void setFullScreenClickListener(OnClickListener clickListener) {
        ivFullScreen.setOnClickListener(clickListener);
    }

    public void setOutCompletionListener(MediaPlayer.OnCompletionListener outCompletionListener) {
        this.outCompletionListener = outCompletionListener;
    }

    /**
     * 点击暂停/播放按钮
     */
    private void toggleStartPause() {
        // The icon shows the action the next tap will do: play while paused, pause while playing.
        // Only the start branch restarts the refresh loop; pausing leaves it running.
        if (videoView.isPlaying()) {
            videoView.pause();
            ivStartPause.setImageResource(R.drawable.ic_play_small);
        } else {
            videoView.start();
            ivStartPause.setImageResource(R.drawable.ic_pause_small);
            startRefreshRate();
        }
    }

    /**
     * 点击底部和头部的进度条
     */
    private void toggleBottomAndHeaderBar() {
        // Removing the pending hide first makes each tap restart the 8000 ms timer. Bottom and
        // header toggle separately, each from its own visibility, and the header is skipped while
        // hideHeader is set. Showing both queues two hide messages; the first to run removes the
        // other, so the bars hide once, 8000 ms later.
        handler.removeMessages(MSG_HIDDEN_BOTTOM_AND_HEADER);
        if (rlBottom.getVisibility() == View.VISIBLE) {
            rlBottom.setVisibility(View.GONE);
        } else {
            rlBottom.setVisibility(View.VISIBLE);
            delayHiddenBottom();
        }
        if (!hideHeader) {
            if (headerbar.getVisibility() == View.VISIBLE) {
                headerbar.setVisibility(View.GONE);
                tvPlayedTime.setVisibility(View.GONE);
            } else {
                headerbar.setVisibility(View.VISIBLE);
                tvPlayedTime.setVisibility(View.VISIBLE);
                delayHiddenBottom();
            }
        }
    }

    /**
     * 延时隐藏底部进度条
     */
    private void delayHiddenBottom() {
        handler.sendEmptyMessageDelayed(MSG_HIDDEN_BOTTOM_AND_HEADER, 8000);
    }

    private void hiddenBottomAndHeaderBar() {
        rlBottom.setVisibility(View.GONE);
        if (!hideHeader) {
            headerbar.setVisibility(View.GONE);
            tvPlayedTime.setVisibility(View.GONE);
        }
    }

    private void startRefreshRate() {
        handler.sendEmptyMessage(MSG_TIME_UPDATE);
    }

    private void stopRefreshRate() {
        handler.sendEmptyMessage(MSG_TIME_STOP);
    }


    public int getPosition() {
        return videoView.getCurrentPosition();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    public void resume() {
        videoView.resume();
    }

    public void seekToPosition(int position) {
        // The spinner shown here is hidden again only by onPrepared or the error listener.
        pbLoading.setVisibility(View.VISIBLE);
        videoView.seekTo(position);
    }

    public void clear() {
        videoView.stopPlayback();
        videoView.setVideoURI(null);
    }

    /**
     * The detector fires onSingleTapConfirmed only once no second tap follows, so a double tap
     * toggles playback without also toggling the bars. onDown returns true so the detector keeps
     * tracking the gesture.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            toggleStartPause();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleBottomAndHeaderBar();
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Stops playback and drops the window and outside listener so this view no longer holds them.
     */
    public void release() {
        videoView.stopPlayback();
        // Ends the refresh loop and the pending auto-hide, which would otherwise keep this view.
        handler.removeCallbacksAndMessages(null);
        window = null;
        outCompletionListener = null;
    }

    /**
     * Built with the no-argument constructor, it is bound to the looper of the thread that creates
     * this view. As a field initializer it exists before onFinishInflate runs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_UPDATE:
                    // Removing any queued update before posting the next keeps a single 500 ms
                    // loop, even when startRefreshRate is called again while the loop is running.
                    removeMessages(MSG_TIME_UPDATE);
                    sendEmptyMessageDelayed(MSG_TIME_UPDATE, 500);
                    break;
                case MSG_TIME_STOP:
                    // Removing the queued update ends the loop, since each update runs again only
                    // by re-posting itself.
                    removeMessages(MSG_TIME_UPDATE);
                    break;
                case MSG_HIDDEN_BOTTOM_AND_HEADER:
                    removeMessages(MSG_HIDDEN_BOTTOM_AND_HEADER);
                    hiddenBottomAndHeaderBar();
                    break;
            }
        }
    };

    /**
     * The flag is also read by the toggle and auto-hide code, so while it is true taps never show
     * the header. The full-screen button is shown exactly when the header is hidden.
     */
    public void hideHeaderAllways(boolean hide) {
        this.hideHeader = hide;
        if (hide) {
            headerbar.setVisibility(View.GONE);
            tvPlayedTime.setVisibility(View.GONE);
            ivFullScreen.setVisibility(View.VISIBLE);
        } else {
            headerbar.setVisibility(View.VISIBLE);
            tvPlayedTime.setVisibility(View.VISIBLE);
            ivFullScreen.setVisibility(View.GONE);
        }
    }
}
