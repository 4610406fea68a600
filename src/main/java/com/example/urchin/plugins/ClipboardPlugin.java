/*
 * Serves the "clipboard.plugin" channel. "setText" puts the "text" argument on the system
 * clipboard as a plain-text clip labelled "text" and replies whether that happened. "getText"
 * replies with the first clip item's text, or "" if there is none, and any other method gets "".
 * The clipboard service is looked up from the application context on each call.
 */
package com.example.urchin.plugins;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.urchin.App;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 剪贴板插件
 */
public class ClipboardPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    private ClipboardManager getClipboard() {
        Context context = App.getInstance().getContext();
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * 复制文字到剪贴板
     */
    private boolean setText(String text) {
        ClipboardManager clipboard = getClipboard();
        // getSystemService can return null; in that case nothing is copied and the reply is false.
        if (clipboard == null) {
            return false;
        }
        // The new clip replaces whatever was on the clipboard before.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /**
     * 读取剪贴板的文字, 没有时为""
     */
    private String getText() {
        ClipboardManager clipboard = getClipboard();
        // Any missing clipboard, clip or item yields "", so Dart never receives null from this
        // method.
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() == 0) {
            return "";
        }
        // Only the first item is read. Item.getText is null for items that hold only a URI or an
        // intent, and that case also maps to "".
        CharSequence text = clipData.getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    public void attachToEngine(FlutterEngine flutterEngine) {
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "clipboard.plugin"
        );
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("setText".equals(methodCall.method)) {
            String text = methodCall.argument("text");
            // The copy is done even if no reply is wanted; only sending the reply depends on
            // result.
            boolean copied = setText(text);
            if (result == null) return;
            result.success(copied);
        } else if ("getText".equals(methodCall.method)) {
            if (result == null) return;
            result.success(getText());
        } else {
            if (result == null) return;
            result.success("");
        }
    }
}
