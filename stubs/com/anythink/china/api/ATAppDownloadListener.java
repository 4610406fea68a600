// Stand-in for the AnyThink ad SDK (China download part): app download events, as the project's
// listener overrides them. The stand-in only stores the listener; no downloads are simulated.
package com.anythink.china.api;

import com.anythink.core.api.ATAdInfo;

public interface ATAppDownloadListener {

    void onDownloadStart(ATAdInfo entity, long totalBytes, long currBytes, String fileName,
                         String appName);

    void onDownloadUpdate(ATAdInfo entity, long totalBytes, long currBytes, String fileName,
                          String appName);

    void onDownloadPause(ATAdInfo entity, long totalBytes, long currBytes, String fileName,
                         String appName);

    void onDownloadFinish(ATAdInfo entity, long totalBytes, String fileName, String appName);

    void onDownloadFail(ATAdInfo entity, long totalBytes, long currBytes, String fileName,
                        String appName);

    void onInstalled(ATAdInfo entity, String fileName, String appName);
}
