/*
 * Builds a notification that clears itself when tapped, draws its body from the remote_view layout
 * and opens DefaultActivity on tap; all of it is set up in the constructor.
 */
package com.bellevex.pub;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bellevex.R;
import com.bellevex.smile.DefaultActivity;

public class NotificationBean extends Notification {
	
	private Context context;
	
	public NotificationBean(Context context, int iconId, CharSequence tickerText, long when) {
		super(iconId, tickerText, when);

		this.context = context;
		
		layoutNotification(iconId);
	}

	private void layoutNotification(int iconId) {

		this.flags = Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.remote_view);
		
		this.contentView = contentView;

		Intent intent = new Intent(context, DefaultActivity.class);
		// If DefaultActivity is already in the task, the activities above it are closed instead of
		// a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.contentIntent = contentIntent;
	}

}
