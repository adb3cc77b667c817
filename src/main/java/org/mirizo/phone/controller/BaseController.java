/*
 * Shared base for screen controllers. It holds the host activity and handler, a switch that gates
 * toasts, and the loading indicator views. Subclasses must call initLoading with their root view
 * before showLoading or hideLoading have any effect. Toasts start disabled, so showToast shows
 * nothing until enableToast is called.
 */
package org.mirizo.phone.controller;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import org.mirizo.phone.ui.view.CircleProgressBar;
import org.mirizo.phone.ui.view.TintedToast;
import org.mirizo.phones.R;

public abstract class BaseController {
	
    /**
     * Starts false, so showToast stays silent until enableToast is called.
     */
    protected boolean toastEnabled = false;
	
    protected Handler handler;
    protected LinearLayout loadingLayout;
    protected CircleProgressBar loadingProgress;	
	
	protected FragmentActivity activity;
	
	public BaseController(FragmentActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
	}
	
	/**
	 * Lifecycle hooks the screens call; a controller overrides those it needs.
	 */
	public void initData() {
	}

	public void initView(View rootView) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	/**
	 * Drops the controller's event listeners, which onDestroy releases unless overridden.
	 */
	public void unregisterEvents() {
	    // Delegates to onDestroy, so a subclass that overrides onDestroy also has its cleanup run
	    // here.
	    onDestroy();
	}

	public void enableToast() {
        toastEnabled = true;
    }
    
    public void disableToast() {
        toastEnabled = false;
    }
    
    public void showToast(int resId) {
        if(toastEnabled) {
            new TintedToast(activity).showMessage(resId);
        }
    }
	
    /**
     * Both loading views must exist in parent. The progress circle cycles through three colours
     * and draws no background disc.
     */
    protected void initLoading(View parent){
        loadingLayout = (LinearLayout) parent.findViewById(R.id.loading_id);
        loadingProgress = (CircleProgressBar) parent.findViewById(R.id.loading_progressbar_id);
        loadingProgress.setColorSchemeResources(R.color.c_ffc40d, R.color.c_ff514d, R.color.c_00afe7);
        loadingProgress.setCircleBackgroundEnabled(false);
    }
    
    /**
     * Show the loading indicator.
     */
    public void showLoading(){
    	// Only loadingLayout is checked, because initLoading assigns both fields together.
    	if (loadingLayout!=null) {
    	    loadingLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Hide the loading indicator.
     */
    public void hideLoading(){
		if (loadingLayout!=null) {
		    loadingLayout.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
		}
    }
}
