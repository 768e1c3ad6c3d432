/*
 * Fills one list row per user with the user's display name and picture. getView builds a row and
 * its ViewHolder only when no recycled view is given; otherwise it reads the holder back from the
 * view's tag, so every row this adapter returns carries that tag. Pictures go through the shared
 * ImageLoader, and a bundled drawable is shown when the user has no picture link.
 */
package com.calnorel.ui.network.classmates;

import android.content.Context;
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
import com.calnorel.util.StringUtils;

import java.util.List;

public class ClassmatesAdapter extends ArrayAdapter<UserDisplay> {

	public ClassmatesAdapter(Context context, List<UserDisplay> users) {
		super(context, R.layout.listview_item_classmate, users);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			// The row is inflated with a null parent, so it gets no layout params from the list at
			// inflation time.
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.listview_item_classmate, null);
			holder = ViewHolder.create(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserDisplay userDisplay = getItem(position);

		holder.name.setText(userDisplay.getDisplayName());

		// The check is made on getPicLink, but the URL displayed comes from
		// getPicLinkWithOnboardingDefaultValue.
		if (StringUtils.isNullOrEmpty(userDisplay.getPicLink()) == false) {
			ImageLoader.getInstance().displayImage(userDisplay.getPicLinkWithOnboardingDefaultValue(), holder.imageViewClassmate);
		} else {
			// Fallback picture from the app's drawable resources
			ImageLoader.getInstance().displayImage("drawable://2131231020", holder.imageViewClassmate);
		}

		// For a recycled row this is the same view that was passed in as convertView.
		return holder.rootView;
	}

	private static class ViewHolder {

		public final RelativeLayout rootView;
		public final ImageView imageViewClassmate;
		public final TextView name;

		private ViewHolder(RelativeLayout rootView, ImageView imageViewClassmate, TextView name) {
			this.rootView = rootView;
			this.imageViewClassmate = imageViewClassmate;
			this.name = name;
		}

		/**
		 * Looks up the image and name views once per inflated row, so later getView calls on that
		 * row need no findViewById.
		 */
		public static ViewHolder create(RelativeLayout rootView) {
			ImageView imageViewClassmate = (ImageView) rootView.findViewById(R.id.imageview_classmate);
			TextView name = (TextView) rootView.findViewById(R.id.name);

			return new ViewHolder(rootView, imageViewClassmate, name);
		}
	}
}
