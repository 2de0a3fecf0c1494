/*
 * Loads a configured page in this WebView and reports the first resource URL it yields to a
 * DownloadListener. download() applies the settings, installs the page and window clients and the
 * JSIAPP script bridge, loads option.url with "${ID}" replaced by link, and starts a page-load
 * timeout. A result can come from a download in the main view, a navigation or download in a popup
 * window, or the bridge's finish after option.js has run on page finish. The waitingForResource
 * flag lets only the first of these call onFinish, and clearTimeouts stops pending failures once
 * an outcome is known. setListener must be called before download, since the timeouts and
 * listeners call listener directly.
 */
package com.seldanix.evreni.abb.ui.views;

import static com.seldanix.evreni.abb.service.DownloadService.log;
import static com.seldanix.evreni.abb.service.DownloadService.logInfo;
import static com.seldanix.evreni.abb.service.DownloadService.logWarning;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.network.responses.LogResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class LWebview extends WebView{
    /**
     * waitingForResource turns true when a result is claimed, and every finish path checks it so
     * onFinish fires at most once. jsEvaluated keeps option.js from running again when later pages
     * finish in this view.
     */
    boolean waitingForResource = false, jsEvaluated = false;
    DownloadListener listener;
    /**
     * Armed by download only when option.timeout > 0 and cancelled by onPageFinished or
     * clearTimeouts; it reports failure only if no result has been claimed yet. resourceTimeout is
     * armed by the bridge's finish with a null url and fails unless it is cleared first.
     */
    Runnable pageLoadTimeout = () -> {
        if(!waitingForResource) listener.onFail("Page load timeout.", LWebview.this);
    }, resourceTimeout = () -> listener.onFail("Resource timeout.", LWebview.this);
    /**
     * Both timeouts are posted to and removed from this handler, so removeCallbacks matches the
     * same Runnable instances.
     */
    Handler handler = new Handler();
    /**
     * Only when this is true does a popup window's navigation count as the result.
     */
    boolean opensWindow = false;

    @TargetApi(21)
    public LWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LWebview(Context context) {
        super(context);
    }

    /**
     * Returns this so it can be chained before download.
     */
    public LWebview setListener(DownloadListener listener){
        this.listener = listener;
        return this;
    }

    /**
     * Called before every real onFinish or onFail so that a timeout still pending cannot report a
     * failure after the outcome.
     */
    final void clearTimeouts(){
        handler.removeCallbacks(pageLoadTimeout);
        handler.removeCallbacks(resourceTimeout);
    }

    /**
     * Posting moves the failure onto the view's UI thread, since the bridge's error arrives off
     * it. The JSIAPP bridge is then removed, so the page can no longer call progress, finish or
     * error.
     */
    final void throwError(final String message){
        post(() -> {
            clearTimeouts();
            listener.onFail(message, LWebview.this);
            removeJavascriptInterface("JSIAPP");
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public LWebview download(final LogResponse.OptionType option, final String link){
        logWarning("download: "+option.type+" | "+option.url.replace("${ID}", link));
        // Trimming and ignoring case means " Window " also counts.
        opensWindow = option.opens.trim().equalsIgnoreCase("window");
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setSupportZoom(true);
        setBackgroundColor(getResources().getColor(R.color.main_color_dark));
        getSettings().setBuiltInZoomControls(false);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setSavePassword(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setEnableSmoothTransition(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        getSettings().setSaveFormData(true);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Page scripts reach JavaScriptInterface under the name JSIAPP.
        addJavascriptInterface(new JavaScriptInterface(), "JSIAPP");
        setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                logInfo("onPageFinished: "+url);
                // A finished page cancels only the page-load timeout; a resource timeout armed by
                // the script keeps running.
                handler.removeCallbacks(pageLoadTimeout);
                // option.js runs only on the first page finish, so redirects and later loads in
                // this view do not run it again.
                if(option.js != null && !jsEvaluated) {
                    logInfo("evaluating js...");
                    eval(option.js);
                    jsEvaluated = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                logInfo("onPageStarted: "+url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                logInfo("onReceivedError: "+errorCode+" | "+description+" | "+failingUrl);
                // Only a host lookup failure fails the download, and only before a result is
                // claimed; other codes are just logged.
                if(errorCode == WebViewClient.ERROR_HOST_LOOKUP && !waitingForResource) throwError("Page load error.");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // getErrorCode and getDescription need API 23, so older versions log the error
                // object instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.d("RxVideoSourceManager", "error => [error2][" + error.getErrorCode() + "] " + error.getDescription());
                } else {
                    Log.d("RxVideoSourceManager", "error => [error2] " + error.toString());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (errorResponse != null && errorResponse.getData() != null) {
                    Log.d("RxVideoSourceManager", "error => [http]" + errorResponse.getData().toString());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d("RxVideoSourceManager", "error => [ssl]" + error.getUrl());
            }
        });
        getSettings().setSupportMultipleWindows(true);
        // Together with multiple-window support, this lets script calls to window.open reach
        // onCreateWindow.
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                logInfo("onProgressChanged: %"+newProgress+" | "+view.getUrl());
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("IWEBVIEW", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
                logInfo("onCreateWindow");
                final WebView newWebView = new WebView(getContext());
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setSupportZoom(true);
                newWebView.getSettings().setBuiltInZoomControls(true);
                newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                newWebView.getSettings().setSupportMultipleWindows(true);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        logInfo("onCreateWindow@shouldOverrideUrlLoading: " + url);
                        // When opensWindow is false, every navigation returns false and the child
                        // loads the URL itself.
                        if(opensWindow) {
                            // With checkMimeType, the URL's Content-Type must match
                            // option.allowed; a mismatch fails the whole download through
                            // throwError.
                            if (option.checkMimeType) {
                                log("window.url, checking mime type...");
                                if (checkMimeType(option, url)) {
                                    log("window.url, mime type success...");
                                    if (!waitingForResource) {
                                        log("window.url, finishing...");
                                        waitingForResource = true;
                                        log("window.url waitingForResource");
                                        clearTimeouts();
                                        listener.onFinish(url, LWebview.this);
                                        // Returning true keeps the child from loading the URL that
                                        // was just claimed as the result.
                                        return true;
                                    } else log("main.url, already waiting for resource...");
                                } else {
                                    log("main.url, mime type failed...");
                                    throwError("Mime type failed.");
                                }
                            } else {
                                log("window.url, not checking mime type...");
                                if (!waitingForResource) {
                                    log("window.url, finishing...");
                                    waitingForResource = true;
                                    log("window.url waitingForResource");
                                    clearTimeouts();
                                    listener.onFinish(url, LWebview.this);
                                    return true;
                                } else log("window.url, already waiting for resource...");
                            }
                        }
                        return false;
                    }
                });
                // Downloads started inside the popup count as the result whatever opensWindow is,
                // behind the same mime check and single-finish gate.
                newWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
                    log("window.download, download listener activated");
                    if(option.checkMimeType){
                        log("window.download, checking mime type...");
                        if(checkMimeType(option, url)){
                            log("window.download, mime type success...");
                            if(!waitingForResource)
                            {
                                log("window.download, finishing...");
                                log("window.download waitingForResource");
                                waitingForResource = true;
                                clearTimeouts();
                                listener.onFinish(url, LWebview.this);
                            }else log("window.download, already waiting for resource...");
                        }else {
                            log("window.download, mime type failed...");
                            throwError("Mime type failed.");
                        }
                    }else{
                        log("window.download, not checking mime type...");
                        if(!waitingForResource)
                        {
                            log("window.download, finishing...");
                            waitingForResource = true;
                            log("window.download waitingForResource");
                            clearTimeouts();
                            listener.onFinish(url, LWebview.this);
                        }else log("window.download, already waiting for resource...");
                    }
                });
                return true;
            }
        });
        // The main view's downloads take the same path: an optional mime check, then only the
        // first claim reaches onFinish.
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            log("main.download, download listener activated");
            if(option.checkMimeType){
                log("main.download, checking mime type...");
                if(checkMimeType(option, url)){
                    log("main.download, mime type success...");
                    if(!waitingForResource)
                    {
                        log("main.download, finishing...");
                        log("main.download waitingForResource");
                        waitingForResource = true;
                        clearTimeouts();
                        listener.onFinish(url, LWebview.this);
                    }else log("main.download, already waiting for resource...");
                }else {
                    log("main.download, mime type failed...");
                    throwError("Mime type failed.");
                }
            }else{
                log("main.download, not checking mime type...");
                if(!waitingForResource)
                {
                    log("main.download, finishing...");
                    waitingForResource = true;
                    log("main.download waitingForResource");
                    clearTimeouts();
                    listener.onFinish(url, LWebview.this);
                }else log("main.download, already waiting for resource...");
            }
        });
        loadUrl(option.url.replace("${ID}", link));
        // The delay is in milliseconds, as postDelayed takes it; a timeout of zero or less arms
        // nothing.
        if(option.timeout > 0) handler.postDelayed(pageLoadTimeout, option.timeout);
        return this;
    }

    @Override
    public void destroy() {
        // Clears the timeouts before teardown so neither can call the listener on a destroyed
        // view.
        clearTimeouts();
        super.destroy();
    }

    /**
     * Methods exposed to page scripts as JSIAPP; they run on a WebView thread, not the UI thread.
     */
    private class JavaScriptInterface{
        @android.webkit.JavascriptInterface
        public void progress(int value){
            // Forwarded straight away on the bridge thread, not posted.
            if(listener != null) listener.onProgress(value, LWebview.this);
        }

        @android.webkit.JavascriptInterface
        public void finish(String url, int resourceTimeout){
            if(listener != null){
                if(url != null){
                    // Script calls arrive off the UI thread; the finish runs there, once, as the
                    // download listeners' finish does.
                    post(() -> {
                        if(!waitingForResource){
                            log("JavascriptInterface@finish waitingForResource");
                            waitingForResource = true;
                            clearTimeouts();
                            listener.onFinish(url, LWebview.this);
                        }else log("JavascriptInterface@finish, already waiting for resource...");
                    });
                }else handler.postDelayed(LWebview.this.resourceTimeout, resourceTimeout);
            }
        }

        @android.webkit.JavascriptInterface
        public void error(String message){
            // throwError posts the failure to the UI thread.
            throwError(message);
        }
    }

    /**
     * evaluateJavascript needs API 19; older versions run the script as a javascript: URL.
     */
    private void eval(String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(value, null);
        } else {
            this.loadUrl("javascript:" + value);
        }
    }

    /**
     * Returns true when the URL's Content-Type header, compared without case, equals any entry in
     * option.allowed. The header request blocks the calling thread, which is the UI thread in the
     * listeners above. For example, "text/html; charset=UTF-8" matches an allowed "TEXT/HTML"; a
     * missing header, a bad URL or an IOException gives false.
     */
    final boolean checkMimeType(final LogResponse.OptionType option, final String url){
        // Lets the blocking header request run on the calling thread, then puts the caller's
        // policy back
        StrictMode.ThreadPolicy previous = StrictMode.getThreadPolicy();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        URLConnection conn = null;
        try {
            conn = new URL(url).openConnection();
            String contentType = conn.getHeaderField("Content-Type");
            // Parameters such as "; charset=..." are not part of the type compared.
            String type = contentType == null ? null : contentType.split(";")[0].trim();
            for (String allowed : option.allowed) {
                logWarning("checking mime is: " + contentType + " - comparing with: " + allowed + " url: " + url);
                if(allowed.equalsIgnoreCase(type)){
                    logInfo("got mime is: " + contentType + " - comparing with: " + allowed + " url: " + url);
                    return true;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        } finally {
            // finally runs on the early return too, so the connection is always released and the
            // caller's policy is always restored.
            if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
            StrictMode.setThreadPolicy(previous);
        }
        return false;
    }

    /**
     * onFinish gets the resolved resource URL, onFail a reason, and onProgress the values the page
     * script passes to progress.
     */
    public interface DownloadListener{
        void onFinish(String link, LWebview webView);
        void onFail(String message, LWebview webView);
        void onProgress(int value, LWebview webView);
    }
}
