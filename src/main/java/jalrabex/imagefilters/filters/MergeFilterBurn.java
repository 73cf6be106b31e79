package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;

import jalrabex.imagefilters.core.AndroidImage;

/**
 * Burn blend: the darker the filter channel, the more strongly the image channel is darkened.
 */
public class MergeFilterBurn{
    public MergeFilterBurn() {
    }

    /**
     * Returns imageIn overwritten with the blend, or null when imageIn has no bitmap.
     */
    public AndroidImage process(AndroidImage imageIn, AndroidImage filterIn)
    {
        int rf,gf,bf;
        int rI,gI,bI;
        int rout,gout,bout;
        int x,y;
        AndroidImage model = null;

        if (imageIn.getImage() != null)
        {

            // Resize the filter to be the same as the image temporary
            Bitmap filterBitmapSized = Bitmap.createScaledBitmap(filterIn.getImage(), imageIn.getWidth(), imageIn.getHeight(), false);
            AndroidImage filterScaled = new AndroidImage(filterBitmapSized);

            int[] AllPixelsFilterScaled = filterScaled.getAllPixels();
            int[] AllPixelsImageIn = imageIn.getAllPixels();

            for(x=0;x<imageIn.getWidth();x++)
            {
                for(y=0;y<imageIn.getHeight();y++)
                {
                    // get the red, green and blue intensities of the filter merge image from the pixel
                    rf = (AllPixelsFilterScaled[y*imageIn.getWidth()+x] & 0x00ff0000)>>>16;
                    gf = (AllPixelsFilterScaled[y*imageIn.getWidth()+x] & 0x0000ff00)>>>8;
                    bf = (AllPixelsFilterScaled[y*imageIn.getWidth()+x] & 0x000000ff);

                    // get the red, green and blue intensities of the image to apply the filter merge to from the pixel
                    rI = (AllPixelsImageIn[y*imageIn.getWidth()+x] & 0x00ff0000)>>>16;
                    gI = (AllPixelsImageIn[y*imageIn.getWidth()+x] & 0x0000ff00)>>>8;
                    bI = (AllPixelsImageIn[y*imageIn.getWidth()+x] & 0x000000ff);

                    // The divisor rf + 1 is 1..256, so it is never zero. For example rI = 128, rf
                    // = 127 gives 255 - 256*127/128 = 1. rf = 255 returns rI unchanged, and rf = 0
                    // pushes most values far below zero.
                    rout = (int)(255.0f - 256.0f*(255.0f - rI)/((float)rf+1.0f));
                    gout = (int)(255.0f - 256.0f*(255.0f - gI)/((float)gf+1.0f));
                    bout = (int)(255.0f - 256.0f*(255.0f - bI)/((float)bf+1.0f));

                    // Results can fall as low as -65025 (rI = 0, rf = 0), so values must be
                    // clamped before packing into 8 bits.
                    if (rout<0) rout = 0;
                    if (gout<0) gout = 0;
                    if (bout<0) bout = 0;
                    if (rout>255) rout = 255;
                    if (gout>255) gout = 255;
                    if (bout>255) bout = 255;

                    // put all the colors back into the pixel
                    AllPixelsImageIn[y*imageIn.getWidth()+x] = (0xff<<24) + (rout<<16)+(gout<<8)+bout;
                }
            }

            imageIn.setAllPixels(AllPixelsImageIn);
            // free up the memory
            if (filterScaled.getImage() != filterIn.getImage()) filterScaled.getImage().recycle();
            model = imageIn;
        }
        return(model);
    }
}
