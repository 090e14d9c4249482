/*
 * Shows a decoy "force close" message, in one of two modes chosen by the EXTRAS_TUTORIAL extra. In
 * tutorial mode it uses its own layout with a showcase overlay on the OK button, and a long press
 * returns RESULT_OK. Otherwise it shows a non-cancelable dialog whose OK press opens the home
 * screen, while a long press finishes this activity.
 */
package com.teltato.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.targets.ViewTarget;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class ActivityDialogFakeCover extends Activity {
	public final static String EXTRAS_TUTORIAL = "extras_tutorial";
	/**
	 * Set once in onCreate; it decides the dialog text, whether the dialog can be cancelled, and
	 * what Back does.
	 */
	private boolean mIsTutorial = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().hasExtra(EXTRAS_TUTORIAL)){
			mIsTutorial = true;
			setContentView(R.layout.activity_dialog_fake_cover);
			TextView textView = (TextView)findViewById(R.id.fakeContent);
			// The app name fills the format placeholder in the decoy message.
			textView.setText(String.format(getString(R.string.dialog_force_close_sum), getString(R.string.app_name)));
			final Button button = (Button)findViewById(R.id.btnOk);
			ShowcaseView.ConfigOptions options = new ShowcaseView.ConfigOptions();
			// Touches outside the highlighted button don't dismiss the overlay.
			options.hideOnClickOutside = false;
			ShowcaseView.insertShowcaseView(new ViewTarget(R.id.btnOk,this), this, R.string.tutorial, R.string.tutorial_fake_cover,options);
			button.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					setResult(RESULT_OK);
					finish();
					return false;
				}
			});
		}else{
			mIsTutorial = false;
			showDialogForceClose();
		}

	}
	/**
	 * Show dialog force close application
	 */
	@SuppressWarnings("deprecation")
	private void showDialogForceClose() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View view = inflater.inflate(R.layout.view_fake_cover, null);
		TextView fakeContent = (TextView)view.findViewById(R.id.fakeContent);
		if(mIsTutorial){
			fakeContent.setText(getString(R.string.tutorial_fake_cover));
		}else{
			fakeContent.setText(String.format(getString(R.string.dialog_force_close_sum), getString(R.string.app_name)));
		}
		Button button = (Button)view.findViewById(R.id.btnOk);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent home = new Intent();
				home.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(home);
			}
		});
		// A long press finishes this activity, while a short press only opens the home screen and
		// leaves it in place.
		button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				finish();
				return false;
			}
		});

		Context contextThemeWrapper = new ContextThemeWrapper(this, android.support.v7.appcompat.R.style.Theme_AppCompat);
		AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
		builder.setView(view);
		// A cancel, possible only when the dialog is cancelable, also finishes the activity.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		if(!mIsTutorial){
			builder.setCancelable(false);
		}
		builder.show();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In tutorial mode Back finishes the activity; otherwise it opens the home screen, and
			// in both cases the key is consumed.
			if(mIsTutorial){
				finish();
			}else{
				Intent home = new Intent();
				home.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(home);
			}
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


}
