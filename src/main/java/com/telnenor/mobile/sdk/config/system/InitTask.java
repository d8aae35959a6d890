/*
 * Runs the owner's plugin initialization on a background thread. Before it starts, onPreExecute
 * stores the application on the owner. doInBackground calls the owner's init. Afterwards
 * onPostExecute tells the owner's listener, if one is set, whether loadStatus ended as COMPLETED.
 */
package com.telnenor.mobile.sdk.config.system;

import android.app.Application;
import android.os.AsyncTask;

import com.telnenor.mobile.sdk.MMUSDK;

final class InitTask extends AsyncTask<Object, Object, Boolean> {

	final MMUSDKImpl owner;
	final Application application;
	
	InitTask(MMUSDKImpl owner, Application application) {
		this.owner = owner;
		this.application = application;
	}

	@Override
	protected final Boolean doInBackground(Object... params) {
		// Through init, so the load itself holds the lock that init and initAsync share.
		this.owner.init(this.application);
		
		// The result is always true; success is read from the owner's loadStatus instead.
		return true;
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		if(this.owner.initListener!=null){
			this.owner.initListener.onComplete(this.owner.loadStatus==MMUSDK.PLUGIN_LOAD_STATUS.COMPLETED);
		}
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		
		this.owner.application = this.application;
	}
}
