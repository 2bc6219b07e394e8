package com.latestapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Working replacement for the maker's internet check: an HTTP request to the check address, which
 * is the system property internet.check.url (Google's address when unset).
 */
public class InternetHelper
{
	public static class PingGoogleTask extends AsyncTask<Context, Void, Boolean>
	{
		public interface OnPingGoogleTask
		{
			void onTaskCompleted(Boolean result);
		}

		private final OnPingGoogleTask listener;

		public PingGoogleTask(OnPingGoogleTask listener)
		{
			this.listener = listener;
		}

		/** True only with a connected active network and a success answer within 3 s. */
		@Override
		protected Boolean doInBackground(Context... contexts)
		{
			ConnectivityManager cm = (ConnectivityManager) contexts[0].getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected())
				return false;
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(
						System.getProperty("internet.check.url", "http://www.google.com/")).openConnection();
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				try
				{
					int code = connection.getResponseCode();
					return code >= 200 && code < 300;
				} finally
				{
					connection.disconnect();
				}
			} catch (IOException e)
			{
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			listener.onTaskCompleted(result);
		}
	}
}
