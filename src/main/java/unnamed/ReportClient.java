/*
 * Handles the upload HTTP exchange and the related session bookkeeping. postLog signs and posts a
 * batch and wraps the server's JSON reply in a ReportClient, whose status decides through
 * isSuccess and isValidStatus whether the caller deletes the batch. Static helpers check network
 * availability and permissions, compute hex digests, and keep a session id and pause timestamp in
 * SharedPrefs, so an absence longer than an hour can be detected.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportClient {
    /**
     * Status parsed from the reply: 0 means accepted, and 101 to 104 are the errors named in the
     * constructor.
     */
    private int status = 0;

    /**
     * Throws JSONException when the reply is not a JSON object with an integer status; postLog
     * turns that into a null result.
     */
    public ReportClient(String info) throws JSONException {
        JSONObject obj = new JSONObject(info);
        this.status = obj.getInt("status");
        String errReason = "";
        switch(this.status) {
            case 101:
                errReason = "missing appID";
                break;
            case 102:
                errReason = "app not exist";
                break;
            case 103:
                errReason = "app sign error";
                break;
            case 104:
                errReason = "json format invalid";
        }

        if (!TextUtils.isEmpty(errReason)) {
            Logger.logError("response failed: " + errReason);
        }

    }

    /**
     * Returns the lowercase hex of SHA-1 over the default-charset bytes of value. The 20 digest
     * bytes give 40 characters, so postLog's 32-character prefix fits. Returns an empty string if
     * SHA-1 is unavailable.
     */
    static String sha1Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(value.getBytes());
            byte[] array = digest.digest();
            StringBuilder hex = new StringBuilder();

            for(int i = 0; i < array.length; ++i) {
                String s = Integer.toHexString(array[i] & 255);
                // Single-digit values are padded, so byte 0x0a becomes 0a rather than a.
                if (s.length() < 2) {
                    hex.append(0);
                }

                hex.append(s);
            }

            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Returns null for a non-200 reply, for any network or parsing exception, or for a reply
     * without a status. Otherwise it returns the parsed reply, even when that reply reports an
     * error.
     */
    public static ReportClient postLog(String postData) {
        Logger.logDebug("post log: " + postData);

        try {
            // The setting cocos.analytics.url, where given, points the upload elsewhere.
            String address = System.getProperty("cocos.analytics.url", "https://reportlog.cocos.com");
            URL httpURL = new URL(address);
            HttpURLConnection urlConnection = (HttpURLConnection)httpURL.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            // Connecting may take up to 10 seconds and each read up to 5, which bounds how long
            // the upload thread blocks.
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            // Base64.DEFAULT inserts line breaks; those breaks are part of both the hash input and
            // the body.
            String base64String = Base64.encodeToString(postData.getBytes(), Base64.DEFAULT);
            // Body: first 32 hex chars of SHA-1(base64 payload + extra info), then the base64 payload
            String sha1Str = sha1Hex(base64String + AppInfo.getExtraInfo());
            String finaldata = sha1Str.substring(0, 32) + base64String;
            // writeBytes keeps only the low byte of each char; the body is base64 and hex, which
            // are ASCII, so nothing is lost.
            out.writeBytes(finaldata);
            out.flush();
            out.close();
            int statusCode = urlConnection.getResponseCode();
            if (200 == statusCode) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

                String aLine;
                StringBuilder data = new StringBuilder();
                // Response lines are joined without separators before JSON parsing.
                while ((aLine = reader.readLine()) != null) {
                    data.append(aLine);
                }

                reader.close();
                return new ReportClient(data.toString());
            } else {
                Logger.logError("response code = " + statusCode);
                return null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            return null;
        }
    }

    /**
     * Checks INTERNET first, then ACCESS_NETWORK_STATE, which getActiveNetworkInfo needs. A
     * missing permission logs a hint and reports no network, so LogSendTask skips the upload.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            Logger.logError("context is null");
            return false;
        } else if (!hasPermission(context, "android.permission.INTERNET")) {
            Logger.logError("android.permission.INTERNET permission should be added into AndroidManifest.xml.");
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            } else if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                Logger.logError("android.permission.ACCESS_NETWORK_STATE permission should be added into AndroidManifest.xml.");
                return false;
            } else {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    return true;
                } else {
                    Logger.logVerbose("Network is not available.");
                    return false;
                }
            }
        }
    }

    /**
     * Asks the package manager whether this app holds the permission; a null context or an empty
     * name counts as not granted.
     */
    static boolean hasPermission(Context context, String permission) {
        if (context != null && !permission.equals("")) {
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
        Logger.logVerbose("Incorrect permission");
        return false;
    }

    /**
     * Times are in seconds. A pause_time of 0, the default when none was saved, never times out.
     * Example: a pause at 1000 and a current time of 4601 give 3601 > 3600, so the result is true;
     * a gap of exactly 3600 gives false.
     */
    public static boolean isSessionTimedOut(Context context) {
        long curTime = System.currentTimeMillis() / 1000L;
        SharedPrefs prefs = new SharedPrefs(context);
        long pauseTime = prefs.getLong("pause_time", 0L);
        return 0L != pauseTime && curTime - pauseTime > 3600L;
    }

    /**
     * Builds a 32-character MD5 hex id from the device id plus the salt, stores it under
     * session_id, and resets pause_time to now, so the new session starts its timeout clock fresh.
     */
    public static String newSessionId(Context context) {
        String sessionId = md5Hex(DeviceInfo.getDeviceId(context) + DeviceInfo.getSessionSalt());
        SharedPrefs prefs = new SharedPrefs(context);
        prefs.putString("session_id", sessionId);
        saveSessionTime(context);
        return sessionId;
    }

    /**
     * Uses the same hex formatting as sha1Hex and returns an empty string on any failure.
     */
    private static String md5Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(value.getBytes());
            byte[] array = digest.digest();
            StringBuilder hex = new StringBuilder();

            for (byte b : array) {
                int ib = b & 255;
                if (ib < 16) {
                    hex.append("0");
                }

                hex.append(Integer.toHexString(ib));
            }

            return hex.toString();
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    /**
     * Records the current time in seconds as pause_time, which isSessionTimedOut compares against.
     */
    public static void saveSessionTime(Context context) {
        long curTime = System.currentTimeMillis() / 1000L;
        SharedPrefs prefs = new SharedPrefs(context);
        prefs.putLong("pause_time", curTime);
    }

    public boolean isSuccess() {
        return this.status == 0;
    }

    /**
     * False only for 101 to 104. In LogSendTask, a failed reply with one of these codes still lets
     * the batch be deleted, while any other nonzero status keeps it.
     */
    public boolean isValidStatus() {
        return this.status != 101 && this.status != 102 && this.status != 103 && this.status != 104;
    }
}
