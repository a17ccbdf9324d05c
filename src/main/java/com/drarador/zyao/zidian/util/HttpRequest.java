package com.drarador.zyao.zidian.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the dictionary service, answered through a Handler: what 1 with the body
 * string under "Response", or what 0 with the IOException under "IOException".
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    private static final OkHttpClient client = new OkHttpClient();

    private String url;
    private RequestBody body;
    private HttpMethod method = HttpMethod.GET;
    private Handler handler;

    private HttpRequest() {
    }

    /**
     * The context is the screen that asks; the answer reaches it through the handler.
     */
    public static HttpRequest create(Context context) {
        return new HttpRequest();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The body of a POST. A GET ignores it.
     */
    public void setBody(RequestBody body) {
        this.body = body;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Sends the request in the background. Any HTTP status counts as a response.
     */
    public void send() {
        Request.Builder builder = new Request.Builder().url(url);
        if (method == HttpMethod.POST)
            builder.post(body != null ? body : RequestBody.create(new byte[0], null));
        else
            builder.get();
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    sendFailure(e);
                    return;
                } finally {
                    response.close();
                }
                Bundle data = new Bundle();
                data.putString("Response", text);
                deliver(1, data);
            }
        });
    }

    private void sendFailure(IOException e) {
        Bundle data = new Bundle();
        data.putSerializable("IOException", e);
        deliver(0, data);
    }

    private void deliver(int what, Bundle data) {
        if (handler == null)
            return;
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
