/*
 * Shows the about-us text and image taken from DataCenter's mall info. onCreateView renders the
 * HTML content with tappable links and has Picasso load the image URL into the iv field. A missing
 * key or other exception is printed, and the view is still returned with its header. The nested
 * DownloadImagesTask is another way to fetch an image: it downloads in the background, then sets
 * iv and caches the bitmap in DataCenter's memory cache under its URL.
 */
package com.calnolor.jpmall.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class MoreAboutJP extends BaseFragment {
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.about_jp_fragment, container, false);
		try {
			JSONObject mallInfo = DataCenter.sharedInstance().getMallInfo();
			String imageStr = mallInfo.getString("About Us Image");
			String content = mallInfo.getString("About Us Content");
			TextView tv = (TextView)view.findViewById(R.id.aboutJpText);
			tv.setText(Html.fromHtml(content));
			tv.setAutoLinkMask(0);
			// LinkMovementMethod makes link spans respond to taps. Linkify then turns plain web
			// addresses into such spans; its pattern form keeps the content's own links.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			Linkify.addLinks(tv, Patterns.WEB_URL, "http://");
			
			// Kept in a field so that DownloadImagesTask.onPostExecute can reach the same
			// ImageView.
			iv =(ImageView) view.findViewById(R.id.aboutJpImage);
			Picasso.with(iv.getContext()).load(imageStr).into(iv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setHeaderText(view, "greenfield mall");
		
		return view;
	}
	
	private ImageView iv;

    /**
     * Only the first URL is used. urlsArr keeps it so that onPostExecute, on the UI thread, can
     * use it as the cache key.
     */
    public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {
		
		String[] urlsArr;

        @Override
        protected Bitmap doInBackground(String ... urls) {
            urlsArr = urls;
            return download_Image(urls[0]);
        }

        protected void onPostExecute(Bitmap result) {
        	
        	iv.setImageBitmap(result);
        	DataCenter.sharedInstance().mMemoryCache.put(urlsArr[0], result);
        }

        /**
         * Opens the URL and decodes the stream into a bitmap. Any exception is printed and null is
         * returned.
         */
        private Bitmap download_Image(String url) {

           Bitmap bm = null;

           try {
                URL aURL = new URL(url);
                URLConnection conn = aURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                bm = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();

           } catch (Exception e) {
                e.printStackTrace();
           }
           return bm;
       }
    }
}
