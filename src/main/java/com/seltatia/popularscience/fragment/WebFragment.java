/*
 * Shows the page at the "url" argument in a WebView with JavaScript and zoom turned on. Its client
 * shows a dialog when loading fails, keeps every link inside the same WebView, and hides the
 * spinner when a page finishes loading.
 */
package com.seltatia.popularscience.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.seltatia.popularscience.R;

public class WebFragment extends Fragment {

	private ProgressBar progressBar;
	/**
	 * Static, so each new instance replaces the reference kept by the one before.
	 */
	public static WebView webkit;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.web_fragment,
				container, false); 
        return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setRetainInstance(true);
		webkit = (WebView) getView().findViewById(R.id.webView);
		webkit.setWebViewClient(new WebViewClient() {
			@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {            
				// The error may come after the fragment has left its activity, with no screen to show it on.
				if (!isAdded())
					return;
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setTitle(getString(R.string.connection_error));  
				alert.setMessage(getString(R.string.connection_error2));
				alert.setPositiveButton(getString(R.string.accept),null);
				alert.show();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Returning false makes the WebView load each link itself instead of handing it to
				// another app.
				return false;
			}
			
			public void onPageFinished(WebView view, String url) {
				try{
					// Wrapped in try/catch because getView can be null if the page finishes after
					// the view is gone. An exception simply leaves the spinner as it is.
					progressBar = (ProgressBar)getView().findViewById(R.id.progress_bar5);
					if(progressBar!=null)
						progressBar.setVisibility(View.GONE);
				}catch(Exception e){
				}
			}
		});
		webkit.getSettings().setJavaScriptEnabled(true);
		webkit.getSettings().setBuiltInZoomControls(true);
		webkit.getSettings().setLoadsImagesAutomatically(true);
		webkit.getSettings().setUseWideViewPort(true);
		webkit.getSettings().setSupportZoom(true);
		webkit.loadUrl(getArguments().getString("url"));
	}
}
