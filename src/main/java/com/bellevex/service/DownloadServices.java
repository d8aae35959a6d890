/*
 * Runs each download on its own Download thread and brings every result back to the main thread
 * through handler, which alone updates the notification and starts activities. onStartCommand
 * builds a NotificationInfo, shows it at 0% and starts the thread. The thread posts MSG_PROGRESS
 * for each change of percent, then MSG_DONE or MSG_FAILED, and that last message stops the service
 * for its own startId.
 */
package com.bellevex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bellevex.R;
import com.bellevex.pub.NotificationBean;
import com.bellevex.pub.NotificationInfo;
import com.bellevex.tool.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file named by the "url" extra to smile/download, showing "name NN%" and a
 * progress bar in the notification with the "notifyId" extra, then opens the package installer
 * on it. A failed download removes the notification.
 */
public class DownloadServices extends Service {

	private static final int MSG_PROGRESS = 1;
	private static final int MSG_DONE = 2;
	private static final int MSG_FAILED = 3;

	private NotificationManager notificationManager;

	/**
	 * Runs on the main thread; msg.obj is the Download that sent the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Download download = (Download) msg.obj;
			switch (msg.what) {
			case MSG_PROGRESS:
				showProgress(download.info, msg.arg1);
				break;
			case MSG_DONE:
				notificationManager.cancel(download.info.getId());
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(download.file), "application/vnd.android.package-archive");
				// Needed because startActivity is called from a Service, which has no task of its
				// own.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				// stopSelf(startId) ends the service only when this is the latest start request,
				// so a download started later keeps it running.
				stopSelf(download.startId);
				break;
			case MSG_FAILED:
				notificationManager.cancel(download.info.getId());
				stopSelf(download.startId);
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		String url = intent.getStringExtra("url");
		// The text after the last slash names both the notification and the saved file, e.g. a url
		// ending in /files/app.apk gives app.apk; with no slash lastIndexOf is -1 and the whole
		// url is used.
		String fileName = url.substring(url.lastIndexOf("/") + 1);

		NotificationInfo info = new NotificationInfo();
		info.setId(intent.getIntExtra("notifyId", 0));
		info.setTitle(fileName);
		info.setNotification(new NotificationBean(this, android.R.drawable.stat_sys_download,
				"正在下载 " + fileName, System.currentTimeMillis()));
		showProgress(info, 0);

		File dir = new File(StorageUtil.getStoragePath() + "/smile/download");
		new Download(url, new File(dir, fileName), info, startId).start();
		return START_NOT_STICKY;
	}

	private void showProgress(NotificationInfo info, int percent) {
		Notification notification = info.getNotification();
		notification.contentView.setTextViewText(R.id.notify_text, info.getTitle() + " " + percent + "%");
		notification.contentView.setProgressBar(R.id.notify_progress, 100, percent, false);
		notificationManager.notify(info.getId(), notification);
	}

	/**
	 * Copies the body of url into file, reporting each new whole percent. When the server gives
	 * no length, the percent stays 0 until the end.
	 */
	private class Download extends Thread {

		String url;
		File file;
		NotificationInfo info;
		int startId;

		Download(String url, File file, NotificationInfo info, int startId) {
			this.url = url;
			this.file = file;
			this.info = info;
			this.startId = startId;
		}

		@Override
		public void run() {
			try {
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					// getContentLength is -1 when the server sends no length, which makes the
					// percent below compute to 0 on every read.
					long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						int lastPercent = 0;
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
							done += count;
							// done is a long, so done * 100 cannot overflow for files past about
							// 21 MB; e.g. 8192 of 200000 bytes gives 819200 / 200000 = 4%.
							int percent = total > 0 ? (int) (done * 100 / total) : 0;
							// Only a change of whole percent posts a message, so a large file
							// sends at most about 100 updates rather than one per buffer.
							if (percent != lastPercent) {
								lastPercent = percent;
								handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, percent, 0, this));
							}
						}
					} finally {
						out.close();
						in.close();
					}
				} finally {
					conn.disconnect();
				}
				// Sent only after both streams and the connection are closed, so the file is
				// complete when the installer opens it.
				handler.sendMessage(handler.obtainMessage(MSG_DONE, this));
			} catch (Exception e) {
				// Any failure, such as an error status thrown by getInputStream, removes the
				// notification and opens nothing.
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(MSG_FAILED, this));
			}
		}
	}

}
