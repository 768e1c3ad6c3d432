/*
 * Lists suggested classes; each row shows a title-cased name and either an instructor line with a
 * check image or a member count with a button. The choice per row comes from instrList, indexed
 * like classesList: a non-empty entry at the row's position picks the instructor form.
 * onCreateViewHolder picks one of three layouts from userType and mIsOnboarding, and the holder
 * reads mIsOnboarding again to decide the type of main_layout. Taps on an ImageView go to
 * onCheckImgClick with the row's button, and other taps go to onItemClick.
 */
package com.calnorel.ui.onboarding;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

public class OnboardSuggClassesRecycAdapter extends RecyclerView.Adapter<OnboardSuggClassesRecycAdapter.ViewHolder> {

    private static final String TAG = OnboardSuggClassesRecycAdapter.class.getSimpleName();

    ///////////////////////////////////////////////////////////////////////////
    // Define the listener interface
    ///////////////////////////////////////////////////////////////////////////

    public interface OnItemClickListener {

        void onItemClick(View itemView, int position);

        /**
         * Gets the tapped image together with that row's placeBtn and the holder's position.
         */
        void onCheckImgClick(ImageView checkImg, Button placeBtn, int position);

    }

    Context mContext;

    private List<FamilyDisplay> classesList;

    private List<String> instrList;

    /**
     * Appended directly after the size with no separator, e.g. 24 and " people" give "24 people".
     */
    String people;

    /**
     * Prefixed directly to the instructor name, with no separator added.
     */
    String instructorColonStr;

    private boolean mIsOnboarding = false;

    /**
     * Set only by the UserTypeEnum constructor and left null by the others, so those never select
     * the teacher layout.
     */
    private UserTypeEnum userType;

    ///////////////////////////////////////////////////////////////////////////
    // Store a member variable for the listener
    ///////////////////////////////////////////////////////////////////////////
    OnItemClickListener mItemClickListener;

    ///////////////////////////////////////////////////////////////////////////
    // Provide a suitable constructor (depends on the kind of dataset)
    ///////////////////////////////////////////////////////////////////////////
    public OnboardSuggClassesRecycAdapter(Context context) {
        // Sets only the context; classesList and instrList stay null, so counting or binding rows
        // needs one of the other constructors.
        mContext = context;
    }

    /**
     * Does not set mContext or userType; mIsOnboarding here picks the orig layout and a
     * LinearLayout main_layout.
     */
    public OnboardSuggClassesRecycAdapter(List<FamilyDisplay> classesList, List<String> instrList, String people,
                                          String instructorColonStr, boolean mIsOnboarding) {
        Log.d(TAG, "Logging: instrList " + instrList);
        this.classesList = classesList;
        this.instrList = instrList;
        this.people = people;
        this.instructorColonStr = instructorColonStr;
        this.mIsOnboarding = mIsOnboarding;
    }

    /**
     * Does not set mContext and leaves mIsOnboarding false, so the holder always treats
     * main_layout as a ConstraintLayout, the teacher layout included.
     */
    public OnboardSuggClassesRecycAdapter(List<FamilyDisplay> classesList, List<String> instrList, String people,
                                          String instructorColonStr, UserTypeEnum type) {

        this.classesList = classesList;
        this.instrList = instrList;
        this.people = people;
        this.instructorColonStr = instructorColonStr;
        this.userType = type;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    ///////////////////////////////////////////////////////////////////////////
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ConstraintLayout placeHolder;

        public LinearLayout placeHolder2;

        public TextView placeName;

        public TextView placeNum;

        public Button placeBtn;

        public ImageView imgCheckbox;

        public ViewHolder(View v) {
            super(v);
            // The cast must match the inflated layout: the orig layout's main_layout is read as a
            // LinearLayout, and the other two layouts' as a ConstraintLayout. Only the non-null
            // one gets the click listener.
            if (mIsOnboarding) {
                placeHolder2 = (LinearLayout) v.findViewById(R.id.main_layout);
            } else {
                placeHolder = (ConstraintLayout) v.findViewById(R.id.main_layout);
            }
            placeName = (TextView) v.findViewById(R.id.placeName);
            placeNum = (TextView) v.findViewById(R.id.placeName2);
            placeBtn = (Button) v.findViewById(R.id.placeBtn);
            imgCheckbox = (ImageView) v.findViewById(R.id.img_checkbox);

            if (placeHolder != null) {
                placeHolder.setOnClickListener(this);
            }
            if (placeHolder2 != null) {
                placeHolder2.setOnClickListener(this);
            }
            // Every layout needs img_checkbox, since it is wired without a null check.
            imgCheckbox.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // Any ImageView tap takes the check branch; since only the main layout and the
                // image are wired, every other tap comes from the main layout.
                if (view instanceof ImageView) {
                    mItemClickListener.onCheckImgClick((ImageView)view, placeBtn, getPosition());
                } else {
                    mItemClickListener.onItemClick(itemView, getPosition());
                }
            }
        }
    }

///////////////////////////////////////////////////////////////////////////
// Create new views (invoked by the layout manager)
///////////////////////////////////////////////////////////////////////////

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        // Teacher is tested first, but mIsOnboarding is never true together with a TEACHER
        // userType, because each comes from a different constructor.
        if (userType == UserTypeEnum.TEACHER) { // Teacher Role
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyc_item_onboard_sugg_class_teacher, parent, false);
        } else if (mIsOnboarding) {
            v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyc_item_onboard_sugg_class_orig, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyc_item_onboard_sugg_class, parent, false);
        }

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

///////////////////////////////////////////////////////////////////////////
// Replace the contents of a view (invoked by the layout manager)
///////////////////////////////////////////////////////////////////////////

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FamilyDisplay networkDisp = classesList.get(position);

        holder.placeName.setText(StringUtils.titleCaseSkipAlphNum(networkDisp.getFullName()));

        // instrList may be shorter than classesList: rows past its end, and rows with a null or
        // empty entry, fall back to the member count. E.g. with instrList ["", "X"], row 1 shows
        // the instructor, and rows 0, 2 and onward show counts.
        if (position < instrList.size() && !StringUtils.isNullOrEmpty(instrList.get(position))) {

            // Overriding Display of students human icon and num, with instructor
            holder.placeNum.setText(instructorColonStr + instrList.get(position));

            // INVISIBLE keeps the button's space in the layout, whereas the other branch removes
            // the check image with GONE.
            holder.placeBtn.setVisibility(View.INVISIBLE);

            holder.imgCheckbox.setVisibility(View.VISIBLE);

        } else {
            holder.placeNum.setText(Integer.toString(networkDisp.getSize()) + people);

            holder.placeBtn.setVisibility(View.VISIBLE);

            holder.imgCheckbox.setVisibility(View.GONE);

        }
    }

///////////////////////////////////////////////////////////////////////////
// Return the size of your dataset (invoked by the layout manager)
///////////////////////////////////////////////////////////////////////////

    @Override
    public int getItemCount() {
        // The row count follows classesList alone; instrList entries beyond it are not shown.
        return classesList.size();
    }

    public void setOnItemClickListener(final OnboardSuggClassesRecycAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
