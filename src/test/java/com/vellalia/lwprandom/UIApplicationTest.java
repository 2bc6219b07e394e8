/*
 * Checks the native-ad size tier that UIApplication computes from the screen, with the screen set
 * per test by qualifiers, and also checks the app's fixed counts.
 */
package com.vellalia.lwprandom;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import com.facebook.ads.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UIApplicationTest
{
	private static void assertTier(NativeAdView.Type type, int height, int width)
	{
		assertEquals(type, UIApplication.nativeHeight);
		assertEquals(height, UIApplication.nativeItemHeight);
		assertEquals(width, UIApplication.nativeItemWidth);
	}

	@Test
	@Config(qualifiers = "w576dp-h768dp-mdpi")
	public void sixInchScreenIsSmallTierButFollowsSensor()
	{
		// At mdpi a dp is one pixel, so 768 × 270 / 1776 truncates to 116, and the width is 576 −
		// 40 = 536. This screen also leaves orientation to the sensor.
		assertTier(NativeAdView.Type.HEIGHT_100, 768 * 270 / 1776, 576 - 40);
		assertEquals(5, UIApplication.NUM_OF_NOTIFICATIONS);
		assertEquals(10, UIApplication.TOTAL_NUM_OF_BGDS);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
	}

	@Test
	@Config(qualifiers = "w600dp-h960dp-mdpi")
	public void sevenInchScreenIsMiddleTier()
	{
		// A fixed height of 130, and 600 − 40 = 560 wide.
		assertTier(NativeAdView.Type.HEIGHT_120, 130, 600 - 40);
	}

	@Test
	@Config(qualifiers = "w864dp-h1152dp-mdpi")
	public void nineInchScreenIsTabletTier()
	{
		// A fixed height of 180, with a margin of 50: 864 − 50 = 814 wide.
		assertTier(NativeAdView.Type.HEIGHT_300, 180, 864 - 50);
	}
}
