// Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions2, not served): asks Android's own
// runtime permission API through a headless fragment and emits the answers as RxJava 2 Observables.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {

    static final String TAG = "RxPermissionsFragment";

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /** Emits once: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> results) {
                for (Permission p : results) {
                    if (!p.granted) {
                        return false;
                    }
                }
                return true;
            }
        }).toObservable();
    }

    /** Emits one Permission per name, in the order given. */
    public Observable<Permission> requestEach(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.requestEach requires at least one permission");
        }
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                return requestNow(permissions);
            }
        });
    }

    private Observable<Permission> requestNow(String[] permissions) {
        List<Observable<Permission>> results = new ArrayList<Observable<Permission>>(permissions.length);
        List<String> toAsk = new ArrayList<String>();
        PermissionsFragment fragment = null;
        for (String name : permissions) {
            // A permission revoked by device policy is asked for here like any other, unlike the
            // library, which reports it denied without asking.
            if (isGranted(name)) {
                results.add(Observable.just(new Permission(name, true, false)));
                continue;
            }
            // The headless fragment is added only once a permission still needs asking, unlike the
            // library, whose constructor adds it at once.
            if (fragment == null) {
                fragment = getFragment();
            }
            ReplaySubject<Permission> subject = fragment.subjects.get(name);
            if (subject == null) {
                subject = ReplaySubject.create();
                fragment.subjects.put(name, subject);
                toAsk.add(name);
            }
            results.add(subject);
        }
        if (!toAsk.isEmpty()) {
            fragment.ask(toAsk.toArray(new String[toAsk.size()]));
        }
        return Observable.concat(results);
    }

    private boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private PermissionsFragment getFragment() {
        FragmentManager fm = mActivity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /** Headless fragment that receives the system's answer to the permission request. */
    public static class PermissionsFragment extends Fragment {

        final Map<String, ReplaySubject<Permission>> subjects = new HashMap<String, ReplaySubject<Permission>>();
        private final Map<Integer, String[]> pending = new HashMap<Integer, String[]>();
        private int nextRequestCode = 1;

        public PermissionsFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        void ask(String[] permissions) {
            int requestCode = nextRequestCode++;
            pending.put(requestCode, permissions);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            String[] asked = pending.remove(requestCode);
            if (asked == null) {
                return;
            }
            Map<String, Boolean> answered = new HashMap<String, Boolean>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                answered.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            // A cancelled request comes back with empty arrays: its names count as denied.
            for (String name : asked) {
                ReplaySubject<Permission> subject = subjects.remove(name);
                if (subject == null) {
                    continue;
                }
                Boolean granted = answered.get(name);
                boolean ok = granted != null && granted;
                boolean rationale = !ok && getActivity() != null && getActivity().shouldShowRequestPermissionRationale(name);
                subject.onNext(new Permission(name, ok, rationale));
                subject.onComplete();
            }
        }
    }
}
