/*
 * Wraps an Android Bitmap with cached width and height, giving filters per-pixel reads and writes,
 * bulk transfer through a packed ARGB int array, red/green/blue extraction and rotation. All pixel
 * work goes straight to the wrapped bitmap. The cached sizes are set in the constructor and
 * refreshed only by rotate, so setImage leaves them as they were.
 */
package jalrabex.imagefilters.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

public class AndroidImage {
    private Bitmap image;
    private  int width;
    private  int height;

    public AndroidImage(Bitmap img)
    {
        image=img;
        width=img.getWidth();
        height=img.getHeight();
    }
    public  void clearImage(int color)
    {
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
            {
                image.setPixel(x, y, color);
            }
    }
    public void setPixelColour(int x, int y, int colour)
    {
        image.setPixel(x,y,colour);
    }

    public  int getPixelColour(int x, int y)
    {
        return image.getPixel(x,y);
    }
    /**
     * Copies the bitmap into a row-major array with stride width, so pixel (x, y) sits at index
     * y*width + x as a packed ARGB int.
     */
    public  int []getAllPixels()
    {
        int []AllPixels=new int[width*height];
        image.getPixels(AllPixels,0,width,0,0,width,height);
        return  AllPixels;
    }
    public void setAllPixels(int []AllPixels)
    {
        image.setPixels(AllPixels,0,width,0,0,width,height);
    }
    public void setPixelColour(int x, int y ,int c0,int c1,int c2)
    {

        // The pixel is written opaque. Each channel is expected in 0-255, since Color.argb packs
        // every value into 8 bits.
        image.setPixel(x,y,Color.argb(255,c0,c1,c2));
    }
    /**
     * Alpha is dropped; for pixel 0xFF336699 the result is {51, 102, 153}.
     */
    public int[] getRGB(int x, int y) {
        int []rgb=new int[3];
        int pixel = image.getPixel(x, y);
        rgb[0] = ((pixel & 0x00FF0000) >>> 16);
        rgb[1] = ((pixel & 0x0000FF00) >>> 8);
        rgb[2] = (pixel & 0x000000FF);
        return rgb;
    }
    public int getRComponent(int x, int y) {
        return (image.getPixel(x, y) & 0x00FF0000) >>> 16;
    }
    public int getGComponent(int x, int y) {
        return (image.getPixel(x, y) & 0x0000FF00) >>> 8;
    }
    public int getBComponent(int x, int y) {
        return (image.getPixel(x, y) & 0x000000FF);
    }

        /**
         * A 90-degree turn of a 200x100 bitmap yields a 100x200 one, so the cached width and
         * height are read again from the new bitmap.
         */
        public void rotate(int rotateDegrees) {
        Matrix mtx = new Matrix();
        mtx.postRotate(rotateDegrees);
        // Rotating Bitmap
        image = Bitmap.createBitmap(image, 0, 0, width, height, mtx, true);
        width=image.getWidth();
        height=image.getHeight();
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
