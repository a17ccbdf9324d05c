package com.drarador.zyao.zidian.util;

import com.drarador.zyao.zidian.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one image to a file in the background and reports progress to a DownloadListener.
 * The last onProgress comes after the file is closed, with contentReceived equal to
 * contentLength.
 */
public class ImageDownloader {

    private static final OkHttpClient client = new OkHttpClient();

    public void download(String url, final File file, final DownloadListener listener) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code() + " for " + call.request().url());
                    ResponseBody body = response.body();
                    // -1 when the server does not say, and then only the final call is made.
                    long total = body.contentLength();
                    long received = write(body, call, response, total);
                    listener.onProgress(call, response, received, total == -1 ? received : total);
                } catch (IOException e) {
                    listener.onFailure(call, e);
                } finally {
                    response.close();
                }
            }

            /**
             * Streams the body into the file, reporting each chunk before the last one.
             */
            private long write(ResponseBody body, Call call, Response response, long total)
                    throws IOException {
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs())
                    throw new IOException("cannot create " + parent);
                long received = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        received += count;
                        if (total != -1 && received < total)
                            listener.onProgress(call, response, received, total);
                    }
                }
                return received;
            }
        });
    }
}
