/*
 * Drives the real MainActivity under Robolectric's paused main looper. advance moves the clock so
 * the delayed loading steps and the 6 s ping run, AsyncTask work runs inline, and the internet
 * check is pointed at a local HTTP server through the internet.check.url property. Started
 * activities and toasts are read from the shadows, and onlyWebOpens decides which intents resolve.
 * Preferences carry over between launches within a test, which is how the rating counter is
 * followed across several launches.
 */
package com.vellalia.lwprandom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.latestapp.util.AdHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * The store's web link that sharing sends, and that rating falls back to when no store app
	 * takes the market link.
	 */
	private static final String STORE_LINK = "http://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp()
	{
		// Runs AsyncTask background work straight away on the calling thread, so the ping needs no
		// real thread and finishes within the looper idling.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	@After
	public void tearDown()
	{
		// Static state outlives a test, so both values are put back to their defaults.
		System.clearProperty("internet.check.url");
		AdHelper.isInterstitialDisplayed = false;
	}

	private static MainActivity launch()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void advance(long millis)
	{
		// Runs every main-looper task due within millis of fake time; advance(0) runs only what is
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void tap(View button, int action)
	{
		// A bare touch at (0, 0) with the given action; the buttons act on ACTION_DOWN and
		// ACTION_UP, as the tests below show.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		advance(0);
	}

	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private Intent nextStarted()
	{
		return shadowOf(app).getNextStartedActivity();
	}

	/** Starting an activity that nothing resolves then fails; only the given web page opens. */
	private void onlyWebOpens(String url)
	{
		// Checking stays on for the rest of the test, so a later call only adds the given page to
		// what resolves.
		shadowOf(app).checkActivities(true);
		if (url != null)
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ResolveInfo());
	}

	@Test
	public void mainScreenLoadsThenShowsAds()
	{
		MainActivity activity = launch();
		assertEquals("FIRE AND ICE", text(activity.getWindow().getDecorView(), R.id.txtAppTitle));
		assertEquals("LIVE WALLPAPER", text(activity.getWindow().getDecorView(), R.id.txtLWPSufix));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		View loading = activity.findViewById(R.id.loading);
		assertTrue(loading.performClick());
		// 2000 ms is half of the 4 s loading, so the label and the bar both show 50.
		advance(2000);
		assertEquals("50 %", text(loading, R.id.txtProgress));
		assertEquals(50, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
		// 4100 ms in all is past the loading: the overlay hides, and then one native ad and one
		// banner are added.
		advance(2100);
		assertEquals(View.INVISIBLE, loading.getVisibility());
		assertEquals(1, activity.nativeAdHolder.getChildCount());
		assertEquals(1, activity.BannerLayout.getChildCount());
	}

	@Test
	public void nativeAdFilledOnceWithOnlyTitleButtonAndIconClickable()
	{
		MainActivity activity = launch();
		advance(4100);
		// A second nativeListen call must not add a second ad view, so the holder still has one
		// child.
		activity.nativeListen();
		LinearLayout holder = activity.nativeAdHolder;
		assertEquals(1, holder.getChildCount());
		assertEquals("Stand-in ad 1", text(holder, R.id.nativeAdTitle));
		assertEquals(1, ((ViewGroup) holder.findViewById(R.id.rlMustViewHolder)).getChildCount());
		// Only the views the activity registers respond to clicks; the body and social text do
		// not.
		for (int id : new int[] { R.id.nativeAdTitle, R.id.nativeAdButton, R.id.nativeAdIcon })
			assertTrue(holder.findViewById(id).performClick());
		for (int id : new int[] { R.id.nativeAdBody, R.id.socialContent })
			assertFalse(holder.findViewById(id).performClick());
	}

	@Test
	public void firstRunFlagIsReadThenSavedFalse()
	{
		launch();
		// SET holds the first-run flag read from "PrviPut", which the launch then stores as false;
		// the second launch reads that false.
		assertTrue(UIApplication.SET);
		assertFalse(prefs.getBoolean("PrviPut", true));
		launch();
		assertFalse(UIApplication.SET);
	}

	@Test
	public void ratingPromptOnSecondAndFourthConnectedLaunch() throws Exception
	{
		// Port 0 picks a free port, and every path answers 204, a 2xx code, so the ping counts as
		// a success.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("internet.check.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try
		{
			// A launch while an interstitial shows neither prompts nor counts, so rateCounter
			// stays 0.
			AdHelper.isInterstitialDisplayed = true;
			assertNull(promptAfterLaunch());
			assertEquals(0, prefs.getInt("rateCounter", 0));
			AdHelper.isInterstitialDisplayed = false;
			// The first counted launch gives no prompt, and the next one, the second, prompts.
			assertNull(promptAfterLaunch());
			AlertDialog dialog = promptAfterLaunch();
			// OK with neither the store nor the web page: error toast, and the prompt is re-armed.
			onlyWebOpens(null);
			click(dialog, AlertDialog.BUTTON_POSITIVE);
			assertEquals(app.getString(R.string.rating_error), ShadowToast.getTextOfLatestToast());
			// The failed rating sets the counter back to 1, so the next launch counts as the
			// second and prompts again.
			assertEquals(1, prefs.getInt("rateCounter", 0));
			dialog = promptAfterLaunch();
			click(dialog, AlertDialog.BUTTON_NEUTRAL);
			// Neutral only dismisses the dialog: the third launch gives no prompt, and the fourth
			// prompts.
			assertFalse(dialog.isShowing());
			assertNull(promptAfterLaunch());
			dialog = promptAfterLaunch();
			// OK with no store app falls back to the web page and ends the prompts.
			onlyWebOpens(STORE_LINK);
			click(dialog, AlertDialog.BUTTON_POSITIVE);
			assertEquals(STORE_LINK, nextStarted().getDataString());
			// A rating that opened a page sets the counter to 100, past any prompting launch.
			assertEquals(100, prefs.getInt("rateCounter", 0));
			assertNull(promptAfterLaunch());
		} finally
		{
			server.stop(0);
		}
	}

	/** Launches and runs past the 6 s ping; returns the rating dialog it opened, or null. */
	private static AlertDialog promptAfterLaunch()
	{
		// The latest dialog lingers across launches, so only a new object counts as opened by this
		// launch; 6100 ms runs past the 6 s wait.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		launch();
		advance(6100);
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest == before ? null : latest;
	}

	@Test
	public void noPromptWhenPingFails()
	{
		// commit stores 1 synchronously before the launch. The check address is left at its
		// default, which this test expects the ping to fail on. The counter stays at 1, so a
		// failed ping neither prompts nor counts.
		prefs.edit().putInt("rateCounter", 1).commit();
		assertNull(promptAfterLaunch());
		assertEquals(1, prefs.getInt("rateCounter", 0));
	}

	@Test
	public void setButtonOpensThisWallpaperPreview()
	{
		MainActivity activity = launch();
		tap(activity.btnSetLWP, MotionEvent.ACTION_DOWN);
		// ACTION_DOWN swaps in the pressed drawable; ACTION_UP restores the normal one and opens
		// the live-wallpaper chooser.
		assertEquals(R.drawable.btntap, shadowOf(activity.btnSetLWP.getBackground()).getCreatedFromResId());
		tap(activity.btnSetLWP, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.btn, shadowOf(activity.btnSetLWP.getBackground()).getCreatedFromResId());
		Intent preview = nextStarted();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
		ComponentName wallpaper = preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(WallpaperActivity.class.getName(), wallpaper.getClassName());
		// The first service answering the wallpaper interface must be WallpaperActivity, so the
		// component named in the chooser intent exists.
		ResolveInfo service = app.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 0).get(0);
		assertEquals(WallpaperActivity.class.getName(), service.serviceInfo.name);
		// set is true while the preview is out, and onResume clears it.
		assertTrue(activity.set);
		activity.onResume();
		assertFalse(activity.set);
		onlyWebOpens(null);
		tap(activity.btnSetLWP, MotionEvent.ACTION_UP);
		// With nothing resolving, the chooser cannot start, and a toast reports this.
		assertEquals(app.getString(R.string.loading_lwp_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreButtonSearchesPublisherThenWebThenToasts()
	{
		MainActivity activity = launch();
		String publisher = "search?q=pub:" + app.getString(R.string.moreLWPsChannelName);
		tap(activity.btnMoreLWP, MotionEvent.ACTION_UP);
		// By default every start succeeds, so the store app's publisher search is tried first.
		assertEquals("market://" + publisher, nextStarted().getDataString());
		onlyWebOpens(null);
		tap(activity.btnMoreLWP, MotionEvent.ACTION_UP);
		assertEquals(app.getString(R.string.gp_error), ShadowToast.getTextOfLatestToast());
		onlyWebOpens("http://play.google.com/store/" + publisher);
		tap(activity.btnMoreLWP, MotionEvent.ACTION_UP);
		// When only the web search resolves, it opens instead of the market link.
		assertEquals("http://play.google.com/store/" + publisher, nextStarted().getDataString());
	}

	@Test
	public void shareAndRateUseTheAppIdsStoreLink()
	{
		MainActivity activity = launch();
		tap(activity.btnShare, MotionEvent.ACTION_UP);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a plain-text send that carries the store link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(STORE_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
		tap(activity.btnRate, MotionEvent.ACTION_UP);
		assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, nextStarted().getDataString());
		// Rating from the button also sets 100, which ends the launch prompts; a failed rating
		// below sets 1, as in the dialog.
		assertEquals(100, prefs.getInt("rateCounter", 0));
		onlyWebOpens(null);
		tap(activity.btnRate, MotionEvent.ACTION_UP);
		assertEquals(1, prefs.getInt("rateCounter", 0));
	}

	@Test
	public void backFinishesTheActivity()
	{
		MainActivity activity = launch();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Past the loading time, a finishing activity adds no banner.
		advance(4100);
		assertEquals(0, activity.BannerLayout.getChildCount());
	}

	@Test
	public void networkAvailableOnlyWhenConnected()
	{
		MainActivity activity = launch();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default active network is connected; a disconnected network or none at all
		// gives false.
		assertTrue(activity.isNetworkAvailable(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(activity.isNetworkAvailable(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(activity.isNetworkAvailable(app));
	}
}
