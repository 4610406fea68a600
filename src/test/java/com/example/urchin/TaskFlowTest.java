/*
 * Drives the download task that Dart polls over task.method with queryStatus events 0, 1 and 2,
 * and checks the status answers 0 to 3 as an apk appears, is installed and launched, and the app
 * spends time in the background. A second test checks ApkFileManager on its own: how it maps
 * sources, lists files newest first across subfolders, picks a file not yet known and falls back
 * to the internal folder. ApkFileManager is a shared singleton over real folders, so each test
 * clears the folders it relies on with emptyDir.
 */
package com.example.urchin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.example.urchin.ad.manager.ApkFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskFlowTest {

    /**
     * Package that the fake install registers; the PACKAGE_ADDED broadcast and the expected
     * launcher component both use it.
     */
    private static final String PKG = "com.example.downloaded";
    /**
     * Set by each flow test before query is used; the ApkFileManager test never touches it.
     */
    private Host host;

    /**
     * Sends queryStatus with the given event and a fixed id, scene and tips, and returns the
     * reply's string form, such as {"status":"1"} or error 0 unknown 'event'.
     */
    private String query(Object event) {
        return String.valueOf(host.call("task.method", "queryStatus",
                Host.args("event", event, "id", "r1", "scene", "s", "tips", "t")));
    }

    /**
     * Deletes a folder's direct children and then creates the folder if it is absent. listFiles
     * gives null for a missing folder, so an empty array is used instead. A subfolder that still
     * holds files is not deleted, so callers must clear it first.
     */
    private static File emptyDir(String path) {
        File dir = new File(path);
        File[] old = dir.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Creates an empty file and sets its modified time in milliseconds, which sets its place in
     * the newest-first order.
     */
    private static File file(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void downloadTaskPlaysTheAdInstallsLaunchesAndTimesOut() throws Exception {
        host = new Host();
        // initSdk runs before any query; before anything else happens, event 0 answers status 0.
        host.initSdk();
        assertEquals("{\"status\":\"0\"}", query(0));
        // Event 2 followed by 16000 ms of idle moves the task on. The third test shows status 1
        // follows even with no apk present.
        query(2);
        host.idle(16000);

        // The apk from the test resources is copied into the cleared external download folder,
        // where the manager looks for downloads.
        File apk = new File(emptyDir(ApkFileManager.externalDownloadDir), "task.apk");
        try (InputStream in = getClass().getResourceAsStream("/task.apk");
             FileOutputStream out = new FileOutputStream(apk)) {
            in.transferTo(out);
        }
        assertEquals("{\"status\":\"1\"}", query(1));
        // With the apk present, event 2 sends event_type 10 to Dart and starts an install. The
        // install is an ACTION_VIEW of a content URI from the app's FileProvider authority, with
        // the apk MIME type.
        query(2);
        assertEquals("event_type 10", last());
        Intent install = host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.pretenses.urchin.propulsion.TTFileProvider", install.getData().getAuthority());
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // After Host.install registers the package, the broadcast and idle(0) let any receiver for
        // PACKAGE_ADDED run on the main looper before the next query.
        ComponentName launcher = Host.install(PKG);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        host.idle(0);

        // Once the package is installed the status is 2, and event 2 then sends event_type 12 and
        // launches exactly the installed package's launcher activity.
        assertEquals("{\"status\":\"2\"}", query(1));
        query(2);
        assertEquals("event_type 12", last());
        assertEquals(launcher, host.nextStarted().getComponent());

        // After 21000 ms in the background the task reports status 3, the same status the third
        // test reaches through setFinished(true).
        host.main.pause().stop();
        host.idle(21000);
        host.main.restart().resume();
        assertEquals("{\"status\":\"3\"}", query(1));
    }

    /**
     * Last message sent to Dart on task.method; this throws if nothing has been sent yet.
     */
    private String last() {
        List<String> sent = host.sent("task.method");
        return sent.get(sent.size() - 1);
    }

    @Test
    public void apkFileManagerMapsSourcesListsNewestFirstPicksNewFilesAndFallsBack() throws Exception {
        ApkFileManager m = ApkFileManager.getInstance();
        // Sources 15, 28 and 8 map to "1", "5" and "3", while 99 comes back as "99".
        assertEquals(Arrays.asList("1", "5", "3", "99"), Arrays.asList(m.convertAdSource(15),
                m.convertAdSource(28), m.convertAdSource(8), m.convertAdSource(99)));

        File dir = emptyDir(ApkFileManager.externalDownloadDir);
        // Files dated 1e9, 2e9 and 3e9 ms, one of them in a subfolder, must come back newest first
        // across both levels: new, mid, old.
        File old = file(dir, "old.apk", 1000000000L);
        File sub = new File(dir, "sub");
        sub.mkdirs();
        File mid = file(sub, "mid.apk", 2000000000L);
        File neu = file(dir, "new.apk", 3000000000L);
        assertEquals(Arrays.asList(neu, mid, old), m.listSortedFiles(dir.getPath(), "5"));

        // With only old known, getDownloadFile picks new. With all three known, the test expects
        // old.
        m.setDownloadFiles(Collections.singletonList(old));
        assertEquals(neu, m.getDownloadFile("5"));
        m.setDownloadFiles(Arrays.asList(neu, mid, old));
        assertEquals(old, m.getDownloadFile("5"));
        // The subfolder file and the subfolder go first because emptyDir leaves a non-empty
        // subfolder in place. With the folder empty, the answer is null.
        mid.delete();
        sub.delete();
        emptyDir(dir.getPath());
        assertNull(m.getDownloadFile("5"));

        // For a path that does not exist, collectFiles falls back to the internal download
        // folder's file for source "5" and gives an empty list for source "9".
        File internal = file(emptyDir(ApkFileManager.internalDownloadDir), "in.apk", 1000000000L);
        String missing = dir.getPath() + "/missing";
        assertEquals(Collections.singletonList(internal), m.collectFiles(missing, "5", new ArrayList<>()));
        assertEquals(Collections.emptyList(), m.collectFiles(missing, "9", new ArrayList<>()));
    }

    @Test
    public void taskIsDoneWhenFinishedWithoutDownloadAndUnknownEventIsAnError() {
        host = new Host();
        host.initSdk();
        emptyDir(ApkFileManager.externalDownloadDir);
        query(2);
        // With the external folder emptied, status 1 is reached without any download.
        host.idle(16000);
        assertEquals("{\"status\":\"1\"}", query(1));
        // setFinished(true) alone takes status 1 to 3, with no apk or install involved.
        ApkFileManager.getInstance().setFinished(true);
        assertEquals("{\"status\":\"3\"}", query(1));
        // An event value the task does not handle answers an error reply instead of a status.
        assertEquals("error 0 unknown 'event'", query(7));
    }
}
