/*
 * Runs a full-screen still camera on the legacy android.hardware.Camera API, with a SurfaceView
 * preview under a ViewAnimator whose pages, in insertion order, are the save screen (0), the main
 * camera controls (1), the filters page (2) and the settings page (3). A capture can start from
 * touch, the volume keys, the camera key, the D-pad centre or the trackball, and mStatus lets only
 * one capture run at a time. startPicture may auto-focus first; takePicture then calls
 * shutterCallback, which shows the save page and queues an auto-save, and pictureCallback, which
 * keeps the JPEG bytes and carries out any save, edit or delete chosen before they arrived. Saving
 * is handed to a bound service that reports back through picHandler with a URI, which can then be
 * shared or returned to the caller. Preferences are read in onCreate and re-read by a change
 * listener; onPause stores flash and slider state and releases the camera, and onResume opens it
 * again.
 */
package com.welsalin.picpaint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.flurry.android.FlurryAgent;
import com.welsalin.commons.CameraProbe;
import com.welsalin.commons.IsaveFileService;
import com.welsalin.commons.PicSize;
import com.welsalin.commons.PrefScreen;
import com.welsalin.commons.saveFileService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * State is shared through fields that the anonymous listeners, camera callbacks and handlers below
 * read and write. Flags such as picTaken, dialogSaveShown and mStatus carry one capture from
 * callback to callback, so moving the place where one is set or cleared changes the whole capture
 * flow.
 */
public final class CameraActivityZoom extends Activity {

	/**
	 * Rebuilt from the open Camera whenever one is opened (setupCamera, surfaceCreated,
	 * switchCamera). It is consulted for supported modes, for the value lists behind the filter
	 * buttons, and for preview and picture sizes.
	 */
	private CameraProbe cameraProbe;
	/**
	 * Request code the video button passes to startActivityForResult and that onActivityResult
	 * matches on.
	 */
	static final Integer ACTIVITY_VIDEORETURN = 0;
	private int zoomMaxLevel;
	private RelativeLayout panel;
	/**
	 * The page indices used with setDisplayedChild come from the addView order in onCreate: 0 save
	 * screen, 1 camera controls, 2 filters, 3 settings. Reordering those calls changes what each
	 * index in this class shows.
	 */
	private ViewAnimator panelAnim;
	private View xmlView, filtersView, settingsView, camerasaveView, passwordView;
	private String jpegQuality;
	View.OnTouchListener gestureListener;
	/**
	 * Flash cycle position, as cycleFlash and surfaceCreated read it: 0 auto, 1 on, 2 torch, 3
	 * off. The scene buttons also write it from the probe's scene map, using 0 when the scene has
	 * no entry.
	 */
	private int flashMode =0;	
	private ImageButton filtersbutton,settingsButton,afButton,galleryButton,
		isoButton,flashButton,videoButton,meterButton, 
		cameraSaveButton,cameraEditButton,cameraDeleteButton,cameraShareButton,locationButton;
	private SeekBar brtBar,conBar,satBar,shpBar,expBar;
	public Intent i = new Intent();
	/**
	 * True from pictureCallback until the image is handed to the save service or discarded. While
	 * it is set, the orientation listener stops updating mLastOrientation, and onPause releases
	 * the camera even when mStatus is not ACTIVE.
	 */
	public Boolean picTaken  = false;
	public Boolean selftimerSelect = false;	
	public Boolean savedFile = false;
	public Boolean trackBallEnable = true;
	public Boolean autoFocusEnable = true;
	public Boolean locationEnabled;
	public Boolean fineLocation;
	public Boolean sendPic = false;	
	public Boolean  screenLong = false;
	public Boolean showPreview = true;
	public Boolean cameraError = false;
	/**
	 * This flag and the two below record a save, delete or edit pressed before pictureCallback
	 * delivered the image. pictureCallback checks them and carries out the chosen action once the
	 * bytes exist.
	 */
	public Boolean dialogSaveShown = false;
	public Boolean dialogDeleteShown = false;
	public Boolean customDirectory = false;	
	public Boolean dialogEditShown = false;
	public Boolean fxButton = false;
	public Boolean sceneSet = false;
	public Boolean shutterSound = true;
	public Boolean muteSet = false;
	public Boolean frontCamera = false;
	public Boolean savingFile = false;	
	public Boolean whiteBalanceSet = false;
	private Intent myServiceIntent;
	private Uri outputPictureUri;	
	/**
	 * Preference values kept as text. photoRes and the delay text are matched by substring, while
	 * volumeFunction and touchFunction choose which inputs start a capture.
	 */
	private String photoRes, zoomMax,  volumeFunction ="picture",touchFunction ="long";
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private GestureDetector gestureDetector;
	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_MAX_OFF_PATH = 350;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	private ViewAnimator flipView;	
	private String delaySave;
	private SurfaceHolder mHolder;
	/**
	 * Capture state checked by each capture trigger. IDLE means no camera is open, and setupCamera
	 * opens one only in that state. ACTIVE means ready to shoot. SNAPSHOT_IN_PROGRESS blocks new
	 * captures until a callback or restart path resets it. CAMERA_BUSY_NOT_SNAPSHOT marks the
	 * filter and settings pages and zoom changes.
	 */
	private int mStatus = IDLE;
	/** The status at the last pause; onResume gives a busy one back once the camera is open again. */
	private int pausedStatus = ACTIVE;
	private int mFocusState = FOCUS_NOT_STARTED;
	private MediaPlayer mpFile;
	private int mZoomState = ZOOM_STOPPED;
	
	private static final int IDLE = 1;
	private static final int ACTIVE = 2;
	/**
	 * The focus states share numbers with the capture states (FOCUSING equals IDLE, FOCUS_SUCCESS
	 * equals SNAPSHOT_IN_PROGRESS). They belong with mFocusState and must not be compared with
	 * mStatus.
	 */
	private static final int FOCUSING = 1;
	private static final int FOCUS_SUCCESS = 3;
	private static final int FOCUS_FAIL = 4;
	private static final int FOCUS_NOT_STARTED = 0;
	private static final int SNAPSHOT_IN_PROGRESS = 3;
	private static final int CAMERA_BUSY_NOT_SNAPSHOT = 4;
	
	/**
	 * Values for mZoomState.
	 */
	private static final int ZOOM_STOPPED = 0;
	private static final int ZOOM_START = 1;
	private static final int ZOOM_STOPPING = 2;
	private int mCameraId = 0;
	
	private Camera mCamera;
	private Camera.Parameters mCameraParams;
	private Preview mPreview;
	private PicSize pictureSize;	
	private PicSize previewSize;	
	private OrientationEventListener mOrientationListener;
	private Bitmap mBitmap;
	private int returnCode;
	private String sendMarketingMsg ="";
	private MenuItem flashMenu;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog. The Activity caches the dialog it
	 * builds for an id, so picHandler drops the saving dialog with removeDialog once the edit
	 * result is ready.
	 */
	private final int DIALOG_SAVING = 0;
	private final int TIME_DIALOG_ID = 1;
	private final int DIALOG_YES_NO = 2;
	private final int DIALOG_ISO = 3;
	private final int DIALOG_METER = 4;
	private final int DIALOG_UPGRADE = 5;
	/**
	 * Self-timer delay in seconds, and the ticks the countdown handler has counted so far.
	 */
	private int selftimeDelay = 0;
	private int currentCountdown = 0;
	private int lowlightMode = 0;
	/**
	 * Seconds the save screen waits before the queued auto-save. setupDelaySaveTime sets it to -1
	 * for no auto-save, and to 0 when the preview screen is off; at 0 the save is triggered after
	 * 2 s without the save page being shown.
	 */
	private int delaySaveTime = 10;
	private String TAG = "Example Studio";
	private TimePickerDialog timeDialog ;
	/**
	 * Hint counters stored in the default SharedPreferences; each hint toast stops after its
	 * counter reaches a limit.
	 */
	private int camHint=0;
	private int upgradeHint=0;
	private int picWizHint=0;
	/**
	 * Indexes into cameraProbe.getIsoValues() and getMeterValues(), used as the checked item in
	 * the ISO and meter dialogs.
	 */
	private int currentISO = 0;
	private int currentMeter = 1;
	private TextView filterseffects;
	private TextView filterswhite;
	private TextView scenes;
	/**
	 * continueDelayPicture creates these three together, so onDestroy takes a non-null
	 * soundHandler to mean the other two exist.
	 */
	private Handler countdownHandler,soundHandler,timerHandler;
	private Message message;
	/**
	 * Receives message 100, the auto-save queued by delayedSaveBitmapUri; it is created in
	 * setupInitialHandler.
	 */
	private Handler handler;
	/**
	 * Last device orientation in degrees from the orientation listener, -1 until one is reported.
	 * It is passed to the save service and returned with the edit result.
	 */
	private int mLastOrientation =-1;
	/**
	 * JPEG bytes from pictureCallback waiting to be saved; picHandler clears them on each message
	 * from the save service.
	 */
	private byte[] tempData;
	private IsaveFileService myService;
	/**
	 * Screen size in pixels, measured in onCreate. picOrigin, xSize and ySize hold the enlarged
	 * preview size and offset used for zoom on cameras without zoom support.
	 */
	private Point screenSize = new Point();
	private Point picOrigin= new Point();
	private int xSize;
	private int ySize;
	
	/**
	 * Menu item ids compared in onOptionsItemSelected; onCreateOptionsMenu adds some of them
	 * depending on the layout and on camera support.
	 */
	private final int PREF_MENU_ID = Menu.FIRST;
	private final int TIMER_MENU_ID = Menu.FIRST + 2;
	private final int LOWLIGHT_MENU_ID = Menu.FIRST + 3;	
	private final int FLASH_MENU_ID = Menu.FIRST + 4;
	private final int VIDEO_MENU_ID = Menu.FIRST + 11;
	private final int UPGRADE_MENU_ID = Menu.FIRST + 12;

	private ImageButton switchButton;
	
	/**
	 * Any nonzero error is reported, the camera released and the activity closed. Exceptions from
	 * stopPreview and release are ignored so that finish still runs.
	 */
	private final Camera.ErrorCallback errorCameraCallback = new Camera.ErrorCallback() {
		public void onError(int error, Camera camera) {
			if (error != 0) {					
				FlurryAgent.onError("cameraError", "ErrorCallback " + String.valueOf(error) + " " + android.os.Build.MODEL, "CameraActivity");
				Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
				cameraError = true;
				
				try {
					mCamera.stopPreview();
					mCamera.release();
					mStatus = IDLE;
					mFocusState = FOCUS_NOT_STARTED;
				}catch(Exception e) { }
				
				finish();
			}
		}
	};

	/**
	 * Called when a focus attempt ends. The success flag is not checked, so the picture is taken
	 * whether or not focus locked. Both startPicture with autofocus on and the self-timer reach
	 * the capture through here.
	 */
	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			mFocusState = FOCUS_NOT_STARTED;
				
			// The camera can be gone here if it was released while focusing. No picture is taken,
			// and the status returns to IDLE so that onResume opens a new camera.
			if (mCamera==null) {  
				FlurryAgent.onError("cameraError", "autoFocusCallback  " + android.os.Build.MODEL, "CameraActivity");
				Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show() ;
				cameraError = true;
				mStatus = CameraActivityZoom.IDLE;
				System.gc();
			}else{
				try { mCamera.takePicture(shutterCallback , null, pictureCallback);
				} catch (RuntimeException e) {
					// A refused capture returns the status to ACTIVE so the triggers work again.
					Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
					mStatus = ACTIVE;
				}
			}
		}
	};
	
	/**
	 * Runs at the moment of capture, before the JPEG bytes arrive. It queues the auto-save unless
	 * delaySaveTime is -1. It then shows the save page, or, when delaySaveTime is 0, clicks save 2
	 * s later without showing the page. onResume calls it again to requeue a save that onPause
	 * cancelled.
	 */
	protected final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
			if(delaySaveTime!=-1){ delayedSaveBitmapUri(); }
			if(delaySaveTime!=0){ panelAnim.setDisplayedChild(0); } 
			else { delayPreviewSave.sendMessageDelayed(new Message(),2000);}
		}
	};
	
	/**
	 * Used only when delaySaveTime is 0. The click goes through saveButtonListener, which saves at
	 * once if the picture has arrived, or else sets dialogSaveShown so that pictureCallback saves
	 * it.
	 */
	Handler delayPreviewSave = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(delaySaveTime==0){cameraSaveButton.performClick();}
        }
    };
	
	/**
	 * Receives the JPEG. It stores the bytes along with the picture and preview sizes the save
	 * service needs. It then acts on whichever of dialogSaveShown, dialogEditShown and
	 * dialogDeleteShown the user set while the capture ran. With none set, the picture waits on
	 * the save page for a button or the auto-save message.
	 */
	protected final Camera.PictureCallback pictureCallback = new Camera.PictureCallback(){
		public void onPictureTaken(byte[] data, Camera camera) {
			picTaken = true;

			// Frees the previous bitmap before a new image is held, to keep peak memory down.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				System.gc();
			}
			tempData = null;
			
			// Undoes the cameraProbe.x10FlashOn(true, ...) call made before capture when flashMode
			// is 1.
			if(flashMode ==1) {cameraProbe.x10FlashOn(false, getApplicationContext());}			
						
			try {
				tempData = data;
				
			} catch (Exception e) {
				FlurryAgent.onError("Exception", "picCallback " + e.getLocalizedMessage(), "CameraActivity");			
				Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();							
			} catch (OutOfMemoryError e) {
				FlurryAgent.onError("outOfMemory", "picCallback " + e.getLocalizedMessage(), "CameraActivity");							
				Toast.makeText(getApplicationContext(), R.string.memorywarning, Toast.LENGTH_LONG).show();						
			}
			
			// Read now, from the parameters and preview in use at capture, so the save service
			// gets sizes that match tempData.
			pictureSize = new PicSize(mCameraParams.getPictureSize());		
			previewSize = new PicSize(mPreview);	
			
			// Shows the edit hint on the first three captures; the counter is written back so
			// later launches carry on from it.
			if(picWizHint < 3) {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences( getApplicationContext());	
	 			Toast hint = Toast.makeText(getApplicationContext(), R.string.picwizhint, Toast.LENGTH_LONG);
	 			hint.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
	 			hint.show();
	 			picWizHint++;
	 			SharedPreferences.Editor editor = sharedPref.edit();
		    	editor.putInt("picWizHint", picWizHint);
		    	editor.commit();
			}
		
			// Save was pressed before the bytes came, so the image is saved here and the preview
			// restarted. The camera page is shown again unless delaySaveTime is 0, in which case
			// the save page was never shown. If the restart fails, the camera is released and the
			// default camera opened again.
			if(dialogSaveShown) {		
				saveImage();
				dialogSaveShown = false;
				mCamera.stopPreview();
				if(delaySaveTime!=0){panelAnim.setDisplayedChild(1);}
				picTaken = false;
				
			try {
				mCamera.startPreview();
				mStatus = ACTIVE;
				
			} catch (Exception e) {
				FlurryAgent.onError("cameraError", "picCallback " + e + " " + android.os.Build.MODEL, "CameraActivity");
				Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
				cameraError = true;				
				mCamera.stopPreview();
				mCamera.release();
			    mCamera = Camera.open();
			    mStatus = ACTIVE;
				mCamera.startPreview();
				cameraError = false;	
				}
			}
		
			// Edit was pressed early. The image is saved with dialogEditShown still set, so
			// picHandler returns its URI to the caller and finishes the activity; the preview
			// stays stopped.
			if(dialogEditShown) {		
				saveImage();
				dialogSaveShown = false;
				mCamera.stopPreview();	
			}	
						
			// Delete was pressed early, so the bytes are dropped and the camera page comes back
			// with a fresh preview.
			if(dialogDeleteShown) {					
				mCamera.stopPreview();									
				panelAnim.setDisplayedChild(1);
				picTaken = false;
				mStatus = ACTIVE;
				tempData = null;
				try {
					mCamera.startPreview();					
					
				} catch (Exception e) {
					FlurryAgent.onError("cameraError", "picCallback " + e + " " + android.os.Build.MODEL, "CameraActivity");
					Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();	
					cameraError = true;					
					mCamera.stopPreview();
					mCamera.release();
				    mCamera = Camera.open();
				    mStatus = ACTIVE;
					mCamera.startPreview();
					cameraError = false;	
				}
			}	
	
			// When this probe device check returns true, the preview is stopped and started again
			// after each capture, with the same reopen fallback as above.
			if(cameraProbe.samsungMoment())  {			
				mCamera.stopPreview();		
				try {
					mCamera.startPreview();		
					
				} catch (Exception e) {
					FlurryAgent.onError("cameraError", "samsungStopPrev " + e + " " + android.os.Build.MODEL, "CameraActivity");
					Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();	
					cameraError = true;					
					mCamera.stopPreview();
					mCamera.release();
				    mCamera = Camera.open();
				    mStatus = ACTIVE;
				    mCamera.startPreview();
					cameraError = false;	

				}			
			}
			
		}};

	/**
	 * Attached to the preview when touchFunction contains "long"; the short-click listener below
	 * is used otherwise. Both capture only when mStatus is ACTIVE.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {
		public boolean onLongClick(View v){
			if(mStatus == ACTIVE) {startPicture();}
			return true;
		}
	};	

	private OnClickListener shortClickListener = new OnClickListener() {
		public void onClick(View v) {
			if(mStatus == ACTIVE) {startPicture();}
			
		}
	};
	
	/**
	 * Handles the camera-page buttons. The focus button cycles modes: auto goes to macro if macro
	 * is supported. From macro, or from auto without macro, it sets autoFocusEnable false and
	 * switches to infinity if supported. From there it goes back to auto. With macro supported the
	 * sequence is auto, macro, infinity, auto. autoFocusEnable also decides whether startPicture
	 * focuses before capture.
	 */
	private OnClickListener cameraScreenButtonListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
									
				case R.id.afbutton:	
					
					if(mStatus ==ACTIVE) {

					if(autoFocusEnable ) {
											
						if("auto".equals(mCameraParams.getFocusMode())&& (cameraProbe.getSupportedFocusModes().contains("macro"))){
							mCameraParams.setFocusMode("macro");
							afButton.setImageResource(R.drawable.ui_macro_focus_active);
						} else { 
							autoFocusEnable = false;
							if(cameraProbe.getSupportedFocusModes().contains("infinity")){							
								mCameraParams.setFocusMode("infinity");
								afButton.setImageResource(R.drawable.ui_auto_focus);
							}
						}
						
					}	else {
						 if(cameraProbe.getSupportedFocusModes().contains("auto")) {
							 mCameraParams.setFocusMode("auto"); 
							 autoFocusEnable = true;
								afButton.setImageResource(R.drawable.ui_auto_focus_active); 							
						 }
						
					}
					
					
					// Applies the chosen focus mode; edits to Camera.Parameters reach the camera
					// only through setParameters.
					mCamera.setParameters(mCameraParams) ;
					}
				break;
				
				case R.id.frontcamerabutton:
					if(mStatus ==ACTIVE) {
					switchCamera();
					}
				break;
					
				case R.id.flashbutton:	
					if(mStatus ==ACTIVE) { cycleFlash();}
				break;		
				
				// The camera is released before the video capture intent starts, so the other app
				// can open the camera. mStatus set to IDLE makes onResume open it again.
				case R.id.videobutton:
					if(mStatus ==ACTIVE) {	
					mCamera.stopPreview();
					mCamera.release();   
					mCamera = null;
					mStatus = IDLE;  
					Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");	
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent,ACTIVITY_VIDEORETURN);	
					}
				break;			
				
				case R.id.isobutton: showDialog(DIALOG_ISO);  break;
				case R.id.meterbutton: showDialog(DIALOG_METER);  break;
			}
		}
	};
	
	/**
	 * Opens a gallery. It first tries a vendor gallery activity named by package and class. When
	 * that is missing, it views the last saved picture if the content resolver still reports a
	 * type for it, or otherwise the external images collection.
	 */
	private OnClickListener galleryButtonListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(); Intent newintent;
			Boolean HTCgallery = false;
			
			try{					
				intent.setAction("FROM_CAMERA");  
				intent.setClassName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity");  				
				startActivity(intent); HTCgallery = true;				
						
			} catch (ActivityNotFoundException e) {
			}catch (OutOfMemoryError e) {
				FlurryAgent.onError("outOfMemory", "galleryImage " + e.getMessage(), "CameraActivity");			
				Toast.makeText(getApplicationContext(), R.string.memorywarning, Toast.LENGTH_LONG).show();							
			}
	
			// A null type means the stored URI no longer resolves, so the general images
			// collection is opened instead.
			if(HTCgallery==false) { Boolean fileExists = false;
				try { 
				if(outputPictureUri!=null){
				if(getContentResolver().getType(outputPictureUri)!=null)	{fileExists = true;}}
				
				}catch (java.lang.IllegalStateException e) { outputPictureUri = null; fileExists = false; }
							
			try{				
				if (fileExists) {newintent = new Intent(Intent.ACTION_VIEW,outputPictureUri);}
				else {newintent = new Intent( Intent.ACTION_VIEW,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);}
				startActivity(newintent);
						
			} catch (ActivityNotFoundException e) {		
				FlurryAgent.onError("ActivityNotFoundException", "galleryImage " + android.os.Build.DEVICE, "CameraActivity");			
				Toast.makeText(getApplicationContext(), R.string.gallerywarning, Toast.LENGTH_LONG).show();							
			}catch (OutOfMemoryError e) {
				FlurryAgent.onError("outOfMemory", "galleryImage " + e.getMessage(), "CameraActivity");			
				Toast.makeText(getApplicationContext(), R.string.memorywarning, Toast.LENGTH_LONG).show();							
			}	
			}
		}
	};

	/**
	 * Opens the filters or settings page and marks the camera busy, so capture triggers are
	 * ignored there. The status returns to ACTIVE when a filter value is picked, a slider moves,
	 * or Back returns to the camera page.
	 */
	private OnClickListener filtersButtonListener = new OnClickListener() {
		public void onClick(View v) {
			if(mStatus == ACTIVE) { mStatus = CAMERA_BUSY_NOT_SNAPSHOT;			
				switch (v.getId()) {
					case R.id.filtersbutton:	panelAnim.setDisplayedChild(2);	
					Toast.makeText(getApplicationContext(), R.string.swipemsg, Toast.LENGTH_SHORT).show();						
					break;
	
					case R.id.settingsbutton:panelAnim.setDisplayedChild(3); 
					break;
				}
			}
		}
	};

	/**
	 * Clears any pending auto-save (message 100) so the picture is not saved twice. If the picture
	 * has not arrived yet, the flag defers the save to pictureCallback. The share button also sets
	 * sendPic, so picHandler sends the saved URI on.
	 */
	private OnClickListener saveButtonListener = new OnClickListener() {
		public void onClick(View v) {
			if (handler.hasMessages(100)) {handler.removeMessages(100);}
			if(picTaken) {			
				// With the bytes present, the save happens at once. restartCamera reads the
				// parameters before releasing, so the settings carry over to the reopened camera.
				saveImage(); dialogSaveShown = false; restartCamera(); panelAnim.setDisplayedChild(1);
			} else { dialogSaveShown = true;}			
			if(v.getId()==R.id.camerasharebutton)   { sendPic   = true; }	
		}
	};
	
	/**
	 * Works like save, but sets dialogEditShown so that the service's message 2 makes picHandler
	 * return the URI to the caller and finish; the progress dialog stays up until then. The
	 * picture-wizard button also sets fxButton, which goes back as an extra.
	 */
	private OnClickListener editButtonListener = new OnClickListener() {
		public void onClick(View v) {
			if (handler.hasMessages(100)) {handler.removeMessages(100);}
			
			if(picTaken ) {
				showDialog(DIALOG_SAVING); dialogEditShown = true; saveImage(); dialogSaveShown = false;		
			} else { dialogEditShown = true; showDialog(DIALOG_SAVING);}
			
			if(v.getId()==R.id.camerapicwizbutton)   { fxButton   = true; }
			
		}
	};

/**
 * When picTaken is still false but more than 5 s have passed since the last takePicture, the
 * capture is treated as done. Otherwise the delete is deferred to pictureCallback.
 */
private OnClickListener deleteButtonListener = new OnClickListener() {
	public void onClick(View v) {
		if (handler.hasMessages(100)) {handler.removeMessages(100);}
		Date now = new Date(); 
		// cameraProcess is set only when startPicture calls takePicture directly; if it was never
		// set, it starts now and the difference is 0. For example, delete pressed 7 s after such a
		// capture with no bytes yet gives diffSeconds 7, so the picture counts as taken and the
		// camera restarts instead of waiting.
		if(cameraProcess==null) {cameraProcess = new Date();}
		int diffSeconds = (int) ((now.getTime() - cameraProcess.getTime())) / 1000;	
			
			if(!picTaken&& diffSeconds>5) {picTaken = true;}
			if(picTaken) {picTaken = false;restartCamera(); panelAnim.setDisplayedChild(1);}	else { dialogDeleteShown = true;			
		}
	}
};

	/**
	 * Scene buttons 1 to 10 apply entries 0 to 9 of the probe's scene list. Each shows its value
	 * with the first letter upper-cased ("night" becomes "Night") and takes its flash mode from
	 * the probe's scene map, or 0 when the scene has no entry. The first entry clears sceneSet;
	 * otherwise sceneSet disables the flash menu item.
	 */
	private OnClickListener scenesButtonListener = new OnClickListener() {
		public void onClick(View v) {
			sceneSet = true;
			ArrayList <String> sceneValues = cameraProbe.getSceneValues();
			HashMap<String,Integer> sceneFlash = cameraProbe.getSceneFlashValues();
			
			switch (v.getId()) {				
				case R.id.scenebutton1:	sceneSet = false;
					mCameraParams.remove("scene-mode");
					mCameraParams.set("scene-mode", sceneValues.get(0));	
					mCamera.setParameters(mCameraParams);	
					scenes.setText(sceneValues.get(0).substring(0,1).toUpperCase()+ sceneValues.get(0).substring(1));
					if(sceneFlash.get(sceneValues.get(0))!=null) { flashMode = sceneFlash.get(sceneValues.get(0)); } 
					else { flashMode = 0; }
				break;	
				
				case R.id.scenebutton2:				
					mCameraParams.remove("scene-mode");
					mCameraParams.set("scene-mode", sceneValues.get(1));	
					mCamera.setParameters(mCameraParams);	
										scenes.setText(sceneValues.get(1).substring(0,1).toUpperCase()+ sceneValues.get(1).substring(1));
					if(sceneFlash.get(sceneValues.get(1))!=null) { flashMode = sceneFlash.get(sceneValues.get(1)); } 	
					else { flashMode = 0; }
				break;	
					
				case R.id.scenebutton3:				
					mCameraParams.remove("scene-mode");
					mCameraParams.set("scene-mode", sceneValues.get(2));	
					mCamera.setParameters(mCameraParams);	
										scenes.setText(sceneValues.get(2).substring(0,1).toUpperCase()+ sceneValues.get(2).substring(1));
					if(sceneFlash.get(sceneValues.get(2))!=null) { flashMode = sceneFlash.get(sceneValues.get(2)); } 	
					else { flashMode = 0; }
				break;	

				case R.id.scenebutton4:				
					mCameraParams.remove("scene-mode");
					mCameraParams.set("scene-mode", sceneValues.get(3));	
					mCamera.setParameters(mCameraParams);	
										scenes.setText(sceneValues.get(3).substring(0,1).toUpperCase()+ sceneValues.get(3).substring(1));
					if(sceneFlash.get(sceneValues.get(3))!=null) { flashMode = sceneFlash.get(sceneValues.get(3));} 	
					else { flashMode = 0; }
				break;	

				case R.id.scenebutton5:								
					mCameraParams.remove("scene-mode");
					mCameraParams.set("scene-mode", sceneValues.get(4));	
					mCamera.setParameters(mCameraParams);	
										scenes.setText(sceneValues.get(4).substring(0,1).toUpperCase()+ sceneValues.get(4).substring(1));
					if(sceneFlash.get(sceneValues.get(4))!=null) { flashMode = sceneFlash.get(sceneValues.get(4)); } 	
					else { flashMode = 0; }
				break;	

				case R.id.scenebutton6:				
					mCameraParams.remove("scene-mode");
					mCameraParams.set("scene-mode", sceneValues.get(5));	
					mCamera.setParameters(mCameraParams);	
										scenes.setText(sceneValues.get(5).substring(0,1).toUpperCase()+ sceneValues.get(5).substring(1));
					if(sceneFlash.get(sceneValues.get(5))!=null) {flashMode = sceneFlash.get(sceneValues.get(5)); } 	
					else { flashMode = 0; }
				break;	

				case R.id.scenebutton7:				
					mCameraParams.remove("scene-mode");
					mCameraParams.set("scene-mode", sceneValues.get(6));	
					mCamera.setParameters(mCameraParams);	
										scenes.setText(sceneValues.get(6).substring(0,1).toUpperCase()+ sceneValues.get(6).substring(1));
					if(sceneFlash.get(sceneValues.get(6))!=null) {flashMode = sceneFlash.get(sceneValues.get(6)); } 	
					else { flashMode = 0; }
				break;	

				case R.id.scenebutton8:				
					mCameraParams.remove("scene-mode");
					mCameraParams.set("scene-mode", sceneValues.get(7));	
					mCamera.setParameters(mCameraParams);	
										scenes.setText(sceneValues.get(7).substring(0,1).toUpperCase()+ sceneValues.get(7).substring(1));
					if(sceneFlash.get(sceneValues.get(7))!=null) {flashMode = sceneFlash.get(sceneValues.get(7)); } 	
					else { flashMode = 0; }
				break;	

				case R.id.scenebutton9:
					mCameraParams.remove("scene-mode");
					mCameraParams.set("scene-mode", sceneValues.get(8));	
					mCamera.setParameters(mCameraParams);	
					scenes.setText(sceneValues.get(8).substring(0,1).toUpperCase()+ sceneValues.get(8).substring(1));
					if(sceneFlash.get(sceneValues.get(8))!=null) {flashMode = sceneFlash.get(sceneValues.get(8)); }
					else { flashMode = 0; }
				break;	

				case R.id.scenebutton10:
					mCameraParams.remove("scene-mode");
					mCameraParams.set("scene-mode", sceneValues.get(9));	
					mCamera.setParameters(mCameraParams);	
					scenes.setText(sceneValues.get(9).substring(0,1).toUpperCase()+ sceneValues.get(9).substring(1));					
					if(sceneFlash.get(sceneValues.get(9))!=null) {flashMode = sceneFlash.get(sceneValues.get(9)); }
					else { flashMode = 0; }
				break;					
				
			}		
												
			// flashButton is assigned only on the side-button layout; on other layouts the menu
			// icon is refreshed in onPrepareOptionsMenu instead.
			if (flashButton!=null) {
				switch (flashMode) {
				case 0: flashButton.setImageResource(R.drawable.ui_flash_button); break;
				case 1: flashButton.setImageResource(R.drawable.ui_flash_on_button); break;
				case 2: flashButton.setImageResource(R.drawable.ui_flash_off_button); break;				
				}	
			}			
						
			// Picking a scene ends the busy state set when the filters page opened.
			mStatus = ACTIVE;
		}
	};
	
	/**
	 * Same pattern for white balance: button n applies entry n-1. The first entry clears
	 * whiteBalanceSet, a flag passed to the save service with each image.
	 */
	private OnClickListener filtersWhiteButtonListener = new OnClickListener() {
		public void onClick(View v) {
			ArrayList <String> whiteBalValues = cameraProbe.getWhiteBalValues();
			whiteBalanceSet = true;
			
			switch (v.getId()) {				
				case R.id.whitebutton1:	
					mCameraParams.remove("whitebalance");
					mCameraParams.set("whitebalance", whiteBalValues.get(0));	
					mCamera.setParameters(mCameraParams);	
					
					filterswhite.setText(whiteBalValues.get(0).substring(0,1).toUpperCase()+ whiteBalValues.get(0).substring(1));
					whiteBalanceSet = false;
				break;	
				
				case R.id.whitebutton2:				
					mCameraParams.remove("whitebalance");
					mCameraParams.set("whitebalance", whiteBalValues.get(1));	
					mCamera.setParameters(mCameraParams);						
					filterswhite.setText(whiteBalValues.get(1).substring(0,1).toUpperCase()+ whiteBalValues.get(1).substring(1));
					break;					
			
				case R.id.whitebutton3:				
					mCameraParams.remove("whitebalance");
					mCameraParams.set("whitebalance", whiteBalValues.get(2));	
					mCamera.setParameters(mCameraParams);						
					filterswhite.setText(whiteBalValues.get(2).substring(0,1).toUpperCase()+ whiteBalValues.get(2).substring(1));
					break;
					
				case R.id.whitebutton4:							
					mCameraParams.remove("whitebalance");
					mCameraParams.set("whitebalance", whiteBalValues.get(3));	
					mCamera.setParameters(mCameraParams);							
					filterswhite.setText(whiteBalValues.get(3).substring(0,1).toUpperCase()+ whiteBalValues.get(3).substring(1));
					break;
					
				case R.id.whitebutton5:				
					mCameraParams.remove("whitebalance");
					mCameraParams.set("whitebalance", whiteBalValues.get(4));	
					mCamera.setParameters(mCameraParams);	
					filterswhite.setText(whiteBalValues.get(4).substring(0,1).toUpperCase()+ whiteBalValues.get(4).substring(1));
					break;
										
				case R.id.whitebutton6:				
					mCameraParams.remove("whitebalance");
					mCameraParams.set("whitebalance", whiteBalValues.get(5));	
					mCamera.setParameters(mCameraParams);	
					filterswhite.setText(whiteBalValues.get(5).substring(0,1).toUpperCase()+ whiteBalValues.get(5).substring(1));
					break;
					
				case R.id.whitebutton7:					
					mCameraParams.remove("whitebalance");
					mCameraParams.set("whitebalance", whiteBalValues.get(6));	
					mCamera.setParameters(mCameraParams);	
					filterswhite.setText(whiteBalValues.get(6).substring(0,1).toUpperCase()+ whiteBalValues.get(6).substring(1));
				
					break;
					
				case R.id.whitebutton8:				
					
					mCameraParams.remove("whitebalance");
					mCameraParams.set("whitebalance", whiteBalValues.get(7));	
					mCamera.setParameters(mCameraParams);	
					filterswhite.setText(whiteBalValues.get(7).substring(0,1).toUpperCase()+ whiteBalValues.get(7).substring(1));
				
					break;	
					
				case R.id.whitebutton9:				
					mCameraParams.remove("whitebalance");
					mCameraParams.set("whitebalance", whiteBalValues.get(8));	
					mCamera.setParameters(mCameraParams);	
					filterswhite.setText(whiteBalValues.get(8).substring(0,1).toUpperCase()+ whiteBalValues.get(8).substring(1));
					
					break;
					
				case R.id.whitebutton10:				
					mCameraParams.remove("whitebalance");
					mCameraParams.set("whitebalance", whiteBalValues.get(9));	
					mCamera.setParameters(mCameraParams);	
					filterswhite.setText(whiteBalValues.get(9).substring(0,1).toUpperCase()+ whiteBalValues.get(9).substring(1));
					break;
				
			}
			
			mStatus = ACTIVE;			
			}

	};
	
	/**
	 * Same pattern for colour effects: button n applies entry n-1 of the probe's effect list and
	 * shows it capitalised in the effects label.
	 */
	private OnClickListener filtersEffectsButtonListener = new OnClickListener() {
		public void onClick(View v) {
			
			ArrayList <String> effectValues = cameraProbe.getEffectValues();

			switch (v.getId()) {
				case R.id.effectbutton1: 
					mCameraParams.remove("effect");
					mCameraParams.set("effect", effectValues.get(0));	
					mCamera.setParameters(mCameraParams);	
					filterseffects.setText(effectValues.get(0).substring(0,1).toUpperCase()+ effectValues.get(0).substring(1));						
					break;					
					
				case R.id.effectbutton2: 
					mCameraParams.remove("effect");
					mCameraParams.set("effect", effectValues.get(1));	
					mCamera.setParameters(mCameraParams); 
					filterseffects.setText(effectValues.get(1).substring(0,1).toUpperCase()+ effectValues.get(1).substring(1));	
					break;						
							
				case R.id.effectbutton3:
					mCameraParams.remove("effect");
					mCameraParams.set("effect", effectValues.get(2));	
					mCamera.setParameters(mCameraParams); 	
					filterseffects.setText(effectValues.get(2).substring(0,1).toUpperCase()+ effectValues.get(2).substring(1));	
					break;	
						
				case R.id.effectbutton4: 
					mCameraParams.remove("effect");
					mCameraParams.set("effect", effectValues.get(3));	
					mCamera.setParameters(mCameraParams); 
					filterseffects.setText(effectValues.get(3).substring(0,1).toUpperCase()+ effectValues.get(3).substring(1));	
					break;	
					
				case R.id.effectbutton5: 
					mCameraParams.remove("effect");
					mCameraParams.set("effect", effectValues.get(4));	
					mCamera.setParameters(mCameraParams); 
					filterseffects.setText(effectValues.get(4).substring(0,1).toUpperCase()+ effectValues.get(4).substring(1));	
					break;						

				case R.id.effectbutton6: 
					mCameraParams.remove("effect");
					mCameraParams.set("effect", effectValues.get(5));	
					mCamera.setParameters(mCameraParams); 
					filterseffects.setText(effectValues.get(5).substring(0,1).toUpperCase()+ effectValues.get(5).substring(1));	
					break;	
					
				case R.id.effectbutton7: 
					mCameraParams.remove("effect");
					mCameraParams.set("effect", effectValues.get(6));	
					mCamera.setParameters(mCameraParams); 
					filterseffects.setText(effectValues.get(6).substring(0,1).toUpperCase()+ effectValues.get(6).substring(1));							
					break;
					
				case R.id.effectbutton8:
					mCameraParams.remove("effect");
					mCameraParams.set("effect", effectValues.get(7));	
					mCamera.setParameters(mCameraParams); 
					filterseffects.setText(effectValues.get(7).substring(0,1).toUpperCase()+ effectValues.get(7).substring(1));							
					break;
					
				case R.id.effectbutton9: 
					mCameraParams.remove("effect");
					mCameraParams.set("effect", effectValues.get(8));	
					mCamera.setParameters(mCameraParams); 
					filterseffects.setText(effectValues.get(8).substring(0,1).toUpperCase()+ effectValues.get(8).substring(1));						
					break;	
					
				case R.id.effectbutton10: 
					mCameraParams.remove("effect");
					mCameraParams.set("effect", effectValues.get(9));	
					mCamera.setParameters(mCameraParams); 
					filterseffects.setText(effectValues.get(9).substring(0,1).toUpperCase()+ effectValues.get(9).substring(1));	
					break;			
			}	
			mStatus = ACTIVE;
		}
	};
	
	/**
	 * Re-reads the preferences this class uses on any change, so the fields match PrefScreen when
	 * the user returns. A changed key containing "email" opens a plain-text send intent whose
	 * subject is the stored feedback text. It then re-attaches the touch listener for the chosen
	 * trigger, mutes or unmutes the system stream, refreshes the focus icon and recomputes
	 * delaySaveTime.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key) {
			
			 jpegQuality = sharedPreferences.getString("default_jpg_quality", "85");
			 
			 if(key.contains("email")) {
				 Intent i = new Intent(Intent.ACTION_SEND);
		    		i.putExtra(Intent.EXTRA_SUBJECT, sharedPreferences.getString("email_preference","") ); 
		    		i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});   
			         i.setType("text/plain"); 
			         System.gc();
						System.runFinalization();
						System.gc();
			         startActivity(i);
			 }
			 
			 photoRes = sharedPreferences.getString("default_photo_res", "2048");
			 zoomMax = sharedPreferences.getString("default_zoom_mag", "5");
			 trackBallEnable = sharedPreferences.getBoolean("default_trackball", true);
			 autoFocusEnable = sharedPreferences.getBoolean("default_autofocus", false);			 
			 customDirectory = sharedPreferences.getBoolean("default_customdirectory", false);
			 
			 delaySave = (sharedPreferences.getString("default_delaysavetime", "10"));
			 volumeFunction =(sharedPreferences.getString("default_volumefunction", "picture"));
			 touchFunction = sharedPreferences.getString("default_touchfunction", "short");
			 shutterSound = sharedPreferences.getBoolean("default_shuttersound", true);
			 locationEnabled = sharedPreferences.getBoolean("default_locationenabled", true);					
			 fineLocation = sharedPreferences.getBoolean("default_locationfine", false);	
			 showPreview = sharedPreferences.getBoolean("default_preview", true);	
			 sendMarketingMsg =  sharedPreferences.getString("default_marketingMsg", "\n \n \n \n \n Created Using Android's " + getResources().getString(R.string.app_name) + " \n");

		
			 // The other touch listener is cleared, so switching between short and long touch
			 // leaves only one attached.
			 if(touchFunction.contains("long")) { mPreview.setOnLongClickListener(longClickListener); mPreview.setOnClickListener(null); } 
				else {  mPreview.setOnClickListener(shortClickListener); mPreview.setOnLongClickListener(null);}	
				
			 // muteSet records that this class muted the system stream, so the stream is muted
			 // once and unmuted only when this class muted it. onPause unmutes it and onResume
			 // mutes it again.
			 if(shutterSound==false&&muteSet ==false) {
						AudioManager audioManager  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						audioManager.setStreamMute (AudioManager.STREAM_SYSTEM,  true);
						muteSet = true; }
						
					if(shutterSound==true&&muteSet ==true) {
						AudioManager audioManager  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						audioManager.setStreamMute (AudioManager.STREAM_SYSTEM,  false);	 muteSet = false;	}
			
					if(autoFocusEnable) { 
						afButton.setImageResource(R.drawable.ui_auto_focus_active); 
					} else {
						afButton.setImageResource(R.drawable.ui_auto_focus); 
					}
													
									
			 	setupDelaySaveTime();
			 
		}
	}; 
	
	/**
	 * Forwards slider positions to the probe's increment methods. The brightness bar doubles as
	 * the exposure bar when the camera offers exposure but not brightness, so both calls are
	 * guarded by support checks.
	 */
	private OnSeekBarChangeListener settingsBarListener = new OnSeekBarChangeListener()  {
			
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			
			switch (seekBar.getId()) {				
			case R.id.satBar:	
				cameraProbe.satIncrement(progress);					
			break;	

			case R.id.brtBar:		
				if (CameraProbe.brtEnabled()) {cameraProbe.brtIncrement(progress); }	
				if(CameraProbe.expEnabled()) {cameraProbe.expIncrement(progress); }	
			break;	
				
			case R.id.conBar:				
			cameraProbe.conIncrement(progress);							
			break;					
			
			case R.id.shpBar:				
			cameraProbe.shpIncrement(progress);
			break;							
			}			
			
			mStatus = ACTIVE;
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {}
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {}
	};
	
	/**
	 * Zoom slider. Progress divided by 10 indexes a 13-step table from 1.0 to 4.0 in steps of
	 * 0.25; for example, progress 45 gives index 4, "2.0". With zoomMaxLevel 4 the index stops at
	 * 10, "3.5". Cameras without zoom support get a digital crop instead: the preview view is
	 * enlarged and centred with negative margins.
	 */
	private OnSeekBarChangeListener zoomBarListener = new OnSeekBarChangeListener()  {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			if (mStatus ==ACTIVE) {  	mStatus = CAMERA_BUSY_NOT_SNAPSHOT;
						
			if(cameraProbe.zoomEnabled()){
			progress = progress / 10;	

			if(zoomMaxLevel==4&& progress>10){ progress = 10;}
			
			String[] zoomValues = new String[]{"1.0","1.25","1.5","1.75","2.0","2.25","2.5","2.75","3.0","3.25","3.5","3.75","4.0"};
			if(zoomValues[progress]!= cameraProbe.getCurrentZoomLevel()) {

				// For cameras that pass this zoom check, zoom is stopped and the target level set.
				// A handler message 117 sent 250 ms later then starts continuous zoom toward that
				// level.
				if (cameraProbe.zoomOldDroidEnabled()) {

					mCameraParams.set("mot-zoom-step","0.25");
					mCameraParams.set("mot-zoom-state","stop");
					mCamera.setParameters(mCameraParams); 
															
					mCameraParams.set("mot-zoom-to-level",zoomValues[progress]); 
					 
					Handler zoomhandler = new Handler(){@Override
		                public void handleMessage(Message msg) {
						 mCameraParams.set("mot-zoom-state","zoom-continuous");
						 mCamera.setParameters(mCameraParams); mPreview.invalidate();

		                }};
						
		                if (zoomhandler.hasMessages(117)) {zoomhandler.removeMessages(117);}
		                Message message = zoomhandler.obtainMessage(117);
		                zoomhandler.sendMessageDelayed(message, 250);  												
					 
										
				} else {	
					
				// Other cameras write the same index from the probe's preview and capture zoom
				// arrays under three keys; a rejected setParameters is only logged.
				if (mCameraParams != null && mCamera!= null) {
				mCameraParams.set("zoom",cameraProbe.getZoomValueArray(false)[progress]); 
				mCameraParams.set("digi-zoom",cameraProbe.getZoomValueArray(false)[progress]); 
				mCameraParams.set("taking-picture-zoom",cameraProbe.getZoomValueArray(true)[progress]); 
				
				try {
				mCamera.setParameters(mCameraParams);					
				} catch (Exception e) { Log.v(TAG,"zoom setParams failed"); }
				}
				}
			}
			} else {
				// Fallback crop: the view grows by (zoomMaxLevel - 3) times the preview size times
				// progress/120. With a 640 x 480 preview, zoomMaxLevel 5 and progress 60, it
				// becomes 1280 x 960 with origin (320, 240). Margins of -320 and -240 keep the
				// centre in view.
				xSize = Math.round(cameraProbe.getPreviewSize(screenSize).x + ((zoomMaxLevel -3)*cameraProbe.getPreviewSize(screenSize).x*progress/120.0F));
				ySize = Math.round(cameraProbe.getPreviewSize(screenSize).y + ((zoomMaxLevel -3)*cameraProbe.getPreviewSize(screenSize).y*progress/120.0F));
				picOrigin.x =  Math.round((xSize -cameraProbe.getPreviewSize(screenSize).x)/2.0F);
				picOrigin.y =  Math.round((ySize -cameraProbe.getPreviewSize(screenSize).y)/2.0F);
				 RelativeLayout.LayoutParams zoomedParams = new  RelativeLayout.LayoutParams(xSize,ySize);  
				 zoomedParams.setMargins(picOrigin.x*-1, picOrigin.y*-1, picOrigin.x*-1, picOrigin.y*-1);  
				mPreview.setLayoutParams(zoomedParams);	 	
			}		
			
			 // Clears the busy state set at the start, so moving the slider does not leave capture
			 // blocked.
			 mStatus = ACTIVE;
	     }
		}		

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {	}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

	};
					
	
	/**
	 * The picker's hour and minute fields are read as minutes and seconds. hours*60+minutes is the
	 * delay in seconds, so 0:10 gives 10 s and 1:05 gives 65 s. A total of 0 turns the timer off.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {    
    		selftimeDelay  = (hourOfDay * 60) + minute ;
    		selftimerSelect = true;
    		if(selftimeDelay==0) { selftimerSelect = false;  Toast.makeText(getApplicationContext(), R.string.timeroffmsg, Toast.LENGTH_SHORT ).show();}
    		else { Toast.makeText(getApplicationContext(), R.string.timeronmsg, Toast.LENGTH_SHORT).show(); }
            }
        };

	/**
	 * Has no body. Registering it makes the filters and flipper views clickable, so they accept
	 * the rest of a touch sequence and the gesture detector receives the later events of a fling.
	 */
	private OnClickListener swipeListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	
	 /**
	  * Queues message 100 for the auto-save handler. A delaySaveTime of 5 sends it after 5000 ms,
	  * and 0 uses a fixed 2000 ms. A new message does not cancel a pending one; the save, edit,
	  * delete and onPause paths remove them.
	  */
	 private void delayedSaveBitmapUri() {
	        message = handler.obtainMessage(100);
	        if(delaySaveTime==0) {handler.sendMessageDelayed(message, 2000);}
	        else {handler.sendMessageDelayed(message, delaySaveTime * 1000);}
	    }	 
	 
	    /**
	     * Handles messages from the save service. 666 shows an error and resets the save, edit and
	     * share flags. 1 and 17 make the camera ready again. 2 carries the saved URI, unbinds the
	     * service and, when edit or share was requested, returns or sends that URI. tempData is
	     * dropped whichever message arrives.
	     */
	    private Handler picHandler = new Handler() {
	    	@Override
	        public void handleMessage(Message msg) {
	    		tempData =null;

	    		if(msg.what==666)   {
	    			// arg1 is read as a string resource id and obj as text.
	    			Toast.makeText(getApplicationContext(), msg.arg1, Toast.LENGTH_LONG).show();
	    			Toast.makeText(getApplicationContext(), (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
	    				returnCode = 0; dialogEditShown = false; dialogSaveShown = false; sendPic = false; mStatus = ACTIVE; savingFile = false;
	    		}

	    		if (msg.what==17)   {mStatus = ACTIVE;}
	    		if(msg.what==1) {
	    			Toast.makeText(getApplicationContext(), R.string.savefilesuccess, Toast.LENGTH_LONG).show();  
	    			mStatus = ACTIVE;
	    		}   		

	    		// The saved URI replaces outputPictureUri, and the binding is dropped so the next
	    		// save binds again.
	    		if(msg.what==2)  {outputPictureUri =  (Uri) msg.obj; savingFile = false; doUnbindService();}
	    	
	    		// The edit flow ends here: the URI, orientation and fxButton flag go back to the
	    		// caller and the activity closes.
	    		if(dialogEditShown&& msg.what==2)   {
	    			removeDialog(DIALOG_SAVING);
	    			dialogEditShown = false;
	    			Intent i = new Intent();
	    			i.putExtra("orientation", mLastOrientation);
	    			if(fxButton) {i.putExtra("fxButton", true);} else { i.putExtra("fxButton", false);}
	    			savingFile = false;
	    			i.setData(outputPictureUri);
	    			setResult(RESULT_OK,i);
	    			finish();

	    		}      	
	    		
	    		// Share flow: the saved JPEG goes out in an ACTION_SEND with the marketing text.
	    		// Read permission is granted on the URI so the receiving app can open it.
	    		if(sendPic && msg.what==2)   {

					Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_STREAM, outputPictureUri);
					i.putExtra(Intent.EXTRA_TEXT, sendMarketingMsg);
					i.setType("image/jpeg");
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					 System.gc();
					System.runFinalization();
					System.gc();
					startActivity(i); sendPic = false;
	    		} 
	    	  	
	    		}};

    		
			/**
			 * Set as soon as bindService is called, before onServiceConnected has run; for that
			 * reason saveImage also checks myService for null.
			 */
			private Boolean myServiceIsBound =false;
			private ServiceConnection mConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName className,IBinder service) {
					// The binder is the service's local binder, so the call runs in this process.
					// The first save of each binding is made here, using the tempData and flags
					// current at connection time.
					myService = ((saveFileService.LocalBinder) service);
				
					myService.saveFile(picHandler, previewSize, tempData, outputPictureUri, getApplicationContext(), dialogEditShown,null, mLastOrientation, whiteBalanceSet, customDirectory,jpegQuality,0,pictureSize,returnCode);	
					savingFile = true;
					picTaken = false;							
					Log.v(TAG, "service Connected");
				}
	
				// Called when the service's process goes away. The bound flag stays set, so the
				// next saveImage finds myService null and binds again.
				public void onServiceDisconnected(ComponentName className) {
			
					myService = null;
					Log.v(TAG, "service Crashed disconnected SaveFileService ");
				}
			};
	    
	/**
	 * Only one capture runs at a time. mStatus is set to SNAPSHOT_IN_PROGRESS here, and the
	 * triggers only call this when it is ACTIVE. The status comes back through picHandler, the
	 * restart paths, or at once when the camera refuses to focus or capture.
	 */
	private void startPicture(){	
		mStatus = SNAPSHOT_IN_PROGRESS;
		dialogDeleteShown = false;
		
		// With the self-timer on, focusing and capture are left to the timer handlers.
		if(!selftimerSelect) {
			// Flash mode 1 also turns on the probe's flash helper, and pictureCallback turns it
			// off again.
			if(flashMode ==1) {cameraProbe.x10FlashOn(true, getApplicationContext());}
									
			// With autofocus on, the capture happens in autoFocusCallback; without it, takePicture
			// is called at once.
			if(autoFocusEnable) {
				
			try {  mCamera.autoFocus(autoFocusCallback);
			} catch (Exception e) {	
				FlurryAgent.onError("Exception", "autoFocus " + e.getLocalizedMessage(), "CameraActivity");			
				Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();							
				mStatus = ACTIVE;
			} catch (OutOfMemoryError e) {
				FlurryAgent.onError("outOfMemory", "autoFocus " + e.getLocalizedMessage(), "CameraActivity");			
				Toast.makeText(getApplicationContext(), R.string.memorywarning, Toast.LENGTH_LONG).show();							
			}
			
			} else {
				try {
				mCamera.takePicture(shutterCallback , null, pictureCallback); 
				
			} catch (Exception e) {
				FlurryAgent.onError("Exception", "takePicture " + e.getLocalizedMessage(), "CameraActivity");			
				Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();							
				mStatus = ACTIVE;
			} catch (OutOfMemoryError e) {
				FlurryAgent.onError("outOfMemory", "takePicture " + e.getLocalizedMessage(), "CameraActivity");			
				Toast.makeText(getApplicationContext(), R.string.memorywarning, Toast.LENGTH_LONG).show();							
			}
				
			// Marks the capture time for the delete button's 5 s fallback; only this direct path
			// sets it.
			cameraProcess = new Date();
			}
		} else {
			continueDelayPicture();
		}
	}	
    
    /**
     * Runs the self-timer with three handlers. timerHandler focuses and captures after
     * selftimeDelay seconds. soundHandler starts a looping notification sound 2 s before that.
     * countdownHandler ticks every second and shows the remaining seconds on even ticks. For a 10
     * s delay, the toasts read 8, 6, 4, 2, the sound starts at 8 s and the capture comes at 10 s.
     * A short vibration marks the start.
     */
    private void continueDelayPicture() {
    	   	
    	// MediaPlayer.create returns null when the sound cannot be prepared, so both handlers
    	// check before using it.
    	mpFile = MediaPlayer.create(
    	getApplicationContext(),Settings.System.DEFAULT_NOTIFICATION_URI);   
    	
    	countdownHandler = new Handler() { 
	        @Override 
	        public void handleMessage(Message msg) {	            
	        	// The handler reschedules itself while ticks remain; timerHandler resets the count
	        	// and removes the pending tick when it fires.
	        	if( (selftimeDelay -currentCountdown )> 0) {
	        		currentCountdown++;
	        		if (currentCountdown%2==0) {	       		
	        			Toast.makeText(getApplicationContext(), Integer.toString(selftimeDelay -currentCountdown ), Toast.LENGTH_SHORT).show();
	        		}
	        		
	        		message = countdownHandler.obtainMessage(112);
	                countdownHandler.sendMessageDelayed(message, 1000);
	        	}
	        } 
    	};
    	
        
        soundHandler = new Handler() { 
	        @Override 
	        public void handleMessage(Message msg) {	
	        	if(mpFile!=null) {
	        		mpFile.start();
	        		mpFile.setLooping(true); }
	        }
    	};
    	
    	timerHandler = new Handler() {
	        @Override 
	        public void handleMessage(Message msg) {
		      // Same focus-then-capture path as startPicture; the picture arrives through
		      // autoFocusCallback.
		      try {  if(flashMode ==1) {cameraProbe.x10FlashOn(true, getApplicationContext());} 
		      mCamera.autoFocus(autoFocusCallback); 
		      } catch (Exception e) { 
		    	FlurryAgent.onError("Exception", "autoFocus " + e.getLocalizedMessage(), "CameraActivity");			
				Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();							
				mStatus = ACTIVE;
			} catch (OutOfMemoryError e) {
				FlurryAgent.onError("outOfMemory", "autoFocus " + e.getLocalizedMessage(), "CameraActivity");			
				Toast.makeText(getApplicationContext(), R.string.memorywarning, Toast.LENGTH_LONG).show();							
			}
		      
		      
		      // The looping sound is stopped and freed once the capture starts.
		      if(mpFile!=null) {
		    	  mpFile.stop();
		    	  mpFile.release(); }
			 
			  currentCountdown = 0;
    		  countdownHandler.removeMessages(112);}
    	};
    	
    	Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);    	
       	// Pattern: no delay, 250 ms on, 250 ms off, 250 ms on; the repeat index -1 plays it once.
       	long[] pattern = {0,250,250,250};    	
       	vibrator.vibrate(pattern,-1);
       	
    	Message message1 = timerHandler.obtainMessage(110);
        timerHandler.sendMessageDelayed(message1, selftimeDelay * 1000);
        
        Message message2 = soundHandler.obtainMessage(111);
        soundHandler.sendMessageDelayed(message2, (selftimeDelay - 2) * 1000);
        
        Message message3 = countdownHandler.obtainMessage(112);
        countdownHandler.sendMessageDelayed(message3, 1000);
    	
    	
    }  
    
	/**
	 * Refreshes the flash item before the menu opens: it is disabled while a scene controls the
	 * flash, and its icon follows flashMode.
	 */
	@Override 
    public boolean onPrepareOptionsMenu(Menu menu){
   		super.onCreateOptionsMenu(menu);        
    	if(flashMenu!=null) {		
   		flashMenu.setEnabled(!sceneSet);
		switch (flashMode) {
		case 0: flashMenu.setIcon(R.drawable.flash_auto_icon); break;
		case 1: flashMenu.setIcon(R.drawable.flash_on_icon); break;
		case 2: flashMenu.setIcon(R.drawable.flash_torch_icon); break;
		case 3: flashMenu.setIcon(R.drawable.flash_off_icon); break;
		} }
		return true;
    	
    }
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);   
		System.gc();
		
		
		// The flash and video items appear only on layouts without the side buttons, and the
		// low-light item needs ISO support.
		if(CameraProbe.flashEnabled()&& !screenLong)  { flashMenu = menu.add(0, FLASH_MENU_ID, 0, R.string.menuitem_flash).setIcon(R.drawable.flash_auto_icon);  }
		if(!screenLong)  {menu.add(0, VIDEO_MENU_ID, 0, R.string.menuitem_video).setIcon(android.R.drawable.ic_menu_camera);  }
		if(cameraProbe.isoEnabled()){menu.add(0, LOWLIGHT_MENU_ID, 0, R.string.menuitem_lowlight).setIcon(android.R.drawable.ic_menu_view); }
		menu.add(0, PREF_MENU_ID, 0, R.string.menuitem_prefs).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, UPGRADE_MENU_ID, 0, R.string.upgrade_now_title).setIcon(R.drawable.ui_upgrade);
		if (sceneSet&&!screenLong&&flashMenu!=null) {flashMenu.setEnabled(false);}
		return true;
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){

			case PREF_MENU_ID: 
				startActivity(new Intent(getApplicationContext(),PrefScreen.class)); 
			break;

			case FLASH_MENU_ID:	cycleFlash();			
			break;
			
			// Starts video capture without asking for a result, while this activity still holds
			// the camera.
			case VIDEO_MENU_ID:		
				Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT) ;  
				startActivity(intent);
			break;
	
			// Toggles between the last and the first entry of the ISO list. Picking a value in the
			// ISO dialog resets lowlightMode to 0, so the next toggle goes to the last entry.
			case LOWLIGHT_MENU_ID:
					if(mStatus == ACTIVE) {

						if(lowlightMode == 0) {							
							currentISO = cameraProbe.getIsoValues().length-1;	
							mCameraParams.remove("iso");
							mCameraParams.set("iso", cameraProbe.getIsoValues()[currentISO]);
							mCamera.setParameters(mCameraParams);							
							lowlightMode = 1;
							Toast.makeText(getApplicationContext(), R.string.lowlight_status_on, Toast.LENGTH_SHORT).show();					
							} else {
						
							currentISO = 0;	
							mCameraParams.remove("iso");
							mCameraParams.set("iso", cameraProbe.getIsoValues()[currentISO]);
							mCamera.setParameters(mCameraParams);							
						lowlightMode = 0;						
						Toast.makeText(getApplicationContext(), R.string.lowlight_status_off, Toast.LENGTH_SHORT).show();
					}
				}
			break;
			
			// With the timer on, this turns it off and reopens the camera through setupCamera with
			// the current parameters.
			case TIMER_MENU_ID:	
				if(!selftimerSelect) 	{showDialog(TIME_DIALOG_ID); break; } 
				else {						
					selftimeDelay  = 0 ;	
					Toast.makeText(getApplicationContext(), R.string.timeroffmsg, Toast.LENGTH_SHORT).show();
					selftimerSelect = false;
					
					mCamera.stopPreview();
					mCamera.release();   
					mStatus = IDLE;
			
					// setupCamera opens a new camera because mStatus was just set to IDLE; on
					// failure it has already finished the activity.
					if(setupCamera(mCameraParams)) { 
						try {
							mCamera.setPreviewDisplay(mHolder);   
							mCamera.startPreview();
							mCamera.setParameters(mCameraParams);
							
						} catch (Exception e) {	
							Log.v("Camera", "Timer_menu_id Camera Error" + e); 
							FlurryAgent.onError("cameraError", "Timer_menu_id " + e + " " + android.os.Build.MODEL, "CameraActivity");
							Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();		
							cameraError = true;
							
					}
				} 		
			}
			
			break;	
	
			
			case UPGRADE_MENU_ID:			
				showDialog(DIALOG_UPGRADE);
			break;

			default:
				return super.onOptionsItemSelected(item);
	
		    }
		return true;
	}
	

	/**
	 * Advances and applies the flash mode: auto (0) to on (1); on to torch (2) if supported, or
	 * else off (3); torch to off; off to auto if supported. When parameters exist, mStatus ends
	 * ACTIVE in each branch, whatever it was before. Returns the new mode. On the side-button
	 * layout the button icon changes; otherwise the menu icon changes and a toast appears.
	 */
	private int cycleFlash() {

		int returnMode = 0;
		
		if (mCameraParams!= null)  { 	
			
			mStatus = SNAPSHOT_IN_PROGRESS;
			
			if(flashMode==0){
			
			if(screenLong) {
				flashButton.setImageResource(R.drawable.ui_flash_on_button);	
			} else if (flashMenu!=null) { flashMenu.setIcon(R.drawable.flash_on_icon); 	Toast.makeText(getApplicationContext(), R.string.flash_status_on, Toast.LENGTH_SHORT).show();	} 
			flashMode = 1; 
			// The mode still moves to 1 when "on" is unsupported; only the camera parameters are
			// left unchanged.
			if(mCameraParams.getSupportedFlashModes().contains("on")) { 
				mCameraParams.setFlashMode("on"); 
				mCamera.setParameters(mCameraParams); 
			}	
			mStatus = ACTIVE;	
			returnMode = flashMode;	
	
			} else if(flashMode==1){ //flash on
	
			int iconResInt = R.drawable.ui_flash_off_button;
			int stringResInt = R.string.flash_status_off; 
			int buttonResInt = R.drawable.ui_flash_off_button;
			
			if(mCameraParams.getSupportedFlashModes().contains("torch")){
				buttonResInt = R.drawable.ui_flash_torch_button;
				iconResInt = R.drawable.flash_torch_icon;
				stringResInt = R.string.flash_status_torch;
				flashMode = 2; 
				mCameraParams.setFlashMode("torch"); 
				mCamera.setParameters(mCameraParams); 
				
			} else {
				flashMode = 3; 
				mCameraParams.setFlashMode("off");
				mCamera.setParameters(mCameraParams); 	
			}
					
				if(screenLong) {
					flashButton.setImageResource(buttonResInt);
				}else if (flashMenu!=null) { flashMenu.setIcon(iconResInt); Toast.makeText(getApplicationContext(), stringResInt , Toast.LENGTH_SHORT).show();  }
				
			mStatus = ACTIVE;	
			returnMode = flashMode;	
	
			} else if(flashMode==2){ //flash torch
			if(screenLong) {	flashButton.setImageResource(R.drawable.ui_flash_off_button);
			} else if (flashMenu!=null) { flashMenu.setIcon(R.drawable.flash_off_icon);  Toast.makeText(getApplicationContext(), R.string.flash_status_off , Toast.LENGTH_SHORT).show();	} 
			flashMode = 3; 
			mCameraParams.setFlashMode("off");	
			mCamera.setParameters(mCameraParams); 
			mStatus = ACTIVE;	
			returnMode = flashMode;	
				
		} else if(flashMode==3){
		
			// flashMode 0 makes the nested call take the first branch, so without auto support,
			// off is followed by on (1).
			if(!mCameraParams.getSupportedFlashModes().contains("auto")) {flashMode = 0; cycleFlash() ;
			mStatus = ACTIVE; 
			returnMode = flashMode;	
		
			} else { 
				flashMode = 0; 	
				if(screenLong) {
					flashButton.setImageResource(R.drawable.ui_flash_button);							
				} else if (flashMenu!=null) {		
				Toast.makeText(getApplicationContext(), R.string.flash_status_auto, Toast.LENGTH_SHORT).show();
				flashMenu.setIcon(R.drawable.flash_auto_icon); 
				}	
					mCameraParams.setFlashMode("auto"); 
					mCamera.setParameters(mCameraParams); 
					mStatus = ACTIVE;		
					
					returnMode = flashMode;	
			}
		} else {
			
			mStatus = ACTIVE;					
			returnMode = flashMode;	
		}
	} 
		
	return returnMode;		
	}
	
	@Override 
	protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {

		if(requestCode==ACTIVITY_VIDEORETURN){
			for (int x = 0 ;x<20000000;x++){}// busy-wait after returning from video capture
    	}   
	}
	
	/**
	 * Time of the last direct takePicture, read by the delete button.
	 */
	private Date cameraProcess;
	
	/**
	 * Maps the delay preference text to seconds by substring checks in order, so later matches
	 * win. "10" matches "1" and then "10", giving 10; "20" gives 20; "5" gives 5; "99" gives -1,
	 * meaning no auto-save. Text that matches none keeps 10. With the preview off the delay is 0.
	 */
	private void setupDelaySaveTime() {
		if (showPreview) {
 		 	delaySaveTime = 10;
 		 	if (delaySave.contains("99"))  {delaySaveTime = -1; }
 		 	if (delaySave.contains("1"))  {delaySaveTime = 1; }
 		 	if (delaySave.contains("2"))  {delaySaveTime = 2; }
 		 	if (delaySave.contains("5"))  {delaySaveTime = 5; }
 		 	if (delaySave.contains("10"))  {delaySaveTime = 10; }
 		 	if (delaySave.contains("20"))  {delaySaveTime = 20; }

		} else {
			delaySaveTime = 0;
		}
	}
			
	/**
	 * Wires the pages to what the camera supports. The filter and settings buttons are blanked
	 * when nothing behind them is supported. The effect, scene and white-balance lists each fill
	 * up to ten buttons in list order, with labels capitalised and cut to 12 characters; the rest
	 * are hidden. It ends by applying the saved flash mode, restoring slider positions and setting
	 * mStatus to ACTIVE.
	 */
	private void setupButtons() {
		filtersbutton = (ImageButton) findViewById(R.id.filtersbutton); 

		if(cameraProbe.effectEnabled()||cameraProbe.whiteBalEnabled()||cameraProbe.sceneEnabled()) {		
		filtersbutton.setAlpha(200);		
		filtersbutton.setOnClickListener(filtersButtonListener);
		} else {
			filtersbutton.setImageResource(R.drawable.empty);
			TextView label = (TextView) findViewById(R.id.filterstext);
			label.setVisibility(View.GONE);
		}
		
		settingsButton = (ImageButton) findViewById(R.id.settingsbutton); 
		if(CameraProbe.brtEnabled()||CameraProbe.shpEnabled()||CameraProbe.conEnabled()||CameraProbe.expEnabled()||CameraProbe.satEnabled()||cameraProbe.isoEnabled()||cameraProbe.meterEnabled())  {		 	
		settingsButton.setAlpha(200);		
		settingsButton.setOnClickListener(filtersButtonListener);
		} else {
			settingsButton.setImageResource(R.drawable.empty);
			TextView label = (TextView) findViewById(R.id.settingstext);
			label.setVisibility(View.GONE);
		}
				
		Integer[] effectButtonTextIds = {R.id.effectbutton1text,R.id.effectbutton2text,R.id.effectbutton3text,R.id.effectbutton4text,R.id.effectbutton5text,R.id.effectbutton6text,R.id.effectbutton7text,R.id.effectbutton8text,R.id.effectbutton9text,R.id.effectbutton10text};	
		Integer[] effectButtonIds = {R.id.effectbutton1,R.id.effectbutton2,R.id.effectbutton3,R.id.effectbutton4,R.id.effectbutton5,R.id.effectbutton6,R.id.effectbutton7,R.id.effectbutton8,R.id.effectbutton9,R.id.effectbutton10};	
		Integer[] whiteButtonTextIds = {R.id.whitebutton1text,R.id.whitebutton2text,R.id.whitebutton3text,R.id.whitebutton4text,R.id.whitebutton5text,R.id.whitebutton6text,R.id.whitebutton7text,R.id.whitebutton8text,R.id.whitebutton9text,R.id.whitebutton10text};		
		Integer[] whiteButtonIds = {R.id.whitebutton1,R.id.whitebutton2,R.id.whitebutton3,R.id.whitebutton4,R.id.whitebutton5,R.id.whitebutton6,R.id.whitebutton7,R.id.whitebutton8,R.id.whitebutton9,R.id.whitebutton10};	
		Integer[] sceneButtonTextIds = {R.id.scenebutton1text,R.id.scenebutton2text,R.id.scenebutton3text,R.id.scenebutton4text,R.id.scenebutton5text,R.id.scenebutton6text,R.id.scenebutton7text,R.id.scenebutton8text,R.id.scenebutton9text,R.id.scenebutton10text};	
		Integer[] sceneButtonIds = {R.id.scenebutton1,R.id.scenebutton2,R.id.scenebutton3,R.id.scenebutton4,R.id.scenebutton5,R.id.scenebutton6,R.id.scenebutton7,R.id.scenebutton8,R.id.scenebutton9,R.id.scenebutton10};	
		
		ArrayList <String> values = cameraProbe.getEffectValues();
		Iterator <String> iterator ;
		String t ;		
		
		// count carries over from the filling loop into the hiding loop. With 4 effects, buttons 5
		// to 10 are blanked; when effects are unsupported, count stays 0 and all ten are blanked.
		int count = 0;
		if(cameraProbe.effectEnabled()) {		
			try{
		  	for (iterator = values.iterator();iterator.hasNext();count++) {
		  		
		  		// Lists longer than ten stop at the tenth button.
		  		if (count==10)  { break; }	
		  		t = iterator.next();		  	
		   		ImageButton button = (ImageButton) findViewById(effectButtonIds[count]);	
		   		button.setOnClickListener(filtersEffectsButtonListener);	
		   		button.setAlpha(200);
		   		
		   		TextView buttonText = (TextView) findViewById(effectButtonTextIds[count]);	
		   		buttonText.setText(cameraProbe.stringChop( t.substring(0,1).toUpperCase()+ t.substring(1),12));		   		
		   }
		  				  	
			}catch(ArrayIndexOutOfBoundsException e){FlurryAgent.onError("ArrayIndex", "setupEff " + e.getMessage(), android.os.Build.DEVICE);
			}catch(Exception e){FlurryAgent.onError("Exception", "setupEff " + e.getMessage(), android.os.Build.DEVICE);}	
	}
	
		try{		  
		while ( count<= 9) {
  			ImageButton button = (ImageButton) findViewById(effectButtonIds[count]);			
  			button.setImageResource(R.drawable.empty);
  			
  			TextView buttonText = (TextView) findViewById(effectButtonTextIds[count]);	
  			buttonText.setVisibility(View.GONE);  
	  		count++;
			}		
	  } catch(ArrayIndexOutOfBoundsException e){
		  FlurryAgent.onError("ArrayIndex", "setupEff2 " + e.getMessage(), android.os.Build.DEVICE);
	  } catch(Exception e){FlurryAgent.onError("Exception", "setupEff2 " + e.getMessage(), android.os.Build.DEVICE);}
		  
	
  values = cameraProbe.getSceneValues();

  count = 0;
  // The scene buttons live in the scenes screen, which setupFlipper adds only when scenes are
  // supported, so the unused ones are hidden inside this branch.
  if(cameraProbe.sceneEnabled()) {		
	  try{
	  for (iterator = values.iterator();iterator.hasNext();count++) {
		  
	  		if (count==10)  { break; }	
	  		t = iterator.next();		  	
	   		ImageButton button = (ImageButton) findViewById(sceneButtonIds[count]);	
	   		button.setOnClickListener(scenesButtonListener);	
	   		button.setAlpha(200);
	   		
	   		TextView buttonText = (TextView) findViewById(sceneButtonTextIds[count]);	
	   		buttonText.setText(cameraProbe.stringChop( t.substring(0,1).toUpperCase()+ t.substring(1),12));
	  }
  
	}catch(ArrayIndexOutOfBoundsException e){
		FlurryAgent.onError("ArrayIndex", "setupScn " + e.getMessage(), android.os.Build.DEVICE);
	}catch(Exception ez){FlurryAgent.onError("Exception", "setupScn " + ez.getMessage(), android.os.Build.DEVICE);}
  
  try{
	  while ( count<= 9) {
		  	ImageButton button = (ImageButton) findViewById(sceneButtonIds[count]);			
		  	button.setImageResource(R.drawable.empty);
		  	
		  	TextView buttonText = (TextView) findViewById(sceneButtonTextIds[count]);	
		  	buttonText.setVisibility(View.GONE);  
		  	count++;
  		}		
  	} catch(ArrayIndexOutOfBoundsException e){
  		FlurryAgent.onError("ArrayIndex", "setupScn2 " + e.getMessage(), android.os.Build.DEVICE);
  	} catch(Exception e){FlurryAgent.onError("Exception", "setupScn2 " + e.getMessage(), android.os.Build.DEVICE);}
  
  }

  values = cameraProbe.getWhiteBalValues();
  count = 0;
  if(cameraProbe.whiteBalEnabled()) {		
  try{
  	for (iterator = values.iterator();iterator.hasNext();count++) {
	  		if (count==10)  { break; }	
	  		t = iterator.next();		  	
	   		ImageButton button = (ImageButton) findViewById(whiteButtonIds[count]);	
	   		button.setOnClickListener(filtersWhiteButtonListener);	
	   		button.setAlpha(200);
	   		
	   		TextView buttonText = (TextView) findViewById(whiteButtonTextIds[count]);	
	   		buttonText.setText(cameraProbe.stringChop( t.substring(0,1).toUpperCase()+ t.substring(1),12));
	   }
	}catch(ArrayIndexOutOfBoundsException e){
		FlurryAgent.onError("ArrayIndex", "setupWht " + e.getMessage(), android.os.Build.DEVICE);
	}catch(Exception ez){FlurryAgent.onError("Exception", "setupWht " + ez.getMessage(), android.os.Build.DEVICE);}	
	}
	
  	try{
	  while ( count<= 9) {
		  	ImageButton button = (ImageButton) findViewById(whiteButtonIds[count]);			
		  	button.setImageResource(R.drawable.empty);
		  	
		  	TextView buttonText = (TextView) findViewById(whiteButtonTextIds[count]);	
		  	buttonText.setVisibility(View.GONE);  
		  	count++;
  		}		
  	} catch(ArrayIndexOutOfBoundsException e){
  		FlurryAgent.onError("ArrayIndex", "setupWht2 " + e.getMessage(), android.os.Build.DEVICE);
  	} catch(Exception e){FlurryAgent.onError("Exception", "setupWht2 " + e.getMessage(), android.os.Build.DEVICE);}		
		  
	
	  // Shows the upgrade note on the filters page when the package name contains either
	  // substring.
	  if (getApplicationContext().getPackageName().contains(".propaintcamera")||
		  getApplicationContext().getPackageName().contains(".picpaint")) {
		  TextView upgradeText = (TextView) findViewById(R.id.filterUpgradeText);	
		  upgradeText.setVisibility(View.VISIBLE);
	  }
		
	// The picture-wizard button shares the edit listener, which tells the two buttons apart by
	// view id.
	ImageButton camerapicwizbutton = (ImageButton) findViewById(R.id.camerapicwizbutton); 	
	camerapicwizbutton.setOnClickListener(editButtonListener);	
	camerapicwizbutton.setAlpha(200);
		
	cameraSaveButton = (ImageButton) findViewById(R.id.camerasavebutton); 	
	cameraSaveButton.setOnClickListener(saveButtonListener);	
	cameraSaveButton.setAlpha(255);
	
	cameraEditButton = (ImageButton) findViewById(R.id.cameraeditbutton); 	
	cameraEditButton.setOnClickListener(editButtonListener);	
	cameraEditButton.setAlpha(255);
	
	cameraDeleteButton = (ImageButton) findViewById(R.id.cameradeletebutton); 	
	cameraDeleteButton.setOnClickListener(deleteButtonListener);	
	cameraDeleteButton.setAlpha(255);	

	cameraShareButton = (ImageButton) findViewById(R.id.camerasharebutton); 	
	cameraShareButton.setOnClickListener(saveButtonListener);	
	cameraShareButton.setAlpha(255);
	
	galleryButton = (ImageButton) findViewById(R.id.gallerybutton); 
		galleryButton.setOnClickListener(galleryButtonListener);
	
	afButton = (ImageButton) findViewById(R.id.afbutton); 		
	afButton.setOnClickListener(cameraScreenButtonListener);	
	if(autoFocusEnable ) { 
		afButton.setImageResource(R.drawable.ui_auto_focus_active);
	} 	
		
	// Only the side-button layout has a video button, so its presence sets screenLong. screenLong
	// later decides whether flash and video are buttons or menu items, and how the preview is laid
	// out.
	if ( findViewById(R.id.videobutton) != null) {

		screenLong = true;
		videoButton = (ImageButton) findViewById(R.id.videobutton);
		videoButton.setOnClickListener(cameraScreenButtonListener);		
		flashButton = (ImageButton) findViewById(R.id.flashbutton);
		flashButton.setOnClickListener(cameraScreenButtonListener);			
		if(!CameraProbe.flashEnabled()) {	flashButton.setImageResource(R.drawable.empty);		}
		
	} 
	
	// onPause stores the mode before the current one, so this single advance restores it. Flash on
	// (1) is stored as 0 and cycles back to 1; auto (0) is stored as 3 and cycles back to 0 when
	// auto is supported.
	if(CameraProbe.flashEnabled()) { 
		cycleFlash() ;	
	}		
		
	filterseffects = (TextView) findViewById(R.id.filterseffects);		
	filterswhite = (TextView) findViewById(R.id.filterswhite);		
	scenes = (TextView) findViewById(R.id.scenes);	
	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
	
	// One slider view serves brightness or exposure. Exposure takes it, with the label renamed,
	// when brightness is unsupported; when neither is supported, it is hidden below.
	if (CameraProbe.expEnabled()&& CameraProbe.brtEnabled()==false)  { 
		expBar = (SeekBar)findViewById(R.id.brtBar);
		expBar.setOnSeekBarChangeListener(settingsBarListener);		
		// Starts at the stored position, 5 by default; onPause writes it back.
		expBar.setProgress(sharedPref.getInt("expSetting", 5));		
			TextView label = (TextView) findViewById(R.id.brtText);
			label.setText(R.string.exposure);}
	
	if (CameraProbe.brtEnabled()&& CameraProbe.expEnabled()==false)  { 
		brtBar = (SeekBar)findViewById(R.id.brtBar);
		brtBar.setOnSeekBarChangeListener(settingsBarListener);		
		brtBar.setProgress(sharedPref.getInt("brtSetting", 5));}
	
		if (CameraProbe.brtEnabled()==false&& CameraProbe.expEnabled()==false)   { 
			brtBar = (SeekBar)findViewById(R.id.brtBar);
			brtBar.setVisibility(View.GONE);
			// A hidden bar's field is nulled, so onPause skips saving its position.
			brtBar = null;
			TextView label = (TextView) findViewById(R.id.brtText);
			label.setVisibility(View.GONE); }
		
	if (CameraProbe.satEnabled())  {
		satBar = (SeekBar)findViewById(R.id.satBar);
		satBar.setOnSeekBarChangeListener(settingsBarListener);		
		satBar.setProgress(sharedPref.getInt("satSetting", 5));
	} else{
		satBar = (SeekBar)findViewById(R.id.satBar);
		satBar.setVisibility(View.GONE);
		satBar = null;	
		TextView label = (TextView) findViewById(R.id.satText);
		label.setVisibility(View.GONE);	}

	if (CameraProbe.conEnabled()) {
		conBar = (SeekBar)findViewById(R.id.conBar);		
		conBar.setOnSeekBarChangeListener(settingsBarListener);
		conBar.setProgress(sharedPref.getInt("conSetting", 5));
	} else {
		conBar = (SeekBar)findViewById(R.id.conBar);
		conBar.setVisibility(View.GONE);
		conBar = null;	
		TextView label = (TextView) findViewById(R.id.conText);
		label.setVisibility(View.GONE);	}
	
	if (CameraProbe.shpEnabled())   {  
		shpBar = (SeekBar)findViewById(R.id.shpBar);
		shpBar.setOnSeekBarChangeListener(settingsBarListener);
		shpBar.setProgress(sharedPref.getInt("shpSetting", 5));
	} else {
		shpBar = (SeekBar)findViewById(R.id.shpBar);
		shpBar.setVisibility(View.GONE);
		shpBar = null;	
		TextView label = (TextView) findViewById(R.id.shpText);
		label.setVisibility(View.GONE);	}

	if (cameraProbe.isoEnabled()) {
		isoButton = (ImageButton) findViewById(R.id.isobutton); 
		isoButton.setOnClickListener(cameraScreenButtonListener);	
	} else	{
		ImageButton hiddenIsoButton = (ImageButton) findViewById(R.id.isobutton); 
		hiddenIsoButton.setVisibility(View.GONE);
		TextView label = (TextView) findViewById(R.id.isobuttontext);
		label.setVisibility(View.GONE);		
	}
	
	if (cameraProbe.meterEnabled()) {
		meterButton = (ImageButton) findViewById(R.id.meterbutton); 
		meterButton.setOnClickListener(cameraScreenButtonListener);	
	} else	{
		ImageButton hiddenMeterButton = (ImageButton) findViewById(R.id.meterbutton); 
		hiddenMeterButton.setVisibility(View.GONE);
		TextView label = (TextView) findViewById(R.id.meterbuttontext);
		label.setVisibility(View.GONE);		
	}	
	 
	// The switch button is wired only on the side-button layout, and only when the probe reports a
	// front camera.
	switchButton = (ImageButton) findViewById(R.id.frontcamerabutton); 
	 if(screenLong){
		 if(cameraProbe.frontCameraonGingerbread()) {
			 switchButton.setOnClickListener(cameraScreenButtonListener);	
		 } else {
			 switchButton.setVisibility(View.GONE);
		 }	 
	 }	 
	 
	mStatus = ACTIVE;
	
	setupDelaySaveTime();
}

	/**
	 * Sizes the preview view to the camera's preview size. On side-button layouts up to 800 px
	 * wide, the preview aligns right and a padding view takes the spare width, clamped so that
	 * more than 80 px becomes 110 px: 800 minus 640 is 160, which becomes 110. Wider screens get a
	 * side background and a preview holder of the preview's size.
	 */
	private void setupScreenLayout() {
	 
		Camera.Size previewSize = mCameraParams.getPreviewSize();	
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(previewSize.width, previewSize.height);
		RelativeLayout previewHolder = (RelativeLayout) findViewById(R.id.previewholder);
		RelativeLayout previewHolder2 = (RelativeLayout) findViewById(R.id.previewholder2);
		RelativeLayout screenButtons = (RelativeLayout) findViewById(R.id.screenbuttons);	
		 
		 if (screenLong&&(screenSize.x<=800) )  {	
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);				
				int movement = (screenSize.x - previewSize.width);
				if(movement>80) {movement = 110;}
				TextView textPadding = (TextView) findViewById(R.id.paddingtext);
				textPadding.setLayoutParams(new RelativeLayout.LayoutParams(movement, ViewGroup.LayoutParams.FILL_PARENT ));  
		}
		 
		if (screenLong&&(screenSize.x>800))  {
			screenButtons.setBackgroundResource(R.drawable.side_fill);				
			previewHolder.setLayoutParams(lp);
		}
		
		 if(screenLong) {
			 mPreview.setLayoutParams(lp); 
			 previewHolder2.setLayoutParams(lp); 
		 }		
	}
	
		
	/**
	 * The Activity builds each dialog once per id and reuses it; picHandler removes the saving
	 * dialog so the next one is built fresh. The time picker opens at 0 hours and selftimeDelay
	 * minutes (10 when unset), matching the seconds reading in mTimeSetListener.
	 */
	protected Dialog onCreateDialog(int id) { Dialog dialog = null; 		
		switch(id) { 
			case DIALOG_SAVING: ProgressDialog savingDialog = new ProgressDialog(this);dialog = savingDialog;
				savingDialog.setMessage(getString(R.string.savingpicture)); savingDialog.setIndeterminate(true);		
			savingDialog.setCancelable(true); break; 
			
			case TIME_DIALOG_ID: if(selftimeDelay == 0) {selftimeDelay = 10; }
				timeDialog = new TimePickerDialog(this,mTimeSetListener, 0, selftimeDelay, true);  dialog = timeDialog; break;

			// Closes the activity unless the entered text contains the expected string; the dialog
			// cannot be cancelled.
			case DIALOG_YES_NO:
				passwordView = LayoutInflater.from(this).inflate(R.layout.paint_text_entry,null);	    	 					
				AlertDialog.Builder builder = new AlertDialog.Builder(this);	    	 				
				builder.setTitle("Enter Password for this Developer only app");
				builder.setView(passwordView); builder.setCancelable(false);
				final EditText textElement = (EditText) passwordView.findViewById(R.id.textfield);

				builder.setPositiveButton(R.string.painttextenterok, new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int whichButton) {	
						if(!textElement.getText().toString().contains("CHANGE_ME")) {finish();}					
				}});
				
				dialog = builder.create();	    	 				
				break; 
				
			// Applies the chosen ISO entry at once and clears lowlightMode, so the low-light menu
			// item next switches to the last entry.
			case DIALOG_ISO: builder = new AlertDialog.Builder(this);
				dialog = builder.setTitle(R.string.menuitem_iso)
				.setSingleChoiceItems(cameraProbe.getIsoValues(), currentISO, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
					currentISO = which; lowlightMode = 0;
					mCameraParams.remove("iso");
					mCameraParams.set("iso", cameraProbe.getIsoValues()[currentISO]);
					mCamera.setParameters(mCameraParams);	
					dialog.dismiss(); }}).create(); break; 
			
			// Same for metering: the chosen entry goes to "meter-mode" and becomes the checked
			// item.
			case DIALOG_METER: builder = new AlertDialog.Builder(this);
				dialog = builder.setTitle(R.string.menuitem_meter)
				.setSingleChoiceItems(cameraProbe.getMeterValues(), currentMeter, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
					currentMeter = which;
					mCameraParams.remove("meter-mode");
					mCameraParams.set("meter-mode", cameraProbe.getMeterValues()[currentMeter]);
					mCamera.setParameters(mCameraParams);	
					dialog.dismiss(); }}).create(); break; 
			
			case DIALOG_UPGRADE: 
			
			 AlertDialog.Builder  upgradeBuilder = new AlertDialog.Builder(this);	    	 				
			 upgradeBuilder.setIcon(R.drawable.icon_picpaint_ui); 			
			 upgradeBuilder.setTitle(R.string.upgrade_now_title);			 
			 upgradeBuilder.setMessage(R.string.upgrade_now_msg);			 
			 // Opens a store search for the publisher.
			 upgradeBuilder.setPositiveButton(R.string.painttextenterok, new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {	
					final String MY_MARKET_APP = "pub:\"Example Studio\"";
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
					marketLaunch.setData(Uri.parse("market://search?q=" +MY_MARKET_APP));
 
					startActivity(marketLaunch);
					
				}});

			 // Declining shows the capture hint, sharing camHint and its limit of three with
			 // onCreate.
			 upgradeBuilder.setNegativeButton(R.string.check_later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
		 			if(camHint < 3) {
		 				Toast hint = Toast.makeText(getApplicationContext(), R.string.takepicture, Toast.LENGTH_LONG);
		 				hint.setGravity(Gravity.TOP | Gravity.LEFT, 20, 200);
		 				hint.show();
		 				camHint++;
		 		
		 				//save prefs
		 				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences( getApplicationContext());
		 				SharedPreferences.Editor editor = sharedPref.edit();
		 				editor.putInt("camHint", camHint);
		 				editor.commit();	
		 			}
				}
	        }); 
			 dialog =  upgradeBuilder.create();	    	 		
			}
		
		return dialog; }
	
	/**
	 * The title is set each time the cached time dialog is shown.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {	
		case TIME_DIALOG_ID:  timeDialog.setTitle(R.string.timepickertitle);	 break;
			}
	}

	/**
	 * Auto-save for message 100: saves the image if the bytes have arrived, returns to the camera
	 * page and restarts the preview. If the restart fails, the camera is released and the default
	 * camera opened again.
	 */
	private void setupInitialHandler(){
		handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {	
	    		// Skips the work while no camera is open.
	    		if (mCamera !=null ) {
	    			if(picTaken) {saveImage();}    					
	    			dialogSaveShown = false;panelAnim.setDisplayedChild(1);
	    			picTaken = false;				
	    				if (mCamera !=null ) {
	    					mCamera.stopPreview();
	    					
	    					try {
	    						mCamera.startPreview();
	    						
	    					} catch (Exception e) {	
	    						FlurryAgent.onError("cameraError", "saveButton " + e + " " + android.os.Build.MODEL, "CameraActivity");
	    						 Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();
	    						cameraError = true;						
	    						mCamera.stopPreview();
	    						mCamera.release(); 
	    					    mCamera = Camera.open();
	    					    mStatus = ACTIVE;
	    						mCamera.startPreview(); 
	    					    cameraError = false;
	    					}					
	    			}	
	    		}
	        }
	    };
	}
	
	/**
	 * Opens and configures a camera. Callers set mStatus to IDLE first for a new camera to be
	 * opened; otherwise the open one is reused. Passing null reads fresh parameters, while passing
	 * earlier parameters carries their settings to the camera. It replaces cameraProbe, sets the
	 * largest 4:3 preview for the screen and returns true; on any failure it warns, finishes the
	 * activity and returns false.
	 */
	private Boolean setupCamera(Camera.Parameters initialParams) {		
		try {			
			// The orientation listener is created once and re-enabled on later calls; onPause
			// disables it.
			if(mOrientationListener==null) {			
				mOrientationListener = new OrientationEventListener(getApplicationContext()) {
					@Override
					public void onOrientationChanged(int orientation) {	
						// Front-camera readings are shifted by 180 degrees at the ends of the
						// range: 350 becomes 170, and 30 becomes 210.
						if (frontCamera) {
							if  (orientation > 314 ) { orientation = orientation -180;}					 
							if  (orientation < 45  ) { orientation = orientation +180;}	
						} 
						// Readings stop while picTaken is set, so the saved image keeps the
						// orientation from the moment it was taken.
						if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN&&!picTaken) { 
							mLastOrientation = orientation; 
						}
					}
				};
			}
			mOrientationListener.enable();
			
				if(mStatus == IDLE) {
				if(frontCamera) {
					mCamera = cameraProbe.openCameraGingerbread(true);
				} else {
					mCamera = Camera.open(); 
					}
			}
				
				mStatus = ACTIVE;
				mCamera.setErrorCallback(errorCameraCallback);
				
				if(initialParams==null) {
				mCameraParams = mCamera.getParameters();
				}		
				
			cameraProbe 		= new CameraProbe(mCamera, getApplicationContext().getPackageName());			
			Point maxPreview =  CameraProbe.getMaxPreview4x3Pt(screenSize);
			if(maxPreview!=null){ mCameraParams.setPreviewSize(maxPreview.x,maxPreview.y);  }
			mCamera.setParameters(mCameraParams);
						
			return true;
		
		} catch (Exception setupError) {	
			Log.v(TAG, "setupCamera Camera Error" + setupError); 
			FlurryAgent.onError("cameraError", "setupCamera() Open() " + setupError + " " + android.os.Build.MODEL, "CameraActivity");
			Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();		
			cameraError = true;
			finish();
			System.runFinalization();
			System.gc();	
			return false;
		}						
	}
	
	/**
	 * Reopens the camera after a capture. The parameters are read before release so the new camera
	 * gets the same settings, and mStatus IDLE makes setupCamera open a new one. On failure, the
	 * default camera is opened and started without a preview display.
	 */
	void restartCamera() {
		try { 
			mCameraParams = mCamera.getParameters();	
			mCamera.stopPreview();
			mCamera.release(); 	
			mStatus = IDLE;
	
			setupCamera(mCameraParams); 			
			mCamera.setPreviewDisplay(mHolder);  
			mCamera.startPreview(); 
			
		} catch (Exception e) {	
			FlurryAgent.onError("cameraError", "restartCamera " + e + " " + android.os.Build.MODEL, "CameraActivity");
			Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();	
			cameraError = true;
			
			mCamera.stopPreview();
			mCamera.release(); 	
		    mCamera = Camera.open(); 
		    mStatus = ACTIVE;
		    mCamera.startPreview();
		    cameraError = false;
		}		
	}
	
	/**
	 * Measures the screen, builds the view tree (the preview under panelAnim, both inside panel)
	 * and opens the camera before anything that needs cameraProbe. Once the camera is open, it
	 * loads preferences and hint counters, registers the preference listener, and sets up the
	 * flipper, buttons, layout and auto-save handler in that order. A data URI in the starting
	 * intent replaces the stored last URI.
	 */
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState); 
		
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenSize.x = dm.widthPixels; screenSize.y = dm.heightPixels;	
		
		panelAnim = new ViewAnimator(getApplicationContext());	
		panel = new RelativeLayout(getApplicationContext());
		xmlView = getLayoutInflater().inflate(R.layout.camerascreen, null); 
		filtersView = getLayoutInflater().inflate(R.layout.filtersscreen, null); 
		settingsView = getLayoutInflater().inflate(R.layout.settingsscreen, null); 
		camerasaveView = getLayoutInflater().inflate(R.layout.camerasavescreen, null); 
		setContentView (panel);   		
		
		mPreview = new Preview(getApplicationContext());
		mPreview.setId(2);				
		panel.addView(mPreview);	
		panel.addView(panelAnim);
		panelAnim.addView(camerasaveView);
		panelAnim.addView(xmlView);
		panelAnim.addView(filtersView);
		panelAnim.addView(settingsView);
		// Starts on the camera controls page.
		panelAnim.setDisplayedChild(1);		
		
		// The rest depends on a working camera; setupCamera has finished the activity on failure.
		if(setupCamera(null)) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		jpegQuality = sharedPref.getString("default_jpg_quality", "85");
		photoRes = sharedPref.getString("default_photo_res", "2048");
		zoomMax =sharedPref.getString("default_zoom_mag", "5");
		trackBallEnable = sharedPref.getBoolean("default_trackball", true);
		volumeFunction = sharedPref.getString("default_volumefunction", "picture");
		touchFunction = sharedPref.getString("default_touchfunction", "short");

		// Only one of the two touch listeners is attached; the preference listener swaps them
		// later.
		if(touchFunction.contains("long")) {mPreview.setOnLongClickListener(longClickListener); } else {mPreview.setOnClickListener(shortClickListener); }
		
 		autoFocusEnable = sharedPref.getBoolean("default_autofocus", false);
 		delaySave =(sharedPref.getString("default_delaysavetime", "10"));
 		showPreview = sharedPref.getBoolean("default_preview", true);
 		locationEnabled  = sharedPref.getBoolean("default_locationenabled", true);	
 		fineLocation = sharedPref.getBoolean("default_locationfine", false);
 		customDirectory = sharedPref.getBoolean("default_customdirectory", false);
 		sendMarketingMsg =  sharedPref.getString("default_marketingMsg", "initial"); 
 		if(sendMarketingMsg=="initial"){
 			sendMarketingMsg = "\n \n \n \n \n Created Using Android's " +  getResources().getString(R.string.app_name) + " \n";
 			SharedPreferences.Editor editor = sharedPref.edit();
 			editor.putString("default_marketingMsg",sendMarketingMsg);
 	    	editor.commit();
 		}
 		
 		
 		// Holds the mode before the saved one; setupButtons advances it once.
 		flashMode = sharedPref.getInt("flashSetting", 0);	
 		
 		// Restored so the gallery button can open the last saved picture after a restart.
 		String lastUri = sharedPref.getString("lastUri", null);		
 		if(lastUri!=null) { outputPictureUri = Uri.parse(lastUri); }	
 		
 			camHint = sharedPref.getInt("camHint",0);
 			upgradeHint =sharedPref.getInt("upgradeHint",0);
 			picWizHint =sharedPref.getInt("picWizHint",0);
 			shutterSound = sharedPref.getBoolean("default_shuttersound", true);
 			
 			if(shutterSound==false&&muteSet ==false) {
				AudioManager audioManager  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamMute (AudioManager.STREAM_SYSTEM,  true);				
				muteSet = true;
			}
						
 			if(camHint < 3) {
 				Toast hint = Toast.makeText(getApplicationContext(), R.string.takepicture, Toast.LENGTH_LONG);
 				hint.setGravity(Gravity.TOP | Gravity.LEFT, 20, 200);
 				hint.show();
 				camHint++;
 		
 				SharedPreferences.Editor editor = sharedPref.edit();
 				editor.putInt("camHint", camHint);
 		    	editor.commit();
 			}
 	
 			
 		// Kept in a field because SharedPreferences holds registered listeners only weakly; the
 		// field keeps this listener reachable.
 		sharedPref.registerOnSharedPreferenceChangeListener(prefChangeListener);   
		// Order matters: the flipper must add the scenes screen before setupButtons looks up the
		// scene buttons, and setupScreenLayout reads screenLong, which setupButtons sets.
		setupFlipper();		
		setupButtons();		
		setupScreenLayout();
		setupInitialHandler();
		
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ==false) {
			Toast.makeText(getApplicationContext(), R.string.SDwarning, Toast.LENGTH_LONG).show();	
			FlurryAgent.onError("Exception", "onCreate SDcard not Mounted", "CameraActivity");
		}
				
		// The upgrade dialog shows on the 3rd and 11th launch. The counter stops going up at 11,
		// so it does not fire again after that.
		if(upgradeHint==2||upgradeHint==10) {   			
				showDialog(DIALOG_UPGRADE);	
				upgradeHint++; 		 		 
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("upgradeHint",upgradeHint);
 		    	editor.commit();
			}	

		else if( upgradeHint<10 ) { 
			upgradeHint++;
			SharedPreferences.Editor editor = sharedPref.edit();
 			editor.putInt("upgradeHint",upgradeHint);
 	    	editor.commit(); 
		}	
		
		}	
		
		// A URI passed in by the caller replaces the restored one.
		if(getIntent().getData()!=null){outputPictureUri = getIntent().getData();}	
		
		initializeScreenBrightness();
		}
	
	
	/**
	 * Sets up the swipeable filter pages. The scenes page is added only when scenes are supported;
	 * otherwise the page dots are adjusted. Touches on the flipper and filters views go to a
	 * gesture detector that flips between pages with slide animations.
	 */
	void setupFlipper(){
		flipView = (ViewAnimator)findViewById(R.id.flipper);
	
		if(cameraProbe.sceneEnabled()) {		
		flipView.addView(getLayoutInflater().inflate(R.layout.scenesscreen, null)); 	 
		} else {
			TextView dot = (TextView) findViewById(R.id.dot1);
			dot.setText(".");			
			dot = (TextView) findViewById(R.id.dot4);
			dot.setVisibility(View.GONE);			
		}
		
		flipView.bringToFront();
		
		slideLeftIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in_flip);
		slideLeftOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_out_flip);
		slideRightIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_in_flip);
		slideRightOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out_flip);
		
		 gestureDetector = new GestureDetector(getApplicationContext(), new FlipGestureListener());
		 
		gestureListener = new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		flipView.setOnTouchListener(gestureListener);
		filtersView.setOnTouchListener(gestureListener);		
		filtersView.setOnClickListener(swipeListener);
		flipView.setOnClickListener(swipeListener);
		
	
}

	/**
	 * Flips pages on a horizontal fling longer than 60 px and faster than 100 px/s, ignoring
	 * flings that drift more than 350 px vertically. A leftward fling shows the next page up to
	 * maxChild (1, or 2 with scenes); a rightward one shows the previous page down to 0. From x
	 * 300 to x 200 at 500 px/s is 100 px left, so the next page shows. It returns false, so the
	 * view's own touch handling still runs.
	 */
	class FlipGestureListener extends SimpleOnGestureListener {
		public final int maxChild = 1;
		
		@Override
		public boolean onFling ( MotionEvent e1,  MotionEvent e2, float velocityX,float velocityY)  {

			Boolean scenesShown = cameraProbe.sceneEnabled();
			int maxChild  = 1;
			
			try {			
			if(scenesShown ) {maxChild = 2;}
				
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false; 
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && flipView.getDisplayedChild()!= maxChild ) {
					flipView.setInAnimation(slideLeftIn); flipView.setOutAnimation(slideLeftOut); flipView.showNext();					
				 
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY  && flipView.getDisplayedChild()!= 0  )	{	
					flipView.setInAnimation(slideRightIn); flipView.setOutAnimation(slideRightOut); flipView.showPrevious();					
				  
				}
				
			} catch (Exception e) {}
			return false;
		}
	}
	
	/**
	 * Touches that reach the activity itself also drive the flipper.
	 */
	@Override public boolean onTouchEvent (MotionEvent event) { return gestureDetector.onTouchEvent(event); }	
	
	/**
	 * Starts the analytics session with the app key from resources; onPause and onStop end it.
	 */
	@Override 
	protected void onStart() {
		FlurryAgent.onStartSession(this, getApplicationContext().getResources().getString(R.string.app_ID) );	
		super.onStart();
	}	
	
	/**
	 * Mutes the system stream again if the shutter sound is off, since onPause unmutes it. It then
	 * restarts the preview on the current holder; errors are only logged, because surfaceCreated
	 * also starts the preview once a surface exists.
	 */
	@Override
	protected void onResume(){
		super.onResume(); 
				
		if(shutterSound==false&&muteSet ==false) {
			AudioManager audioManager  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamMute (AudioManager.STREAM_SYSTEM,  true);
			muteSet = true;
		}

		// IDLE here means onPause, surfaceDestroyed or the video button released the camera; it is
		// reopened with the kept parameters.
		if(mStatus == IDLE) { 
		 setupCamera(mCameraParams);
		 if(pausedStatus != IDLE) { mStatus = pausedStatus; }
		 // A picture still on the save screen gets its auto-save queued again.
		 if(picTaken) { shutterCallback.onShutter(); }
		}
		
		if(cameraError==false) {
			try {
				mCamera.setPreviewDisplay(mHolder); 
				mCamera.startPreview();
				mCamera.setParameters(mCameraParams);
						
			} catch (Exception e) {
				Log.v("Camera", "onResume Camera Error" + e); 
			}
		}
				
	}

	/**
	 * Stores the flash mode, slider positions and last URI, unmutes the system stream, and
	 * releases the camera unless a capture is on its way.
	 */
	@Override 
	protected void onPause() {
		FlurryAgent.onEndSession(getApplicationContext());
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
		SharedPreferences.Editor editor = sharedPref.edit();
		
		int savedFlashMode = flashMode;	
		// Stores the mode before the current one so the single cycleFlash in setupButtons restores
		// it: 0 is saved as 3, and 2 as 1.
		if(flashMode==0) {savedFlashMode=3;	} else {savedFlashMode=flashMode-1;	}
	
		editor.putInt("flashSetting", savedFlashMode);	
		
		if (brtBar!= null) {editor.putInt("brtSetting", brtBar.getProgress());	}
		if (conBar!= null) {editor.putInt("conSetting", conBar.getProgress());	}
		if (shpBar!= null) {editor.putInt("shpSetting", shpBar.getProgress());	}
		if (satBar!= null) {editor.putInt("satSetting", satBar.getProgress());	}
		if (expBar!= null) {editor.putInt("expSetting", expBar.getProgress());	}

		if(outputPictureUri!=null) { editor.putString("lastUri", outputPictureUri.toString());}
 		editor.commit();
 		
		if(muteSet ==true) {
			AudioManager audioManager  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamMute (AudioManager.STREAM_SYSTEM,  false); muteSet = false;
		}
		
		// The camera is released unless a capture is still on its way, so also on the filter and
		// settings pages and on the save screen, whose pending auto-save waits for the camera.
		// onResume opens it again, gives the status back and queues the auto-save again.
		pausedStatus = mStatus;
		if(mStatus == ACTIVE || mStatus == CAMERA_BUSY_NOT_SNAPSHOT || picTaken) { 
			mStatus = IDLE;	
			// Pending auto-saves are cancelled because the camera is about to go; onResume queues
			// a new one through shutterCallback.
			handler.removeMessages(100); delayPreviewSave.removeCallbacksAndMessages(null);
				try {
				mCamera.stopPreview();
			    mCamera.release();   
			    mCamera = null;
				} catch(RuntimeException e) { }
		}		
	
 		mOrientationListener.disable();
 		if (mBitmap !=null && !mBitmap.isRecycled()) { mBitmap.recycle(); }
 		System.gc();
 		
		super.onPause();
	}

	@Override
	 protected void onStop() {		
		FlurryAgent.onEndSession(this);
	    super.onStop();
	}

	/**
	 * Cancels pending auto-save and self-timer messages so no handler touches the camera or the
	 * freed sound after the activity is gone, then unbinds the save service.
	 */
	@Override 
	protected void onDestroy() {	
			
		if(handler!=null){
		if (handler.hasMessages(100))  {  handler.removeMessages(100); }
		}

		if(soundHandler!=null) {
			if (soundHandler.hasMessages(111))     {soundHandler.removeMessages(111);}
			// The soundHandler check covers these two as well, since continueDelayPicture creates
			// all three together.
			if (countdownHandler.hasMessages(112)) {countdownHandler.removeMessages(112); }	
			if (timerHandler.hasMessages(110))     {timerHandler.removeMessages(110); if(mpFile!=null) {mpFile.release();} }	
		}		
		
		doUnbindService();	
		prefChangeListener = null;
		filtersView = null;
		flipView = null;
		cameraProbe = null;
		xmlView = null;		
		mPreview = null;
		panelAnim = null;
		panel = null;
		camerasaveView = null;
		mOrientationListener = null;
		
		if (mBitmap !=null && !mBitmap.isRecycled()) { mBitmap.recycle(); }
 		System.gc();
		
		super.onDestroy();
	}
	
	/**
	 * A trackball press captures only on the camera page, when enabled in preferences and when the
	 * camera is ready; other trackball events are consumed.
	 */
	@Override  
	public boolean onTrackballEvent(MotionEvent event){  
		
		if(trackBallEnable&&panelAnim.getCurrentView()== xmlView ) {

			if(event.getAction() == MotionEvent.ACTION_DOWN && mStatus == ACTIVE) { 
				startPicture(); 
			}
		} 
		return true;  
	}

	/**
	 * Volume keys are consumed here, so they never reach onKeyDown or change the volume. Both keys
	 * capture when volumeFunction contains "picture". The release event also arrives here, but by
	 * then mStatus is no longer ACTIVE unless the capture failed at once.
	 */
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event) {  
	    int keyCode = event.getKeyCode();  
	    if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {  
	    	return super.dispatchKeyEvent(event);  
	    } else {
	    	if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mStatus == ACTIVE&&volumeFunction.contains("picture")) { startPicture();  }
	    	else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP&& mStatus == ACTIVE&&volumeFunction.contains("picture")) { startPicture();  }
	    }		    
	    return true;  
	}  	
	
	/**
	 * The camera key and D-pad centre capture when the camera is ready. Back acts like delete on
	 * the save page, returns to the camera page and ends the busy state on the filter or settings
	 * page, and on the camera page falls through to the default handling. The volume branch
	 * repeats what dispatchKeyEvent does.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
        	
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_CAMERA&& mStatus == ACTIVE ){  startPicture();  } else 
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER&& trackBallEnable&&panelAnim.getCurrentView()== xmlView &&mStatus == ACTIVE) { startPicture();  } else
				if ( keyCode == KeyEvent.KEYCODE_BACK ) { 
					
						if(panelAnim.getDisplayedChild()==0){cameraDeleteButton.performClick();}  
						else if(panelAnim.getDisplayedChild() != 1) {panelAnim.setDisplayedChild(1); mStatus = ACTIVE;  } 
					else {ret = super.onKeyDown(keyCode, event); }
						
				} else
					if(keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {ret = super.onKeyDown(keyCode, event); } else { 
					
	    	if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mStatus == ACTIVE&&volumeFunction.contains("picture")) { startPicture();  }
	    	else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP&& mStatus == ACTIVE&&volumeFunction.contains("picture")) { startPicture();  } }	
	    
		return ret;
	}
		
	/**
	 * The preview surface. Its holder is stored in the activity's mHolder, which the restart paths
	 * pass to setPreviewDisplay; surfaceDestroyed clears it.
	 */
	public class Preview extends SurfaceView implements SurfaceHolder.Callback {

		Preview(Context context) {  
			super(context); 
			mHolder = getHolder();
			 mHolder.addCallback(this);
		     // Older platform versions required push buffers for a camera preview; newer ones set
		     // this type automatically.
		     mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	
		}

		/**
		 * Applies the stored settings when the surface appears: preview size, picture size from
		 * photoRes, slider values, a shutter-sound key and the flash mode. It then starts the
		 * preview on this holder. On failure the camera is reopened without a preview display.
		 */
		public void surfaceCreated(SurfaceHolder holder) { Rect frame = holder.getSurfaceFrame();
			Log.v(TAG, String.valueOf(frame.width()) + "x" + String.valueOf(frame.height()) );
			// If reading parameters throws, setupCamera is called, and it opens a new camera only
			// when mStatus is IDLE.
			try { if(mCameraParams==null){ mCameraParams = mCamera.getParameters(); }	
			} catch (Exception e) { setupCamera(null);}
			
			if(cameraError==false&&mCamera !=null) {		
		
				// The largest 4:3 preview is applied to the back camera only.
				if(frontCamera==false) { Point maxPreview =  CameraProbe.getMaxPreview4x3Pt(screenSize);
				if(maxPreview!=null){ mCameraParams.setPreviewSize(maxPreview.x,maxPreview.y);  }}
		
				// Picture size comes from the resolution preference by substring: "1024" gives
				// 1024 x 768, and "max" uses the probe's largest size when it is known.
				if(photoRes.contains("512")) { mCameraParams.setPictureSize(512, 384); }
				if(photoRes.contains("1024")) { mCameraParams.setPictureSize(1024, 768);}   
				if(photoRes.contains("2048")) { mCameraParams.setPictureSize(2048, 1536);} 
																	
				if(photoRes.contains("max")) { if(CameraProbe.getMaxPicRes()!=null) {mCameraParams.setPictureSize(CameraProbe.getMaxPicRes().x,CameraProbe.getMaxPicRes().y); } }  
				
				// The slider positions pass through the probe's init conversions, so setupButtons
				// must have assigned these bars before the surface is created.
				if(CameraProbe.satEnabled())    { mCameraParams.set("saturation", cameraProbe.satInit(satBar.getProgress())); }	
				if(CameraProbe.conEnabled())    { mCameraParams.set("contrast", cameraProbe.conInit(conBar.getProgress()));	 }
				if(CameraProbe.brtEnabled())    { mCameraParams.set("brightness", cameraProbe.brtInit(brtBar.getProgress()));  }
				if(CameraProbe.shpEnabled())    { mCameraParams.set("sharpness", cameraProbe.shpInit(shpBar.getProgress())); }
				if(CameraProbe.expEnabled())    { mCameraParams.set("exposure-compensation", cameraProbe.expInit(expBar.getProgress())); }
				if(CameraProbe.samsungSoundEnabled()) { mCameraParams.set("AppShutterSound", "1"); }
												
				if(CameraProbe.flashEnabled()) {	
				
				switch (flashMode) {								
					// Flash modes 0 to 3 become the "flash-mode" values auto, on, torch and off,
					// with a numeric "flash-value" for the first three.
					case 0: mCameraParams.set("flash-mode", "auto"); mCameraParams.set("flash-value", "0"); break;
					case 1: mCameraParams.set("flash-mode", "on"); mCameraParams.set("flash-value", "1"); break;
					case 2: mCameraParams.set("flash-mode", "torch"); mCameraParams.set("flash-value", "2"); break;
					case 3: mCameraParams.set("flash-mode", "off"); break;
					} 
				}	
		
				try {				 				
				 mCamera.setParameters(mCameraParams); 
				// The probe is rebuilt after setParameters, so it sees the applied settings.
				cameraProbe 		= new CameraProbe(mCamera, getApplicationContext().getPackageName());
				mCamera.setPreviewDisplay(holder);  
				mCamera.startPreview();																																										
				mHolder = holder;
			
			} catch (IOException e) {

				FlurryAgent.onError("cameraError", "surfaceChanged " + e + " " + android.os.Build.MODEL, "CameraActivity");
				Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();		
				cameraError = true;
				
				mCamera.stopPreview();
				mCamera.release(); 	
			    mCamera = Camera.open(); 
			    mStatus = ACTIVE;
			    cameraError = false;				
				
			} catch (Exception e) {	
				
				FlurryAgent.onError("cameraError", "surfaceChanged " + e + " " + android.os.Build.MODEL, "CameraActivity");
				Toast.makeText(getApplicationContext(), R.string.camerawarning, Toast.LENGTH_LONG).show();	
				cameraError = true;
				
				mCamera.stopPreview();
				mCamera.release(); 	
			    mCamera = Camera.open(); 
			    mStatus = ACTIVE;
			    cameraError = false;	
			}
			}
		}

		/**
		 * Releases the camera when it is ready but not capturing, and marks it IDLE so that
		 * onResume opens a new one. The holder is cleared because the surface is gone.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {	
			
			if(cameraError==false&&mCamera!=null) {	if(mStatus == ACTIVE) {mCamera.release(); 	mStatus = IDLE; mCamera = null; } }	
			mHolder = null;  
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {}
	}
	
	/**
	 * Hands tempData to the save service. The URI is cleared first so the service supplies a new
	 * one. When bound and connected, the save runs now; otherwise binding starts and
	 * onServiceConnected saves. The second case is the usual one, since picHandler unbinds after
	 * each file.
	 */
	private void saveImage() {	  			
		   	outputPictureUri = null;
		   			
			if(myServiceIsBound&&myService!=null){		
				myService.saveFile(picHandler, previewSize, tempData, outputPictureUri, getApplicationContext(), dialogEditShown,null, mLastOrientation, whiteBalanceSet, customDirectory,jpegQuality,0,pictureSize,returnCode  );	
				savingFile = true;
				picTaken = false;
			} else {
				doBindService() ;							
			}		
		}

	/**
	 * Swaps between the back and front cameras. The old camera is released, the other opened
	 * through the probe, the probe rebuilt and the preview restarted on the current holder. The
	 * front camera turns autofocus off and hides the flash and focus buttons. It returns false
	 * when the preview cannot start, leaving the new camera open without a preview.
	 */
	public Boolean switchCamera() {
		
		if(mStatus == ACTIVE||cameraProbe.frontCameraonGingerbread()) {
		mCamera.stopPreview();
		mCamera.release();		
		
		if(frontCamera==false) {autoFocusEnable = false;
			mCamera = cameraProbe.openCameraGingerbread(true);
			switchButton.setImageResource(R.drawable.ui_camera_rotate_front_button); 
			flashButton.setVisibility(View.GONE);
			afButton.setVisibility(View.GONE);
			frontCamera = true;
		} else {
		mCamera = cameraProbe.openCameraGingerbread(false);
		switchButton.setImageResource(R.drawable.ui_camera_rotate_back_button);		
		flashButton.setVisibility(View.VISIBLE);
		afButton.setVisibility(View.VISIBLE);
		frontCamera = false;
		}
	
		cameraProbe 		= new CameraProbe(mCamera, getApplicationContext().getPackageName());	
		
		try {
			mCamera.setPreviewDisplay(mHolder);  
			mCamera.startPreview();
			
		} catch (Exception e) {	  
			Log.v("Camera", "onResume Camera Error" + e); 
			return false; }	
		
		mCameraParams = mCamera.getParameters();
		Point max =  CameraProbe.getMaxPreview4x3Pt(screenSize);
		if(max!=null) { mCameraParams.setPreviewSize(max.x, max.y); 	 mCamera.setParameters(mCameraParams); }		
		setupScreenLayout();
		return true; }				
		return false;		
		
	}
	
	/**
	 * Starts the service as well as binding it, so it keeps running after doUnbindService until it
	 * is stopped.
	 */
	void doBindService() {
		myServiceIntent = new Intent(this,saveFileService.class);     
		startService(myServiceIntent);
		bindService(myServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		myServiceIsBound = true;
			
		Log.v(TAG, "service Bound");
	}
	
	/**
	 * Unbinds only while bound, so a second call from picHandler or onDestroy does nothing.
	 */
	void doUnbindService() {
		if (myServiceIsBound) {
			
			unbindService(mConnection);
			myServiceIsBound = false;
			
			Log.v(TAG, "service UnBound");
		}
	}

	/**
	 * When the system brightness mode setting is automatic (value 1), this window is set to 70%
	 * brightness; in other modes the system level is kept. Errors reading the setting are ignored.
	 */
	private void initializeScreenBrightness() {
		
		Window win = getWindow();
	      try{
	         if(Settings.System.getInt(getContentResolver(), "screen_brightness_mode",0)==1){
	            WindowManager.LayoutParams winParams = win.getAttributes();
	            winParams.screenBrightness = 0.7f;
	            win.setAttributes(winParams);
	         }
	      } catch(Exception ignore){}
	   }		

}
