package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;

import jalrabex.imagefilters.core.AndroidImage;

/**
 * Dodge blend: the brighter the filter channel, the more strongly the image channel is brightened.
 */
public class MergeFilterDodge{
    public MergeFilterDodge() {
    }

    /**
     * Overwrites imageIn and returns it. Returns null when imageIn has no bitmap.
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

                    // The divisor 256 - rf is 1..256, so it never reaches zero. For example rI =
                    // 100, rf = 128 gives 25500/128 = 199.2, truncated to 199. rf = 0 gives
                    // slightly less than rI.
                    rout = (int)(255.0f * rI/(255.0f - rf +1.0f));
                    gout = (int)(255.0f * gI/(255.0f - gf +1.0f));
                    bout = (int)(255.0f * bI/(255.0f - bf +1.0f));

                    if (rout<0) rout = 0;
                    if (gout<0) gout = 0;
                    if (bout<0) bout = 0;
                    // With rf near 255 the quotient approaches 255*rI, so the upper clamp caps it
                    // at 255.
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
