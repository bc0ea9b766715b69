/*
 * Small working replacement for com.travisbiehn.android.util.AdapterImageLoader, written for this
 * project from its callers: it downloads each image off the main thread and puts it into its
 * ImageView, unless the view has since been given another image; stop() drops what is pending.
 */
package com.travisbiehn.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdapterImageLoader {

	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, URL> wanted = new WeakHashMap<ImageView, URL>();
	private volatile boolean stopped = false;

	public AdapterImageLoader(ListView listView) {
	}

	public void addImage(final URL url, final ImageView view) {
		if (stopped) return;
		wanted.put(view, url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled row may have asked for another image meanwhile.
						if (!stopped && bitmap != null && url.equals(wanted.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	public void stop() {
		stopped = true;
		executor.shutdownNow();
		wanted.clear();
	}

	private static Bitmap download(URL url) {
		try {
			InputStream in = url.openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
