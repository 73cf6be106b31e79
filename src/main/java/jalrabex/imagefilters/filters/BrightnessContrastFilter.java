/*
 * Adjusts brightness and then contrast in place with two per-pixel passes, each clamping every
 * channel to 0-255 before writing it back.
 */
package jalrabex.imagefilters.filters;

import jalrabex.imagefilters.core.AndroidImage;

public class BrightnessContrastFilter
{
    public AndroidImage process(AndroidImage imageIn, double brightness, double contrast)
    {
        for (int x = 0; x < imageIn.getWidth() ; x++)
            for (int y = 0; y < imageIn.getHeight() ; y++)
            {
                double r = imageIn.getRComponent(x, y);
                double g = imageIn.getGComponent(x, y);
                double b = imageIn.getBComponent(x, y);

                // Brightness is scaled by the distance from white: with brightness 50, a channel
                // of 102 gains 0.6*50 = 30 to reach 132, while 255 gains nothing.
                r += (1 - r / 255) * (brightness);
                g += (1 - g / 255) * (brightness);
                b += (1 - b / 255) * (brightness);

                if (r < 0) r = 0;
                if (r > 255) r = 255;

                if (g < 0) g = 0;
                if (g > 255) g = 255;

                if (b < 0) b = 0;
                if (b > 255) b = 255;

                // Written back opaque. The contrast pass reads these brightened values.
                imageIn.setPixelColour(x,y,(int)r,(int)g,(int)b);
            }
        // Contrast 0 gives factor 1 and no change; 127 gives 4; -127 gives 0, which sets every
        // channel to 127.
        double contrastFactor = Math.pow((contrast + 127) / 127, 2);
        for (int x = 0; x < imageIn.getWidth() ; x++)
            for (int y = 0; y < imageIn.getHeight() ; y++)
            {
                double r = imageIn.getRComponent(x, y);
                double g = imageIn.getGComponent(x, y);
                double b = imageIn.getBComponent(x, y);

                // Stretches each channel around mid-grey; with factor 4, 153 becomes
                // (0.1*4+0.5)*255 = 229.5, written as 229.
                r = ((r / 255 - 0.5) * contrastFactor + 0.5) * 255;
                g = ((g / 255 - 0.5) * contrastFactor + 0.5) * 255;
                b = ((b / 255 - 0.5) * contrastFactor + 0.5) * 255;

                if (r < 0) r = 0;
                if (r > 255) r = 255;

                if (g < 0) g = 0;
                if (g > 255) g = 255;

                if (b < 0) b = 0;
                if (b > 255) b = 255;

                imageIn.setPixelColour(x,y,(int)r,(int)g,(int)b);
            }
        return imageIn;
    }

}
