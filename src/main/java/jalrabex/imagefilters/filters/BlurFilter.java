/*
 * Blurs the image outside a centred ellipse while keeping the middle sharp, writing into a new
 * image and leaving the input's pixels unchanged. process fills the kernel and a zeroed float
 * buffer in fields, scatters each outside pixel's colour into the buffer through applyKernel, then
 * fills the output from the buffer or the original pixel as ismask2 decides. The helpers rely on
 * those fields, so they work only within a process call.
 */
package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;

import java.util.Random;

import jalrabex.imagefilters.core.AndroidImage;

public class BlurFilter {
    private static final int RED = 0;
    private static final int GREEN = 1;
    private static final int BLUE = 2;
    /**
     * Gives an 11x11 kernel at 5, with sigma radius/3.
     */
    int radius = 5;
    float[][][] resultMatrix;
    float[][] kernelMatrix;
    AndroidImage imageOut;
    Random r;

    public AndroidImage  process(AndroidImage imageIn) {
        r = new Random();

        int l_imageWidth ;
        int l_imageHeight ;
        l_imageWidth= imageIn.getWidth();
        l_imageHeight= imageIn.getHeight();


        // Semi-axes are 45% of each side; a 200x100 image gives 90 and 45 around centre (100, 50).
        float ellipse_x = l_imageWidth*0.9f*(0.5f) ;
        float ellipse_y = l_imageHeight*0.9f*(0.5f) ;
        float ellipse_center_x = l_imageWidth*0.5f;
        float ellipse_center_y = l_imageHeight*0.5f;
        int l_pixelColor;

        imageOut=new AndroidImage( Bitmap.createBitmap(l_imageWidth, l_imageHeight, imageIn.getImage().getConfig()));



        kernelMatrix = getGaussianKernel();

        //image width, image height ,number of colour components
        resultMatrix =new float[l_imageWidth][l_imageHeight][3];

        // Every cell of the new buffer starts at 0, and only pixels outside the ellipse (value
        // above 1) add to it.
        for (int x = 0; x < l_imageWidth; x++) {
            for (int y = 0; y < l_imageHeight; y++) {

                if(!ismask1(x,y,ellipse_x,ellipse_y,ellipse_center_x,ellipse_center_y))
                {

                    l_pixelColor = imageIn.getPixelColour(x, y);
                    applyKernel(x, y, l_pixelColor, imageOut);

                }

            }

        }
        for (int x = 0; x < l_imageWidth; x++)
        {
            for (int y = 0; y < l_imageHeight; y++) {

                // Pixels with an ellipse value up to 1.05 keep their original colour, and about
                // half of those up to 1.4 do too.
                if(ismask2(x,y,ellipse_x,ellipse_y,ellipse_center_x,ellipse_center_y)) {
                    imageOut.setPixelColour(x, y, imageIn.getRComponent(x, y), imageIn.getGComponent(x, y), imageIn.getBComponent(x, y));

                }
                    else{

                    // The buffer sums are reduced mod 256 and truncated before packing.
                    imageOut.setPixelColour(x, y, (short)(resultMatrix[x][y][RED]%256), (short)(resultMatrix[x][y][GREEN]%256), (short)(resultMatrix[x][y][BLUE]%256));
                }

            }
        }

        return imageOut;
    }
    /**
     * Each weight is exp(-d²/(2q²))/(2πq²) with q = radius/3; the centre weight at radius 5 is
     * 1/(2π·2.78), about 0.057. The kernel is symmetric, so its [y][x] order does not matter.
     */
    private float[][] getGaussianKernel()
    {
        float [][]l_matrix=new float[radius*2+1][radius*2+1];
        float l_q = ((float)radius) / 3;
        float l_x, l_y, l_distance;
        for (int x = 1; x <= (radius*2+1); x++)
        {
            for (int y = 1; y <= (radius*2+1); y++)
            {
                l_x = Math.abs(x - (radius+1));
                l_y = Math.abs(y - (radius+1));
                l_distance = (float)Math.sqrt((double)(l_x * l_x + l_y * l_y));
                l_matrix[(y- 1)][(x - 1)] = (float)((1.0 / (2.0 * Math.PI*l_q*l_q))
                                             *Math.exp(-(l_distance * l_distance) / (2.0f * l_q * l_q)));

            }
        }
        return l_matrix;
    }
    /**
     * Scatters one source pixel's channels into the buffer: targets run from the centre minus
     * radius to the centre plus radius minus one on each axis, weighted by kernel entries 0 to
     * 2*radius-1, and targets off the image are skipped. The image argument serves only for its
     * bounds.
     */
    private void applyKernel(int centerPixel_X,int centerPixel_Y,int pixelColor,AndroidImage image)
    {
        for (int y= (centerPixel_Y); y < (radius * 2 + centerPixel_Y); y++)
        {
            for (int x= (centerPixel_X); x < (radius * 2 + centerPixel_X); x++)
            {
                if (((x - radius) >= 0) && (x - radius) < image.getWidth())
                {
                    if (((y - radius) >= 0) && (y - radius) < image.getHeight())
                    {
                        resultMatrix[x - radius][y - radius][RED] += ((pixelColor & 0x00FF0000) >>> 16)
                                * kernelMatrix[x - centerPixel_X][y - centerPixel_Y];
                        resultMatrix[x - radius][y - radius][GREEN] += ((pixelColor & 0x0000FF00) >>> 8)
                                * kernelMatrix[x - centerPixel_X][y - centerPixel_Y];
                        resultMatrix[x - radius][y - radius][BLUE] += ((pixelColor & 0x000000FF)
                                * kernelMatrix[x - centerPixel_X][y - centerPixel_Y]);
                    }
                }
            }
        }
    }
    /**
     * Evaluates the normalised ellipse equation; the centre gives 0 and a point on the edge, such
     * as (190, 50) in the 200x100 example, gives 1, which still counts as inside.
     */
    private boolean ismask1(float x,float y,float ellipse_x,float ellipse_y,float Xc,float Yc)
    {
        float value=((x-Xc)*(x-Xc))/(ellipse_x*ellipse_x)
                    +((y-Yc)*(y-Yc))/(ellipse_y*ellipse_y);
        boolean ismaskpixel=false;
        if (value<=1)
            ismaskpixel=true;
        return ismaskpixel;
    }
    /**
     * Values up to 1.05 are true, values above 1.4 false, and between them r.nextInt(2) picks
     * either, so the edge ring differs from run to run.
     */
    private boolean ismask2(float x,float y,float ellipse_x,float ellipse_y,float Xc,float Yc)
    {
        float value=((x-Xc)*(x-Xc))/(ellipse_x*ellipse_x)
                +((y-Yc)*(y-Yc)) / (ellipse_y*ellipse_y);
        boolean ismaskpixel=false;
        if(value<=1.4f)
            if(value>1.05f)
                if (r.nextInt(2)==1)
                    ismaskpixel=true;
                else
                    ismaskpixel=false;
            else
                ismaskpixel=true;
        return ismaskpixel;
    }
}
