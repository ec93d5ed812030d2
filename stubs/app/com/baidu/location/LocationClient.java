// Stand-in for Baidu's LocationClient (Baidu Location SDK, not served): hands on to Android's
// LocationManager (last known fix of the usable providers, else one update, within the option's timeout).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private LocationManager mManager;
    private boolean mStarted;

    private final LocationListener mUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stopUpdates();
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
            report(null);
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Looks for a fix on the main thread once the current message is done; results come there too. */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(mLocate);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
        stopUpdates();
    }

    private void locate() {
        if (mManager == null) {
            mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        List<String> providers = usableProviders();
        Location best = null;
        for (String provider : providers) {
            try {
                Location last = mManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException e) {
                // not allowed for this provider
            }
        }
        if (best != null) {
            final Location found = best;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    report(found);
                }
            });
            return;
        }
        boolean requested = false;
        for (String provider : providers) {
            try {
                mManager.requestLocationUpdates(provider, 0L, 0f, mUpdateListener, Looper.getMainLooper());
                requested = true;
            } catch (SecurityException e) {
                // not allowed for this provider
            } catch (IllegalArgumentException e) {
                // provider went away
            }
        }
        if (!requested) {
            mHandler.post(mTimeout);
        } else if (mOption.timeOut > 0) {
            mHandler.postDelayed(mTimeout, mOption.timeOut);
        }
    }

    private List<String> usableProviders() {
        List<String> providers = new ArrayList<String>();
        if (mManager == null) {
            return providers;
        }
        for (String provider : mManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            if (LocationManager.GPS_PROVIDER.equals(provider) && !mOption.openGps) {
                continue;
            }
            providers.add(provider);
        }
        return providers;
    }

    private void stopUpdates() {
        mHandler.removeCallbacks(mTimeout);
        if (mManager != null) {
            mManager.removeUpdates(mUpdateListener);
        }
    }

    private void report(Location location) {
        if (!mStarted) {
            return;
        }
        BDLocation result;
        if (location == null) {
            result = new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, BDLocation.TypeCriteriaException);
        } else {
            int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            // Android gives WGS84 coordinates and they are passed on as they are: this stub never
            // reads the option's coorType, unlike the Baidu SDK, which reports the fix in the
            // requested system such as gcj02 or bd09ll.
            result = new BDLocation(location.getLatitude(), location.getLongitude(), type);
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(result);
        }
    }
}
