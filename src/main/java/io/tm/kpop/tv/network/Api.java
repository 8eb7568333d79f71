/*
 * Sends HTTP requests through one Volley queue shared by every instance and reports each result to
 * a listener as an Android Message. A public call such as getMainUrlList builds a Message aimed at
 * this Handler, wraps it in an ApiRequest subclass and calls ajax. Volley's callback parses the
 * body or records the error in the Message. A ResponseTask then runs the subclass hook on a
 * background pool and, back on the main thread, sends the Message to this Handler, which passes it
 * on to the listener if the listener is still reachable.
 */
package io.tm.kpop.tv.network;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.tm.kpop.tv.BaseApplication;
import io.tm.kpop.tv.base.BaseActivity;
import io.tm.kpop.tv.common.Common;
import io.tm.kpop.tv.common.DBController;
import io.tm.kpop.tv.common.LogUtil;
import io.tm.kpop.tv.common.SPController;
import io.tm.kpop.tv.data.MainURLItem;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class Api extends Handler {

    public interface ApiListener {
        void handleApiMessage(Message m);

        FragmentManager getApiFragmentManager();
        BaseActivity getApiActivity();
    }

    private BaseApplication app;
    /**
     * Held weakly so a pending request does not keep a destroyed listener alive; once it has been
     * collected, results are dropped.
     */
    private WeakReference<ApiListener> ref;
    private SPController sp;
    private DBController db;

    /**
     * Created by the first constructor call and shared by every Api, so cancelApprequest affects
     * requests from all instances.
     */
    private static RequestQueue requestQueue;
    /**
     * Messages of requests in flight: ajax adds one and onReceiveResponse removes it, each access
     * synchronizing on the list itself.
     */
    private static Queue<Message> messageQueue = new LinkedList<Message>();

    private BaseApplication.ResourceWrapper r;

    /**
     * Handler's no-argument constructor binds this Handler to the calling thread's Looper, so
     * results are handled on the thread that built the Api, normally the main thread.
     */
    public Api(BaseApplication app, ApiListener l) {
        this.app = app;
        this.ref = new WeakReference<>(l);
        this.sp = app.getSPController();
        this.db = app.getDBController();
        this.r = app.getResourceWrapper();

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(app.getApplicationContext());
    }

    public static void cancelApprequest() {
        // The filter accepts every request, so all of them are cancelled and Volley delivers no
        // callback for them; this relies on an earlier constructor call having created the queue.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Also redirects requests already in flight, because their Messages target this Handler rather
     * than the listener.
     */
    public void setTarget(ApiListener l) {
        if (ref != null)
            ref.clear();
        this.ref = new WeakReference<>(l);
    }

    /**
     * Obtaining the Message with this as target lets a later sendMessage reach handleMessage;
     * subclasses add their result data to the same bundle.
     */
    private Message newMessage(int message_what, String progressMessage, boolean showErrorMessage) {
        Message m = Message.obtain(this, message_what);
        Bundle bundle = new Bundle();
        bundle.putString("progressMessage", progressMessage);
        bundle.putBoolean("showErrorMessage", showErrorMessage);
        m.setData(bundle);
        return m;
    }


    @Override
    public void handleMessage(Message m) {
        if (ref != null && ref.get() != null) {
            ref.get().handleApiMessage(m);
        }
    }


    /**
     * Runs the subclass hook off the main thread so that parsing and database writes do not block
     * it. onPostExecute sends the Message only after the hook has finished, so the listener sees
     * the data the hook put in the bundle.
     */
    private static class ResponseTask extends AsyncTask<Void, Void, Void> {
        protected ApiRequest request;

        protected JSONObject j_result;

        protected String result;
        protected String errorCode;

        ResponseTask(final ApiRequest request, final JSONObject j_result, final String result, final String errorCode) {
            this.request = request;
            this.j_result = j_result;
            this.result = result;
            this.errorCode = errorCode;
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            // A parsed JSON object wins, then a raw string; with neither, the error hook runs,
            // which is the case for every failure path.
            if (j_result != null)
                request.onSuccess(j_result);
            else if (result != null) {
                request.onSuccess(result);
            } else {
                request.onError();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            request.api.sendMessage(request.m);
        }

        public void run() {
            // The thread pool is used instead of AsyncTask's serial default, so several responses
            // can be processed at once.
            this.executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    private abstract static class ApiRequest implements Response.Listener<String>, Response.ErrorListener {
        protected StringRequest request;
        protected String paramString;

        protected Api api;
        protected Message m;
        protected boolean addAuthorization;

        public ApiRequest(Api api, Message m, int requestType, String url, final Map<String, Object> params, final boolean addAuthorization) {

            this.api = api;
            this.m = m;
            this.addAuthorization = addAuthorization;

            // GET parameters become a URL-encoded query string in map iteration order, e.g. {q="a
            // b"} turns .../list into .../list?q=a+b.
            if (requestType == Request.Method.GET) {
                if (params != null && params.size() > 0) {
                    Object[] tmp = new Object[params.size()];
                    int index = 0;
                    for (String key : params.keySet()) {
                        try {
                            tmp[index] = key + "=" + URLEncoder.encode(String.valueOf(params.get(key)), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            tmp[index] = key + "=" + params.get(key);
                        }
                        index++;
                    }
                    url = url + "?" + TextUtils.join("&", tmp);
                }
            } else {
                // Other methods send all parameters as one JSON string, which getParams places in
                // a single form field named param.
                if (params != null) {
                    final JSONObject j_params = new JSONObject(params);
                    paramString = j_params.toString();
                }

            }


            request = new StringRequest(requestType, url, this, this) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = super.getHeaders();

                    // Volley's default header map is an immutable empty map, so it is replaced
                    // with a mutable one before the puts.
                    if (headers == null || headers.equals(Collections.emptyMap())) {
                        headers = new Hashtable<>();
                    }

                    headers.put("Cache-Control", "no-cache");
                    headers.put("APPLICATION_VERSION", api.app.getVersion());
                    headers.put("OS", api.app.getOS());

                    if (LogUtil.DEBUG_MODE) {
                        StringBuilder sb = new StringBuilder();
                        for (String key : headers.keySet()) {
                            sb.append(key).append(": ").append(headers.get(key)).append("\n");
                        }
                        LogUtil.log("API_REQUEST", "HEADER===\n" + sb.toString());
                    }

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Without JSON parameters the default applies and no form body is sent;
                    // otherwise Volley encodes the body as param=<url-encoded JSON>.
                    if (TextUtils.isEmpty(paramString)) {
                        return super.getParams();
                    } else {
                        Map<String, String> body = new HashMap<String, String>();
                        body.put("param", paramString);
                        return body;
                    }

                }

            };

            request.setShouldCache(false);
            // 20 second timeout, no retries
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            if (LogUtil.DEBUG_MODE) {
                LogUtil.log("API_REQUEST", "URL : " + request.getUrl());
                try {
                    if (request.getBody() != null)
                        LogUtil.log("API_REQUEST", "BODY : " + new String(request.getBody()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        public abstract void onSuccess(JSONObject j_result);

        public abstract void onSuccess(String result);

        public abstract void onError();

        @Override
        public void onResponse(final String response) {

            // A null body and a body that is not a JSON object are treated alike: arg1 becomes -1
            // and the error code is NO_RESPONSE.
            if (response == null) {
                m.arg1 = -1;
                onReceiveResponse(null, null, "NO_RESPONSE");
                return;
            }

            if (LogUtil.DEBUG_MODE) {
                if (response != null) {
                    LogUtil.log("API_REQUEST", "RESPONSE : " + response.toString());
                }
            }

            JSONObject j_result = null;

            try {
                j_result = new JSONObject(response);
            }catch (Exception e){
                e.printStackTrace();
            }

            if (j_result == null) {
                m.arg1 = -1;
                onReceiveResponse(null, null, "NO_RESPONSE");
                return;
            }

            onReceiveResponse(j_result, null, null);
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            m.arg1 = -1;
            // arg2 holds the HTTP status, e.g. 404, or -2 when no response arrived at all, such as
            // after a timeout; its text form is passed as the error code.
            if (e.networkResponse == null)
                m.arg2 = -2;
            else
                m.arg2 = e.networkResponse.statusCode;
            onReceiveResponse(null, null, String.valueOf(m.arg2));
        }

        public void ajax() {
            requestQueue.add(request);
            synchronized (messageQueue) {
                messageQueue.add(m);
            }
        }

        private void onReceiveResponse(final JSONObject j_result, final String result, final String errorCode) {
            synchronized (messageQueue) {
                messageQueue.remove(m);
            }
            (new ResponseTask(this, j_result, result, errorCode)).run();
        }
    }

    public void getMainUrlList() {
        Message m = newMessage(Common.API_CODE_MAIN_URL_LIST, null, false);
        (new ApiRequest(this, m, Request.Method.GET, Common.DATA_API_ORIGIN + "/v0/list", null, false) {
            @Override
            public void onSuccess(JSONObject j_result) {

                // This runs on the ResponseTask pool thread, so the database writes below happen
                // off the main thread.
                final ArrayList<MainURLItem> urlList = new ArrayList<>();

                try {
                    JSONObject j_contents = j_result.optJSONObject("contents");

                    if(j_contents != null) {
                        // getJSONArray throws if urls is missing or is not an array; the catch
                        // then keeps whatever items were added before the failure, possibly none.
                        JSONArray j_array = j_contents.getJSONArray("urls");
                        if (j_array != null && j_array.length() > 0) {
                            for (int i = 0; i < j_array.length(); i++) {
                                JSONObject j_item = j_array.getJSONObject(i);
                                // Each item receives its array position as its index, e.g. the
                                // third entry gets 2, and is saved before the next one is read.
                                MainURLItem item = new MainURLItem(i, j_item);
                                urlList.add(item);

                                db.insertOrUpdateMainUrlItem(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The key is set even for an empty list, so after a successful parse the listener
                // can always read main_url_list.
                m.getData().putParcelableArrayList("main_url_list", urlList);

            }

            @Override
            public void onSuccess(String result) {

            }

            // Failures add no data; the listener sees arg1 = -1 and, for HTTP errors, the status
            // in arg2.
            @Override
            public void onError() {

            }

        }).ajax();
    }



}
