package com.soldaren.commons.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a button-like TextView: while running the view is disabled and shows
 * "N秒后重新获取"; at the end it shows the given text again, is enabled, and the listener is told.
 */
public class CountDownButtonUtils {

    private final TextView view;
    private final String textAfterFinish;
    private final int totalSeconds;
    private final CountDownTimer timer;
    private OnFinishListener onFinishListener;

    public CountDownButtonUtils(TextView view, String textAfterFinish, int totalSeconds, int intervalSeconds) {
        this.view = view;
        this.textAfterFinish = textAfterFinish;
        this.totalSeconds = totalSeconds;
        this.timer = new CountDownTimer(totalSeconds * 1000L, intervalSeconds * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                showSeconds((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                view.setText(textAfterFinish);
                view.setEnabled(true);
                if (onFinishListener != null) {
                    onFinishListener.finish();
                }
            }
        };
    }

    private void showSeconds(long seconds) {
        view.setText(seconds + "秒后重新获取");
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void start() {
        view.setEnabled(false);
        showSeconds(totalSeconds);
        timer.start();
    }

    public interface OnFinishListener {
        void finish();
    }
}
