/*
 * Gives an image a yellow cast by drawing it through a LightingColorFilter onto a new bitmap of
 * the same size and config, replacing imageIn's bitmap.
 */
package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import jalrabex.imagefilters.core.AndroidImage;

public class YellowTintFilter implements IAndroidFilter {
    @Override
    public AndroidImage process(AndroidImage imageIn) {

        int color = Color.argb(200,255,253,124);
        Bitmap bmpNew = Bitmap.createBitmap(imageIn.getImage().getWidth(),imageIn.getImage().getHeight(),imageIn.getImage().getConfig());
        Canvas canvas = new Canvas(bmpNew);
        Paint p = new Paint(color);
        // Red stays, green is scaled by 253/255 and blue by 124/255, about half; the alpha of 200
        // is ignored, and 1 is added to blue.
        ColorFilter filter = new LightingColorFilter(color, 1);
        p.setColorFilter(filter);
        canvas.drawBitmap(imageIn.getImage(),0,0,p);
        // The source bitmap is recycled after drawing, so any other reference to it becomes
        // unusable.
        imageIn.getImage().recycle();
        imageIn.setImage(bmpNew);
        return imageIn;
    }
}
