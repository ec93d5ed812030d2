package com.soldaren.commons.net;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Takes over the writing of a request body or the saving of a download in place of the
 * defaults. Implementations own both streams they are given and must close them.
 */
public interface ILFHttpClientListener {

    void shouldOverridePostData(HttpURLConnection connection, HashMap<String, String> postData,
                                HashMap<String, File> uploadFiles) throws Exception;

    void shouldOverrideDownloadFile(InputStream in, OutputStream out) throws Exception;
}
