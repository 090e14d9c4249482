package com.teltato.gallery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class MyApplicationFragment extends Fragment implements View.OnClickListener{

	private Button mBtnGetIt, mBtnGetItLockdown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters on the layout's root element are not
		// applied against the container.
		View view = inflater.inflate(R.layout.fragment_my_application, null);
		mBtnGetIt = (Button) view.findViewById(R.id.btnGetIt);
		mBtnGetItLockdown = (Button) view.findViewById(R.id.btnGetItLockdown);

		mBtnGetIt.setOnClickListener(this);
		mBtnGetItLockdown.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGetItLockdown:
			/* Click button get it */
			Uri uriLockdown = Uri.parse("market://details?id=appplus.mobi.lockdownpro");
			Intent goToMarketLockdown = new Intent(Intent.ACTION_VIEW, uriLockdown);
			// If no installed app handles market URIs, the exception is swallowed and the click
			// does nothing.
			try {
				getActivity().startActivity(goToMarketLockdown);
			} catch (ActivityNotFoundException e) {}
			break;
			
		case R.id.btnGetIt:
			/* Click button get it */
			Uri uri = Uri.parse("market://details?id=mobi.appplus.calculator.plus");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				getActivity().startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {}
			break;
		}
	}
}
