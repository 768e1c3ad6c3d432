/*
 * Adapts a list of GroupUserProfile entries to two-line list rows. The first line shows the
 * profile's unique title and the second its group's name. Row views are reused through a
 * ViewHolder kept in each view's tag.
 */
package com.calnorel.ui.classmate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sb.data.client.network.structure.GroupUserProfile;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

public class ClassAdapter extends ArrayAdapter<GroupUserProfile> {

    public ClassAdapter(Context context,
                        List<GroupUserProfile> objects) {
        super(context, R.layout.listview_item_classmate_class, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated and its two TextViews are looked up once and cached in the tag.
        // Recycled rows reuse the cached holder without searching the view tree again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.listview_item_classmate_class,
                    null);
            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GroupUserProfile groupProfile = getItem(position);
        // Text is set when a value is present; an empty title or group name clears the row's
        // current text.
        if (!StringUtils.isNullOrEmpty(groupProfile.getUniqueTitle())) {
            viewHolder.name.setText(groupProfile.getUniqueTitle());
        } else {
            viewHolder.name.setText("");
        }
        // getGroup() must be non-null for every item, or this line throws.
        if (!StringUtils.isNullOrEmpty(groupProfile.getGroup().getName())) {
            viewHolder.instructorName.setText(groupProfile.getGroup().getName());
        } else {
            viewHolder.instructorName.setText("");
        }

        return viewHolder.rootView;
    }


    /**
     * Holds the row root and its text1/text2 views so getView avoids repeated findViewById calls;
     * instructorName is filled with the group's name.
     */
    private static class ViewHolder {
        public final View rootView;
        public final TextView name;
        public final TextView instructorName;

        private ViewHolder(View rootView, TextView name, TextView instructorName) {
            this.rootView = rootView;
            this.name = name;
            this.instructorName = instructorName;
        }

        public static ViewHolder create(View rootView) {
            TextView name = (TextView) rootView.findViewById(android.R.id.text1);
            TextView instructorName = (TextView) rootView.findViewById(android.R.id.text2);
            return new ViewHolder(rootView, name, instructorName);
        }
    }
}
