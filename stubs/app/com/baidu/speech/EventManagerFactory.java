// Stand-in for Baidu speech SDK's EventManagerFactory (com.baidu.speech, not served): the "asr"
// manager hands on to Android's android.speech.SpeechRecognizer and reports what it hears as the
// SDK's events ("asr.ready", "asr.begin", "asr.end", "asr.partial" with a JSON result whose
// result_type is partial_result or final_result, and "asr.finish" with the error code, 0 on success).
package com.baidu.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    private EventManagerFactory() {
    }

    public static EventManager create(Context context, String name) {
        // Any other name throws in this stub, unlike the Baidu SDK, whose factory also builds a
        // wake-up manager for "wp".
        if (!"asr".equals(name)) {
            throw new IllegalArgumentException("unsupported event manager: " + name);
        }
        return new AsrManager(context);
    }

    private static class AsrManager implements EventManager, RecognitionListener {

        private final Context mContext;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private final List<EventListener> mListeners = new CopyOnWriteArrayList<EventListener>();
        private SpeechRecognizer mRecognizer;

        AsrManager(Context context) {
            mContext = context;
        }

        @Override
        public void registerListener(EventListener listener) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }

        @Override
        public void unregisterListener(EventListener listener) {
            mListeners.remove(listener);
        }

        @Override
        public void send(final String name, final String params, byte[] data, int offset, int length) {
            // SpeechRecognizer may only be used from the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        send(name, params, null, 0, 0);
                    }
                });
                return;
            }
            // Only start and cancel act here: "asr.stop" and any other name are ignored, and the
            // JSON params (such as the model pid) are never read, unlike the SDK, where asr.stop
            // ends recording and recognizes what was heard so far.
            if ("asr.start".equals(name)) {
                start();
            } else if ("asr.cancel".equals(name)) {
                cancel();
            }
        }

        private void start() {
            cancel();
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
            mRecognizer.setRecognitionListener(this);
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
            mRecognizer.startListening(intent);
        }

        private void cancel() {
            if (mRecognizer != null) {
                mRecognizer.cancel();
                mRecognizer.destroy();
                mRecognizer = null;
            }
        }

        private void emit(String name, String params) {
            for (EventListener listener : mListeners) {
                listener.onEvent(name, params, null, 0, 0);
            }
        }

        private void emitResults(Bundle results, String resultType) {
            ArrayList<String> texts = results == null ? null
                    : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts == null || texts.isEmpty()) {
                if ("final_result".equals(resultType)) {
                    finish(SpeechRecognizer.ERROR_NO_MATCH, "No recognition result match");
                }
                return;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("results_recognition", new JSONArray(texts));
                json.put("result_type", resultType);
                json.put("best_result", texts.get(0));
                emit("asr.partial", json.toString());
            } catch (JSONException e) {
                return;
            }
            if ("final_result".equals(resultType)) {
                finish(0, "Speech Recognize success.");
            }
        }

        private void finish(int error, String desc) {
            cancel();
            try {
                JSONObject json = new JSONObject();
                json.put("error", error);
                json.put("desc", desc);
                emit("asr.finish", json.toString());
            } catch (JSONException e) {
                emit("asr.finish", "{\"error\":" + error + "}");
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            emit("asr.ready", "{}");
        }

        @Override
        public void onBeginningOfSpeech() {
            emit("asr.begin", "{}");
        }

        /**
         * No "asr.volume" events are sent in this stub, unlike the SDK, which reports the input
         * volume when the params ask for it.
         */
        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            emit("asr.end", "{}");
        }

        @Override
        public void onError(int error) {
            finish(error, "SpeechRecognizer error " + error);
        }

        @Override
        public void onResults(Bundle results) {
            emitResults(results, "final_result");
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            emitResults(partialResults, "partial_result");
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
