package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;

import jalrabex.imagefilters.core.AndroidImage;

/**
 * Lighten-only blend: each output channel is the larger of the image and filter channels.
 */
public class MergeFilterLightenOnly{
    public MergeFilterLightenOnly() {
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
            // The filter was scaled with filtering off, so each filter pixel is copied rather than
            // averaged with its neighbours.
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

                    // Both operands are 0..255, so no clamping is needed; for example rI = 90, rf
                    // = 200 gives 200. A black filter pixel leaves the image channel unchanged.
                    rout = Math.max(rI,rf);
                    gout = Math.max(gI,gf);
                    bout = Math.max(bI,bf);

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
