/*
 * Turns a ban duration in milliseconds into localized hours and minutes appended to a prefix, and
 * shows the result through GameHolder.
 */
package app.game;

import game.ui.cooldown.GameHolder;

public class BanFormatter {
	public static String formatBanMessage(String prefix, long duration) {
		long hourCount = hours(duration);
		long minuteCount;
		// A duration under one minute reads as one minute. For example, 30000 ms gives 0 hours and
		// 0 minutes, so the text says "1 minute".
		if ((minuteCount = minutes(duration)) == 0L && hourCount == 0L) {
			minuteCount = 1L;
		}

		String message = prefix;
		if (hourCount > 0L) {
			message = prefix + (hourCount > 1L ? String.format(Localization.get("ban_hours"), hourCount) : String.format(Localization.get("ban_hour"), hourCount)) + " ";
		}

		return message + (minuteCount == 1L ? String.format(Localization.get("ban_minute"), minuteCount) : String.format(Localization.get("ban_minutes"), minuteCount));
	}

	public static long hours(long duration) {
		return (long)Math.floor((double)(duration / 60000.0F / 60.0F));
	}

	public static long minutes(long duration) {
		return (long)(duration / 60000.0F) % 60L;
	}

	public static void showBanMessage(String message, long duration) {
		message = formatBanMessage(message, duration);
		GameHolder.getInstance().showMessage(message);
	}
}
