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

import com.sb.data.client.search.InterestSearchResult;
import com.calnorel.R;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Interest rows each show a name, a user count and a checkbox whose state comes from
 * chosenClassIdList.
 */
public class OnboardInterestsRecycAdapter extends RecyclerView.Adapter<OnboardInterestsRecycAdapter.ViewHolder>{
    private static final String TAG = "OnboardInterestsRecycAdapter";
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;
    Context mContext;

    /**
     * Entries match interests by position, and a non-empty entry marks the row checked. Binding
     * reads it without a size check, so it needs an entry for every interest position.
     */
    List<String> chosenClassIdList; // Holds the identifier for classes that user checked
    private List<InterestSearchResult> popOrSearchedInterests; // Holds the list of InterestSearchResult objects passed in from call
    private String person = "";
    private String people = "";
    private String thisClassStr = "";

    // Create view holder reference for footer
    private ViewHolder footerViewHolder;

    private List<View> footers = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    OnItemClickListener mItemClickListener;

    // Viewholder for both footer and normal items
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // All viewholder variables declared here
        public RelativeLayout placeHolder;
        public LinearLayout placeNameHolder;

        // Class Card Views
        public TextView placeName;
        public TextView placeNum; // for number of people using class
        public CheckBox checkBox; // checkbox for user to choose

        public ViewHolder(View itemView) {
            super(itemView);
            // Base Class Views
            placeHolder = (RelativeLayout) itemView.findViewById(R.id.mainHolder);
            placeName = (TextView) itemView.findViewById(R.id.placeName);
            placeNum = (TextView) itemView.findViewById(R.id.placeName2);
            placeNameHolder = (LinearLayout) itemView.findViewById(R.id.placeNameHolder);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);

            // A non-clickable checkbox does not take the touch, so taps reach placeHolder. The
            // checked state then changes only through binding.
            checkBox.setClickable(false);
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
     * Constructor for main data adapter that holds the dataset for the recycler view
     * @param popOrSearchedInterests List of InterestSearchResult objects that are used to populate the recyc view
     */
    public OnboardInterestsRecycAdapter(List<InterestSearchResult> popOrSearchedInterests, List<String> chosenClassIdList,
                                        String person, String people){
        this.popOrSearchedInterests = popOrSearchedInterests;
        this.chosenClassIdList = chosenClassIdList;
        this.person = person;
        this.people = people;
    }

    /**
     * Sets only mContext. The interest and chosen lists stay null, yet counting and binding both
     * read them.
     */
    public OnboardInterestsRecycAdapter(Context context){
        this.mContext = context;
    }


    /**
     * Creates viewholders for the footer and item view types.
     * Inflates XML for each viewholder that is created
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_FOOTER) {
            Log.d(TAG, "Logging: onCreateViewHolder TYPE_FOOTER "+TYPE_FOOTER);
            // Create new viewholder that inflates new XML
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyc_footer_item_add, parent, false);
            footerViewHolder = new ViewHolder(view);
            return footerViewHolder;
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyc_item_onboard, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Binds an interest item, or a footer for positions past the end of the interest list
     * */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (i >= popOrSearchedInterests.size()) {
            // Retrieves the view saved inside the footer list
            prepareHeaderFooterOnly(viewHolder, footers.get(i - popOrSearchedInterests.size()));
            return;
        }

        // Add Place information to card using setText
        InterestSearchResult model = popOrSearchedInterests.get(i);
        viewHolder.placeName.setText(model.getFolderName());
        // Only a count of exactly 1 takes the person suffix. Counts of 0 or 5 take people, giving
        // for example 5 followed by the people string.
        if(model.getNumUsers() == 1) {
            viewHolder.placeNum.setText(Integer.toString(model.getNumUsers()) + person);
        } else {
            viewHolder.placeNum.setText(Integer.toString(model.getNumUsers()) + people);
        }

        // Both branches set the state so that a recycled holder does not keep the previous row's
        // check.
        if(!StringUtils.isNullOrEmpty(chosenClassIdList.get(i))) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
    }

    /**
     * New Scrollable Item - TYPE_FOOTER
     * Sets the class name on the footer view whenever a footer is bound
     */
    private void prepareHeaderFooterOnly( final ViewHolder viewHolder, View view) {
        final TextView classNameTxtVw = (TextView) view.findViewById(R.id.class_name_tv); // Get class name text view ID
        // A null or empty thisClassStr leaves whatever text the footer already shows.
        if(classNameTxtVw != null && !StringUtils.isNullOrEmpty(thisClassStr)) {
            classNameTxtVw.setText(thisClassStr);
        }
    }


    /**
     * Returns the dataset size
     * @return The interest list size
     */
    @Override
    public int getItemCount() {
        return popOrSearchedInterests.size();
    }


    /**
     * Returns the view type based on the position in the recyc view
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        if(position >= popOrSearchedInterests.size()) { // Positions past the interest list are footers
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }


    /**
     * Adds a footer (TYPE_FOOTER) to the end of the list
     * @param footer contains the xml view object that is used inside recyc adapter
     * @param thisClassName the class name shown in the footer
     */
    public void addFooter(View footer, String thisClassName){
        // Adding a view that is already a footer is ignored and leaves thisClassStr unchanged.
        if(!footers.contains(footer)){
            this.thisClassStr = thisClassName;
            footers.add(footer);
            // The new footer takes the last position after the interests. With 5 interests and no
            // earlier footers, that is position 5.
            notifyItemInserted(popOrSearchedInterests.size() + footers.size() -1);
        }
    }


    /**
     * Removes a footer (TYPE_FOOTER) from the list and detaches its view from its parent
     * @param footer contains the xml view object that is used inside recyc adapter
     */
    public void removeFooter(View footer){
        if(footers.contains(footer)){
            // The position is read before removal, because indexOf returns -1 once the footer is
            // gone.
            notifyItemRemoved(popOrSearchedInterests.size() + footers.indexOf(footer));
            footers.remove(footer);
            // Detaching the view lets it be added to a layout again later.
            if(footer.getParent() != null) {
                ((ViewGroup)footer.getParent()).removeView(footer);
            }
        }
    }


    /**
     * Sets the listener that receives the click events of the viewholders
     * @param itemClickListener
     */
    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

}
