/*
 * Lets Dart pick a photo through the "flutter.plugin.photo" channel, using Flutter's plugin
 * lifecycle instead of a manual attach call. The engine callbacks create and clear the channel.
 * The activity callbacks track the current Activity and register one ImagePicker as both the
 * activity-result and the permission-result listener, so it receives the picker's returned data
 * and permission answers. A "photo_select" call first asks PermissionRequester for access, then
 * passes the Activity and the reply callbacks to ImagePicker. Dart's result is therefore answered
 * later from those callbacks, not inside onMethodCall.
 */
package com.example.urchin.plugins;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.example.urchin.module.media.ImagePicker;
import com.example.urchin.module.permission.PermissionRequester;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 照片选择器插件
 */
public class PhotoPickerPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    /**
     * One picker instance lives as long as the plugin, so removeListeners unregisters exactly the
     * object that addListeners registered.
     */
    private ImagePicker pickerListener = new ImagePicker();
    private Activity activity;
    private ActivityPluginBinding activityBinding;

    private void removeListeners() {
        if (this.activityBinding != null) {
            this.activityBinding.removeActivityResultListener(pickerListener);
            this.activityBinding.removeRequestPermissionsResultListener(pickerListener);
        }
    }

    private void addListeners() {
        if (this.activityBinding != null) {
            activityBinding.addActivityResultListener(pickerListener);
            activityBinding.addRequestPermissionsResultListener(pickerListener);
        }
    }

    /**
     * This dereferences the channel created in onAttachedToEngine, so that call must have run
     * first.
     */
    private void detachChannel() {
        this.channel.setMethodCallHandler(null);
        this.channel = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        this.activityBinding = activityPluginBinding;
        this.activity = activityPluginBinding.getActivity();
        addListeners();
    }

    /**
     * 绑定到FlutterEngine中, 同时绑定Method
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        this.channel = new MethodChannel(
                binding.getBinaryMessenger(),
                "flutter.plugin.photo"
        );
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromActivity() {
        // activityBinding stays set after detaching. A later attach overwrites it before the
        // listeners are added again.
        removeListeners();
        this.activity = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach. The matching reattach goes back
        // through onAttachedToActivity to restore the listeners and the Activity.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        detachChannel();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        if ("photo_select".equals(methodCall.method)) {
            PermissionRequester permissionRequester = new PermissionRequester();
            permissionRequester.pick(15, activity, new PermissionRequester.ImagePickerCallback() {
                @Override
                public void onSuccess(int response) {
                    // Only a response of 1 proceeds to the picker. Any other value answers Dart
                    // with error "-1".
                    if (response == 1) {
                        // 通过创建的权限的管理器来访问图片资源
                        pickerListener.pickImage(
                                activity,
                                result::success,
                                (errorCode, errorMessage) -> result.error(errorCode, errorMessage, null)
                        );
                    } else {
                        result.error("-1", "没有读取图片的权限", null);
                    }
                }
            });
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        onAttachedToActivity(activityPluginBinding);
    }
}
