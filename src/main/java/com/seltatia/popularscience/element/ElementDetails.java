/*
 * Shows one feed entry in full. It reads the feed URL, title and creator from the fragment
 * arguments. A background task downloads the feed and finds the first title whose text contains
 * the requested title. It takes the description that follows inside the same item, turns it into
 * styled text, and renders it in a WebView. onActivityCreated must run first, because it sets the
 * context and view fields that onPostExecute uses on the UI thread. Pressing home returns to the
 * previous screen.
 */
package com.seltatia.popularscience.element;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatia.popularscience.R;
import com.seltatia.popularscience.main.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ElementDetails extends Fragment {

	Context context;
	private TextView titleView;
	private TextView creatorView;
	private WebView webView;
	private ProgressBar bar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.element_details, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Keeps this fragment instance across configuration changes, and looks up the views that
		// the download task fills later.
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
		context=getActivity();
		titleView = (TextView)getView().findViewById(R.id.title);
		creatorView = (TextView)getView().findViewById(R.id.creator);
		webView = (WebView)getView().findViewById(R.id.content);
		// A single column with no wide viewport makes the text wrap to the screen width, and zoom
		// is turned off.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		AdView mAdView = (AdView) getView().findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Hides the drawer icon so the home button acts as back, which onOptionsItemSelected
		// handles. The null check allows an activity whose toggle was never set up.
		if(((MainActivity) getActivity()).mDrawerToggle!=null)
			((MainActivity) getActivity()).mDrawerToggle.setDrawerIndicatorEnabled(false);
		bar = (ProgressBar) getView().findViewById(R.id.progress_bar3);
		downloadNews();
	}

	void downloadNews() {
		try {
			ElementDetails.DownloadTask task = new ElementDetails.DownloadTask();
			// A malformed URL argument is rethrown unchecked, so it escapes onActivityCreated
			// instead of being silently ignored.
			task.execute(new URL(getArguments().getString("url")));
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			result=true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	private class DownloadTask extends AsyncTask<URL, String, Spanned> {
		boolean error = false;
		protected Spanned doInBackground(URL... urls) {
			// Starts as empty styled text, so onPostExecute gets a non-null value even when no
			// title matches or the download fails.
			Spanned element_content=Html.fromHtml("",null,null);
			try {
				URL url = urls[0];
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(url.openStream(), null);
				int eventType = xpp.getEventType();
				boolean descriptionFound = false;
				// Scans until the description is found or the document ends, so only the first
				// matching entry is used.
				while (eventType != XmlPullParser.END_DOCUMENT && descriptionFound == false) {
					switch (eventType) {    
					case XmlPullParser.START_TAG:
						// Matching uses contains, so a requested title "Mars" also matches "Life
						// on Mars". nextText consumes the title's text and end tag, so the inner
						// scan starts after the title.
						if(xpp.getName().equalsIgnoreCase("title") && xpp.nextText().contains(getArguments().getString("title"))) {
							// Look for the description inside the matching item
							boolean end = false;
							eventType = xpp.next();
							// The inner scan stops at the first description, or at the closing
							// item tag if that item has none. The outer scan then resumes and
							// looks for the next matching title.
							while (eventType != XmlPullParser.END_DOCUMENT && descriptionFound == false && end == false) {
								switch (eventType) {    
								case XmlPullParser.START_TAG:
									if(xpp.getName().equalsIgnoreCase("description")){
										element_content=Html.fromHtml(xpp.nextText(),null,null);
										descriptionFound = true;
									}
									break;
								case XmlPullParser.END_TAG:
									if(xpp.getName().equalsIgnoreCase("item"))
										end = true;
									break;
								default:
									break;
								}
								eventType = xpp.next();
							}
						}
						break;
					default:
						break;
					}
					try{
						eventType = xpp.next();
					}catch (XmlPullParserException e){
					}
				}
			} catch (Exception e) {
				Log.e("Net", "Error in network call", e);
				// Set on the worker thread and read in onPostExecute, which runs after
				// doInBackground returns.
				error=true;
			}
			return element_content;
		}
		@SuppressWarnings("deprecation")
		protected void onPostExecute(Spanned result) {
			super.onPostExecute(result);
			// The toast is the only error handling; the rest still runs and shows the title and
			// creator over empty content.
			if(error)
				Toast.makeText(context, R.string.network_error,Toast.LENGTH_LONG).show();
			// KITKAT and newer get the percentage-based image style, and older versions get
			// getHtmlDataBeforeKitKat's style. Both wrap the same body.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				webView.loadDataWithBaseURL(null, getHtmlData(Html.toHtml(result)), "text/html", "UTF-8", null);
			else
				webView.loadDataWithBaseURL(null, getHtmlDataBeforeKitKat(Html.toHtml(result)), "text/html", "UTF-8", null);
			// The spinner is hidden and the WebView shown only after the content has loaded,
			// whether or not the download succeeded.
			bar.setVisibility(View.GONE);
			titleView.setText(getArguments().getString("title"));
			creatorView.setText(getArguments().getString("creator"));
			webView.setVisibility(View.VISIBLE);
		}
		private String getHtmlData(String bodyHTML) {
			String head = "<head><style>img{max-width: 100%; width:auto; height: auto; margin: 0 auto; display: block; padding-bottom: 8pt;}</style></head>";
			return "<html>" + head + "<body>" + bodyHTML+ "</body></html>";
		}
		private String getHtmlDataBeforeKitKat(String bodyHTML) {
			String head = "<head><style>img{max-width: device-width; margin: 0 auto; display: block; padding-bottom: 8pt;}</style></head>";
			return "<html>" + head + "<body>" + bodyHTML+ "</body></html>";
		}    
	}
}
