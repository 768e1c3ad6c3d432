/*
 * Shows version information in a dialog. It inflates a layout, loads an image from the
 * version_info_url string into it through ImageLoader, and builds an AlertDialog with that view, a
 * title and an OK button with no click handler.
 */
package com.calnorel.ui.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnorel.R;
import com.calnorel.ui.dialog.SbDialogFragment;

public class VersionInfoPreference extends SbDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflated with a null root because the dialog supplies the parent when the view is set.
		View v = getActivity().getLayoutInflater().inflate(R.layout.preference_version_info, null);
		ImageView image = (ImageView) v.findViewById(R.id.image);
		// The load is asynchronous, so the dialog can appear before the image arrives.
		ImageLoader.getInstance().displayImage(getString(R.string.version_info_url), image);

		builder.setView(v);
		builder.setPositiveButton(R.string.ok, null);
		builder.setTitle(getString(R.string.version_info_title));

		return (builder.create());
	}

}
