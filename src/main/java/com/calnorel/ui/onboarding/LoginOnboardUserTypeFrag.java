/*
 * Lets a signed-in user pick a user type from three tappable layouts and saves the choice to the
 * server before telling the host activity. Each layout calls putUserTypeV2 with its type, its own
 * layout and its two text views, and those views are passed on to the host along with the type.
 * They also carry transition names set here. On HTTP 200 the host gets the type and views. On any
 * other status or a failed request it gets all nulls after a toast, so the host must handle a null
 * type. The host must implement the nested Callbacks, and a no-op instance replaces it while
 * detached.
 */
package com.calnorel.ui.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginOnboardUserTypeFrag extends AbstractSbFragment {
    private static final String TAG = LoginOnboardUserTypeFrag.class.getSimpleName();

    // Callbacks
    private Callbacks mCallbacks = sDummyCallbacks;
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onUserTypeSelected(UserTypeEnum ute, View thisView, TextView thisTxtVw, TextView thisTxtVw2) {}
    };

    private LinearLayout mStudentBtn;
    private LinearLayout mTeacherBtn;
    private LinearLayout mNonStudentBtn;
    /**
     * Greeting text filled from the stored first name; the numbered fields that follow are the
     * title and subtitle of each choice, handed to the host.
     */
    private TextView hiTextVw;
    private TextView hiTextVw1;
    private TextView hiTextVw2;
    private TextView hiTextVw3;
    private TextView subTextVw1;
    private TextView subTextVw2;
    private TextView subTextVw3;


    /**
     * Returns a plain instance with no arguments; the boolean does not affect the fragment.
     */
    public static LoginOnboardUserTypeFrag newInstance(boolean dismissOnFreeClick) {
        LoginOnboardUserTypeFrag instance = new LoginOnboardUserTypeFrag();
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is checked when the fragment attaches, so a wrong host fails immediately rather
        // than after the server call.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its views' references and callbacks state across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_onboard_usertype, null);
        // Read once when the view is built and captured by the click listeners, so all three
        // requests use this id.
        final int userId = PreferenceUtils.getUserId(getActivity());

        // transition effect
        ViewCompat.setTransitionName(view.findViewById(R.id.student_lay), "btn_usertype_lay1");
        ViewCompat.setTransitionName(view.findViewById(R.id.teacher_lay), "btn_usertype_lay2");
        ViewCompat.setTransitionName(view.findViewById(R.id.nonstudent_lay), "btn_usertype_lay3");

        hiTextVw = (TextView) view.findViewById(R.id.hi_soandso);
        String strTemplate = getResources().getString(R.string.hi_soandso);
        String strUserName = PreferenceUtils.getUserFirstName();
        // The template's placeholder takes the user's stored first name.
        hiTextVw.setText(String.format(strTemplate, strUserName));

        hiTextVw1 = (TextView) view.findViewById(R.id.title_textvw1);
        hiTextVw2 = (TextView) view.findViewById(R.id.title_textvw2);
        hiTextVw3 = (TextView) view.findViewById(R.id.title_textvw3);

        // sub title
        subTextVw1 = (TextView) view.findViewById(R.id.title_subtextvw1);
        subTextVw2 = (TextView) view.findViewById(R.id.title_subtextvw2);
        subTextVw3 = (TextView) view.findViewById(R.id.title_subtextvw3);

        mStudentBtn = (LinearLayout) view.findViewById(R.id.student_lay);
        // setElevation exists only from Lollipop on, so older devices keep the layout flat.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mStudentBtn.setElevation(3);
        }
        FontUtils.setTypeface(mStudentBtn, R.string.font_light);

        mStudentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call api
                putUserTypeV2(userId, UserTypeEnum.STUDENT, mStudentBtn, hiTextVw1, subTextVw1);
            }
        });

        mTeacherBtn = (LinearLayout) view.findViewById(R.id.teacher_lay);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mTeacherBtn.setElevation(3);
        }
        FontUtils.setTypeface(mTeacherBtn, R.string.font_light);

        mTeacherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call api
                putUserTypeV2(userId, UserTypeEnum.TEACHER, mTeacherBtn, hiTextVw2, subTextVw2);
            }
        });

        mNonStudentBtn = (LinearLayout) view.findViewById(R.id.nonstudent_lay);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mNonStudentBtn.setElevation(3);
        }
        FontUtils.setTypeface(mNonStudentBtn, R.string.font_light);

        mNonStudentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call api
                putUserTypeV2(userId, UserTypeEnum.NONSTUDENT, mNonStudentBtn, hiTextVw3, subTextVw3);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //           Api calls
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void putUserTypeV2(int userId, final UserTypeEnum userType, final View thisView, final TextView thisTxtView, final TextView thisTxtView2) {

        Map<String, String> params = new HashMap<>();
        // The body holds only the user type, sent as the enum constant name.
        params.put("userType", userType.name());

        ApiV2RestClient.getApiV2Client().putUserProfileInfo(userId, params, new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {

                // Only status 200 counts as saved; any other status is handled like a failure.
                if (response.getStatus() == 200) {
                    Log.d(TAG, "Logging: putUserProfileInfo success ");

                    // The host receives the tapped layout and its texts along with the chosen
                    // type.
                    mCallbacks.onUserTypeSelected(userType, thisView, thisTxtView, thisTxtView2);
                } else {
                    // The toast needs an attached activity; the host callback still runs, and
                    // while detached it reaches the no-op instance.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_saving_info_to_server, Toast.LENGTH_LONG).show();
                    }
                    // All-null arguments are the failure signal to the host.
                    mCallbacks.onUserTypeSelected(null, null, null, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_saving_info_to_server, Toast.LENGTH_LONG).show();
                }
                // Network and conversion errors give the same toast and null callback as a non-200
                // status.
                mCallbacks.onUserTypeSelected(null, null, null, null);
            }
        });

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //           Callback
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Container Activity must implement this interface
    public interface Callbacks {
        /**
         * A null type means the save failed; otherwise the views are those of the tapped choice.
         */
        void onUserTypeSelected(UserTypeEnum ute, View thisView, TextView thisTxtView, TextView thisTxtView2);
    }

}
