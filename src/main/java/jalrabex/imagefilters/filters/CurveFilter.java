package jalrabex.imagefilters.filters;

import jalrabex.imagefilters.core.AndroidImage;

/**
 * Tone curves. Each curve is a few {x, y} points, x rising from 0 to 255, joined by straight
 * lines. The gray curve acts on red, green and blue, then each channel's own curve on the result.
 * A curve of {{0,0},{255,255}} leaves its channel as it was.
 */
public class CurveFilter {

    public AndroidImage process(AndroidImage imageIn, int[][] grayCurve, int[][] redCurve, int[][] greenCurve, int[][] blueCurve) {

        int[] gray = table(grayCurve);
        int[] red = table(redCurve);
        int[] green = table(greenCurve);
        int[] blue = table(blueCurve);
        int[] AllPixels = imageIn.getAllPixels();
        for (int x=0;x<imageIn.getWidth();x++){
            for (int y=0;y<imageIn.getHeight();y++){
                int r = (AllPixels[(y * imageIn.getWidth()) + x] & 0x00ff0000) >>> 16;
                int g = (AllPixels[(y * imageIn.getWidth()) + x] & 0x0000ff00) >>> 8;
                int b = (AllPixels[(y * imageIn.getWidth()) + x] & 0x000000ff);
                r = red[gray[r]];
                g = green[gray[g]];
                b = blue[gray[b]];
                AllPixels[(y * imageIn.getWidth()) + x] = 0xff000000 + (r << 16) + (g << 8) + b;
            }
        }
        imageIn.setAllPixels(AllPixels);
        return imageIn;
    }

    /**
     * Turns the points into a 256-entry table from value in to value out. With y values in 0..255
     * every entry stays in 0..255.
     */
    private int[] table(int[][] points) {

        int[] table = new int[256];
        int p = 0;
        for (int v=0;v<256;v++){
            while (p < points.length - 2 && v > points[p + 1][0]) p++;
            int x0 = points[p][0], y0 = points[p][1];
            int x1 = points[p + 1][0], y1 = points[p + 1][1];
            table[v] = y0 + (y1 - y0) * (v - x0) / (x1 - x0);
        }
        return table;
    }
}
