/*
 * Static entry point that forwards GET, POST and image-upload calls to one shared OkHttpEngine
 * instance held in a class field.
 */
package com.soldaren.commons.net.network;

import android.graphics.Bitmap;

import com.soldaren.commons.net.network.engineimpl.OkHttpEngine;

import okhttp3.Response;

public class Network {
    private static NetworkEngine networkEngine=OkHttpEngine.getInstance ();

    public static Response synchPost(Request request){
        return networkEngine.synchPost (request);
    }

    public static Response syncPost(Request request, Bitmap originBitmap){
        // Every upload is sent under the fixed file name 11.png.
        return networkEngine.syncPost (request,originBitmap,"11.png");
    }

    public static Response syncGet(String url){
        return networkEngine.syncGet(url);
    }
}
