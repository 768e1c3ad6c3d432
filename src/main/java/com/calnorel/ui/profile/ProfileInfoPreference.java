/*
 * Shows a profile row with name, type, schools, a remote profile image and an optional power
 * creator icon, and opens a dialog to edit first name, last name and user type. init supplies the
 * row data and updates the texts at once if a row view is already bound; onBindView fills
 * everything. On OK, a background task posts the edits with the token to Settings.postDetails.
 * Only on success are the values written to shared preferences, the user type saved, first and
 * last name sent as OneSignal tags, and a ProfileChangeEvent posted. Tapping the image posts a
 * ProfileCreatorEvent.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.onesignal.OneSignal;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.events.ProfileChangeEvent;
import com.calnorel.events.ProfileCreatorEvent;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Settings;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

public class ProfileInfoPreference extends DialogPreference {

	private static final String TAG = ProfileInfoPreference.class.getSimpleName();

	/**
	 * These labels run parallel to userTypeValues. The spinner shows them, and its selected
	 * position indexes that array, so both must keep the same order and length.
	 */
	private static final CharSequence[] userTypeHumanValues = new CharSequence[] {
			"Student", "Teacher", "Lifelong Learner" };

	/**
	 * onBindDialogView preselects the spinner by the stored type's ordinal. The preselection
	 * therefore matches only when these three constants' ordinals are 0, 1 and 2 in this order.
	 */
	private static final UserTypeEnum[] userTypeValues = new UserTypeEnum[] {
			UserTypeEnum.STUDENT, UserTypeEnum.TEACHER,
			UserTypeEnum.NONSTUDENT };

	private EditText firstName;
	private EditText lastName;
	private Spinner userType;
	private Context context;
	private String name;
	private String type;
	private String schools;
	/**
	 * The last bound row view, kept so init can update the texts without waiting for a rebind.
	 */
	private View view;
	/**
	 * Starts null. For an empty URI or a failed load, the display options show empty_profile.
	 */
	private String url;
	// drawable resource id of the pcp icon
	private int icon;
	private String creator_type;

	public ProfileInfoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDialogLayoutResource(R.layout.dialog_profile_user_info);
		setDialogTitle(R.string.profile_dialog_title);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		setDialogIcon(null);
		setLayoutResource(R.layout.preference_row_image);
		// Built once per instance and reused for every image load in onBindView.
		displayImageOptions = ImageUtils.getDefaultDisplayImageOptionsBuilder(false,false)
				.showImageForEmptyUri(R.drawable.empty_profile)
				.showImageOnFail(R.drawable.empty_profile)
				.build();
		url = null;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		this.view = view;

		((TextView) view.findViewById(R.id.name)).setText(name);
		((TextView) view.findViewById(R.id.type)).setText(type);
		((TextView) view.findViewById(R.id.schools)).setText(schools);

		ImageView profileImage = (ImageView) view
				.findViewById(R.id.profile_image);
		profileImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new ProfileCreatorEvent());

			}
		});

		// Loads asynchronously into the image view with the stored options; init's url takes
		// effect only on the next bind.
		ImageLoader.getInstance().displayImage(url, profileImage,
				displayImageOptions);

		// Container for pcp icon image
		ImageView pcpIcon = (ImageView) view.findViewById(R.id.pcp_icon_image);

		// Checks if powercreator role exists
		if (icon > 0) {
			// Any positive resource id shows the icon. An icon of 0, the field default before
			// init, takes the GONE branch.
			pcpIcon.setImageDrawable(getContext().getResources().getDrawable(
					icon));
			pcpIcon.setVisibility(View.VISIBLE);
		}
		// Hides the icon image if icon doesnt exist
		else {
			pcpIcon.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		firstName = (EditText) view
				.findViewById(R.id.dialogProfileUserInfoFirstNameText);
		lastName = (EditText) view
				.findViewById(R.id.dialogProfileUserInfoLastNameText);
		userType = (Spinner) view
				.findViewById(R.id.dialogProfileUserInfoUserTypeSpinner);

		// This preference's own store; names default to empty strings when unset.
		SharedPreferences pref = getSharedPreferences();

		firstName.setText(pref.getString("PROFILE_FIRST_NAME", ""));
		lastName.setText(pref.getString("PROFILE_LAST_NAME", ""));
		ArrayAdapter<CharSequence> userTypeAdapter = new ArrayAdapter<CharSequence>(
				getContext(), android.R.layout.simple_spinner_item,
				userTypeHumanValues);
		userType.setAdapter(userTypeAdapter);

		UserTypeEnum userTypeEnum = PreferenceUtils.getUserType();
		// The enum ordinal is used directly as the spinner position.
		userType.setSelection(userTypeEnum.ordinal());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			// The push tags are sent only after the server save has succeeded.
			new UserInfoSaverTask().execute(null, null);
		}
	}

	private class UserInfoSaverTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... v) {
			// Alternating key and value pairs built on the background thread from the dialog
			// fields. The type is sent as the enum name; for example, position 1 sends "TEACHER".
			String[] params = { "firstName", firstName.getText().toString(),
					"lastName", lastName.getText().toString(), "userType",
					userTypeValues[userType.getSelectedItemPosition()].name() };

			try {
				boolean result = Settings
						.postDetails(PreferenceUtils.getToken(), params);
				return result;
			} catch (SbException e) {
				Log.e(TAG, "Error saving user info.", e);
			}

			// Reached after a caught SbException, so it is treated the same as a refused save.
			return false;
		}

		protected void onPostExecute(Boolean result) {
			// Preferences change only after server success, so a failed save leaves the stored
			// values unchanged.
			if (result) {
				SharedPreferences.Editor editor = getSharedPreferences()
						.edit();
				editor.putString("PROFILE_FIRST_NAME", firstName.getText().toString());
				editor.putString("PROFILE_LAST_NAME", lastName.getText().toString());
				editor.putString("PROFILE_USER_TYPE",
						userTypeValues[userType.getSelectedItemPosition()]
								.name());
				// commit writes synchronously on the main thread before the event is posted.
				editor.commit();
				PreferenceUtils.saveUserType(userTypeValues[userType.getSelectedItemPosition()]);

				OneSignal.sendTag("first_name", firstName.getText().toString());
				OneSignal.sendTag("last_name", lastName.getText().toString());

				// Posted last, so listeners see the updated preferences.
				EventBus.getDefault().post(new ProfileChangeEvent());
			} else {
				Toast.makeText(getContext(), "Could not save profile changes.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Stores the row data. Texts apply immediately if a row is bound; url and icon apply only on
	 * the next onBindView.
	 */
	public void init(String name, String type, String schools, String url,
			int icon, String creator_type) {
		this.name = name;
		this.type = type;
		this.schools = schools;
		this.url = url;
		this.icon = icon;
		this.creator_type = creator_type;
		if (view != null) {
			((TextView) view.findViewById(R.id.name)).setText(name);
			((TextView) view.findViewById(R.id.type)).setText(type);
			((TextView) view.findViewById(R.id.schools)).setText(schools);
		}
	}
	
	/**
	 * Built in the constructor and shared by every image load in onBindView.
	 */
	DisplayImageOptions displayImageOptions;
}
