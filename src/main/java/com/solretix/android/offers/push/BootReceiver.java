package com.solretix.android.offers.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.solretix.offers.AdManager;

/** Starts the SDK again after the device boots, or when the alarm set after a failed request rings. */
public class BootReceiver extends BroadcastReceiver {

	private static final long RETRY_MS = 30 * 60 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		AdManager.init(context);
	}

	/** Rings once after a while; with repeat, again at that interval. */
	public static void scheduleAlarm(Context context, boolean repeat) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, new Intent(context, BootReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		long first = SystemClock.elapsedRealtime() + RETRY_MS;
		if (repeat) {
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, first, RETRY_MS, operation);
		} else {
			alarms.set(AlarmManager.ELAPSED_REALTIME, first, operation);
		}
	}
}
