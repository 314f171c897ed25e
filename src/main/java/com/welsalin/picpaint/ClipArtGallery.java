/*
 * Lets the user pick one clip-art drawable and an opacity, then hands both back to the activity
 * that started it. onCreate first launches MenuList to choose a category. onActivityResult maps
 * the returned row to one of the category arrays, builds the layout, and wires the Gallery,
 * ImageSwitcher, alpha SeekBar and confirm buttons. Selecting a gallery item shows that drawable
 * in the switcher and records it in positionShown. The confirm button returns the drawable id at
 * that position together with alphaValue.
 */
package com.welsalin.picpaint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.flurry.android.FlurryAgent;
import com.welsalin.commons.AdSystem;

public class ClipArtGallery extends Activity implements
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	// Constants
	private final int DIALOG_CATEGORY = 0;

	// Activity Constants
	static String ACTIVITY_PASSCLIPNAME = "Blah";
	static String ACTIVITY_PASSALPHAVALUE = "alphavalue";
	/**
	 * Request code for the MenuList call; onActivityResult only reacts to results carrying this
	 * code.
	 */
	static Integer ACTIVITY_TOOLRETURN = 1;
	/**
	 * Must equal the key MenuList uses when it returns the tapped row, or getIntExtra falls back
	 * to 0 and the first category is always chosen.
	 */
	static String ACTIVITY_PASSSELECTION = "BLAH";

	// Global Variables
	private int mClipCategory = 0;
	/**
	 * Starts at full opacity and is returned unchanged if the alpha bar is never moved, because
	 * the listener is attached only after the initial setProgress.
	 */
	private int alphaValue = 255;
	/**
	 * Added to the row MenuList returns. With a top ad slot it is -1, so a tap on row 1 becomes
	 * category 0 (animals); a tap on row 0 becomes -1 and hits the default case, which assigns no
	 * array.
	 */
	private int menuResultFactor = 0;

	// Create An Integer For Position Shown In Image Switcher
	private Integer positionShown = 0;

	// Image Switcher
	private ImageSwitcher mSwitcher;

	// Things Used With The Gallery
	private Gallery gallery;
	/**
	 * Shared by makeView and ImageAdapter.getView, so it always holds whichever ImageView was
	 * created last; onDestroy works on that one.
	 */
	private ImageView imageView;

	// Alpha Bar Things
	private TextView alphaText;

	// Ids Shown In The Image Switcher
	private Integer[] mImageIds;

	// On Item Listener
	public void onItemSelected(AdapterView parent, View v, int position,
			long id) {
		// If String To The Right
		if (position > positionShown) {
			// Moving to a higher position slides the images left. An equal position keeps whatever
			// animations were set before.
			mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_left_in));
			mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_left_out));
		}

		// If String To The Left
		if (position < positionShown) {
			mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_right_in));
			mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_right_out));
		}

		// Show The Selected Clip Art
		mSwitcher.setImageResource(mImageIds[position]);

		// Update positionShown Integer
		positionShown = position;

	}

	/**
	 * No-op: the switcher keeps showing the last selected clip.
	 */
	public void onNothingSelected(AdapterView parent) {
	}

	// Creates The ImageView Shown By The ImageSwitcher
	public View makeView() {
		// The ImageSwitcher calls this through setFactory to build its child views. If allocation
		// fails, the error is logged and the previous value of imageView is returned.
		try {
			imageView = new ImageView(getApplicationContext());
			imageView
					.setBackgroundColor(Color.argb(255, 47, 79, 79));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		} catch (OutOfMemoryError m) {
			FlurryAgent.onError("outOfMemory", "makeView() " + m.getMessage(),
					"ClipArtGallery");
			System.gc();
		}
		return imageView;
	}

	// Things To Do When Activity Is Destroyed
	@Override
	protected void onDestroy() {
		// Release Global Objects
		mAnimalImageIds = null;
		mSignImageIds = null;
		mAnimeImageIds = null;
		mEmotionImageIds = null;
		mThingImageIds = null;
		mThumbIds = null;
		mImageIds = null;

		// Release ImageSwitcher & ImageView
		if (mSwitcher != null) {
			// mSwitcher, imageView and gallery are set only in the RESULT_OK branch of
			// onActivityResult, so this cleanup is skipped when the category menu was cancelled.
			mSwitcher.destroyDrawingCache();
			mSwitcher.removeAllViews();
			imageView.destroyDrawingCache();
			gallery.destroyDrawingCache();
			imageView = null;
			gallery = null;
			mSwitcher = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Starts an analytics session here; it is ended in onStop, so every visible period is
		// reported as its own session.
		FlurryAgent.onStartSession(this, getApplicationContext().getResources().getString(R.string.app_ID));
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	// Runs Only First Time Activity Is Created
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove Notification Bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Reads the ad placement only to adjust menuResultFactor; the ads themselves are shown by
		// MenuList.
		AdSystem adSystem = new AdSystem(getApplicationContext() );
		if ( adSystem.showingAds() ) {
			if ( adSystem.getSlot() == AdSystem.Slot.TOP ){
				//shift the returned selection by one when ads sit at the top
				menuResultFactor = -1;
			}
		}

		// Call Menu List To Choose A Category
		Intent menuListIntent = new Intent(getApplicationContext(),
				MenuList.class);
		// MenuList resolves these as names of string-array resources: one array supplies the row
		// labels, the other the drawable names for the icons.
		menuListIntent.putExtra("text", "clipart");
		menuListIntent.putExtra("icon", "clipart_icons");
		startActivityForResult(menuListIntent, ACTIVITY_TOOLRETURN);

	}

	// Back Key Listener
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back returns RESULT_CANCELED, so the caller gets no clip; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	// Listens For Activities Finishing
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK builds the picker, RESULT_CANCELED closes it, and result code 1 (set by
		// MenuList when building its list fails) shows a memory warning.
		super.onActivityResult(requestCode, resultCode, data);

		// Menu List Return
		if (requestCode == ACTIVITY_TOOLRETURN) {

			// Result Code OK
			if (resultCode == RESULT_OK) {

				// Get Selected Category
				int category = data.getIntExtra(ACTIVITY_PASSSELECTION, 0);

				//Remap Category With Viewtype Offset
				category += menuResultFactor;
				
				// Switch On Clipart Category
				switch (category) {
				case 0:
					FlurryAgent.onEvent("PaintActivity_ClipAnimals");
					// The thumbnails and the full images share one array, so a gallery position
					// and a switcher position always refer to the same drawable.
					mThumbIds = mAnimalImageIds;
					mImageIds = mAnimalImageIds;
					break;
				case 1:
					FlurryAgent.onEvent("PaintActivity_ClipAnime");
					mThumbIds = mAnimeImageIds;
					mImageIds = mAnimeImageIds;
					break;
				case 2:
					FlurryAgent.onEvent("PaintActivity_ClipEmotions");
					mThumbIds = mEmotionImageIds;
					mImageIds = mEmotionImageIds;
					break;
				case 3:
					FlurryAgent.onEvent("PaintActivity_ClipThings");
					mThumbIds = mThingImageIds;
					mImageIds = mThingImageIds;
					break;
				case 4:
					FlurryAgent.onEvent("PaintActivity_ClipSigns");
					mThumbIds = mSignImageIds;
					mImageIds = mSignImageIds;
					break;
				default:
					break;
				}

				// Set Content View
				setContentView(R.layout.clipart_switcher);

				// Set Confirm Button Listeners
				ImageButton confirmbutton = (ImageButton) findViewById(R.id.confirmbutton);
				// Both buttons share one listener, which tells them apart by view id.
				confirmbutton.setOnClickListener(confirmButtonListener);
				ImageButton confirmnobutton = (ImageButton) findViewById(R.id.confirmnobutton);
				confirmnobutton.setOnClickListener(confirmButtonListener);

				// Set Alpha Bar Listeners & Values
				SeekBar alphaBar = (SeekBar) findViewById(R.id.alphaBar);
				alphaBar.setThumbOffset(0);
				alphaBar.setProgress(100);
				// The listener is attached after setProgress, so that initial change does not
				// recompute alphaValue and the label keeps showing 255.
				alphaBar.setOnSeekBarChangeListener(seekBarListener);

				alphaText = (TextView) findViewById(R.id.alphaText);
				alphaText.setText(R.string.colorpick_alpha);
				// The label reads as the localized alpha caption, two spaces, then the number,
				// e.g. caption followed by "  255".
				alphaText.setText(alphaText.getText() + "  "
						+ Integer.toString(alphaValue));

				// Create A View Switcher
				mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
				// setFactory makes the switcher create its child views through makeView, so it
				// must run before any setImageResource call.
				mSwitcher.setFactory(this);
				mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_left_in));
				mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_left_out));

				// Create A Gallery
				gallery = (Gallery) findViewById(R.id.gallery);
				// The adapter reads mThumbIds, so the category switch above must have assigned it
				// first.
				gallery.setAdapter(new ImageAdapter(getApplicationContext()));
				gallery.setOnItemSelectedListener(this);

				// Gallery Listeners
				gallery.setOnItemClickListener(selectGalleryListener); // Switch
																		// Animations
				gallery.setOnItemLongClickListener(longGalleryListener); // Switch
																			// Animations
			}

			// Result Cancelled
			if (resultCode == RESULT_CANCELED) {
				// Close Activity
				finish();
			}

			// Result View Too Large
			if (resultCode == 1) {
				// MenuList returns code 1 after an out-of-memory or null-pointer failure; the
				// error is logged and a toast is shown.
				FlurryAgent.onError("outOfMemory", "menuListReturn 666",
						"ClipArtGallery");
				Toast.makeText(getApplicationContext(), R.string.memorywarning,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// Gallery Listener (Set Switch Animations On Short Click)
	private AdapterView.OnItemClickListener selectGalleryListener = new AdapterView.OnItemClickListener() {

		// A short click only picks the slide direction by comparing against positionShown; the
		// image itself changes through onItemSelected.
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {

			// If String To The Right
			if (position > positionShown) {
				mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_left_in));
				mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_left_out));
			}

			// If String To The Left
			if (position < positionShown) {
				mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_right_in));
				mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_right_out));
			}
		}
	};

	// Gallery Listener (Set Switch Animations On Long Click)
	private AdapterView.OnItemLongClickListener longGalleryListener = new AdapterView.OnItemLongClickListener() {

		// Same direction logic as the short click; it also leaves the image to onItemSelected.
		public boolean onItemLongClick(AdapterView parent, View v,
				int position, long id) {

			// If String To The Right
			if (position > positionShown) {
				mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_left_in));
				mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_left_out));
			}

			// If String To The Left
			if (position < positionShown) {
				mSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_right_in));
				mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_right_out));
			}

			// Returning true consumes the long press.
			return true;
		}
	};

	// Confirm Button
	private View.OnClickListener confirmButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent resultIntent;

			switch (v.getId()) {
			case R.id.confirmbutton:

				// Results To Return To Calling Activity
				resultIntent = new Intent();
				// Returns the drawable id currently shown, looked up through positionShown, along
				// with the chosen alpha.
				resultIntent.putExtra(ACTIVITY_PASSCLIPNAME,
						mImageIds[positionShown]);
				resultIntent.putExtra(ACTIVITY_PASSALPHAVALUE, alphaValue);

				setResult(RESULT_OK, resultIntent);
				finish();
				break;

			case R.id.confirmnobutton:
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		}
	};

	// OnSeekBarChangeListener + Nested Class Enables SeekBar Callbacks
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Keep Progress At Least 1
			if (progress < 1) {
				// Clamping to 1 keeps alpha above zero: progress 1 gives (int) 2.55 = 2.
				progress = 1;
			}
			// Scale Progress To 0-255 Alpha
			alphaValue = (int) (progress * 2.55);
			// Update Text Box
			alphaText.setText(R.string.colorpick_alpha);
			alphaText.setText(alphaText.getText() + "  "
					+ Integer.toString(alphaValue));
			// Requests a redraw so the new label text appears while the thumb is dragged.
			alphaText.invalidate();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	};

	// Thumbnail Ids For The Gallery; Set From The Selected Category
	private Integer[] mThumbIds;

	// Clipart Drawable Ids Per Category
	private Integer[] mAnimalImageIds = { R.drawable.animal_bronto,
			R.drawable.animal_monkey2, R.drawable.animal_bunny,
			R.drawable.animal_giraffe_head, R.drawable.animal_spider,
			R.drawable.animal_hippo, R.drawable.animal_llama,
			R.drawable.animal_monkey, R.drawable.animal_pig,
			R.drawable.animal_teddy_bear, R.drawable.animal_elephant,
			R.drawable.animal_bear, R.drawable.animal_cat,
			R.drawable.animal_worm, R.drawable.animal_superchicken,
			R.drawable.animal_trex, R.drawable.animal_tritop

	};

	/**
	 * Declaration order differs from menu order: the switch maps 0 to animals, 1 to anime, 2 to
	 * emotions, 3 to things and 4 to signs.
	 */
	private Integer[] mSignImageIds = { R.drawable.aiga_immg,
			R.drawable.aiga_smoking, R.drawable.aiga_warning,
			R.drawable.aiga_park, R.drawable.aiga_restaurant,
			R.drawable.aiga_air, R.drawable.aiga_info, R.drawable.aiga_phone,
			R.drawable.aiga_toilets };

	private Integer[] mAnimeImageIds = { R.drawable.anime_girlhead,
			R.drawable.anime_manga_kid_head, R.drawable.anime_schoolgirl,
			R.drawable.anime_monster1, R.drawable.anime_monster2,
			R.drawable.anime_monster3 };

	private Integer[] mEmotionImageIds = { R.drawable.emotions_smiley_heart,
			R.drawable.emotion_glossy_heart, R.drawable.emotions_heart,
			R.drawable.emotions_valentine, R.drawable.emotions_skull,
			R.drawable.emotions_smileyhappy, R.drawable.emotions_smileysad,
			R.drawable.emotions_smileyyell, R.drawable.emotions_smileyeye,
			R.drawable.emotions_flower, R.drawable.emotions_daisy,
			R.drawable.emotions_yellow_flower };

	private Integer[] mThingImageIds = { R.drawable.thing_apple,
			R.drawable.thing_bananas, R.drawable.thing_cake,
			R.drawable.thing_gift, R.drawable.thing_aucguitar,
			R.drawable.thing_elecguitar, R.drawable.thing_clef,
			R.drawable.thing_note, R.drawable.thing_balloons };

	// Gallery Adapter
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Context used to create each thumbnail ImageView.
		 */
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		// Standard Gallery Methods
		public int getCount() {
			// The item count follows the chosen category, e.g. 6 for anime and 9 for signs.
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			// Items are identified only by position; the drawable id is read from mThumbIds when
			// the view is built.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			try {
				// A new ImageView is built on every call (convertView is not reused), and it
				// replaces the activity's shared imageView field.
				imageView = new ImageView(mContext);

				// Select Clipart
				imageView.setImageResource(mThumbIds[position]);
			} catch (OutOfMemoryError m) {
				FlurryAgent.onError("outOfMemory", "getView() " + m.getMessage(),
						"ClipArtGallery");
				System.gc();
			}

			// Keeps the thumbnail's aspect ratio, and WRAP_CONTENT lets each item take its own
			// size in the Gallery.
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));

			return imageView;
		}
	}
}
