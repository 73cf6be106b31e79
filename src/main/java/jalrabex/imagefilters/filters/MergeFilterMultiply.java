/*
 * Blends a second image into the first by multiplying them channel by channel, and writes the
 * result back into the first image. The filter bitmap is scaled to the image's size. Both are read
 * as packed ARGB arrays indexed y*width+x, and each channel becomes their product divided by 255.
 * The scaled copy is recycled only when it is a new bitmap and not the filter's own.
 */
package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;

import jalrabex.imagefilters.core.AndroidImage;

public class MergeFilterMultiply {

    public AndroidImage process(AndroidImage imageIn, AndroidImage filterIn) {

        // Only imageIn's bitmap is checked; filterIn must already hold a bitmap.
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
                // Integer division truncates: rf=128 and rI=200 give 25600/255 = 100, a white
                // filter channel (255) leaves the image value unchanged, and black gives 0.
                int gout = gf*gI/255;
                int bout = bf*bI/255;
                // The result is at most 255*255/255 = 255, so no clamp is needed, and adding
                // 0xff000000 makes every pixel opaque whatever either input's alpha was.
                AllPixelsImageIn[(y * imageIn.getWidth()) + x] = 0xff000000 + (rout << 16) + (gout << 8) + bout;
            }
        }
        imageIn.setAllPixels(AllPixelsImageIn);

        // createScaledBitmap can return the filter's own bitmap when the sizes already match, so
        // that one is kept for the caller.
        if (filterScaled.getImage() != filterIn.getImage()) filterScaled.getImage().recycle();
        return imageIn;
    }
}
