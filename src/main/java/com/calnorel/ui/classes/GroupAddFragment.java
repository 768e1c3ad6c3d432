/*
 * A form for typing a new group name, where the high-school flag chooses the header and hint
 * texts. An input filter limits the characters as they are entered. The add button reports the
 * trimmed name to the host through Callbacks, and the cancel button reports a cancel. The host
 * activity must implement Callbacks, and detach swaps in a no-op instance so clicks after detach
 * go nowhere.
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

public class GroupAddFragment extends AbstractSbFragment {

    private static final String ARG_IS_HIGH_SCHOOL = "ARG_IS_HIGH_SCHOOL";


    public static GroupAddFragment newInstance(boolean isHighSchool) {
        GroupAddFragment fragment = new GroupAddFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_HIGH_SCHOOL, isHighSchool);
        fragment.setArguments(args);

        return fragment;
    }


    private static final String TAG = "GroupAddFragment";

    private EditText mGroupName;
    private Button mAddButton;
    private Button mCancelButton;

    private Callbacks mCallbacks = sDummyCallbacks;

    private boolean mIsHighSchool;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(getActivity().getClass().getName() + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance is retained across configuration changes, but the views are still rebuilt
        // through onViewCreated each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_group_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGroupName = (EditText) view.findViewById(R.id.group_name);

        // Only letters, '-' and '/' are allowed in a group name
        mGroupName.setFilters(new InputFilter[] {new SbInputCharacterFilter() {
            // isValidChar judges single characters, and removeInvalidChars cleans a whole string
            // with the regex. For example, "A-b 1/c" becomes "A-b/c".
            @Override
            protected boolean isValidChar(char c) {
                return Character.isLetter(c) || c == '-' || c == '/';
            }

            @Override
            protected String removeInvalidChars(String input) {
                return input.replaceAll("[^a-zA-Z/\\-]", "");
            }
        }});

        // Without arguments the flag stays false and the default texts remain.
        if(getArguments() != null) {
            mIsHighSchool = getArguments().getBoolean(ARG_IS_HIGH_SCHOOL);
        }

        mAddButton = (Button) view.findViewById(R.id.button_add);
        mAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A non-blank name is reported trimmed. A blank field shows a toast and keeps the
                // form open.
                if(!StringUtils.isNullOrEmpty(mGroupName.getText().toString().trim())) {
                    mCallbacks.onAddGroup(mGroupName.getText().toString().trim());
                } else {
                    int messageResId = mIsHighSchool ? R.string.please_enter_instructor : R.string.please_enter_instructor;
                    Toast.makeText(getActivity(), messageResId, Toast.LENGTH_SHORT).show();
                }
            }

        });

        mCancelButton = (Button) view.findViewById(R.id.button_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mCallbacks.onAddGroupCancel();
            }
        });

		// Only the high-school case replaces the header and hint; otherwise the layout's own texts
		// stay.
		if(mIsHighSchool) {
			((TextView) view.findViewById(R.id.header)).setText(R.string.add_instructor);
			((TextView) view.findViewById(R.id.hint)).setText(R.string.add_teacher_hint);
		}
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so a retained fragment does not call into a destroyed host.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Implemented by the hosting activity. onAddGroup always receives a non-empty, trimmed name.
     */
    public interface Callbacks {
        void onAddGroup(String group);
        void onAddGroupCancel();
    }

    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onAddGroup(String group) {}
        @Override
        public void onAddGroupCancel() {}
    };

}
