/*
 * Background worker that fetches one typed response through DataServer.getData and reports each
 * stage of its run to an optional Handler.
 */
package com.soldaren.commons.data;

import android.os.Handler;
import android.os.Message;

import com.soldaren.commons.taskengine.AbstractAsyncWorker;

/**
 * Runs DataServer.getData off the caller's thread and reports through mHandler: MSG_WHAT_DATA_START
 * on start, MSG_WHAT_DATA_DONE with the result in obj, and MSG_WHAT_DATA_CANCEL on cancel.
 */
public class AsyncDataServer<T extends BasicResponse> extends AbstractAsyncWorker {

    private Handler mHandler;
    private BasicRequest mBasicRequest;
    private Class<T> mClass;

    public AsyncDataServer(BasicRequest data, Class<T> cls, Handler handler) {
        mHandler = handler;
        mBasicRequest = data;
        mClass = cls;
    }

    private void sendMessage(int type) {
        sendMessage(type, 0, 0, null);
    }

    private void sendMessage(int type, Object obj) {
        sendMessage(type, 0, 0, obj);
    }

    /**
     * With a null Handler every notification is dropped silently. All callers pass 0 for arg1 and
     * arg2, so only what and obj carry data.
     */
    private void sendMessage(int type, int arg1, int arg2, Object obj) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(type, arg1, arg2);
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void doInBackground() {
        // The value getData returns is sent as is, with no check, in the done message.
        T t = DataServer.getData(mBasicRequest, mClass);
        // 请求完成
        sendMessage(DataServer.MSG_WHAT_DATA_DONE, t);
    }

    @Override
    protected void onPreExecute() {
        // The superclass setup runs before the start message is posted.
        super.onPreExecute();
        // 请求开始
        sendMessage(DataServer.MSG_WHAT_DATA_START);
    }

    @Override
    protected void cancelInBackground() {
        // Posts the cancel message after the superclass cancel logic has run.
        super.cancelInBackground();
        // 请求取消
        sendMessage(DataServer.MSG_WHAT_DATA_CANCEL);
    }
}
