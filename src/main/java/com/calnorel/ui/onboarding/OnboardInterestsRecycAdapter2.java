package com.calnorel.ui.onboarding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.search.InterestSearchResult;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Interest rows come first, then footer rows, and getItemCount counts both. Positions past
 * classesList.size() index into footers.
 */
public class OnboardInterestsRecycAdapter2 extends RecyclerView.Adapter<OnboardInterestsRecycAdapter2.HeaderFooterViewHolder>{
    private static final String TAG = "OnboardInterestsRecycAdapter2";
    public static final int TYPE_HEADER = 111;
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;
    Context mContext;

    private List<InterestSearchResult> classesList; // Holds the list of InterestSearchResult objects passed in from call
    /**
     * Entries match interests by position and may be fewer than the interests. A missing or empty
     * entry leaves the row unchecked.
     */
    List<String> chosenClassIdList;
    private String person;
    private String people;
    private String thisClassStr = "";
    private List<String> instrList;
    private String instructorColonStr;
    /**
     * All holders share this field. Every holder constructor and every footer bind overwrites it,
     * so it points at the latest one, or is null when that layout has no class_name view.
     */
    private EditText classNameEdtTxtVw;
    private UserTypeEnum userType;

    // Create view holder reference for footer
    private HeaderFooterViewHolder footerViewHolder;

    private List<View> footers = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    private OnItemClickListener mItemClickListener;

    // Viewholder for both footer and normal items
    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // All viewholder variables declared here

        public RelativeLayout placeHolder;

        // Class Card Views
        public CheckBox checkBox;
        public TextView classNameTv;
        public Button placeBtn;
        public LinearLayout mainLayout;
        public RelativeLayout unExpandedHolder;
        public TextView placeName;
        public TextView placeNum;
        public TextView addClassText;
        public Button nextBtn;
        public TextView classTypeTxtVw;
        public LinearLayout mSupportingTextView2;

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            // Base Class Views
            placeHolder = (RelativeLayout) itemView.findViewById(R.id.mainHolder);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            classNameTv = (TextView) itemView.findViewById(R.id.class_name_tv);
            placeBtn = (Button) itemView.findViewById(R.id.placeBtn);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            unExpandedHolder = (RelativeLayout) itemView.findViewById(R.id.un_expanded_holder);

            classNameEdtTxtVw = (EditText) itemView.findViewById(R.id.class_name);
            placeName = (TextView) itemView.findViewById(R.id.placeName);
            placeNum = (TextView) itemView.findViewById(R.id.placeName2);

            addClassText = (TextView) itemView.findViewById(R.id.add_class_txtv);
            nextBtn = (Button) itemView.findViewById(R.id.next_btn);
            classTypeTxtVw = (TextView) itemView.findViewById(R.id.class_type);
            mSupportingTextView2 = (LinearLayout) itemView.findViewById(R.id.expanded_lay);

            // This listener is set for both layouts, so both must contain mainHolder.
            placeHolder.setOnClickListener(this);

            // The footer layout may have no item_checkbox, so this is skipped there.
            if(checkBox != null) {
                checkBox.setClickable(false);
            }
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
     * @param classesList List of InterestSearchResult objects that are used to populate the recyc view
     */
    public OnboardInterestsRecycAdapter2(List<InterestSearchResult> classesList, List<String> chosenClassIdList,
                                         String person, String people){
        this.classesList = classesList;
        this.chosenClassIdList = chosenClassIdList;
        this.person = person;
        this.people = people;
    }

    /**
     * Sets only mContext. The interest and chosen lists stay null, yet counting and binding both
     * read them.
     */
    public OnboardInterestsRecycAdapter2(Context context){
        this.mContext = context;
    }


    /**
     * Creates viewholders for the footer and item view types.
     * Inflates XML for each viewholder that is created
     */
    @Override
    public HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_FOOTER) { // When called for each footer when a user clicks 'Add New Class'
            // Create new viewholder that inflates new XML
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyc_footer_item_add, parent, false);
            footerViewHolder = new HeaderFooterViewHolder(view);
            return footerViewHolder;
        }

        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyc_item_onboard, parent, false);
        return new HeaderFooterViewHolder(view);
    }


    /**
     * Binds an interest item, or a footer for positions past the end of the interest list
     * */
    @Override
    public void onBindViewHolder(HeaderFooterViewHolder viewHolder, int i) {
        if (i >= classesList.size()) { // When called for each footer when a user clicks 'Add New Class'
            // Retrieves the view saved inside the footer list
            prepareHeaderFooterOnly(viewHolder, footers.get(i - classesList.size()));
            return;
        }

        // Add Place information to card using setText
        InterestSearchResult model = classesList.get(i);
        viewHolder.placeName.setText(model.getFolderName());
        if(model.getNumUsers() == 1) {
            viewHolder.placeNum.setText(Integer.toString(model.getNumUsers()) + person);
        } else {
            viewHolder.placeNum.setText(Integer.toString(model.getNumUsers()) + people);
        }

        // The size check lets chosenClassIdList be shorter than classesList. Positions past its
        // end show unchecked.
        if(i < chosenClassIdList.size() && !StringUtils.isNullOrEmpty(chosenClassIdList.get(i))) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
    }

    /**
     * New Scrollable Item - TYPE_FOOTER
     * Method to update the viewholder with values whenever each new footer scrolls in
     * Grabs a view inside the list of views defined by 'footers' and fills in the class name
     */
    private void prepareHeaderFooterOnly( final HeaderFooterViewHolder viewHolder, View view) {
        // Text goes to this holder's own class_name_tv. The footer view from the list is only
        // searched for its edit text and button; it is never added to the holder.
        final TextView classNameTxtVw = viewHolder.classNameTv; // Class name text view of the viewholder
        classNameEdtTxtVw = (EditText) view.findViewById(R.id.class_name); // Get class name edit text view ID
        TextView addClassTxtv = (TextView) view.findViewById(R.id.add_class_txtv); // Get add new class text view ID
        final Button nextBtn = (Button) view.findViewById(R.id.next_btn);
        if(classNameTxtVw != null && !StringUtils.isNullOrEmpty(thisClassStr)) {
            classNameTxtVw.setText(thisClassStr);
        }
        // Filling needs both the holder's label and the footer's edit text. When thisClassStr is
        // empty, both show the add_new_class string.
        if(classNameTxtVw != null && classNameEdtTxtVw != null) {
            if(!StringUtils.isNullOrEmpty(thisClassStr)) {
                classNameTxtVw.setText(thisClassStr);
                classNameEdtTxtVw.setText(thisClassStr);
                // When thisClassStr is set, the footer view must also contain next_btn.
                nextBtn.setBackgroundResource(R.drawable.btn_bg_bluelight_drkblue);
            } else {
                // mContext is not set by the list constructor, so use the footer view's context
                Context context = mContext != null ? mContext : view.getContext();
                classNameTxtVw.setText(context.getString(R.string.add_new_class));
                classNameEdtTxtVw.setText(context.getString(R.string.add_new_class));
            }
        }
    }


    /**
     * Returns the dataset size
     * @return The interest list size plus the number of footers
     */
    @Override
    public int getItemCount() {
        return classesList.size() + footers.size();
    }


    /**
     * Returns the view type based on the position in the recyc view
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        if(position >= classesList.size()) { // Positions past the interest list are footers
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
            // The new footer takes the last position. With 4 interests and no earlier footers,
            // that is position 4.
            notifyItemInserted(classesList.size() + footers.size() -1);
        }
    }


    /**
     * Removes a footer (TYPE_FOOTER) from the list and detaches its view from its parent
     * @param footer contains the xml view object that is used inside recyc adapter
     */
    public void removeFooter(View footer){
        if(footers.contains(footer)){
            // The position is read before removal, because indexOf returns -1 once the footer is
            // gone. With 4 interests, the second footer is position 5.
            notifyItemRemoved(classesList.size() + footers.indexOf(footer));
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
