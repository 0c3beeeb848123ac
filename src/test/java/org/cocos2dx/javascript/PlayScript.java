package org.cocos2dx.javascript;

import com.android.vending.billing.IInAppBillingService;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric creates the application from the manifest and launches AppActivity, then
 * this plays a script of the game's calls, one a line, as Bridge.method(arguments) with JSON
 * arguments, or "wait millis". It prints each call, its result and the app's log lines, among
 * them what the script receives through evalString. The script is -Dscript, by default
 * scripts/example.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScript {
    private int printed;

    @Test
    public void play() throws Exception {
        ActivityController<AppActivity> activity = Host.launch(new IInAppBillingService.Stub());
        printLogs();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "scripts/example.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("wait ")) {
                Host.waitFor(Long.parseLong(line.substring(5).trim()));
            } else {
                Object result = call(line);
                if (result != null) {
                    System.out.println("= " + result);
                }
                Host.settle(500);
            }
            printLogs();
        }
        System.out.println("> (the app closes)");
        activity.pause().stop().destroy();
        Host.settle(300);
        printLogs();
    }

    /** Calls a static method of a bridge the way jsb reflection does. */
    private static Object call(String line) throws Exception {
        int open = line.indexOf('(');
        String target = line.substring(0, open).trim();
        Class<?> bridge = Class.forName("org.cocos2dx.javascript." + target.substring(0, target.lastIndexOf('.')));
        String name = target.substring(target.lastIndexOf('.') + 1);
        JSONArray args = new JSONArray("[" + line.substring(open + 1, line.lastIndexOf(')')) + "]");
        for (Method method : bridge.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == args.length()) {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String text = String.valueOf(args.get(i));
                    values[i] = types[i] == int.class ? Integer.valueOf(text)
                            : types[i] == float.class ? Float.valueOf(text)
                            : types[i] == boolean.class ? Boolean.valueOf(text) : text;
                }
                return method.invoke(null, values);
            }
        }
        throw new IllegalArgumentException("no bridge method for: " + line);
    }

    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            System.out.println("  " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
        }
    }
}
