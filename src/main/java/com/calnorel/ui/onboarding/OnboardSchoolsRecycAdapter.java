/*
 * Displays a list of NetworkDistanceDisplay entries as rows showing a name, a location line and a
 * formatted user count, each with a checkbox. The three-argument constructor stores the list and a
 * parallel integer list of choices, and builds an abbreviation-to-name map from the countries
 * string array. onBindViewHolder then reads the entry at the row's position, formats its location
 * through that map, and checks the box when the parallel entry is zero or more. Taps on a row's
 * container reach the registered OnItemClickListener through the holder, with the holder's
 * position.
 */
package com.calnorel.ui.onboarding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.calnorel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnboardSchoolsRecycAdapter extends RecyclerView.Adapter<OnboardSchoolsRecycAdapter.ViewHolder> {

    ///////////////////////////////////////////////////////////////////////////
    // Define the listener interface
    ///////////////////////////////////////////////////////////////////////////

    public interface OnItemClickListener {
        /**
         * Receives the row's root view, not the tapped child, and the holder's position at the
         * time of the tap.
         */
        void onItemClick(View itemView, int position);

    }

    Context mContext;

    private List<NetworkDistanceDisplay> networkDistanceDisplayList;

    /**
     * Indexed like networkDistanceDisplayList: an entry of 0 or more checks that row's box, and a
     * negative entry clears it. Rows past the end of this list, or all rows when it is null, keep
     * whatever checked state the recycled view already had.
     */
    private ArrayList<Integer> chosenSchoolList;

    /**
     * Maps a country abbreviation (the text after the pipe in each countries entry) to the name
     * before the pipe; it is used for rows outside the US.
     */
    private Map<String, String> countryMap;

    ///////////////////////////////////////////////////////////////////////////
    // Store a member variable for the listener
    ///////////////////////////////////////////////////////////////////////////
    OnboardSchoolsRecycAdapter.OnItemClickListener mItemClickListener;

    ///////////////////////////////////////////////////////////////////////////
    // Provide a suitable constructor (depends on the kind of dataset)
    ///////////////////////////////////////////////////////////////////////////
    public OnboardSchoolsRecycAdapter(Context context) {
        // Sets only the context; the list, the choices and the country map stay null, so binding
        // or counting rows needs the three-argument constructor.
        mContext = context;
    }

    public OnboardSchoolsRecycAdapter(Context context, List<NetworkDistanceDisplay> items, ArrayList<Integer> chosenSchoolList) {
        mContext = context;
        networkDistanceDisplayList = items;
        this.chosenSchoolList = chosenSchoolList;
        countryMap = new HashMap<>();
        String[] countries = context.getResources().getStringArray(R.array.countries);
        for (String country : countries) {
            // The pipe is escaped because split takes a regex. An entry "France|FR" gives the key
            // "FR" and the value "France". An entry with no pipe throws
            // ArrayIndexOutOfBoundsException, and a repeated abbreviation keeps the later name.
            String[] parts = country.split("\\|");
            String val = parts[0];
            String abbrev = parts[1];
            countryMap.put(abbrev, val);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    ///////////////////////////////////////////////////////////////////////////
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout placeHolder;

        public LinearLayout schoolNameHolder;

        public TextView schoolName;

        public TextView schoolInfo;

        public CheckBox placeCheckBox;

        public ViewHolder(View v) {
            super(v);
            placeHolder = (RelativeLayout) v.findViewById(R.id.mainHolder);
            schoolNameHolder = (LinearLayout) v.findViewById(R.id.placeNameHolder);
            schoolName = (TextView) v.findViewById(R.id.placeName);
            schoolInfo = (TextView) v.findViewById(R.id.placeName2);
            placeCheckBox = (CheckBox) v.findViewById(R.id.item_checkbox);
            // Only this container forwards taps; the CheckBox is clickable and handles its own
            // taps, so those do not reach the listener.
            placeHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Create new views (invoked by the layout manager)
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public OnboardSchoolsRecycAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyc_item_onboard, parent, false);

        OnboardSchoolsRecycAdapter.ViewHolder vh = new OnboardSchoolsRecycAdapter.ViewHolder(v);
        return vh;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Replace the contents of a view (invoked by the layout manager)
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Positions map straight onto the list with no offset, since this adapter has no header or
        // footer rows.
        NetworkDistanceDisplay networkDisp = networkDistanceDisplayList.get(position);

        holder.schoolName.setText(networkDisp.getName());

        String schoolTypeStr;
        switch (networkDisp.getSubType()) {
            case UNIVERSITY:
                schoolTypeStr = mContext.getString( R.string.type_university);
                break;
            case HIGH_SCHOOL:
                schoolTypeStr = mContext.getString( R.string.type_highschool);
                break;
            default:
                schoolTypeStr = mContext.getString( R.string.type_unknown);
        }

        // State/Country
        String locStr;
        // The comparison ignores case, so "us" also takes the state branch; a null country goes to
        // the else branch.
        if (networkDisp.getCountry() != null && networkDisp.getCountry().equalsIgnoreCase("US")) {
            locStr = String.format(mContext.getString(R.string.state_fmt), networkDisp.getState())
                    + ", USA";
        } else {
            // An abbreviation missing from countryMap, or a null country, yields a null name,
            // which is passed to country_fmt unchanged.
            String countryName = countryMap.get(networkDisp.getCountry());
            locStr = String.format(mContext.getString(R.string.country_fmt), countryName);
        }

        // Groups digits in threes, e.g. 1234567 becomes 1,234,567 under a locale whose grouping
        // separator is a comma; the pattern has no fraction part.
        DecimalFormat formatter = new DecimalFormat("###,###,###");

        // Builds "<location> • <count> <students_only>", where the bullet is U+2022.
        String schoolTypeInfoStr = locStr + " \u2022 " + formatter.format(networkDisp.getUsers())
                + " " + mContext.getString( R.string.students_only);
        holder.schoolInfo.setText(schoolTypeInfoStr);

        if (chosenSchoolList != null && position < chosenSchoolList.size()) {
            if (chosenSchoolList.get(position) >= 0) {
                holder.placeCheckBox.setChecked(true);
            } else {
                holder.placeCheckBox.setChecked(false);
            }
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // Return the size of your dataset (invoked by the layout manager)
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public int getItemCount() {
        return networkDistanceDisplayList.size();
    }

    public void setOnItemClickListener(final OnboardSchoolsRecycAdapter.OnItemClickListener mItemClickListener) {
        // Holders read this field at tap time, so setting it after rows exist still takes effect
        // for those rows.
        this.mItemClickListener = mItemClickListener;
    }

}
