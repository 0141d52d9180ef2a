/*
 * Glide bitmap transformation. transform centre-crops the image, paints the crop through a shader
 * as a rounded rectangle, then paints square corners back where asked. equals, hashCode and
 * updateDiskCacheKey all use the radius and the four corner flags, so images with different corner
 * settings are cached apart.
 */
package com.qs10000.jls.yz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation that centre-crops an image to the target size and rounds only the corners
 * chosen with setCorner (all four by default).
 */
public class CornerTransFormation extends BitmapTransformation {

    private static final String ID = "com.qs10000.jls.yz.utils.CornerTransFormation";
    /**
     * CHARSET comes from Glide's Key, which BitmapTransformation implements.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Corner radius in pixels.
     */
    private float radius;
    /**
     * Changed only by setCorner, and part of the cache key, so a change also gives a new key.
     */
    private boolean leftTop = true;
    private boolean rightTop = true;
    private boolean leftBottom = true;
    private boolean rightBottom = true;

    public CornerTransFormation(Context context, float radius) {
        this.radius = radius;
    }

    /**
     * true rounds that corner, false keeps it square.
     */
    public void setCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The crop fills outWidth by outHeight, so the rounded corners fall on the visible edges.
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        // ARGB_8888 with alpha, so the corners cut off by the round rect stay transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader bitmap is the same size as the canvas, so each point maps to itself and any
        // shape drawn with this paint shows the image at that spot.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Corners that stay square are painted over with plain squares of the image.
        if (!leftTop) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!rightTop) {
            // For example, with width 200 and radius 16, the top-right square covers x 184 to 200
            // and y 0 to 16.
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if (!leftBottom) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if (!rightBottom) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        // Detaches the canvas from result before the bitmap is returned.
        canvas.setBitmap(null);
        if (source != toTransform) {
            // centerCrop returns a new bitmap only when it had to change the image. That copy goes
            // back to the pool, while the input, owned by Glide, does not.
            pool.put(source);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CornerTransFormation)) {
            return false;
        }
        CornerTransFormation other = (CornerTransFormation) o;
        return radius == other.radius && leftTop == other.leftTop && rightTop == other.rightTop
                && leftBottom == other.leftBottom && rightBottom == other.rightBottom;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(radius) * 31 + cornerBits() * 17;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Five bytes: the radius as a 4-byte float, then the corner mask in one byte. For example,
        // rounding only leftTop and rightBottom gives 1|8 = 9.
        messageDigest.update(ByteBuffer.allocate(5).putFloat(radius).put((byte) cornerBits()).array());
    }

    private int cornerBits() {
        // Bits 1, 2, 4 and 8 stand for leftTop, rightTop, leftBottom and rightBottom, so all four
        // rounded gives 15.
        return (leftTop ? 1 : 0) | (rightTop ? 2 : 0) | (leftBottom ? 4 : 0) | (rightBottom ? 8 : 0);
    }
}
