package com.brinoza.lelecatchfish.mi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        MainActivity.activityVisiableCount = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** What Unity got, as BridgeToPlatform.Method(message) lines. */
    private static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg.replace("BridgeToPlatform.", ""));
        }
        return messages;
    }

    @Test
    public void startsThroughTheManifestAndReportsForegroundAndBackground() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        final String[] oaid = new String[1];
        new MiitHelper(ids -> oaid[0] = ids).getDeviceIds(activity);
        assertEquals(oaid[0], MyApplication.getOaid());
        assertTrue(MainActivity.isAppRunningFront());
        controller.pause();
        assertFalse(MainActivity.isAppRunningFront());
        MainActivity.setIsAppRunningFront(false);
        assertEquals(0, MainActivity.activityVisiableCount);
        assertEquals(Arrays.asList("OnEnterForeground()", "OnEnterBackground()"), unity());
    }

    @Test
    public void firedRemindersShowTheirNotifications() {
        ShadowAlarmManager.setAutoSchedule(true);
        activity.openDelayAlert("Come back", "daily", 60);
        activity.openDelayAlert("New fish", "weekly", 60);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            assertEquals("乐乐捕鱼", n.extras.getString(Notification.EXTRA_TITLE));
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        texts.sort(null);
        assertEquals(Arrays.asList("Come back", "New fish"), texts);
    }
}
