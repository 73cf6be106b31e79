package jalrabex.ulooki.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import jalrabex.ulooki.R;

/**
 * Loads images for list and grid rows: from memory, else from the file cache (md5(url) in the
 * cache folder), else from the server with the stored AUTHKEY. One background thread does the
 * loading. A bitmap is set only while the view's tag still equals its url, since rows are
 * recycled.
 */
public class ImageLoader {

	private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private final LinkedList<ImageToLoad> queue = new LinkedList<ImageToLoad>();
	private Context context;
	private int requiredSize;
	private Thread loaderThread;

	private class ImageToLoad {
		String url;
		Activity activity;
		ImageView imageView;
		ProgressBar progress;
	}

	public ImageLoader(Context _context, int _requiredSize) {
		context = _context;
		requiredSize = _requiredSize;
	}

	/**
	 * Shows the placeholder (and progress, when given) until the image arrives.
	 */
	public void DisplayImage(String url, Activity activity, ImageView imageView, ProgressBar progress) {
		SoftReference<Bitmap> ref = cache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (progress != null)
				progress.setVisibility(View.GONE);
			return;
		}
		imageView.setImageResource(R.drawable.stub_gray);
		if (progress != null)
			progress.setVisibility(View.VISIBLE);
		ImageToLoad item = new ImageToLoad();
		item.url = url;
		item.activity = activity;
		item.imageView = imageView;
		item.progress = progress;
		synchronized (queue) {
			// A recycled view wants only its newest url.
			for (Iterator<ImageToLoad> it = queue.iterator(); it.hasNext();) {
				if (it.next().imageView == imageView)
					it.remove();
			}
			queue.add(item);
			queue.notifyAll();
		}
		if (loaderThread == null) {
			loaderThread = new Thread(new Loader());
			loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
			loaderThread.start();
		}
	}

	public void stopThread() {
		if (loaderThread != null) {
			loaderThread.interrupt();
			loaderThread = null;
		}
	}

	public void clearMemCache() {
		cache.clear();
	}

	private Bitmap getBitmap(String url) {
		File f = new File(UtilityCode.getCacheDir(context), UtilityCode.md5(url));
		if (!f.exists()) {
			String authkey = PreferenceManager.getDefaultSharedPreferences(context).getString("AUTHKEY", "unregistered");
			try {
				UtilityCode.fetchToCache(url, authkey, authkey, context);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return UtilityCode.decodeSampled(f, requiredSize, requiredSize);
	}

	private class Loader implements Runnable {
		public void run() {
			try {
				while (!Thread.currentThread().isInterrupted()) {
					final ImageToLoad item;
					synchronized (queue) {
						while (queue.isEmpty())
							queue.wait();
						item = queue.removeFirst();
					}
					if (!item.url.equals(item.imageView.getTag()))
						continue;
					final Bitmap bitmap = getBitmap(item.url);
					if (bitmap != null)
						cache.put(item.url, new SoftReference<Bitmap>(bitmap));
					item.activity.runOnUiThread(new Runnable() {
						public void run() {
							if (!item.url.equals(item.imageView.getTag()))
								return;
							if (bitmap != null)
								item.imageView.setImageBitmap(bitmap);
							if (item.progress != null)
								item.progress.setVisibility(View.GONE);
						}
					});
				}
			} catch (InterruptedException e) {
				// stopThread ends the loader.
			}
		}
	}
}
