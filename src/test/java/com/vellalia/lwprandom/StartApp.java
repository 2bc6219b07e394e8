/*
 * Runs the app once rather than asserting anything. It builds MainActivity on a 360 by 640 dp
 * xhdpi screen with native graphics and lets the loading and the ping finish. It then prints the
 * main views' texts and whether the overlay and a rating dialog show, and draws the whole window
 * into target/main-screen.png.
 */
package com.vellalia.lwprandom;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/** The README's start: launches the app in Robolectric, prints the main screen, saves it as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Past the 4 s loading and the 6 s wait, then the ping's answer gets its time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		// There is no inline executor here, so the ping runs on a real thread. Up to 4 s of real
		// sleeping lets it answer, and each idle delivers its result to the main thread.
		for (int i = 0; i < 40; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int id : new int[] { R.id.txtAppTitle, R.id.txtLWPSufix, R.id.txtProgress, R.id.btnSetLWP,
				R.id.btnMoreLWP, R.id.btnShare, R.id.btnRate, R.id.nativeAdTitle })
		{
			View view = activity.findViewById(id);
			// Views that are not TextViews are read through their first child, which must be a
			// TextView.
			TextView text = (TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0));
			System.out.println(activity.getResources().getResourceEntryName(id) + ": " + text.getText());
		}
		System.out.println("loading overlay shown: " + activity.findViewById(R.id.loading).isShown());
		System.out.println("rating dialog shown: " + (ShadowAlertDialog.getLatestAlertDialog() != null));
		View root = activity.getWindow().getDecorView();
		// At xhdpi this screen is 720 by 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and its folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
