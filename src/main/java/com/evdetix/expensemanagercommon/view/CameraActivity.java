/*
 * Full-screen camera screen that takes one receipt photo, saves it to external storage under the
 * name given in the launching intent, and finishes with that name or with an error message as its
 * result. onResume opens and configures the shared camera field, the surface callback attaches and
 * starts the preview, and onPause releases it again; getCamera reopens the camera whenever the
 * field is null. A shutter tap or the camera key first runs autofocus where the focus mode allows
 * it; takePicture then hands the JPEG to pictureCallback, which saves it, restarts the preview and
 * returns. Compression quality, flash mode and picture size live in default shared preferences,
 * which the option dialogs edit and the apply methods push to the camera.
 */
package com.evdetix.expensemanagercommon.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetix.crash.ReportedError;
import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.files.FileUtils;
import com.evdetix.expensemanagercommon.view.editors.ExpenseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@TargetApi(5)
public class CameraActivity extends Activity {
	/**
	 * Result codes for setResult: returnPhoto sends RETURNING_PHOTO with the image name extra, and
	 * returnError sends FAILURE with the error message extra.
	 */
	public final static int RETURNING_PHOTO = 0;
	public final static int FAILURE = 1;
	
	private SurfaceView previewSurface = null;
	private SurfaceHolder previewHolder = null;
	private Camera camera = null;
	/**
	 * Set once surfaceChanged starts the preview and cleared by releaseCamera, which calls
	 * stopPreview only while it is true.
	 */
	private boolean previewRunning = false;
	/**
	 * File name read from the launching intent; saveImage writes under it and returnPhoto hands it
	 * back.
	 */
	private String imageName = null;
	private ImageButton optionsButton;
	private LinearLayout controlsLayout;
	private ImageView shutterButton;
	private TextView helpView;
	/**
	 * Read from preferences in onCreate; while false, surfaceChanged leaves the camera's own
	 * preview size in place.
	 */
	private boolean autoPreviewSize = false;

	/**
	 * Ids that showDialog passes to onCreateDialog to pick which dialog to build.
	 */
	private static final int DIALOG_COMPRESSION = 1;
	private static final int DIALOG_FLASH = 2;
	private static final int DIALOG_RESOLUTION = 3;
	private static final int NO_DIALOG = 0;
	/**
	 * Consecutive autofocus tries for the current shot; takePhoto raises it before each try and
	 * resets it to zero on success or when it gives up.
	 */
	private int focusAttempts;
	
	@Override
	protected Dialog onCreateDialog(int id){

		Dialog dialog = null;
		// Any id other than the three dialog ids yields a null dialog.
		switch (id){
		case DIALOG_COMPRESSION:
			dialog = createCompressionDialog();
			break;
		case DIALOG_FLASH:
			dialog = createFlashDialog();
			break;
		case DIALOG_RESOLUTION:
			dialog = createResolutionDialog();
			break;
		}
		return dialog;
	}

	SurfaceHolder.Callback surfaceCallback=new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// getCamera opens the camera if it is not open yet, so the preview display can be
				// attached; a failure only logs and shows a toast, and the activity stays open.
				Camera camera = getCamera();
				camera.setPreviewDisplay(previewHolder);
			} catch (Throwable t) {
				Log.e("CameraActivity class", "Exception in surfaceCreated()", t);
				Toast.makeText(CameraActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		// Runs after surfaceCreated and again on each size change; parameters are pushed before
		// startPreview so an auto-chosen preview size is in effect when the preview starts.
		public void surfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			Camera.Parameters parameters = getCamera().getParameters();
			if (autoPreviewSize) {
				// A null result means no supported size fits the surface, and the current preview
				// size is kept.
				Camera.Size previewSize = chooseOptimalPreviewSize(width, height, parameters);
				if (previewSize != null) {
					parameters.setPreviewSize(previewSize.width, previewSize.height);
				}
			}

			Camera camera = getCamera();
			camera.setParameters(parameters);
			camera.startPreview();
			previewRunning = true;
		}

		// Nothing to do here, because onPause already stops the preview and releases the camera.
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		// The same callback is registered for raw and JPEG data, so a call that brings no data is
		// skipped.
		public void onPictureTaken(byte[] data, Camera camera) {
			 if (data != null) {
				 saveImage(CameraActivity.this, data, getCompressionQuality(), "ImageName");
				 // Taking a picture stops the preview, so it is restarted before the result is
				 // returned and the activity finishes.
				 getCamera().startPreview();
				 returnPhoto();
			 }
		}
	};

	private int getCompressionQuality(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Defaults to 50 when no quality is stored.
		return prefs.getInt(this.getString(AppResources.StringIds.pref_compression_quality), 50);
	}

	private Camera.Size getPictureSize(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int width, height;
		width = prefs.getInt(this.getString(AppResources.StringIds.pref_picture_width), 0);
		height = prefs.getInt(this.getString(AppResources.StringIds.pref_picture_height), 0);
		// A zero width or height means no size is stored yet; the largest supported size is then
		// picked and saved, so later calls and the resolution dialog reuse it.
		if (width == 0 || height == 0){
			Camera.Parameters parameters = getCamera().getParameters();
			List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
			//Default to the largest size.
			for (Camera.Size size : sizes){
				// Largest means widest, with ties broken by height: from 2048x1536, 2592x1456 and
				// 2592x1944 this keeps 2592x1944.
				if ((size.width > width) || ((size.width == width) && (size.height > height))){
					width = size.width;
					height = size.height;
				}
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(this.getString(AppResources.StringIds.pref_picture_width), width);
			editor.putInt(this.getString(AppResources.StringIds.pref_picture_height), height);
			editor.commit();
		}
		// Camera.Size is an inner class, so building one needs an enclosing camera instance.
		return getCamera().new Size(width, height);
	}

	private String getFlashMode(){
		// On devices with flash the fallback is auto if supported, else on, else torch; without
		// flash it stays off. A stored preference overrides whichever fallback is chosen.
		String defaultMode = "off";
		Camera.Parameters parameters = camera.getParameters();
		if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
			if (supportsMode(parameters.getSupportedFlashModes(), "auto"))
				defaultMode = "auto";
			else if (supportsMode(parameters.getSupportedFlashModes(), "on"))
				defaultMode = "on";
			else if (supportsMode(parameters.getSupportedFlashModes(), "torch"))
				defaultMode = "torch";
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		return prefs.getString(this.getString(AppResources.StringIds.pref_flash_mode), defaultMode);
	}

	private void returnPhoto(){
		Intent retIntent = new Intent();
		retIntent.putExtra(this.getString(AppResources.StringIds.extra_image_name), imageName);
		// Finishing here sends RETURNING_PHOTO and the image name back to the caller.
		setResult(RETURNING_PHOTO, retIntent);
		finish();
	}

	//Methods execute in following order:
	//  onCreate-->onResume-->surfaceCreated-->surfaceChanged
	// -->onPause-->surfaceDestroyed-->onResume-->surfaceCreated-->surfaceChanged
	// -->onPause, etc
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Remove Notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The layout must supply every id looked up below; the controls panel starts hidden, while
		// the options and shutter buttons start shown.
		setContentView(AppResources.LayoutRes.camera_activity);
		optionsButton = (ImageButton) this.findViewById(AppResources.IdRes.options_button);
		controlsLayout = (LinearLayout) this.findViewById(AppResources.IdRes.controls_layout);
		shutterButton = (ImageView) this.findViewById(AppResources.IdRes.shutter_button);
		controlsLayout.setVisibility(View.GONE);
		optionsButton.setVisibility(View.VISIBLE);
		shutterButton.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		imageName = intent.getStringExtra(this.getString(AppResources.StringIds.extra_image_name));
		helpView = (TextView) findViewById(AppResources.IdRes.help_text);
		helpView.setVisibility(View.GONE);
		helpView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				helpView.setVisibility(View.GONE);
			}
		});
		this.shutterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		// A long press on the shutter only focuses; returning false marks the long click as not
		// consumed.
		this.shutterButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				focusCamera();
				return false;
			}
		});
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Off by default; only when it is set does surfaceChanged fit the preview size to the
		// surface.
		autoPreviewSize = prefs.getBoolean(this.getString(AppResources.StringIds.pref_auto_preview_size), false);

		previewSurface = (SurfaceView)findViewById(AppResources.IdRes.preview_surface);
		previewHolder = previewSurface.getHolder();
		previewHolder.addCallback(surfaceCallback);
		// Push-buffer surfaces are the type the old Camera preview API needs on early platforms.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The hardware camera key takes a photo and the focus key focuses; both return true, so
		// the system does not handle them further.
		if (keyCode == KeyEvent.KEYCODE_CAMERA){
			takePhoto();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_FOCUS){
			// Only the first key-down focuses; repeats while the key is held are ignored.
			if (event.getRepeatCount() == 0)
				focusCamera();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hiding the controls panel also brings back the options and shutter buttons.
	 */
	public void showCameraHelp(View view){
		this.helpView.setVisibility(View.VISIBLE);
		this.hideCameraControls(view);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Each resume opens a fresh camera, because onPause releases it.
		openCamera();
	}

	/**
	 * On missing hardware, on a null from Camera.open or on any exception, the activity is
	 * finished through returnError with FAILURE and a message.
	 */
	private void openCamera(){
		//Check for camera support for user
		if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			//Check for possibility that camera is still open...release it
			releaseCamera();

			try {
				// Open and configure the camera
				camera = Camera.open();

				// Camera.open gives null when the device has no back-facing camera.
				if (camera == null)
					this.returnError("Sorry, camera not able to be initialized.  Please attach receipts or reboot device.");
				else{
					// Modify parameters
					Camera.Parameters parameters = camera.getParameters();
					// The auto focus mode is set only when the device has autofocus and lists
					// "auto"; supportsAutoFocus later depends on this mode.
					if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){
						//Auto select Focus Mode
						if (supportsMode(parameters.getSupportedFocusModes(), "auto")){
							parameters.setFocusMode("auto");
						}
					}
					// Focus mode is pushed first, because applyFlashMode and applyPictureSize each
					// read fresh parameters from the camera and would otherwise drop this change.
					camera.setParameters(parameters);

					applyFlashMode();
					applyPictureSize();
				}
			} catch (Exception e){
				this.returnError("Sorry, the camera is unavailable.  Please attach receipts or reboot device.");
			}
		}
		else
			this.returnError("Sorry, no rear-facing camera is available.  Please attach receipts or reboot device.");
	}

	/**
	 * Reads fresh parameters, sets the flash preference only on devices with flash, and writes
	 * them back; the flash dialog also calls it, so a new choice takes effect at once.
	 */
	private void applyFlashMode(){
		try {
			if (camera != null){
				Camera.Parameters parameters = camera.getParameters();
				
				if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
					parameters.setFlashMode(getFlashMode());
				
				camera.setParameters(parameters);
			}
		} catch (Exception e) {
			this.returnError("Sorry, the Camera is Unavailable. Please reboot device.");
		}
	}

	private void applyPictureSize(){
		try {
			if (camera != null){
				Camera.Parameters parameters = camera.getParameters();
				// The first call may pick and store the largest supported size.
				Camera.Size size = getPictureSize();
				parameters.setPictureSize(size.width, size.height);
				camera.setParameters(parameters);
			}
		} catch (Exception e) {
			this.returnError("Sorry, the Camera is Unavailable.  Please reboot device.");
		}
	}

	/**
	 * A null mode list counts as unsupported.
	 */
	private boolean supportsMode(List<String> modes, String mode){
		if (modes != null){
			for (String current : modes){
				if (current.equals(mode))
					return true;
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		// Releasing here pairs with openCamera in onResume, so the camera is held only while the
		// activity is in front.
		releaseCamera();
		super.onPause();
		System.gc();  //Attempt to recover memory on native heap / VM
	}

	private void releaseCamera(){
		//Stop camera preview and release the camera
		if (previewRunning && camera != null){
			camera.stopPreview();
		}
		if (camera != null)
			camera.release();
		camera = null;
		previewRunning = false;
	}

	/**
	 * Returns the supported preview size with the largest area that fits inside the surface, or
	 * null if none fits. For an 800x480 surface offering 640x480, 720x480 and 1280x720, 1280x720
	 * is too big, and 720x480 (345600 pixels) beats 640x480 (307200).
	 */
	private Camera.Size chooseOptimalPreviewSize(int width, int height, Camera.Parameters parameters){
		Camera.Size optimal = null;
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		//Choose the largest size that fits within both height and width
		for (Camera.Size size : sizes){
			if ((size.width <= width) && (size.height <= height)){
				if ((optimal == null) || ((size.width * size.height) > (optimal.width * optimal.height)))
					optimal = size;
			}
		}
		return optimal;
	}

	private void focusCamera(){
		focusCameraWith(null);
	}
	
	/**
	 * Does nothing unless the focus mode is auto or macro; a null callback is replaced by one that
	 * ignores the result.
	 */
	private void focusCameraWith(Camera.AutoFocusCallback autoFocusCallback){
		if (supportsAutoFocus()){
			if (autoFocusCallback == null){
				autoFocusCallback = new Camera.AutoFocusCallback(){
					public void onAutoFocus(boolean success, Camera camera){
					}
				};
			}
			try {
				Camera camera = getCamera();
				// autoFocus can throw RuntimeException, which becomes a toast instead of a crash.
				camera.autoFocus(autoFocusCallback);
			} catch(RuntimeException e){
				Toast.makeText(this, "Sorry, the auto focus function of the camera failed.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@TargetApi(16)
	private void playSound(int soundType){
			// MediaActionSound exists from API 16, so older platforms play nothing.
			if (Build.VERSION.SDK_INT >= 16){
				(new MediaActionSound()).play(soundType);
			}
	}

	/**
	 * In an autofocus mode the photo is taken only after focusing succeeds, and each failure calls
	 * takePhoto again. focusAttempts counts 1, 2 and so on; when the tenth try fails it equals 10,
	 * so it is reset and a toast is shown instead of another try.
	 */
	private void takePhoto(){
		if (supportsAutoFocus()){
			//Update Autofocus state to indicate an attempt.
			focusAttempts++;
			focusCameraWith(new Camera.AutoFocusCallback(){
				public void onAutoFocus(boolean success, Camera camera){
					if (success){
						focusAttempts = 0;
						Camera myCamera = getCamera();
						// The same callback is passed for raw and JPEG, as in the branch without
						// autofocus.
						myCamera.takePicture(null, pictureCallback, pictureCallback);
					}
					else if (focusAttempts < 10){
						takePhoto();
					}
					else{
						focusAttempts = 0;
						Toast.makeText(CameraActivity.this, "Unable to focus.  Please try again.", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		else{
			// Without autofocus, the picture is taken at once.
			Camera myCamera = getCamera();
			myCamera.takePicture(null, pictureCallback, pictureCallback);
		}
	}

	/**
	 * True only for the auto or macro focus mode. If reading the parameters throws, the camera is
	 * reopened and false is returned, so takePhoto shoots without focusing.
	 */
	private boolean supportsAutoFocus(){
		try {
			boolean result = false;
			Camera.Parameters parameters = getCamera().getParameters();
			String mode = parameters.getFocusMode();
			if (mode != null){
				if ((mode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) || (mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)))
					result = true;
			}
			return result;
		} catch(RuntimeException e){
			Toast.makeText(this, "Sorry, camera failed. Please try again.  If problem persists, please reboot your device.", Toast.LENGTH_LONG).show();
			this.openCamera();
			return false;
		}
	}

	/**
	 * Decodes the JPEG at half width and height (inSampleSize 2), rotates it 90 degrees and writes
	 * it as JPEG at the given quality into the external files directory under imageName. A
	 * 2592x1944 capture decodes to 1296x972 and is stored as 972x1296. Failures are not thrown but
	 * stored in ExpenseActivity.cameraError.
	 */
	private boolean saveImage(Context context, byte[] data, int quality, String name){
		// Writes only when external storage is mounted; otherwise the stored error says storage is
		// unavailable.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			try {
				//Scale down image
				Options options = new Options();
				options.inSampleSize = 2;
				Bitmap scaled = BitmapFactory.decodeByteArray(data, 0, data.length, options);
	
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
	
				File picFile = FileUtils.getExternalFilesDir(CameraActivity.this);
				// Creates the folder if it is missing; it has no effect when the folder already
				// exists.
				picFile.mkdirs();
	
				FileOutputStream fos = new FileOutputStream(picFile + "/" + imageName);
				BufferedOutputStream bos = new BufferedOutputStream(fos);  
				rotated.compress(CompressFormat.JPEG, quality, bos);
				bos.flush();
				bos.close();
	
				// Both bitmaps are recycled once written, to free their pixel memory at once.
				scaled.recycle();
				rotated.recycle();
			}
			catch (Exception e){
				ExpenseActivity.cameraError = new ReportedError("Failure storing camera image.", e);
			}
		}
		else {
			ExpenseActivity.cameraError = new ReportedError("Unable to capture receipts while SD card is not available or phone is connected to computer.", null);
		}
		return true;
	}

	/**
	 * Opens the camera lazily; if openCamera fails and finishes the activity, this still returns
	 * null.
	 */
	public Camera getCamera(){
		if (camera == null)
			openCamera();
		return camera;
	}

	/**
	 * Finishes with FAILURE and puts the message in the error extra for the caller.
	 */
	private void returnError(String err){
		Intent retIntent = new Intent();
		retIntent.putExtra(this.getString(AppResources.StringIds.extra_error_message), err);
		setResult(FAILURE, retIntent);
		finish();
	}
	
	/**
	 * Swaps the options and shutter buttons for the controls panel; hideCameraControls reverses
	 * this.
	 */
	public void showCameraControls(View v){
		this.optionsButton.setVisibility(View.GONE);
		this.controlsLayout.setVisibility(View.VISIBLE);
		this.shutterButton.setVisibility(View.GONE);
	}

	public void hideCameraControls(View v){
		this.optionsButton.setVisibility(View.VISIBLE);
		this.controlsLayout.setVisibility(View.GONE);
		this.shutterButton.setVisibility(View.VISIBLE);
	}

	public void showCompressionOptions(View v){
		showDialog(DIALOG_COMPRESSION);
	}

	public void showFlashOptions(View v){
		showDialog(DIALOG_FLASH);
	}

	public void showResolutionOptions(View v){
		showDialog(DIALOG_RESOLUTION);
	}

	public Dialog createCompressionDialog() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(AppResources.LayoutRes.compression_dialog,
				(ViewGroup)this.findViewById(AppResources.IdRes.compression_dialog_root));

		final TextView percentText = (TextView) view.findViewById(AppResources.IdRes.compression_percent);
		percentText.setText(this.getCompressionQuality() + "%");
		SeekBar seekBar = (SeekBar) view.findViewById(AppResources.IdRes.compression_seek_bar);
		// Inverse of scaleQuality: quality 30 maps to progress 0 and quality 100 to progress 100;
		// the default 50 gives 20*100/70 = 28 with integer division.
		seekBar.setProgress((this.getCompressionQuality() - 30) * 100 / 70);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {	
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}	
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}	
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The label follows the bar live; nothing is stored until OK is pressed.
				percentText.setText(scaleQuality(progress) + "%");
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view)
		.setTitle("Pick Quality Level")
		.setMessage("Smallest value gives most compression while largest value gives highest quality.")
		.setCancelable(true)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i){
				// Reads the bar's final position from the shown dialog and stores the scaled
				// quality, which getCompressionQuality returns for the next save.
				SeekBar sbar = (SeekBar) ((AlertDialog)dialogInterface).findViewById(AppResources.IdRes.compression_seek_bar);
				int percent = sbar.getProgress();

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CameraActivity.this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(CameraActivity.this.getString(AppResources.StringIds.pref_compression_quality), scaleQuality(percent));
				editor.commit();
				CameraActivity.this.hideCameraControls(null);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				CameraActivity.this.dismissDialog(DIALOG_COMPRESSION);
			}
		});

		return builder.create();
	}

	//Maps seek bar progress (0-100) to a JPEG quality between 30 and 100
	private int scaleQuality(int progress){
		// Progress 50, for example, gives 30 + 3500/100 = 65.
		return 30 + progress * (100 - 30) / 100;
	}

	public Dialog createFlashDialog() {
		// The stored mode decides which item starts checked; modeIndex stays -1, leaving none
		// checked, when that mode is not in the list.
		String currentMode = this.getFlashMode();
		Camera.Parameters parameters = camera.getParameters();

		List <String> modesList = new ArrayList<String>();
		int modeIndex = -1;

		if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
			int index = 0;
			// Modes are matched ignoring case; without flash the only choice is off.
			for (String aMode : parameters.getSupportedFlashModes()){
				modesList.add(aMode);
				if (aMode.equalsIgnoreCase(currentMode)){
					modeIndex = index;
				}
				index++;
			}
		} else {
			modesList.add("off");
		}

		final String[] modes = modesList.toArray(new String[]{});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick Flash Mode");

		builder.setSingleChoiceItems(modes, modeIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CameraActivity.this);
				SharedPreferences.Editor editor = prefs.edit();
				// The chosen mode is stored and applied to the open camera right away, then the
				// dialog closes and the controls hide.
				editor.putString(CameraActivity.this.getString(AppResources.StringIds.pref_flash_mode), modes[i]);
				editor.commit();
				CameraActivity.this.applyFlashMode();
				CameraActivity.this.dismissDialog(DIALOG_FLASH);
				CameraActivity.this.hideCameraControls(null);
			}
		});

		return builder.create();
	}

	public Dialog createResolutionDialog() {
		// Calling getPictureSize first makes sure a size is stored, so the matching list entry can
		// start checked.
		Camera.Size defaultSize = this.getPictureSize();

		List <String> sizesList = new ArrayList<String>();
		int index = 0;
		int sizeIndex = -1;

		for (Camera.Size aSize : this.camera.getParameters().getSupportedPictureSizes()){
			// Labels use the form "WxH" so the click handler can split them back into numbers.
			sizesList.add(aSize.width + "x" + aSize.height);
			if ((aSize.width == defaultSize.width) &&
					(aSize.height == defaultSize.height)){
				sizeIndex = index;
			}
			index++;
		}

		final String[] sizes = sizesList.toArray(new String[]{});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick Resolution");

		builder.setSingleChoiceItems(sizes, sizeIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CameraActivity.this);
				// For example, "1280x720" splits into "1280" and "720", which are stored as width
				// and height.
				String[] sizeParts = sizes[i].split("x");

				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(CameraActivity.this.getString(AppResources.StringIds.pref_picture_width), Integer.valueOf(sizeParts[0]));
				editor.putInt(CameraActivity.this.getString(AppResources.StringIds.pref_picture_height), Integer.valueOf(sizeParts[1]));
				editor.commit();

				// Pushes the new size to the camera so the next capture uses it.
				CameraActivity.this.applyPictureSize();
				CameraActivity.this.dismissDialog(DIALOG_RESOLUTION);
				CameraActivity.this.hideCameraControls(null);
			}
		});

		return builder.create();
	}
}
