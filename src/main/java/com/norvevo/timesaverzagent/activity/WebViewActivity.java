/*
 * Shows a web page inside the app. The URL and toolbar title arrive as intent extras; onCreate
 * reports the screen to analytics, configures the WebView and toolbar, then loads the URL. The
 * inner client keeps every navigation inside this WebView and swaps the progress bar for the page
 * once loading finishes. On a main-frame load error it blanks the page and shows an exit dialog.
 * The back key walks the WebView's history before leaving the activity.
 */
package com.norvevo.timesaverzagent.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar loader;
    /**
     * URL from the webViewUrl extra that onCreate loads; the error handler resets it to an empty
     * string and loads that as blank HTML.
     */
    String data;
    private static final String TAG = "WebView Activity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        String toolbarTitle = getIntent().getStringExtra("toolbarTitle");
        data = getIntent().getStringExtra("webViewUrl");

        // The toolbar title doubles as the screen name for both analytics calls and is sent as is,
        // even when the extra is absent and the value is null.
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(toolbarTitle);


        // Add CleverTap Code
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Screen Name", toolbarTitle);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", eventData);



        webView = (WebView) findViewById(R.id.webView);
        loader = (ProgressBar) findViewById(R.id.jobs_loader);

        if (webView!=null){
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setSupportZoom(true);
            // Pages may run scripts and be zoomed, but may not read local files through file URLs.
            webView.getSettings().setAllowFileAccess(false);

            // These settings are applied by reflection, so a method that does not exist on the
            // device is caught instead of failing. All six calls share one try, so the first
            // failure skips the rest while the ones before it stay in effect.
            try {
                Log.d(TAG, "Enabling HTML5-Features");
                Method m1 = WebSettings.class.getMethod("setDomStorageEnabled", new Class[] {Boolean.TYPE});
                m1.invoke(webView.getSettings(), Boolean.TRUE);

                Method m2 = WebSettings.class.getMethod("setDatabaseEnabled", new Class[] {Boolean.TYPE});
                m2.invoke(webView.getSettings(), Boolean.TRUE);

                Method m3 = WebSettings.class.getMethod("setDatabasePath", new Class[] {String.class});
                m3.invoke(webView.getSettings(), "/data/data/" + getPackageName() + "/databases/");

                // Cache limit is 1024*1024*8 = 8,388,608 bytes (8 MiB); invoke widens the int
                // result to the method's long parameter.
                Method m4 = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[] {Long.TYPE});
                m4.invoke(webView.getSettings(), 1024*1024*8);

                Method m5 = WebSettings.class.getMethod("setAppCachePath", new Class[] {String.class});
                m5.invoke(webView.getSettings(), "/data/data/" + getPackageName() + "/cache/");

                Method m6 = WebSettings.class.getMethod("setAppCacheEnabled", new Class[] {Boolean.TYPE});
                m6.invoke(webView.getSettings(), Boolean.TRUE);

                Log.d(TAG, "Enabled HTML5-Features");
            }
            catch (NoSuchMethodException e) {
                Log.e(TAG, "Reflection fail", e);
            }
            catch (InvocationTargetException e) {
                Log.e(TAG, "Reflection fail", e);
            }
            catch (IllegalAccessException e){
                Log.e(TAG, "Reflection fail", e);
            }

            webView.getSettings().setBuiltInZoomControls(true);
        }

        Toolbar toolbar =  (Toolbar) findViewById(R.id.toolbar);
        // The title is set only when the extra is non-empty; otherwise the toolbar keeps the title
        // it already has.
        if (toolbarTitle!=null && !toolbarTitle.isEmpty()) {
            if (toolbar!=null){
                toolbar.setTitle(toolbarTitle);
            }
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The close icon simply finishes the activity, unlike the back key, which first steps back
        // through web history.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);


        // The client is installed before loadUrl, so the first load already reports to it.
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(data);
    }
    @Override
    public void onBackPressed() {
        // Back steps through pages visited in this WebView and closes the activity only once there
        // is no earlier page.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm)
        {
            // Credentials are sent only when the challenging host equals, ignoring case, the host
            // of the URL this activity was opened with; a challenge from any other host is
            // cancelled.
            if (host.equalsIgnoreCase(Uri.parse(getIntent().getStringExtra("webViewUrl")).getHost())) {
                handler.proceed("admin", "YOUR_HTTP_AUTH_PASSWORD");
            } else {
                handler.cancel();
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page, hiding the loader and making the WebView visible.
            loader.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of sub-resources such as images or scripts are ignored; only a failed main
            // page is handled.
            if (!request.isForMainFrame()) {
                return;
            }
            data = "";
            // Replaces the failed page with empty HTML so the WebView's error page is not left on
            // screen under the dialog.
            webView.loadData(data, "text/html", "charset=UTF-8");
            // isDestroyed exists only from API 17, so older devices check isFinishing alone.
            // Either way, no dialog is shown once the activity is going away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!isDestroyed() && !isFinishing()) {
                    new WebHelper(WebViewActivity.this).errorExitDialog(getString(R.string.sorry), getString(R.string.could_not_load_content), true);
                }
            } else {
                if (!isFinishing()) {
                    new WebHelper(WebViewActivity.this).errorExitDialog(getString(R.string.sorry), getString(R.string.could_not_load_content), true);
                }
            }
        }

        /**
         * Every link, whatever its host, opens in this same WebView; returning true tells WebView
         * that the app handled the load itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            loader.setVisibility(View.GONE);
            view.loadUrl(url);
            return true;
        }
    }

}
