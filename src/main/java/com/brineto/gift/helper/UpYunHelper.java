/*
 * Uploads a local image to the file store in two steps. CDNApi.upt asks the server for an upload
 * url for the file's extension. A pooled thread then posts the raw file bytes to that url with
 * HttpURLConnection. The store's answer, or a response carrying ApiCode.upyun_upload_failed, goes
 * back to the listener on the main thread. uploadUrl checks both the first answer and the store's
 * answer for a data.url.
 */
package com.brineto.gift.helper;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.brineto.gift.exception.DescribableException;
import com.brineto.gift.netapi.ApiCode;
import com.brineto.gift.netapi.BaseApi;
import com.brineto.gift.netapi.CDNApi;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.utils.LogCat;
import com.brineto.gift.utils.ThreadPoolUtil;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads an image file to the file store: CDNApi.upt gives the upload url, then the file bytes
 * are posted there. The listener gets the store's answer (data.url is the public url of the
 * file) on the main thread, or code ApiCode.upyun_upload_failed.
 */
public class UpYunHelper {

    /**
     * from is passed unchanged to CDNApi.upt.
     */
    public static void uploadImageFile(final String path, int from, final BaseApi.Listener<BrinetoResponse> listener) {
        // The extension is worked out once and used for the upt request and the upload's
        // Content-Type.
        final String ext = extension(path);
        new CDNApi().upt(ext, from, new BaseApi.Listener<BrinetoResponse>() {
            @Override
            public void onResponse(final Request<BrinetoResponse> request, BrinetoResponse response) {
                final String url = uploadUrl(response);
                if (url == null) {
                    // A non-ok first answer, or a null one, is passed on as it is. An ok answer
                    // without a url is replaced by a failed response carrying the default message.
                    listener.onResponse(request, response == null || response.code != ApiCode.ok
                            ? response : failed(null));
                    return;
                }
                // Bound to the main looper, so the result reaches the listener on the main thread
                // whatever thread it is posted from.
                final Handler main = new Handler(Looper.getMainLooper());
                // The upload blocks on network I/O, so it runs on a cached pool thread.
                ThreadPoolUtil.getInstance().Cached().execute(new Runnable() {
                    @Override
                    public void run() {
                        final BrinetoResponse answer = upload(url, path, ext);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener gets the request of the upt call together with the
                                // store's answer.
                                listener.onResponse(request, answer);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Request<BrinetoResponse> request, DescribableException e) {
                // Only errors of the upt request arrive here; upload problems come back as a
                // failed response through onResponse.
                listener.onError(request, e);
            }
        });
    }

    private static String uploadUrl(BrinetoResponse response) {
        if (response == null || response.code != ApiCode.ok || response.data == null
                || !response.data.isJsonObject()) {
            return null;
        }
        JsonElement url = response.data.getAsJsonObject().get("url");
        // Needs data to be an object such as {"url": "..."}; a missing or JSON-null url counts as
        // none.
        return url == null || url.isJsonNull() ? null : url.getAsString();
    }

    private static String extension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot that comes before the last slash belongs to a directory: "a.b/photo" gives "jpg",
        // and "img.PNG" gives "png".
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "jpg";
        }
        return path.substring(dot + 1).toLowerCase();
    }

    /** Posts the file as the raw request body; runs on a background thread. */
    private static BrinetoResponse upload(String url, String path, String ext) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            // jpg is sent as "image/jpeg"; any other extension is used as is, e.g. "image/png".
            connection.setRequestProperty("Content-Type", "image/" + ("jpg".equals(ext) ? "jpeg" : ext));
            File file = new File(path);
            // A fixed length lets the body stream without being buffered in memory; the length is
            // cast to int.
            connection.setFixedLengthStreamingMode((int) file.length());
            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
                // Closing the output stream ends the request body before the response is read.
                out.close();
            }
            // Any status other than 200 fails with the default message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return failed(null);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream answer = connection.getInputStream();
            try {
                copy(answer, body);
            } finally {
                answer.close();
            }
            BrinetoResponse response = BrinetoResponse.parse(body.toString("UTF-8"));
            // A 200 answer without a url fails with the store's own msg, or with the default
            // message when it has none.
            if (uploadUrl(response) == null) {
                return failed(response == null ? null : response.msg);
            }
            return response;
        } catch (Exception e) {
            LogCat.L.e("upload ", path, e);
            return failed(null);
        } finally {
            if (connection != null) {
                // Runs on success, on failure and after exceptions.
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8192-byte chunks until read returns -1.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static BrinetoResponse failed(String msg) {
        BrinetoResponse response = new BrinetoResponse();
        response.code = ApiCode.upyun_upload_failed;
        // A null or empty message is replaced by the default upload-failed text.
        response.msg = msg == null || msg.isEmpty() ? "图片上传失败" : msg;
        return response;
    }
}
