/*
 * Frames the image with a solid border: it scales the bitmap down by twice the border width, fills
 * a new ARGB_8888 canvas of the original size with the colour, draws the scaled bitmap inset by
 * the border, then recycles the old bitmap and installs the new one. A wrapper with no bitmap
 * makes it return null.
 */
package jalrabex.imagefilters.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import jalrabex.imagefilters.core.AndroidImage;

public class BorderFilter {
    public AndroidImage process(AndroidImage imageIn, int borderwidth, int color)
    {

        if (imageIn.getImage() == null) {
            imageIn = null;

        }
        else
        {
            int w = imageIn.getWidth(), h = imageIn.getHeight();
            // Shrinks the image so that it plus two borders fits the original size. For w=100 and
            // border 10, the factor is 80/100, giving an 80 px image drawn at offset 10.
            float scalefactorX = (w - borderwidth * 2) / (float) w;
            float scalefactorY = (h - borderwidth * 2) / (float) h;

            Matrix matrix = new Matrix();
            matrix.postScale(scalefactorX, scalefactorY);
            Bitmap bmpScaled=Bitmap.createBitmap(imageIn.getImage(), 0, 0, w, h, matrix, true);

            Bitmap newb = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );

            Canvas cv = new Canvas( newb );
            Paint pc=new Paint();
            pc.setColor(color);
            cv.drawRect(0,0,w, h, pc);



            cv.drawBitmap(bmpScaled, borderwidth, borderwidth, null);

            // A save followed at once by restore leaves the drawn pixels and canvas state as they
            // are.
            cv.save(Canvas.MATRIX_SAVE_FLAG|Canvas.CLIP_SAVE_FLAG|Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    |Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG );
            cv.restore();

            // The old bitmap is recycled, so anyone else holding it can no longer draw or read it;
            // the new one has the same size, so the cached width and height still hold.
            imageIn.getImage().recycle();
            imageIn.setImage(newb);
        }
        return imageIn;
    }
}
