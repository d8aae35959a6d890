/*
 * Holds a Notification with an int id and a title so they travel together; it only stores them and
 * shows nothing itself.
 */
package com.bellevex.pub;

import android.app.Notification;

public class NotificationInfo {

	private int id;
	private Notification notification;
	private String title;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}
	
}
