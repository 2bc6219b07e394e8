/*
 * Computes display-dependent values once at process start and keeps them in static fields that
 * other classes read and write, such as SHARED_PREFS_NAME, DEFAULT_FB_INTERSTITIAL_ON_START and
 * SET in MainActivity. The screen diagonal selects one of three buckets, at most 6, between 6 and
 * 9, or 9 and above, which set the native ad item size and NativeAdView type. The notification and
 * background counts come from string resources, and the notification count is clamped against the
 * background count.
 */
package com.vellalia.lwprandom;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.ads.NativeAdView;

public class UIApplication extends Application
{
	public static final String LOG_TAG = "LWP_LOG";
	public static int fire_counter = 0;
	public static int TOTAL_NUM_OF_BGDS = 10;
	public static int NUM_OF_NOTIFICATIONS = 5;
	public static DisplayMetrics metrics;
	public static int nativeItemHeight, nativeItemWidth;
	public static boolean SET;
	public static String SHARED_PREFS_NAME = "shared_prefs";
	public static NativeAdView.Type nativeHeight;
	public static String DEFAULT_FB_INTERSTITIAL_ON_START = "yes";
	public static String DEFAULT_FB_INTERSTITIAL_ON_EXIT = "yes";
	public static double screenInches;
	
	@Override
	public void onCreate() {
		super.onCreate();
		screenInches = getScreenSizeInInch();
		metrics = this.getBaseContext().getResources().getDisplayMetrics();
		
		if(screenInches <= 6.0)
		{
			// The integer multiply and divide truncate before the 0.5 is added, so there is no
			// rounding. For example, heightPixels 1920 gives 518400 / 1776 = 291.
			nativeItemHeight = (int) (metrics.heightPixels*270/1776 + 0.5f);
			nativeItemWidth = metrics.widthPixels - (convertDipToPixels(20, this.getApplicationContext()) * 2);
			nativeHeight = NativeAdView.Type.HEIGHT_100;
		}
		else if (screenInches > 6.0 && screenInches < 9.0)
		{
			nativeItemHeight = convertDipToPixels(130, this.getApplicationContext());
			nativeItemWidth = metrics.widthPixels - (convertDipToPixels(20, this.getApplicationContext()) * 2);
			nativeHeight = NativeAdView.Type.HEIGHT_120;
		}
		else 
		{
			nativeItemHeight = convertDipToPixels(180, this.getApplicationContext());
			nativeItemWidth = metrics.widthPixels - (convertDipToPixels(25, this.getApplicationContext()) * 2);
			nativeHeight = NativeAdView.Type.HEIGHT_300;
		}
		// Integer.parseInt throws NumberFormatException if either resource string is not a plain
		// integer.
		NUM_OF_NOTIFICATIONS = Integer.parseInt(getApplicationContext().getResources().getString(R.string.number_of_notifications));
		TOTAL_NUM_OF_BGDS = Integer.parseInt(getApplicationContext().getResources().getString(R.string.totalNumOfBgds));
		// When there are no more backgrounds than notifications, notifications drop to half the
		// backgrounds; for example, 4 backgrounds and 5 notifications give 2.
		if(TOTAL_NUM_OF_BGDS <= NUM_OF_NOTIFICATIONS)
			NUM_OF_NOTIFICATIONS = TOTAL_NUM_OF_BGDS / 2;
		
		
	}
	

	public static int convertDipToPixels(float dips, Context context)
	{
		// Rounds by adding 0.5 before the int cast. For example, density 3.0 and 20 dp give 60.5,
		// which becomes 60.
		return (int) (context.getResources().getDisplayMetrics().density * dips + 0.5f);
	}

	/**
	 * Diagonal in inches, sqrt((w/dpi)² + (h/dpi)²), using the default display's metrics. This is
	 * the same measure MainActivity uses to lock the orientation.
	 */
	double getScreenSizeInInch() {
        WindowManager windowManager = (WindowManager) getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        double wi = (double) width / dens;
        double hi = (double) height / dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        return Math.sqrt(x + y);
    }
}
