package com.galridex.secretlove3;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.galridex.gameengine.CommonFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AdServer;

/**
 * The start run (README): plays the game's native side. It launches AppActivity with the stand-in
 * ad server up, makes the CommonFunction calls that a calls file lists (one a line: the method name,
 * then its arguments as words or "quoted text"), runs the main looper after each, and prints every
 * native callback, every activity started and every dialog shown. Not part of the tests; run with
 * mvn -q -B test -Dtest=StartRun [-Dcalls=FILE].
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.class)
public class StartRun {

    private AppActivity activity;
    private int dialogsShown;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls", "src/test/java/com/galridex/secretlove3/start-calls.txt");
        NativeSide.newProcess();
        NativeSide.echo = true;
        AdServer.start();
        try {
            System.out.println("start AppActivity");
            activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            runLooper();
            for (String line : Files.readAllLines(Paths.get(file))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("call " + line);
                Object result = call(words(line));
                if (result != null) System.out.println("  returns " + result.toString().replace("\n", "\\n"));
                runLooper();
            }
        } finally {
            NativeSide.echo = false;
            AdServer.stop();
        }
    }

    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
        return words;
    }

    private static Object call(List<String> words) throws Exception {
        int n = words.size() - 1;
        for (Method m : CommonFunction.class.getMethods()) {
            if (!m.getName().equals(words.get(0)) || m.getParameterCount() != n) continue;
            Object[] args = new Object[n];
            for (int i = 0; i < n; i++) {
                String w = words.get(i + 1);
                Class<?> t = m.getParameterTypes()[i];
                args[i] = t == int.class ? Integer.valueOf(w) : t == float.class ? Float.valueOf(w)
                        : t == boolean.class ? Boolean.valueOf(w) : t == long.class ? Long.valueOf(w) : w;
            }
            return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : CommonFunction.getInstance(), args);
        }
        throw new IllegalArgumentException("CommonFunction has no " + words.get(0) + " with " + n + " arguments");
    }

    // Two seconds of the app's time, in steps that leave background work (the ad server) time to answer.
    private void runLooper() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            report();
        }
    }

    private void report() {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("activity " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : "")
                    + (intent.getComponent() != null ? intent.getComponent().flattenToShortString() : ""));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            Dialog d = dialogs.get(dialogsShown);
            if (d instanceof AlertDialog) {
                System.out.println("dialog \"" + shadowOf((AlertDialog) d).getTitle() + "\" \"" + shadowOf((AlertDialog) d).getMessage() + "\"");
            } else {
                System.out.println("dialog " + d.getClass().getName() + " \"" + shadowOf(d).getTitle() + "\"");
            }
        }
    }
}
