/*
 * Lets the user enter a family title and passes it to the host activity through Callbacks. An
 * input filter allows letters and digits, plus spaces in high-school mode. Add sends the trimmed
 * text to onAddFamily, or shows a toast when it is blank. Cancel calls onAddFamilyCancel. In
 * high-school mode the header and hint texts are also swapped.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.SbInputCharacterFilter;
import com.calnorel.util.StringUtils;

public class FamilyAddFragment
        extends AbstractSbFragment {

    private static final String ARG_FAMILY_TITLE = "ARG_FAMILY_TITLE";
    private static final String ARG_IS_HIGH_SCHOOL = "ARG_IS_HIGH_SCHOOL";
    /**
     * Read in onCreate, before the view exists, so the filter and header code in onViewCreated can
     * rely on it.
     */
    private boolean mIsHighSchool;

    public static FamilyAddFragment newInstance(String familyTitle, boolean isHighSchool) {
        FamilyAddFragment fragment = new FamilyAddFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FAMILY_TITLE, familyTitle);
        args.putBoolean(ARG_IS_HIGH_SCHOOL, isHighSchool);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment's callbacks
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing.  Used only when this fragment is not attached to an activity.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onAddFamily(String familyTitle) {
        }

        @Override
        public void onAddFamilyCancel() {
        }
    };
    private Button mAddButton;
    private Button mCancelButton;
    private EditText mFamilyTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Failing at attach time exposes a wrong host at once, not at the first button press.
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing flag means false.
        mIsHighSchool = getArguments().getBoolean(ARG_IS_HIGH_SCHOOL, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, and with it mIsHighSchool, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_new_family, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFamilyTitle = (EditText) view.findViewById(R.id.family_title);
        // isValidChar accepts anything Character.isLetterOrDigit accepts, and a space only in
        // high-school mode. removeInvalidChars keeps ASCII letters and digits, plus spaces in
        // high-school mode. For example, "Bio 101" stays as is for high school and becomes
        // "Bio101" otherwise.
        mFamilyTitle.setFilters(new InputFilter[]{
                new SbInputCharacterFilter() {
                    @Override
                    protected boolean isValidChar(char character) {
                        if (Character.isLetterOrDigit(character)) {
                            return true;
                        } else {
                            return (mIsHighSchool && character == ' ');
                        }
                    }

                    @Override
                    protected String removeInvalidChars(String input) {
                        if (mIsHighSchool) {
                            return input.replaceAll("[^a-zA-Z0-9 ]", "");
                        } else {
                            return input.replaceAll("[^a-zA-Z0-9]", "");
                        }
                    }
                }
        });

        // Prefills only a non-empty passed title. selectAll then highlights it so the first
        // keystroke replaces it.
        if (getArguments() != null) {
            String familyTitle = getArguments().getString(ARG_FAMILY_TITLE);
            if (!StringUtils.isNullOrEmpty(familyTitle)) {
                mFamilyTitle.setText(familyTitle);
            }
        }
        mFamilyTitle.selectAll();
        mAddButton = (Button) view.findViewById(R.id.button_add);
        mAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {

                // if a family title has been entered, pass it on;
                // otherwise ask the user to enter one
                if (!StringUtils.isNullOrEmpty(mFamilyTitle.getText().toString().trim())) {
                    mCallbacks.onAddFamily(mFamilyTitle.getText().toString().trim());
                } else {
                    int msgId = (getArguments().getBoolean(ARG_IS_HIGH_SCHOOL, false))
                            ? R.string.please_enter_class
                            : R.string.please_enter_class_number;
                    Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mCancelButton = (Button) view.findViewById(R.id.button_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.onAddFamilyCancel();
            }
        });

        // Only high-school mode changes the header and hint; otherwise the layout's own texts
        // stay.
        if (mIsHighSchool) {
            TextView header = (TextView) view.findViewById(R.id.header);
            header.setText(R.string.add_class);

            TextView hint = (TextView) view.findViewById(R.id.hint);
            hint.setText(R.string.class_number_message_highschool);
        }
    }

    /**
     * After detach, button presses reach the no-op callbacks rather than the departed activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback when the user is done adding a family
         */
        void onAddFamily(String familyTitle);

        /**
         * Callback for when adding the family is cancelled
         */
        void onAddFamilyCancel();
    }
}
