/*
 * Exposes a few native helpers to Dart over the "native.tools.plugin" method channel: opening a
 * URL in an external app, checking whether any app can handle a URL, formatting a timestamp
 * string, and saving encoded image bytes to the gallery through MediaSaver. attachToEngine must
 * run first, since it creates the channel and registers this object as its handler. onMethodCall
 * dispatches on the method name, reads arguments from the call map and replies through the result.
 * Unknown names get an empty-string success. Both URL helpers take their Context from App and
 * report false when it is null.
 */
package com.example.urchin.plugins;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.urchin.App;
import com.example.urchin.media.MediaSaver;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.SimpleDateFormat;

public class NativeToolsPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * 用浏览器打开链接
     */
    private boolean openBrowserUrl(String url) {
        Context context = App.getInstance().getContext();
        if (context == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The flag lets startActivity be called from a Context that is not an Activity, which is
        // what App may hand back here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        // 判断是否有能处理该链接的应用
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 判断当前的浏览器是否存在
     * @param url 资源的链接
     */
    private boolean canResolveUrl(String url) {
        Context context = App.getInstance().getContext();
        if (context == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // This is the same resolution check as openBrowserUrl but it starts nothing, so Dart can
        // ask before launching. True means at least one installed activity accepts ACTION_VIEW for
        // this URI.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * 将字符串转换为自己规定的样式
     */
    private String formatTime(String time, String format) {
        // Empty, null or unparsable input leaves 0 here, which the next step replaces with the
        // current time.
        long longTime = 0l;
        if (!TextUtils.isEmpty(time)) {
            try {
                longTime = Long.parseLong(time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (longTime == 0) {
            longTime = System.currentTimeMillis();
        }
        // A 10-character string is treated as seconds and scaled to milliseconds. For example,
        // "1700000000" becomes 1700000000000 before formatting, while a 13-digit millisecond value
        // is used as is.
        if (time != null && time.length() == 10) {
            longTime = longTime * 1000;
        }
        // The pattern comes straight from Dart and is applied with the default locale and time
        // zone. A new formatter is built on each call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(longTime);
    }

    public void attachToEngine(FlutterEngine flutterEngine) {
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "native.tools.plugin"
        );
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("browserLaunch".equals(methodCall.method)) {
            String url = methodCall.argument("url");
            // When result is null the launch itself is skipped, not only the reply.
            if (result == null) return;
            result.success(openBrowserUrl(url));
        } else if ("canLaunchUrl".equals(methodCall.method)) {
            String url = methodCall.argument("url");
            if (result == null) return;
            result.success(canResolveUrl(url));
        } else if ("timeFormat".equals(methodCall.method)) {
            String time = methodCall.argument("time");
            String format = methodCall.argument("format");
            if (result == null) return;
            result.success(formatTime(time, format));
        } else if ("saveImageToGallery".equals(methodCall.method)) {
            byte[] imageBytes = methodCall.argument("imageBytes");
            int quality = methodCall.argument("quality");
            String name = methodCall.argument("name");
            if (imageBytes == null) {
                if (result != null) {
                    result.error("-1", "图片为空", "");
                }
                return;
            }
            // decodeByteArray returns null for bytes it cannot decode as an image, which is
            // reported as a separate error from missing bytes.
            Bitmap imageBitmap = BitmapFactory.decodeByteArray(
                    imageBytes,
                    0,
                    imageBytes.length
            );
            if (imageBitmap == null) {
                if (result != null) {
                    result.error("-1", "图片解码失败", "");
                }
                return;
            }
            // 保存bitmap到本地相册
            MediaSaver.saveBitmap(imageBitmap, quality, name);
            if (result == null) {
                return;
            }
            // Success is sent right after MediaSaver returns, with an empty string rather than a
            // saved path.
            result.success("");
        } else {
            if (result == null) {
                return;
            }
            // Unknown method names are answered as a success with an empty string rather than as
            // not implemented.
            result.success("");
        }
    }
}
