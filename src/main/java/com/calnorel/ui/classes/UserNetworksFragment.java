/*
 * Shows the user's school networks as a list sorted by name, with a fixed "add school" row at the
 * end, and reports what the user picks to the hosting activity through Callbacks. onCreate builds
 * the list once; initNetworks always appends the NetworkNode.ADD_SCHOOL sentinel, so the list is
 * never empty. If the user has no real networks, the fragment opens SelectSchoolActivity right
 * away. Taps on real rows go straight to onNetworkSelected. The sentinel row, and the automatic
 * launch, open SelectSchoolActivity. onActivityResult turns that activity's result into one of the
 * three callbacks.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.keyconstant.Results;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.schoolpairing.DoneNowContinueActivity;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.ui.schoolpairing.SelectSchoolActivity;
import com.calnorel.util.Log;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Displays list of user networks
 * 
 * No layout is actually inflated here. This Fragment inherits layout from
 * AbstractSbListFragment
 */
public class UserNetworksFragment extends AbstractSbListFragment {

	/**
	 * Request code that onActivityResult checks to recognise replies from SelectSchoolActivity.
	 */
	private static final int REQUEST_SELECT_SCHOOL = 0;

	public static interface Callbacks {
		void onNetworkSelected(NetworkNode networkNode);
		void onNetworkSelectionCanceled();
		void onDoneNowContinue(DoneNowContinueActivity.ActionType actionType);
	}

	private static final Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onNetworkSelected(NetworkNode networkNode) {
			// do nothing
		}

		@Override
		public void onNetworkSelectionCanceled() {
			// do nothing
		}

		@Override
		public void onDoneNowContinue(DoneNowContinueActivity.ActionType actionType) {
			// do nothing
		}
	};
	private Callbacks mCallbacks = sDummyCallbacks;
	private ArrayList<NetworkNode> mNetworks;
	private static final String TAG = "UserNetworksFragment";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement Callbacks; any other activity fails at attach time with
		// a ClassCastException naming the missing interface.
		if (activity instanceof Callbacks) {
			mCallbacks = (Callbacks) activity;
		} else {
			throw new ClassCastException(activity.getClass().getName()
					+ " must implement " + Callbacks.class.getName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance is not recreated on configuration change, so onCreate, and with it
		// initNetworks and the automatic school picker, run only once per fragment instance.
		setRetainInstance(true);

		initNetworks();

		// With no real networks the list holds only the sentinel, so the picker is opened without
		// waiting for a tap.
		if (!networksExist()) {
			showAddSchool();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter wraps mNetworks itself, which initNetworks has already set in onCreate.
		ListAdapter adapter = new NetworkNodeAdapter(getActivity(), mNetworks);

		setListAdapter(adapter);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Results or clicks that arrive after detach reach the no-op callbacks instead of the old
		// activity.
		mCallbacks = sDummyCallbacks;
	}

	/**
	 * Returns true if user has 1 or more user networks.
	 */
	protected boolean networksExist(){
        // The list always ends with the ADD_SCHOOL sentinel, so a size above 1 means at least one
        // real network.
        return mNetworks.size() > 1;
	}

	protected void initNetworks() {
		ArrayList<NetworkNode> networks;
		try {
			// If UserUtils returns null, the copy's size() call throws; the catch below then falls
			// back to an empty list.
			networks = copyUserNetworksArrayList();
			if (networks != null) {
		        // sort network selection by name ignoring definite article.
		        Collections.sort(networks, new Comparator<NetworkNode>() {
		            public int compare(NetworkNode leftNode, NetworkNode rightNode) {
		                // Compares trimmed names with a leading "The " or "the " removed, ignoring
		                // case. For example, "The Ohio State University" sorts as "Ohio State
		                // University", so it comes after "Michigan".
		                return leftNode.getName().trim().replaceFirst("^[tT]he ", "")
		                        .compareToIgnoreCase(rightNode.getName().trim().replaceFirst("^[tT]he ", ""));
		            }
		        });
			} else {
	            networks = new ArrayList<NetworkNode>();
	        }
		} catch (Throwable e) {
			Log.w(TAG, "Error retrieving user networks", e);
			networks = new ArrayList<NetworkNode>();
		}

		// Appended after sorting, so the sentinel is always the last row and is never reordered by
		// name.
		networks.add(NetworkNode.ADD_SCHOOL);

		mNetworks = networks;
	}

	private ArrayList<NetworkNode> copyUserNetworksArrayList() {
        List<NetworkNode> userNetworks = UserUtils.getUserNetworks();
        // Sorting and appending work on this new list, not on the list object returned by
        // UserUtils.
        ArrayList<NetworkNode> networkArray = new ArrayList<NetworkNode>(userNetworks.size());
        networkArray.addAll(userNetworks);
        return networkArray;
    }

    @Override
	public void onListItemClick(ListView lv, View view, int position, long id) {
		super.onListItemClick(lv, view, position, id);

		NetworkNode selectedNetworkNode = (NetworkNode)getListAdapter()
				.getItem(position);

		// Identity comparison against the shared sentinel instance decides between opening the
		// picker and reporting a network.
		if (selectedNetworkNode == NetworkNode.ADD_SCHOOL) {
			showAddSchool();
		} else {
			mCallbacks.onNetworkSelected(selectedNetworkNode);
		}
	}

	protected void showAddSchool() {
		Log.d(TAG, "showAddSchool");
		Log.w(TAG, "Logging:showAddSchool showAddSchool");
		Intent intent = new Intent(getActivity(), SelectSchoolActivity.class);
		startActivityForResult(intent,  REQUEST_SELECT_SCHOOL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data +")");

		if (requestCode == REQUEST_SELECT_SCHOOL) {
			// A finished pick with a node reports that node. A finished pick without one is
			// treated as a cancel.
			if (resultCode == Results.DONE_NOW_CONTINUE && data != null) {
				NetworkNode node = (NetworkNode)data
						.getSerializableExtra("SCHOOL_NETWORK_NODE");
				if (node != null) {
					mCallbacks.onNetworkSelected(node);
				} else {
					mCallbacks.onNetworkSelectionCanceled();
				}
			}
			else if (resultCode == Results.NEW_SCHOOL_REQUEST && data != null){
				mCallbacks.onDoneNowContinue(
						(DoneNowContinueActivity.ActionType)data.getSerializableExtra(
										"SCHOOL_REQUEST_RESULT"));
			}
			else if (resultCode == Activity.RESULT_CANCELED && !networksExist()){
				mCallbacks.onNetworkSelectionCanceled();
			}
		}
	}

	private class NetworkNodeAdapter extends ArrayAdapter<NetworkNode> {

		public NetworkNodeAdapter(Activity context,
				List<NetworkNode> networkNodes) {
			super(context, R.layout.simple_list_item_1, networkNodes);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.simple_list_item_1, parent, false);
			}

			TextView textView = (TextView) convertView
					.findViewById(android.R.id.text1);

			// The sentinel row gets the "school not found" text and a left icon padded 5dp,
			// converted to pixels for the screen (for example, 10px at density 2.0).
			if (getItem(position) == NetworkNode.ADD_SCHOOL) {
				textView.setText(R.string.school_not_found);
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_add_old, 0, 0, 0);
				textView.setCompoundDrawablePadding((int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
								getResources().getDisplayMetrics()));
			} else {
				textView.setText(getItem(position).getName().trim());
				// A recycled view may still carry the sentinel's icon, so real rows clear it
				// explicitly.
				textView.setCompoundDrawables(null, null, null, null);
			}

			return convertView;
		}
	}
}
