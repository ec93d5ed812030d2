/*
 * Shows a full-width dialog at the bottom of the screen that runs speech recognition while it is
 * visible and broadcasts the recognized text. The constructor builds the view and registers the
 * dialog as listener on a speech event manager. show() then starts recognition, and dismiss()
 * notifies the caller and cancels it. Each final, non-empty result that reaches onEvent is posted
 * as a String on the RxEvent bus, so any subscriber registered for String receives it.
 */
package com.ralveno.sunshineshop.update;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.aip.asrwakeup3.core.recog.RecogResult;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralveno.sunshineshop.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecordDialog extends Dialog implements EventListener {


    private Activity mActivity;
    /**
     * Called from dismiss() on every close, whether from either button or a touch outside the
     * dialog.
     */
    private onDissmissListener listener;
    private EventManager asr;

    public RecordDialog(Activity context, onDissmissListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        mActivity = context;
        this.listener = listener;
        setContentView(R.layout.common_mini2);

        ImageView iv_ing = (ImageView) findViewById(R.id.iv_ing);
        // Plays the animated indicator image, with the GIF source kept in Glide's disk cache.
        Glide.with(mActivity)
                .load(R.drawable.ic_asr)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv_ing);
        setCanceledOnTouchOutside(true);
        // The transparent background, MATCH_PARENT width and bottom gravity together make the
        // dialog span the bottom edge of the screen instead of floating in the center.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back2);
        TextView btn_stop = (TextView) findViewById(R.id.btn_stop);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Created once per dialog; stop() unregisters this listener, so no events arrive after the
        // first dismiss.
        asr = EventManagerFactory.create(mActivity, "asr");
        asr.registerListener(this); //  EventListener 中 onEvent方法

    }


    @Override
    public void show() {
        super.show();
        start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        listener.onDissmiss();
        // Runs after the listener has been notified, and cancels any pending recognition instead
        // of waiting for its result.
        stop();
    }


    private void stop() {
        Log.e("asr", "停止识别：ASR_STOP");
        asr.send("asr.cancel", "{}", null, 0, 0);
        asr.unregisterListener(this);
    }


    private void start() {
        Log.e("asr", "开始识别：ASR_START");
        // Serializes to {"accept-audio-volume":false}, which becomes the start parameters.
        final Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", false);
        String json = new JSONObject(params).toString();
        asr.send("asr.start", json, null, 0, 0);
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {

        // Every recognizer event lands here; events without a JSON payload are dropped before
        // parsing.
        if (params == null || params.isEmpty()) return;
        RecogResult recogResult = RecogResult.parseJson(params);
        if (recogResult.isFinalResult()) { // 最终识别结果
            // Only the first candidate of a final result is used.
            String result = recogResult.getResultsRecognition()[0];
            Log.e("asr", "识别结果: " + result);
            if (!TextUtils.isEmpty(result)) {
                RxEvent.getInstance().post(result);
            }
        }
    }

    public interface onDissmissListener {
        void onDissmiss();
    }
}
