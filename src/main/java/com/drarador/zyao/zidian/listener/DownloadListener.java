package com.drarador.zyao.zidian.listener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Progress of a file download made by ImageDownloader. Both methods run on OkHttp's background
 * thread. The last onProgress call has contentReceived equal to contentLength.
 */
public interface DownloadListener {

    void onProgress(Call call, Response response, long contentReceived, long contentLength);

    void onFailure(Call call, IOException e);
}
