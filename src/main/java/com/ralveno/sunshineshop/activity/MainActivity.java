/*
 * Acts as the main screen on top of IndexActivity, adding a version-update check and a
 * double-press exit. handleCreate sends the update request only when a login token is stored. The
 * reply returns through inflateContentViews to showUpdateDialog, which builds either a forced or
 * an optional update dialog from the returned UpdateModel.
 */
package com.ralveno.sunshineshop.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.UpdateModel;
import com.ralveno.sunshineshop.request.UpdateRequest;
import com.ralveno.sunshineshop.response.UpdateResponse;
import com.soldaren.NAccountManager;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.view.AlertDialogBuilder;

public class MainActivity extends IndexActivity{

    /**
     * Time of the last back release in milliseconds; 0 means the first press always shows the exit
     * hint.
     */
    long keyCodeTime = 0;

    @Override
    public void handleCreate() {
        super.handleCreate();
        // With no stored login token, no update check is made.
        if(!TextUtils.isEmpty(NAccountManager.getLoginToken())){
            DataServer.asyncGetData(new UpdateRequest(), UpdateResponse.class, basicHandler);
        }
    }

    @Override
    protected void customOnClick(View v) {

    }

    @Override
    protected void inflateContentViews(final Object data) {
        super.inflateContentViews(data);
        // Other response types get only the parent class handling called above.
        if (data instanceof UpdateResponse) {
            // 版本更新
            showUpdateDialog((UpdateResponse) data);
        }
    }


    /**
     * 版本更新弹窗
     */
    private void showUpdateDialog(final UpdateResponse data) {
        // A non-zero code shows no dialog at all.
        if (data.code == 0) {
            final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
            dialog.setContentView(R.layout.dialog_update_layout);

            TextView contentDetail = (TextView) dialog.findViewById(R.id.content_detail);
            final UpdateModel result = data.result;
            // The null check covers a layout without content_detail, and the scrolling movement
            // lets a long release note be read in full.
            if (contentDetail != null) {
                contentDetail.setText(result.message);
                contentDetail.setMovementMethod(new ScrollingMovementMethod());
            }
            // Forced mode: the dialog cannot be cancelled, the exit button finishes this screen,
            // and the update button opens updateUrl through ACTION_VIEW, so the user can only
            // update or leave.
            if(result.mustUpdate==UpdateModel.UPDADE_TYPE_MUST_UPDADE){
                // 强制更新
                dialog.setPositiveBtnText(getResources().getString(R.string.update_tip_exit)).setPositiveListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).setNegativeBtnText(getResources().getString(R.string.update_tip_to_update)).setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(result.updateUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }

                }).setCancelable(false).show();
            }else {
                // 不强制更新
                dialog.setPositiveBtnText(getResources().getString(R.string.cancel)).setPositiveListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Optional mode: this button only dismisses the dialog, and the
                                // app keeps running on the current version.
                                dialog.dismiss();
                            }
                        }).setNegativeBtnText(getResources().getString(R.string.update_tip_to_update)).setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(result.updateUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }).show();
            }


        }
    }
    /**
     * 点击两次退出
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same 2000 ms double-press window as the login screen: a press inside the window
            // finishes the screen, and otherwise the hint is shown and the window restarts.
            if ((System.currentTimeMillis() - keyCodeTime) < 2000) {
                finish();
            } else {
                String exitTip = getString(R.string.press_again_exit);
                ToastUtil.show(getApplicationContext(), exitTip);
            }
            keyCodeTime = System.currentTimeMillis();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public View initContentView() {
        return null;
    }

}
