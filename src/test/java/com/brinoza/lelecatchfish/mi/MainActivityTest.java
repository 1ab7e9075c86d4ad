/*
 * Tests MainActivity with Robolectric, playing Unity's part by calling its public methods and
 * reading back what it sent. Messages for Unity arrive as log lines with tag "Unity", which
 * unity() turns into Method(message) strings. Each test builds a fresh, resumed activity first, so
 * index 0 of that list is its OnEnterForeground() and most checks start at index 1. The Xiaomi,
 * MSA and TalkingData classes answer at once: guest login, unpaid, confirmed exit, and ids kept in
 * SharedPreferences. Tests that lower Build.VERSION.SDK_INT get it raised again after they finish.
 */
package com.brinoza.lelecatchfish.mi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // The counter is static, so it would otherwise carry the previous test's value into this
        // activity's start.
        MainActivity.activityVisiableCount = 0;
        // setup() runs create, start and resume in order, so the activity is in the foreground
        // when each test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** What Unity got, as BridgeToPlatform.Method(message) lines. */
    private static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Drops the object name, so "BridgeToPlatform.GetProduct(x)" becomes "GetProduct(x)".
            messages.add(item.msg.replace("BridgeToPlatform.", ""));
        }
        return messages;
    }

    @Test
    public void startsThroughTheManifestAndReportsForegroundAndBackground() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        final String[] oaid = new String[1];
        // MdidSdkHelper keeps its OAID in SharedPreferences, so asking again yields the same value
        // MyApplication stored at start, and the equality shows it was kept.
        new MiitHelper(ids -> oaid[0] = ids).getDeviceIds(activity);
        assertEquals(oaid[0], MyApplication.getOaid());
        assertTrue(MainActivity.isAppRunningFront());
        // Pausing brings the visible count back to zero and is reported to Unity as
        // OnEnterBackground().
        controller.pause();
        assertFalse(MainActivity.isAppRunningFront());
        MainActivity.setIsAppRunningFront(false);
        assertEquals(0, MainActivity.activityVisiableCount);
        assertEquals(Arrays.asList("OnEnterForeground()", "OnEnterBackground()"), unity());
    }

    @Test
    public void firedRemindersShowTheirNotifications() {
        // With auto-schedule on, alarms fire as the main looper's clock moves on.
        ShadowAlarmManager.setAutoSchedule(true);
        activity.openDelayAlert("Come back", "daily", 60);
        activity.openDelayAlert("New fish", "weekly", 60);
        // At 59 seconds neither 60-second reminder is due; two more seconds bring the clock to 61
        // and both fire.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> texts = new ArrayList<>();
        // Both share one title while the text comes from each reminder; different names keep the
        // two notifications apart.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            assertEquals("乐乐捕鱼", n.extras.getString(Notification.EXTRA_TITLE));
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        // Sorted because the two alarms fall due together and their firing order is not fixed.
        texts.sort(null);
        assertEquals(Arrays.asList("Come back", "New fish"), texts);
    }

    @Test
    public void talkingDataAccountAndSteadyDeviceId() {
        activity.setTalingDataAccount("p1", "Tom");
        // Index 0 is the "account p1" line from setAccount; index 1 comes from setAccountName.
        assertEquals("account p1 name Tom", ShadowLog.getLogsForTag("TalkingData").get(1).msg);
        activity.getTalkingDataID();
        activity.getTalkingDataID();
        // The id is made once and kept, so two calls send the same message; \w+ holds because the
        // dashes are removed.
        List<String> sent = unity().subList(1, 3);
        assertTrue(sent.get(0).matches("SetTalkingDataID\\(\\w+\\)"));
        assertEquals(sent.get(0), sent.get(1));
    }

    @Test
    public void pasteSendsWhatWasCopiedOrAnEmptyString() {
        // Before anything is copied the message carries an empty string, as in "GetPasteStr()".
        activity.paste();
        activity.copy("hello");
        activity.paste();
        assertEquals(Arrays.asList("GetPasteStr()", "GetPasteStr(hello)"), unity().subList(1, 3));
    }

    @Test
    public void deviceFactsAndChannels() {
        activity.getManufacturer();
        activity.getProduct();
        activity.getSystemVersion();
        activity.getDeviceTime();
        activity.getMainChannel();
        activity.getChildChannel();
        assertEquals(Arrays.asList("GetManufacturer(" + Build.MANUFACTURER + ")", "GetProduct(" + Build.PRODUCT + ")",
                "GetSystemVersion(" + Build.VERSION.RELEASE + ")", "GetDeviceIdByIp(" + Build.TIME + ")",
                "SetMainChannel(xiaomi)", "SetChildChannel(xiaomi)"), unity().subList(1, 7));
    }

    @Test
    public void notificationSettingsOpenOnlyWhenNotificationsAreOff() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric starts with notifications enabled, so this first call opens nothing.
        activity.checkNotificationPermission();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(manager).setNotificationsEnabled(false);
        activity.checkNotificationPermission();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void loginSendsTheAccountAndItsFallbacks() {
        // accountInfo is static, so it is cleared to keep a login from an earlier test out of this
        // one.
        ReflectionHelpers.setStaticField(MainActivity.class, "accountInfo", null);
        // With no account yet, -18006 sends nothing, leaving only the foreground message.
        activity.finishLoginProcess(-18006, null);
        // Runs anything queued on the main looper before the log is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, unity().size());
        activity.miLogin();
        shadowOf(getMainLooper()).idle();
        String login = unity().get(1);
        // The guest uid and its random session id appear as "guest_" plus a UUID.
        assertTrue(login.matches("GetXiaoMiLogin\\(guest_[-\\w]+\\)"));
        // -18006 resends the saved login; -18007 sends "fail".
        activity.finishLoginProcess(-18006, null);
        activity.finishLoginProcess(-18007, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(login, login, "GetXiaoMiLogin(fail)"), unity().subList(1, 4));
    }

    @Test
    public void payAnswersUnpaidAndMapsTheSdkCodes() {
        // The Xiaomi SDK answers -18003, which shows the toast and sends "fail".
        activity.xmPay(600, "player1", "order-1");
        shadowOf(getMainLooper()).idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // 0 maps to success, -18004 and -12 to cancel, -102 to login; 7 sends nothing, which is
        // why six calls yield five messages.
        for (int code : new int[] {0, -18004, -12, -102, 7}) {
            activity.finishPayProcess(code);
        }
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("XMPayResult(fail)", "XMPayResult(success)", "XMPayResult(cancel)",
                "XMPayResult(cancel)", "XMPayResult(login)"), unity().subList(1, unity().size()));
    }

    @Test
    public void exitEndsTheProcessWhenTheSdkConfirms() {
        // The SDK confirms exit with 10001, and the activity then kills its own process.
        activity.onExitXM();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @After
    public void restoreSdk() {
        // SDK_INT is a static field set by reflection, so without this a lowered value would leak
        // into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    }

    /** Makes the MSA SDK's InitSdk return code, as a phone without OAID support would. */
    @Implements(MdidSdkHelper.class)
    public static class ShadowMdidSdkHelper {
        /**
         * Set before each call; 0 means success and any other value is an error code.
         */
        static int code;

        @Implementation
        protected static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
            // Returns the code without calling the listener, so no OAID reaches MiitHelper.
            return code;
        }
    }

    @Test
    @Config(shadows = ShadowMdidSdkHelper.class)
    public void eachSdkErrorCodeTurnsOaidSupportOff() {
        for (int code : new int[] {0, 1008611, 1008612, 1008613, 1008614, 1008615}) {
            // Support is reset every round so each code is judged on its own: only 0 leaves it on.
            MyApplication.setIsSupportOaid(true);
            ShadowMdidSdkHelper.code = code;
            // The shadow never calls the listener, so only the returned code affects the result.
            new MiitHelper(null).getDeviceIds(activity);
            assertEquals(code == 0, MyApplication.isSupportOaid());
        }
    }

    @Test
    public void deviceIdFromAndroid10IsTheOaidWhileSupportedElseAndroidId() {
        MyApplication.setIsSupportOaid(true);
        // At the default SDK, Android 10 and up, a supported OAID is sent; once support is off,
        // ANDROID_ID is sent instead.
        activity.getDeviceID();
        MyApplication.setIsSupportOaid(false);
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid1");
        activity.getDeviceID();
        assertEquals(Arrays.asList("GetDeviceID(" + MyApplication.getOaid() + ")", "GetDeviceID(aid1)"),
                unity().subList(1, 3));
    }

    @Test
    public void deviceIdBelowAndroid10AsksForThePhonePermission() {
        // Android 9 needs the phone-state permission, so getDeviceID asks with request code 1 and
        // sends nothing yet.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId("imei1");
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid1");
        activity.getDeviceID();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(1, unity().size());
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // Refused, the ANDROID_ID is sent; once granted, the IMEI is sent.
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("GetDeviceID(aid1)", "GetDeviceID(imei1)"), unity().subList(1, 3));
        // With no IMEI, the ANDROID_ID is sent again.
        phone.setDeviceId(null);
        activity.getDeviceID();
        assertEquals("GetDeviceID(aid1)", unity().get(3));
    }

    @Test
    public void deviceIdBelowAndroid6FallsBackToAndroidIdThenToBuild() {
        // Below Android 6 no runtime permission is asked for.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        activity.getDeviceID();
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid1");
        activity.getDeviceID();
        // Without an ANDROID_ID the first id is 15 digits beginning with 45; once one is set, it
        // is used.
        assertTrue(unity().get(1).matches("GetDeviceID\\(45\\d{13}\\)"));
        assertEquals("GetDeviceID(aid1)", unity().get(2));
    }

    @Test
    public void remindersAreReplacedAndCancelledByName() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        activity.openDelayAlert("Come back", "daily", 60);
        // Scheduling the same name again replaces the first alarm, so one remains, set for 90
        // seconds ahead in wall-clock time.
        activity.openDelayAlert("Come back", "daily", 90);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(ShadowSystem.currentTimeMillis() + 90000, alarm.getTriggerAtMs());
        // An unknown name leaves the "daily" alarm alone; its own name removes it.
        activity.cancelNotify("weekly");
        assertEquals(1, alarms.getScheduledAlarms().size());
        activity.cancelNotify("daily");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void dailyRemindersStartAtTheGivenGmt8Time() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        Calendar gmt8 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        gmt8.setTimeInMillis(ShadowSystem.currentTimeMillis());
        // The hour is taken in GMT+8, the zone the alerts are set in.
        int hour = gmt8.get(Calendar.HOUR_OF_DAY);
        // Example at 14:30 GMT+8: "ahead" fires at 15:00 today (30 minutes away), "passed" at
        // 13:00 tomorrow (22.5 hours), "later" at 15:00 tomorrow (24.5 hours).
        activity.openAlert("Still today", "ahead", hour + 1, 0, 0);
        activity.openAlert("Passed today", "passed", hour - 1, 0, 0);
        activity.openLaterAlert("From tomorrow", "later", hour + 1, 0, 0);
        for (int hoursAway : new int[] {0, 22, 24}) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            // The delay is measured from elapsed realtime, since these alarms use
            // ELAPSED_REALTIME_WAKEUP and repeat each day.
            long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
            assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
            assertEquals(86400000L, alarm.getIntervalMs());
            // Adding the delay to wall-clock time must land exactly on an hour, matching minute 0
            // and second 0.
            assertEquals(0, (ShadowSystem.currentTimeMillis() + delay) % 3600000);
            assertTrue(delay > hoursAway * 3600000L && delay <= (hoursAway + 1) * 3600000L);
        }
    }
}
