package com.example.urchin.java.expand.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.urchin.ad.manager.ApkFileManager;

/**
 * Hands the name of a newly installed package to the download task.
 */
public class TaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data of a package Uri is "package:<name>", so the scheme-specific part is just the
        // package name. Broadcasts with no data are ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
            ApkFileManager.getInstance().setPackageName(intent.getData().getSchemeSpecificPart());
        }
    }
}
