package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;

import jalrabex.imagefilters.core.AndroidImage;

/**
 * Darken-only blend: each output channel is the smaller of the image and filter channels.
 */
public class MergeFilterDarkenOnly{
    public MergeFilterDarkenOnly() {
    }

    /**
     * Overwrites imageIn with the blend and returns it. Returns null when imageIn has no bitmap.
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
            // Both arrays are read at y*width+x, so each must hold width*height pixels in row
            // order. The scaling above gives the filter exactly that size.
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
                    // = 200 gives 90. Output alpha is always 0xff.
                    rout = Math.min(rI,rf);
                    gout = Math.min(gI,gf);
                    bout = Math.min(bI,bf);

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
