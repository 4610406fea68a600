// Stand-in for Umeng analytics (MobclickAgent): keeps the page collection mode it is given in a
// static field and sends nothing anywhere. The getter is a stand-in extra for tests.
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static volatile PageMode pageCollectionMode;

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageCollectionMode = mode;
    }

    public static PageMode getPageCollectionMode() {
        return pageCollectionMode;
    }
}
