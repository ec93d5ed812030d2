/*
 * Base activity that turns messages posted to basicHandler into UI work: start, done and cancel
 * messages, whose what values come from DataServer, show or hide a shared loading dialog, and a
 * done message carrying a BasicResponse goes through dispatchData to the hooks setNet, setNoNet,
 * tokenShixiao, sysBuild and inflateContentViews. The isDisplay flag, true between onResume and
 * onStop, gates the show and dismiss helpers, so they do nothing while the screen is stopped or
 * finishing. onCreate lets a subclass take over creation through onCreateLFActivity; otherwise it
 * builds the view with initContentView and then calls handleCreate. Each instance is pushed onto
 * ActivityStack.
 */
package com.soldaren;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.soldaren.commons.data.BasicResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.view.dialog.LFAlertDialog;

import java.lang.reflect.Field;

/**
 *	抽象Activity类，自动处理网络请求后常用方法。
 */
public abstract class AbstractActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * When a response's public code field equals this value, dispatchData calls sysBuild.
     */
    public static final int SYS_BUILD = 999999;
    /**
     * When a response's public code field equals this value, dispatchData calls tokenShixiao.
     */
    public static final int TOKEN_SHIXIAO = -2;

    /** show toast message. */
    public static final int SHOWTOASTMESSAGE = 110001;
    /**
     * Created lazily by the first showProgressDlg call and reused by later requests.
     */
    public Dialog loadingDialog;
	/**
	 * When false, start, done and cancel messages leave the loading dialog alone, but a done
	 * message's response is still dispatched.
	 */
	public boolean isNetShowDialog = true;
    /**
     * True from onResume until onStop, so helpers that check it skip work for a screen that is not
     * visible.
     */
    private boolean isDisplay = false;
    /**
     * Built by the first showErrorDialog call; later calls only replace its message, so the button
     * text set at creation stays.
     */
    public LFAlertDialog mErrorDialog = null;
    /**
     * Holds the last BasicResponse dispatched and stays null until the first one arrives.
     */
    private BasicResponse response;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage and dispatchData run on that thread.
     */
    public Handler basicHandler = new AbstractActivity.BasicHandle();
    private class BasicHandle extends Handler {
        /**
         * Only BasicResponse objects are handled, and anything else is ignored. The response is
         * kept in the response field so that setNoNet can read its message.
         */
        private void dispatchData(Object obj) {
            if(obj instanceof BasicResponse) {
                response = (BasicResponse)obj;
                // getErrCode gives the outcome of the request itself, while the public code field
                // read below by reflection carries the server's own status.
                switch (response.getErrCode()) {
                    // These two codes show the error toast and then run the GET_DATA_CODE_SUC path as well.
                    case DataServer.GET_DATA_CODE_NO_READ:
                    case DataServer.GET_DATA_CODE_NO_JSON:
                        Toast.makeText(AbstractActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                        // falls through to the GET_DATA_CODE_SUC handling
                    case DataServer.GET_DATA_CODE_SUC:
                        setNet();
                        try {
                            Field field;
                            // getField sees only public fields, including inherited ones, and
                            // throws NoSuchFieldException when there is none; the catch then logs
                            // it and inflateContentViews still runs.
                            if ((field = response.getClass().getField("code")) != null) {
                                int code;
                                // The value is turned into text and parsed, so an int field or a
                                // numeric string both work: code -2 goes to tokenShixiao, 999999
                                // goes to sysBuild, and any other number only falls on to
                                // inflateContentViews.
                                if ((code = Integer.valueOf(field.get(response).toString())) == TOKEN_SHIXIAO) {
                                    // The built-in text is used only when msg exists and is empty;
                                    // a missing msg field or a null value throws, and the catch
                                    // skips tokenShixiao altogether.
                                    if ((field = response.getClass().getField("msg")) != null && !TextUtils.isEmpty(field.get(response).toString())) {
                                        tokenShixiao(field.get(response).toString());
                                    } else {
                                        tokenShixiao("登录超时，请重新登录");
                                    }
                                } else if (code == SYS_BUILD) {
                                    String msg = "非常抱歉，乐康暂时不能使用";
                                    if ((field = response.getClass().getField("msg")) != null && !TextUtils.isEmpty(field.get(response).toString())) {
                                        msg = field.get(response).toString();
                                    }

                                    sysBuild(msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This runs even after tokenShixiao or sysBuild, so the subclass receives
                        // the response on every path through this case.
                        inflateContentViews(obj);
                        break;
                    // The same code checks run here as on the success path, after which the error
                    // text is shown through setNoNet.
                    case DataServer.GET_DATA_CODE_NO_NET:
                        try {
                            Field field;
                            if ((field = response.getClass().getField("code")) != null) {
                                int code;
                                if ((code = Integer.valueOf(field.get(response).toString())) == TOKEN_SHIXIAO) {
                                    if ((field = response.getClass().getField("msg")) != null && !TextUtils.isEmpty(field.get(response).toString())) {
                                        tokenShixiao(field.get(response).toString());
                                    } else {
                                        tokenShixiao("登录超时，请重新登录");
                                    }
                                } else if (code == SYS_BUILD) {
                                    String msg = "非常抱歉，乐康暂时不能使用";
                                    if ((field = response.getClass().getField("msg")) != null && !TextUtils.isEmpty(field.get(response).toString())) {
                                        msg = field.get(response).toString();
                                    }

                                    sysBuild(msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // setNoNet reads response, so it must stay after the assignment at the top of
                        // dispatchData.
                        setNoNet();
                        inflateContentViews(obj);
                        break;
                    case DataServer.GET_DATA_CODE_NO_RESPONSE:
                        // Here the subclass receives the error message string rather than the
                        // response object, so inflateContentViews must handle both types.
                        inflateContentViews(response.getErrMsg());
                        break;
                    default:
                        break;
                }
            }
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AbstractActivity.SHOWTOASTMESSAGE:
                    showToast((String) msg.obj);
                    break;
                case DataServer.MSG_WHAT_DATA_START: //开始发起网络请求
                    if (isNetShowDialog)
                        showProgressDlg();
                    break;
                case DataServer.MSG_WHAT_DATA_DONE: //网络请求返回，成功和失败的需要处理。
                    if (isNetShowDialog)
                        dismissDlg();
                    dispatchData(msg.obj);
                    break;
                case DataServer.MSG_WHAT_DATA_CANCEL: //取消网络请求，不需要处理。
                    if (isNetShowDialog)
                        dismissDlg();
                    break;
                default:
                    // Every what value not matched above reaches the subclass hook, so subclass
                    // codes must differ from SHOWTOASTMESSAGE and the DataServer values.
                    AbstractActivity.this.handleMessage(msg);
                    break;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before any content is set, which is why it comes ahead of
        // onCreateLFActivity and initContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //提升 状态栏的 适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draw system bar backgrounds instead of translucent bars
            Window window = getWindow();
            // Status and navigation bar colours only apply once the translucent flags are cleared
            // and the window draws the bar backgrounds itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏的颜色
            window.setStatusBarColor(Color.BLACK);
            // 设置导航栏颜色
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // Returning true from onCreateLFActivity skips both initContentView and handleCreate; a
        // null view skips only setContentView, and handleCreate still runs.
        if (!onCreateLFActivity(savedInstanceState)) {
            View view = initContentView();
            if (view != null)
                setContentView(view);
            handleCreate();
        }
        // The push happens whichever creation path was taken.
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissDlg skips a finishing screen, so a dialog still showing goes here.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    /**
     * onCreate被调用后
     */
    public abstract void handleCreate();
    /**
     * 初始化ContentView
     *
     * @return 返回要加入setContentView的view
     */
    public abstract View initContentView();
    @Override
    public void onClick(View v) {
            customOnClick(v);
    }
    /**
     * 处理点击事件
     */
    protected abstract void customOnClick(View v);
    /**
     * 处理网络请求返回的辅助方法
     */
    protected void inflateContentViews(Object data) {
    }
    /**
     * 处理自定义消息
     */
    protected void handleMessage(Message msg) {
    }
    protected boolean onCreateLFActivity(Bundle savedInstanceState) {return false;}
    public void sendMessage(int what) {
        sendMessage(what, 0, 0, null);
    }
    public void sendMessage(int what, Object obj) {
        sendMessage(what, 0, 0, obj);
    }
    /**
     * The message is taken from the handler's pool and its fields are filled, so the overloads
     * above send zero for both int arguments.
     */
    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        // basicHandler is public and not final, so it may have been replaced or set to null, in
        // which case nothing is sent.
        if (basicHandler != null) {
            Message message = basicHandler.obtainMessage(what, arg1, arg2);
            message.obj = obj;
            basicHandler.sendMessage(message);
        }
    }
    /**
     * 显示进度对话框
     */
	public final void showProgressDlg() {
		// A request while stopped or finishing is dropped, so a start message that arrives after
		// onStop shows no dialog.
		if (!AbstractActivity.this.isFinishing() && AbstractActivity.this.isDisplay) {
			AbstractActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					// A dialog already showing is left as it is, and an existing hidden one is
					// shown again rather than rebuilt.
					if (null == loadingDialog || !loadingDialog.isShowing()) {

                        if(null !=loadingDialog){
                            loadingDialog.show();
                        }else{
                            // Inflated without a parent, since the dialog's setContentView
                            // supplies the container.
                            View contentView = getLayoutInflater().inflate(R.layout.dialog_loading, null);
                            loadingDialog = new Dialog(AbstractActivity.this, R.style.loadingDialogStyle);
                            loadingDialog.setContentView(contentView);
                            loadingDialog.show();
                        }

					}
				}
			});
		}
	}
    /** 隐藏进度对话框 */
    public void dismissDlg() {
		// A dismiss that arrives after onStop is dropped, so a dialog shown earlier stays open
		// until onDestroy.
		if (!AbstractActivity.this.isFinishing() && AbstractActivity.this.isDisplay) {
			AbstractActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					// Guards the case where a dismiss arrives before any dialog was ever created.
					if (null != loadingDialog)
						loadingDialog.dismiss();
				}
			});
		}
	}
    /**显示提示*/
	public final void showToast(int msgId) {
        showToast(getString(msgId));
	}
    /**显示提示*/
	public final void showToast(final String msg) {
		if (!AbstractActivity.this.isFinishing() && AbstractActivity.this.isDisplay) {
			AbstractActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null or empty message shows nothing.
					if (!TextUtils.isEmpty(msg))
						Toast.makeText(AbstractActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
    /** 错误提示框 */
    public final void showErrorDialog(int msgId) {
        showErrorDialog(getString(msgId));
    }
    public final void showErrorDialog(final String errStr) {
        if (!AbstractActivity.this.isFinishing() && AbstractActivity.this.isDisplay) {
            AbstractActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // While the dialog is showing, a new message is dropped instead of replacing
                    // the text on screen.
                    if (null == mErrorDialog || !mErrorDialog.isShowing()) {
                        if (null != mErrorDialog) {
                            mErrorDialog.setMessage(errStr != null && !"".equals(errStr) ? errStr : getString(R.string.parse_json_err));
                            mErrorDialog.show();
                        } else {
                            mErrorDialog = new LFAlertDialog.Builder(AbstractActivity.this).setTitle(R.string.prompt).setMessage(errStr != null && !"".equals(errStr) ? errStr : getString(R.string.parse_json_err)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        }
                    }
                }
            });
        }
    }
    /**
     * positiveButtonMsg takes effect only when this call creates the dialog; if it already exists,
     * only the message changes.
     */
    public final void showErrorDialog(final String positiveButtonMsg, final String errStr) {
        if (!AbstractActivity.this.isFinishing() && AbstractActivity.this.isDisplay) {
            AbstractActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (null == mErrorDialog || !mErrorDialog.isShowing()) {
                        if (null != mErrorDialog) {
                            mErrorDialog.setMessage(errStr != null && !"".equals(errStr) ? errStr : getString(R.string.parse_json_err));
                            mErrorDialog.show();
                        } else {
                            mErrorDialog = new LFAlertDialog.Builder(AbstractActivity.this).setTitle(R.string.prompt).setMessage(errStr != null && !"".equals(errStr) ? errStr : getString(R.string.parse_json_err)).setPositiveButton(positiveButtonMsg, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        }
                    }
                }
            });
        }
    }
    public final void dissErrorDialog() {
        if (!AbstractActivity.this.isFinishing() && AbstractActivity.this.isDisplay) {
            AbstractActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (null != mErrorDialog && mErrorDialog.isShowing()) {
                        mErrorDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so helpers called during the resume already see the screen as
        // displayed.
        isDisplay = true;
        ActivityStack.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop, so dialogs and toasts requested from then on are skipped.
        isDisplay = false;
        super.onStop();
    }
    protected void uploadErrorMsgToUmeng(BasicResponse errResp) {

    }
    /**
     * Empty hook, called on the success paths before the code checks.
     */
    public void setNet() {

    }
    public void setNoNet() {
        // The response field is set only in dispatchData. Calling this before any response has been
        // dispatched throws NullPointerException.
        Toast.makeText(AbstractActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
    }
    public boolean getIsDisplay() {
        return isDisplay;
    }
    /** 当token 失效 及被擦除 再其他地方登录 的 错误信息提示 */
    protected abstract void tokenShixiao(String errstr);
    /** 当 服务返回 系统暂时不能使用 */
    protected abstract void sysBuild(String errstr);
}
