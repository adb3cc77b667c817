/*
 * Drives an in-app web browser screen. open binds the web view and its back and forward buttons,
 * configures the view, and chooses the first page to load. The chrome client copies page titles
 * into the caller's title view, and the web client keeps every link inside the view and updates
 * the navigation buttons after each page finishes. A popup menu offers a reload or opening the
 * current page in an outside browser, and dims the window while it is shown. destroyView tears
 * down the web view and any open popup.
 */
package org.mirizo.phone.controller;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.mirizo.phone.util.DensityUtil;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phone.util.StatusBarHelper;
import org.mirizo.phones.R;

public class BrowseController extends BaseController implements View.OnClickListener {
	private ImageButton backButton, forwardButton;
	private TextView titleText;
    private PopupWindow popupWindow;
    private TextView refreshText,browseText;
	private WebView webView;
    private int topOffset;

	public BrowseController(FragmentActivity activity, Handler handler) {
		super(activity, handler);
		// The status bar height measured here is kept for showPopup, which adds it to the popup's
		// vertical offset so the popup sits below the bar.
		StatusBarHelper helper = new StatusBarHelper(activity);
        helper.setStatusBarTintEnabled(true);
        topOffset = helper.getConfig().getStatusBarHeight();
		
	}
	
	/**
	 * open must run before any other method, because it assigns webView and the buttons. The title
	 * view passed in is limited to one line of about ten ems with a trailing ellipsis, so long
	 * page titles are cut off.
	 */
	public void open(View parent, String title, String url, TextView titleText) {
	    webView = (WebView) parent.findViewById(R.id.id_browse_web);
	    backButton = (ImageButton) parent.findViewById(R.id.id_browse_back_image);
	    forwardButton = (ImageButton) parent.findViewById(R.id.id_browse_forward_image);
	    backButton.setOnClickListener(this);
	    forwardButton.setOnClickListener(this);
	    this.titleText = titleText;
        this.titleText.setMaxLines(1);  
        this.titleText.setMaxEms(10);
        this.titleText.setEllipsize(TextUtils.TruncateAt.END);
	    setupWebView();
	    // With no url, the title decides the default page. The forum title opens the forum site.
	    // Any other title opens the mobile site, with the stored user token appended as a query
	    // parameter when one exists. title must be non-null in this branch, because equals is
	    // called on it.
	    if (TextUtils.isEmpty(url)) {
            if (title.equals(activity.getString(R.string.mine_forum))) {
              webView.loadUrl("https://forum.example/");
            } else {
                String userToken = PreferenceUtil.getString(activity, "user.token", null);
                if (TextUtils.isEmpty(userToken)) {
                    webView.loadUrl("https://mobile.example");
                } else {
                    webView.loadUrl("https://mobile.example" + "?__remote_token__=" + userToken);
                }
             }
		} else {
            webView.loadUrl(url);
        }
		
  
	}

    private void setupWebView() {
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // A cached copy is used whenever one is present, even if it is stale; the network is used
        // only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());

    }

    private WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the title already shown stays in place.
                if (!TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                }
            }
        };
    }

    private WebViewClient createWebViewClient() {

        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the system from handing links to another app; loadUrlInView
                // loads them in this view instead.
                return loadUrlInView(view, url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page, each button is made clickable with its normal icon or
                // unclickable with its dimmed icon, to match the view's history.
                if (view.canGoBack()) {
                    backButton.setClickable(true);
                    backButton.setImageResource(R.drawable.browse_back_normal);
                } else {
                    backButton.setClickable(false);
                    backButton.setImageResource(R.drawable.browse_back_unclickable);
                }
                if (view.canGoForward()) {
                    forwardButton.setClickable(true);
                    forwardButton.setImageResource(R.drawable.browse_forward_normal);
                } else {
                    forwardButton.setClickable(false);
                    forwardButton.setImageResource(R.drawable.browse_forward_unclickable);
                }

            }

        };
    }

    private boolean loadUrlInView(WebView view, String url) {
        // A link to the page already shown is not loaded again.
        if (!url.equals(view.getUrl())) {
            view.loadUrl(url);
        }
        return true;
    }
	
	public void goBack() {
        // When there is no history left, the back action closes the activity.
        if(webView.canGoBack()) {
            webView.goBack();
        }else {
            activity.finish();
        }
	}


    public void showPopup (View view) {
        View popupView = View.inflate(activity, R.layout.popwindow_layout, null);
        // A new popup is built on each call and replaces the field. Its size is fixed at 187 by
        // 107 dp, and it is anchored at the top right, 10 dp from the edge and 50 dp below the
        // status bar.
        int width = DensityUtil.dip2px(activity, 187);
        int height = DensityUtil.dip2px(activity, 107);
        popupWindow = new PopupWindow(popupView, width, height);
        popupWindow.setOutsideTouchable(true);
        // Being focusable and outside-touchable means a tap outside dismisses the popup, which
        // triggers the dismiss listener set in dimWindow.
        popupWindow.setFocusable(true);
        popupWindow.update();

        refreshText = (TextView) popupView.findViewById(R.id.id_refresh_tv);
        browseText = (TextView) popupView.findViewById(R.id.id_to_browse_tv);
        refreshText.setOnClickListener(this);
        browseText.setOnClickListener(this);
        int xOffset = DensityUtil.dip2px(activity,10);
        int yOffset = DensityUtil.dip2px(activity, 50);
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, xOffset, topOffset + yOffset);
        dimWindow(popupWindow);

    }

    public void onPause(){

    }

    /**
     * Window alpha drops to 0.7 while the popup is showing. The dismiss listener restores it to 1
     * however the popup is closed.
     */
    private void dimWindow(PopupWindow popupWindow) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		        params.alpha = 1f;
		        activity.getWindow().setAttributes(params);
			}
		});
    }
    /**
     * webView must not be used after this call. Dismissing the popup also runs its dismiss
     * listener, which restores the window alpha.
     */
    public void destroyView() {
        webView.destroy();
        if(popupWindow != null){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_browse_back_image: {
			if (webView.canGoBack()) {
	            webView.goBack();
	        } else {
	            activity.finish();
	        }
			break;
		}
		case R.id.id_browse_forward_image: {
	        if(webView.canGoForward()) {
	            webView.goForward();
	        }
			break;
		}
		// The refresh and open-in-browser items exist only inside the popup, so popupWindow is set
		// whenever one of them is clicked.
		case R.id.id_refresh_tv: {
		    popupWindow.dismiss();
            webView.reload();
			break;
		}
		case R.id.id_to_browse_tv: {
            popupWindow.dismiss();
            String url = webView.getUrl();
            // The current page is handed to whichever app handles ACTION_VIEW for its URI. Nothing
            // happens before the view has a URL.
            if(!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
            }
            break;
		}
		default:
			break;
		}
	}
}
