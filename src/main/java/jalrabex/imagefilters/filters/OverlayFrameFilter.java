package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import jalrabex.imagefilters.core.AndroidImage;

/**
 * Lays a frame over imageIn. The frame is stretched to the image size and drawn last, so its
 * opaque parts cover the image.
 */
public class OverlayFrameFilter {

    public AndroidImage process(AndroidImage imageIn, AndroidImage frameIn) {

        if (imageIn.getImage() == null) return null;

        int w = imageIn.getWidth();
        int h = imageIn.getHeight();
        Bitmap frameScaled = Bitmap.createScaledBitmap(frameIn.getImage(), imageIn.getWidth(), imageIn.getHeight(), false);
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);

        cv.drawBitmap(imageIn.getImage(),0,0,null);
        cv.drawBitmap(frameScaled,0,0,null);

        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        // The composited bitmap replaces imageIn's image and a scaled frame copy is freed; a frame
        // already of the image's size is the caller's own bitmap and is kept.
        imageIn.setImage(newb);
        if (frameScaled != frameIn.getImage()) frameScaled.recycle();

        return imageIn;
    }
}
