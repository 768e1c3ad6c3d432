/*
 * Shows a school search list made of header views, then NetworkNode results, then footer views,
 * where a footer carries a form for adding a new school. Headers and footers are caller-supplied
 * Views registered through addHeader/addFooter. onBindViewHolder detects their positions, and
 * prepareHeaderFooterOnly moves each View into the holder's un_expanded_holder container, while
 * result rows are filled like plain search items. footerStringArgList is state shared between
 * caller and adapter: index 0 holds the typed school name, kept current by a TextWatcher, and
 * indexes 1 to 3 supply the label, type and location texts. Holder taps are routed by the tapped
 * view to one of the four listener callbacks, and the Next callback reads the adapter-wide
 * schoolNameEdtTxtVw.
 */
package com.calnorel.ui.onboarding;

import android.content.Context;
import android.content.ServiceConnection;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sb.data.client.geographic.CountryDisplay;
import com.sb.data.client.geographic.StateDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.calnorel.R;
import com.calnorel.service.location.SchoolService;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnboardSchoolsSearchRecycAdapter extends RecyclerView.Adapter<OnboardSchoolsSearchRecycAdapter.HeaderFooterViewHolder> {

    private static final String TAG = OnboardSchoolsSearchRecycAdapter.class.getSimpleName();

    ///////////////////////////////////////////////////////////////////////////
    // Define the listener interface
    ///////////////////////////////////////////////////////////////////////////

    public interface OnItemClickListener {
        /**
         * Fallback for taps that match none of the other three branches, such as taps on the main
         * layout.
         */
        void onItemClick(View itemView, int position);

        void onNewSchoolTypeTxtVw(TextView schoolTypeTxtVw, LinearLayout mSupportingTextView2, int position);

        void onNewSchoolLocTxtVw(TextView stateCountryTv, LinearLayout mSupportingTextView2, int position);

        /**
         * Receives the current text of the EditText bound last and of this holder's
         * state_country_name view.
         */
        void onNewSchoolNextBtn(View itemView, LinearLayout mSupportingTextView2, int position,
                                CharSequence schoolName, CharSequence stateOrCountryTvTxt);
    }

    Context mContext;

    private List<NetworkNode> items;

    /**
     * Needs at least four entries whenever a header or footer is bound: 0 is the school name (both
     * read and written), 1 the add-school label, 2 the school type text and 3 the state or country
     * text.
     */
    private ArrayList<String> footerStringArgList;

    private Map<String, String> countryMap;

    private boolean mIsOnboarding = false;

    private HeaderFooterViewHolder footerViewHolder;

    ///////////////////////////////////////////////////////////////////////////
    // Store a member variable for the listener
    ///////////////////////////////////////////////////////////////////////////
    OnboardSchoolsSearchRecycAdapter.OnItemClickListener mItemClickListener;


    /**
     * getItemViewType returns TYPE_FOOTER for footer positions and TYPE_ITEM for all others,
     * header positions included, so headers are hosted in search item holders.
     */
    public static final int TYPE_HEADER = 111;
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;

    private enum SchoolType {
        US_COLLEGE(R.string.us_college),
        US_HIGHSCHOOL(R.string.us_highschool),
        INTL_COLLEGE(R.string.intl_college),
        INTL_HIGHSCHOOL(R.string.intl_highschool);

        private final int resourceId;
        SchoolType(int resourceId) {
            this.resourceId = resourceId;
        }
        public int getStringId() {
            return resourceId;
        }
    }
    private SchoolType schoolType = SchoolType.US_COLLEGE;
    /**
     * Read by the Next button branch of every holder, so a tap sends whatever this EditText holds
     * at that moment.
     */
    private EditText schoolNameEdtTxtVw;
    /**
     * Keeps one watcher per EditText: rebinding the same EditText swaps out its previous watcher
     * instead of stacking another.
     */
    private final Map<EditText, TextWatcher> nameWatchers = new HashMap<>();
    private CountryDisplay country = null;
    private StateDisplay state = null;
    private boolean mIsState = true;
    private NetworkSubTypeEnum typeEnum = null;
    private String countryAbbrev = null;
    private String stateAbbrev = null;
    private Spinner spinnerLoc;
    private Spinner spinnerType;
    private TextView schoolTypeField;


    private ServiceConnection schoolConnection;
    private SchoolService schoolService;
    private ArrayAdapter adapter;
    private ArrayAdapter adapterLoc;
    private ArrayList<CountryDisplay> countries;
    private ArrayList<StateDisplay> states;
    private ArrayList<String> countryNames;
    private ArrayList<String> stateNames;
    private String thisSchoolStr = "";

    /**
     * Caller-owned Views shown before the results; each one is reparented into a holder when it is
     * bound.
     */
    List<View> headers = new ArrayList<>();
    /**
     * Shown after the results; footer index i maps to adapter position headers.size() +
     * items.size() + i.
     */
    List<View> footers = new ArrayList<>();


///////////////////////////////////////////////////////////////////////////
// Provide a suitable constructor (depends on the kind of dataset)
///////////////////////////////////////////////////////////////////////////
    public OnboardSchoolsSearchRecycAdapter(Context context) {
        // Leaves items and footerStringArgList null, so counting or binding rows needs the
        // three-argument constructor.
        mContext = context;

    }

    public OnboardSchoolsSearchRecycAdapter(Context context, List<NetworkNode> items, ArrayList<String> footerStringArgList) {
        mContext = context;
        this.items = items;
        this.footerStringArgList = footerStringArgList;
        countryMap = new HashMap<>();
        String[] countries = context.getResources().getStringArray(R.array.countries);
        for (String country : countries) {
            // Each countries entry is split on the escaped pipe into name and abbreviation; the
            // map is keyed by the abbreviation, and an entry without a pipe throws.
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
    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout mainLayout;

        public RelativeLayout unExpandedHolder;

        public TextView placeName;

        public TextView placeNum;

        public CheckBox placeImage;

        public TextView addSchoolText;

        public Button nextBtn;

        public TextView schoolTypeTxtVw;

        public TextView stateOrCountryTv;

        // Expanded Holder
        public LinearLayout mSupportingTextView2;

        /**
         * Serves both the footer layout and the search item layout; any view that a layout lacks
         * comes back null from findViewById.
         */
        public HeaderFooterViewHolder(View v) {
            super(v);
            mainLayout = (LinearLayout) v.findViewById(R.id.main_layout);
            unExpandedHolder = (RelativeLayout) v.findViewById(R.id.un_expanded_holder);
            // This writes the adapter-wide field, not a holder field. A new holder sets it only
            // while it is still null; prepareHeaderFooterOnly overwrites it on every bind, so it
            // refers to the EditText bound last.
            if (schoolNameEdtTxtVw == null) {
                schoolNameEdtTxtVw = (EditText) v.findViewById(R.id.school_name);
            }

            placeName = (TextView) v.findViewById(R.id.placeName);
            placeNum = (TextView) v.findViewById(R.id.placeName2);
            addSchoolText = (TextView) v.findViewById(R.id.add_school_txtv);
            nextBtn = (Button) v.findViewById(R.id.next_btn);
            schoolTypeTxtVw = (TextView) v.findViewById(R.id.school_type);
            stateOrCountryTv = (TextView) v.findViewById(R.id.state_country_name);

            mSupportingTextView2 = (LinearLayout) v.findViewById(R.id.expanded_lay);

            // Click Listeners
            mainLayout.setOnClickListener(this);
            // When un_expanded_holder is present, the expanded pane, the Next button, and the type
            // and location views are taken to exist too, since they are wired without null checks.
            if (unExpandedHolder != null) {
                mSupportingTextView2.setOnClickListener(this);
                nextBtn.setOnClickListener(this);
                schoolTypeTxtVw.setOnClickListener(this);
                schoolTypeTxtVw.setTag("schoolTypeTxtVw");
                stateOrCountryTv.setOnClickListener(this);
            }
        }

        /**
         * Branches are tried in order: any Button counts as Next, then views are matched by id
         * rather than by instance. Because of the id match, the type and location views inside an
         * attached header or footer View, which share those ids, reach their callbacks through
         * this holder. Nothing happens when no listener is set, and Next is also ignored while
         * schoolNameEdtTxtVw is null.
         */
        @Override
        public void onClick(View itemView) {
            if (mItemClickListener != null) {
                if (itemView instanceof Button) {
                    Log.d(TAG, "Logging: nextBtn onClick schoolName" + schoolNameEdtTxtVw);
                    if (schoolNameEdtTxtVw != null) {
                        mItemClickListener.onNewSchoolNextBtn(itemView, mSupportingTextView2, getPosition(), schoolNameEdtTxtVw.getText(), stateOrCountryTv.getText());
                    }
                } else if (schoolTypeTxtVw != null && itemView.getId() == schoolTypeTxtVw.getId()) {
                    mItemClickListener.onNewSchoolTypeTxtVw((TextView)itemView, mSupportingTextView2, getPosition());
                } else if (stateOrCountryTv != null && itemView.getId() == stateOrCountryTv.getId()) {
                    mItemClickListener.onNewSchoolLocTxtVw((TextView)itemView, mSupportingTextView2, getPosition());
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
    public HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        // The view type comes from getItemViewType, so this footer check relies on the same
        // headers.size() + items.size() boundary.
        if (viewType == TYPE_FOOTER) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyc_item_school_add_new, parent, false);
            // The most recently created footer holder is kept.
            footerViewHolder = new HeaderFooterViewHolder(v);
            return footerViewHolder;
        } else {
            // every other view type uses the search item layout
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyc_item_school_search, parent, false);
            HeaderFooterViewHolder vh = new HeaderFooterViewHolder(v);
            return vh;
        }
    }

///////////////////////////////////////////////////////////////////////////
// Replace the contents of a view (invoked by the layout manager)
///////////////////////////////////////////////////////////////////////////
    @Override
    public void onBindViewHolder(HeaderFooterViewHolder holder, int position) {
            // Adjust position to subtract headers
            if (position < headers.size()) {
                // Header rows bind only the header View and skip item formatting; a position
                // inside the headers indexes headers directly, e.g. position 1 shows
                // headers.get(1).
                prepareHeaderFooterOnly(holder, headers.get(position));
                return;
            }
            else if (position >=  headers.size() + items.size()) {
                // The footer index is the position minus the header and item counts: with 2
                // headers and 5 items, position 7 binds footers.get(0).
                prepareHeaderFooterOnly( holder, footers.get(position - items.size() - headers.size() ) )  ;
                return;
            }
            else {
                // With 2 headers, adapter position 3 becomes item index 1.
                position = position - headers.size(); // shift for header before bind, this won't affect layout manager
            }

        NetworkNode networkNode = items.get(position);

        holder.placeName.setText(networkNode.getName());

        String schoolTypeStr;
        switch (networkNode.getNetworkSubType()) {
            case UNIVERSITY:
                schoolTypeStr = mContext.getString(R.string.type_university);
                break;
            case HIGH_SCHOOL:
                schoolTypeStr = mContext.getString(R.string.type_highschool);
                break;
            default:
                schoolTypeStr = mContext.getString(R.string.type_unknown);
        }

        // State/Country
        String locStr;
        // Uses the same location rule as the plain school list: US in any case uses state_fmt plus
        // ", USA". Other codes are resolved through countryMap, and an unknown or null code passes
        // a null name to country_fmt.
        if (networkNode.getCountry() != null && networkNode.getCountry().equalsIgnoreCase("US")) {
            locStr = String.format(mContext.getString(R.string.state_fmt), networkNode.getState())
                    + ", USA";
        } else {
            String countryName = countryMap.get(networkNode.getCountry());
            locStr = String.format(mContext.getString(R.string.country_fmt), countryName);
        }

        // E.g. 12500 users formats as 12,500 under comma grouping.
        DecimalFormat formatter = new DecimalFormat("###,###,###");

        String schoolTypeInfoStr = locStr + " \u2022 " + formatter.format(networkNode.getNumUsers()) + " " + mContext.getString(R.string.students_only);
        holder.placeNum.setText(schoolTypeInfoStr);
    }

    /***
     * Adds header only inside an unexpanded header holder
     *
     * */
    private void prepareHeaderFooterOnly(HeaderFooterViewHolder holder, View view) {
        // Expects the given View to contain the name label, the EditText, the add-school text, the
        // Next button, and the type and location views, and expects the holder to have an
        // un_expanded_holder container; most of these are used without null checks. It also
        // repoints schoolNameEdtTxtVw at this View's EditText, so the Next branch reads the View
        // bound last.
        TextView schoolNameTv = (TextView) view.findViewById(R.id.school_name_tv);
        schoolNameEdtTxtVw = (EditText) view.findViewById(R.id.school_name);
        TextView addSchoolTextView = (TextView) view.findViewById(R.id.add_school_txtv);
        addSchoolTextView.setText(footerStringArgList.get(1));
        Button nextBtn = (Button) view.findViewById(R.id.next_btn);

        // keep the typed school name in the footer arguments and mirror it in the label
        TextWatcher nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editVw) {
                // Writes back into the caller's list so the typed name survives rebinding, because
                // the restore step below reads index 0.
                footerStringArgList.set(0, editVw.toString());
                schoolNameTv.setText(editVw);
            }
        };
        // put returns the watcher previously stored for this EditText; removing that watcher first
        // keeps exactly one attached per EditText across rebinds.
        TextWatcher oldWatcher = nameWatchers.put(schoolNameEdtTxtVw, nameWatcher);
        if (oldWatcher != null) {
            schoolNameEdtTxtVw.removeTextChangedListener(oldWatcher);
        }
        schoolNameEdtTxtVw.addTextChangedListener(nameWatcher);

        // The watcher is already attached at this point, so setText below fires it and writes the
        // same name back to index 0.
        String schoolName = footerStringArgList.get(0);
        if (schoolNameTv!= null && schoolNameEdtTxtVw != null) {
            // With no saved name, the EditText keeps its current text and only gets a hint, while
            // the label shows the add_new_school text.
            if (!StringUtils.isNullOrEmpty(schoolName)) {
                schoolNameTv.setText(schoolName);
                schoolNameEdtTxtVw.setText(schoolName);
            } else {
                schoolNameTv.setText(mContext.getString(R.string.add_new_school));
                schoolNameEdtTxtVw.setHint(mContext.getString(R.string.add_new_school));
            }
        }

        TextView schoolType = (TextView) view.findViewById(R.id.school_type);
        schoolType.setText(footerStringArgList.get(2));

        TextView stateCountryTv = (TextView) view.findViewById(R.id.state_country_name);
        stateCountryTv.setText(footerStringArgList.get(3));

        // These views report their clicks through the holder this view is bound to, which passes
        // its pane and position to the callbacks.
        schoolType.setOnClickListener(holder);
        stateCountryTv.setOnClickListener(holder);
        nextBtn.setOnClickListener(holder);

        // A View can have only one parent and addView throws if it still has one. Clearing this
        // holder and detaching the view from any previous holder covers every rebind.
        holder.unExpandedHolder.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        holder.unExpandedHolder.addView(view);

        // Places the cursor after the restored text and takes focus on every bind of a header or
        // footer.
        schoolNameEdtTxtVw.setSelection(schoolNameEdtTxtVw.getText().length());
        schoolNameEdtTxtVw.requestFocus();

    }

    public void setOnItemClickListener(final OnboardSchoolsSearchRecycAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

///////////////////////////////////////////////////////////////////////////
// Return the size of your dataset (invoked by the layout manager)
///////////////////////////////////////////////////////////////////////////
    @Override
    public int getItemCount() {
        // E.g. 1 header, 5 results and 1 footer give 7 rows.
        return headers.size() + items.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or beyond headers.size() + items.size() are footers; headers are not told
        // apart from results here.
        if (position >= headers.size() + items.size()) {
            return TYPE_FOOTER;
        }
        else {
            return TYPE_ITEM;
        }
    }

    public void addHeader(View v){
        // Adding the same View twice is ignored; a new header is announced at its own index, e.g.
        // the second header at position 1.
        if( !headers.contains(v) ){
            headers.add(v);
            this.notifyItemInserted(headers.size() - 1);
        }
    }

    public void removeHeader(View v){
        if( headers.contains(v) ){
            // Notifies with the index the header has before removal, then detaches the View from
            // whatever holder it was moved into, so it can be attached elsewhere.
            this.notifyItemRemoved( headers.indexOf(v));
            headers.remove(v);
            if(v.getParent()!=null){
                ((ViewGroup)v.getParent()).removeView(v);
            }
        }
    }

    public void addFooter(View v, String schoolName){
        if( !footers.contains(v) ){
            // Records the name only when the footer is new; a repeated View leaves thisSchoolStr
            // unchanged.
            thisSchoolStr = schoolName;
            footers.add(v);
            // Inserts at the last position: with 1 header, 5 results and no footers yet, the first
            // footer goes to position 6.
            this.notifyItemInserted(headers.size() + items.size() + footers.size() - 1  );
        }
    }

    public void removeFooter(View v){
        if( footers.contains(v) ){
            // The position is computed before removal, e.g. footer index 0 with 1 header and 5
            // results is position 6.
            this.notifyItemRemoved( headers.size() + items.size() + footers.indexOf(v) );
            footers.remove(v);
            if(v.getParent()!=null){
                ((ViewGroup)v.getParent()).removeView(v);
            }
        }
    }

}
