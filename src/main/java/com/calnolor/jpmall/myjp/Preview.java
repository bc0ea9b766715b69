package com.calnolor.jpmall.myjp;

import android.app.Activity;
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
 * Camera preview for a receipt. The capture button takes the picture, keeps it as receipt.jpg in
 * the app's files and returns RESULT_OK; Back returns RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class Preview extends Activity implements SurfaceHolder.Callback
{
	public static final String RECEIPT_FILE = "receipt.jpg";

	private Camera camera;
	private SurfaceHolder holder;

	public static File getReceiptFile(android.content.Context context)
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
		camera.takePicture(null, null, new Camera.PictureCallback()
		{
			@Override
			public void onPictureTaken(byte[] data, Camera cam)
			{
				try
				{
					FileOutputStream out = new FileOutputStream(getReceiptFile(Preview.this));
					out.write(data);
					out.close();
					setResult(RESULT_OK);
				}
				catch (Exception e)
				{
					Log.e("Preview", "receipt not saved", e);
				}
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
		holder = null;
	}
}
