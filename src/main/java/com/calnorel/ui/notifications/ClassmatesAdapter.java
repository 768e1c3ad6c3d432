/*
 * Shows classmates as list rows, each with a display name, a profile picture and a message button.
 * getView inflates a row only when no recycled view is passed in, and otherwise reuses the holder
 * stored in that view's tag. Tapping a row's message button opens NewMessageFragment through
 * SbMainActivity, with the tapped classmate serialized into the bundle under "USER".
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.R;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

import java.util.List;

public class ClassmatesAdapter extends ArrayAdapter<UserDisplay> {
	private static final String TAG = ClassmatesAdapter.class.getSimpleName();
	/**
	 * Kept for the click listener, which needs it to read a string resource and to reach the
	 * activity that swaps fragments.
	 */
	private Context context;

	public ClassmatesAdapter(Context context, List<UserDisplay> items) {
		// Resource id 0 is passed because getView always inflates its own row layout and never
		// uses the base class's default view creation.
		super(context, 0, items);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		UserDisplay classmate = getItem(position);

		ClassmatesViewHolder holder;
		if (convertView == null) {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
					R.layout.listview_item_notifications_classmates, parent, false);
			holder = ClassmatesViewHolder.create(layout);
			// Storing the holder in the row's tag lets a recycled row skip all three findViewById
			// lookups.
			layout.setTag(holder);
		} else {
			holder = (ClassmatesViewHolder) convertView.getTag();
		}

		// Lookup view for data population
		if (classmate != null) {

			holder.textViewTitle.setText(classmate.getDisplayName());

			// The emptiness test is on getPicLink, but the loaded URL comes from
			// getPicLinkWithOnboardingDefaultValue; with no link, the bundled empty-profile
			// drawable is shown instead.
			if (!StringUtils.isNullOrEmpty(classmate.getPicLink())) {
				ImageLoader.getInstance().displayImage(
						classmate.getPicLinkWithOnboardingDefaultValue(), holder.imageView);
				holder.imageView.setTag(true);
			} else {
				holder.imageView.setImageResource(R.drawable.empty_profile);
			}
		}

		// Both views are made visible on every bind, because a recycled row keeps whatever
		// visibility it had before.
		holder.imageView.setVisibility(View.VISIBLE);
		holder.imageMessageButton.setVisibility(View.VISIBLE);
		holder.imageMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The classmate is read again at click time from the captured position, not taken
				// from the variable used while binding.
				UserDisplay classmate = getItem(position);

				NavigationItem newMessageItem = new NavigationItem(NewMessageFragment.class,
						context.getString(R.string.newmessage_placeholder));
				newMessageItem.setAddToBackStack(true);
				Bundle b = new Bundle();
				b.putSerializable("USER", classmate);
				newMessageItem.setBundle(b);
				// Only SbMainActivity can replace the fragment; with any other context the tap is
				// logged as an error and nothing opens.
				if (context instanceof SbMainActivity) {
					((SbMainActivity) context).replaceFragment(newMessageItem);
				} else {
					Log.e(TAG, "Classmate message context: " + context);
				}
			}
		});
		// Return the completed view to render on screen
		return holder.rootView;
	}

	/**
	 * Caches a row's child views so they are found once per inflated row.
	 */
	static class ClassmatesViewHolder {

		public final RelativeLayout rootView;
		public final TextView textViewTitle;
		public final ImageView imageView;
		public final ImageView imageMessageButton;

		private ClassmatesViewHolder(RelativeLayout rootView, TextView textViewTitle,
				ImageView imageView, ImageView imageMessageButton) {
			this.rootView = rootView;
			this.textViewTitle = textViewTitle;
			this.imageView = imageView;
			this.imageMessageButton = imageMessageButton;
		}

		/**
		 * Finds the title, picture and message button by id inside the given row.
		 */
		public static ClassmatesViewHolder create(RelativeLayout rootView) {
			TextView textViewTitle = (TextView) rootView.findViewById(R.id.text);
			ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
			ImageView imageMessageButton = (ImageView) rootView.findViewById(R.id.imageMessageButton);
			return new ClassmatesViewHolder(rootView, textViewTitle, imageView, imageMessageButton);
		}
	}

}
