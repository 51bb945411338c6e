/*
 * Shows a web page from the "url" extra in a WebView, with a progress bar, back navigation through
 * page history, and a refresh button that appears after a load error. onCreate reads the extras,
 * then initViews finds the views, sets the title bar from the "from" extra and calls loadUrl,
 * which configures the WebView and attaches WebClient and ChromeClient. WebClient keeps followed
 * links inside this WebView and shows the refresh button on errors, while ChromeClient drives the
 * progress bar. The activity lifecycle is forwarded to the WebView through onPause, onResume and
 * onDestroy.
 */
package com.privitor.qnzs.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privitor.app.R;
import com.privitor.qnzs.util.LogUtil;
import com.privitor.qnzs.util.ShareHelper;

public class YouthMessageDetailAct extends BaseAct implements View.OnClickListener{
    private LinearLayout webContainer;
    private WebView webView;
    private Button refreshButton;
    private String url;
    private String title;
    private String from;
    private String thumbnail;
    private ImageButton backButton;
    private ImageView shareButton;
    /**
     * Set only when from is "videolist_type".
     */
    private boolean isVideoList = false;
    private View inflatedView;
    private String placeholder = "";
    private int category;
    private ShareHelper shareHelper;
    private ProgressBar progressBar;

    public void loadUrl(String url) {
        // Settings and clients are applied each time before loading, so the page starts with
        // JavaScript on, file access off and wide-viewport zoom.
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Together with setUseWideViewPort, this lays the page out at its own width and zooms out
        // to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebClient());
        // Removes any JavaScript bridge objects with these names, so page scripts can't call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.loadUrl(url);
    }

    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        shareButton = (ImageView) findViewById(R.id.share_);
        TextView naviBar = (TextView) findViewById(R.id.naviBar);
        // from is read with a "" default, so equals never sees null. Only "activity" and
        // "videolist_type" set the title; other values keep the layout's text.
        if (from.equals("activity")) {
            naviBar.setText(title);
            naviBar.setSingleLine();
            naviBar.setEllipsize(TextUtils.TruncateAt.END);
            shareButton.setVisibility(View.INVISIBLE);
        } else if (from.equals("videolist_type")) {
            naviBar.setText(title);
            naviBar.setSingleLine();
            naviBar.setEllipsize(TextUtils.TruncateAt.END);
            shareButton.setVisibility(View.INVISIBLE);
            isVideoList = true;
        }
        refreshButton = (Button) findViewById(R.id.refresh);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Runs after the branches above, so the share button is hidden whatever from holds.
        shareButton.setVisibility(View.INVISIBLE);
        refreshButton.setOnClickListener(this);

        webContainer = (LinearLayout) findViewById(R.id.ll_web);
        webView = (WebView) findViewById(R.id.web_about);
        // Returning true consumes long presses, so the WebView's own long-press handling doesn't
        // run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.pb);
        // Called last because loadUrl and the clients need webView, progressBar and refreshButton
        // already assigned.
        loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        // Back first walks the page history. Only at its start is the WebView detached from its
        // container and the activity closed.
        if (view.getId() == R.id.back_btn)
            if (webView.canGoBack())
                webView.goBack();
            else {
                webContainer.removeView(webView);
                finish();
            }
        else if (view.getId() == R.id.share_) {
            shareHelper.show();
        } else if (view.getId() == R.id.refresh) {
            refreshButton.setVisibility(View.GONE);
            // Reloads the starting url, not the page that failed, so an error on a followed link
            // returns to the first page.
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youth_msg_detail);
        inflatedView = LayoutInflater.from(this).inflate(R.layout.activity_youth_msg_detail, null);
        Bundle bundle = this.getIntent().getExtras();
        // Missing extras fall back to empty strings. initViews reads from and title, and loadUrl
        // reads url, so these reads must come first.
        this.url = bundle.getString("url", "");
        this.title = bundle.getString("title", "");
        from = bundle.getString("from", "");
        thumbnail = bundle.getString("thumbnail", "");
        category = bundle.getInt("category");
        // ShareHelper receives the saved state and is shown from onClick when the share button is
        // pressed.
        shareHelper = new ShareHelper(this, savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initViews assigned the view.
        if (webView != null)
            webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Hardware back goes through page history first, like the back button, and reaches the
        // activity only when there is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity pauses and resumed after the activity resumes.
        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webView)
            webView.onResume();
    }

    public class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Stays visible until a tap on refresh hides it and reloads.
            refreshButton.setVisibility(View.VISIBLE);//刷新按钮显示
            LogUtil.log(logTag, "loading url Error, no Data >>>>>> ");

        }

        // 使用WebView加载显示url
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each followed link shows the progress bar again; ChromeClient hides it at 100.
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            // 设置进度条
            view.setWebChromeClient(new ChromeClient());
            // True tells the WebView the navigation was handled here, since view.loadUrl has
            // already started it.
            return true;
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // Progress runs from 0 to 100, so the bar disappears only when a load reaches
            // completion.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
