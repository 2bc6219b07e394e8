package com.facebook.ads;

/**
 * Plain stand-in for the ad network SDK's NativeAdView, which no registry here serves: only the
 * size types that the app picks from.
 */
public class NativeAdView
{
	public enum Type
	{
		HEIGHT_100, HEIGHT_120, HEIGHT_300
	}
}
