package jalrabex.ulooki.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

/**
 * Shared helpers for the screens, services and widget: account state, network, the image cache,
 * bitmap work and the authenticated calls to the server.
 */
public class UtilityCode {

	public enum QueryType { RECENT, NEARBY, MYIMAGES, USERIMAGES, TOPRATED, MOSTDOWNLOADED, MYFAVORITES, MYFAVORITEUSERS, MYBLOCKEDUSERS, HOTSPOTS }

	public enum ProcessingState { STARTED, RUNNING, DONE }

	/**
	 * The screens' receivers take broadcasts only from apps that hold this signature permission,
	 * so only this app's own services reach them.
	 */
	public static final String BROADCAST_PERMISSION = "jalrabex.ulooki.permission.BROADCAST";

	/**
	 * Registered once an AUTHKEY is stored; view-only accounts have one too.
	 */
	public static boolean isregistered(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).contains("AUTHKEY");
	}

	public static boolean isviewonly(Context context) {
		return "view".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("REG_TYPE", ""));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void shownoconnectmessage(Context context) {
		Toast.makeText(context, "No network connection. Please try again later.", Toast.LENGTH_LONG).show();
	}

	public static void showviewonlymessage(Context context) {
		Toast.makeText(context, "You are in view only mode. Register to use this feature.", Toast.LENGTH_LONG).show();
	}

	public static boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The working folder for the image files of an upload, made if missing.
	 */
	public static File getFilePath(Context context) {
		File dir = isSDCARDMounted() ? new File(Environment.getExternalStorageDirectory(), "/ulooki/images/") : context.getFilesDir();
		if(!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * The image cache folder, chosen as the activities choose it. Cached files are named md5(url).
	 */
	static File getCacheDir(Context context) {
		File dir = isSDCARDMounted() ? new File(Environment.getExternalStorageDirectory(), "/ulooki/cache/") : context.getCacheDir();
		if(!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return String.format("%032x", new BigInteger(1, digest.digest(s.getBytes("UTF-8"))));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 15 random lowercase letters and digits, the longest alias the server takes.
	 */
	public static String getUniqueID() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 15);
	}

	/**
	 * POSTs the pairs as multipart/form-data fields and each existing file of files (field name ->
	 * path) as a file part, with Basic authentication. Returns the reply body. The action travels
	 * in the pairs.
	 */
	public static String multiPostAuth(String action, String url, String user, String pass, List<NameValuePair> params, Context ctx, List<NameValuePair> files) throws IOException {
		String boundary = "ulooki" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = openAuth(url, user, pass);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (NameValuePair pair : params) {
			String value = pair.getValue() == null ? "" : pair.getValue();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n\r\n"
					+ value + "\r\n").getBytes("UTF-8"));
		}
		if (files != null) {
			for (NameValuePair pair : files) {
				File f = new File(pair.getValue());
				if (!f.exists())
					continue;
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName() + "\"; filename=\"" + f.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(f);
				copy(in, out);
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return new String(readReply(conn), "UTF-8");
	}

	public static Bitmap GetImageAuth(String url, String user, String pass, Context context) throws IOException {
		return BitmapFactory.decodeFile(fetchToCache(url, user, pass, context).getPath());
	}

	public static Bitmap GetImageAuthWidget(String url, String user, String pass, Context context) throws IOException {
		return GetImageAuth(url, user, pass, context);
	}

	/**
	 * GETs url with Basic authentication and writes the bytes to the image cache as md5(url).
	 */
	static File fetchToCache(String url, String user, String pass, Context context) throws IOException {
		return writeToCache(url, readReply(openAuth(url, user, pass)), context);
	}

	/**
	 * Writes the bytes to the image cache as md5(url). They go to a file of their own first, so a
	 * loader on another thread never reads a half-written image.
	 */
	static File writeToCache(String url, byte[] data, Context context) throws IOException {
		File f = new File(getCacheDir(context), md5(url));
		File part = File.createTempFile(f.getName(), ".part", f.getParentFile());
		OutputStream out = new FileOutputStream(part);
		out.write(data);
		out.close();
		part.renameTo(f);
		return f;
	}

	private static HttpURLConnection openAuth(String url, String user, String pass) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setRequestProperty("Authorization", "Basic " + android.util.Base64.encodeToString((user + ":" + pass).getBytes("UTF-8"), android.util.Base64.NO_WRAP));
		return conn;
	}

	private static byte[] readReply(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code > 299) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " from " + conn.getURL());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, bytes);
		in.close();
		return bytes.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}

	public static Bitmap getrawImage(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes f subsampled to no less than w x h, or returns null if it is no image.
	 */
	static Bitmap decodeSampled(File f, int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return null;
		int scale = 1;
		while (o.outWidth / (scale * 2) >= w && o.outHeight / (scale * 2) >= h)
			scale *= 2;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), o2);
	}

	private static Bitmap decodeExisting(String path, int w, int h) throws FileNotFoundException {
		File f = new File(path);
		if (!f.exists())
			throw new FileNotFoundException(path);
		return decodeSampled(f, w, h);
	}

	/**
	 * Scales the image down to fit within width x height, keeping its aspect, after the 90 degree
	 * turn that rotate asks for.
	 */
	public static Bitmap decodeFile(String path, int width, int height, boolean rotate) throws FileNotFoundException {
		Bitmap b = decodeExisting(path, rotate ? height : width, rotate ? width : height);
		if (b == null)
			return null;
		float scale = Math.min(1f, Math.min((float)width / (rotate ? b.getHeight() : b.getWidth()), (float)height / (rotate ? b.getWidth() : b.getHeight())));
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		if (rotate)
			m.postRotate(90);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}

	public static Bitmap decodeFileCenterCrop(String path, int size, boolean rotate) throws FileNotFoundException {
		Bitmap b = decodeExisting(path, size, size);
		return b == null ? null : CenterCropBitmap(b, size, rotate);
	}

	/**
	 * A new size x size bitmap of the centre square, turned 90 degrees when rotate is set. The
	 * source is left as it is.
	 */
	public static Bitmap CenterCropBitmap(Bitmap bitmap, int size, boolean rotate) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix m = new Matrix();
		m.postScale((float)size / side, (float)size / side);
		if (rotate)
			m.postRotate(90);
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side, m, true);
	}

	public static Bitmap RotateBitmap90(Bitmap bitmap) {
		Matrix m = new Matrix();
		m.postRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	public static boolean saveimagepng(String path, Bitmap bitmap) {
		return saveimage(path, bitmap, Bitmap.CompressFormat.PNG);
	}

	public static boolean saveimagejpeg(String path, Bitmap bitmap) {
		return saveimage(path, bitmap, Bitmap.CompressFormat.JPEG);
	}

	private static boolean saveimage(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
		if (bitmap == null)
			return false;
		try {
			FileOutputStream out = new FileOutputStream(path);
			boolean done = bitmap.compress(format, 90, out);
			out.close();
			return done;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Tells the media scanner about a saved file, so the gallery lists it.
	 */
	public static void saveMediaEntry(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/**
	 * A new bitmap: src with the watermark drawn over its bottom right corner.
	 */
	public static Bitmap createWatermarkedBitmap(Bitmap src, Bitmap watermark) {
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth(), src.getHeight() - watermark.getHeight(), null);
		return result;
	}

	/**
	 * Writes a base64 thumbnail to the image cache as md5(url), so the loaders find it without a
	 * download.
	 */
	public static void writeBase64ImageToSD(String base64, String url, Context context) {
		try {
			writeToCache(url, Base64.decode(base64, 0), context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The age from the server's DAYS_OLD (whole days) and HMS_OLD (elapsed H:MM:SS).
	 */
	public static String getImageAgeFinalString(String HMS_OLD, String DAYS_OLD) {
		int days = Integer.parseInt(DAYS_OLD.trim());
		return days > 0 ? ago(days, "day") : getImageAgeString(HMS_OLD);
	}

	/**
	 * The age from HMS_OLD alone; hours past 24 count as days.
	 */
	public static String getImageAgeString(String HMS_OLD) {
		String[] hms = HMS_OLD.trim().split(":");
		int hours = Integer.parseInt(hms[0]);
		int minutes = Integer.parseInt(hms[1]);
		if (hours >= 24)
			return ago(hours / 24, "day");
		if (hours > 0)
			return ago(hours, "hour");
		if (minutes > 0)
			return ago(minutes, "minute");
		return "just now";
	}

	private static String ago(int n, String unit) {
		return n + " " + unit + (n == 1 ? "" : "s") + " ago";
	}
}
