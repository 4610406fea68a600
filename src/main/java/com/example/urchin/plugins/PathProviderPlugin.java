/*
 * Answers directory queries from Dart on the "path.provider.plugin" channel: the app cache
 * directory, the external cache directories, and a private "flutter" directory returned as the
 * documents directory. attachToEngine creates the channel and registers this handler. Each call
 * takes its Context from App and replies with path strings. The external caches come back as a
 * list, and unknown method names get an empty string.
 */
package com.example.urchin.plugins;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.urchin.App;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 路径插件
 */
public class PathProviderPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * 获取缓存文件夹路径
     * @return 返回临时文件夹的路径
     */
    private String getTempDirectoryPath() {
        Context context = App.getInstance().getContext();
        File cacheDir = context.getCacheDir();
        return cacheDir.getPath();
    }

    /**
     * 获取外部缓存文件夹路径
     */
    private List<String> collectExternalCacheDirs(Context context) {
        // The result holds absolute paths. Entries the platform returns as null, such as storage
        // that is not mounted, are skipped, so the list can be empty.
        List<String> externalCacheDirs = new ArrayList<>();
        // Before KitKat only the primary external cache exists, so at most one path is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (File externalFile : context.getExternalCacheDirs()) {
                if (externalFile != null) {
                    externalCacheDirs.add(externalFile.getAbsolutePath());
                }
            }
        } else {
            File external = context.getExternalCacheDir();
            if (external != null) {
                externalCacheDirs.add(external.getAbsolutePath());
            }
        }
        return externalCacheDirs;
    }

    /**
     * 获取文件夹的路径
     */
    private String getFlutterDirectoryPath(Context context) {
        // getDir names the folder "app_flutter" under the data directory and creates it if needed.
        // The fallback builds the same path by hand.
        File file = context.getDir("flutter", Context.MODE_PRIVATE);
        if (file == null) {
            file = new File(getDataDirectoryPath(context), "app_flutter");
        }
        return file.getPath();
    }

    /**
     * 获取路径的字符串
     */
    private static String getDataDirectoryPath(Context context) {
        // getDataDir exists only from API 24 (N). Older releases read the same location from
        // ApplicationInfo.dataDir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getDataDir().getPath();
        }
        return context.getApplicationInfo().dataDir;
    }

    public void attachToEngine(FlutterEngine flutterEngine) {
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "path.provider.plugin"
        );
        channel.setMethodCallHandler(this);
    }

    /**
     * 处理flutter发过来的指令
     * @param methodCall    参数
     * @param result    返回值
     */
    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("getTemporaryDirectory".equals(methodCall.method)) {
            if (result == null) {
                return;
            }
            result.success(getTempDirectoryPath());
        } else if ("getExternalCacheDirectories".equals(methodCall.method)) {
            if (result == null) {
                return;
            }
            // Unlike the other two queries, this answers with a list of strings rather than a
            // single path.
            result.success(collectExternalCacheDirs(App.getInstance().getContext()));
        } else if ("getApplicationDocumentsDirectory".equals(methodCall.method)) {
            if (result == null) {
                return;
            }
            result.success(getFlutterDirectoryPath(App.getInstance().getContext()));
        } else {
            if (result == null) {
                return;
            }
            result.success("");
        }
    }
}
