/*
 * Plays a script of host actions against the app under Robolectric and prints what comes back
 * instead of asserting it. A script line may be a Dart call ("channel method json"), a platform
 * view creation, a "js" reflective call on a created view, a package install broadcast, a spell in
 * the background or a wait. After each line, settle drains the looper and prints new messages to
 * Dart and any activities started outside the app.
 */
package com.example.urchin;


import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

/**
 * The start: App and MainActivity under Robolectric, then the host's part played line by line from
 * the file named by -Dcalls (see README). Not a test: run it with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /**
     * Views made by "view" lines, keyed by id, so that later "js" lines can reach them.
     */
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private Host host;
    /**
     * Count of sent messages already printed, so settle prints each one only once over the whole
     * run.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        host = new Host();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Splits into at most four fields so the last one keeps its spaces, as in "view TYPE
            // ID {json}".
            String[] p = line.trim().split("\\s+", 4);
            if (p[0].isEmpty() || p[0].startsWith("#")) {
                continue;
            }
            if ("view".equals(p[0])) {
                // "view TYPE ID [json]" creates the view through the registry; a null view means
                // no factory is registered for the type.
                PlatformView view = host.createView(p[1], Integer.parseInt(p[2]), parse(p.length > 3 ? p[3] : null));
                views.put(Integer.parseInt(p[2]), view);
                System.out.println("view " + p[1] + " " + p[2] + " => " + (view == null ? "no factory" : "created"));
            } else if ("js".equals(p[0])) {
                // "js ID METHOD [args]" passes its arguments as strings and invokes every public
                // method with that name and argument count.
                List<String> args = p.length > 3 ? List.of(p[3].split("\\s+")) : List.of();
                Object view = views.get(Integer.parseInt(p[1])).getView();
                for (Method m : view.getClass().getMethods()) {
                    if (m.getName().equals(p[2]) && m.getParameterCount() == args.size()) {
                        m.invoke(view, args.toArray());
                    }
                }
            } else if ("package-added".equals(p[0])) {
                // The package and its launcher activity are registered before the broadcast, so
                // receivers can find it.
                Host.install(p[1]);
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + p[1])));
            } else if ("background".equals(p[0])) {
                // "background SECONDS" pauses and stops MainActivity, lets that much time pass,
                // then restarts and resumes it.
                host.main.pause().stop();
                host.idle(1000 * Long.parseLong(p[1]));
                host.main.restart().resume();
            } else if ("wait".equals(p[0])) {
                host.idle(Long.parseLong(p[1]));
            } else {
                // Any other line is a Dart call, and splitting into three fields keeps the JSON
                // arguments whole.
                String[] call = line.trim().split("\\s+", 3);
                DartExecutor.Reply reply = host.call(call[0], call[1], parse(call.length > 2 ? call[2] : null));
                // Settling first prints the messages the call caused before the reply line.
                settle();
                System.out.println(call[0] + " " + call[1] + " => " + reply);
            }
            settle();
        }
    }

    /** Runs the main looper, prints what the app sent to Dart and what it started outside the app. */
    private void settle() {
        Intent intent;
        // Takes at most one outside start per pass and idles again, until none is left.
        do {
            host.idle(0);
            List<DartExecutor.Sent> sent = host.dart.getSent();
            for (; printed < sent.size(); printed++) {
                System.out.println("-> " + sent.get(printed));
            }
            intent = host.nextStarted();
            if (intent != null) {
                System.out.println("started " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            }
        } while (intent != null);
    }

    /** JSON as the standard codec hands it over: maps, lists, strings, numbers, booleans. */
    private static Object parse(String json) throws Exception {
        // A line without arguments gives null, and Dart receives no arguments.
        return json == null ? null : toJava(new JSONTokener(json).nextValue());
    }

    private static Object toJava(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toJava(((JSONArray) value).get(i)));
            }
            return list;
        }
        // JSON null becomes Java null; strings, numbers and booleans pass through as they are.
        return value == JSONObject.NULL ? null : value;
    }
}
