package com.facebook.ads;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Plain stand-in for the ad network SDK's NativeAd, which no registry here serves: it holds the
 * texts of one served ad, shows a placeholder for its icon, and opens its link when a registered
 * view is clicked.
 */
public class NativeAd
{
	/** The ad's icon; the stand-in has no image to fetch. */
	public static class Image
	{
	}

	private final String title, body, socialContext, callToAction, link;
	private final Image icon = new Image();

	public NativeAd(String title, String body, String socialContext, String callToAction, String link)
	{
		this.title = title;
		this.body = body;
		this.socialContext = socialContext;
		this.callToAction = callToAction;
		this.link = link;
	}

	public String getAdTitle() { return title; }

	public String getAdBody() { return body; }

	public String getAdSocialContext() { return socialContext; }

	public String getAdCallToAction() { return callToAction; }

	public Image getAdIcon() { return icon; }

	/** Shows a plain orange square in place of the icon. */
	public static void downloadAndDisplayImage(Image image, ImageView view)
	{
		// Ignores the image: the SDK's method downloads the icon into the view, while this always
		// paints one fixed orange.
		view.setImageDrawable(new ColorDrawable(Color.rgb(0xFF, 0x8F, 0x00)));
	}

	/** Makes exactly the listed views respond to clicks, each click opening the ad's link. */
	public void registerViewForInteraction(View adView, List<View> clickableViews)
	{
		for (View view : clickableViews)
		{
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
			});
		}
	}
}
