/*
 * Base activity that sets up a title-less window with a black status bar, builds its content from
 * subclass hooks, and registers itself with ActivityStack from onCreate to onDestroy. Network
 * results arrive as messages on basicHandler. Start, done and cancel codes show or hide a shared
 * loading dialog, and done results are dispatched by their BasicResponse error code to setNet or
 * setNoNet, a reflective token check and finally inflateContentViews. The isDisplay flag, true
 * from onResume until onStop, gates every dialog and toast helper, so nothing is shown while the
 * activity is hidden or finishing.
 */
package com.soldaren;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.soldaren.commons.data.BasicResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.view.dialog.LFAlertDialog;

import java.lang.reflect.Field;

public abstract class DialogAbstractActivity extends Activity implements View.OnClickListener {

    /**
     * When false, the start, done and cancel messages leave the loading dialog alone; done results
     * are still dispatched.
     */
    public boolean isNetShowDialog = true;// 网络请求Dialog的显示
    /**
     * Created lazily by showProgressDlg and reused afterwards; onDestroy dismisses it.
     */
    public Dialog loadingDialog;// 网络加载时显示的dialog
    /**
     * Set in onResume and cleared in onStop; the dialog and toast helpers return early while it is
     * false.
     */
    private boolean isDisplay = false;
    /**
     * Built on the first showErrorDialog call and reused after that; while it is showing, later
     * calls do nothing.
     */
    public LFAlertDialog mErrorDialog = null;// 错误信息的提示


    /**
     * Compared with the public code field of a dispatched response; a match calls tokenShixiao.
     */
    public static final int TOKEN_SHIXIAO = -2;

    /**
     * Compared with the public code field of a dispatched response; a match calls sysBuild.
     */
    public static final int SYS_BUILD = 999999;

    /**
     * Last BasicResponse seen by dispatchData; setNoNet reads its error message.
     */
    private BasicResponse response;
    /**
     * Message what that shows msg.obj as a toast; obj must be a String or null, because the
     * handler casts it.
     */
    public static final int SHOWTOASTMESSAGE = 110001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //需要在setContentView之前设置Feature
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //设置沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color only applies when the window draws system bar backgrounds and
            // the translucent status flag is off, so the flags change before the colors are set;
            // the version check guards these API 21 calls.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }


        // A subclass that returns true builds its own views and skips initContentView and
        // handleCreate, but the activity is still pushed onto ActivityStack. A null view from
        // initContentView skips setContentView, and handleCreate still runs.
        if (!onCreateLFActivity(savedInstanceState)) {
            View view = initContentView();
            if (view != null) {
                setContentView(view);
            }
            handleCreate();
        }

        ActivityStack.getInstance().pushActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here regardless of isDisplay, because dismissDlg does nothing once the
        // activity is finishing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Balances the push done in onCreate.
        ActivityStack.getInstance().popActivity(this);

    }

    protected abstract void sysBuild(String msg);

    protected abstract void tokenShixiao(String msg);

    /**
     * 返回界面的内容视图
     */
    public abstract View initContentView();

    /**
     * 内容视图设置完成后调用
     */
    public abstract void handleCreate();

    /**
     * 点击事件处理
     */
    protected abstract void customOnClick(View v);

    /**
     * Subclasses register the activity itself as the click listener, and every click is handed to
     * customOnClick.
     */
    public void onClick(View v) {
        customOnClick(v);
    }

    /**
     * 消息机制,处理接口返回或者程序内部处理无接口返回的数据
     */
    protected void handleMessage(Message msg) {
    }

    public void sendMessage(int what) {
        sendMessage(what, 0, 0, null);
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(what, 0, 0, obj);
    }

    /**
     * obtainMessage takes a recycled Message filled with what, arg1 and arg2, and obj is set
     * afterwards. The null check matters because basicHandler is a public, assignable field; when
     * it is null, nothing is sent.
     */
    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        if (basicHandler != null) {
            Message msg = basicHandler.obtainMessage(what, arg1, arg2);
            msg.obj = obj;
            basicHandler.sendMessage(msg);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the activity, and handleMessage runs on that thread.
     */
    public Handler basicHandler = new BasicHandle();

    private class BasicHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // MSG_WHAT_DATA_START shows the loading dialog. MSG_WHAT_DATA_DONE dismisses it and
                // dispatches obj. MSG_WHAT_DATA_CANCEL only dismisses it. Each dialog step is skipped
                // when isNetShowDialog is false.
                case DataServer.MSG_WHAT_DATA_START:
                    if (isNetShowDialog) {
                        showProgressDlg();
                    }
                    break;
                case DataServer.MSG_WHAT_DATA_DONE:
                    if (isNetShowDialog) {
                        dismissDlg();
                    }
                    dispatchData(msg.obj);
                    break;
                case DataServer.MSG_WHAT_DATA_CANCEL:
                    if (isNetShowDialog) {
                        dismissDlg();
                    }
                    break;
                case SHOWTOASTMESSAGE:
                    showToast((String) msg.obj);
                    break;
                default:
                    // Any what code other than the four above goes to the activity's overridable
                    // handleMessage.
                    DialogAbstractActivity.this.handleMessage(msg);
                    break;
            }
        }

        private void dispatchData(Object obj) {
            // Any other obj type is ignored. The response field keeps the last one, and setNoNet
            // reads it.
            if (obj instanceof BasicResponse) {
                response = (BasicResponse) obj;
                // Error codes other than the five cases below leave the switch with no callback,
                // so inflateContentViews is not called for them.
                switch (response.getErrCode()) {
                    // GET_DATA_CODE_NO_READ and GET_DATA_CODE_NO_JSON show a toast and then fall
                    // through into the GET_DATA_CODE_SUC path.
                    case DataServer.GET_DATA_CODE_NO_READ:
                    case DataServer.GET_DATA_CODE_NO_JSON:
                        Toast.makeText(DialogAbstractActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                        // 提示后继续按正常返回处理
                    case DataServer.GET_DATA_CODE_SUC:
                        setNet();
                        try {
                            // The public fields named code and msg on the response class are read
                            // by reflection. A missing field, a null value or a non-numeric code
                            // throws; the exception is only printed, and inflateContentViews below
                            // still runs. Example: a code holding -2 parses to -2, matches
                            // TOKEN_SHIXIAO, and calls tokenShixiao with msg, or with the built-in
                            // prompt when msg is empty.
                            Field field = obj.getClass().getField("code");
                            if (field != null) {
                                int code = Integer.valueOf(field.get(obj).toString());
                                if (code == TOKEN_SHIXIAO) {
                                    Field msgField = obj.getClass().getField("msg");
                                    if (msgField != null && !TextUtils.isEmpty(msgField.get(obj).toString())) {
                                        tokenShixiao(msgField.get(obj).toString());
                                    } else {
                                        tokenShixiao("登录超时，请重新登录");
                                    }
                                } else if (code == SYS_BUILD) {
                                    Field msgField = obj.getClass().getField("msg");
                                    // Default text passed to sysBuild when the msg field is empty.
                                    String msg = "非常抱歉，示例应用暂时不能使用";
                                    if (msgField != null && !TextUtils.isEmpty(msgField.get(obj).toString())) {
                                        msg = msgField.get(obj).toString();
                                    }
                                    sysBuild(msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs after any tokenShixiao or sysBuild call, so subclasses still
                        // receive the data.
                        inflateContentViews(obj);
                        break;
                    case DataServer.GET_DATA_CODE_NO_RESPONSE:
                        // Here the subclass receives the error message String, not the response
                        // object, so inflateContentViews has to accept both types.
                        inflateContentViews(response.getErrMsg());
                        break;
                    // Same token check as the GET_DATA_CODE_SUC path, but setNoNet runs before the
                    // views are inflated.
                    case DataServer.GET_DATA_CODE_NO_NET:
                        try {
                            Field field = obj.getClass().getField("code");
                            if (field != null) {
                                int code = Integer.valueOf(field.get(obj).toString());
                                if (code == TOKEN_SHIXIAO) {
                                    Field msgField = obj.getClass().getField("msg");
                                    if (msgField != null && !TextUtils.isEmpty(msgField.get(obj).toString())) {
                                        tokenShixiao(msgField.get(obj).toString());
                                    } else {
                                        tokenShixiao("登录超时，请重新登录");
                                    }
                                } else if (code == SYS_BUILD) {
                                    Field msgField = obj.getClass().getField("msg");
                                    String msg = "非常抱歉，示例应用暂时不能使用";
                                    if (msgField != null && !TextUtils.isEmpty(msgField.get(obj).toString())) {
                                        msg = msgField.get(obj).toString();
                                    }
                                    sysBuild(msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setNoNet();
                        inflateContentViews(obj);
                        break;
                }
            }
        }
    }

    /**
     * 配置好接口数据的view
     */
    protected void inflateContentViews(Object data) {

    }

    /**
     * 网络异常页面调用，如果不需要处理在子类不用重写就好
     */
    public void setNoNet() {
        // Reads the response field, so this runs only after dispatchData has stored one.
        Toast.makeText(this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
    }

    /**
     * 网络正常时调用，如果不需要处理在子类不用重写就好
     */
    public void setNet() {

    }

    /**
     * 显示进度条
     */
    public final void showProgressDlg() {
        // The early return uses isDisplay, so a start message that arrives while the activity is
        // stopped shows nothing. runOnUiThread runs the body at once when already on the UI thread
        // and posts it otherwise.
        if (isFinishing() || !isDisplay) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                // Repeated start messages reuse the one dialog instead of stacking new ones.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.show();
                } else {
                    // Inflated with a null parent because the dialog becomes the view's owner
                    // through setContentView.
                    View v = getLayoutInflater().inflate(R.layout.dialog_loading, null);
                    loadingDialog = new Dialog(DialogAbstractActivity.this, R.style.loadingDialogStyle);
                    loadingDialog.setContentView(v);
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * 取消进度条
     */
    public void dismissDlg() {
        // While the activity is stopped this returns early, so a dialog shown earlier stays up
        // until a later dismiss or onDestroy.
        if (isFinishing() || !isDisplay) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 显示提示信息
     */
    public final void showToast(int resid) {
        // The resource id resolves through getString before the display check, so an unknown id
        // throws even when nothing would be shown.
        showToast(getString(resid));
    }

    /**
     * 显示提示信息
     */
    public final void showToast(final String msg) {

        if (isFinishing() || !isDisplay) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A null or empty message is dropped here, so no blank toast appears.
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(DialogAbstractActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 显示错误信息对话框
     */
    public final void showErrorDialog(int resid) {
        showErrorDialog(getString(resid));
    }

    /**
     * 方法错误信息的显示,自定义Dialog
     */
    public final void showErrorDialog(final String errorInfo) {
        if (isFinishing() || !isDisplay) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mErrorDialog != null && mErrorDialog.isShowing()) {
                    return;
                }
                if (mErrorDialog != null) {
                    // A null or empty errorInfo falls back to the parse_json_err string resource.
                    mErrorDialog.setMessage(errorInfo != null && !"".equals(errorInfo) ? errorInfo : getString(R.string.parse_json_err));
                    mErrorDialog.show();
                } else {
                    mErrorDialog = new LFAlertDialog.Builder(DialogAbstractActivity.this)
                            .setTitle(R.string.prompt)
                            .setMessage(errorInfo != null && !"".equals(errorInfo) ? errorInfo : getString(R.string.parse_json_err))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * 自定义确认按钮的错误处理
     */
    public final void showErrorDialog(final String positiveButtonMsg, final String errorInfo) {
        if (isFinishing() || !isDisplay) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mErrorDialog != null && mErrorDialog.isShowing()) {
                    return;
                }
                // positiveButtonMsg labels the button only when the dialog is first built; a
                // reused dialog keeps its earlier button text and only gets the new message.
                if (mErrorDialog != null) {
                    mErrorDialog.setMessage(errorInfo != null && !"".equals(errorInfo) ? errorInfo : getString(R.string.parse_json_err));
                    mErrorDialog.show();
                } else {
                    mErrorDialog = new LFAlertDialog.Builder(DialogAbstractActivity.this)
                            .setTitle(R.string.prompt)
                            .setMessage(errorInfo != null && !"".equals(errorInfo) ? errorInfo : getString(R.string.parse_json_err))
                            .setPositiveButton(positiveButtonMsg, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * 隐藏错误信息对话框
     */
    public final void dissErrorDialog() {
        // Uses the same isDisplay gate as the other helpers, so after onStop the error dialog
        // cannot be hidden through this method.
        if (isFinishing() || !isDisplay) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mErrorDialog != null && mErrorDialog.isShowing()) {
                    mErrorDialog.dismiss();
                }
            }
        });
    }

    protected void onResume() {
        // Also marks this activity as current in ActivityStack each time it returns to the
        // foreground.
        isDisplay = true;
        ActivityStack.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop. From here on, showProgressDlg, dismissDlg, showToast and
        // the error dialog helpers do nothing until the next onResume.
        isDisplay = false;
        super.onStop();
    }

    public boolean getIsDisplay() {
        return isDisplay;
    }

    protected void uploadErrorMsgToUmeng(BasicResponse response) {
    }

    /**
     * 返回true时跳过默认的内容视图初始化
     */
    protected boolean onCreateLFActivity(Bundle savedInstanceState) {
        // The default of false keeps the initContentView, setContentView, handleCreate sequence in
        // onCreate.
        return false;
    }

}
