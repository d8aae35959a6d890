/*
 * Forwards a service's lifecycle calls to a plugin object held as target. Each ServiceProxy method
 * calls invoke on a matching handle kept in CMPluginBridge, passing the target and the call's
 * arguments. Any exception is logged and swallowed, so onStartCommand falls back to 0 and onBind
 * to null.
 */
package com.telnenor.mobile.sdk.config.system;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.telnenor.mobile.sdk.config.system.bridge.CMPluginBridge;

public final class PluginServiceWrapper {
	public ServiceProxy proxy;
	
	public PluginServiceWrapper(ServiceProxy proxy){
		this.proxy = proxy;
	}
	
	public static final class ServiceProxy{
		
		Object target;
		
		public ServiceProxy(Object target){
			this.target = target;
		}
		
		public final int onStartCommand(Intent intent, int flags, int startId){
			int flag = 0;

			try {
				Object object = CMPluginBridge.onStartCommandMethod.invoke(this.target, intent, flags, startId);
				
		        // A null or non-Integer result throws here, and the catch leaves the flag at 0.
		        flag = (Integer) object;
			} catch (Exception e) {
	            Log.e("PluginServiceContext", "invoke onStartCommand error", e);
	        }
			
			return flag;

		}
		
		public final IBinder onBind(Intent intent){
			IBinder b = null;

			try {
				Object object = CMPluginBridge.onBindMethod.invoke(this.target, intent);
				
		        // A result that is not an IBinder throws here and is caught, so null is returned.
		        b = (IBinder) object;
			} catch (Exception e) {
	            Log.e("PluginServiceContext", "invoke onBind error", e);
	        }
			
			return b;

		}
		
		public final void onCreate(){
			try {
				CMPluginBridge.onCreateMethod.invoke(this.target);
			} catch (Exception e) {
	            Log.e("PluginServiceContext", "invoke onCreate error", e);
	        }
		}
		
		/**
		 * Hands the real Service to the target so that the plugin object can use it.
		 */
		public final void attachService(Service service) {
			try{
				CMPluginBridge.attachServiceMethod.invoke(this.target, service);
			}catch(Exception e){
				Log.e("PluginServiceContext", "invoke onDestroy error", e);
			}
		}

		public final void onDestroy(){
			try{
				CMPluginBridge.onDestroyMethod.invoke(this.target);
			}catch(Exception e){
				Log.e("PluginServiceContext", "invoke onDestroy error", e);
			}
		}
	}
}
