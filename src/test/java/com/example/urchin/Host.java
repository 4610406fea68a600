package com.example.urchin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.anythink.core.api.ATSDK;
import com.example.urchin.ad.manager.AdManager;
import com.example.urchin.ad.manager.AdManager2;
import com.example.urchin.ad.manager.ApkFileManager;
import com.example.urchin.ad.manager.ToastManager;
import com.example.urchin.ads.ActivityHolder;
import com.example.urchin.plugins.TaskStatusPlugin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

/**
 * The tests' host: MainActivity started as the system would, with the Dart side of the Flutter
 * stand-in. The app's singletons and the ad SDK stand-in start afresh for every test.
 */
public class Host {

    public final ActivityController<MainActivity> main;
    public final DartExecutor dart;
    private final List<ActivityController<?>> started = new ArrayList<>();

    public Host() {
        try {
            // The singletons are cleared before MainActivity is built, because building it creates
            // them again. AdManager2 keeps its instance in "INSTANCE", the others in "instance".
            for (Class<?> type : new Class<?>[]{AdManager.class, AdManager2.class, ApkFileManager.class,
                    ToastManager.class, ActivityHolder.class, TaskStatusPlugin.class}) {
                set(type, type == AdManager2.class ? "INSTANCE" : "instance", null);
            }
            set(ATSDK.class, "initialized", false);
            set(ATSDK.class, "servedNetworkFirmId", 28);
            ((Map<?, ?>) get(ATSDK.class, "FILTERS")).clear();
            // A new process fixes ApkFileManager's folders in this app's data folder, as its static block does.
            Context context = RuntimeEnvironment.getApplication();
            // These must be set again for each Host because the test process stays alive between
            // tests.
            ApkFileManager.externalDownloadDir = context.getExternalFilesDir("ksadsdk/Download/").getAbsolutePath();
            ApkFileManager.internalDownloadDir = context.getFilesDir().getAbsolutePath() + "/ksadsdk/Download/";
            ApkFileManager.externalApkDir = context.getExternalCacheDir().getAbsolutePath() + "/com_qq_e_download/apk/";
            ApkFileManager.internalApkDir = context.getCacheDir().getAbsolutePath() + "/com_qq_e_download/apk/";
            ApkFileManager.byteDownloadDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/ByteDownload/";
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // setup() takes MainActivity through create, start and resume before any call is made.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        dart = main.get().getFlutterEngine().getDartExecutor();
    }

    static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** A call from Dart; the main looper then runs what is due. */
    public DartExecutor.Reply call(String channel, String method, Object arguments) {
        // The looper is idled afterwards, so work the call posted has run before the reply is
        // checked.
        DartExecutor.Reply reply = dart.callFromDart(channel, method, arguments);
        idle(0);
        return reply;
    }

    /**
     * Takes key/value pairs in turn. An odd count throws.
     */
    public static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    public void initSdk() {
        call("topon.method", "initSDK", args("key", "k", "sec", "s", "appName", "a", "appChannel", "c"));
    }

    /** "METHOD ARGS" of every message the app sent to Dart on the channel, in order. */
    public List<String> sent(String channel) {
        List<String> out = new ArrayList<>();
        // Reads from a copy of the list of sent messages.
        for (DartExecutor.Sent sent : new ArrayList<>(dart.getSent())) {
            if (sent.channel.equals(channel)) {
                out.add(sent.method + " " + sent.arguments);
            }
        }
        return out;
    }

    /** The methods alone of what was sent on the channel. */
    public List<String> methods(String channel) {
        List<String> out = new ArrayList<>();
        for (String sent : sent(channel)) {
            // The method is everything before the first space. The arguments follow it.
            out.add(sent.split(" ")[0]);
        }
        return out;
    }

    /**
     * Lets the time pass on the main looper; activities of this app that the code starts are
     * started, and finished ones are stopped and destroyed, as the system would.
     */
    public void idle(long millis) {
        // This moves the looper clock forward, so delayed work within that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        boolean changed = true;
        // Repeats until a pass changes nothing, because an activity that was started or destroyed
        // may post more work.
        while (changed) {
            changed = false;
            for (ActivityController<?> controller : new ArrayList<>(started)) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    started.remove(controller);
                    changed = true;
                }
            }
            // Only this app's activities are taken from the queue. Outside ones stay there for
            // nextStarted.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            ComponentName component = intent == null ? null : intent.getComponent();
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                try {
                    // The activity is built with the intent that started it, so it sees its
                    // extras.
                    started.add(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                changed = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Dart creates a platform view through the registered factory; the looper then runs. */
    public PlatformView createView(String viewType, int id, Object args) {
        PlatformView view = main.get().getFlutterEngine().getPlatformViewsController().getRegistry()
                .createView(viewType, id, args);
        idle(0);
        return view;
    }

    /** The system installs the package with a launcher activity; answers that activity. */
    public static ComponentName install(String packageName) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
        // The launcher is named PACKAGE.Main. A MAIN/LAUNCHER filter lets launch-intent lookups
        // find it.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(launcher);
        packages.addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    /** The app's activity of that type that is running now, or null. */
    public <T extends Activity> T running(Class<T> type) {
        // Only activities started through idle are tracked here; MainActivity is not.
        for (ActivityController<?> controller : started) {
            if (type.isInstance(controller.get())) {
                return type.cast(controller.get());
            }
        }
        return null;
    }

    /** The next activity started outside the app, or null. */
    public Intent nextStarted() {
        // After idle has taken this app's activities, this is usually one started outside the app.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
