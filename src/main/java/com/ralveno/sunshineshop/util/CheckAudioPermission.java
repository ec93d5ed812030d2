/*
 * Checks that audio recording really works. The RECORD_AUDIO grant must be present, an AudioRecord
 * at 16 kHz mono 16-bit must initialize and start, and one read must return data. Any failed step
 * returns false, and once the recorder is created, the finally block stops and releases it.
 */
package com.ralveno.sunshineshop.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * 检查录音是否真正可用: 除了系统授权, 还要能启动录音并读到数据
 * (部分机型拒绝后仍返回已授权, 或录音被其他应用占用)
 */
public class CheckAudioPermission {
    private static final int SAMPLE_RATE = 16000;

    public static boolean isHasPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the format is unsupported, so zero
        // or less means recording is not possible.
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            byte[] buffer = new byte[bufferSize];
            int read = audioRecord.read(buffer, 0, bufferSize);
            // Only a positive byte count passes; zero or a negative error code from read returns
            // false.
            return read > 0;
        } catch (Exception e) {
            Log.e("CheckAudioPermission", "record test failed", e);
            return false;
        } finally {
            if (audioRecord != null) {
                try {
                    // Stops only a recorder that is running. stop has its own catch so that
                    // release always runs.
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                audioRecord.release();
            }
        }
    }
}
