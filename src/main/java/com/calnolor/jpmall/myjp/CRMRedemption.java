/*
 * Inflates the redemption layout, sets its header and loads the redemption URL from Constants into
 * the layout's web view.
 */
package com.calnolor.jpmall.myjp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.Constants;
import com.calnolor.jpmall.R;

/**
 * The loyalty programme's redemption page, shown in a web view under the header.
 */
public class CRMRedemption extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_my_jp_crmredemption, container, false);

        setHeaderText(view, "redemption");

        WebView webview = (WebView) view.findViewById(R.id.webView);
        // WebView keeps JavaScript off unless asked, so it is switched on before the page loads.
        webview.getSettings().setJavaScriptEnabled(true);
        // Links on the page open in this web view rather than in a browser.
        webview.setWebViewClient(new WebViewClient());
        // Loading starts on each view creation, so coming back to the fragment reloads the page.
        webview.loadUrl(Constants.URL_CRM_REDEMPTION);

        return view;
    }
}
