/*
 * Wraps one of two web view kinds as a Flutter platform view, chosen once at construction by
 * useGameView. Only the chosen view is built, so exactly one of the two fields is non-null;
 * getView returns it and dispose destroys it.
 */
package com.example.urchin.webview.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class WebViewPlatformView implements PlatformView {

  private boolean useGameView;

  private GameWebView gameView = null;
  private CookieWebView cookieView = null;

  public WebViewPlatformView(Context context, int id, boolean useGameView, Map<String, Object> params) {
    this.useGameView = useGameView;
    if (useGameView) {
      gameView = new GameWebView(context);
      // With null or empty params, no channel is set up, and the view loads nothing until
      // something calls its loadUrl directly.
      if (params != null && params.size() > 0) {
        gameView.initWithChannel((String) params.get("jsChannelName"), id);
      }
    } else {
      cookieView = new CookieWebView(context);
      if (params != null && params.size() > 0) {
        cookieView.initWithChannel((String) params.get("jsChannelName"), id);
      }
    }
  }

  @Override
  public View getView() {
    return useGameView ? gameView : cookieView;
  }

  @Override
  public void dispose() {
    if (gameView != null) {
      gameView.destroy();
    }
    if (cookieView != null) {
      cookieView.destroy();
    }
  }
}
