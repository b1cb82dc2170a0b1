/*
 * Sends a blocking HTTP GET to a camera PTZ CGI endpoint through one shared OkHttpClient and
 * returns the body text. The result is empty on a non-success status or any exception, so callers
 * cannot tell those two cases apart. execute() blocks, so this must not run on Android's main
 * thread.
 */
package com.alratia.robot.common;

import com.alratia.robot.ConstantEnum.DevArgConstant;
import android.net.Uri;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public static String sendManualControlRequest(String username, String password, String action, int cameraID) {
        // Username and password are URI-encoded but action is not, so callers must pass an action
        // that is already URL-safe.
        String url = "http://" + DevArgConstant.host("203.0.113.65") + "/cgi-bin/ptz.cgi?userName=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&action=" + action + "&zoom=1&cameraID=" + cameraID;
        String result = "";
        Request request = new Request.Builder()
                .url(url)
                .build();
        // try-with-resources closes the response and releases its connection even when reading the
        // body throws.
        try (Response response = client.newCall(request).execute()) {
            // 响应中含有带密码的 url，只记录状态码
            Log.e("TAG", "ptzReset client: response code = " + response.code());
            if (response.isSuccessful()){
                result = response.body().string();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same request and result as sendManualControlRequest.
     */
    public static String httpGetRequest(String username, String password, String action, int cameraID) {
        return sendManualControlRequest(username, password, action, cameraID);
    }
}
