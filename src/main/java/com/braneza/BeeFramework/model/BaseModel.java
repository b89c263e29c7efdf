/*
 * Sends form-encoded POST requests to the shop server on a background thread and hands each JSON
 * reply to listeners on the main thread. request builds the body from the params, adds the stored
 * cookie, and reads the reply. It then posts to the main looper, where any Set-Cookie is saved
 * before OnMessageResponse runs. Subclasses override OnMessageResponse to read data first and then
 * call super, which passes the reply on to every listener. The listener list and the cookie in the
 * userInfo prefs are the state shared across calls.
 */
package com.braneza.BeeFramework.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.external.androidquery.callback.AjaxStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the listeners of a model and sends its requests: a form post of the params to the shop
 * server, whose JSON reply every listener hears on the main thread (null when the request fails).
 */
public class BaseModel implements BusinessResponse {

    /** The shop server; the system property gzyeshop.server points the app at another one. */
    private static String getServer() {
        return System.getProperty("gzyeshop.server", "https://www.shop.example");
    }

    protected Context mContext;
    protected SharedPreferences shared;
    protected ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();
    /**
     * Bound to the main looper, so the cookie write and every listener callback run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseModel(Context context) {
        mContext = context;
        shared = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /**
     * A listener already in the list is not added again, so one registered twice still hears each
     * reply once.
     */
    public void addResponseListener(BusinessResponse listener) {
        if (!businessResponseArrayList.contains(listener)) {
            businessResponseArrayList.add(listener);
        }
    }

    public void removeResponseListener(BusinessResponse listener) {
        businessResponseArrayList.remove(listener);
    }

    /**
     * Returns at once; the reply arrives later through OnMessageResponse. The url is a path joined
     * to getServer(), so "/cart/list.jhtml" is posted to the server root plus that path.
     */
    protected void request(final String url, final Map<String, String> params) {
        // Read on the calling thread before the worker starts; an empty value means no Cookie
        // header is sent.
        final String cookie = shared.getString("cookie", "");
        new Thread() {
            @Override
            public void run() {
                JSONObject jo = null;
                String setCookie = null;
                AjaxStatus status;
                try {
                    // Builds the body as key=value pairs joined by '&'; an empty map gives an
                    // empty body.
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Entries with a null value are dropped, and keys and values are
                        // URL-encoded as UTF-8. For example {phoneNumber="138 0", loginPwd="a&b"}
                        // becomes phoneNumber=138+0&loginPwd=a%26b, in the map's iteration order.
                        if (param.getValue() != null) {
                            form.append(form.length() == 0 ? "" : "&")
                                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                        }
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(getServer() + url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Connect and read each time out after 15 seconds, and a timeout ends in the
                    // catch below with status -101.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    if (cookie.length() > 0) {
                        conn.setRequestProperty("Cookie", cookie);
                    }
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Copies the reply body in 4 KB chunks until read reports the end of the
                    // stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    // The Set-Cookie value is only captured here and is stored later on the main
                    // thread.
                    setCookie = conn.getHeaderField("Set-Cookie");
                    // An HTTP error status makes getInputStream throw, so those replies never
                    // reach this line. A body that is not JSON throws on the next line and
                    // replaces this status.
                    status = new AjaxStatus(conn.getResponseCode(), conn.getResponseMessage());
                    jo = new JSONObject(body.toString("UTF-8"));
                } catch (Exception e) {
                    // Any failure (encoding, connection, HTTP error, timeout or unparsable body)
                    // becomes code -101 with the exception text, and listeners get a null jo.
                    status = new AjaxStatus(-101, e.toString());
                }
                // Final copies, so the runnable posted to the main thread can capture them.
                final JSONObject reply = jo;
                final String newCookie = setCookie;
                final AjaxStatus replyStatus = status;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (newCookie != null) {
                            // Keeps only the name=value part before the first ';', so "sid=ab12;
                            // Path=/" is stored as "sid=ab12". It is saved before listeners run,
                            // so a request they start sends the new cookie.
                            shared.edit().putString("cookie", newCookie.split(";")[0]).commit();
                        }
                        try {
                            // A JSONException thrown by an override before it calls super is only
                            // printed, and listeners then hear nothing for this reply.
                            OnMessageResponse(url, reply, replyStatus);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /** Hands the reply to every listener; a model that keeps data from it reads it first. */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Iterates over a copy, so a listener may add or remove listeners during its callback. A
        // JSONException from one listener is printed and the rest are still called.
        for (BusinessResponse listener : new ArrayList<BusinessResponse>(businessResponseArrayList)) {
            try {
                listener.OnMessageResponse(url, jo, status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
