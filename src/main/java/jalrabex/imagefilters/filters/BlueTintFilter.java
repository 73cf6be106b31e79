/*
 * Draws the image through a lighting colour filter onto a new bitmap of the same size and config,
 * then puts that bitmap in the wrapper in place of the old one.
 */
package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import jalrabex.imagefilters.core.AndroidImage;

public class BlueTintFilter implements IAndroidFilter {
    @Override
    public AndroidImage process(AndroidImage imageIn) {

        int color = Color.argb(0, 200, 200, 255);

        Bitmap bmpNew = Bitmap.createBitmap(imageIn.getImage().getWidth(), imageIn.getImage().getHeight(), imageIn.getImage().getConfig());
        Canvas canvas = new Canvas(bmpNew);

        Paint p = new Paint(color);
        // Red and green are scaled by 200/255 and blue kept, then 1 is added to blue; pure white
        // becomes 200, 200, 255.
        ColorFilter filter = new LightingColorFilter(color, 1);
        p.setColorFilter(filter);
        canvas.drawBitmap(imageIn.getImage(), 0, 0, p);

        imageIn.setImage(bmpNew);
        return imageIn;
    }
}
