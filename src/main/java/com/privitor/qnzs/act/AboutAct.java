/*
 * Shows a web page in a WebView under a title bar: onCreate inflates the layout and calls
 * initViews, which reads the title, url and from_mynew extras and loads the page through loadUrl.
 * Both inner clients share progressBar, one showing it when a link is followed and the other
 * hiding it once loading reaches 100.
 */
package com.privitor.qnzs.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.privitor.qnzs.util.Const;
import com.privitor.app.R;
import com.privitor.qnzs.view.TittleBarView;

public class AboutAct extends BaseAct {

    WebView webView;
    ProgressBar progressBar;
	/**
	 * When the from_mynew extra is true, RESULT_OK is set before loading, so the caller gets OK
	 * however this screen is closed.
	 */
	boolean fromMyNew;

	/**
	 * Both clients are attached before loadUrl, so progress and link clicks on the very first page
	 * are already handled.
	 */
	public void loadUrl(String url) {
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new AboutChromeClient());
        webView.setWebViewClient(new AboutWebViewClient());
        webView.loadUrl(url);
    }

    public void initViews() {
        String title = getIntent().getStringExtra("title");
        String path = getIntent().getStringExtra("url");
		fromMyNew = getIntent().getBooleanExtra("from_mynew", false);
		if (fromMyNew) {
            setResult(RESULT_OK);
        }
        new TittleBarView(this).setBtn_BackOnClickListener(null).setTxtTittleText(title == null ? "" : title);
        webView = (WebView) findViewById(R.id.web_about);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        // A missing url extra falls back to Const.URL_ABOUT, as a missing title falls back to an
        // empty string above.
        loadUrl(path == null ? Const.URL_ABOUT : path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    public class AboutWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 点击网页里面的链接还是在当前的webview里跳转
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            view.setWebChromeClient(new AboutChromeClient());
            // Returning true tells WebView the URL has been handled here, since it was just loaded
            // into this same view.
            return true;
        }
    }

    private class AboutChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
