/*
 * Builds Android notification channels under fixed IDs, each taking only the user-visible name and
 * an importance set here, plus a lookup for the pending-invitation channel and a one-shot
 * vibration. A created channel object is not registered until it is passed to
 * NotificationManager.createNotificationChannel, and findPendingInvitationChannel returns null
 * before that.
 */
package se.elvivel.android.communication.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.VibrationEffect;

public abstract class NotificationChannels {

	public static NotificationChannel findPendingInvitationChannel(
			NotificationManager notificationManager) {
		return notificationManager.getNotificationChannel(
				"pending-invitation-reminder");
	}

	public static NotificationChannel createPendingInvitationChannel(
			String userfriendlyString) {
		return new NotificationChannel(
				"pending-invitation-reminder",
				userfriendlyString,
				NotificationManager.IMPORTANCE_DEFAULT);
	}

	public static NotificationChannel createTipsAndNewsChannel(
			String userfriendlyString) {
		return new NotificationChannel(
				"TipsAndNews",
				userfriendlyString,
				NotificationManager.IMPORTANCE_DEFAULT);
	}

	/**
	 * The only channel here with IMPORTANCE_HIGH; the other three use IMPORTANCE_DEFAULT.
	 */
	public static NotificationChannel createMessagesRemindersChannel(
			String userfriendlyString) {
		return new NotificationChannel(
				"messages-reminders",
				userfriendlyString,
				NotificationManager.IMPORTANCE_HIGH);
	}

	public static NotificationChannel createSuggestionChannel(
			String userfriendlyString) {
		return new NotificationChannel(
				"notification-suggestion",
				userfriendlyString,
				NotificationManager.IMPORTANCE_DEFAULT);
	}

	/**
	 * timing is in milliseconds; 10 is the amplitude on Android's 1 to 255 scale.
	 */
	public static VibrationEffect createVibration(long timing) {
		return VibrationEffect.createOneShot(timing, 10);
	}

}
