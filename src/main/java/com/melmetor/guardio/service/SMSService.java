/*
 * Runs a started Android service that takes SMS requests as local broadcasts, passes them to one
 * SmsQueue together with shared sent and delivered PendingIntents, and shows the system's send and
 * delivery results as toasts. onCreate registers the command receiver and both report receivers;
 * onDestroy removes them. onStartCommand either raises an ongoing foreground notification or stops
 * the service. The queue and both PendingIntents are built on first use and then reused by every
 * later command.
 */
package com.melmetor.guardio.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lib.shared.core.config.AppConfig;

import com.melmetor.guardio.R;
import com.melmetor.guardio.activities.BaseActivity;
import com.melmetor.guardio.helpers.SmsQueue;

public class SMSService extends Service {

	private final String tag = SMSService.class.getSimpleName();

	/**
	 * Id last passed to startForeground; it starts at 0, so the first foreground call cancels
	 * notification 0 before recording 1001.
	 */
	private int foregroundNotificationId;
	/**
	 * These action strings serve both as the PendingIntent actions and as the report receivers'
	 * filters, so each pair must stay identical.
	 */
	private static String sentIntentAction = "SMS_SERVICE_SENT_INTENT";
	private static String deliveredIntentAction = "SMS_SERVICE_DELIVERED_INTENT";
	private PendingIntent sentPendingIntent;
	private PendingIntent deliveredPendingIntent;
	private SmsQueue smsQueue;

	/**
	 * Turns the send result code into a toast: RESULT_OK gives the sent text, radio off, null PDU
	 * and no service give the failed text, generic failure asks to try again, and any other code
	 * returns with no toast.
	 */
	private BroadcastReceiver sentReceiver = new BroadcastReceiver() {

		@Override public void onReceive(Context context, Intent intent) {
			String message = "";
			switch (getResultCode()) {
				case Activity.RESULT_OK: message = getString(R.string.sms_send_info);
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE: message = getString(R.string.sms_send_failed);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE: message = getString(R.string.sms_send_failed_try_again);
					break;
				default: return;
			}
			showToast(message);
		}
	};

	/**
	 * Only RESULT_OK and RESULT_CANCELED produce a toast; every other delivery result code is
	 * ignored.
	 */
	private BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {

		@Override public void onReceive(Context context, Intent intent) {
			String message;
			switch (getResultCode()) {
				case Activity.RESULT_OK: message = getString(R.string.sms_delivered);
					break;
				case Activity.RESULT_CANCELED: message = getString(R.string.sms_send_delivery_failed);
					break;
				default: return;
			}
			showToast(message);
		}
	};

	private BroadcastReceiver commandReceiver = new BroadcastReceiver() {

		@Override public void onReceive(Context context, Intent intent) {

			try {
				String action = intent.getAction();
				if (TextUtils.isEmpty(action)) return;

				if (action.equals(AppConfig.ACTION_SEND_SMS)) {
					String callerId = intent.getStringExtra(AppConfig.EXTRA_CALLER_ID);
					String command = intent.getStringExtra(AppConfig.EXTRA_MESSAGE);
					String pin = intent.getStringExtra(AppConfig.EXTRA_COMMAND);
					// When the extra is missing, urgent defaults to true and the message goes
					// through sendOrQueue.
					boolean urgent = intent.getBooleanExtra(AppConfig.EXTRA_TEMP, true);
					// All three of PIN, caller id and command must be non-empty, or the
					// request is dropped without any feedback.
					if (!TextUtils.isEmpty(pin) && !TextUtils.isEmpty(callerId) && !TextUtils.isEmpty(command)) {
						Log.d(tag, "SMS added to queue");
						// The recipient is read from the static BaseActivity.currentRecipient when
						// the broadcast arrives, not carried in the intent.
						if (!urgent) getSmsQueue().sendOrQueueWithFlag(callerId, command, context, false, pin, BaseActivity.currentRecipient, getSentPendingIntent(), getDeliveredPendingIntent());
						else getSmsQueue().sendOrQueue(callerId, command, context, pin, BaseActivity.currentRecipient, getSentPendingIntent(), getDeliveredPendingIntent());
					}
				} else if (action.equals(AppConfig.ACTION_SEND_NEXT)) getSmsQueue().sendNextQueued(getSentPendingIntent(), getDeliveredPendingIntent());
				else if (action.equals(AppConfig.ACTION_MARK_IDLE)) getSmsQueue().markIdle();
				else if (action.equals(AppConfig.ACTION_CLEAR_QUEUE)) getSmsQueue().clearQueue();
			} catch (Exception e) {
				// Any exception from the queue is logged and swallowed here, so one bad command
				// cannot escape onReceive.
				Log.e(tag, "Unexpected error occurred...", e);
			}

		}
	};

	/**
	 * Returning null means clients can only start this service, never bind to it.
	 */
	@Override public IBinder onBind(Intent intent) {return null;}

	@Override public void onCreate() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.ACTION_SEND_SMS);
		filter.addAction(AppConfig.ACTION_SEND_NEXT);
		filter.addAction(AppConfig.ACTION_CLEAR_QUEUE);
		filter.addAction(AppConfig.ACTION_MARK_IDLE);
		// Commands, sent reports and delivered reports each have their own receiver; onDestroy
		// unregisters all three. The reports come from the system through the PendingIntents, so
		// they are registered on the context, not on LocalBroadcastManager, and not exported, so
		// other apps can't send them.
		LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, filter);
		ContextCompat.registerReceiver(this, sentReceiver, new IntentFilter(sentIntentAction), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, deliveredReceiver, new IntentFilter(deliveredIntentAction), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
		unregisterReceiver(sentReceiver);
		unregisterReceiver(deliveredReceiver);
		super.onDestroy();
	}

	// Without an action the service is started in the foreground
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		if (intent == null || (action = intent.getAction()) == null) {
			startForegroundNotification();
			// START_NOT_STICKY keeps the system from recreating the service after its process is
			// killed until something starts it again.
			return START_NOT_STICKY;
		}
		switch (action) {
			case "ACTION_START_FOREGROUND_SMS_SERVICE": startForegroundNotification(); break;
			// Actions other than these two leave the service as it is and just return.
			case "ACTION_STOP_FOREGROUND_SMS_SERVICE": stopForegroundService();
		}
		return START_NOT_STICKY;
	}
	private SmsQueue getSmsQueue() {
		// One queue per service instance, so queued messages live only as long as this service
		// object.
		if (smsQueue == null) smsQueue = new SmsQueue();
		return smsQueue;
	}

	private PendingIntent getSentPendingIntent() {
		if (sentPendingIntent == null) {
			// Request code 0 with this action intent; FLAG_IMMUTABLE keeps the system from
			// altering the intent, and caching the result avoids looking it up for every message.
			sentPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(sentIntentAction), PendingIntent.FLAG_IMMUTABLE);
		}
		return sentPendingIntent;
	}

	private PendingIntent getDeliveredPendingIntent() {
		if (deliveredPendingIntent == null) {
			deliveredPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(deliveredIntentAction), PendingIntent.FLAG_IMMUTABLE);
		}
		return deliveredPendingIntent;
	}

	private void showToast(final String message) {
		if (TextUtils.isEmpty(message)) return;
		// Posting to the main looper ensures the toast is created on the UI thread whichever
		// thread calls showToast.
		new Handler(getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show());
	}

	private static NotificationCompat.Builder createNotificationBuilder(Context context) {
		NotificationCompat.Builder builder;
		// From Android O a notification needs a channel, so the channel is ensured first; older
		// versions use the builder without a channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel(context);
			builder = new NotificationCompat.Builder(context, "com.melmetor.guardio.CHANNEL_SMS_SERVICE");
		} else {
			builder = new NotificationCompat.Builder(context);
		}
		return builder;
	}

	@TargetApi(Build.VERSION_CODES.O)
	private static void createNotificationChannel(Context context) {
		final String name = context.getString(R.string.app_name);
		// Low importance lets the ongoing notification appear without sound.
		final int important = NotificationManager.IMPORTANCE_LOW;
		final String description = context.getString(R.string.sms_service_info);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			NotificationChannel channel = notificationManager.getNotificationChannel("com.melmetor.guardio.CHANNEL_SMS_SERVICE");
			// The channel is only created when missing, so later changes to its name or
			// description here do not reach a channel that already exists.
			if (channel == null) {
				channel = new NotificationChannel("com.melmetor.guardio.CHANNEL_SMS_SERVICE", name, important);
				channel.setDescription(description);
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

	private void startForegroundNotification() {
		Service target = this;
		showForegroundNotification(target);
	}

	private void showForegroundNotification(Service service) {
		if (service == null) return;
		NotificationCompat.Builder builder = createNotificationBuilder(service);
		builder.setSmallIcon(R.drawable.logo_noname);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_big_shadow));
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(getString(R.string.sms_service_info));
		builder.setOngoing(true);
		// The fixed id 1001 means repeated starts replace one notification rather than adding new
		// ones.
		service.startForeground(1001, builder.build());
		// Removes a notification left under an earlier id so only the current one stays visible.
		if (1001 != foregroundNotificationId) {
			NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) manager.cancel(foregroundNotificationId);
		}
		foregroundNotificationId = 1001;
	}

	private void stopForegroundService() {
		// Passing true also removes the notification; stopSelf then ends the service, which leads
		// to onDestroy unregistering all three receivers.
		stopForeground(true);
		stopSelf();
	}
}
