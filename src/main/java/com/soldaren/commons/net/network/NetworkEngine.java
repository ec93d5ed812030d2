/*
 * Contract for HTTP back ends: each call returns an OkHttp Response directly rather than through a
 * callback, and RxNetworkHelper reads and closes it.
 */
package com.soldaren.commons.net.network;

import android.graphics.Bitmap;

import okhttp3.Response;

public abstract class NetworkEngine {
    public abstract Response synchPost(Request request);
    public abstract Response syncPost(Request request, Bitmap originBitmap, String fileName);
    public abstract Response syncGet(String url);
}
