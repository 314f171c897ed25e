package com.welsalin.picpaint;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.flurry.android.FlurryAgent;
import com.welsalin.commons.AdSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a list of labels with icons, both named by string-array resources passed as extras, and
 * returns the tapped row index.
 */
public class MenuList extends ListActivity {
	
	//Map Keys
	private static final String LABEL = "LABEL";
    private static final String ICON = "ICON";
	private static final String TAG = "Popcrowd";
	
	//Global Variables
	private static String text = null;
	private static String icon = null;
	/**
	 * Static state is shared by every instance and survives between launches, so a launch without
	 * extras reuses the last text and icon names.
	 */
	private static String[] TEXT = new String[20];
	private static String[] DRAW = new String[20];
	private static Boolean iconSize = null;
	/**
	 * Static and set to false by onResume, onPause and onDestroy, so a failure is reported just
	 * once per launch.
	 */
	private static Boolean error = false;

	//ACTIVITY Strings
	static String ACTIVITY_PASSSELECTION = "BLAH";
	
	//Activity Context
	private final Context context = this;

	//Standard List Actions
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		//Make Some Room	
		System.gc();
		System.runFinalization();
        System.gc();
        
		// Returns the raw row index; callers apply their own offset.
		setResult(Activity.RESULT_OK, new Intent().putExtra(ACTIVITY_PASSSELECTION, position));	
        finish();
    }

	//Advertising System
	private AdSystem adSystem;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Get Intent Data To Know If Text, or Text With Icons
		Bundle extras = getIntent().getExtras();
		// Without extras text and icon keep their previous static values, or stay null on first
		// launch.
		if (extras != null) {
			text = extras.getString("text");
			icon = extras.getString("icon");
			iconSize = extras.getBoolean("iconsize");
		}

		//Create Animation For List Items
		AnimationSet set = new AnimationSet(true);
	    
	    //Fade In Animation
	    Animation animation = new AlphaAnimation(0.0f, 1.0f);
	    animation.setDuration(50);
	    set.addAnimation(animation);
	    
	    //Slide Down Animation
	    animation = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
	        Animation.RELATIVE_TO_SELF, -2.0f, Animation.RELATIVE_TO_SELF, 0.0f
	    );
	    animation.setDuration(100);
	    set.addAnimation(animation);

	    //Animation Controller (Never Applied To The List)
	    LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);

	    //Set View
		setContentView(R.layout.menulist_adlayout);

		// Ads need the layout set first since they attach to holder views in menulist_adlayout.
		this.adSystem = new AdSystem(this.getApplicationContext(), getWindow(), R.id.topListAdHolder, R.id.bottomListAdHolder, AdSystem.AdPage.SELECTIONMENU );
		this.adSystem.showAds();
		
		//Build Objects
		try {

			String[] from = null;
			int[] to = null;
			SimpleAdapter adapter = null;
			List<Map<String, Object>> data;

			//Standard List Adapter
			data = buildListForSimpleAdapter();
			from = new String[] { LABEL, ICON };
			to = new int[] { R.id.text1, R.id.icon }; // Use Both Views
			adapter = new SimpleAdapter(this.getApplicationContext(), data, R.layout.menulist_large_icon_text, from, to);
			
			//Apply Buttons To Adapter
			setListAdapter(adapter);
		
		//Catch Memory Problem
		} catch (OutOfMemoryError m) {
			FlurryAgent.onError("outOfMemory","setListAdapter MenutList " + m.getMessage(),"MenuList");	
			error = true;
		}catch (NullPointerException n){
			FlurryAgent.onError("nullPointerException", "setListAdapter MenuList " + n.getMessage(), "MenuList");
			error = true;
		}
		
		
		//Exit The Activity
		if(error){
			// Result code 1 tells the caller building the list failed.
			setResult(1, new Intent().putExtra(ACTIVITY_PASSSELECTION, 0));	
			finish();
		}
	}

	//Populate SimpleAdapter Array With Text & Images
	private List<Map<String, Object>> buildListForSimpleAdapter() {
		
		//Used To Find The Drawable Resources
		Resources resources = context.getResources();

		//Where We Get The Text For Our List Buttons
		TEXT = context.getResources().getStringArray(context.getResources().getIdentifier(text, "array", context.getPackageName()));
		// DRAW must have at least as many entries as TEXT, or DRAW[c] throws inside the loop.
		DRAW = context.getResources().getStringArray(context.getResources().getIdentifier(icon, "array", context.getPackageName()));
				
		//Arrays To Run 
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(TEXT.length);
        
        //Counter Used For Arrays (Text && Draw)
        int c = 0;
        
        try {
	        // Each row pairs TEXT[c] with the drawable named DRAW[c]; a missing drawable name
	        // gives id 0.
	        for (String name : TEXT) {
	                
	                //Find The Drawable Resource In Drawable Folder
	        		int drawFile = resources.getIdentifier(DRAW[c], "drawable", context.getPackageName());
	        		
	        		//Add The Map ~ List<Map<String, Object>> 
	                Map<String, Object> map = new HashMap<String, Object>();
	                map.put(LABEL, name);
	                map.put(ICON, drawFile);	
	                list.add(map);
	                c++;	                
	    	}
	        	
        } catch (OutOfMemoryError o){
        	// On OutOfMemoryError the partial list is still returned, but error makes onCreate
        	// finish with code 1.
        	FlurryAgent.onError("outOfMemory", "buildAdapter MenuList Icons ", "MenuList");
        	error = true;
        }
        
        //Return List Map
        return list;	
	}

	//Reset Error Flag
	@Override
	protected void onResume() {
		// Clears the flag after onCreate has already checked it, ready for the next instance.
		error = false;
		super.onResume();
	}

	//Reset Error Flag
	@Override
	protected void onPause() {
		error = false;
		super.onPause();
	}

	//Release Resources When Activity Is Destroyed
	@Override
	protected void onDestroy() {
		//Reset Error Flag, onResume and onPause never run after a finish from onCreate
		error = false;
		//Shutdown Advertising System
		this.adSystem.destroy();
		//Follow Through To Method
		super.onDestroy();
	}
	
}// End Class
