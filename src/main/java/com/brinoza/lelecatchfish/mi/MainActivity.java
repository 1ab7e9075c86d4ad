/*
 * Bridges a Unity game to Android and the Xiaomi game SDK: Unity calls the public methods here,
 * and answers go back through UnityPlayer.UnitySendMessage to the "BridgeToPlatform" object, so
 * most methods return nothing and reply later. onCreate must run first because it stores the
 * static instance that the clipboard, alarm and device-ID code use. Login and payment callbacks
 * from the SDK become Handler messages, which are then forwarded to Unity as strings. Alarms are
 * broadcasts to MyReceiver keyed by an action name, and the resume and pause callbacks keep a
 * static visibility counter.
 */
package com.brinoza.lelecatchfish.mi;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Calendar;
import java.util.TimeZone;

public class MainActivity extends UnityPlayerActivity implements OnLoginProcessListener,
        OnPayProcessListener {

    /**
     * Sent as the "screen" extra when DemoHandler relaunches this activity for the two pay
     * messages; nothing in this class changes it.
     */
    private int demoScreenOrientation = Configuration.ORIENTATION_PORTRAIT;

    public void setTalingDataAccount(final String id,String name){
        TDGAAccount.setAccount(id).setAccountName(name);
    }
    /**
     * Answers through Unity's SetTalkingDataID method rather than by returning the id.
     */
    public void getTalkingDataID(){
        UnityPlayer.UnitySendMessage("BridgeToPlatform","SetTalkingDataID",TalkingDataGA.getDeviceId(this));
    }
    /**
     * The clipboard write is posted to the UI thread through the static instance, so it finishes
     * after this call returns and needs onCreate to have set instance.
     */
    public void copy(final String text){

        Runnable run=new Runnable() {
            @Override
            public void run() {
                ClipboardManager cbm= (ClipboardManager) instance.getSystemService(CLIPBOARD_SERVICE);
                cbm.setText(text);
            }
        };
        instance.runOnUiThread(run);

    }
    /**
     * Reads the clipboard on the UI thread and sends its text to GetPasteStr; an empty clipboard
     * sends "" rather than null.
     */
    public void paste(){
        Runnable run=new Runnable() {
            @Override
            public void run() {
                ClipboardManager cbm= (ClipboardManager) instance.getSystemService(CLIPBOARD_SERVICE);
                CharSequence text=cbm.getText();
                UnityPlayer.UnitySendMessage("BridgeToPlatform","GetPasteStr",text == null ? "" : text.toString());
            }
        };
        instance.runOnUiThread(run);
    }
    /**
     * Picks an identifier by OS level and replies through GetDeviceID, except when a permission
     * request starts; then onRequestPermissionsResult answers instead.
     */
    public void getDeviceID(){
        // From Android 10 (Q) on, the OAID from MyApplication is used when MiitHelper left support
        // enabled, otherwise ANDROID_ID; no permission is checked on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			UnityPlayer.UnitySendMessage("BridgeToPlatform", "GetDeviceID", MyApplication.isSupportOaid() ? MyApplication.getOaid() : android.provider.Settings.System
					.getString(instance.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        }else{
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // On 6.0 up to 9, READ_PHONE_STATE is a runtime permission; without it, request code 1
            // is raised and this call sends nothing.
            if(isMarshmallow()) {
                int hasPermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

                if(hasPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, 1);
                    return;
                }
            }

            // With the permission granted, or below 6.0 where it comes from the manifest, a null
            // or empty IMEI falls back to ANDROID_ID and then to the value built by getDefineDevice.
            String deviceId = tm.getDeviceId();
            if(deviceId==null||deviceId.isEmpty()) {
                deviceId = android.provider.Settings.System.getString(instance.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }
            if(deviceId==null||deviceId.isEmpty()) {
                getDefineDevice();
                return;
            }
            UnityPlayer.UnitySendMessage("BridgeToPlatform", "GetDeviceID", deviceId);
        }
    }
    //判断是否为6.0及以上android系统
    private boolean isMarshmallow() {
        // 6.0 Marshmallow SDK_INT=23

        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
    }
    /**
     * Handles only request code 1 from getDeviceID. A grant calls getDeviceID again, which now
     * passes the permission check. A denial or an empty result array sends ANDROID_ID, and
     * getDefineDevice runs only if that lookup throws.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if(requestCode == 1) {
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getDeviceID();
            }
            else {
                try{

                    UnityPlayer.UnitySendMessage("BridgeToPlatform", "GetDeviceID", android.provider.Settings.System
                            .getString(instance.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));

                } catch (Exception e) {
                    e.printStackTrace();
                    getDefineDevice();
                }
            }
        }
    }
    /**
     * Builds a 15-character id: "45" followed by the last digit of the length of each of 13 Build
     * strings, in the order shown. For example, a BRAND of length 16 adds the digit 6. The result
     * depends only on those lengths, so it is the same on every call for an unchanged build.
     */
    public void getDefineDevice(){
        String deviceId="45"+ Build.BOARD.length()%10+Build.BRAND.length()%10+
                Build.CPU_ABI.length()%10+Build.DEVICE.length()%10+
                Build.DISPLAY.length()%10+Build.HOST.length()%10+
                Build.ID.length()%10+Build.MANUFACTURER.length()%10+
                Build.MODEL.length()%10+Build.PRODUCT.length()%10+
                Build.TAGS.length()%10+Build.TYPE.length()%10+
                Build.USER.length()%10;
        UnityPlayer.UnitySendMessage("BridgeToPlatform","GetDeviceID",deviceId);
    }
    public static String getSerialNumber() {
        return Build.SERIAL;
    }
    /**
     * Sends Build.TIME (build timestamp in milliseconds) as a decimal string through the
     * GetDeviceIdByIp method.
     */
    public void  getDeviceTime(){
        UnityPlayer.UnitySendMessage("BridgeToPlatform","GetDeviceIdByIp",String.valueOf(Build.TIME));
    }
    public void getManufacturer(){
        UnityPlayer.UnitySendMessage("BridgeToPlatform","GetManufacturer",Build.MANUFACTURER);
    }
    public void getProduct(){
        UnityPlayer.UnitySendMessage("BridgeToPlatform","GetProduct",Build.PRODUCT);
    }
    public void getSystemVersion(){
        UnityPlayer.UnitySendMessage("BridgeToPlatform","GetSystemVersion",Build.VERSION.RELEASE);
    }
    /**
     * Counts visible instances of this activity; it is static, so the count outlives any single
     * instance.
     */
    public static int activityVisiableCount = 0;
    /**
     * true increments the count and reports OnEnterForeground. false decrements and reports
     * OnEnterBackground only while the count is positive, so an unmatched pause can neither drive
     * it below zero nor send a background event.
     */
    public static void setIsAppRunningFront(boolean flag) {
        if (flag) {
            activityVisiableCount += 1;
            UnityPlayer.UnitySendMessage("BridgeToPlatform", "OnEnterForeground","");
        } else {
            if (activityVisiableCount > 0) {
                activityVisiableCount -= 1;
                UnityPlayer.UnitySendMessage("BridgeToPlatform", "OnEnterBackground","");
            }
        }
    }
    /**
     * From Android 8 on, opens this app's notification settings when its notifications are off,
     * so the player can turn them on; otherwise does nothing.
     */
    public void checkNotificationPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (!nm.areNotificationsEnabled()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
            }
        }
    }
    public static boolean isAppRunningFront() {
        // activityVisiableCount大于0说明程序在前台
        return activityVisiableCount > 0;
    }
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume");
        // Paired with setIsAppRunningFront(false) in onPause, so each resume and pause cycle
        // leaves the counter unchanged.
        setIsAppRunningFront(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("onPause");
        setIsAppRunningFront(false);
    }
    /**
     * The same constant is passed to TalkingDataGA.init in onCreate; getMainChannel and
     * getChildChannel forward these values to Unity.
     */
    public String getAppChildChannel(){
        return "xiaomi";
    }
    public String getAppMainChannel(){
        return "xiaomi";
    }
    public void getMainChannel(){
        UnityPlayer.UnitySendMessage("BridgeToPlatform","SetMainChannel",getAppMainChannel());
    }
    public void getChildChannel(){
        UnityPlayer.UnitySendMessage("BridgeToPlatform", "SetChildChannel", getAppChildChannel());
    }
	/**
	 * FLAG_NO_CREATE finds a PendingIntent made by openDelayAlert, openAlert or openLaterAlert
	 * without creating one. Matching uses the action name, the MyReceiver target and request code
	 * 0, not the extras. If no such intent exists, nothing is cancelled.
	 */
	public void cancelNotify(String alarmName){
		System.out.println("取消某个通知");
		AlarmManager manager=(AlarmManager) instance.getSystemService(ALARM_SERVICE);
		Intent intent=new Intent(alarmName);
		intent.setClass(instance, MyReceiver.class);
		PendingIntent pi= PendingIntent.getBroadcast(instance, 0,intent, PendingIntent.FLAG_NO_CREATE);
		if(pi==null){
			return;
		}
		manager.cancel(pi);
	}
	/**
	 * One-shot alarm delaystep seconds from now on the wall clock (RTC_WAKEUP); for example,
	 * delaystep 3600 fires an hour later. Setting again with the same alarmName replaces the
	 * earlier alarm, because the PendingIntent matches on action, target and request code.
	 */
	public void openDelayAlert(String msg,String alarmName,int delaystep){
		System.out.println("设置延时多长时间推送"+delaystep);
		Intent intent =new Intent(alarmName);
		intent.setClass(instance, MyReceiver.class);
		Bundle b=new Bundle();
		b.putString("title","乐乐捕鱼");
		b.putString("text", msg);
		intent.putExtras(b);
		AlarmManager m=(AlarmManager)instance.getSystemService(ALARM_SERVICE);
		PendingIntent pi= PendingIntent.getBroadcast(instance, 0, intent, 0);
	 
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.SECOND, delaystep);
		long trig=c.getTimeInMillis();
		m.set(AlarmManager.RTC_WAKEUP, trig, pi);
	 
	 
	}
	/**
	 * Set in onCreate. Clipboard, alarm and payment code reach the context through this static, so
	 * they must not run before onCreate.
	 */
	public static MainActivity instance;

	/**
	 * Daily repeating alarm at hour:minute:second in GMT+8. The target wall-clock time is
	 * turned into an elapsed-realtime trigger by adding its distance from now to elapsedRealtime,
	 * so the schedule follows time since boot and not later clock changes.
	 */
	public  void openAlert(String msg,String alarmName,int hour,int minute,int second) {
		System.out.println("设置每天定点推送");
		Intent intentAlarm=new Intent(alarmName);
		intentAlarm.setClass(instance, MyReceiver.class);
		Bundle b=new Bundle();
		b.putString("title","乐乐捕鱼");
		b.putString("text", msg);
		intentAlarm.putExtras(b);
		PendingIntent sender=PendingIntent.getBroadcast(instance, 0, intentAlarm, 0);
	 
		//开机之后到现在的运行时间(包括睡眠时间)
		long systemTime=SystemClock.elapsedRealtime();

		//获取当前系统时间
		long currentTime=System.currentTimeMillis();
	 
	 
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The zone is set after setTimeInMillis, so the instant stays the current one and the
		// later set calls read hour, minute and second in GMT+8 whatever the device zone is.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.set(Calendar.MINUTE,minute);
		calendar.set(Calendar.HOUR_OF_DAY,hour);
		calendar.set(Calendar.SECOND,second);
		calendar.set(Calendar.MILLISECOND,0);
		//设置闹钟每隔24小时响铃一次
		//设置闹钟中的时间，今天已经过了就放到明天
		long setTime=calendar.getTimeInMillis();
		// A time already past today moves one day ahead; for example, at 21:00 a request for 20:00
		// gives tomorrow at 20:00, 23 hours away.
		if (currentTime > setTime) {
		    calendar.add(Calendar.DATE,1);
		    setTime = calendar.getTimeInMillis();
		}
		// For example, with elapsedRealtime at 5,000,000 ms and the target 2 hours away, the
		// trigger is 5,000,000 + 7,200,000 = 12,200,000. The alarm then repeats every 86,400,000
		// ms.
		long time=systemTime+(setTime-currentTime);
		((AlarmManager)instance.getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,time,AlarmManager.INTERVAL_DAY,sender);
	}
    /**
     * Works like openAlert, except the first trigger is always pushed one day ahead, even when the
     * time is still to come today; for example, at 08:00 a request for 20:00 first fires tomorrow
     * at 20:00, 36 hours away.
     */
    public  void openLaterAlert(String msg,String alarmName,int hour,int minute,int second) {
        System.out.println("设置每天定点推送");
        Intent intentAlarm=new Intent(alarmName);
        intentAlarm.setClass(instance, MyReceiver.class);
        Bundle b=new Bundle();
        b.putString("title","乐乐捕鱼");
        b.putString("text", msg);
        intentAlarm.putExtras(b);
        PendingIntent sender=PendingIntent.getBroadcast(instance, 0, intentAlarm, 0);

        //开机之后到现在的运行时间(包括睡眠时间)
        long systemTime=SystemClock.elapsedRealtime();

        //获取当前系统时间
        long currentTime=System.currentTimeMillis();


        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.set(Calendar.MINUTE,minute);
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.SECOND,second);
        calendar.set(Calendar.MILLISECOND,0);
        //设置闹钟每隔24小时响铃一次
        //闹钟时间总是放到明天
        long setTime=calendar.getTimeInMillis();
            calendar.add(Calendar.DATE,1);
            setTime = calendar.getTimeInMillis();
        long time=systemTime+(setTime-currentTime);
        ((AlarmManager)instance.getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,time,AlarmManager.INTERVAL_DAY,sender);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before the SDK setup, so that Unity calls reaching the other methods find the
		// instance.
		instance=this;
		// The Xiaomi SDK is told about the main activity here and about its end in onDestroy.
		MiCommplatform.getInstance().onMainActivityCreate(this);
        TalkingDataGA.init(this,  "YOUR_TALKINGDATA_APP_ID", getAppChildChannel());
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MiCommplatform.getInstance().onMainActivityDestory();
	}

	/**
	 * Account from the last successful login, read by DemoHandler for MSG_LOGIN_SUCCESS and
	 * MSG_DO_NOT_REPEAT_OPERATION; it stays null until a result code of 0 arrives.
	 */
	static private MiAccountInfo accountInfo;

	/**
	 * Message codes for DemoHandler.
	 */
	static public final int MSG_START_LOGIN = 100;
	static public final int MSG_REPEATPAY = 10000;
	static public final int MSG_UNREPEATPAY = 20000;
	static public final int MSG_LOGIN_SUCCESS = 30000;
	static public final int MSG_LOGIN_FAILED = 40000;

	static public final int MSG_DO_NOT_REPEAT_OPERATION = 70000;

    private Handler handler = new DemoHandler();
    /**
     * Built with the looper of the thread that constructs the activity, which is the main thread,
     * so toasts are shown there whatever thread the SDK calls back on. It maps the raw pay code to
     * a XMPayResult string: 0 "success", -18003 "fail", -18004 and -12 "cancel", -102 "login". Any
     * other code sends nothing.
     */
    private Handler handlerPay = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					Toast.makeText(MainActivity.instance, "支付成功", Toast.LENGTH_SHORT).show();

					UnityPlayer.UnitySendMessage("BridgeToPlatform", "XMPayResult","success");
					break;
				case -18003:
					Toast.makeText(MainActivity.instance, "支付失败", Toast.LENGTH_LONG).show();
					UnityPlayer.UnitySendMessage("BridgeToPlatform", "XMPayResult","fail");
					break;
				case -18004:
					Toast.makeText(MainActivity.instance, "支付取消", Toast.LENGTH_LONG).show();
					UnityPlayer.UnitySendMessage("BridgeToPlatform", "XMPayResult","cancel");
					break;
				case -102:
					Toast.makeText(MainActivity.instance, "请重新登录", Toast.LENGTH_SHORT).show();
					UnityPlayer.UnitySendMessage("BridgeToPlatform", "XMPayResult","login");
					break;
				case -12:
					Toast.makeText(MainActivity.instance, "支付取消", Toast.LENGTH_LONG).show();
					UnityPlayer.UnitySendMessage("BridgeToPlatform", "XMPayResult","cancel");
					break;
				default:
					break;
			}
		}
	};
    /**
     * Runs login work on the main thread. It starts the SDK login, relaunches this activity with
     * "from" and "screen" extras for the two pay modes, and reports login results to
     * GetXiaoMiLogin as "uid_session" or "fail".
     */
    private class DemoHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
				case MSG_START_LOGIN:
					MiCommplatform.getInstance().miLogin(MainActivity.this, MainActivity.this);
					break;
				case MSG_REPEATPAY:
					Intent newActivity = new Intent(MainActivity.this, MainActivity.class);
					newActivity.putExtra("from", "repeatpay");
					newActivity.putExtra("screen", demoScreenOrientation);
					MainActivity.this.startActivity(newActivity);
					break;
				case MSG_UNREPEATPAY:
					Intent newActivityUnrepeat = new Intent(MainActivity.this, MainActivity.class);
					newActivityUnrepeat.putExtra("from", "unrepeatpay");
					newActivityUnrepeat.putExtra("screen", demoScreenOrientation);
					MainActivity.this.startActivity(newActivityUnrepeat);
					break;
				case MSG_LOGIN_SUCCESS:
					// Relies on finishLoginProcess storing accountInfo before it sends this
					// message; the reply is the uid, an underscore, then the session id.
					String uid=accountInfo.getUid();
					String session=accountInfo.getSessionId();
					String data=uid+"_"+session;
					System.out.println("uid is "+uid);
					System.out.println("session is "+session);
					UnityPlayer.UnitySendMessage("BridgeToPlatform", "GetXiaoMiLogin",data);
					System.out.println("登录成功");
					break;
				case MSG_LOGIN_FAILED:
					Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
					System.out.println("登录失败");
					UnityPlayer.UnitySendMessage("BridgeToPlatform", "GetXiaoMiLogin","fail");
					break;
				case MSG_DO_NOT_REPEAT_OPERATION:
					Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT).show();
					// The earlier account, if any, is sent again so Unity still gets credentials;
					// with no earlier login nothing is sent to Unity.
					if(accountInfo!=null) {
						String uid1 = accountInfo.getUid();
						String session1 = accountInfo.getSessionId();
						String data1 = uid1 + "_" + session1;
						System.out.println("uid is " + uid1);
						System.out.println("session is " + session1);
						UnityPlayer.UnitySendMessage("BridgeToPlatform", "GetXiaoMiLogin", data1);
					}
					System.out.println("正在登录成功1");
					break;
				
        	}
        }

    }


	/**
	 * Goes through the handler so that miLogin on the SDK runs on the main thread even when Unity
	 * calls from its own thread; the result comes back later in finishLoginProcess.
	 */
	public void miLogin(){
		System.out.println("开始小米登录");
		handler.sendEmptyMessage(MSG_START_LOGIN);
		System.out.println("开始小米登录2");
	}

	/**
	 * SDK login callback. Code 0 stores the account and reports success, -18006 reuses the stored
	 * account, and every other code reports "fail". The work is passed to the handler so that the
	 * Unity messages and toasts happen on the main thread.
	 */
	@Override
	public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
		System.out.println("登录结果返回"+code);
		switch (code) {
			case 0:
			{
				MainActivity.accountInfo = accountInfo;
				handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
			}
				break;
			case -18006:
			{
				handler.sendEmptyMessage(MSG_DO_NOT_REPEAT_OPERATION);
			}
			break;
			default:
			{
				handler.sendEmptyMessage(MSG_LOGIN_FAILED);
			}
				break;
		}
	}

	/**
	 * Starts a payment with the given amount, order id and user info; the outcome arrives in
	 * finishPayProcess. An exception from the SDK is only printed, so Unity gets no result in that
	 * case.
	 */
	public void xmPay(int money,String userName,String order){
        System.out.println("money is "+money);
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(order);
        miBuyInfo.setCpUserInfo(userName);
        miBuyInfo.setAmount(money);
        try {
            MiCommplatform.getInstance().miUniPay(this,miBuyInfo,this);
        } catch(Exception e) {
            e.printStackTrace();
        }
	}
    @Override
    public void finishPayProcess(int code) {
        // Passes the SDK code unchanged as the message's what field, which handlerPay's switch
        // reads.
        handlerPay.sendEmptyMessage(code);
    }
    /**
     * 调用SDK退出接口，返回码为10001时结束进程
     */
    public void onExitXM() {
		System.out.println("小米退出");
    	// 调用SDK退出接口
    	MiCommplatform.getInstance().miAppExit(this, new OnExitListner() {

    		@Override
    		public void onExit(int code) {
    			Log.e("errorCode===", code + "");
				if (10001 == code) {
					// killProcess ends the process at once, so onDestroy and its SDK cleanup do
					// not run.
					android.os.Process.killProcess(android.os.Process.myPid());
    			}
    		}
    	});
    }

}
