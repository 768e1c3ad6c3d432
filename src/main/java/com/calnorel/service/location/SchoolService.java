/*
 * Runs school lookups and membership changes for clients that bind to this service through
 * LocalBinder, which returns the running service instance. Each public method starts a new thread,
 * makes one blocking call to the Search or Schools API, and reports the outcome through a callback
 * on that worker thread. Callers must therefore switch to the UI thread themselves before touching
 * views. The only state held between calls is the binder, so the methods can be called in any
 * order and at the same time.
 */
package com.calnorel.service.location;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.search.SearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Schools;
import com.calnorel.openapi.Search;
import com.calnorel.util.Log;

import java.util.List;

public class SchoolService extends Service {

	private static final String TAG = SchoolService.class.getSimpleName();
	
	/**
	 * Returned from onBind so that a client in the same process can call this service's methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public SchoolService getService() {
	          return SchoolService.this;
	      }
	  }
	
	private LocalBinder iBinder = new LocalBinder();
	  
	public interface SchoolSearchCallback {
		void onSchoolsLoaded(List<NetworkDisplay> schools, String searchText);
	}
	
	public interface SchoolLocationCallback {
		void onSchoolsLoaded(List<NetworkDistanceDisplay> schools, String searchText);
	}
	
	public interface SchoolRequestCallback {
		void onSuccessfulSubmit();
		void onFailedSubmit(String msg);
	}
	
	public interface UserSchoolAttachCallback {
		void onSuccessfulAdd();
		void onFailedAdd(String msg);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return iBinder;
	}
	
	/**
	 * Delivers only the MY_NETWORK bucket of the search result. The list is null when the search
	 * throws SbException or returns null. searchText is passed back unchanged so a caller can drop
	 * results from an older query. schoolSearchCallback must be non-null because it is called
	 * without a check.
	 */
	public void searchSchoolsByName(final String token, final String searchText, final SchoolSearchCallback schoolSearchCallback) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				SearchResult<NetworkDisplay> sr;
				
				List<NetworkDisplay> myNetworks = null;
				
				try {
					sr = Search.searchNetworks(token, searchText, 50,0);
					if (sr != null) {
						myNetworks = sr.getSearchResults().get(SearchRelevancy.MY_NETWORK);
					}
				} catch (SbException e) {
					Log.e(TAG, "Failed calling SearchNetworks", e);
				}
				schoolSearchCallback.onSchoolsLoaded(myNetworks,searchText);
				
			}
		};
		new Thread(runnable).start();		
	}
	
	/**
	 * The list is null when the call throws SbException. The search-text argument of the callback
	 * is always null, since a location lookup has no query text. callback must be non-null.
	 */
	public void getSchoolsByLocation(final String token, final float latitude, final float longitude, final SchoolLocationCallback callback) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				
				List<NetworkDistanceDisplay> schoolsList = null;
				
				try {
					schoolsList = Schools.getSchoolsByLocation(token, latitude, longitude);
				} catch (SbException e) {
					Log.e(TAG, e.getMessage(),e);
				}

				callback.onSchoolsLoaded(schoolsList,null);
			}
		};
		new Thread(runnable).start();	
	}
	
	/**
	 * callback may be null. A failure reports the exception message, or a fixed fallback text when
	 * that message is null, so onFailedSubmit never receives null.
	 */
	public void createSchoolRequest(final String token, final String schoolCommonName, final String country, final String state, final NetworkSubTypeEnum type, final SchoolRequestCallback callback) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Schools.createSchoolRequest(token, schoolCommonName, country, state, type);
					if (callback != null) {
						callback.onSuccessfulSubmit();
					}
				} catch (SbException e) {
					String errorMsg = (e.getMessage() == null) ? "error calling schoolService.createSchoolRequest" : e.getMessage();
					Log.e(TAG, errorMsg, e);
					
					if (callback != null) {
						callback.onFailedSubmit(errorMsg);
					}
				}
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Follows the same null-callback and fallback-message rules as createSchoolRequest.
	 */
	public void addNetworkForUser(final String token, final int networkId, final UserSchoolAttachCallback callback) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Schools.addNetworkForUser(token, networkId);
					if (callback != null) {
						callback.onSuccessfulAdd();
					}
				} catch (SbException e) {
					String errorMsg = (e.getMessage() == null) ? "error calling schoolService.addNetworkForUser" : e.getMessage();
					Log.e(TAG, errorMsg, e);
					
					if (callback != null) {
						callback.onFailedAdd(errorMsg);
					}
				}
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Reuses UserSchoolAttachCallback, so a successful removal arrives as onSuccessfulAdd and a
	 * failure as onFailedAdd.
	 */
	public void deleteNetworkForUser(final String token, final int networkId, final UserSchoolAttachCallback callback) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Schools.deleteNetworkForUser(token, networkId);
					if (callback != null) {
						callback.onSuccessfulAdd();
					}
				} catch (SbException e) {
					String errorMsg = (e.getMessage() == null) ? "error calling schoolService.deleteNetworkForUser" : e.getMessage();
					// The log records the network id, while errorMsg still goes to the callback.
					Log.e(TAG, "Unable to remove school " + networkId, e);
					
					if (callback != null) {
						callback.onFailedAdd(errorMsg);
					}
				}
			}
		};
		new Thread(runnable).start();
	}
}
