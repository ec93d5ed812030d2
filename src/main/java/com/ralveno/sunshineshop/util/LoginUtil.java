/*
 * Logs the user out and opens the login screen, but only once the phone-state permission is
 * granted.
 */
package com.ralveno.sunshineshop.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ralveno.sunshineshop.activity.LoginActivity;
import com.soldaren.NAccountManager;
import com.soldaren.commons.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class LoginUtil {

    public static void login(final Activity activity) {
        // The stored token is cleared before the permission result arrives, so it is gone even
        // when the permission is denied and no login screen opens.
        NAccountManager.clearLoginToken();
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .requestEach(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Permission>() {
                    @Override public void accept(Permission permission) throws Exception {
                        // requestEach emits one result per requested permission, so with this
                        // single permission the callback runs once per request.
                        if (permission.granted) {
                            // `permission.name` is granted !
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                            Log.d("permission", permission.name + " is granted.");
                        } else {
                            Log.d("permission", permission.name + " is denied.");
                            if (Manifest.permission.READ_PHONE_STATE.equals(permission.name)) {
                                ToastUtil.show(activity, "权限未开启，请到设置中开启");
                            }
                        }
                    }
                });
    }
}
