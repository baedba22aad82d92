package com.seltatia.popularscience.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltatia.popularscience.R;
import com.seltatia.popularscience.fragment.ElementFragment;
import com.seltatia.popularscience.fragment.WebFragment;
import com.seltatia.popularscience.menulist.Header;
import com.seltatia.popularscience.menulist.Item;
import com.seltatia.popularscience.menulist.ListItem;
import com.seltatia.popularscience.menulist.TwoTextArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends ActionBarActivity {
	private String[] items; // Texts de las opciones del navigation drawer
	private ListView navList; // ListView del navigation drawer
	
	// Drawer Layout
	private DrawerLayout mDrawerLayout;
	
	public CharSequence mTitle; // Último titulo
	private CharSequence mDrawerTitle; // Ultimo titulo drawer
	public ActionBarDrawerToggle mDrawerToggle; // Botón toggle del navigation drawer

	// Fragments de cada opción
	private Fragment frag1 = null;
	private Fragment frag2 = null;
	private Fragment frag3 = null;
	private Fragment frag4 = null;
	private Fragment frag5 = null;
	private Fragment frag6 = null;
	private Fragment frag7 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Cached files older than three days are removed at start.
		clearCache(this,3);
		setContentView(R.layout.activity_main);
		
		// Save id of ListView
		navList = (ListView) findViewById(R.id.navigation_drawer);
		
		// Get the text titles
		mTitle = mDrawerTitle = getTitle();
		// Get the option titles
		items = getResources().getStringArray(R.array.nav_options);
		
		// Save id of DrawerLayout
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		// Add content ListView
		setList(navList);
		
		// If it's null the device is a tablet otherwise smartphone
		if (mDrawerLayout != null)
			setDrawer();
		
		// On a fresh start, show the first option
    	if (savedInstanceState == null) 
    		selectFragment(1);
    	// After a recreation, take back the title and the fragments that the fragment manager restored
    	else {
    		setTitle(savedInstanceState.getCharSequence("title"));
    		FragmentManager fragmentManager = getSupportFragmentManager();
    		frag1 = fragmentManager.findFragmentByTag(getString(R.string.option1));
    		frag2 = fragmentManager.findFragmentByTag(getString(R.string.option2));
    		frag3 = fragmentManager.findFragmentByTag(getString(R.string.option3));
    		frag4 = fragmentManager.findFragmentByTag(getString(R.string.option4));
    		frag5 = fragmentManager.findFragmentByTag(getString(R.string.option5));
    		frag6 = fragmentManager.findFragmentByTag(getString(R.string.option6));
    		frag7 = fragmentManager.findFragmentByTag(getString(R.string.option7));
    	}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence("title", mTitle);
	}
	
	public void setList(ListView list) {
		// Create list of options
		List<Item> items = new ArrayList<>(); // Las entradas a insertar
		
		items.add(new Header(getString(R.string.header1)));
		items.add(new ListItem("M", getString(R.string.option1)));
		items.add(new ListItem("G", getString(R.string.option2)));
		items.add(new ListItem("C", getString(R.string.option3)));
		items.add(new ListItem("S", getString(R.string.option4)));
		items.add(new ListItem("T", getString(R.string.option5)));
		items.add(new ListItem("D", getString(R.string.option6)));
		items.add(new Header(getString(R.string.header2)));
		items.add(new ListItem("M", getString(R.string.option7)));
		
		TwoTextArrayAdapter adapter = new TwoTextArrayAdapter(this, items);
		list.setAdapter(adapter);
        
        // Create listener to the options
        navList.setOnItemClickListener(new ListView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        		selectFragment(position);
        	}
        });
	}
	
	public void setDrawer() {
        // Enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// ActionBarDrawerToggle ties together the the proper
        // interactions between the navigation drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this,
        		mDrawerLayout,
        		R.drawable.ic_drawer,
        		R.string.navigation_drawer_open,
        		R.string.navigation_drawer_close){
        	
        	// Called when a drawer has settled in a completely closed state
        	@Override
        	public void onDrawerClosed(View view){
        		// Reinvalidating the menu lets the action bar be rebuilt for the new drawer state.
        		getSupportActionBar().setTitle(mTitle);
        		supportInvalidateOptionsMenu();
        	}

        	// Called when a drawer has settled in a completely open state
        	@Override
        	public void onDrawerOpened(View drawerView){
        		getSupportActionBar().setTitle(mDrawerTitle);
       			supportInvalidateOptionsMenu();
        	}
        	
        };
     // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	
	 /**
     * When using the ActionBarDrawerToggle, its state has to be synced
     * during onPostCreate().
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
       
        // If it's null the device is a tablet otherwise smartphone
        if (mDrawerLayout != null)
        	// Sync the toggle state after onRestoreInstanceState has occurred.
        	mDrawerToggle.syncState();
	}
	
	// Visualice a new fragment
	public void showFragment(int container, Fragment fragment, String tag, String lastTag, boolean addToBackStack) {
		// Obtains the fragmentManager
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// Create transaction to manage fragment in/out
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// Delete last fragment to avoid accumulation of unvisible fragments
		// We know which one is because mTitle has changed but the fragment still exists until it is deleted
		if (lastTag != null){
			// If the last fragment is extended we find it in the fragment manager and delete it
			if (lastTag.equals("")){
				// An empty lastTag marks the extended view (the title is set to "" while it
				// shows), so the fragment registered under the extended tag is removed outright
				// rather than hidden, and cannot pile up.
				Fragment lastFragment = fragmentManager.findFragmentByTag(getString(R.string.extended));
				transaction.remove(lastFragment);
			}
			// Else we hide the last fragment
			else {
				// Menu fragments are only hidden, so revisiting an option shows the same instance
				// with its state kept.
				Fragment lastFragment = fragmentManager.findFragmentByTag(lastTag);
				if (lastFragment != null)
					transaction.hide(lastFragment);
			}
		}
		
		// If the fragment has been added, show it, else add the fragment to the container
		if (fragment.isAdded())
			transaction.show(fragment);
			// After the transaction is committed, 
			// the onResume(), setUserVisibleHint(boolean), and onHiddenChanged(boolean) methods of the added fragment will be called.
		else
			transaction.add(container, fragment, tag).setBreadCrumbShortTitle(tag);
		
		// Add the transaction to the backstack
		if (addToBackStack==true)
			transaction.addToBackStack(tag);
			
		// Commit the transaction
		transaction.commit();
	}
	
	// Según la opción, se ejecuta una acción
    public void selectFragment(int position) {
    	
        Bundle args = new Bundle(); // arguments to pass to the fragment
        
        // Positions follow the drawer list: 0 is the first header, 1 to 6 the feed options, 7 the
        // second header and 8 the site option. Header positions match no case, so no fragment is
        // shown for them.
        switch(position){
        case 1:
        	// We don't need to create the fragment every time.
        	if (frag1 == null){
        		// The feed URL goes into the arguments only when the fragment is first created;
        		// later selections reuse the same instance and its arguments.
        		frag1 = new ElementFragment();
        		args.putString("url", getString(R.string.url_rss1));
        		frag1.setArguments(args);
        	}
        	// The current title doubles as the tag of the visible fragment, because each fragment
        	// is added with its option text as tag.
        	showFragment(R.id.container, frag1, getString(R.string.option1), mTitle.toString(), false);        	
        	break;
        case 2:
        	// We don't need to create the fragment every time.
        	if (frag2 == null){
        		frag2 = new ElementFragment();
        		args.putString("url", getString(R.string.url_rss2));
        		frag2.setArguments(args);
        	}
          	showFragment(R.id.container, frag2, getString(R.string.option2), mTitle.toString(), false);        
        	break;
        case 3:
        	// We don't need to create the fragment every time.
        	if (frag3 == null){
        		frag3 = new ElementFragment();
        		args.putString("url", getString(R.string.url_rss3));
        		frag3.setArguments(args);
        	}
          	showFragment(R.id.container, frag3, getString(R.string.option3), mTitle.toString(), false);        
      	  	break;
        case 4:
          	// We don't need to create the fragment every time.
        	if (frag4 == null){
        		frag4 = new ElementFragment();
        		args.putString("url", getString(R.string.url_rss4));
        		frag4.setArguments(args);
        	}
          	showFragment(R.id.container, frag4, getString(R.string.option4), mTitle.toString(), false);        
      	  	break;
        case 5: 
          	// We don't need to create the fragment every time.
        	if (frag5 == null){
        		frag5 = new ElementFragment();
        		args.putString("url", getString(R.string.url_rss5));
        		frag5.setArguments(args);
        	}
          	showFragment(R.id.container, frag5, getString(R.string.option5), mTitle.toString(), false);       
      	  	break;
        case 6:
          	// We don't need to create the fragment every time.
        	if (frag6 == null){
        		frag6 = new ElementFragment();
        		args.putString("url", getString(R.string.url_rss6));
        		frag6.setArguments(args);
        	}
          	showFragment(R.id.container, frag6, getString(R.string.option6), mTitle.toString(), false);      
      	  	break;
        case 8: // Two options because there is a header
          	// We don't need to create the fragment every time.
        	if (frag7 == null){
        		frag7 = new WebFragment();
        		args.putString("url", getString(R.string.url_site));
        		frag7.setArguments(args);
        	}
          	showFragment(R.id.container, frag7, getString(R.string.option7), mTitle.toString(), false);      
      	  	break;
        }
        
        // Set the title and close the list of options
        navList.setItemChecked(position, true);
        // Assumes the nav_options array lines up with the list positions, headers included, so
        // that items[position] is the option text used as the fragment tag.
        setTitle(items[position]);
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(navList);
    }
    
    // Set the action bar title
    @Override
    public void setTitle(CharSequence title) {
        // The stored title is also read as state: "" means an extended view, and the site title
        // sends back presses to the web view.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }
    
    public void replaceFragment(Fragment frag, String last) {
    	FragmentManager fragmentManager = getSupportFragmentManager();
		// Create transaction
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Obtenemos el fragment extended y lo eliminamos
		Fragment fragm = fragmentManager.findFragmentByTag(last);
		
		if (fragm != null)
			transaction.remove(fragm);
		
		// Every fragment the manager holds is hidden so that only frag is visible after the
		// commit.
		List<Fragment> fragments = fragmentManager.getFragments();
		
		for (Fragment fragment : fragments) {
			transaction.hide(fragment);
		}
		
		transaction.show(frag);
		// Commit changes
		transaction.commit();
    }
    
    @Override
    public void onBackPressed() {
    	// If extended element return to fragment of the menu option
    	if (mTitle.equals("")){
    		FragmentManager fragmentManager = getSupportFragmentManager();
    		Fragment frag = fragmentManager.findFragmentByTag(items[navList.getCheckedItemPosition()]);
    		if (frag != null){
    			replaceFragment(frag,getString(R.string.extended));
    			setTitle(items[navList.getCheckedItemPosition()]);
    		}
    		// mDrawerToggle exists only when the layout has a drawer.
    		if (mDrawerToggle != null)
    			mDrawerToggle.setDrawerIndicatorEnabled(true);
    	}
    	// If web fragment return while there is something to get back
    	else if (mTitle.equals("Main Site")){
    		// Inside the site option, back walks the web view history first and closes the
    		// activity once there is none.
    		if (WebFragment.webkit.canGoBack())
    			WebFragment.webkit.goBack();
    		else
    			finish();
    	}
    	else
    		super.onBackPressed();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	if (id == android.R.id.home) {
            // Without a drawer layout the home button does nothing here.
            if (mDrawerLayout != null){
            	// If screen tablet or in phone the action of home depends of the drawer toggle
            	if (mDrawerToggle.isDrawerIndicatorEnabled()){
                	if (mDrawerLayout.isDrawerOpen(navList))
                		mDrawerLayout.closeDrawer(navList);
                	else
                		mDrawerLayout.openDrawer(navList);
            	}
            	else {
            		FragmentManager fragmentManager = getSupportFragmentManager();
            		Fragment frag = fragmentManager.findFragmentByTag(items[navList.getCheckedItemPosition()]);
            		if (frag != null){
            			replaceFragment(frag,getString(R.string.extended));
            			setTitle(items[navList.getCheckedItemPosition()]);
            			mDrawerToggle.setDrawerIndicatorEnabled(true);
            		}
            	}
            }
    	}
    	else if (id == R.id.action_about){	// Dialog windows show it's about
    		new AlertDialog.Builder(this)
    		.setTitle(getString(R.string.dialog_about_title))
    		.setMessage(R.string.dialog_about_content)
    		.setNeutralButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {                
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
    		.show();
    		return true;
    	}
        return super.onOptionsItemSelected(item);
    }
    
    // Logic to delete files in Cache
    
    // Delete files of a folder storage
	static int clearCacheFolder(final File dir, final int numDays) {

	        int deletedFiles = 0;
	        if (dir!= null && dir.isDirectory()) {
	            // Any exception stops the scan, and the count reached so far is returned.
	            try {
	                for (File child:dir.listFiles()) {

	                	//first delete subdirectories recursively
	                    if (child.isDirectory()) {
	                        // Subfolders are cleared before their own age check, since File.delete
	                        // only removes a directory once it is empty.
	                        deletedFiles += clearCacheFolder(child, numDays);
	                    }

	                    //then delete the files and subdirectories in this dir
	                    //only empty directories can be deleted, so subdirs have been done first
	                    if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
	                        if (child.delete()) {
	                            deletedFiles++;
	                        }
	                    }
	                }
	            }
	            catch(Exception e) {
	            }
	        }
	        return deletedFiles;
	}
	
	/*
	* Delete the files older than numDays days from the application cache
	* 0 means all files.
	*/
	public static void clearCache(final Context context, final int numDays) {
		// The cache is cleared at every activity creation, before the layout is set.
		clearCacheFolder(context.getCacheDir(), numDays);
	}
}
