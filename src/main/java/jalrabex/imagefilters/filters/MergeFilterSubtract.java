/*
 * Darkens an image by subtracting a second image, scaled to the same size, channel by channel and
 * writing the result back into the first image. Pixels are read from packed ARGB arrays indexed
 * y*width+x. Each channel keeps image minus filter, floored at zero, and is repacked with full
 * alpha.
 */
package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;

import jalrabex.imagefilters.core.AndroidImage;

public class MergeFilterSubtract {

    public AndroidImage process(AndroidImage imageIn, AndroidImage filterIn) {

        // A missing bitmap on imageIn gives null; filterIn must hold a bitmap.
        if (imageIn.getImage() == null) {
            return null;
        }

        AndroidImage filterScaled = new AndroidImage(Bitmap.createScaledBitmap(filterIn.getImage(),imageIn.getWidth(),imageIn.getHeight(),false));
        int[] AllPixelsFilterScaled = filterScaled.getAllPixels();
        int[] AllPixelsImageIn = imageIn.getAllPixels();
        for (int x=0;x<imageIn.getWidth();x++) {
            for (int y=0;y<imageIn.getHeight();y++){
                int rf = (AllPixelsFilterScaled[(y * imageIn.getWidth()) + x] & 0x00ff0000) >>> 16;
                int gf = (AllPixelsFilterScaled[(y * imageIn.getWidth()) + x] & 0x0000ff00) >>> 8;
                int bf = (AllPixelsFilterScaled[(y * imageIn.getWidth()) + x] & 0x000000ff);
                int rI = (AllPixelsImageIn[(y * imageIn.getWidth()) + x] & 0x00ff0000) >>> 16;
                int gI = (AllPixelsImageIn[(y * imageIn.getWidth()) + x] & 0x0000ff00) >>> 8;
                int bI = (AllPixelsImageIn[(y * imageIn.getWidth()) + x] & 0x000000ff);
                //subtract
                int rout = Math.max(rI - rf,0);
                // Math.max floors each difference at zero: rI=100 and rf=150 give 0, while rI=200
                // and rf=50 give 150, so the result never exceeds the image value and needs no
                // upper clamp.
                int gout = Math.max(gI -gf,0);
                int bout = Math.max(bI -bf,0);
                AllPixelsImageIn[(y * imageIn.getWidth()) + x] = 0xff000000 + (rout << 16) + (gout << 8) + bout;
            }
        }
        imageIn.setAllPixels(AllPixelsImageIn);

        // The scaled filter is freed only if createScaledBitmap made a new bitmap, not when it
        // returned the caller's own.
        if (filterScaled.getImage() != filterIn.getImage()) filterScaled.getImage().recycle();
        return imageIn;
    }
}
