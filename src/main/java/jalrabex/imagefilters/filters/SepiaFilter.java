package jalrabex.imagefilters.filters;

import jalrabex.imagefilters.core.AndroidImage;

/**
 * Sepia: each pixel turns grey, then red rises by twice depth and green by depth, while blue stays
 * grey.
 */
public class SepiaFilter  implements IAndroidFilter  {

    @Override
    public AndroidImage process(AndroidImage imageIn) {

        int [] AllPixels = imageIn.getAllPixels();
        int depth = 50;
        for (int x=0;x<imageIn.getWidth();x++){
            for (int y=0;y<imageIn.getHeight();y++){
                int r = (AllPixels[(y * imageIn.getWidth()) + x] & 0x00ff0000) >>> 16;
                int g = (AllPixels[(y * imageIn.getWidth()) + x] & 0x0000ff00) >>> 8;
                int b = (AllPixels[(y * imageIn.getWidth()) + x] & 0x000000ff);
                //Right now we are removing color from a pixel. so set rgb=gray
                //then set red higher (more depth) then set green (depth less then red) and keep blue gray.
                int corfinal = (r + g + b)/3;
                r = b = g = corfinal;

                //now play around with depth
                r = truncate(r + (depth*2));
                g = truncate(g + depth);
                AllPixels[(y * imageIn.getWidth()) + x] = 0xff000000 + (r << 16) + (g << 8) + b;
            }
        }
        imageIn.setAllPixels(AllPixels);
        return  imageIn;
    }
    /**
     * Clamps to 0..255 so a channel cannot overflow into its neighbour when shifted.
     */
    public int truncate(int value){

        value = value < 0 ? 0 : value > 255 ? 255 : value;
        return (value);
    }
}
