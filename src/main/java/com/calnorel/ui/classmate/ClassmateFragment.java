/*
 * Shows one user's profile as a list header (picture, name, schools, user type, majors) above a
 * list of that user's classes. The user id comes from the "USER_ID" argument and is loaded into a
 * UserContainer by a ClassmateLoader (id 3) using the stored token. updateContent copies the
 * loaded data into headerView and into classList, the list ClassAdapter displays. Tapping a class
 * row replaces the current fragment with ClassFragment for that class. The loaded userContainer
 * and classAdapter survive configuration changes because the instance is retained, so no reload is
 * needed then.
 */
package com.calnorel.ui.classmate;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.network.Major;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserProfile;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.loader.ClassmateLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassmateFragment extends AbstractSbListFragment implements SbLoaderCallbacks<UserContainer>,
        AdapterView.OnItemClickListener {

    private static final String TAG = "ClassmateFragment";

    /**
     * Zero until set from the arguments; onCreateLoader builds a loader only for a positive id.
     */
    private int userId = 0;
    private UserContainer userContainer = null;
    /**
     * Shared with ClassAdapter; updateContent refills this same list object, so
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private List<GroupUserProfile> classList = new ArrayList<>();
    private ClassAdapter classAdapter;
    private Button joinBtn;

    private LayoutInflater inflater;
    private View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If bundle isn't empty, check if user id was passed.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getInt("USER_ID");
        }

        // Requires the activity's view to already contain R.id.toolbar with an R.id.toolbar_btn
        // inside it when this fragment is created.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        joinBtn = (Button) toolbar.findViewById(R.id.toolbar_btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;

        // Fragment view that will contain listview
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh header is inflated for each new view, because the previous list view and its
        // header are discarded with the old view.
        headerView = inflater.inflate(R.layout.listview_header_classmate, null);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
        setHasOptionsMenu(true);

        getListView().setOnItemClickListener(this);
        getListView().setDivider(getResources().getDrawable(R.drawable.list_divider_inset_16dp));

        // The header is added before setListAdapter; ListView on older platform versions rejects
        // addHeaderView once an adapter is set.
        getListView().addHeaderView(headerView);

        if (classAdapter == null) {
            classAdapter = new ClassAdapter(getActivity(), classList);
        }
        setListAdapter(classAdapter);

        activityHelper.setActionBarToStandardMode(getActionBar(), "Classmate");

        // A retained instance that already loaded its data refills the new header and list without
        // starting the loader again.
        if (userContainer != null) {
            updateContent();
        } else {
            // FragmentManager is responsible for retaining loaders. They are only destroyed
            // via destroyLoader().
            setListShown(false);
            getLoaderManager().initLoader(3, null, this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Hide join button if shown
        // WARNING: Very hacky
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        joinBtn = (Button) toolbar.findViewById(R.id.toolbar_btn);
        // The toolbar button belongs to the activity, so another screen may have left it visible;
        // this screen hides it.
        if (joinBtn.getVisibility() == Button.VISIBLE) {
            joinBtn.setVisibility(Button.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter from the old list view; classAdapter itself is kept and set again
        // in onActivityCreated.
        setListAdapter(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.d(TAG, "onItemClick: " + position);
        // The header view takes position 0, so data rows start at 1 and index classList at
        // position - 1.
        if (position == 0) {
            // clicked header
        } else {
            GroupUserProfile profile = classList.get(position - 1);
            GroupDisplay group = profile.getGroup();

            NavigationItem navItem = new NavigationItem(
                    ClassFragment.class, profile.getUniqueTitle());

            Bundle bundle = new Bundle();
            bundle.putString("CLASS_NAME", profile.getUniqueTitle());
            // Family and group ids are passed to ClassFragment as decimal strings built by
            // concatenation.
            bundle.putString("FAMILY_ID", ""
                    + group.getFamily().getEntityKey().getId());
            bundle.putString("GROUP_ID", ""
                    + group.getGroupKey().getId());

            navItem.setAddToBackStack(true);
            navItem.setBundle(bundle);

            // navItem is marked to be added to the back stack, so going back returns to this
            // classmate screen.
            activityHelper.replaceFragmentRootOption(getActivity(), navItem, true);
        }
    }

    @Override
    public Loader<SbLoaderResult<UserContainer>> onCreateLoader(int id,
                                                                Bundle args) {
        Loader<SbLoaderResult<UserContainer>> ret = null;

        // Returns null, so no loader is created, when no positive USER_ID was supplied or the id
        // is not 3.
        if (userId > 0) {
            switch (id) {
                case 3:
                    ret = new ClassmateLoader(getActivity(),
                            PreferenceUtils.getToken(),
                            userId);
                    break;
            }
        }

        return ret;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<UserContainer>> loader,
                               SbLoaderResult<UserContainer> data) {
        // Results delivered after the fragment has left its activity are dropped, since header
        // views and resources may be unavailable.
        if (!isAdded()) {
            return;
        }

        // if exception occurred, display popup error dialog
        if (data.getException() != null && isVisible()) {
            activityHelper.showErrorDialog(getFragmentManager(),
                    data.getException(), "Unable to load classmate.");
            data.setException(null);
        } else if (data.getData() != null) {
            userContainer = data.getData();

            updateContent();
        }
    }

    private void updateContent() {
        // Expects userContainer, its user profile and its network list to be non-null.
        UserProfile profile = userContainer.getUser();
        UserDisplay user = profile.getUser();

        ImageView classmatePic = (ImageView) headerView.findViewById(R.id.classmatePic);

        if (StringUtils.isNullOrEmpty(user.getPicLink())) {
            classmatePic.setImageResource(R.drawable.empty_profile);
        } else {
            ImageLoader.getInstance().displayImage(user.getPicLink(), classmatePic);
        }

        TextView classmateName = (TextView) headerView.findViewById(R.id.classmateName);
        classmateName.setText(user.getDisplayName());
        TextView classSchool = (TextView) headerView.findViewById(R.id.classmateSchool);
        StringBuilder sb = new StringBuilder();
        // Joins network names with ", ", for example "A" and "B" give "A, B"; an empty list gives
        // an empty string.
        for (NetworkDisplay networkDisplay : userContainer.getNetworks()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }

            sb.append(networkDisplay.getName());
        }
        classSchool.setText(sb.toString());

        TextView classmateType = (TextView) headerView.findViewById(R.id.classmateType);
        // The enum name stays as the text for any user type the switch below does not map to a
        // string resource.
        classmateType.setText(profile.getUserType().name());
        UserTypeEnum type = profile.getUserType();
        switch (type) {
            case NONSTUDENT:
                classmateType.setText(getResources().getString(R.string.profile_non_student));
                break;
            case STUDENT:
                classmateType.setText(getResources().getString(R.string.profile_student));
                break;
            case TEACHER:
                classmateType.setText(getResources().getString(R.string.profile_teacher));
                break;
        }

        if (userContainer != null) {
            LinearLayout majorLay = (LinearLayout) headerView.findViewById(R.id.majors_lay);
            // A null majors list hides the majors section, but an empty list keeps it shown with
            // empty text.
            if (userContainer.getMajors() != null) {
                TextView classMajor = (TextView) headerView.findViewById(R.id.classmateMajors);
                StringBuilder sb3 = new StringBuilder();

                for (Major major : userContainer.getMajors()) {
                    if (sb3.length() > 0) {
                        sb3.append(", ");
                    }
                    sb3.append(major.getName());
                }

                classMajor.setText(sb3.toString());

            } else {
                majorLay.setVisibility(LinearLayout.GONE);
            }

            // Clears first so a second load replaces the previous classes instead of adding to
            // them; null groups leave the list empty.
            classList.clear();
            if (userContainer.getGroups() != null) {
                classList.addAll(userContainer.getGroups());
            }
        }

        classAdapter.notifyDataSetChanged();

        // Reverses the setListShown(false) from the loading path once content is in place.
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<UserContainer>> loader) {

    }

}
