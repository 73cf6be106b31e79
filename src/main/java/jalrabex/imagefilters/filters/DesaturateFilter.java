/*
 * Blends each pixel's red, green and blue towards one gray level, writes the result back into the
 * image's pixel array and returns the same image.
 */
package jalrabex.imagefilters.filters;

import jalrabex.imagefilters.core.AndroidImage;

/**
 * Moves each pixel towards its gray value (the luminance BlackWhiteFilter uses) by amount:
 * 0 leaves it, 1 makes it gray.
 */
public class DesaturateFilter {

    public AndroidImage process(AndroidImage imageIn, float amount) {

        int[] AllPixels = imageIn.getAllPixels();
        for (int x=0;x<imageIn.getWidth();x++){
            for (int y=0;y<imageIn.getHeight();y++){
                int r = (AllPixels[(y * imageIn.getWidth()) + x] & 0x00ff0000) >>> 16;
                int g = (AllPixels[(y * imageIn.getWidth()) + x] & 0x0000ff00) >>> 8;
                int b = (AllPixels[(y * imageIn.getWidth()) + x] & 0x000000ff);
                // The weights sum to 1, so the gray stays within 0..255. Example: r=200, g=100,
                // b=0 gives 119; amount 0.5 then makes r 159, g 109 and b 59, truncated.
                int corfinal = (int)(r * 0.3 + g * 0.59 + b * 0.11);
                r = (int)(r + amount * (corfinal - r));
                g = (int)(g + amount * (corfinal - g));
                b = (int)(b + amount * (corfinal - b));
                // Alpha is always written as fully opaque.
                AllPixels[(y * imageIn.getWidth()) + x] = 0xff000000 + (r << 16) + (g << 8) + b;
            }
        }
        imageIn.setAllPixels(AllPixels);
        return imageIn;
    }
}
