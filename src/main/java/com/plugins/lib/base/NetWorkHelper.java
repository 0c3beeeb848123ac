package com.plugins.lib.base;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import unnamed.AnalyticsUtils;
import unnamed.Logger;
import unnamed.ResponseCallback;

/**
 * Posts JSON requests off the main thread.
 */
public class NetWorkHelper {

    /**
     * Gives back the address it is handed. The callers' addresses were left out of this source
     * (they pass empty strings), and nothing is decoded here.
     */
    public static String log1(String address) {
        return address;
    }

    /**
     * Posts body as JSON to url on a new thread; a 200 answer goes to onRequestSuccess with the
     * response text, anything else to onRequestFailed.
     */
    public static void sendRequest(final Context context, final String url, final JSONObject body,
                                   final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!AnalyticsUtils.isNetworkAvailable(context)) {
                    callback.onRequestFailed(-1, "no network");
                    return;
                }
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    int code = connection.getResponseCode();
                    if (code == 200) {
                        callback.onRequestSuccess(readAll(connection.getInputStream()));
                    } else {
                        callback.onRequestFailed(code, connection.getResponseMessage());
                    }
                } catch (Exception e) {
                    Logger.logError("request to '" + url + "' failed: " + e);
                    callback.onRequestFailed(-1, String.valueOf(e));
                }
            }
        }).start();
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
