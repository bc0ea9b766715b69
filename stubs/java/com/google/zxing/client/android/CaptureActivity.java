/*
 * Stand-in for the barcode scanner app behind the intent action
 * com.google.zxing.client.android.JPMALLSCAN (a camera device: plain stand-in). Instead of reading
 * a code with the camera, it takes the code typed into its field and hands it back as SCAN_RESULT.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		codeText = new EditText(this);
		codeText.setHint("Code");
		layout.addView(codeText);

		Button scan = new Button(this);
		scan.setText("Scan");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("SCAN_RESULT", codeText.getText().toString());
				setResult(RESULT_OK, result);
				finish();
			}
		});
		layout.addView(scan);
		setContentView(layout);
	}
}
