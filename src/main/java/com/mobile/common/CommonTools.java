/*
 * Turns the host app's launcher icon into PNG bytes in three steps that callers chain: GetAppIcon
 * fetches the icon through the activity held by UnityToAndroid, DrawableToBitmap rasterizes any
 * drawable at its intrinsic size, and BitmapToByte encodes a bitmap as lossless PNG.
 */
package com.mobile.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class CommonTools {

    /**
     * The icon of the app that runs the Unity activity.
     */
    public static Drawable GetAppIcon()
    {
        // If UnityToAndroid holds no activity here, the call on the next line throws a
        // NullPointerException.
        Activity activity = UnityToAndroid.getActivity();
        return activity.getPackageManager().getApplicationIcon(activity.getApplicationInfo());
    }

    /**
     * Draws the drawable into a bitmap of its own size; one without a size gets a 1x1 bitmap.
     */
    public static Bitmap DrawableToBitmap(Drawable drawable)
    {
        // Drawables with no natural size, such as a plain colour, report -1, which max turns into
        // 1, since createBitmap rejects sizes of zero or below.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A drawable paints only inside its bounds, so without setBounds the bitmap would stay
        // blank.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static byte[] BitmapToByte(Bitmap bitmap)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The quality argument is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
