/*
 * Handles push registration IDs and local notification alarms for the Unity side. The constructor
 * takes the application context from Unity's current activity. It registers a receiver for
 * DISPLAY_MESSAGE broadcasts, which stores any registration_id extra into the same field that
 * GCMRegister fills from the registrar's cache. Local alarms are broadcast PendingIntents aimed at
 * NotificationReceivedActivity with the caller's id as request code, so scheduling, cancelling and
 * checking must use the same id. The receiver is unregistered only from finalize.
 */
package jp.co.cyvitec.plugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;

import jp.co.cyvitec.plugin.util.LogMng;

public class NotificationManager 
{
    private Context mContext = null;
    /**
     * Last known registration ID: null until a cached or broadcast ID arrives, and set back to
     * null by GCMUnregister.
     */
    private String mRegistrationId = null;
    
    public NotificationManager()
    {
        // UnityPlayer.currentActivity must already be set when this runs, or the next line throws
        // NullPointerException.
        Activity activity = UnityPlayer.currentActivity;
        mContext = activity.getApplicationContext();
        
        // GCMのレジストレーションIDを受け取るためのIntentFilter作成
        IntentFilter filter = new IntentFilter("jp.co.cyvitec.plugin.DISPLAY_MESSAGE");
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it; below that, senders need the app's signature-level C2D_MESSAGE permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered as not exported, so only this app's own
            // broadcasts reach it.
            mContext.registerReceiver(mHandleMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mHandleMessageReceiver, filter, com.galnenia.btooom_jp.Manifest.permission.C2D_MESSAGE, null);
        }
    }

    @Override
    protected void finalize() throws Throwable 
    {
        try {
            super.finalize();
        } finally {
            // destruction runs even if super.finalize throws; an unregister failure, such as a
            // receiver that was never registered, is only logged.
            destruction();
        }
    }

    private void destruction()
    {
        try {
            mContext.unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            LogMng.logWarn(e.getMessage());
        }
    }

    /**
     * GCMの登録を行う
     */
    public void GCMRegister() 
    {
        try {
            GCMIntentService.getSenderId(mContext);

            final String regId = GCMRegistrar.getRegistrationId(mContext);
            // With an empty cached ID, background registration starts and mRegistrationId is left
            // unchanged; any exception is only logged as a warning.
            if (regId.equals("")) {
                GCMRegistrar.registerInBackground(mContext);
                LogMng.logDebug("GCMRegister BG");
            }
            else {
                mRegistrationId = regId;
                LogMng.logDebug("GCMRegister Regstration ID:" + regId);
            }

        } catch (Exception e) {
            LogMng.logWarn(e.getMessage());
        }
    }

    /**
	 * RegistrationIDをクリアする
	 */
	public void clearRegistrationId()
	{
        // Clears only the registrar's cache; mRegistrationId keeps its value until GCMUnregister
        // or a new broadcast.
        GCMRegistrar.clearCache(mContext);
    }
    
	/**
	 * GCMの登録を解除する
	 */
    public void GCMUnregister()
    {
        // Forgets only the local copy; nothing is sent to the registrar.
        mRegistrationId = null;
    }

    /**
     * RegistrationIDを取得する
     */
    public String getRegistrationId() 
    {
        if (mRegistrationId == null) {
            return "";
        }
        return mRegistrationId;
    }

    /**
     * RegistrationIDをUTF-8のバイト配列で取得する
     */
    public byte[] getRegistrationIdByte()
    {
        // Returns an empty array, not null, when no ID is held.
        byte[] regId = {};
        
        if (mRegistrationId!= null) {
            try {
                regId = mRegistrationId.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        
        return regId;
    }
    
    /**
     * Receives the registration ID broadcast.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            Bundle bundle = intent.getExtras();
            String regId = bundle.getString("registration_id");
            // A broadcast without registration_id leaves the stored ID unchanged.
            if (regId != null)
            {
                mRegistrationId = regId;
            }
        }
    };
    /**
     * アラームをセット
     */
    public void setNotificationAlarm(String tag, int id, long alarmEpochTime, String title, String message, String data, boolean sound, int badge, int repeatInterval)
    {
        // Extras carry the content for NotificationReceivedActivity; badge travels as a string,
        // and sound only as the presence of a "sound" extra.
        Intent intent = new Intent(mContext, NotificationReceivedActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        if (sound) {
            intent.putExtra("sound", "sound");
        }
        intent.putExtra("badge", Integer.toString(badge));

        intent.putExtra("data", data);

        long repeatIntervalMillis = 0;
        if (repeatInterval != 0) {
            // An unknown interval code maps to 0 and is logged, which turns the alarm into a
            // one-shot.
            repeatIntervalMillis = CalendarUnit.getRepeatIntervalMillis(repeatInterval);
            if (0 == repeatIntervalMillis) {
                LogMng.logDebug("setNotificationAlarm undefined repeatInterval:" + repeatInterval);
            }
        }
        
        AlarmManager manager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // The id is the PendingIntent request code, so a second alarm with the same id and flags
        // replaces the first one's extras through FLAG_UPDATE_CURRENT. One-shot alarms also carry
        // FLAG_ONE_SHOT.
        if (0 == repeatIntervalMillis) {
            flag |= PendingIntent.FLAG_ONE_SHOT;
        }
        PendingIntent sender = PendingIntent.getBroadcast(mContext, id, intent, flag);
        if (0 == repeatIntervalMillis) {
            // RTC_WAKEUP takes wall-clock epoch milliseconds and wakes the device; repeating
            // alarms are inexact, so the system may shift them to batch deliveries.
            manager.set(AlarmManager.RTC_WAKEUP, alarmEpochTime, sender);
        }
        else {
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmEpochTime, repeatIntervalMillis, sender);
        }
    }
    
    public void setNotificationAlarm(String tag, int id, long alarmEpochTime, String title, String message, String data, boolean sound, int badge)
    {
        // An interval of 0 always schedules a one-shot alarm.
        setNotificationAlarm(tag, id, alarmEpochTime, title, message, data, sound, badge, 0);
    }
    
    public void setNotificationAlarmRepeating(String tag, int id, long alarmEpochTime, String title, String message, String data, boolean sound, int badge, int repeatInterval)
    {
        setNotificationAlarm(tag, id, alarmEpochTime, title, message, data, sound, badge, repeatInterval);
    }
    
    /**
     * アラーム削除（Alarm ID配列指定）
     */
    public void notificationAlarmCancelIds(int[] pushId)
    {
        AlarmManager manager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);        
        // Each id is looked up twice with FLAG_NO_CREATE, once with FLAG_ONE_SHOT for one-shot
        // alarms and once without it for repeating ones, because that flag is part of the match. A
        // miss returns null and is skipped.
        for (int index = 0; index < pushId.length; index++)
        {
            Intent intent = new Intent(mContext, NotificationReceivedActivity.class);        
            PendingIntent sender = PendingIntent.getBroadcast(mContext, pushId[index], intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            if (sender != null) {
                manager.cancel(sender);                                
                sender.cancel();
            }            
            //繰り返し通知の可能性もあるので
            sender = PendingIntent.getBroadcast(mContext, pushId[index], intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT);
            if (sender != null) {
                manager.cancel(sender);                                
                sender.cancel();
            }
        }
    }

    public void notificationAlarmCancel(String tag, int id) {
        // Removes an already shown notification by tag and id; scheduled alarms are not touched.
        android.app.NotificationManager notificationManager = (android.app.NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tag, id);
    }

    
    /* 未対応 */
    public boolean checkNotification(String tag, int id) {
        LogMng.logWarn("Unsupported function. func_name: checkNotification");
        return false;
    }
    public String getNotificationAlarmData(String tag, int id) {
        // Not implemented: logs a warning and always returns an empty string.
        LogMng.logWarn("Unsupported function. func_name: getNotificationAlarmData");
        return "";
    }

    public boolean checkNotificationAlarm(String tag, int id) {
        Intent intent = new Intent(mContext, NotificationReceivedActivity.class);
        // Uses the same two lookups as notificationAlarmCancelIds; tag plays no part, only id
        // matters.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
        if (sender != null) {            
            return true;
        }            
            //繰り返し通知の可能性もあるので
        sender = PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_NO_CREATE);
        if (sender != null) {            
            return true;
        }
        return false;
    }
    /**
     * notificationの削除
     */
    public void notificationCancelAll()
    {
        // Removes every notification this app has shown; pending alarms stay scheduled.
        android.app.NotificationManager manager = (android.app.NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);        
        manager.cancelAll();
    }
}
