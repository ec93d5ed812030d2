/*
 * Bottom-anchored dialog that lists the given names and reports which one was tapped. onCreate
 * sizes the window to full width and content height at the bottom of the screen. It fills the
 * ListView with the names through an ArrayAdapter whose rows are centered, dark and 16sp, and
 * wires item taps and the cancel view. Tapping an item calls the listener with its position and
 * then dismisses. Cancel and an outside touch dismiss without calling the listener.
 */
package com.ralveno.sunshineshop.update;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;

import java.util.List;

/**
 * 底部选择列表弹窗(如 拍照 / 相册), 点击某项回调后关闭, 最下方为取消
 */
public class SelectDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private Activity mActivity;
    private SelectDialogListener mListener;
    /**
     * Used directly by the ArrayAdapter, so its order sets the positions reported to the listener.
     */
    private List<String> mNames;

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        this.mActivity = activity;
        this.mListener = listener;
        this.mNames = names;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);

        Window window = getWindow();
        if (window != null) {
            // Clearing the decor view's padding lets the full-width window reach the screen edges
            // without a gap at the sides.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }

        ListView listView = (ListView) findViewById(R.id.lv_select_dialog);
        // text1 tells ArrayAdapter which TextView in simple_list_item_1 to fill.
        listView.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, android.R.id.text1, mNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base getView may reuse convertView, so the styling is applied again on every
                // call.
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.parseColor("#FF333333"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                return tv;
            }
        });
        listView.setOnItemClickListener(this);
        findViewById(R.id.tv_select_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null listener is allowed, and the dialog still dismisses.
        if (mListener != null) {
            mListener.onItemClick(parent, view, position, id);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
