/*
 * Robolectric tests of the tools channels, called as Dart would call them through Host: time
 * formatting, browser launch, saving a JPEG to MediaStore, the path-provider folders, photo
 * picking with its permission and activity-result round trips, and the two platform web views with
 * their JS bridges. JUnit builds a new instance for each test, so each test gets its own Host.
 * Replies are read through DartExecutor.Reply's value, done flag or string form, and messages to
 * Dart through host.sent. The web view helpers run in order: webView creates the view and loads a
 * page, refreshFromBridgeThread makes a JS call off the main thread, and disposed ends the view.
 */
package com.example.urchin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.example.urchin.webview.view.CookieWebView;
import com.example.urchin.webview.view.GameWebView;
import com.pretenses.urchin.propulsion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls a native.tools.plugin method with name and value pairs and returns only the reply's
     * value. Tests that check an error call host.call directly and read its string form.
     */
    private Object tools(String method, Object... args) {
        return host.call("native.tools.plugin", method, Host.args(args)).value;
    }

    @Test
    public void timeFormatTakesSecondsMillisOrNow() {
        String f = "yyyy-MM-dd HH:mm:ss.SSS";
        // The seconds value 1700000000 must format like 1700000000000 ms, while 1700000000123 is
        // taken as milliseconds as it stands.
        assertEquals(new SimpleDateFormat(f).format(1700000000000L), tools("timeFormat", "time", "1700000000", "format", f));
        assertEquals(new SimpleDateFormat(f).format(1700000000123L), tools("timeFormat", "time", "1700000000123", "format", f));
        // An empty time means now. Robolectric's clock does not advance during the test unless it
        // is idled, so both sides read the same instant.
        assertEquals(new SimpleDateFormat(f).format(ShadowSystem.currentTimeMillis()), tools("timeFormat", "time", "", "format", f));
    }

    @Test
    public void browserUrlNeedsABrowser() {
        String url = "http://example.com/a";
        // No activity resolves this ACTION_VIEW url yet, so both calls answer false and nothing is
        // started.
        assertEquals(false, tools("canLaunchUrl", "url", url));
        assertEquals(false, tools("browserLaunch", "url", url));
        assertNull(host.nextStarted());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        // Registering a resolve result for exactly this ACTION_VIEW url makes the package manager
        // report a browser. After that, both calls answer true and the started intent carries the
        // url.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        assertEquals(true, tools("canLaunchUrl", "url", url));
        assertEquals(true, tools("browserLaunch", "url", url));
        Intent started = host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void saveImageToGalleryStoresAJpegOrAnswersError() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG is sent as imageBytes with quality 80. An empty string reply means it was
        // saved, as a row named pic.jpg with MIME image/jpeg.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals("", tools("saveImageToGallery", "imageBytes", png.toByteArray(), "quality", 80, "name", "pic.jpg"));
        ContentResolver resolver = app.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = resolver.query(images, new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("pic.jpg", c.getString(1));
            assertEquals("image/jpeg", c.getString(2));
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, c.getLong(0)))) {
                byte[] jpeg = in.readAllBytes();
                // The stored bytes must begin with FF D8, the JPEG start-of-image marker, so the
                // PNG input was re-encoded rather than copied.
                assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
            }
        }

        // Without imageBytes the call answers an error with code -1 and saves nothing.
        assertEquals("error -1 图片为空", host.call("native.tools.plugin", "saveImageToGallery",
                Host.args("quality", 80, "name", "x")).toString());
    }

    @Test
    public void pathProviderAnswersTheThreeFolders() {
        String ch = "path.provider.plugin";
        // The temporary folder is the cache folder, and the external cache answer is a one-element
        // list of its absolute path.
        assertEquals(app.getCacheDir().getPath(), host.call(ch, "getTemporaryDirectory", null).value);
        assertEquals(Collections.singletonList(app.getExternalCacheDir().getAbsolutePath()),
                host.call(ch, "getExternalCacheDirectories", null).value);
        Object docs = host.call(ch, "getApplicationDocumentsDirectory", null).value;
        // Android's getDir adds the app_ prefix, so the documents folder ends in app_flutter.
        assertEquals(app.getDir("flutter", 0).getPath(), docs);
        assertTrue(((String) docs).endsWith("app_flutter"));
    }

    /** The user answers the permission dialog that the app started. */
    private static void answerPermission(ShadowActivity shadow, int grant) {
        // The result goes back to the request intent as an activity result, with parallel arrays
        // of permission names and grant results, here one of each.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_MEDIA_IMAGES})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant}));
    }

    @Test
    public void photoSelectAsksPermissionThenPicksAndCachesTheImage() throws Exception {
        ShadowActivity shadow = shadowOf(host.main.get());
        DartExecutor.Reply reply = host.call("flutter.plugin.photo", "photo_select", null);
        // The first photo_select requests READ_MEDIA_IMAGES with request code 15. A denial
        // completes the reply with an error.
        assertEquals(15, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, shadow.getLastRequestedPermission().requestedPermissions);
        answerPermission(shadow, PackageManager.PERMISSION_DENIED);
        assertEquals("error -1 没有读取图片的权限", reply.toString());

        reply = host.call("flutter.plugin.photo", "photo_select", null);
        // The permission is granted on the shadow application before the answer, so checks made
        // after the result see it granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        answerPermission(shadow, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // After the grant the app starts ACTION_PICK, and the reply stays open until the pick
        // result arrives.
        assertFalse(reply.done);

        File picked = new File(app.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The reply value is the path of a copy in the cache folder, which must hold the picked
        // file's exact bytes.
        File cached = new File((String) reply.value);
        assertEquals(app.getCacheDir().getAbsolutePath(), cached.getParent());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(cached.toPath()));

        reply = host.call("flutter.plugin.photo", "photo_select", null);
        // The permission is already granted, so this call goes straight to ACTION_PICK with no
        // dialog. Cancelling then completes the reply with an error.
        pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("error -1 未选择图片", reply.toString());
    }

    /**
     * View created by the current web view test, kept so disposed can dispose it.
     */
    private PlatformView view;

    /**
     * Creates the view with JS channel name x and checks its per-view channel, named type.id. The
     * channel first sends "onCreaded " to Dart. load passes the url to the WebView.
     * CheckInstall_Return with isInstall true becomes a javascript: url with argument 1. The
     * WebView is found in the main activity by R.id.web_view.
     */
    private WebView webView(String type, int id, String url) {
        view = host.createView(type, id, Host.args("jsChannelName", "x"));
        String ch = type + "." + id;
        assertEquals(Collections.singletonList("onCreaded "), host.sent(ch));
        WebView web = host.main.get().findViewById(R.id.web_view);
        host.call(ch, "load", Host.args("url", url));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        host.call(ch, "CheckInstall_Return", Host.args("isInstall", true));
        assertEquals("javascript:CheckInstall_Return(1)", shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /** The page asks for a refresh on the bridge's own thread: the url loads again on the main looper. */
    private void refreshFromBridgeThread(WebView web, String url, Runnable refresh) throws InterruptedException {
        Thread bridge = new Thread(refresh);
        bridge.start();
        bridge.join();
        // This check fails if the reload runs at once on the bridge thread, because the last url
        // must still be the javascript: call until the main looper runs.
        assertEquals("javascript:CheckInstall_Return(1)", shadowOf(web).getLastLoadedUrl());
        host.idle(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    /** Dart removes the view: the web view is destroyed and its channel no longer answers. */
    private void disposed(WebView web, String channel) {
        view.dispose();
        assertTrue(shadowOf(web).wasDestroyCalled());
        // notImplemented shows that no handler answers onRefresh on this channel any more.
        assertEquals("notImplemented", host.call(channel, "onRefresh", null).toString());
    }

    @Test
    public void gameWebViewLoadsAndBridgesJs() throws Exception {
        String url = "http://game.example.com/";
        WebView web = webView("com.lele.web.view", 3, url);
        // The bridge object is looked up under the JS channel name given when the view was
        // created.
        GameWebView js = (GameWebView) shadowOf(web).getJavascriptInterface("x");
        js.CheckInstall("c");
        js.OpenAPP("o");
        js.setJsContent("k", "v");
        refreshFromBridgeThread(web, url, () -> js.setJsContent("refresh", ""));
        // The game view forwards CheckInstall and OpenAPP as method name plus argument, and
        // setJsContent as key and value. setJsContent with the key refresh reloads the page and
        // sends nothing to Dart.
        assertEquals(Arrays.asList("onCreaded ", "CheckInstall c", "OpenAPP o", "k v"), host.sent("com.lele.web.view.3"));
        disposed(web, "com.lele.web.view.3");
    }

    @Test
    public void cookieWebViewSetsCookiesAndBridgesJs() throws Exception {
        String url = "http://cookie.example.com/";
        WebView web = webView("com.plugin.web.view", 4, url);
        CookieWebView js = (CookieWebView) shadowOf(web).getJavascriptInterface("x");
        js.setJsContent("k", "v");
        refreshFromBridgeThread(web, url, () -> js.setJsContent("refresh", ""));
        // The cookie view forwards only setJsContent, again leaving out refresh.
        assertEquals(Arrays.asList("onCreaded ", "k v"), host.sent("com.plugin.web.view.4"));
        // setCookies with a map a=1 must write that cookie for the loaded url into the shared
        // CookieManager.
        host.call("com.plugin.web.view.4", "setCookies", Host.args("cookies", Host.args("a", "1")));
        assertEquals("a=1", CookieManager.getInstance().getCookie(url));
        disposed(web, "com.plugin.web.view.4");
    }
}
