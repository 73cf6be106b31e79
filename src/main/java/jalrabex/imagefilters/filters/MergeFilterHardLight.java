/*
 * Blends a filter image into a source image with a hard-light rule chosen per channel by the
 * filter value: at or below 128 it multiplies, above 128 it screens. The filter is scaled to the
 * source's size, and the source pixels are rewritten in place with opaque alpha. The temporary
 * scaled bitmap is then recycled unless it is the filter's own bitmap. Returns the modified
 * source, or null when it has no bitmap.
 */
package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;

import jalrabex.imagefilters.core.AndroidImage;

public class MergeFilterHardLight{

    public MergeFilterHardLight() {
    }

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

            // Pixels are addressed row-major as y*width+x, so both arrays must hold width*height
            // entries.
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

                    // When the filter is above 128, the inverted source is screened with twice the
                    // excess. With f=200 and I=100: (255-144)*155/256 = 67.2, truncated to 67, so
                    // 255-67 gives 188.
                    if (rf > 128) {
                        rout = (int)((255.0f - 2.0f*(rf-128.0f))*(255.0f - rI)/256.0f);
                        rout = 255 - rout;
                    }
                    else {
                        // When the filter is at or below 128, a doubled multiply is used. With
                        // f=100 and I=200: 40000/256 truncates to 156. At f=128 the result is
                        // exactly I, so the channel is unchanged.
                        rout = (int)(2.0f*rf*rI/256.0f);
                    }
                    if (gf > 128) {
                        gout = (int)((255.0f - 2.0f*(gf-128.0f))*(255.0f - gI)/256.0f);
                        gout = 255 - gout;
                    }
                    else {
                        gout = (int)(2.0f*gf*gI/256.0f);
                    }
                    if (bf > 128) {
                        bout = (int)((255.0f - 2.0f*(bf-128.0f))*(255.0f - bI)/256.0f);
                        bout = 255 - bout;
                    }
                    else {
                        bout = (int)(2.0f*bf*bI/256.0f);
                    }

                    // Clamping keeps each channel within 8 bits before packing, so a value cannot
                    // spill into the neighbouring channel's bits.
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
