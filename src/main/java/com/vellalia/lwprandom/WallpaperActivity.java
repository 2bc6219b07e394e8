/*
 * Supplies a wallpaper engine that paints its whole surface one fixed dark red each time the
 * surface changes size or format, and each time the wallpaper becomes visible; it keeps no state
 * and runs no drawing loop.
 */
package com.vellalia.lwprandom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The live wallpaper service. Its engine is a plain stand-in for the wallpaper's renderer: it
 * fills the surface with one solid placeholder colour.
 */
public class WallpaperActivity extends WallpaperService
{
	@Override
	public Engine onCreateEngine()
	{
		return new PlaceholderEngine();
	}

	class PlaceholderEngine extends Engine
	{
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			draw(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			if (visible)
				draw(getSurfaceHolder());
		}

		private void draw(SurfaceHolder holder)
		{
			// lockCanvas can return null when the surface is not ready, and the fill is then
			// skipped.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null)
			{
				canvas.drawColor(Color.rgb(0xB7, 0x1C, 0x1C));
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
