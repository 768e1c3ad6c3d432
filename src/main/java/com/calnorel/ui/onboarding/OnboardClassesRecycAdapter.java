package com.calnorel.ui.onboarding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class rows come first, then footer rows. Positions below classesList.size() are classes; the
 * rest index into footers in insertion order.
 */
public class OnboardClassesRecycAdapter extends RecyclerView.Adapter<OnboardClassesRecycAdapter.HeaderFooterViewHolder>{
    private static final String TAG = "OnboardClassesRecycAdapter";
    /**
     * These view type values only need to differ from each other. getItemViewType never returns
     * TYPE_HEADER.
     */
    public static final int TYPE_HEADER = 111;
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;
    Context mContext;

    private List<FamilyDisplay> classesList; // Holds the list of FamilyDisplay objects passed in from call
    private List<String> instrList;
    private String people="";
    private String addClass="";
    private String thisClassStr="";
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
        void onCheckImgClick(ImageView view, Button placeBtn, int position);
    }
    OnItemClickListener mItemClickListener;

    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // All viewholder variables declared here
        public LinearLayout mainLayout;
        public RelativeLayout placeHolder;
        public RelativeLayout unExpandedHolder;
        public TextView locationField;
        public ImageView imgCheckbox;
        public TextView placeName;
        public Button placeBtn;
        public CheckBox placeImage;

        public LinearLayout mSupportingTextView2;
        public TextView addClassText;
        public TextView classTypeTxtVw;
        public Button nextBtn;

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            imgCheckbox = (ImageView) itemView.findViewById(R.id.img_checkbox);
            placeBtn = (Button) itemView.findViewById(R.id.placeBtn);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            unExpandedHolder = (RelativeLayout) itemView.findViewById(R.id.un_expanded_holder);

            classNameEdtTxtVw = (EditText) itemView.findViewById(R.id.class_name);
            placeName = (TextView) itemView.findViewById(R.id.placeName);
            addClassText = (TextView) itemView.findViewById(R.id.add_class_txtv);
            nextBtn = (Button) itemView.findViewById(R.id.next_btn);
            classTypeTxtVw = (TextView) itemView.findViewById(R.id.class_type);
            mSupportingTextView2 = (LinearLayout) itemView.findViewById(R.id.expanded_lay);

            // This listener is set for every layout, so all three inflated layouts must contain
            // main_layout.
            mainLayout.setOnClickListener(this);

            // Only the footer layout is expected to contain un_expanded_holder. Item layouts take
            // the other branch, so they must contain img_checkbox.
            if(unExpandedHolder != null) {
                mSupportingTextView2.setOnClickListener(this);
                nextBtn.setOnClickListener(this);
                classTypeTxtVw.setOnClickListener(this);
                classTypeTxtVw.setTag("classTypeTxtVw");
            } else {
                imgCheckbox.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // Of the views wired above, only imgCheckbox is an ImageView. Every other click
                // reports the whole row, not the clicked view.
                if(view instanceof ImageView) {
                    mItemClickListener.onCheckImgClick((ImageView) view, placeBtn, getPosition());
                } else {
                    mItemClickListener.onItemClick(itemView, getPosition());
                }
            }
        }
    }

    /**
     * Constructor for main data adapter that holds the dataset for the recycler view
     * @param classesList List of FamilyDisplay objects that are used to populate the recyc view
     */
    public OnboardClassesRecycAdapter(List<FamilyDisplay> classesList, List<String> instrList, String people, String addClass, String instructorColonStr, UserTypeEnum userType){
        this.classesList = classesList;
        this.instrList = instrList;
        this.people = people;
        this.addClass = addClass;
        this.instructorColonStr = instructorColonStr;
        this.userType = userType;
    }

    /**
     * Sets only mContext. The data lists and userType stay null, yet counting and binding both
     * read the lists.
     */
    public OnboardClassesRecycAdapter(Context context){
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_class_add_new, parent, false);
            // Keeps the most recently created footer holder.
            footerViewHolder = new HeaderFooterViewHolder(view);
            return footerViewHolder;
        }
        View view;
        // Teachers get their own item layout. Any other userType, or null, uses the default one.
        if(userType == UserTypeEnum.TEACHER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_onboard_class_teacher, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_onboard_class, parent, false);
        }
        return new HeaderFooterViewHolder(view);
    }


    /**
     * Binds a class item, or a footer for positions past the end of the class list
     * */
    @Override
    public void onBindViewHolder(HeaderFooterViewHolder viewHolder, int position) {
        if (position >= classesList.size()) { // When called for each footer when a user clicks 'Add New Class'
            // Retrieves the view saved inside the footer list and places it into the viewholder
            prepareHeaderFooterOnly(viewHolder, footers.get(position - classesList.size()));
            return;
        }
        FamilyDisplay model = classesList.get(position);
        viewHolder.placeName.setText(StringUtils.titleCaseSkipAlphNum(model.getFullName()));

        // instrList is matched by position and may be shorter than classesList. A missing or empty
        // entry shows placeBtn; a filled one shows the check image.
        if(position < instrList.size() && !StringUtils.isNullOrEmpty(instrList.get(position))) {
            viewHolder.placeBtn.setVisibility(View.GONE);
            viewHolder.imgCheckbox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.placeBtn.setVisibility(View.VISIBLE);
            viewHolder.imgCheckbox.setVisibility(View.GONE);
        }
    }

    /**
     * New Scrollable Item - TYPE_FOOTER
     * Method to update the viewholder with values whenever each new footer scrolls in
     * Grabs a view inside the list of views defined by 'footers' and sets it to the viewholder
     */
    private void prepareHeaderFooterOnly( final HeaderFooterViewHolder viewHolder, View view) {
        final TextView classNameTxtVw = (TextView) view.findViewById(R.id.class_name_tv); // Get class name text view ID
        classNameEdtTxtVw = (EditText) view.findViewById(R.id.class_name); // Get class name edit text view ID
        TextView addClassTxtv = (TextView) view.findViewById(R.id.add_class_txtv); // Get add new class text view ID
        final Button nextBtn = (Button) view.findViewById(R.id.next_btn);
        // The text is filled in and the watcher attached only on the first bind of this footer
        // view, so later binds keep what the user typed.
        final boolean firstBind = view.getTag(R.id.class_name) == null;

        // All footers share one thisClassStr, the name passed to the most recent successful
        // addFooter.
        if(firstBind && classNameTxtVw != null && classNameEdtTxtVw != null) {
            if(!StringUtils.isNullOrEmpty(thisClassStr)) {
                classNameTxtVw.setText(thisClassStr);
                classNameEdtTxtVw.setText(thisClassStr);
                nextBtn.setBackgroundResource(R.drawable.btn_bg_bluelight_drkblue);
                nextBtn.setEnabled(true);
            } else {
                classNameTxtVw.setText(addClass);
                classNameEdtTxtVw.setText(addClass);
            }
        }

        // The watcher is attached after the text is filled in above, so that setText does not
        // run afterTextChanged.
        if(firstBind) {
            classNameEdtTxtVw.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    classNameTxtVw.setText(editable);
                    nextBtn.setBackgroundResource(R.drawable.btn_bg_bluelight_drkblue);
                    nextBtn.setEnabled(true);
                }
            });
            view.setTag(R.id.class_name, Boolean.TRUE);
        }
        // Clicks on next report the position of the holder this footer is bound to.
        nextBtn.setOnClickListener(viewHolder);
        // ViewGroup.addView throws if the view still has a parent. Clearing this holder first
        // detaches the footer when the same holder binds it again; no other holder may still
        // contain it.
        viewHolder.unExpandedHolder.removeAllViews();
        viewHolder.unExpandedHolder.addView(view);
    }


    /**
     * Returns the dataset size
     * @return The class list size plus the number of footers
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
        if(position >= classesList.size()) { // Positions past the class list are footers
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
            // The new footer takes the last position. With 3 classes and no earlier footers, that
            // is position 3.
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
            // gone. With 3 classes, the second footer is position 4.
            notifyItemRemoved(classesList.size() + footers.indexOf(footer));
            footers.remove(footer);
            // Detaching the view lets it be added to a holder again later.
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
