/*
 * Fetches the OAID through MdidSdk and hands it to an AppIdsUpdater. getDeviceIds starts the SDK
 * through MdidSdkHelper.InitSdk with this object as listener. A known error code returned at once
 * turns off MyApplication's OAID support, while the id itself arrives later in OnSupport and goes
 * to the callback.
 */
package com.brinoza.lelecatchfish.mi;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    /**
     * Each of the five listed codes turns off OAID support in MyApplication; any other return
     * value leaves it as it was.
     */
    public void getDeviceIds(Context cxt) {

        long timeStart = System.currentTimeMillis();
        // 使用反射调用
         int nres=CallFromReflect(cxt);
        long timeCost = System.currentTimeMillis() - timeStart;
        Log.d("MiitHelper", "开始调用");
        if(nres==1008612)
        {
            Log.d("MiitHelper", "aaaa  1008612 不支持的设备");
            MyApplication.setIsSupportOaid(false);
        }
        else  if(nres==1008613)
        {
            Log.d("MiitHelper", "bbbb  1008613 加载配置文件出错");
            MyApplication.setIsSupportOaid(false);
        }
        else  if(nres==1008611)
        {
            Log.d("MiitHelper", "cccc  1008611 不支持的设备厂商");
            MyApplication.setIsSupportOaid(false);
        }
        else  if(nres==1008614)
        {
            Log.d("MiitHelper", "dddd  1008614 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            // Support is turned off even for the code the log calls an asynchronous result, and
            // nothing in this class turns it back on when OnSupport later delivers an id.
            MyApplication.setIsSupportOaid(false);
        }
        else  if(nres==1008615)
        {
            Log.d("MiitHelper", "eeee  1008615 反射调用出错");
            MyApplication.setIsSupportOaid(false);
        }
        Log.d("MiitHelper", "开始结束");
        Log.d(this.getClass().getSimpleName(), "return value: " + String.valueOf(nres));
    }

    private int CallFromReflect(Context cxt)
    {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt)
    {
        MdidSdk sdk=new MdidSdk();
        return sdk.InitSdk(cxt,this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        if (_supplier == null) {
            return;
        }
        String oaid = _supplier.getOAID();
        _supplier.shutDown();
        if (_listener != null) {
            _listener.OnIdsAvalid(oaid);
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String ids);
    }

}
