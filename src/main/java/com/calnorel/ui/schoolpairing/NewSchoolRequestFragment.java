/*
 * Shows a form for requesting a new school: the school name is fixed from the fragment's
 * arguments, and two spinners pick the school type and the location. Picking a type refills the
 * location spinner with US states or with countries, both parsed from pipe-separated string
 * arrays, and sets the network subtype. Picking a location sets the state or country abbreviation
 * that the submit button sends. Submitting goes through SchoolService, which is bound to the host
 * activity in onCreateView and unbound in onDetach, and CreateSchoolRequestHandler turns the
 * outcome into a toast plus either an onboarding step or an activity result.
 */
package com.calnorel.ui.schoolpairing;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.sb.data.client.geographic.CountryDisplay;
import com.sb.data.client.geographic.CountryKey;
import com.sb.data.client.geographic.StateDisplay;
import com.sb.data.client.geographic.StateKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.keyconstant.Results;
import com.calnorel.openapi.UserActivity;
import com.calnorel.service.location.SchoolService;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.onboarding.OnboardStudentTeacherActivity;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;

import android.view.LayoutInflater;
import android.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.Toast;

/**
 * Ui for requesting a new school.
 */
public class NewSchoolRequestFragment extends AbstractSbFragment {
  private static final String TAG = NewSchoolRequestFragment.class.getSimpleName();
  private static final String ARG_SCHOOL_NAME = "ARG_SCHOOL_NAME";
  private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";

  private EditText schoolNameEditText;
  private TextView locationField;
  private TextView schoolTypeField;
  private Button mCancelAddClassbtn;
  private Button mSkipAddClassbtn;
  /**
   * Replaced by the ARG_SCHOOL_NAME argument in onCreate when arguments exist; it is what the
   * request sends as the school name.
   */
  private String schoolName = "";
  private SchoolType schoolType = SchoolType.US_COLLEGE;
  private CountryDisplay country = null;
  private StateDisplay state = null;

  /**
   * countries and countryNames are filled in the same loop, so index i of one matches index i of
   * the other; the same holds for states and stateNames. The location listener relies on this to
   * map a spinner position back to a key.
   */
  private ArrayList<CountryDisplay> countries;
  private ArrayList<String> countryNames;
  private ArrayList<StateDisplay> states;
  private ArrayList<String> stateNames;
  /**
   * Backing list of adapterLoc: ArrayAdapter keeps the list it is given, so the clear and add
   * calls in the type listener change this list in place.
   */
  private ArrayList<String> currNameArrList;
  private ArrayAdapter adapter;
  private ArrayAdapter adapterLoc;
  private boolean mIsOnboarding;
  /**
   * Tells the location listener whether a spinner position indexes states (true) or countries
   * (false); the type listener sets it each time the location list is swapped.
   */
  private boolean mIsState = true;
  private Spinner spinnerType;
  private Spinner spinnerLoc;
  /**
   * These three values are exactly what the submit button passes to createSchoolRequest, together
   * with schoolName.
   */
  private NetworkSubTypeEnum typeEnum = null;
  private String countryAbbrev = null;
  private String stateAbbrev = null;
  private ServiceConnection schoolConnection;
  /**
   * Starts as a directly constructed instance so a submit before the binding completes still has a
   * service; once bound, onServiceConnected replaces it with the bound instance.
   */
  private SchoolService schoolService;

  /**
   * The only intended way to build the fragment, so that onCreate can read the name and the
   * onboarding flag back from the arguments bundle.
   */
  public static Fragment newInstance(String schoolName, boolean isOnboarding) {
    Bundle args = new Bundle();
    NewSchoolRequestFragment fragment = new NewSchoolRequestFragment();

    args.putString(ARG_SCHOOL_NAME, schoolName);
    args.putBoolean(ARG_IS_ONBOARDING, isOnboarding);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A retained instance keeps these fields across configuration changes, and onCreate is not
    // called again for it, so the arguments are read only once.
    setRetainInstance(true);
    Bundle bundle = getArguments();
    if (bundle != null) {
      schoolName = bundle.getString(ARG_SCHOOL_NAME);
      // Defaults to false when the flag is absent, which hides the skip button and sends the
      // result through setResult instead of the onboarding activity.
      mIsOnboarding = bundle.getBoolean(ARG_IS_ONBOARDING, false);
    }

    schoolService = new SchoolService();
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_school_add, container, false);

    if (activityHelper != null && getActionBar() != null) {
      activityHelper.setActionBarToStandardMode(getActionBar(), R.string.add_school);
    }
    
    schoolNameEditText = (EditText) view.findViewById(R.id.school_name);
    // Must come after schoolNameEditText is assigned, because closeKeyboard uses that view's
    // window token.
    closeKeyboard();
    FontUtils.setTypeface(view, R.id.cancelAddClassbtn, R.string.font_light);
    FontUtils.setTypeface(view, R.id.class_header_title_tv, R.string.font_thin);
    FontUtils.setTypeface(view, R.id.skipbtn, R.string.font_light);
    FontUtils.setTypeface(view, R.id.school_name_tv, R.string.font_light);
    FontUtils.setTypeface(view, R.id.school_type_cap, R.string.font_light);
    FontUtils.setTypeface(view, R.id.school_location_field, R.string.font_thinitalic);
    mCancelAddClassbtn = (Button) view.findViewById(R.id.cancelAddClassbtn);
    mCancelAddClassbtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        Log.w(TAG, "Logging:mCancelAddClassbtn mCancelAddClassbtn");
        closeKeyboard();
        getFragmentManager().popBackStackImmediate();
      }
    });

    mSkipAddClassbtn = (Button) view.findViewById(R.id.skipbtn);
    // Skipping exists only during onboarding. INVISIBLE, unlike GONE, keeps the button's space in
    // the layout.
    if (mIsOnboarding) {
      mSkipAddClassbtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          closeKeyboard();
          AlertDialog.Builder confirmAlert = new AlertDialog.Builder(getActivity());
          String message = getString(R.string.skipdialog);
          confirmAlert.setMessage(message);
          confirmAlert.setPositiveButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
              postOnboardingEvent(OnboardingEvent.SKIP_SCHOOL);
              ((OnboardStudentTeacherActivity) getActivity()).addSelectedClass(null);
              dialog.dismiss();
            }
          });
          confirmAlert.setCancelable(true);
          confirmAlert.setNegativeButton(getString(R.string.nevermind), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
              dialog.dismiss();
            }
          });
          confirmAlert.create().show();
        }
      });
    } else {
      mSkipAddClassbtn.setVisibility(View.INVISIBLE);
    }

    // The name is read-only here because it always comes from the argument; the text is only set
    // when that argument is non-empty, otherwise the layout's own text remains.
    schoolNameEditText.setFocusable(false);
    schoolNameEditText.setEnabled(false);
    if (!StringUtils.isNullOrEmpty(schoolName)) {
      schoolNameEditText.setText(schoolName);
    }
    locationField = (TextView) view.findViewById(R.id.school_location_field);
    countries = new ArrayList<CountryDisplay>();
    countryNames = new ArrayList<String>();
    String[] countryArray = getResources().getStringArray(R.array.countries);
    for (String country : countryArray) {
      // Each entry has the form "Name|ABBR". The pipe is escaped because split takes a regex, and
      // an entry without a pipe would make pair[1] throw ArrayIndexOutOfBoundsException.
      String[] pair = country.split("\\|");
      String countryName = pair[0];
      String abbrev = pair[1];

      CountryDisplay tempCountryDisplay = new CountryDisplay();
      tempCountryDisplay.setCountryKey(new CountryKey(abbrev));
      tempCountryDisplay.setFullName(countryName);
      countries.add(tempCountryDisplay);
      countryNames.add(countryName);
    }

    states = new ArrayList<StateDisplay>();
    stateNames = new ArrayList<String>();
    currNameArrList = new ArrayList<String>();
    String[] stateArray = getResources().getStringArray(R.array.states);
    for (String state : stateArray) {
      String[] pair = state.split("\\|");
      String stateName = pair[0];
      String abbrev = pair[1];

      StateDisplay tempStateDisplay = new StateDisplay();
      // Every state gets a US country key, because this array is only offered for the two US
      // school types.
      tempStateDisplay.setStateKey(new StateKey(new CountryKey("US"), abbrev));
      tempStateDisplay.setFullName(stateName);
      states.add(tempStateDisplay);
      stateNames.add(stateName);
      currNameArrList.add(stateName);
    }

    spinnerLoc = (Spinner) view.findViewById(R.id.spinner_school_location);
    // Starts on state names to match the default type at position 0, US College.
    adapterLoc = new ArrayAdapter(getActivity(), R.layout.fragment_school_add_spinner_row, currNameArrList);
    spinnerLoc.setAdapter(adapterLoc);

    // Initialize selection so we don't hit null pointer exceptions if we don't change
    // selection on the Spinner.
    mIsState = true;
    typeEnum = NetworkSubTypeEnum.UNIVERSITY;
    countryAbbrev = "US";
    SchoolType type = SchoolType.US_COLLEGE;

    ArrayList<String> schoolTypeArray = new ArrayList<String>();
    // Spinner positions follow the enum's declaration order, which is what the 0 to 3 cases in the
    // switch below assume; reordering SchoolType would change which branch each row takes.
    for (SchoolType schoolType : SchoolType.values()) {
      schoolTypeArray.add(getString(schoolType.getStringId()));
    }

    spinnerType = (Spinner) view.findViewById(R.id.spinner_school_type);
    adapter = new ArrayAdapter(getActivity(), R.layout.fragment_school_add_spinner_row, schoolTypeArray);
    spinnerType.setAdapter(adapter);
    spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The two US cases refill the list with states and pin countryAbbrev to "US". The two
        // international cases refill it with countries but leave countryAbbrev alone, because the
        // location listener sets it from the chosen country.
        switch (position) {
          case 0: // US College
            if (!(states == null)) {
              adapterLoc.clear();
              for (String thisName : stateNames) {
                adapterLoc.add(thisName);
              }
              locationField.setText(getString(R.string.select_state));
              mIsState = true;
              typeEnum = NetworkSubTypeEnum.UNIVERSITY;
              countryAbbrev = "US";
            }
            break;
          case 1: // US High School
            if (!(states == null)) {
              adapterLoc.clear();
              for (String thisName : stateNames) {
                adapterLoc.add(thisName);
              }
              locationField.setText(getString(R.string.select_state));
              mIsState = true;
              typeEnum = NetworkSubTypeEnum.HIGH_SCHOOL;
              countryAbbrev = "US";
            }
            break;
          case 2: // International College
            if (!(countryNames == null)) {
              adapterLoc.clear();
              for (String thisName : countryNames) {
                adapterLoc.add(thisName);
              }
              locationField.setText(getString(R.string.select_country));
              mIsState = false;
              typeEnum = NetworkSubTypeEnum.UNIVERSITY;
            }
            break;
          case 3: // International High School
            if (!(countryNames == null)) {
              adapterLoc.clear();
              for (String thisName : countryNames) {
                adapterLoc.add(thisName);
              }
              locationField.setText(getString(R.string.select_country));
              typeEnum = NetworkSubTypeEnum.HIGH_SCHOOL;
              mIsState = false;
            }
            break;
          default:
            break;
        }

        adapterLoc.notifyDataSetChanged();
        // The location spinner keeps a position that the new list holds and reports no
        // selection, so the row it now shows is taken here. A position past the end is moved
        // and reported by the spinner itself.
        if (spinnerLoc.getSelectedItemPosition() < adapterLoc.getCount()) {
          // Example: with the state at position 4 selected, choosing International College makes
          // position 4 index countries, so the listener stores countries.get(4), its abbreviation,
          // and a null stateAbbrev. It is given the spinner and a null view.
          spinnerLoc.getOnItemSelectedListener().onItemSelected(spinnerLoc, null,
              spinnerLoc.getSelectedItemPosition(), 0);
        }
      }

      // Do nothing.
      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
        return;
      }
    });

    spinnerLoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position has to be read against the list that mIsState names. The manual call in the
        // type listener keeps this in step after every swap.
        if (mIsState) {
          state = states.get(position);
          stateAbbrev = state.getStateKey().getAbbrev();
        } else {
          country = countries.get(position);
          countryAbbrev = country.getCountryKey().getAbbrev();
          // Cleared so that a state chosen earlier for a US type is not sent along with a foreign
          // country.
          stateAbbrev = null;
        }
      }

      // Do nothing.
      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
        return;
      }
    });

    Button schoolAddRequest = (Button) view.findViewById(R.id.button_add_school);
    schoolAddRequest.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeKeyboard();

        // Only an empty location label is refused here; selecting a type sets the label to a
        // select prompt, so this checks the label's text and not the chosen location.
        if (StringUtils.isNullOrEmpty(locationField.getText().toString())) {
          AlertDialog.Builder confirmAlert = new AlertDialog.Builder(getActivity());
          String message = getString(R.string.select_school_location_warning);
          confirmAlert.setMessage(message);
          confirmAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
              dialog.dismiss();
            }
          });
          confirmAlert.setCancelable(false);
          confirmAlert.create().show();
        } else {
          Log.w(TAG, "Logging: " + schoolName);
          Log.w(TAG, "Logging: " + countryAbbrev);
          Log.w(TAG, "Logging: " + stateAbbrev);
          Log.w(TAG, "Logging: " + typeEnum);

          // A request needs at least one of the two abbreviations. Otherwise only a toast is shown
          // and no onboarding event is posted.
          if (countryAbbrev == null && stateAbbrev == null) {
            Toast.makeText(getActivity(), R.string.error_add_your_school, Toast.LENGTH_LONG).show();
          } else {
            // The event is posted before the request is made, so it is recorded whatever the
            // outcome.
            postOnboardingEvent(OnboardingEvent.SUBMIT_SCHOOL_REQUEST);
            schoolService.createSchoolRequest(PreferenceUtils.getToken(), schoolName, countryAbbrev, stateAbbrev, typeEnum,
                new CreateSchoolRequestHandler());
          }
        }
      }
    });

    Intent schoolServiceIntent = new Intent(getActivity().getApplicationContext(), SchoolService.class);
    schoolConnection = new ServiceConnection() {
      @Override
      public void onServiceDisconnected(final ComponentName name) {
        schoolService = null;
      }

      @Override
      public void onServiceConnected(final ComponentName name, final IBinder service) {
        SchoolService.LocalBinder binder = (SchoolService.LocalBinder) service;
        schoolService = binder.getService();
      }
    };
    // BIND_AUTO_CREATE starts the service if needed. The connection is paired with the
    // unbindService call in onDetach.
    getActivity().bindService(schoolServiceIntent, schoolConnection, Context.BIND_AUTO_CREATE);

    return view;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // The connection exists only once onCreateView has run, so this skips unbinding when no view
    // was ever created.
    if (schoolConnection != null) {
      getActivity().unbindService(schoolConnection);
    }
  }

  private void closeKeyboard() {
    // Needs the fragment to be attached and schoolNameEditText to be set, since both getActivity
    // and the view's window token are dereferenced.
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(schoolNameEditText.getWindowToken(), 0);
  }

  private void clearLocation() {
    locationField.setText("");
    country = null;
    state = null;
  }

  private void postOnboardingEvent(final OnboardingEvent event) {
    // Events are sent only in onboarding mode, using the stored token; outside onboarding, calls
    // are ignored.
    if (mIsOnboarding) {
      UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), event);
    }
  }

  /**
   * Both callbacks follow the same steps and differ only in the toast text and the ActionType put
   * in the result.
   */
  private class CreateSchoolRequestHandler implements SchoolService.SchoolRequestCallback {
    @Override
    public void onSuccessfulSubmit() {
      // A user who has left the form has detached this fragment, and the outcome has no screen
      // to go to.
      final Activity activity = getActivity();
      if (activity == null) {
        return;
      }
      // The toast and the back-stack pop run on the UI thread. runOnUiThread runs them at once
      // when already on that thread, and posts them otherwise.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(activity, activity.getString(R.string.school_added), Toast.LENGTH_LONG).show();
          // isAdded is checked inside the runnable because the fragment may detach between posting
          // and running; popping the form returns to the previous screen outside onboarding.
          if (!mIsOnboarding && isAdded()) {
            getFragmentManager().popBackStackImmediate();
          }
        }
      });

      // This runs on the calling thread, right after the runnable is posted, and not inside it.
      // Onboarding moves on through the activity, while other flows leave a result for whoever
      // started the activity.
      if (mIsOnboarding) {
        ((OnboardStudentTeacherActivity) activity).addSelectedClass(null);
      } else {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SCHOOL_REQUEST_RESULT", DoneNowContinueActivity.ActionType.SchoolRequestSent);
        activity.setResult(Results.NEW_SCHOOL_REQUEST, resultIntent);
      }
    }

    @Override
    public void onFailedSubmit(final String error) {
      final Activity activity = getActivity();
      if (activity == null) {
        return;
      }
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(activity, activity.getString(R.string.error_add_school), Toast.LENGTH_LONG).show();
          if (!mIsOnboarding && isAdded()) {
            getFragmentManager().popBackStackImmediate();
          }
        }
      });

      // The failure path ends the same way as success in onboarding, so a failed request still
      // lets the user move on.
      if (mIsOnboarding) {
        ((OnboardStudentTeacherActivity) activity).addSelectedClass(null);
      } else {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SCHOOL_REQUEST_RESULT", DoneNowContinueActivity.ActionType.Error);
        activity.setResult(Results.NEW_SCHOOL_REQUEST, resultIntent);
      }
    }
  }

  /**
   * Declaration order sets the spinner rows and must match the switch cases in the type listener;
   * each constant holds the string resource for its row label.
   */
  private enum SchoolType {
    US_COLLEGE(R.string.us_college),
    US_HIGHSCHOOL(R.string.us_highschool),
    INTL_COLLEGE(R.string.intl_college),
    INTL_HIGHSCHOOL(R.string.intl_highschool);

    private final int resourceId;

    private SchoolType(final int resourceId) {
      this.resourceId = resourceId;
    }

    public int getStringId() {
      return resourceId;
    }
  }
}
