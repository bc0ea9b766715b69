/*
 * Stand-in for the Facebook SDK 3.0's WebDialog feed dialog (sign-in service: plain stand-in, not the SDK).
 * It shows the feed's description with a Share button; Share completes with a new post id, Back
 * completes with no post id. Nothing is sent anywhere.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, Bundle feed, final OnCompleteListener listener) {
		super(context);
		setTitle("Facebook");

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		TextView text = new TextView(context);
		text.setText(feed.getString("description"));
		text.setTextColor(Color.BLACK);
		layout.addView(text);

		Button share = new Button(context);
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = new Bundle();
				values.putString("post_id", "post_" + System.currentTimeMillis());
				dismiss();
				if (listener != null) listener.onComplete(values, null);
			}
		});
		layout.addView(share);
		setContentView(layout);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) listener.onComplete(new Bundle(), null);
			}
		});
	}

	public static class FeedDialogBuilder {
		private Context context;
		private Bundle feed;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle feed) {
			this.context = context;
			this.feed = feed;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, feed, listener);
		}
	}
}
