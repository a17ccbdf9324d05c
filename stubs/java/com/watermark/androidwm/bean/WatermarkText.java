// Stand-in for the watermark library's text watermark: the text and how it is drawn.
package com.watermark.androidwm.bean;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A text watermark. Position is given as fractions (0-1) of the image, rotation in degrees, size
 * as sp on a 360-wide screen (so it scales with the image width), alpha 0-255.
 */
public class WatermarkText {

    private final String text;
    private double positionX = 0.5;
    private double positionY = 0.5;
    private int color = Color.BLACK;
    private int alpha = 255;
    private double rotation;
    private double size = 20;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;

    public WatermarkText(String text) {
        this.text = text;
    }

    public WatermarkText setPositionX(double x) {
        positionX = x;
        return this;
    }

    public WatermarkText setPositionY(double y) {
        positionY = y;
        return this;
    }

    public WatermarkText setTextColor(int color) {
        this.color = color;
        return this;
    }

    public WatermarkText setTextShadow(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        return this;
    }

    public WatermarkText setTextAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public WatermarkText setRotation(double degrees) {
        rotation = degrees;
        return this;
    }

    public WatermarkText setTextSize(double size) {
        this.size = size;
        return this;
    }

    /**
     * Draws the text on the canvas, centred on its position and turned about it. With tile, the
     * text repeats in a grid from that position until the whole canvas is covered.
     */
    public void draw(Canvas canvas, boolean tile) {
        if (text == null || text.isEmpty()) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.max(1f, (float) (size * width / 360)));
        if (shadowRadius > 0) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float centreX = (float) (positionX * width);
        // The baseline that puts the text's middle on the position.
        float baseY = (float) (positionY * height) - (metrics.ascent + metrics.descent) / 2;

        float stepX = paint.measureText(text) * 2;
        float stepY = textHeight * 3;

        canvas.save();
        canvas.rotate((float) rotation, centreX, (float) (positionY * height));
        // Without font metrics (Robolectric's legacy graphics) a tile step is 0: draw it once.
        if (!tile || stepX <= 0 || stepY <= 0) {
            canvas.drawText(text, centreX, baseY, paint);
        } else {
            // Every point of the image lies within the diagonal of the position, turned or not.
            float reach = (float) Math.hypot(width, height);
            for (float dy = -reach; dy <= reach; dy += stepY) {
                for (float dx = -reach; dx <= reach; dx += stepX) {
                    canvas.drawText(text, centreX + dx, baseY + dy, paint);
                }
            }
        }
        canvas.restore();
    }
}
