/*
 * Shows a full-width dialog at the bottom of the screen with a text field for a reason. Submit
 * passes non-empty text to the callback and closes. Empty text shows a toast and keeps the dialog
 * open. Cancel and the close icon just dismiss.
 */
package com.ralveno.sunshineshop.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.soldaren.commons.utils.ToastUtil;

public class SubmitReasonDialog extends Dialog {


    private ImageView mClose;//关闭
    private TextView cancel;//取消
    private TextView submit;//提交
    private EditText editText;//批注
    private Context context;


    /**
     * Receives the entered reason text when Submit is tapped.
     */
    public interface clickItemCallback {
        void onClickItem(String str);
    }

    private clickItemCallback callback;

    public void setCallback(clickItemCallback callback) {
        this.callback = callback;
    }

    public SubmitReasonDialog(Context context) {
        super(context, R.style.share_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adjusts the window before the content is set: full width, wrapped height, bottom
        // gravity.
        changeDialogStyle();
        setContentView(R.layout.dialog_commit_invoicetype);

        // Views are looked up after setContentView, and the listeners need them.
        findView();
        initListener();
    }

    private void findView() {
        mClose = findViewById(R.id.iv_close);
        cancel = findViewById(R.id.tv_cancel);
        submit = findViewById(R.id.tv_submit);
        editText = findViewById(R.id.et_reason);
    }

    private void initListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();//取消
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With text but no callback set, nothing happens and the dialog stays open.
                if (!TextUtils.isEmpty(editText.getText().toString())){
                    if (callback != null) {
                        callback.onClickItem(editText.getText().toString());
                        dismiss();
                    }
                }else {
                    ToastUtil.show(DDApplication.mContext,"请输入审核不通过说明");
                }

            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();//关闭
            }
        });

    }


    private void changeDialogStyle() {
        Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                // Removes the decor padding so the content reaches the screen edges.
                window.getDecorView().setPadding(0, 0, 0, 0);
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.gravity = Gravity.BOTTOM;
                window.setAttributes(attributes);
            }
        }
    }


}
