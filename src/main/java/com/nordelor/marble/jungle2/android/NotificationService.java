/*
 * Runs as a started Android service that, every 30 seconds from the moment it starts, checks
 * shared preferences and posts a reminder notification once enough whole days have passed since
 * the last one. The timer task reads SHOW_PROMPT, PROMPT_TIME and PROMPT_DAY. It writes the new
 * day step and time back through the editor that onStartCommand creates before it schedules the
 * task.
 */
package com.nordelor.marble.jungle2.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service{
	public static final String SHOW_PROMPT = "lock_hp_prompt";
	public static final String PROMPT_TIME = "prompt_time";
	public static final String PROMPT_DAY = "prompt_day";
	
	/**
	 * PROMPT_DAY indexes this ladder, so the gaps between notifications run 1, 1, 2 and then 2
	 * days for every later one.
	 */
	public static final int DAYS[] = { 1, 1, 2, 2 };   //设置再次提示游戏时的天数
	
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	final void addNotification() {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = this.getString(R.string.app_name) + "!"; 
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = -1;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(this, AndroidLauncher.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		RemoteViews rv = new RemoteViews(this.getPackageName(),
				R.layout.custom);
		notification.contentView = rv;
		notification.contentIntent = contentIntent;
		// Posting with the same id 1 replaces any earlier reminder still showing instead of
		// stacking another.
		notificationManager.notify(1, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	public static boolean has_start = false;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		int ret = super.onStartCommand(intent, flags, startId);
		has_start = true;
		
		sharedPreferences = this.getSharedPreferences(AndroidLauncher.strSharePref, 0);
		editor = sharedPreferences.edit();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				boolean promptEnabled = sharedPreferences.getBoolean(SHOW_PROMPT, false);	
				if (promptEnabled) {
					long curTime = System.currentTimeMillis();
					long startTime = sharedPreferences.getLong(PROMPT_TIME, 0);
					
					if (startTime == 0) {
						editor.putLong(PROMPT_TIME, curTime);
						editor.commit();
						startTime = curTime;
					}
					
					// Counts whole days since PROMPT_TIME, truncated, so 36 hours gives 1.
					int days = (int)((curTime - startTime) / (1000 * 60 * 60 * 24));
					int day = sharedPreferences.getInt(PROMPT_DAY, 0);
					
					if (day < 0) {
						editor.putLong(PROMPT_TIME, curTime);
						editor.commit();
						day = 0;
					}
					
					// Advancing stores the new step and resets PROMPT_TIME, so the next gap is
					// counted from this notification; the cap keeps the index on the last entry.
					if (days >= DAYS[day]) {
						day += 1;
						if (day > DAYS.length - 1)
							day = DAYS.length - 1;
						
						editor.putInt(PROMPT_DAY, day);
						editor.putLong(PROMPT_TIME, curTime);
						editor.commit();
						
						addNotification();
					}
				}
			}

		}, new Date(), 30000);
		
		return ret;
	}
}
