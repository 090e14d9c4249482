package com.teltato.gallery;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.preference.BooleanPref;
import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.Camera;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.util.Random;

public class QuickRecord extends Activity {

	private DbHelper mDbHelper;
	public  Camera camera;
	
	@Override
	protected void onStart() {
		super.onStart();
		mDbHelper  = DbHelper.getInstance(getApplicationContext());
		
		if (camera == null) onClickMenuRecord();
	}
	
	/**
	 * Start Record in app
	 */
	private void onClickMenuRecord() {
		camera = new Camera(this);
		camera.startRecord(camera.getPathHiddenCam());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11) {
			boolean showToast = BooleanPref.getPreference(getApplicationContext(),"showToastCame", true);
			
			/* If camera is successful. */
			if (resultCode == Activity.RESULT_OK) {
				
				/* Save the recorded video as hidden media. */
				resultCamera();
				
				if(showToast)
					Toast.makeText(getApplicationContext(), String.format(getString(R.string.toast_camera),getString(R.string.hidden_camera)), Toast.LENGTH_SHORT).show();
			} 
			//When record is not success.
			else 
			{
				if(showToast)
					Toast.makeText(getApplicationContext(), getString(R.string.record_video_failed), Toast.LENGTH_SHORT).show();
			}
		} 
		
		finish();
	}
	
	/**
	 * Result when camera is successful.
	 */
	public void resultCamera() 
	{
		//Create variable for path photo stock.
		String pathMediaStock = camera.pathCamera() + camera.getNamePhoto();
		
		//Create variable for path photo hidden.
		String pathMediaHidden = camera.getCurrentFile().getAbsolutePath();
		File file = new File(pathMediaHidden);
				
		//Create variable for photo name.
		String nameMedia = camera.getNamePhoto();
		
		//Create variable for path album.
		String pathAlbum = camera.getPathHiddenCam();
		String nameAlbum = getString(R.string.hidden_camera);
		
		//Create variable for id image.
		long idMedia =  new Random().nextLong();
		
		/** Insert to database media */
		ModelMedia modelMedia = new ModelMedia();
		modelMedia.setPathMediaStock(pathMediaStock);
		
		modelMedia.setIdMedia(idMedia);
		modelMedia.setDate(String.valueOf(System.currentTimeMillis()));
		modelMedia.setNameMedia(nameMedia);
		modelMedia.setTypeMedia(2);
		modelMedia.setVideo(true);
		
		/** Delete last video in system. */
		camera.deleteLastVideo();

		
		pathMediaHidden = pathMediaHidden + ".GlusV";
		File newFile  = new File(pathMediaHidden);
		// A failed rename keeps the video under its first name, and that path is stored.
		if (!file.renameTo(newFile)) {
			pathMediaHidden = file.getAbsolutePath();
		}
		
		modelMedia.setPathMediaHidden(pathMediaHidden);
		
		ModelAlbum modelAlbum = new ModelAlbum();
		modelAlbum.setPathAlbum(pathAlbum);
		modelAlbum.setNameAlbum(nameAlbum);
		long idAlbum ;
		/** Check exits album. */
		if (mDbHelper.checkExistsAlbum(nameAlbum)) 
		{
			idAlbum = mDbHelper.getIdAlbumByNameAlbum(nameAlbum);
			modelAlbum.setIdAlbum(idAlbum);
		}
		else
		{
			idAlbum = new Random().nextLong();
			modelAlbum.setIdAlbum(idAlbum);
			int typeStorage = Integer.parseInt(StringPref.getPreference(this, "storage", "1"));
			modelAlbum.setTypeStorage(typeStorage);
			mDbHelper.insertAlbum(modelAlbum);
		}
		modelMedia.setIdAlbum(idAlbum);
		mDbHelper.insertMedia(modelMedia);	
		sendBroadcastNameAlbumHidden(nameAlbum);
	}
	
	private void sendBroadcastNameAlbumHidden(String nameAlbum) {
		Intent intent = new Intent();
		intent.setAction("action_send_name_album_to_hidden");
		intent.putExtra("key_name_album_hidden",nameAlbum);
		sendBroadcast(intent);
	}
}
