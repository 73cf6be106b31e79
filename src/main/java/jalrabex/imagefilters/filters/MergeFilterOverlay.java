/*
 * Blends a scaled copy of a second image into the first with a per-channel formula that darkens or
 * brightens by the filter value, writing the result into the first image's pixels. Each channel is
 * unpacked from ARGB ints indexed y*width+x, combined, clamped to 0..255 and repacked as an opaque
 * pixel. When heavy is false, the filter value is first averaged with the image value to weaken
 * its effect.
 */
package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;

import jalrabex.imagefilters.core.AndroidImage;

public class MergeFilterOverlay {

    public AndroidImage process(AndroidImage imageIn, AndroidImage filterIn, boolean heavy) {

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
                // Light mode pulls the filter toward the image, e.g. rf=200 and rI=100 become 150.
                if (!heavy) {
                    rf = (rf + rI) / 2;
                    gf = (gf + gI) / 2;
                    bf = (bf + bI) / 2;
                }
                //multiply & screen
                int rout = (int)((rI/255f)*(rI + ( 2f* (rf/255f) * (255f-rI))));
                // Each channel is I/255*(I + 2*(f/255)*(255-I)), truncated: for I=100 and f=150 it
                // is 0.392*(100+182.35), about 110.7, so 110, while f=0 gives I*I/255.
                int gout = (int)((gI/255f)*(gI + ( 2f* (gf/255f) * (255f-gI))));
                int bout = (int)((bI/255f)*(bI + ( 2f* (bf/255f) * (255f-bI))));

                // The clamps keep each channel within 0..255 so the shifts below cannot spill into
                // a neighbouring channel.
                if (rout <0) rout = 0;
                if (gout <0) gout = 0;
                if (bout <0) bout = 0;
                if (rout >255) rout = 255;
                if (gout >255) gout = 255;
                if (bout >255) bout = 255;

                AllPixelsImageIn[(y * imageIn.getWidth()) + x] = 0xff000000 + (rout << 16) + (gout << 8) + bout;
            }
        }
        imageIn.setAllPixels(AllPixelsImageIn);

        // Only a newly scaled copy is recycled, since a filter that already had the image's size
        // comes back from createScaledBitmap as the caller's own bitmap.
        if (filterScaled.getImage() != filterIn.getImage()) filterScaled.getImage().recycle();
        return imageIn;
    }
}
