package jalrabex.ulooki.utility;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Shared helpers for the screens, services and widget (skeleton: bodies follow).
 */
public class UtilityCode {

	public enum QueryType { RECENT, NEARBY, MYIMAGES, USERIMAGES, TOPRATED, MOSTDOWNLOADED, MYFAVORITES, MYFAVORITEUSERS, MYBLOCKEDUSERS, HOTSPOTS }

	public enum ProcessingState { STARTED, RUNNING, DONE }

	public static boolean isregistered(Context context) { return false; }
	public static boolean isviewonly(Context context) { return false; }
	public static boolean isNetworkAvailable(Context context) { return false; }
	public static void shownoconnectmessage(Context context) { }
	public static void showviewonlymessage(Context context) { }
	public static boolean isSDCARDMounted() { return false; }
	public static File getFilePath(Context context) { return null; }
	public static String md5(String s) { return null; }
	public static String getUniqueID() { return null; }
	public static String multiPostAuth(String action, String url, String user, String pass, List<NameValuePair> params, Context ctx, List<NameValuePair> files) throws IOException { return null; }
	public static Bitmap GetImageAuth(String url, String user, String pass, Context context) throws IOException { return null; }
	public static Bitmap GetImageAuthWidget(String url, String user, String pass, Context context) throws IOException { return null; }
	public static Bitmap getrawImage(String path) { return null; }
	public static Bitmap decodeFile(String path, int width, int height, boolean rotate) throws FileNotFoundException { return null; }
	public static Bitmap decodeFileCenterCrop(String path, int size, boolean rotate) throws FileNotFoundException { return null; }
	public static Bitmap CenterCropBitmap(Bitmap bitmap, int size, boolean rotate) { return null; }
	public static Bitmap RotateBitmap90(Bitmap bitmap) { return null; }
	public static boolean saveimagepng(String path, Bitmap bitmap) { return false; }
	public static boolean saveimagejpeg(String path, Bitmap bitmap) { return false; }
	public static void saveMediaEntry(Context context, String path) { }
	public static Bitmap createWatermarkedBitmap(Bitmap src, Bitmap watermark) { return null; }
	public static void writeBase64ImageToSD(String base64, String url, Context context) { }
	public static String getImageAgeFinalString(String HMS_OLD, String DAYS_OLD) { return null; }
	public static String getImageAgeString(String HMS_OLD) { return null; }
}
