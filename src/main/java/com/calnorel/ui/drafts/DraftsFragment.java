/*
 * Shows the user's drafts as a folder list, loaded through a loader built with the stored token. A
 * fresh load is forced every time the view is created and from the refresh menu item. Each
 * finished load with data saves the draft count to preferences before the parent class handles the
 * result, and a null or empty list sends the user to the recents screen instead of being shown.
 */
package com.calnorel.ui.drafts;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.sb.data.client.ContentNode;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.DraftsLoader;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.backpack.AbstractFolderFragment;
import com.calnorel.util.PreferenceUtils;

import java.util.List;

public class DraftsFragment extends AbstractFolderFragment {
   private static String TAG = "DraftsFragment";
   private int draftsCount = 0;


   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      title = getString(R.string.drafts);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.drafts_contribute, menu);
   }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      // Refresh is tracked as a backpack-view menu click before the reload; any other item falls
      // through to the parent, whose result is returned.
      if (item.getItemId() == R.id.refresh) {
         trackEvent(EventCategory.BACKPACK_VIEW, EventAction.MENU_ITEM_CLICK, "refresh");
         forceRefresh();
         handled = true;
      } else {
         handled = super.onOptionsItemSelected(item);
      }
      return handled;
   }
   @Override 
   protected void updateContent(List<ContentNode> list) {
      if (list == null || list.isEmpty()) {
         // Posting to a new Handler defers the screen switch until the current call has returned
         // instead of navigating from inside it. The parent's updateContent is not called in this
         // case, so the list keeps whatever it showed before.
         new Handler().post(new Runnable() {

            @Override
            public void run() {
               SbActivityHelper.getInstance().showRecents(getActivity());
            }
         });
      } else {
         super.updateContent(list);
      }
   }
   
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      setEmptyText(getString(R.string.empty_drafts));
      getListView().setDivider(null);


      // The reload runs on every view creation, not only the first, so returning to this screen
      // always fetches drafts again.
      forceRefresh();

   }

   @Override
   public Loader<SbLoaderResult<List<ContentNode>>> onCreateLoader(int id, Bundle args) {
      super.onCreateLoader(id, args);
      Loader<SbLoaderResult<List<ContentNode>>> loader = null;
      // Only loader id 0 is handled; any other id returns null.
      switch (id) {
         case 0:
            loader = new DraftsLoader(getActivity(), PreferenceUtils.getToken());
      }
      return loader;
   }

   @Override
   public void onLoadFinished(Loader<SbLoaderResult<List<ContentNode>>> loader, SbLoaderResult<List<ContentNode>> result) {
      // The count is stored only when data is present, so a result without data leaves the saved
      // count unchanged; the parent still receives every result.
      if (result != null && result.getData() != null && result != null) {
         draftsCount = result.getData().size();
         PreferenceUtils.saveDraftsCount(draftsCount);
      }
      super.onLoadFinished(loader, result);
   }
}
