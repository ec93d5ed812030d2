/*
 * Requests runtime permissions for an activity and closes the activity about a second after
 * certain required permissions are refused. check and checked request different sets and treat
 * refusals differently. Both only log permissions that are granted.
 */
package com.ralveno.sunshineshop.util;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ralveno.sunshineshop.DDApplication;
import com.soldaren.commons.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionUtil{

    public static void check(final Activity activity) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // Only a refused call or location permission closes the activity; a refused storage
        // permission is only logged.
        rxPermissions
                .requestEach(Manifest.permission.CALL_PHONE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            Log.d("permission", permission.name + " is granted.");
                        } else {
                            Log.d("permission", permission.name + " is denied.");
                            if (Manifest.permission.CALL_PHONE.equals(permission.name) || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission.name)) {
                                ToastUtil.show(DDApplication.mContext, "权限未开启，请到设置中开启");
                                // The activity finishes 1000 ms after the toast is shown. new
                                // Handler() binds to the looper of the thread running this
                                // callback, so that thread must have one.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.finish();
                                    }
                                }, 1000);

                            }
                        }
                    }
                });
    }

    public static void checked(final Activity activity) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // Results come one per permission, so a refused camera permission and a refused audio
        // permission each schedule their own finish call.
        rxPermissions
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Permission>() {
                    @Override public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            Log.d("permission", permission.name + " is granted.");
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            if (Manifest.permission.CAMERA.equals(permission.name) || Manifest.permission.RECORD_AUDIO.equals(permission.name)) {
                                // Reached when the refusal can still be asked again. Only camera
                                // or audio then closes the activity, while refused storage or call
                                // permissions are only logged.
                                ToastUtil.show(DDApplication.mContext, "权限未开启，请到设置中开启");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.finish();
                                    }
                                }, 1000);
                            }
                            Log.d("permission", permission.name + " is denied. More info should be provided.");
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            ToastUtil.show(DDApplication.mContext, permission.name + "权限未开启，请到设置中开启");
                            // For a refusal marked never ask again, the toast above names the
                            // permission and the activity stays open, whichever permission it is.
                            Log.d("permission", permission.name + " is denied.");
                        }
                    }
                });
    }
}
