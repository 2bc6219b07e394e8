/*
 * Drives the main screen: a four-second loading overlay, after which AdHelper shows the start
 * interstitial and adds banner and native ads, plus buttons to set the live wallpaper, browse the
 * publisher's store listing, share and rate. onCreate fixes the orientation, runs first-launch
 * setup and inflates the layout, and it must call initializeViews before setLoading, which uses
 * those views. A connectivity ping then drives a rateCounter kept in SharedPreferences, which
 * decides when the rate dialog appears; the dialog and the Rate button both write that counter.
 * The set and backPressed flags carry state between the touch, resume, back and timer callbacks.
 */
package com.vellalia.lwprandom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.latestapp.util.AdHelper;
import com.latestapp.util.InternetHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnTouchListener, AdHelper.AdsListener
{

	RelativeLayout BannerLayout, btnRate, btnMoreLWP, btnSetLWP, loadingApp,
			btnShare;

	Intent intent;
	boolean set = false;
	private TextView txtProgress;
	private ProgressBar progressBar;
	private int pStatus = 0;

	int orientation;
	int rateCounter;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	TextView txtAppTitle, txtLWPSufix;

	/**
	 * Asks the user to rate the app. Opening the store marks rateCounter as 100, which is above
	 * the limit of 3 checked in the ping listener, so the prompt never returns. If both the market
	 * URI and the web URL fail, the counter is reset to 1, and the next successful ping shows the
	 * dialog again.
	 */
	void displayRateDialog()
	{ // rating dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.rta_dialog_title);
		builder.setMessage(R.string.rta_dialog_message);
		builder.setPositiveButton(R.string.rta_dialog_ok,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							// Tries the store app's market scheme first. ActivityNotFoundException
							// drops through to the web URL below.
							intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+ getPackageName()));
							startActivity(intent);
							editor.putInt("rateCounter", 100);
							editor.commit();
							return;

						} catch (android.content.ActivityNotFoundException anfe)
						{
							try
							{
								intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id="
												+ getPackageName()));
								startActivity(intent);
								editor.putInt("rateCounter", 100);
								editor.commit();
								return;

							} catch (Exception e)
							{
								Toast.makeText(getApplicationContext(), getString(R.string.rating_error),
												Toast.LENGTH_SHORT).show();
								editor.putInt("rateCounter", 1);
								editor.commit();
							}
						}
					}
				});
		builder.setNeutralButton(R.string.rta_dialog_cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						return;
					}
				});
		builder.create().show();
	}

	public boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Runs after the InternetHelper ping. Only a true result touches the counter. Trace from 0:
	 * first run stores 1 with no dialog, second shows the dialog and stores 2, third stores 3,
	 * fourth shows the dialog and stores 4, and later runs skip the block.
	 */
	public InternetHelper.PingGoogleTask.OnPingGoogleTask listener = new InternetHelper.PingGoogleTask.OnPingGoogleTask()
	{
		@Override
		public void onTaskCompleted(Boolean result)
		{
			if (result)
			{
				rateCounter = prefs.getInt("rateCounter", 0);
				if (rateCounter <= 3)
				{
					if (rateCounter == 1 || rateCounter == 3)
					{
						displayRateDialog();
					}
					// The increment is written right after show() returns, before the user
					// answers. A later button press that writes 100 or 1 therefore overrides it.
					editor = prefs.edit();
					editor.putInt("rateCounter", ++rateCounter);
					editor.commit();
				}
			}
		}
	};

	/**
	 * The empty click listener makes the overlay consume taps, so the buttons under it cannot be
	 * pressed while it is visible.
	 */
	public void setLoading() {
		loadingApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){}
        });
		new CountDownTimer(4000, 40)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Maps elapsed time to a percentage. For example, millisUntilFinished 2000 gives
				// |2000 - 4000| / 40 = 50, shown as "50 %". The first tick reads 0.
				pStatus = Math.abs((int) millisUntilFinished - 4000) / 40;
                progressBar.setProgress(pStatus);
                String status = pStatus + " %";
                txtProgress.setText(status);
			}

			@Override
			public void onFinish()
			{
				// Back may already have triggered the exit interstitial. In that case the start
				// ad, overlay removal, native ads and banner are all skipped.
				if (!backPressed)
				{
					AdHelper.getInstance(MainActivity.this).showStartInterstitial();
					loadingApp.setVisibility(View.INVISIBLE);
					// Requests one native ad with this activity as listener; nativeListen is
					// called back to render it.
					AdHelper.getInstance(MainActivity.this).initializeNativeAds(1, MainActivity.this);
					AdHelper.getInstance(MainActivity.this).addBanner(BannerLayout);
				}	
				
			}
		}.start();
	}

	public boolean prviPut;
	boolean backPressed = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		backPressed = false;
		DisplayMetrics metrics = this.getBaseContext().getResources().getDisplayMetrics();
		// Screen diagonal in inches. For example, 1080x1920 at 480 dpi gives sqrt(4852800) / 480 ≈
		// 4.59, so the screen is locked to portrait.
		double screenInches = Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi; 

		if(screenInches < 6.0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		// 0 when the screen is taller than wide, otherwise 1.
		if(metrics.widthPixels<metrics.heightPixels) orientation=0;
    	else orientation=1;
	
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		netInfo = cm.getActiveNetworkInfo();
		
		prefs = getSharedPreferences(UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
		// "PrviPut" defaults to true, so only the first launch starts the alarm. UIApplication.SET
		// receives the value before it is cleared, so it is true only on that launch.
		prviPut = prefs.getBoolean("PrviPut", true);
		UIApplication.SET = prviPut;
		if (prviPut)
		{
			AlarmService alarm = new AlarmService(this);
			alarm.startAlarm();
			prviPut = false;
			editor.putBoolean("PrviPut", prviPut);
			editor.commit();
			editor.apply();
		}
		// Window features must be requested before setContentView, so this order cannot change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		// Needs the inflated layout, and setLoading relies on the views it finds.
		initializeViews();
		AdHelper.getInstance(this).loadStartInterstitial();
		setLoading();

		txtAppTitle = findViewById(R.id.txtAppTitle);
        txtAppTitle.setText(getString(R.string.main_title).toUpperCase());

        txtLWPSufix = findViewById(R.id.txtLWPSufix);
        // Layouts without a separate suffix view get the suffix appended to the title instead.
        if(txtLWPSufix != null)
        	txtLWPSufix.setText(getString(R.string.lwp_sufix).toUpperCase());
        else
	        txtAppTitle.setText(getString(R.string.main_title).toUpperCase() + " " + getString(R.string.lwp_sufix).toUpperCase());
		
	    // Without a start interstitial the ping runs at once. Otherwise it waits 6 s and pings
	    // only when AdHelper reports no interstitial on screen, so the rate prompt is not started
	    // over the ad.
	    if(!UIApplication.DEFAULT_FB_INTERSTITIAL_ON_START.equalsIgnoreCase("yes"))
	    	new InternetHelper.PingGoogleTask(listener).execute(getApplicationContext());
	    else
	    	new CountDownTimer(6000, 1000)
	    {
	    	@Override
	    	public void onTick(long millisUntilFinished){}

	    	@Override
	    	public void onFinish()
	    	{
	    		if(!AdHelper.isInterstitialDisplayed)
		    		new InternetHelper.PingGoogleTask(listener).execute(getApplicationContext());
	    	}
	    }.start();
	}

	LinearLayout nativeAdHolder;
	RelativeLayout nativeAdLayout;
	NetworkInfo netInfo;

	/**
	 * Renders the first ad from AdHelper's native list into native_container. It is reached from
	 * nativeListen, so that list must hold at least one ad when it runs.
	 */
	@SuppressWarnings("deprecation")
	public void setupNativeAds() {
	    NativeAd nativeAd = (NativeAd) AdHelper.getInstance(this).getNativeAds().get(0);
		    
	    nativeAdHolder.removeAllViews();
		    
	    LayoutInflater inflater = LayoutInflater.from(this);
	    // Inflated with attachToRoot false and then added explicitly, so the holder's layout
	    // params apply without attaching the view twice.
	    RelativeLayout adView = (RelativeLayout) inflater.inflate(R.layout.native_layout, nativeAdHolder, false);
		    
	    nativeAdHolder.addView(adView);
		    
	    ImageView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
	    TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
	    TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
	    TextView nativeAdSocialContext = adView.findViewById(R.id.socialContent);
	    Button nativeAdCallToAction = adView.findViewById(R.id.nativeAdButton);
	    RelativeLayout mustViewLayout = adView.findViewById(R.id.rlMustViewHolder);
		    
	    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
	    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
	    nativeAdTitle.setText(nativeAd.getAdTitle());
	    nativeAdBody.setText(nativeAd.getAdBody());
		    
	    NativeAd.Image adIcon = nativeAd.getAdIcon();	
	    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);		    
	    // Only the title, the call-to-action button and the icon respond to taps; the body and
	    // social text are not registered.
	    List<View> clickableViews = new ArrayList<View>();
	    clickableViews.add(nativeAdTitle);
	    clickableViews.add(nativeAdCallToAction);
	    clickableViews.add(nativeAdIcon);
		    
	    nativeAd.registerViewForInteraction(adView, clickableViews);
	    View mustView = new AdChoicesView(this, nativeAd, true);
	    if (mustView != null) {
	    	// The AdChoices badge replaces any earlier one in its holder, so repeated renders do
	    	// not stack badges.
	    	mustViewLayout.removeAllViews();
            mustViewLayout.addView(mustView);
          }
	}
	
	/**
	 * Binds the views from R.layout.main, so it must run after setContentView. All four buttons
	 * share this activity as touch listener, and onTouch tells them apart by id.
	 */
	public void initializeViews()
	{
		loadingApp = findViewById(R.id.loading);
		 txtProgress = findViewById(R.id.txtProgress);
        progressBar = findViewById(R.id.progressBar);

		BannerLayout = findViewById(R.id.rlAdViewHolder);
		nativeAdHolder = findViewById(R.id.native_container);

		btnShare = findViewById(R.id.btnShare);
		btnRate = findViewById(R.id.btnRate);
		btnMoreLWP = findViewById(R.id.btnMoreLWP);
		btnSetLWP = findViewById(R.id.btnSetLWP);

		btnShare.setOnTouchListener(this);
		btnRate.setOnTouchListener(this);
		btnMoreLWP.setOnTouchListener(this);
		btnSetLWP.setOnTouchListener(this);

		nativeAdLayout = findViewById(R.id.nativeAdLayout);
	}

	void goToLWPPreview()
	{
		// On API 16 and later the system preview opens with WallpaperActivity preselected. Older
		// versions get an instruction toast and the generic live-wallpaper chooser.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			Intent goToNextActivity = new Intent(
					WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			goToNextActivity.putExtra(
					WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(getApplicationContext(),
							WallpaperActivity.class));
			try
			{
				startActivity(goToNextActivity);
			} catch (ActivityNotFoundException e)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.loading_lwp_error),Toast.LENGTH_SHORT).show();
			}
		} else
		{
			
			Toast myToast = Toast.makeText(getApplicationContext(),
					getString(R.string.message1)
							+ "'" + getString(R.string.app_name) + "'" + getString(R.string.message2),
					Toast.LENGTH_LONG);
			myToast.show();
			Intent goToNextActivity = new Intent(
					WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			try
			{
				startActivity(goToNextActivity);
			} catch (ActivityNotFoundException e)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.loading_lwp_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Ads are reloaded on every resume. When set is true, the user came back from the
		// wallpaper preview, so the "onSetLWP" interstitial is shown and the flag is cleared to
		// fire once per press.
		AdHelper.getInstance(this).onReload(AdHelper.LOAD_ALL);
		if (set) {
			AdHelper.getInstance(this).showInterstitalForActionName("onSetLWP");
			set = false;
		}
	}
	
	@Override
	public void onStop() {
		AdHelper.getInstance(this).onStop();
		super.onStop();
	}
	
	@Override
	public void onBackPressed()
	{
		// The flag stops a pending loading timer from showing the start ad. super is not called,
		// so what happens on back is left to AdHelper's exit interstitial.
		backPressed = true;
		AdHelper.getInstance(this).showAppExitInterstitial();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		// ACTION_DOWN swaps in the pressed drawable and ACTION_UP restores it and runs the action.
		// Returning true for DOWN is what makes the view receive the later UP; all other actions
		// return false.
		switch (event.getAction())
		{

		case MotionEvent.ACTION_DOWN:
			switch (v.getId())
			{
			case R.id.btnSetLWP:
				btnSetLWP.setBackgroundResource(R.drawable.btntap);
				break;
			case R.id.btnMoreLWP:
				btnMoreLWP.setBackgroundResource(R.drawable.btntap);
				break;
			case R.id.btnShare:
				btnShare.setBackgroundResource(R.drawable.btntap);
				break;
			case R.id.btnRate:
				btnRate.setBackgroundResource(R.drawable.btntap);
				break;
			}
			break;

		case MotionEvent.ACTION_UP:
			switch (v.getId())
			{

			case R.id.btnSetLWP:
				btnSetLWP.setBackgroundResource(R.drawable.btn);
				set = true;
				goToLWPPreview();
				break;

			case R.id.btnMoreLWP:
				btnMoreLWP.setBackgroundResource(R.drawable.btn);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The publisher search uses the market scheme first and falls back to the web URL
				// on the same intent. A toast appears only if both fail.
				intent.setData(Uri.parse("market://search?q=pub:"+getString(R.string.moreLWPsChannelName)));
				try
				{
					startActivity(intent);
				} catch (Exception e)
				{
					try
					{
						intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:"+getString(R.string.moreLWPsChannelName)));
						startActivity(intent);
					} catch (Exception e1)
					{
						Toast.makeText(getApplicationContext(),
								getString(R.string.gp_error),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case R.id.btnShare:
				btnShare.setBackgroundResource(R.drawable.btn);
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"http://play.google.com/store/apps/details?id="
										+ getPackageName());
				sendIntent.setType("text/plain");
				try
				{
					startActivity(Intent.createChooser(sendIntent, null));
				} catch (Exception e)
				{
					Toast.makeText(getApplicationContext(),
							getString(R.string.share_error), Toast.LENGTH_SHORT).show();
				}
				break;

			// Writes the same counter as the rate dialog: 100 on success, 1 if both URIs fail.
			// Unlike the dialog, this failure shows no toast.
			case R.id.btnRate:
				btnRate.setBackgroundResource(R.drawable.btn);
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + getPackageName())));
					editor.putInt("rateCounter", 100);
					editor.commit();
					return true;

				} catch (android.content.ActivityNotFoundException anfe)
				{
					try
					{
						intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ getPackageName()));
						startActivity(intent);
						editor.putInt("rateCounter", 100);
						editor.commit();
						return true;

					} catch (Exception e)
					{
						editor.putInt("rateCounter", 1);
						editor.commit();
					}
				}
				break;
			}
			break;

		default:
			return false;
		}
		return true;
	}

	/**
	 * AdHelper.AdsListener callback, registered through initializeNativeAds in the loading timer's
	 * onFinish.
	 */
	@Override
	public void nativeListen()
	{
		setupNativeAds();
	}
}
