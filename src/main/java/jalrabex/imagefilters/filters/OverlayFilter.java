package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import jalrabex.imagefilters.core.AndroidImage;

/**
 * Draws a filter bitmap over imageIn into a new ARGB_8888 bitmap, so transparent areas of the
 * filter let the image show.
 */
public class OverlayFilter {

    public AndroidImage process(AndroidImage imageIn, AndroidImage filterIn) {

        if (imageIn.getImage() == null) return null;

        int w = imageIn.getWidth();
        int h = imageIn.getHeight();
        Bitmap filterScaled = Bitmap.createScaledBitmap(filterIn.getImage(), imageIn.getWidth(), imageIn.getHeight(), false);
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);

        cv.drawBitmap(imageIn.getImage(), 0, 0, null);
        // Order matters: the bitmap drawn last covers the image.
        cv.drawBitmap(filterScaled, 0, 0, null);

        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        // imageIn now holds the new bitmap. Only a scaled copy of the filter is recycled here;
        // a filter already of the image's size is the caller's own bitmap and is kept.
        imageIn.setImage(newb);
        if (filterScaled != filterIn.getImage()) filterScaled.recycle();

        return imageIn;
    }
}
