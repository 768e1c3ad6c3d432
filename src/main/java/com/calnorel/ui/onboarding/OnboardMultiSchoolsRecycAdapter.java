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

import com.calnorel.R;
import com.calnorel.ui.schoolpairing.NetworkNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recyc view adapter for the onboarding page allowing user to select multiple schools
 * Determines how to display the network nodes in the recycler view
 */
public class OnboardMultiSchoolsRecycAdapter extends RecyclerView.Adapter<OnboardMultiSchoolsRecycAdapter.ViewHolder>{
    Context mContext;

    private List<NetworkNode> networkNodeList; // Holds the list of Network Nodes passed in from call
    private ArrayList<Integer> chosenSchoolList;
    private Map<String,String> countryMap; // Country code to country name, built from the countries array

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    OnItemClickListener mItemClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout placeHolder;
        public LinearLayout schoolNameHolder;
        public TextView schoolName;
        public TextView schoolInfo;
        public CheckBox placeCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            placeHolder = (RelativeLayout) itemView.findViewById(R.id.mainHolder);
            schoolNameHolder = (LinearLayout) itemView.findViewById(R.id.placeNameHolder);
            schoolName = (TextView) itemView.findViewById(R.id.placeName);
            schoolInfo = (TextView) itemView.findViewById(R.id.placeName2);
            placeCheckBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            // Clicks report the whole row view and its adapter position.
            placeHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }


    /**
     * Sets only mContext. networkNodeList and countryMap stay null, yet counting and binding read
     * the list.
     */
    public OnboardMultiSchoolsRecycAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Constructor for main data adapter that holds the dataset for the recycler view
     * @param networkNodeList List of Network Node objects that are used to populate the recyc view
     */
    public OnboardMultiSchoolsRecycAdapter(Context context, List<NetworkNode> networkNodeList, ArrayList<Integer> chosenSchoolList){
        this.mContext = context;
        this.networkNodeList = networkNodeList;
        this.chosenSchoolList = chosenSchoolList;
        // Build a map of the country array
        countryMap = new HashMap<String, String>();
        // Each entry must have the form name|code.
        String[] countries = mContext.getResources().getStringArray(R.array.countries);
        for (final String country : countries) {
            // The pipe is escaped because split takes a regex, in which a bare | matches the empty
            // string. For example, "Name|XX" gives key XX with value Name. An entry without | has
            // no index 1 and throws.
            String[] nameAndCode = country.split("\\|");
            String CountryName = nameAndCode[0];
            String CountryCode = nameAndCode[1]; // Build map with Key of Country Code and Value of Country Name
            // If a code repeats, the name from the later entry replaces the earlier one.
            countryMap.put(CountryCode, CountryName);
        }
    }


    /**
     * Creates the viewholder for each item.
     * Inflates XML for each viewholder that is created
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the item layout using the parent's context
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyc_item_onboard, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Ties each view within previously inflated item with the data for that view
     * @param viewHolder
     * @param i - index of the corresponding NetworkNode in the dataset
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        NetworkNode networkNode = networkNodeList.get(i); // Finds the specific item in the object list to init the text view
        viewHolder.schoolName.setText(networkNode.getName());
        // Every bind sets the checkbox from the row's flag in the chosen school list (1 chosen, -1
        // not), so a recycled holder never shows the previous row's check.
        viewHolder.placeCheckBox.setChecked(chosenSchoolList != null && i < chosenSchoolList.size() && chosenSchoolList.get(i) >= 0);
    }


    /**
     * Returns the dataset size
     * @return
     */
    @Override
    public int getItemCount() {
        return networkNodeList.size();
    }


    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


}
