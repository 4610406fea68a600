/*
 * Locates APK files that ad downloads leave on the device, and installs or launches the apps they
 * contain. The static block fixes the scan folders once. getDownloadFile then picks a file for
 * each ad source string: either the last path recorded by addFilePath ("1"), or a file from a
 * scanned folder ("3", "5") that is compared against a baseline list set through setCacheFiles or
 * setDownloadFiles. checkExistingApk keeps the file only if its package name can be read, and
 * installApk, isAppInstalled and launchApp act on that file or package. reset clears the per-run
 * state but leaves the pending path list.
 */
package com.example.urchin.ad.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.example.urchin.App;
import com.example.urchin.ad.core.util.AdLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ApkFileManager {

    private static volatile ApkFileManager instance;

    public static String externalDownloadDir;
    public static String internalDownloadDir;
    public static String externalApkDir;
    public static String internalApkDir;
    static {
        // This static block runs on first use of the class. The app instance must already exist.
        // Without external storage the external paths name the internal folders.
        Context context = App.getInstance().getApplicationContext();
        File externalFiles = context.getExternalFilesDir("ksadsdk/Download/");
        internalDownloadDir = context.getFilesDir().getAbsolutePath() + "/ksadsdk/Download/";
        externalDownloadDir = externalFiles != null ? externalFiles.getAbsolutePath() : internalDownloadDir;

        File externalCache = context.getExternalCacheDir();
        internalApkDir = context.getCacheDir().getAbsolutePath() + "/com_qq_e_download/apk/";
        externalApkDir = externalCache != null ? externalCache.getAbsolutePath() + "/com_qq_e_download/apk/" : internalApkDir;

        File byteExternalDownloadDir = context.getExternalFilesDir("Download/pangle_com.byted.pangle/");
        // Built from the shared external storage root, not an app-specific folder; collectFiles
        // falls back to it for source "1".
        byteDownloadDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/ByteDownload/";
    }
    /**
     * The static block above assigns this field. It has no initializer of its own, so it keeps
     * that value.
     */
    public static String byteDownloadDir;

    /**
     * Baseline for source "5": files already in the download folder, so that selectNewFile can
     * tell a new arrival from an old one. reset sets it to null.
     */
    private List<File> downloadFiles;
    /**
     * Paths recorded by addFilePath, in insertion order and without duplicates; reset does not
     * clear this list.
     */
    private List<File> pendingFiles;
    /**
     * Baseline for source "3", compared against the scanned APK cache folder.
     */
    private List<File> cacheFiles;

    /**
     * Package name, scene type and the paused and finished flags are only stored and returned
     * here; reset restores them to null, 0 and false.
     */
    private String targetPackage;
    private int sceneType;
    private boolean paused = false;
    private boolean finished = false;

    public static ApkFileManager getInstance() {
        if (instance == null) {
            synchronized (ApkFileManager.class) {
                if (instance == null) {
                    instance = new ApkFileManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the last element, which is the most recently added path in a list built by
     * addFilePath; returns null for a null or empty list.
     */
    private File latestFile(List<File> files) {
        if (files != null && files.size() > 0) {
            return files.get(files.size() - 1);
        }
        return null;
    }

    /**
     * From API 24 a file URI can't be handed to another app. So a content URI is built through
     * FileProvider, with the package name plus ".TTFileProvider" as the authority, and read
     * permission is granted on the intent. Older versions use the plain file URI. getUriForFile
     * throws if no matching provider covers the file, and installApk catches that.
     */
    private Uri buildFileUri(Context context, Intent intent, File file) {
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(context, context.getPackageName() + ".TTFileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        return data;
    }

    // Returns the newest candidate unless it is already known, in which case the oldest one.
    private File selectNewFile(List<File> existing, List<File> candidates) {
        int targetIndex = 0;
        File candidate = null;
        // With no baseline yet, the first candidate is taken, which is the newest after
        // listSortedFiles.
        if ((existing == null || existing.size() == 0) && candidates != null && candidates.size() > 0) {
            targetIndex = 0;
        } else {
            // Returns null when there is a baseline but no candidates list, or when the candidates
            // list is empty.
            if (existing == null || candidates == null || candidates.size() <= 0) {
                return null;
            }
            boolean found = false;
            // Only the first, newest candidate is tested against the baseline. Example: baseline
            // [a] with candidates [b, a] gives b at index 0, while candidates [a, c] give c, the
            // last and oldest.
            Iterator<File> iterator = candidates.iterator();
            if (iterator.hasNext()) {
                File file = iterator.next();
                candidate = file;
                if (!existing.contains(file)) {
                    found = true;
                }
            }
            if (!found) {
                targetIndex = candidates.size() - 1;
            }
        }
        candidate = candidates.get(targetIndex);
        return candidate;
    }

    /**
     * Records a downloaded file path for source "1"; null or empty paths are ignored. A path is
     * skipped when it equals the absolute path of a file already recorded, so the comparison is an
     * exact string match.
     */
    public void addFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (pendingFiles == null) {
            pendingFiles = new ArrayList<>();
        }
        boolean isContains = false;
        for (int i = 0; i < pendingFiles.size(); i++) {
            if (pendingFiles.get(i).getAbsolutePath().equals(filePath)) {
                isContains = true;
            }
        }
        AdLogger.log("TaskManager", "addFilePath-->filePath:" + filePath + "isContains:" + isContains);
        if (!isContains) {
            pendingFiles.add(new File(filePath));
        }
    }

    /**
     * Returns false for a null context or a missing file, and also when building the URI or
     * starting the installer throws. True means only that the install screen was requested, not
     * that the app was installed.
     */
    public boolean installApk(Context context, File file) {
        if (context == null) {
            return false;
        }
        if (file == null || !file.exists()) {
            return false;
        }
        boolean result = true;
        try {
            Intent installApk = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK, because the context may not be an activity.
            installApk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri realUri = buildFileUri(context, installApk, file);
            // The APK MIME type lets the system route this view intent to the package installer.
            String intentType = "application/vnd.android.package-archive";
            installApk.setDataAndType(realUri, intentType);
            context.startActivity(installApk);
        } catch (RuntimeException e2) {
            result = false;
            e2.printStackTrace();
        } catch (Throwable t) {
            result = false;
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Picks the candidate APK for an ad source string. "1" uses the last recorded path; "3" and
     * "5" scan their folders newest first and compare against the matching baseline. Any other
     * value returns null.
     */
    public File getDownloadFile(String adSource) {
        File newFile = null;
        if ("1".equals(adSource)) {
            newFile = latestFile(pendingFiles);
            AdLogger.log("TaskManager", "checkDownLoadFiles-->files:" + null + ",newFile:" + newFile + ",adSource:" + adSource);
        }
        List<File> files;
        // For "1" neither branch below matches, so the pending-list result stands.
        if ("3".equals(adSource)) {
            files = listSortedFiles(externalApkDir, adSource);
            newFile = selectNewFile(cacheFiles, files);
            AdLogger.log("TaskManager", "checkDownLoadFiles-->files:" + files + ",newFile:" + newFile + ",adSource:" + adSource);
        } else if ("5".equals(adSource)) {
            files = listSortedFiles(externalDownloadDir, adSource);
            newFile = selectNewFile(downloadFiles, files);
            AdLogger.log("TaskManager", "checkDownLoadFiles-->files:" + files + ",newFile:" + newFile + ",adSource:" + adSource);
        }
        return newFile;
    }

    /**
     * Returns the chosen file only when a package name can be read from it, so a partial or
     * non-APK file gives null.
     */
    public File checkExistingApk(String adSource) {
        File file = getDownloadFile(adSource);
        AdLogger.log("TaskManager", "existApkFile-->file:" + file);
        String filePackageName = getApkPackageName(file);
        AdLogger.log("TaskManager", "existApkFile-->filePackageName:" + filePackageName);
        if (TextUtils.isEmpty(filePackageName)) {
            return null;
        }
        return file;
    }

    public String getPackageName() {
        return targetPackage;
    }

    /**
     * Adds every regular file under scanPath to collector, recursing into subfolders, and returns
     * collector. If scanPath doesn't exist, the internal folder for the source is scanned instead;
     * an unknown source keeps the missing path and adds nothing.
     */
    public List<File> collectFiles(String scanPath, String adSource, List<File> collector) {
        File scanDir = new File(scanPath);
        if (!scanDir.exists()) {
            if ("5".equals(adSource)) {
                scanDir = new File(internalDownloadDir);
            } else if ("3".equals(adSource)) {
                scanDir = new File(internalApkDir);
            } else if ("1".equals(adSource)) {
                scanDir = new File(byteDownloadDir);
            }
        }
        AdLogger.log("TaskManager", "getFilesye-->exists:" + scanDir.exists() + ",getAbsolutePath:" + scanDir.getAbsolutePath() + ",list:" + scanDir.listFiles() + ",isDirectory:" + scanDir.isDirectory());
        if (scanDir.isDirectory()) {
            // listFiles can return null on an I/O error, even for a directory; that adds nothing.
            File[] children = scanDir.listFiles();
            for (File child : children == null ? new File[0] : children) {
                if (child.isDirectory()) {
                    // Recursive calls pass an existing child path, so the fallback above applies
                    // only at the top level.
                    collectFiles(child.getAbsolutePath(), adSource, collector);
                } else {
                    collector.add(child);
                }
            }
        }
        return collector;
    }

    /**
     * Reads the package name from an archive that isn't installed. Returns null for a null,
     * missing or non-file argument.
     */
    public String getApkPackageName(File apkFile) {
        String packageName = null;
        if (apkFile != null && apkFile.exists() && apkFile.isFile()) {
            String path = apkFile.getAbsolutePath();
            try {
                PackageManager pm = App.getInstance().getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(path,
                        PackageManager.GET_ACTIVITIES);
                // getPackageArchiveInfo returns null for an archive it can't read. The exception
                // that follows is caught, and the method returns null.
                packageName = packageInfo.packageName;
                Log.i("mumu", "packageName : " + packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("mumu", "packageName2 : " + packageName);
        return packageName;
    }

    public int getSceneType() {
        return sceneType;
    }

    /**
     * Returns false for a null context or an empty name. A package that isn't installed surfaces
     * as NameNotFoundException, which also gives false.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        AdLogger.log("TaskManager", "isInstallApk-->packageName:" + packageName);
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean result = false;
        try {
            // Any found package counts as installed.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        } catch (Throwable t) {
            t.printStackTrace();
            result = false;
        }

        return result;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Collects files recursively and orders them by last-modified time, newest first. The
     * comparator returns 1 when o1 is older, so o1 moves after o2; for example, times 5, 9, 7 sort
     * to 9, 7, 5.
     */
    public List<File> listSortedFiles(String scanPath, String adSource) {
        List<File> collector = new ArrayList<>();
        collectFiles(scanPath, adSource, collector);
        if (collector.size() > 0) {
            Collections.sort(collector, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    } else {
                        return o1.lastModified() == o2.lastModified() ? 0 : -1;
                    }
                }
            });
        }
        return collector;
    }

    /**
     * Maps three network IDs onto the source strings that getDownloadFile understands: 15 to "1",
     * 28 to "5" and 8 to "3". Any other ID comes back as its own decimal string; 22 gives "22",
     * for which getDownloadFile returns null.
     */
    public String convertAdSource(int adNetworkId) {
        AdLogger.log("TaskManager", "adSource:" + adNetworkId);
        if (15 == adNetworkId) {
            adNetworkId = 1;
        } else if (28 == adNetworkId) {
            adNetworkId = 5;
        } else if (8 == adNetworkId) {
            adNetworkId = 3;
        }
        return String.valueOf(adNetworkId);
    }

    /**
     * Clears per-run state before a new ad. pendingFiles is kept, so paths recorded earlier still
     * serve source "1".
     */
    public void reset() {
        sceneType = 0;
        cacheFiles = null;
        downloadFiles = null;
        targetPackage = null;
        setPaused(false);
        setFinished(false);
    }

    public void setCacheFiles(List<File> files) {
        cacheFiles = files;
    }

    public void setDownloadFiles(List<File> downloadFiles) {
        this.downloadFiles = downloadFiles;
    }

    public void setPackageName(String packageName) {
        targetPackage = packageName;
    }

    public void setPaused(boolean downloadPaused) {
        paused = downloadPaused;
    }

    public void setFinished(boolean value) {
        finished = value;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    /**
     * Starts the app's launcher activity. Returns false for a null context, an empty name, a
     * package that isn't installed (the NameNotFoundException is caught), or a package with no
     * launch intent.
     */
    public boolean launchApp(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo pi = null;
        PackageManager manager = context.getPackageManager();
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pi == null) {
                return false;
            }
            Intent resolveIntent = manager.getLaunchIntentForPackage(packageName);
            if (resolveIntent != null) {
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags replaces any earlier flags, so NEW_TASK is added after it.
                resolveIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                resolveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(resolveIntent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
