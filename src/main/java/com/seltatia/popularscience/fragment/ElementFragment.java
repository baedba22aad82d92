/*
 * Lists up to 30 entries from the feed named by the "url" argument. The list supports
 * pull-to-refresh. A tap opens ElementDetails for that entry, and a long press opens the entry's
 * link in another app. A single task field holds the latest download, and onStop, onStart and the
 * refresh listener all use it. Each download clears the adapter's list first and then fills it in
 * onPostExecute, adding a null entry between groups of four. The list stays hidden until the first
 * download succeeds.
 */
package com.seltatia.popularscience.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seltatia.popularscience.R;
import com.seltatia.popularscience.element.Element;
import com.seltatia.popularscience.element.ElementDetails;
import com.seltatia.popularscience.element.ElementsAdapter;
import com.seltatia.popularscience.main.MainActivity;

import eu.erikw.PullToRefreshListView;
import eu.erikw.PullToRefreshListView.OnRefreshListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ElementFragment extends Fragment {

	Context context;
	private ElementsAdapter elementsAdapter;
	private PullToRefreshListView  elementsList;
	/**
	 * Null until the first downloadNews call. After that it always holds the most recently started
	 * task.
	 */
	private ElementFragment.DownloadTask task = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reviews, container, false);
	}

    @Override
    public void onStop()
    {
    	super.onStop();
		// Cancelling on stop fires onCancelled, which empties the list. onStart downloads again.
		if(task!=null)
			task.cancel(true);
    }
    @Override
    public void onStart()
    {
    	super.onStart();
		// A task that finished before onStop cannot be cancelled, so this reloads only when a
		// download was stopped while it was still running.
		if(task!=null && task.isCancelled())
			downloadNews();
    }
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setRetainInstance(true);
		context=getActivity();
		elementsList = (PullToRefreshListView) getView().findViewById(R.id.cardListView1);
		// Hidden here and shown only by a successful onPostExecute.
		elementsList.setVisibility(View.GONE);
		ArrayList<Element> elements = new ArrayList<Element>(); 
		elementsAdapter = new ElementsAdapter(context, elements);
		elementsList.setAdapter(elementsAdapter);
		elementsList.setShowLastUpdatedText(true);
		elementsList.setCacheColorHint(Color.TRANSPARENT);
		elementsList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(task!=null)
					task.cancel(true);
				downloadNews();
				// execute runs onPreExecute at once on this thread, so the adapter's list is
				// already empty when this notifies the view.
				elementsAdapter.notifyDataSetChanged();
			}
		});

		downloadNews();
		elementsAdapter.notifyDataSetChanged();
		elementsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i,
					long id) {
				// Only rows the adapter reports as enabled respond to clicks. Each branch reads
				// the row index i directly from the adapter's list.
				if(elementsAdapter.isEnabled(i)){
					Bundle args = new Bundle();
					Fragment frag = new ElementDetails();
					// Passes the feed URL, not the entry link, because ElementDetails downloads
					// the feed again and finds the entry by its title.
					args.putString("url", getArguments().getString("url"));
					args.putString("title", elementsAdapter.elements.get(i).getTitle());
					args.putString("creator", elementsAdapter.elements.get(i).getCreator());
					args.putString("urlw", elementsAdapter.elements.get(i).getUrl());
					frag.setArguments(args);
					((MainActivity)getActivity()).showFragment(R.id.container, frag, getString(R.string.extended), ((MainActivity)getActivity()).mTitle.toString(), false);
					// Clears the title set by showFragment, so the details screen shows its own
					// title and creator views instead.
					getActivity().setTitle("");
				}
			}
		});

		elementsList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> a, View v, int i, long id) {
				if(elementsAdapter.isEnabled(i)){
					String url = elementsAdapter.elements.get(i).getUrl();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);                 
				}
				// Returns true on every long press, even on rows that are not enabled.
				return true;
			}
		});
	}
	void downloadNews() {
		try {
			task = new DownloadTask();
			task.execute(new URL(getArguments().getString("url")));
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	private class DownloadTask extends AsyncTask<URL, String, List<Element>> {
		boolean error = false;
		ArrayList<Element> downloadedElements;
		protected List<Element> doInBackground(URL... urls) {
			try {
				URL url = urls[0];
				// Created on the worker thread. onPostExecute reads this field, not its result
				// argument, although both refer to the same list.
				downloadedElements = new ArrayList<Element>();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(url.openStream(), null);
				int eventType = xpp.getEventType();
				int nElements = 0;
				// Read at most 30 items from the feed
				while (eventType != XmlPullParser.END_DOCUMENT && nElements < 30) {
					switch (eventType) {    
					case XmlPullParser.START_TAG:
						if(xpp.getName().equalsIgnoreCase("item")) {
							// The progress string is not shown: onProgressUpdate only refreshes
							// the adapter, which at this stage holds the list emptied by
							// onPreExecute.
							publishProgress(getString(R.string.downloading_element)+" "+(++nElements));
							Element element = new Element();
							boolean end = false;
							eventType = xpp.next();
							while (eventType != XmlPullParser.END_DOCUMENT && end == false) {
								switch (eventType) {    
								case XmlPullParser.START_TAG:
									String tag = xpp.getName();
									// Tag names are compared without regard to case. A tag that is
									// missing leaves that field as Element sets it by default.
									if(tag.equalsIgnoreCase("title"))
										element.setTitle(xpp.nextText());
									else if(tag.equalsIgnoreCase("link"))
										element.setUrl(xpp.nextText());
									else if(tag.equalsIgnoreCase("pubdate"))
										element.setPubdate(xpp.nextText());
									else if(tag.equalsIgnoreCase("dc:creator"))
										element.setCreator(xpp.nextText());
									break;
								case XmlPullParser.END_TAG:
									if(xpp.getName().equalsIgnoreCase("item")){
										end = true;
										// An entry is kept only when its closing item tag is
										// reached, so a feed that ends in the middle of an item
										// drops that item.
										downloadedElements.add(element);
									}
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
				// After an error, the entries parsed so far are returned but not shown, because
				// onPostExecute checks this flag first.
				error=true;
			}
			return downloadedElements;
		}


		protected void onPreExecute() {
			super.onPreExecute();
			elementsAdapter.elements.clear();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Empties the list and resets the buffer. onStart later starts a new task with its own
			// list.
			elementsAdapter.elements.clear();
			downloadedElements = new ArrayList<Element>();
		}

		protected void onProgressUpdate(String... element) {
			super.onProgressUpdate(element);
			elementsAdapter.notifyDataSetChanged();
		}

		protected void onPostExecute(List<Element> result) {
			super.onPostExecute(result);
			// On error the list keeps its current visibility and contents, and only the refresh
			// indicator is stopped.
			if(error){
				Toast.makeText(context, R.string.network_error,Toast.LENGTH_LONG).show();
				elementsList.onRefreshComplete();
			}
			else{
				// A null entry is inserted before every fourth element after the first
				for(int i=0;i<downloadedElements.size();i++){
					// For 9 downloaded entries, indices 4 and 8 each get a null in front, giving
					// e0 e1 e2 e3 null e4 e5 e6 e7 null e8, which is 11 rows.
					if(i%4==0 && i!=0){
						elementsAdapter.elements.add(null);
						elementsAdapter.elements.add(downloadedElements.get(i));
					}
					else{
						elementsAdapter.elements.add(downloadedElements.get(i));
					}
				}
				elementsAdapter.notifyDataSetChanged();
				// The progress bar may be missing from the layout, so a null bar is allowed. On
				// error the list keeps its visibility.
				ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress_bar_m);
				if(bar!=null)
					bar.setVisibility(View.GONE);
				elementsList.setVisibility(View.VISIBLE);
				elementsList.onRefreshComplete();
			}
		}   
	}
}
