/*
 * Builds OkHttp requests through static factory methods for login, plain GET, JSON POST and
 * multipart uploads, each returning an HttpCaller that wraps the finished Request. The caller then
 * runs it either blocking with run or off the main thread with runInBackground. Both paths share
 * one lazily created OkHttpClient and return the response body as a string. HTTP status codes are
 * not inspected, so an error page comes back like any other body.
 */
package com.fenrovo.android.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrovo.android.model.Note;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpCaller {
    /**
     * The login URL is FenrovoQuery.server(BASE_URL) followed by "fws".
     */
    public static String BASE_URL = "https://mobile.diary.example/";
    static String TAG = HttpCaller.class.getSimpleName();
    private static String charSetName= "UTF-8";
    /**
     * Shared by every caller and created on first use by getHttpClientInstance.
     */
    private static OkHttpClient httpClient;
    private Request request;
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    public HttpCaller(Request request) {
        this.request = request;
    }

    public HttpCaller() {
        // Leaves no request, so run and runInBackground need an instance built by one of the
        // factory methods.
        this.request = null;
    }

    public static MediaType getMediaType() {
        return MediaType.parse("application/x-www-form-urlencoded");
    }

    /**
     * Posts a form body whose first field name is login_id, so login_id "email" gives
     * email=<encoded name>&password=<encoded password>&mobile_login=v2, with both values passed
     * through FenrovoQuery.encode.
     */
    public static HttpCaller login(String username,String pwd,String login_id) throws Exception {

        RequestBody body = RequestBody.create(getMediaType(),
                login_id+"=" + FenrovoQuery.encode(username) + "&password=" +
                        FenrovoQuery.encode(pwd) + "&mobile_login=v2");

        Request request = new Request.Builder()
                .url(FenrovoQuery.server(BASE_URL)+"fws")
                .post(body)
                .addHeader("content-type", "application/x-www-form-urlencoded")
                .build();

        return new HttpCaller(request);
    }

    /**
     * Builds a GET with no body and logs the URL at error level.
     */
    public static HttpCaller getURLContents(String url) throws Exception {
        Log.e(TAG,url);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/x-www-form-urlencoded")
                .build();
        return new HttpCaller(request);
    }

    /**
     * Sends postObject as a JSON body pretty-printed with a 3-space indent, which changes only
     * whitespace, not content.
     */
    public static HttpCaller callAPIv2(String url,JSONObject postObject) throws Exception {
            // the body carries auth credentials, so only the url is logged
            Log.e(TAG, url);
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, postObject.toString(3)))
                    .build();
            return new HttpCaller(request);
    }


    public static OkHttpClient getHttpClientInstance() {

        if (httpClient == null) {
            // A pool of zero idle connections means no socket is kept open between calls;
            // connecting may take up to 10 seconds and each read or write up to 20.
            httpClient = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES))
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS).build();
        }

        return httpClient;
    }

    /**
     * Blocks the calling thread until the whole body has been read into a string, so it must not
     * run on Android's main thread; network and timeout failures reach the caller as exceptions.
     */
    public String run() throws Exception {
        OkHttpClient client = getHttpClientInstance();
        Response response = client.newCall(request).execute();
        String str = response.body().string();
        Log.e(TAG, "Result length = " + str.length());
        return str;
    }

    public void runInBackground(final Callback callback) {

        // Exceptions are caught in the worker and returned as the result object, so onPostExecute
        // can tell success from failure by type and report either one on the main thread.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... args) {
                OkHttpClient client = getHttpClientInstance();
                try {
                    Response response = client.newCall(request).execute();
                    String str = response.body().string();
                    Log.e(TAG, "Result length = " + str.length());
                    return str;
                }
                catch(Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    callback.onFailure((Exception)result);
                }
                else {
                    callback.onSuccess((String)result);
                }
            }
        };

        // Returns at once; the callback fires later on the main thread.
        task.execute();
    }

    /**
     * One of these is called per runInBackground call, on the main thread.
     */
    public interface Callback {
        public void onFailure(Exception exception);
        public void onSuccess(String result);
    }

    /**
     * Both photos are sent as JPEG parts under the same "file" field and are told apart only by
     * their file names, photo1 and photo2.
     */
    public static HttpCaller uploadLabelAndFactsV2(byte[] photo1, byte[] photo2,String url, String sessionKey) {
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("action", "label")
                .addFormDataPart("sessionKey", sessionKey)
                .addFormDataPart("file", "photo1", RequestBody.create(MediaType.parse("image/jpeg"), photo1))
                .addFormDataPart("file", "photo2", RequestBody.create(MediaType.parse("image/jpeg"), photo2))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        return new HttpCaller(request);
    }

    /**
     * The time and photo parts are added only when present, while day, order, the delete flag and
     * the note text are always sent; getDay() is dereferenced, so it must not be null.
     */
    public static HttpCaller uploadNote(byte[] photo, String url, String sessionKey, Note note,boolean deleteExistingPhoto) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("action", "diaryImage")
                .addFormDataPart("sessionKey", sessionKey)
                .addFormDataPart("noteId", String.valueOf(note.getId()));
        if(note.getTime() != null) {
            builder = builder.addFormDataPart("time", note.getTime().toString());
        }

        if(photo != null) {
            builder = builder.addFormDataPart("file", "photofile", RequestBody.create(MediaType.parse("image/jpeg"), photo));
        }

        RequestBody requestBody = builder.addFormDataPart("day", note.getDay().toString())
                .addFormDataPart("order", String.valueOf(note.getOrder()))
                .addFormDataPart("deleteExistingPhoto", String.valueOf(deleteExistingPhoto))
                .addFormDataPart("noteText", note.getText())
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        return new HttpCaller(request);
    }

    public static HttpCaller reportIssue(byte[] photo1, byte[] photo2,String url, String sessionKey,
                                       int foodId, String comment, String barcode) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("action", "issue")
                .addFormDataPart("sessionKey", sessionKey)
                .addFormDataPart("foodId", String.valueOf(foodId))
                .addFormDataPart("source", "android")
                .addFormDataPart("comment", comment)
                .addFormDataPart("file", "photo1", RequestBody.create(MediaType.parse("image/jpeg"), photo1))
                .addFormDataPart("file", "photo2", RequestBody.create(MediaType.parse("image/jpeg"), photo2));
        // For a null or empty barcode the part is left out rather than sent blank.
        if(barcode != null && !barcode.isEmpty()) {
            builder.addFormDataPart("barcode", barcode);
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        return new HttpCaller(request);
    }
}
