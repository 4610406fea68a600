/*
 * Creates the native view for each Flutter platform-view request. Creation arguments are decoded
 * with the standard message codec, and the flag given at construction picks which web view the new
 * platform view wraps.
 */
package com.example.urchin.webview.factory;

import android.content.Context;

import com.example.urchin.webview.view.WebViewPlatformView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class WebViewFactory extends PlatformViewFactory {

  private final BinaryMessenger messenger;
  private boolean useGameView;

  public WebViewFactory(BinaryMessenger messenger, boolean useGameView) {
    super(StandardMessageCodec.INSTANCE);

    this.messenger = messenger;
    this.useGameView = useGameView;
  }

  @Override
  public PlatformView create(Context context, int id, Object args) {
    // Creation params are passed on only when Dart sent a Map. Anything else, including no params,
    // becomes null, and the platform view then skips channel setup.
    return new WebViewPlatformView(context, id, useGameView, args instanceof Map ? (Map<String, Object>) args : null);
  }
}
