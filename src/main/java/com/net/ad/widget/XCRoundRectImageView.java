/*
 * For bitmap drawables, draws a rounded-corner copy of the bitmap, rebuilt on every frame with an
 * 80 px radius and scaled to fill the view; other drawables use ImageView's own drawing.
 */
package com.net.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XCRoundRectImageView extends ImageView {
	public Paint paint;
	public XCRoundRectImageView(Context context) {
		this(context, null);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
	}

	/**
	 * Paints an opaque rounded rectangle and draws the bitmap over it with SRC_IN, so only bitmap
	 * pixels inside the rectangle remain. On any exception the input bitmap is returned unchanged.
	 */
	public final Bitmap toRoundBitmap(Bitmap bitmap, int roundPx) {
		try {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
					.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
					.getHeight());
			final RectF rectF = new RectF(rect);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);

			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
			canvas.drawBitmap(bitmap, rect, rect, paint);

			return output;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override 
	public void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			try {
				if (drawable instanceof BitmapDrawable) 
				{
					Bitmap b = ((BitmapDrawable) drawable).getBitmap();
					// The radius is in bitmap pixels, so on screen it scales with the view: a 400
					// px wide bitmap in a 200 px wide view shows about 40 px corners.
					Bitmap bitmap = toRoundBitmap(b, 80);

					Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
							.getHeight());

					Rect bounds = new Rect(0, 0, getWidth(), getHeight());

					// Clears the SRC_IN mode and colour left on the shared paint by toRoundBitmap,
					// so the result draws normally.
					paint.reset();
					canvas.drawBitmap(bitmap, rect, bounds, paint);

					return;
				}
			} catch (Exception e) {
				// On failure nothing is drawn this frame.
				e.printStackTrace();
				return;
			}
		}
		super.onDraw(canvas);
	}

}
