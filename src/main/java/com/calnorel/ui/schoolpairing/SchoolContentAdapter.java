/*
 * Builds the rows of a school-picker list from a list of NetworkNode entries, choosing a layout
 * and binding per node row type: an "add school" action, an "adding school" message, a school
 * entry or a section header. The constructor fills a country lookup table once, and getView uses
 * it when building the location text of school rows. updateContent swaps the backing list and
 * refreshes the list view, and the two-argument form also stores the school name shown in the
 * add-school row. Clicks on school rows go to the hosting SelectSchoolActivity, while the
 * add-school row starts NewSchoolRequestActivity for a result.
 */
package com.calnorel.ui.schoolpairing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sb.data.client.network.NetworkSubTypeEnum;
import com.calnorel.R;
import com.calnorel.keyconstant.Results;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SchoolContentAdapter extends BaseAdapter {
    private final static String TAG = "SchoolContentAdapter";
    /**
     * Maps a country's display name to its code, filled once in the constructor from the countries
     * string array.
     */
    final private Map<String, String> countryMap;
    private final Context context;
    /**
     * Starts as an empty list so getCount returns 0 before updateContent is first called.
     */
    private ArrayList<NetworkNode> content = new ArrayList<NetworkNode> ();
    private boolean includeClickListener;
    /**
     * Shown in the add-school row label and passed as an extra when that row is clicked; it stays
     * null until the two-argument updateContent sets it.
     */
    private String schoolName;


    public SchoolContentAdapter(Context context) {
        this.context = context;
        countryMap = new HashMap<String, String> ();

        // Each entry must hold a code and a name separated by '|', such as "FR|France", which
        // gives the entry France to FR; an entry without '|' throws when index 1 is read, and a
        // repeated name keeps the last code.
        final String [] countries = context.getResources().getStringArray(R.array.countries);
        for (String country : countries) {
            // The pipe is escaped because String.split takes a regular expression, in which a bare
            // '|' would mean alternation.
            final String countryCode = country.split("\\|")[0];
            final String countryName = country.split("\\|")[1];
            countryMap.put(countryName, countryCode);
        }
    }

    public int getCount() {
        return content.size();
    }

    public Object getItem(int position) {
        return content.get(position);
    }

    public long getItemId(int position) {
        // The node key's int id is widened to long to meet the adapter contract.
        return (long) content.get(position).getKey().getId();
    }

    public View getView(final int position, View convertView, final ViewGroup rowParent) {
        if (content == null || position > content.size() - 1) {
            Log.e(TAG, "position not in content?");
        }


        final NetworkNode networkNode = content.get(position);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        switch (networkNode.getRowType()) {
            case ACTION_ADD_SCHOOL:

                // A recycled view is reused only when its tag holds the same row type, because
                // each row type has its own layout; otherwise a fresh view is inflated and tagged
                // with its row type.
                if (convertView == null || (NetworkNode.RowType) convertView.getTag() != NetworkNode.RowType.ACTION_ADD_SCHOOL ) {
                    v = li.inflate(R.layout.listview_item_school_simple, null);
                    v.setTag(networkNode.getRowType());
                } else {
                    v = convertView;
                }

                TextView actionAddSchoolTv = (TextView) v.findViewById(R.id.folder_name);
                FontUtils.setTypeface(v, R.id.folder_name, R.string.font_light);
                actionAddSchoolTv.setText(String.format(context.getString(R.string.add_school_label_fmt), schoolName));
                // The click handler casts the clicked view's context to Activity so that the
                // result of NewSchoolRequestActivity comes back under the NEW_SCHOOL_REQUEST code.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("SCHOOL_NAME", schoolName);
                        intent.setClass(context, NewSchoolRequestActivity.class);
                        ((Activity)v.getContext()).startActivityForResult(intent, Results.NEW_SCHOOL_REQUEST);
                    }
                });

                break;
            case HEADER_ADDING_SCHOOL:

                if (convertView == null || (NetworkNode.RowType) convertView.getTag() != NetworkNode.RowType.HEADER_ADDING_SCHOOL ) {
                    v = li.inflate(R.layout.listview_item_school_simple, null);
                    v.setTag(networkNode.getRowType());
                } else {
                    v = convertView;
                }
                TextView headerAddingSchoolTv = (TextView) v.findViewById(R.id.folder_name);

                headerAddingSchoolTv.setText(context.getString(R.string.adding_school_message));

                break;
            case NODE:

                if (convertView == null || (NetworkNode.RowType) convertView.getTag() != NetworkNode.RowType.NODE ) {
                    v = li.inflate(R.layout.listview_item_school_location, null);
                    v.setTag(networkNode.getRowType());
                } else {
                    v = convertView;
                }

                TextView trv = (TextView) v.findViewById(R.id.school_choice_tv);

                trv.setText(networkNode.getName());

                TextView tInfo = (TextView) v.findViewById(R.id.textview_school_info);

                // Only UNIVERSITY and HIGH_SCHOOL get their own labels; any other subtype falls
                // through to the "unknown" type label.
                NetworkSubTypeEnum subType = networkNode.getNetworkSubType();
                String typeName;
                switch (subType) {
                    case UNIVERSITY:
                        typeName = context.getString(R.string.type_university);
                        break;
                    case HIGH_SCHOOL:
                        typeName = context.getString(R.string.type_highschool);
                        break;
                    default:
                        typeName = context.getString(R.string.type_unknown);
                }
                String countryString = networkNode.getCountry();
                // The country code is compared ignoring case, so "us" and "US" both give the state
                // form, for example the formatted state followed by ", USA".
                if (countryString != null && countryString.equalsIgnoreCase("US")) {
                    String stateName = String.format(context.getString(R.string.state_fmt), networkNode.getState());
                    countryString = stateName + ", USA";
                } else {
                    final String countryName = countryMap.get(networkNode.getCountry());
                    countryString = String.format(context.getString(R.string.country_fmt), countryName);
                }

                // The location and type texts are joined with three spaces, for example the
                // formatted country text, then "   ", then the university label.
                final String infoString = String.format("%s   %s", countryString, typeName );
                tInfo.setText(infoString);

                // The row view is captured here so the click handler can pass the row itself, not
                // the view that was clicked, to the activity.
                final View positionView = v;
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean isHighSchool = networkNode.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL ? true : false;
                        // The host context must be a SelectSchoolActivity, since the cast below
                        // fails for any other context type.
                        int schoolId = networkNode.getKey().getId();
                        ((SelectSchoolActivity) context).schoolListChoice(position,
                                positionView, rowParent, schoolId, isHighSchool, networkNode);
                    }

                });



                break;
            default:
                // Rows of any other type fall to this branch and use the section-header layout,
                // showing the node's name in a thin italic font.
                if (convertView == null || (NetworkNode.RowType) convertView.getTag() != NetworkNode.RowType.HEADER) {
                    v = li.inflate(R.layout.listview_row_head_section, null);
                    v.setTag(networkNode.getRowType());
                } else {
                    v = convertView;
                }

                TextView ht = (TextView) v.findViewById(R.id.title);
                FontUtils.setTypeface(v, R.id.title, R.string.font_thinitalic);

                ht.setText(networkNode.getName());


        }

        return v;
    }

    public void updateContent(ArrayList<NetworkNode> content, String schoolName) {
        updateContent(content);
        this.schoolName = schoolName;
    }

    public void updateContent(ArrayList<NetworkNode> content) {
        this.content = content;
        notifyDataSetChanged();
    }

    public boolean isIncludeClickListener() {
        return includeClickListener;
    }

    public void setIncludeClickListener(boolean includeClickListener) {
        this.includeClickListener = includeClickListener;
    }

}
