/*
 * Holds the camera only between onResume and onPause. The preview starts once both the camera and
 * the surface holder are present, whichever arrives last. Capture waits for one preview frame,
 * turns it into a grey bitmap, writes it as a JPEG to the file getReceiptFile names, and closes
 * the activity.
 */
package com.calnolor.jpmall.myjp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.calnolor.jpmall.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Camera preview for a receipt. The capture button takes the next preview frame, keeps it as
 * receipt.jpg in the app's files and returns RESULT_OK; Back returns RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class Preview extends Activity implements SurfaceHolder.Callback
{
	public static final String RECEIPT_FILE = "receipt.jpg";

	private Camera camera;
	private SurfaceHolder holder;

	/**
	 * ReceiptDetail reads and deletes the picture through this same path.
	 */
	public static File getReceiptFile(Context context)
	{
		return new File(context.getFilesDir(), RECEIPT_FILE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preview);

		SurfaceView surface = (SurfaceView) findViewById(R.id.surfaceview);
		surface.getHolder().addCallback(this);

		findViewById(R.id.capturebuttonsmall).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				capture();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Opened on each resume and released on pause, so the camera is free while the activity is
		// in the background.
		camera = Camera.open();
		startPreview();
	}

	@Override
	protected void onPause()
	{
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview()
	{
		// Called from both onResume and surfaceCreated; the first of the two returns here and the
		// second starts the preview.
		if (camera == null || holder == null)
			return;
		try
		{
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
		catch (Exception e)
		{
			Log.e("Preview", "camera preview failed", e);
		}
	}

	private void capture()
	{
		if (camera == null)
			return;
		// The picture is the preview's next frame: not every camera hands takePicture's callback the
		// picture (Robolectric's hands it an empty array).
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback()
		{
			@Override
			public void onPreviewFrame(byte[] data, Camera cam)
			{
				try
				{
					// The frame (NV21, the preview's default format) starts with its luminance plane,
					// which makes a grey picture of the receipt.
					Camera.Size size = cam.getParameters().getPreviewSize();
					// One int per pixel, filled from the first width × height bytes; for example,
					// 640 × 480 uses 307200 luminance bytes.
					int[] pixels = new int[size.width * size.height];
					for (int i = 0; i < pixels.length; i++)
					{
						// The mask turns the signed byte into 0–255; without it, bytes above 127
						// would go negative and set the high bits.
						int y = data[i] & 0xff;
						// Copies the luminance into red, green and blue with full alpha; for
						// example, 0x80 gives 0xff808080.
						pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
					}
					Bitmap picture = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
					FileOutputStream out = new FileOutputStream(getReceiptFile(Preview.this));
					picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
					// Without this the activity ends with RESULT_CANCELED, and ReceiptDetail keeps
					// the picture it had.
					setResult(RESULT_OK);
				}
				catch (Exception e)
				{
					Log.e("Preview", "receipt not saved", e);
				}
				// Finishes whether or not the save worked.
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
		holder = surfaceHolder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		// Cleared so startPreview never hands a destroyed surface to the camera.
		holder = null;
	}
}
