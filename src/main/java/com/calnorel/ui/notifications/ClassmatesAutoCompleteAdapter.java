/*
 * Supplies classmate suggestions for an autocomplete field by matching full names against a
 * case-insensitive prefix. The constructor keeps the passed list as classmatesFiltered, the same
 * list object the base adapter displays, and copies it into classmatesAll as the unchanging
 * source. Each Filter from getFilter remembers its last constraint and result, so typing further
 * only narrows the earlier matches. publishResults then overwrites classmatesFiltered in place and
 * redraws the dropdown.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.user.UserDisplay;
import com.calnorel.R;
import com.calnorel.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ClassmatesAutoCompleteAdapter extends ArrayAdapter<UserDisplay> implements Filterable {
	private static final String TAG = ClassmatesAutoCompleteAdapter.class.getSimpleName();
	private List<UserDisplay> classmatesFiltered;
	private List<UserDisplay> classmatesAll;

	public ClassmatesAutoCompleteAdapter(Context context, int resource, List<UserDisplay> items) {
		super(context, resource, items);
		// This is the caller's own list, so clearing and refilling it in publishResults also
		// changes the list the caller holds.
		this.classmatesFiltered = items;
		// A separate copy, so a shorter or different query can always be rebuilt from every
		// classmate.
		this.classmatesAll = new ArrayList<UserDisplay>();
		classmatesAll.addAll(items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getItem reads from the currently filtered list, so positions refer to the matches shown,
		// not to all classmates.
		UserDisplay classmate = this.getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
					R.layout.listview_item_new_message_classmates_autocomplete, parent, false);
			holder = ViewHolder.create(layout);
			layout.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Lookup view for data population
		if (classmate != null) {

			holder.text.setText(classmate.getFullName());

		}

		return holder.rootView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			// Lives inside each Filter object, and getFilter builds a new one on every call, so
			// narrowing state is never shared between filters.
			private CharSequence currentConstraint;
			// Result of the last filtering, only touched on the filtering thread.
			private List<UserDisplay> currentResult = new ArrayList<UserDisplay>();

			@Override
			public String convertResultToString(Object object) {
				// The full name is the text put into the field when a suggestion is chosen.
				return ((UserDisplay) object).getFullName();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null or empty query leaves currentConstraint unchanged and returns results
				// with null values, so the shown list stays as it was.
				if (constraint != null && constraint.length() > 0) {
					Log.d(TAG, "performFiltering: " + constraint.toString());
					String constraintString = constraint.toString().toLowerCase();

					// A longer constraint only narrows the previous result,
					// otherwise the list is rebuilt from all classmates
					if (currentConstraint != null
							&& constraint.toString()
									.startsWith(currentConstraint.toString())) {
						// Example: after "a", typing "an" passes the raw startsWith test, so only
						// entries in currentResult not starting with "an" are dropped. Typing "b"
						// instead rebuilds from classmatesAll. The test compares raw text, so "A"
						// after "a" also rebuilds.
						for (int i = 0; i < currentResult.size(); i++) {
							if (!currentResult.get(i).getFullName().toLowerCase()
									.startsWith(constraintString)) {
								Log.d(TAG, "remove "
										+ currentResult.get(i).getFullName());
								currentResult.remove(i);
								// Removal shifts the next element into slot i, so the index steps
								// back to check that element too.
								i--;
							}
						}
					} else {
						currentResult.clear();
						for (UserDisplay classmate : classmatesAll) {
							if (classmate.getFullName().toLowerCase()
									.startsWith(constraintString)) {
								currentResult.add(classmate);
								Log.d(TAG, "add "
										+ classmate.getFullName());
							}
						}
					}
					currentConstraint = constraint;

					FilterResults filterResults = new FilterResults();
					// A copy is handed out, because currentResult keeps changing on later filter
					// passes.
					filterResults.values = new ArrayList<UserDisplay>(currentResult);
					filterResults.count = currentResult.size();
					return filterResults;
				} else {
					return new FilterResults();
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				Log.d(TAG, "publishResults: " + results);
				// Any result with values replaces the shown list and redraws it, even with no matches.
				if (results != null && results.values != null) {
					// Clearing and adding keep the same list object that the base adapter reads.
					classmatesFiltered.clear();
					classmatesFiltered.addAll((List<UserDisplay>) results.values);
					notifyDataSetChanged();
				}
			}

		};
	}

	private static class ViewHolder {

		public final RelativeLayout rootView;
		public final TextView text;

		private ViewHolder(RelativeLayout rootView, TextView text) {
			this.rootView = rootView;
			this.text = text;
		}

		/**
		 * Looks up the single text view by id once per inflated row.
		 */
		public static ViewHolder create(RelativeLayout v) {
			TextView text = (TextView) v.findViewById(R.id.text);

			return new ViewHolder(v, text);
		}
	}

}
