package com.latestapp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the maker's ad helper: no ad network is reached here, so no interstitial is
 * ever shown, the banner is a placeholder and the native ads are placeholder ads.
 */
public class AdHelper
{
	public static final int LOAD_ALL = 0;
	public static boolean isInterstitialDisplayed = false;

	private static AdHelper instance;
	private Context context;
	private final List<Object> nativeAds = new ArrayList<Object>();

	public interface AdsListener
	{
		void nativeListen();
	}

	/** One helper for the app; it keeps the latest context it was given. */
	public static AdHelper getInstance(Context context)
	{
		if (instance == null)
			instance = new AdHelper();
		instance.context = context;
		return instance;
	}

	public void loadStartInterstitial() {}

	public void showStartInterstitial() {}

	public void showInterstitalForActionName(String actionName) {}

	public void onReload(int what) {}

	public void onStop() {}

	public void addBanner(RelativeLayout holder)
	{
		TextView banner = new TextView(context);
		banner.setText("Banner ad (stand-in)");
		banner.setBackgroundColor(Color.LTGRAY);
		holder.addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (50 * context.getResources().getDisplayMetrics().density)));
	}

	/** Serves count placeholder ads, then tells the listener on the main thread. */
	public void initializeNativeAds(int count, final AdsListener listener)
	{
		nativeAds.clear();
		for (int i = 1; i <= count; i++)
			nativeAds.add(new NativeAd("Stand-in ad " + i, "A placeholder for a served native ad.",
					"Sponsored (stand-in)", "Open", "about:blank"));
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.nativeListen();
			}
		});
	}

	public List<Object> getNativeAds()
	{
		return nativeAds;
	}

	/** No exit ad can be shown, so the activity that asked is finished at once. */
	public void showAppExitInterstitial()
	{
		if (context instanceof Activity)
			((Activity) context).finish();
	}
}
