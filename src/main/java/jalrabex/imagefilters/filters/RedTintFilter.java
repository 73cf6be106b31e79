/*
 * Tints an image red by drawing it through a LightingColorFilter onto a new bitmap of the same
 * size and config, then swapping that bitmap into imageIn.
 */
package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import jalrabex.imagefilters.core.AndroidImage;

public class RedTintFilter implements IAndroidFilter {

    @Override
    public AndroidImage process(AndroidImage imageIn) {

        // copy the image
        int color = Color.argb(0,255,200,200);
        Bitmap bmpNew = Bitmap.createBitmap(imageIn.getImage().getWidth(),imageIn.getImage().getHeight(),
                imageIn.getImage().getConfig());
        Canvas canvas = new Canvas(bmpNew);
        Paint p = new Paint(color);
        // LightingColorFilter uses only the RGB of its multiply color: red is kept, green and blue
        // are scaled by 200/255, and the add value 1 raises blue by one.
        ColorFilter filter = new LightingColorFilter(color, 1);
        p.setColorFilter(filter);
        canvas.drawBitmap(imageIn.getImage(),0,0,p);
        // The original bitmap is not recycled here and stays with any other holder.
        imageIn.setImage(bmpNew);
        return  imageIn;
    }
}
