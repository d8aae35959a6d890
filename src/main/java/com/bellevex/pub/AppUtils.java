/*
 * Static helpers with no shared state: two read the version of one fixed installed package through
 * the PackageManager, and one posts a URL-encoded form and returns the response body as text.
 * Failures are logged under the tag msg and become a default return value instead of being thrown.
 */
package com.bellevex.pub;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppUtils {

	/**
	 * Looks up the package named "com.bellevex", not context.getPackageName(). Returns -1 when no
	 * package has that name.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = -1;
		
		try{
			versionCode = context.getPackageManager().getPackageInfo(
					"com.bellevex", 0).versionCode;
		}
		catch(PackageManager.NameNotFoundException e){
			Log.e("msg", String.valueOf(e.getMessage()));
		}
		
		Log.d("verCode", "" + versionCode);
		return versionCode;
	}
	
	public static String getVersionName(Context context) {
		// The empty string is what callers get when the package lookup throws.
		String versionName = "";
		
		try{
			versionName = context.getPackageManager().getPackageInfo(
					"com.bellevex", 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e){
			Log.e("msg", String.valueOf(e.getMessage()));
		}
		
		return versionName;
	}
	
	/**
	 * Each call builds its own client, sends the pairs as a UTF-8 form body and joins the response
	 * lines with no separator, so a body of a, newline, b comes back as ab. An empty builder means
	 * the response had no entity; null means an exception was caught.
	 */
	public static StringBuilder postForm(List<NameValuePair> valuePairs, String url) {
		StringBuilder data = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			data = new StringBuilder();

			HttpEntity entity = new UrlEncodedFormEntity(valuePairs, "UTF-8");
			post.setEntity(entity);

			HttpResponse response = client.execute(post);
			HttpEntity responseEntity = response.getEntity();
			if (null != responseEntity) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(responseEntity.getContent()));
				String line = reader.readLine();
				while(line != null){
					data.append(line);
					line = reader.readLine();
				}
			}
			
		} catch (Exception e) {
			Log.e("msg", String.valueOf(e.getMessage()));
			return null;
		}
		finally{
			try{
				client.getConnectionManager().shutdown();
			}
			catch(Exception e){
				Log.e("msg", String.valueOf(e.getMessage()));
			}
		}
		
		return data;
	}
}
