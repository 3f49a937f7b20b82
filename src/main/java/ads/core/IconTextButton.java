/*
 * Draws a button-like view entirely in onDraw: a rounded background in backgroundColor, then,
 * where set, a white line of text and an icon decoded from a raw resource and scaled to 40 dp
 * square. When both are present the icon sits above the text, separated by iconGap, and rotation
 * turns the icon about its own centre, which SpinAnimation drives. onMeasure sizes the view from
 * the text width, icon size and fixed 10 dp paddings. The getPadding overrides return those fixed
 * values instead of the View's own.
 */
package ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * IconTextButton
 * - custom view that draws a rounded background with an optional (rotatable) icon and text
 */
public class IconTextButton extends View {
    public final Paint paint;
    public final RectF rect;
    public String text;
    public Bitmap iconBitmap;
    public int iconRes;
    public int rotation;
    /**
     * Field initializers run after super(context), so getContext() is already set; sizes are
     * converted from dp once, e.g. at density 2.0 the icon is 80 px and each padding 20 px.
     */
    public final int textSize = dpToPx(this.getContext(), 14.0F);
    public final int iconWidth = dpToPx(this.getContext(), 40.0F);
    public final int iconHeight = dpToPx(this.getContext(), 40.0F);
    public final int cornerRadius = dpToPx(this.getContext(), 4.0F);
    /**
     * setBackgroundColor replaces this value instead of setting a View background drawable.
     */
    public int backgroundColor = Color.BLACK;
    public final int iconGap = dpToPx(this.getContext(), 10.0F);
    public final int paddingLeft = dpToPx(this.getContext(), 10.0F);
    public final int paddingTop = dpToPx(this.getContext(), 10.0F);
    public final int paddingRight = dpToPx(this.getContext(), 10.0F);
    public final int paddingBottom = dpToPx(this.getContext(), 10.0F);

    /**
     * Rounds to the nearest pixel: 14 dp at density 1.5 gives (int)(21 + 0.5) = 21.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    public IconTextButton(Context context) {
        super(context);
        this.paint = new Paint();
        this.rect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int startY;
        int startX;
        int contentWidth;
        int contentHeight;
        Paint.FontMetricsInt fontMetrics;
        int textHeight;
        super.onDraw(canvas);
        // The background is painted first so the text and icon draw on top of it.
        this.setDrawRoundRect(canvas);
        // The scaled bitmap is decoded lazily on the first draw and cached until setIconRes clears
        // it.
        if (this.iconBitmap == null) {
            this.iconBitmap = this.getBitmap();
        }

        if (this.text != null) {
            if (!this.text.trim().equals("")) {
                this.paint.setTextSize((float) this.textSize);
                this.paint.setColor(Color.WHITE);
                fontMetrics = this.paint.getFontMetricsInt();
                // Measured from ascent to bottom, so descenders are included in the text height.
                textHeight = fontMetrics.bottom - fontMetrics.ascent;
                contentWidth = this.getWidth() - this.paddingLeft - this.paddingRight;
                int halfTextWidth = (int) this.paint.measureText(this.text) / 2;
                // Centres the text horizontally within the padded content width.
                startX = this.paddingLeft + (contentWidth / 2 - halfTextWidth);
                startY = this.paddingTop;
                if (this.iconBitmap != null) {
                    startY += this.iconHeight + this.iconGap;
                }

                // Centres the text in the space below the icon and turns that top into a baseline:
                // with height 200, paddingTop 20, icon 80 and gap 20, startY is 120, and with text
                // height 40 and ascent -30 the baseline is 120 + 30 - 20 + 30 = 160.
                startY += (this.getHeight() - startY - this.paddingBottom) / 2 - textHeight / 2 - fontMetrics.ascent;
                canvas.drawText(this.text, (float) startX, (float) startY, this.paint);
            }
        }

        if (this.iconBitmap != null) {
            contentWidth = this.getWidth() - this.paddingLeft - this.paddingRight;
            contentHeight = this.getHeight() - this.paddingTop - this.paddingBottom;
            if (this.text != null) {
                if (!this.text.trim().equals("")) {
                    this.paint.setTextSize((float) this.textSize);
                    fontMetrics = this.paint.getFontMetricsInt();
                    textHeight = fontMetrics.bottom - fontMetrics.ascent;
                    // With text present, the icon is centred only within the area above the text
                    // and its gap.
                    contentHeight = contentHeight - textHeight - this.iconGap;
                }
            }

            // Centred by the bitmap's own size while the clip box uses the fixed icon size; they
            // agree because getBitmap scales to iconWidth by iconHeight.
            startX = this.paddingLeft + (contentWidth / 2 - this.iconBitmap.getWidth() / 2);
            startY = this.paddingTop + (contentHeight / 2 - this.iconBitmap.getHeight() / 2);
            this.rect.left = (float) startX;
            this.rect.top = (float) startY;
            this.rect.right = (float) (startX + this.iconWidth);
            this.rect.bottom = (float) (startY + this.iconHeight);
            canvas.save();
            // Clipping to the icon box keeps rotated corners inside it; save and restore undo both
            // clip and rotation before anything else is drawn.
            canvas.clipRect(this.rect);
            canvas.rotate((float) this.rotation, (float) startX + this.rect.width() / 2.0F, (float) startY + this.rect.height() / 2.0F);
            canvas.drawBitmap(this.iconBitmap, (float) startX, (float) startY, null);
            canvas.restore();
        }

    }

    private Bitmap getBitmap() {
        if (this.iconRes == 0) {
            return null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Requests the 16-bit ARGB_4444 format for the decoded bitmap.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            InputStream in = this.getResources().openRawResource(this.iconRes);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            try {
                in.close();
            } catch (IOException ignored) {
            }
            int newWidth = this.iconWidth;
            int newHeight = this.iconHeight;
            // A resource that fails to decode gives null, so only the background and any text are
            // drawn.
            if (bitmap == null) {
                return null;
            } else {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Separate x and y factors stretch any source to exactly iconWidth by iconHeight
                // without keeping aspect ratio; a 100x50 image with 80 px targets scales by 0.8
                // and 1.6.
                float scaleWidth = (float) newWidth / (float) width;
                float scaleHeight = (float) newHeight / (float) height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = 0;
        int measureHeight = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY takes the parent's size, AT_MOST caps the content size by it, and UNSPECIFIED
        // uses the content size as is.
        if (widthMode == MeasureSpec.EXACTLY) {
            measureWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            measureWidth = Math.min(this.getDefaultWidth(), widthSize);
        } else {
            measureWidth = this.getDefaultWidth();
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            measureHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            measureHeight = Math.min(this.getDefaultHeight(), heightSize);
        } else {
            measureHeight = this.getDefaultHeight();
        }

        this.setMeasuredDimension(measureWidth, measureHeight);
    }

    private int getDefaultWidth() {
        int textWidth = 0;
        int iconWidth = 0;
        if (this.text != null) {
            if (!this.text.trim().equals("")) {
                this.paint.setTextSize((float) this.textSize);
                textWidth = (int) this.paint.measureText(this.text);
            }
        }

        // iconRes rather than the decoded bitmap decides whether the icon counts, so a resource
        // that fails to decode still reserves its space.
        if (this.iconRes != 0) {
            iconWidth = this.iconWidth;
            if (iconWidth > textWidth) {
                textWidth = iconWidth;
            }
        }

        // The wider of text and icon plus horizontal padding: text 120 px and icon 80 px give 120
        // + 20 + 20 = 160 at density 2.
        return textWidth + this.paddingLeft + this.paddingRight;
    }

    private int getDefaultHeight() {
        int textHeight = 0;
        if (this.text != null) {
            if (!this.text.trim().equals("")) {
                this.paint.setTextSize((float) this.textSize);
                Paint.FontMetricsInt fontMetrics = this.paint.getFontMetricsInt();
                if (fontMetrics != null) {
                    // Text contributes its ascent-to-bottom height plus iconGap; the icon adds
                    // iconHeight when a resource is set, and vertical padding is added after that.
                    textHeight = fontMetrics.bottom - fontMetrics.ascent + this.iconGap;
                }
            }
        }

        int iconHeight = this.iconRes != 0 ? textHeight + this.iconHeight : textHeight;
        return iconHeight + this.paddingTop + this.paddingBottom;
    }

    private void setDrawRoundRect(Canvas canvas) {
        this.rect.left = 0.0F;
        this.rect.top = 0.0F;
        this.rect.right = (float) this.getWidth();
        this.rect.bottom = (float) this.getHeight();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.backgroundColor);
        canvas.drawRoundRect(this.rect, (float) this.cornerRadius, (float) this.cornerRadius, this.paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every touch without calling super, so the click handling in View.onTouchEvent
        // does not run for this view.
        return true;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        // Dropping the cached bitmap makes the next onDraw decode the new resource; no redraw is
        // requested here.
        this.iconBitmap = null;
    }

    public void setText(String text) {
        // Neither redraw nor relayout is requested, so a change after layout shows only when
        // something else triggers them.
        this.text = text;
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        // Only the field changes; the View's own background is left as it is, and the new colour
        // appears on the next draw.
        this.backgroundColor = bgColor;
    }

    @Override
    public int getPaddingLeft() {
        // Returns the fixed 10 dp value, so setPadding on this view does not change what these
        // getters report.
        return this.paddingLeft;
    }

    @Override
    public int getPaddingTop() {
        return this.paddingTop;
    }

    @Override
    public int getPaddingRight() {
        return this.paddingRight;
    }

    @Override
    public int getPaddingBottom() {
        return this.paddingBottom;
    }
}
