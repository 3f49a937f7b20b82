/*
 * Draws its drawable clipped to a rounded rectangle. The drawable is stretched to the view inside
 * an offscreen layer, then a cached mask bitmap is composited over it with DST_IN, so only pixels
 * under the mask's opaque rounded rectangle remain. The mask is inset by borderWidth minus 3
 * pixels, at least 1, and has corners of 10 dp.
 */
package com.net.ad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.net.R;

public class CircleImageView extends ImageView
{
    public CircleImageView(Context context)
    {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public static final Xfermode DST_IN_XFERMODE = new PorterDuffXfermode(
            PorterDuff.Mode.DST_IN);

    public Paint paint;
    // 外圆的颜色
    public int borderColor = Color.parseColor("#f2f2f2");
    // 外圆的宽度
    public int borderWidth;
    public Bitmap cachedBitmap;


    public CircleImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircleImageView);

        borderColor = a.getColor(R.styleable.CircleImageView_border_color,
                borderColor);
        // getDimensionPixelOffset truncates to whole pixels; 1 px is used when the attribute is
        // absent.
        borderWidth = a.getDimensionPixelOffset(R.styleable.CircleImageView_border_width, 1);


        a.recycle();
        paint = new Paint();
        paint.setFilterBitmap(false);
        paint.setAntiAlias(true);
        // DST_IN keeps the drawn image only where the mask has alpha, scaled by that alpha.
        paint.setXfermode(DST_IN_XFERMODE);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        Drawable drawable = getDrawable();
        if (drawable == null){
            return;
        }
        // Nine-patch drawables are not drawn at all, leaving the view blank.
        if (drawable instanceof NinePatchDrawable)
        {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        // The layer confines DST_IN to this view's pixels; without it the mask would also clear
        // whatever lies beneath in the canvas.
        int layerID = canvas.saveLayer(0, 0, width, height, null,
                Canvas.ALL_SAVE_FLAG);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        // The mask is rebuilt when missing, recycled or of another size than the view.
        if (cachedBitmap == null || cachedBitmap.isRecycled()
                || cachedBitmap.getWidth() != width || cachedBitmap.getHeight() != height) {
            Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas roundCanvas = new Canvas(outBitmap);
            Paint roundPaint = new Paint();
            // Example: borderWidth 5 gives a 2 px inset; widths of 3 or less give 0 or below and
            // are clamped to 1.
            int border = borderWidth - 3;
            if (border <= 0) {
                border = 1;
            }
            RectF rectF = new RectF(border, border, width - border, height - border);
            final float density = getResources().getDisplayMetrics().density;
            // At density 2.0 the radius is 10 * 2 + 0.5 = 20.5 px; the default paint is opaque
            // black, so the rectangle is fully opaque.
            float roundPx = 10 * density + 0.5f;
            roundCanvas.drawRoundRect(rectF
                    , roundPx, roundPx, roundPaint);
            cachedBitmap = outBitmap;
        }
        canvas.drawBitmap(cachedBitmap, 0, 0, paint);
        // Restoring the layer writes the masked result onto the view's canvas.
        canvas.restoreToCount(layerID);
    }
}
