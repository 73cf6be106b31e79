/*
 * Turns the image grey in place: it copies all pixels to an array, replaces each with a weighted
 * luminance of its channels, and writes the array back.
 */
package jalrabex.imagefilters.filters;

import jalrabex.imagefilters.core.AndroidImage;

public class BlackWhiteFilter implements IAndroidFilter {
    @Override
    public AndroidImage process(AndroidImage imageIn) {


        int[] AllPixels = imageIn.getAllPixels();

        for (int x = 0; x < imageIn.getWidth(); x++) {
            for (int y = 0; y < imageIn.getHeight(); y++)
            {
                int r = (AllPixels[ imageIn.getWidth()*y+x ] & 0x00FF0000) >>> 16;
                int g = (AllPixels[ imageIn.getWidth()*y+x ] & 0x0000FF00) >>> 8;
                int b = (AllPixels[ imageIn.getWidth()*y+x ] & 0x000000FF);

                int corfinal;

                // Calculate luminance:

                corfinal = (int)(r * 0.3 + g * 0.59 + b * 0.11);

                // Alpha is forced to 255 and the grey value fills all three channels; r=200,
                // g=100, b=50 gives 60+59+5.5, truncated to 124.
                AllPixels[ imageIn.getWidth()*y+x ]= (255 << 24) + (corfinal << 16) + (corfinal << 8) + corfinal;
            }
        }

        imageIn.setAllPixels(AllPixels);


        return imageIn;
    }
}
