package com.drarador.zyao.zidian.callback;

/**
 * Receives the two stages of a request made for a screen: the loading state, and the result.
 * The result is the reply body as a String, or the IOException that ended the request.
 */
public interface LoadCallback {

    void showLoading(Boolean isLoading);

    void onQueryResult(Object result);
}
