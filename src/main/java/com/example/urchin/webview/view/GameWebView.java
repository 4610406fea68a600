/*
 * Hosts a JavaScript-enabled WebView in a swipe-to-refresh layout and links it to Dart over a
 * MethodChannel named after the view id. Page events and script calls go out through sendToDart,
 * which posts each message to the view's handler. Dart commands arrive in onMethodCall to load,
 * reload or answer an install check. The last URL given to loadUrl is the state that all reload
 * paths share. Nothing is sent to Dart until initWithChannel has created the channel.
 */
package com.example.urchin.webview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.urchin.App;
import com.pretenses.urchin.propulsion.R;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class GameWebView extends FrameLayout implements MethodChannel.MethodCallHandler {

  private SwipeRefreshLayout refreshLayout;
  private WebView webView;

  private MethodChannel channel;
  /**
   * Stores the URL from the latest loadUrl call, even an empty one. The swipe gesture, Dart's
   * onRefresh and the script's refresh request all reload this value.
   */
  private String url;
  /**
   * Set once by getViewHandler and reused for every later post.
   */
  private Handler viewHandler;

  public GameWebView(Context context) {
    this(context, null);
  }

  public GameWebView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GameWebView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, R.layout.view_game, this);
    refreshLayout = findViewById(R.id.swipe_refresh);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Pull-to-refresh reloads the stored URL; a null or empty one only shows the toast.
        loadUrl(url);
      }
    });
    webView = findViewById(R.id.web_view);
    configureWebView();
  }

  @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
  private void configureWebView() {
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setAllowFileAccess(true);

    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setLoadsImagesAutomatically(true);
    settings.setDefaultTextEncodingName("utf-8");
    settings.setDomStorageEnabled(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    // Page script sees this object as window.android, so the bridge methods below work even before
    // a channel exists.
    webView.addJavascriptInterface(this, "android");

    WebChromeClient webChromeClient = new WebChromeClient() {
      @Override
      public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
        // Turns alert() into a toast and confirms straight away, so page script continues without
        // a dialog.
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        result.confirm();
        return true;
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the spinner is hidden. Below that, e.g. at 55, it is shown only if not already
        // spinning.
        if (newProgress == 100) {
          if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
          }
        } else {
          if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
          }
        }
        super.onProgressChanged(view, newProgress);
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
      }
    };
    webView.setWebChromeClient(webChromeClient);

    WebViewClient webViewClient = new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Sends the loaded page's title to Dart once loading ends.
        sendToDart("setTitle", view.getTitle());
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书错误时按默认方式处理（取消加载）
        super.onReceivedSslError(view, handler, error);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The web view never follows links by itself. Dart gets the URL, and the page changes only
        // if a load call follows.
        sendToDart("navigationUrl", url);
        return true;
      }
    };
    webView.setWebViewClient(webViewClient);
  }

  private void sendToDart(final String name, final String argument) {
    // Drops the message when the channel is still null, i.e. before initWithChannel or without a
    // Flutter engine.
    if (channel != null) {
      getViewHandler().post(new Runnable() {
        @Override
        public void run() {
          channel.invokeMethod(name, argument);
        }
      });
    }
  }

  private Handler getViewHandler() {
    // Uses the attached window's handler when there is one; otherwise it uses a handler on the
    // current thread's looper, which is then cached.
    if (viewHandler == null) {
      if (getHandler() != null) {
        viewHandler = getHandler();
      } else {
        viewHandler = new Handler(Looper.myLooper());
      }
    }
    return viewHandler;
  }

  @JavascriptInterface
  public void Browser(String argument) {
    sendToDart("Browser", argument);
  }


  @JavascriptInterface
  public void CheckInstall(String argument) {
    // Dart's later CheckInstall_Return call, handled in onMethodCall, is what runs the page's
    // CheckInstall_Return function.
    sendToDart("CheckInstall", argument);
  }


  @JavascriptInterface
  public void InstallAPP(String argument) {
    sendToDart("InstallAPP", argument);
  }

  @JavascriptInterface
  public void OpenAPP(String argument) {
    sendToDart("OpenAPP", argument);
  }

  public void loadUrl(String url) {
    this.url = url;
    // The URL was already stored above, so an empty one keeps showing this toast on every reload.
    if (TextUtils.isEmpty(url)) {
      Toast.makeText(getContext(), "URL为空", Toast.LENGTH_SHORT).show();
    } else {
      if (webView != null) {
        webView.loadUrl(url);
      }
    }
  }

  public void destroy() {
    // Unhooks the channel before destroying the web view, so Dart calls stop reaching it.
    if (channel != null) {
      channel.setMethodCallHandler(null);
    }
    webView.destroy();
  }

  public void initWithChannel(String jsChannelName, int idx) {
    if (webView != null) {
      // Adds a second script name for this object, chosen by Dart, next to android.
      webView.addJavascriptInterface(this, jsChannelName);
    }
    // 初始化channel
    FlutterEngine flutterEngine = App.getInstance().getFlutterEngine();
    if (flutterEngine != null) {
      // One channel per view id, e.g. id 7 uses com.lele.web.view.7.
      channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.lele.web.view." + idx);
      channel.setMethodCallHandler(this);
      GeneratedPluginRegistrant.registerWith(flutterEngine);
      sendToDart("onCreaded", "");
    }
  }

  @Override
  public void onMethodCall(final MethodCall call, MethodChannel.Result result) {
    // Replies null before doing anything, so Dart gets no result or error from the handling below.
    result.success(null);
    if ("load".equals(call.method)) {
      // A missing or empty url is skipped silently, without loadUrl's toast.
      if (TextUtils.isEmpty((String) call.argument("url"))) {
        return;
      }
      loadUrl((String) call.argument("url"));
    } else if ("CheckInstall_Return".equals(call.method)) {
      if (webView != null) {
        webView.post(new Runnable() {
          @Override
          public void run() {
            boolean isInstall = (Boolean) call.argument("isInstall");
            // Runs the page function with 1 for installed and 0 otherwise, e.g. false gives
            // CheckInstall_Return(0).
            webView.loadUrl("javascript:CheckInstall_Return(" + (isInstall ? "1" : "0") + ")");
          }
        });
      }
    } else if ("onRefresh".equals(call.method)) {
      loadUrl(this.url);
    }
  }

  @JavascriptInterface
  public void setJsContent(String argument, String data) {
    if (argument.equals("refresh")) {
      // The bridge calls in on its own thread; the web view is used on the view's thread.
      getViewHandler().post(new Runnable() {
        @Override
        public void run() {
          loadUrl(url);
        }
      });
    } else {
      sendToDart(argument, data);
    }
  }
}
