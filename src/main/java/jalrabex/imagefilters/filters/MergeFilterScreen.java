/*
 * Lightens an image by screening it with a second image scaled to the same size, and replaces the
 * first image's pixels with the result. Both images are read as packed ARGB arrays indexed
 * y*width+x, and each channel is inverted, multiplied, divided by 255 and inverted again. The
 * output is always opaque.
 */
package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;

import jalrabex.imagefilters.core.AndroidImage;

public class MergeFilterScreen {

    public AndroidImage process(AndroidImage imageIn, AndroidImage filterIn) {

        // Only imageIn is checked for a missing bitmap; filterIn must already hold one.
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
                //screen
                int rout = (int)(255f-((255f-rf)*(255f-rI)/255f));
                int gout = (int)(255f-((255f-gf)*(255f-gI)/255f));
                int bout = (int)(255f-((255f-bf)*(255f-bI)/255f));

                // Channels are clamped before packing so no value can carry into the next byte.
                if (rout <0) rout = 0;
                if (gout <0) gout = 0;
                if (bout <0) bout = 0;
                if (rout >255) rout = 255;
                if (gout >255) gout = 255;
                if (bout >255) bout = 255;

                // The alpha byte is fixed at 0xff, so the filter's and image's transparency are
                // dropped.
                AllPixelsImageIn[(y * imageIn.getWidth()) + x] = 0xff000000 + (rout << 16) + (gout << 8) + bout;
            }
        }
        imageIn.setAllPixels(AllPixelsImageIn);

        // A scaled copy is freed here; when the filter already matched the image size, the same
        // bitmap comes back from createScaledBitmap and is left to the caller.
        if (filterScaled.getImage() != filterIn.getImage()) filterScaled.getImage().recycle();
        return imageIn;
    }
}
