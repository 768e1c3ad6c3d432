/*
 * Shows the user type screen: three buttons, each reporting one UserTypeEnum to the host through
 * Callbacks. The host activity must implement Callbacks; it is bound in onAttach, and onDetach
 * swaps in a no-op so later clicks go nowhere. onCreateView sets fonts on the welcome texts and
 * the buttons before wiring the listeners.
 */
package com.calnorel.ui.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FontUtils;

import android.view.LayoutInflater;
import android.app.Activity;

public class OnboardUserTypeFragment extends AbstractSbFragment {

    private static final String TAG = OnboardUserTypeFragment.class.getSimpleName();

    /**
     * Starts as the no-op so that a click before onAttach is ignored rather than causing a null
     * dereference.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    private Button mStudentBtn, mTeacherBtn, mNonStudentBtn;

    public interface Callbacks {
        public void onUserTypeSelected(UserTypeEnum userType);
    }

    /**
     * A shared no-op implementation, used both before attach and after detach.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onUserTypeSelected(UserTypeEnum userType) {
        }
    };

    public static Fragment newInstance() {

        OnboardUserTypeFragment fragment = new OnboardUserTypeFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time with the host class name, rather than at the first click.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_onboard_usertype, container, false);

        // The two welcome lines use the thin font and the prompt uses the light font, applied by
        // view id inside the inflated layout.
        FontUtils.setTypeface(view, R.id.welcome_sb_text, R.string.font_thin);
        FontUtils.setTypeface(view, R.id.welcome_sb_text2, R.string.font_thin);
        FontUtils.setTypeface(view, R.id.which_best, R.string.font_light);

        mStudentBtn = (Button) view.findViewById(R.id.btn_student);
        FontUtils.setTypeface(mStudentBtn, R.string.font_light);
        mStudentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCallbacks.onUserTypeSelected(UserTypeEnum.STUDENT);
            }
        });

        mTeacherBtn = (Button) view.findViewById(R.id.btn_teacher);
        FontUtils.setTypeface(mTeacherBtn, R.string.font_light);
        mTeacherBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCallbacks.onUserTypeSelected(UserTypeEnum.TEACHER);
            }
        });

        mNonStudentBtn = (Button) view.findViewById(R.id.btn_nonstudent);
        FontUtils.setTypeface(mNonStudentBtn, R.string.font_light);
        mNonStudentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCallbacks.onUserTypeSelected(UserTypeEnum.NONSTUDENT);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the activity reference means clicks after detach do nothing and the fragment no
        // longer holds the old activity.
        mCallbacks = sDummyCallbacks;
    }

}
