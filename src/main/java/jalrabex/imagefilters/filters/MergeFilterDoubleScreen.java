/*
 * Blends a filter image into a source image by applying the screen formula twice per channel, so
 * no channel ends darker than in the source. The filter is first scaled to the source's size so
 * both pixel arrays share one index. The source's pixels are then rewritten in place, and the
 * scaled copy is recycled afterwards. Returns the modified source, or null when it has no bitmap.
 */
package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;

import jalrabex.imagefilters.core.AndroidImage;

public class MergeFilterDoubleScreen {
    public MergeFilterDoubleScreen() {
    }

    public AndroidImage process(AndroidImage imageIn, AndroidImage filterIn)
    {
        int rf,gf,bf;
        int rI,gI,bI;
        int rout,gout,bout;
        int rin,gin,bin;
        int x,y;
        AndroidImage model;

        // With no bitmap, filterIn is never read and null is returned.
        if (imageIn.getImage() == null)
        {
            model = null;
        }
        else
        {
            // Resize the filter to be the same as the image temporary
            Bitmap filterBitmapSized = Bitmap.createScaledBitmap(filterIn.getImage(), imageIn.getWidth(), imageIn.getHeight(), false);
            // The false flag selects unfiltered sampling. The scaled filter must match imageIn's
            // width and height, because both arrays are indexed with imageIn's width.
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

                    rin = rI;
                    gin = gI;
                    bin = bI;

                    // Screen is 255 minus the product of both inverses over 255. With f=128 and
                    // I=100: 127*155/255 = 77.2, so 255-77.2 truncates to 177.
                    rout = (int)(255.0f - (255.0f-rf)*(255.0f-rin)/255.0f);
                    gout = (int)(255.0f - (255.0f-gf)*(255.0f-gin)/255.0f);
                    bout = (int)(255.0f - (255.0f-bf)*(255.0f-bin)/255.0f);

                    // The first result becomes the input of a second screen with the same filter
                    // value.
                    rin = rout;
                    gin = gout;
                    bin = bout;

                    if (rout < 0) rout = 0;
                    if (gout < 0) gout = 0;
                    if (bout < 0) bout = 0;
                    if (rout > 255) rout = 255;
                    if (gout > 255) gout = 255;
                    if (bout > 255) bout = 255;

                    // Second pass with rin=177 and f=128: 127*78/255 = 38.8, giving 216. A filter
                    // value of 0 leaves the pixel unchanged; 255 makes it white.
                    rout = (int)(255.0f - (255.0f-rf)*(255.0f-rin)/255.0f);
                    gout = (int)(255.0f - (255.0f-gf)*(255.0f-gin)/255.0f);
                    bout = (int)(255.0f - (255.0f-bf)*(255.0f-bin)/255.0f);

                    if (rout < 0) rout = 0;
                    if (gout < 0) gout = 0;
                    if (bout < 0) bout = 0;
                    if (rout > 255) rout = 255;
                    if (gout > 255) gout = 255;
                    if (bout > 255) bout = 255;

                    // put all the colors back into the pixel
                    AllPixelsImageIn[y*imageIn.getWidth()+x] = (0xff<<24) + (rout<<16)+(gout<<8)+bout;
                }
            }

            // Every packed pixel gets alpha 0xff, so any transparency in the source is lost.
            imageIn.setAllPixels(AllPixelsImageIn);
            // free up the memory
            if (filterScaled.getImage() != filterIn.getImage()) filterScaled.getImage().recycle();
            // The caller's own image object is returned, not a copy.
            model = imageIn;
        }
        return(model);
    }
}
