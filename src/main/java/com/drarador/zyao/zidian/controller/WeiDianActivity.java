/*
 * Shows a fixed shop page in a WebView with JavaScript and DOM storage on, an app cache in the
 * application's cache directory, and file access off. Every navigation is intercepted. Links with
 * the custom scheme tested by prefix go out through an ACTION_VIEW intent, http and https links
 * load in the same WebView, and all other links are dropped.
 */
package com.drarador.zyao.zidian.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.drarador.zyao.zidian.R;

public class WeiDianActivity extends AppCompatActivity  {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl("https://shop.example/s/100000000?wfr=c");
        webView.getSettings().setDomStorageEnabled(true);
        String path = getApplication().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(path);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try{
                    // If no app can handle the intent, startActivity throws, and the catch still
                    // returns true, so the link is dropped instead of being loaded in the page.
                    if(url.startsWith("weidianbuyer://")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }catch (Exception e) {
                    return true;
                }
                String scheme = Uri.parse(url).getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    view.loadUrl(url);
                }
                // Returning true for every URL means the WebView never navigates on its own. Only
                // the explicit loadUrl above moves it.
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

    }
}
