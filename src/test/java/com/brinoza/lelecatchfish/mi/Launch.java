/*
 * The start: Robolectric starts the app as Android does (MyApplication from the manifest, then
 * MainActivity created, started and resumed), and this plays Unity's part. The system property
 * "calls" lists MainActivity's public methods to call, separated by ';', a method's name and its
 * arguments by ','; "wait,SECONDS" moves the clock on and fires the alarms that fall due. The log
 * (Unity's replies among it), each new toast and each notification posted are printed.
 * Its name is outside surefire's test patterns, so only -Dtest=Launch runs it (see README.md).
 */
package com.brinoza.lelecatchfish.mi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        ShadowAlarmManager.setAutoSchedule(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        int toasts = 0;
        int notifications = 0;
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] parts = call.split(",");
            if (parts[0].equals("wait")) {
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(parts[1])));
            } else if (!call.isEmpty()) {
                call(activity, parts);
                shadowOf(getMainLooper()).idle();
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            for (; notifications < posted.size(); notifications++) {
                Notification n = posted.get(notifications);
                System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        controller.pause().stop().destroy();
    }

    /** Calls the public method of that name and argument count; an int parameter takes a number. */
    private static void call(MainActivity activity, String[] parts) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(parts[0]) && types.length == parts.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < args.length; i++) {
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(parts[i + 1]) : parts[i + 1];
                }
                System.out.println("Unity calls " + String.join(",", parts));
                method.invoke(activity, args);
                return;
            }
        }
        throw new NoSuchMethodException(parts[0]);
    }
}
