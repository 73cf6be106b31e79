/*
 * Applies a second image as a multiplicative mask over the first: the filter is scaled to the
 * image's size and each channel becomes image*filter/255. Pixels are unpacked from ARGB arrays
 * indexed y*width+x and written back opaque into imageIn, which is also returned.
 */
package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;

import jalrabex.imagefilters.core.AndroidImage;

public class MergeFilterVignette {

    public AndroidImage process(AndroidImage imageIn, AndroidImage filterIn) {

        // filterIn is used without a null check, so it must already hold a bitmap.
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
                //multiply
                int rout = rf*rI/255;
                // Integer products truncate: I=200 and f=128 give 100; a white mask keeps the
                // pixel and black turns it black.
                int gout = gf*gI/255;
                int bout = bf*bI/255;
                // The values stay within 0..255 without clamping, and the fixed 0xff alpha drops
                // any transparency from either input.
                AllPixelsImageIn[(y * imageIn.getWidth()) + x] = 0xff000000 + (rout << 16) + (gout << 8) + bout;
            }
        }
        imageIn.setAllPixels(AllPixelsImageIn);

        // A filter that was already the image's size is returned as-is by createScaledBitmap and
        // is not recycled.
        if (filterScaled.getImage() != filterIn.getImage()) filterScaled.getImage().recycle();
        return imageIn;
    }
}
