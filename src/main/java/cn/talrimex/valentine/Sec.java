/*
 * Runs a multi-page photo-frame editor inside a ViewFlipper: the user picks a photo, picks a frame
 * from a grid, adjusts the photo with rotation and zoom, previews the result, then saves it as a
 * JPEG or shares it. The start button's gallery result stores the photo URI and moves on to the
 * frame grid. A grid tap either downloads a missing PNG through DownloadFile first or goes
 * straight to returnResult, which loads the frame and photo into the Draw2d editor. The fields
 * selected, mImageCaptureUri and mImageView are shared by the listeners, the activity-result
 * callback and the download task, and onCreate must have assigned all the views before any of them
 * run.
 */
package cn.talrimex.valentine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ZoomControls;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Every view field is assigned in onCreate, and the listeners, key handling and download callbacks
 * all read them afterwards.
 */
public class Sec extends Activity {
	private Button sendBtn, buttonCamera, buttonGallery, back, next,
			chooseFrame, saveBtn;
	private ViewFlipper flipper;
	private ZoomControls zoomControls;
	private SeekBar seekBar;
	private Animation flip_in_from_left, flip_in_from_right,
			flip_out_to_right, flip_out_to_left;
	private Draw2d mImageView;
	/**
	 * These request codes tell results apart in onActivityResult: PICK_FROM_FILE_INIT also
	 * advances a page, while PICK_FROM_FILE and PICK_FROM_CAMERA only replace the photo in the
	 * editor.
	 */
	private static final int PICK_FROM_CAMERA = 1, PICK_FROM_FILE_INIT = 2,
			PICK_FROM_FILE = 3;
	private ProgressDialog mDownloadProgressDialog;
	/**
	 * Only gallery picks set this. returnResult decodes it again each time a frame is applied, so
	 * the chosen photo is put back into the editor along with the new frame.
	 */
	private Uri mImageCaptureUri = null;
	private Intent getContentIntent = null;
	View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			flipNext();
		}
	};

	View.OnClickListener previousListener = new View.OnClickListener() {
		public void onClick(View v) {
			flipPrevious();
		}
	};
	/**
	 * Holds the zero-based grid position of the frame. File and resource names use selected+1, so
	 * position 0 means f1 and position 12 means f13.
	 */
	private int selected=1;
		/**
		 * Moves one page forward with a right-to-left animation, then fills previewImgView with
		 * render(1) of the editor. The null check skips this when no view with that id is found.
		 */
		public void flipNext()
		{
			flipper.setInAnimation(flip_in_from_right);
			flipper.setOutAnimation(flip_out_to_left);
			
			flipper.showNext();
	
			ImageView iv = (ImageView)findViewById(R.id.previewImgView);
			if(iv!=null)
				iv.setImageBitmap(mImageView.render(1));
		}
		/**
		 * Moves one page back with the mirrored animations and then calls SetFrameOpa(200) on the
		 * editor, as the back key does on layout_4.
		 */
		public void flipPrevious()
		{
			flipper.setInAnimation(flip_in_from_left);
			flipper.setOutAnimation(flip_out_to_right);
			flipper.showPrevious();
			mImageView.SetFrameOpa(200);
			
		}
	/**
	 * Advances to the editing page and then sets the frame for selected. Positions 0 to 9 come
	 * from drawables f1 to f10, found by name at runtime; higher positions come from the Downloads
	 * folder, e.g. selected 12 reads Valentine/Downloads/f13.png. The picked photo is then decoded
	 * again.
	 */
	private void returnResult()
	{
		flipper.setInAnimation(flip_in_from_right);
		flipper.setOutAnimation(flip_out_to_left);
		
		flipper.showNext();
		BitmapFactory.Options options=new BitmapFactory.Options();
		// With inScaled false, BitmapFactory keeps a resource at its stored pixel size instead of
		// scaling it for screen density.
		options.inScaled=false;
		if(selected<10)
		{
			mImageView.SetFrame(BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("f"+(selected+1), "drawable",getApplicationContext().getPackageName()), options));
		}
		else
		{
			String path=Environment.getExternalStorageDirectory() + File.separator + "Valentine"
			+ File.separator +"Downloads"+File.separator + "f"+(selected+1)+".png";
			   mImageView.SetFrame(BitmapFactory.decodeFile(path,options));
		}
		if(mImageCaptureUri!=null)
		{
			mImageView.SetBitmap(decodeFile(mImageCaptureUri));
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.work_layout_container);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		Button startbtn=(Button) findViewById(R.id.start_btn);
		// Opens the image chooser under PICK_FROM_FILE_INIT. The photo is not decoded here;
		// onActivityResult only keeps its URI and shows the frame grid.
		startbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getContentIntent = new Intent();
				getContentIntent.setType("image/*");
				getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(getContentIntent,
						getString(R.string.choose_gal)),
						PICK_FROM_FILE_INIT);

			}
		});
		final GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Set before a download starts, so returnResult, called later from onPostExecute,
				// applies the frame that was tapped.
				selected=position;
				File frameFile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Valentine"
						+ File.separator + "Downloads" + File.separator, "f" + (position+1)
						+ ".png");
				// A download starts only for positions past the ten bundled frames whose PNG is
				// missing. Every other tap applies the frame at once.
				if(!frameFile.exists()&&position>=10)
				{ 
				DownloadFile downloadFile = new DownloadFile();
				// The task gets two strings: the URL, made from the frame_server preference (or
				// its default base) plus the name, and the local file name. For example, position
				// 10 gives "f11.png" for both the end of the URL and the saved file.
				downloadFile
						.execute(new String[] {
								PreferenceManager.getDefaultSharedPreferences(Sec.this).getString(
										"frame_server", "https://assets.example/pics/")+"f"+(position+1)+".png",
								"f" + (position+1) + ".png" });
				}
				else
				{

					returnResult();
				}
				}
		});
		// A single dialog is built here and reused by every download. Because it cannot be
		// cancelled, it stays up until onPostExecute hides it. onProgressUpdate replaces the max
		// of 100 with a kilobyte count.
		mDownloadProgressDialog = new ProgressDialog(this);
		mDownloadProgressDialog.setMessage(getString(R.string.downloading));
		mDownloadProgressDialog.setIndeterminate(false);
		mDownloadProgressDialog.setMax(100);
		mDownloadProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadProgressDialog.setCancelable(false);

		next = (Button) findViewById(R.id.show_preview_btn);
		back = (Button) findViewById(R.id.back_btn);
		next.setOnClickListener(nextListener);
		back.setOnClickListener(previousListener);
		flip_in_from_left = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_in_from_left);
		flip_in_from_right = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_in_from_right);
		flip_out_to_left = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_out_to_left);
		flip_out_to_right = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_out_to_right);
		buttonCamera = (Button) findViewById(R.id.take_photo_btn);
		buttonGallery = (Button) findViewById(R.id.open_gallery_btn);
		chooseFrame = (Button) findViewById(R.id.select_frame_btn);
		saveBtn = (Button) findViewById(R.id.save_btn);
		sendBtn = (Button) findViewById(R.id.send_btn);
		zoomControls = (ZoomControls) findViewById(R.id.zoomControls1);

		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		seekBar.setMax(360);
		// Progress is set before the listener is attached, so Rotate is not called here while
		// mImageView is still null. The range 0 to 360, centred on 180, maps to angles from -180
		// to 180.
		seekBar.setProgress(180);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Turns the seek position into a signed angle, e.g. progress 270 calls Rotate(90)
				// and progress 0 calls Rotate(-180).
				mImageView.Rotate(progress - 180);
			}
		});
		SquareLayout mainLayout = (SquareLayout) findViewById(R.id.Square);

		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mImageView.ZoomIn();

			}
		});

		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mImageView.ZoomOut();
			}
		});
		// Created only after every listener is registered. That is still early enough, because
		// none of those callbacks can run before onCreate returns.
		mImageView = new Draw2d(this);
		mainLayout.addView(mImageView);

		// Renders the editor and writes a JPEG at quality 98, named by the current time in
		// milliseconds, into the Valentine folder on external storage. Any exception along the way
		// shows only the failure toast.
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Bitmap bmp = mImageView.render(1);
					File valentineDirectory = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "Valentine"
									+ File.separator);
					valentineDirectory.mkdirs();
					File outputFile = new File(valentineDirectory, String
							.format("%d.jpg", System.currentTimeMillis()));
					FileOutputStream out = new FileOutputStream(outputFile);
					bmp.compress(Bitmap.CompressFormat.JPEG, 98, out);
					out.close();
					String txt = String.format("%s %s",
							getString(R.string.toast_save_ok),
							outputFile.getPath());
					Toast tt = Toast.makeText(getApplicationContext(), txt,

					Toast.LENGTH_SHORT);
					tt.show();
				} catch (Exception e) {
					Toast tt = Toast.makeText(getApplicationContext(),
							R.string.toast_save_fail,

							Toast.LENGTH_SHORT);
					tt.show();
				}

			}
		});


		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Bitmap bmp = mImageView.render(1);
					File valentineDirectory = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "Valentine"
									+ File.separator);
					valentineDirectory.mkdirs();
					File outputFile = new File(valentineDirectory, String
							.format("%d.jpg", System.currentTimeMillis()));
					FileOutputStream out = new FileOutputStream(outputFile);
					bmp.compress(Bitmap.CompressFormat.JPEG, 98, out);
					out.close();
					Uri screenshotUri =Uri.parse("file://"+ outputFile.getPath());
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.bemyval));
					shareIntent.setType("image/jpeg");
					startActivity(Intent.createChooser(shareIntent,
							getString(R.string.send_title)));
				} catch (Exception e) {
					Toast tt = Toast.makeText(getApplicationContext(),
							R.string.toast_send_fail,

							Toast.LENGTH_SHORT);
					tt.show();
				}

			}
		});

		buttonCamera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// This fixed path is shared with onActivityResult, which decodes the capture from
				// it and then deletes it, so each capture overwrites the previous one.
				final String TEMP_PHOTO_PATH = Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "Valentine"
						+ File.separator + "tmpPhoto.jpg";
				Intent takePictureFromCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(TEMP_PHOTO_PATH)));
				startActivityForResult(takePictureFromCameraIntent, PICK_FROM_CAMERA);
			}
		});
		chooseFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes back one page without calling SetFrameOpa, unlike flipPrevious and the back
				// key.
				flipper.setInAnimation(flip_in_from_left);
				flipper.setOutAnimation(flip_out_to_right);
				flipper.showPrevious();
			}
		});

		buttonGallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The editor is cleared before the picker opens. A cancelled pick gives a non-OK
				// result, which onActivityResult ignores, so nothing is loaded in its place.
				mImageView.Clear();
				getContentIntent = new Intent();
				getContentIntent.setType("image/*");
				getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(getContentIntent,
						getString(R.string.choose_gal)), PICK_FROM_FILE);
			}
		});
	}

	/**
	 * Looks up the MediaStore DATA column for the URI and returns the value from the first row of
	 * the cursor.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, projection, null, null, null);
 		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		// Only RESULT_OK is handled; cancelled or failed pickers change nothing.
 		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_FILE:
				mImageCaptureUri = data.getData();
				mImageView.SetBitmap(decodeFile(mImageCaptureUri));
				break;
			case PICK_FROM_CAMERA:
				String TEMP_PHOTO_PATH = Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "Valentine"
						+ File.separator + "tmpPhoto.jpg";
				// The photo is decoded into a bitmap before the temporary file is deleted, so
				// deleting the file does not affect the editor.
				mImageView.SetBitmap(decodeFile(new File(TEMP_PHOTO_PATH)));

				File file = new File(TEMP_PHOTO_PATH);
				if (file != null) {
					file.delete();
				}
				break;
			case PICK_FROM_FILE_INIT:
				// Only the URI is stored here. returnResult decodes it once a frame has been
				// chosen.
				mImageCaptureUri = data.getData();
				flipper.setInAnimation(flip_in_from_right);
				flipper.setOutAnimation(flip_out_to_left);
				
				flipper.showNext();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Decodes in two passes: the first reads only the size, the second decodes with a power-of-two
	 * inSampleSize that brings the longer side near 1050. For 4000x3000, 1050/4000 = 0.2625,
	 * log(0.2625)/log(0.5) ≈ 1.93 rounds to 2, so scale is 4 and the result is 1000x750.
	 */
	private Bitmap decodeFile(Uri uri) {
		Bitmap b = null;

		int IMAGE_MAX_SIZE=1050;
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			// First decode with inJustDecodeBounds=true to check dimensions
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// A bounds-only decode returns no bitmap but fills outWidth and outHeight. It uses up
			// the stream, which is why the URI is opened a second time for the real decode.
			BitmapFactory.decodeStream(is, null, o);
			is.close();
			int scale = 1;
			// Images of 1050 pixels or less on both sides keep scale 1. A 1500-pixel side gives
			// log(0.7)/log(0.5) ≈ 0.51, which rounds to 1, so scale is 2 and the side becomes 750.
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				scale = (int) Math.pow(2, Math.round(Math.log(IMAGE_MAX_SIZE
						/ (double) Math.max(o.outHeight, o.outWidth))
						/ Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			is = getContentResolver().openInputStream(uri);
			b = BitmapFactory.decodeStream(is, null, o2);
			is.close();
		} catch (IOException e) {
		}
		// Null on an IOException or undecodable data, which SetBitmap ignores.
		if (b==null)
			Toast.makeText(getApplicationContext(), R.string.toast_open_fail, Toast.LENGTH_SHORT).show();
		return b;
	}

	/**
	 * Uses the same two-pass sizing as the Uri version but reads from a file. The camera capture
	 * comes through here.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;

		int IMAGE_MAX_SIZE=1050;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				scale = (int) Math.pow(2, Math.round(Math.log(IMAGE_MAX_SIZE
						/ (double) Math.max(o.outHeight, o.outWidth))
						/ Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);

			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}
		// b stays null after an IOException or when the data cannot be decoded, and the toast is
		// shown in both cases.
		if (b==null)
			Toast.makeText(getApplicationContext(), R.string.toast_open_fail, Toast.LENGTH_SHORT).show();
		return b;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The back key steps through the pages using the current page's id: it finishes on layout_1
	 * and goes back one page on the others, and layout_4 also resets SetFrameOpa(200) as
	 * flipPrevious does. It returns true only for the back key, so the system handles all other
	 * keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int currentPage = flipper.getCurrentView().getId();
			switch (currentPage) {
			case R.id.layout_1:
				finish();
				break;
			case R.id.layout_2:
				flipper.setInAnimation(flip_in_from_left);
				flipper.setOutAnimation(flip_out_to_right);
				flipper.showPrevious();
				break;
			case R.id.layout_3:
				flipper.setInAnimation(flip_in_from_left);
				flipper.setOutAnimation(flip_out_to_right);
				flipper.showPrevious();
				break;
			case R.id.layout_4:
				flipper.setInAnimation(flip_in_from_left);
				flipper.setOutAnimation(flip_out_to_right);
				flipper.showPrevious();
				mImageView.SetFrameOpa(200);
				break;

			default:

				break;
			}
			 handled = true;
		}
		return  handled;
	}
	/**
	 * The first parameter is the URL and the second is the file name under Valentine/Downloads.
	 * doInBackground runs off the UI thread; onPreExecute, onProgressUpdate and onPostExecute run
	 * on it and drive the dialog.
	 */
	public class DownloadFile extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... url) {

			// Inverted convention: null means success, and "fail" is returned for any exception.
			String s = "fail";
			File downloads = new File(Environment.getExternalStorageDirectory() + File.separator
					+ "Valentine" + File.separator + "Downloads");
			try {
				URL url1 = new URL(url[0]);
				String name = url[1];
				URLConnection connection = url1.openConnection();
				connection.connect();
				// getContentLength returns -1 when the server sends no length. onProgressUpdate
				// then computes (int)(-1/1024f), which is 0.
				int lengthOfFile = connection.getContentLength();
				// openStream opens its own connection, so the earlier connection is used only to
				// read the length.
				InputStream input = new BufferedInputStream(url1.openStream());
				downloads.mkdirs();
				OutputStream output = new FileOutputStream(
						Environment.getExternalStorageDirectory()
								+ File.separator + "Valentine"
								+ File.separator + "Downloads"
								+ File.separator + name);
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {

					total += count;
					// Sends the byte total so far and the full length; onProgressUpdate turns both
					// into kilobytes.
					publishProgress((int) total, lengthOfFile);
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				// Success returns null, and onPostExecute treats null as the signal to apply the
				// frame.
				return null;

			} catch (Exception e) {
				// A partial frame is removed, so the next tap downloads it again.
				new File(downloads, url[1]).delete();
			}

			return s;

		}

		protected void onPreExecute() {
			mDownloadProgressDialog.show();
			mDownloadProgressDialog.setProgress(0);

		}

		protected void onProgressUpdate(Integer... args) {
			// Both values are in kilobytes: a 204800-byte file gives a max of 200, and 51200 bytes
			// received shows as 50.
			mDownloadProgressDialog.setMax((int) ((args[1]) / 1024f));
			mDownloadProgressDialog.setProgress((int) ((args[0]) / 1024f));

		}

		protected void onPostExecute(String res) {
			// hide keeps the dialog object, and the next onPreExecute shows it again.
			mDownloadProgressDialog.hide();

			if (res==null) {
				
				// Applies the frame that was just downloaded, which also moves to the editing
				// page, the same as a tap on a frame that is already present.
				returnResult();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.net_error), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}
}
