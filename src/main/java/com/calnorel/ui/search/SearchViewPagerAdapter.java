/*
 * Supplies the pages of a ViewPager in which each page is a ListView search page built from one
 * PagerView entry. PagerView keeps a page's state (title, query, message, adapter, and whether
 * results are showing), and that state outlives the page's views. instantiateItem inflates the
 * page, attaches the entry's adapter and the shared click listener, gives the view to the entry,
 * and calls init. The init call restores either the progress state or the results state. Callers
 * may switch an entry between loading and results before its page exists, because only the flag is
 * recorded until a view is attached.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnorel.R;

import java.util.List;

class SearchViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "SearchViewPagerAdapter";

    // Class for keeping all the data to display a page
    public static class PagerView {
        /**
         * Returned by getPageTitle for this page's tab.
         */
        private String title;
        private String query;
        private String message;
        private ArrayAdapter<?> adapter;
        private boolean showingResults;
        private View view;
        private ListView listView;

        public PagerView(String title) {
            this.title = title;
            this.query = "";
            this.message = "";
            this.showingResults = false;
            this.view = null;
            this.listView = null;
            this.adapter = null;
        }

        /****** View Functions *******/

        public void setView(View view) {
            // Caches the list view so that a later setAdapter call attaches the new adapter at
            // once.
            this.view = view;
            this.listView = (ListView) view.findViewById(android.R.id.list);
        }

        public View getView() {
            return view;
        }

        /****** ListView Functions ******/

        public void setQuery(String query) {
            this.query = query;
        }

        public String getQuery() {
            return query;
        }

        /**
         * With no page view yet, the adapter is only stored, and instantiateItem attaches it
         * later.
         */
        public void setAdapter(ArrayAdapter<?> adapter) {
            this.adapter = adapter;
            if (listView != null)
                listView.setAdapter(adapter);
        }

        public ArrayAdapter<?> getAdapter() {
            return adapter;
        }

        /**
         * With no view, only the flag changes, and init applies the visibility once the page is
         * built. The layout must contain progressBar, list and errorMessage, because none of these
         * lookups is null-checked.
         */
        public void showProgressBar() {
            if (view != null) {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                ListView listView = (ListView) view.findViewById(android.R.id.list);
                listView.setVisibility(View.GONE);
                TextView textView = (TextView) view.findViewById(R.id.errorMessage);
                textView.setVisibility(View.GONE);
            }
            showingResults = false;
        }

        /**
         * Stores the message shown when the results turn out empty, then applies the results
         * state.
         */
        public void showSearchResults(String message) {
            this.message = message;
            showSearchResults();
        }

        public void showSearchResults() {
            if (view != null) {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);
                // A null or empty adapter hides the list and shows the stored message in its
                // place. For example, a search that returns zero rows shows the message with no
                // empty list.
                if (adapter == null || adapter.isEmpty()) {
                    ListView listView = (ListView) view.findViewById(android.R.id.list);
                    listView.setVisibility(View.GONE);
                    TextView textView = (TextView) view.findViewById(R.id.errorMessage);
                    textView.setText(message);
                    textView.setVisibility(View.VISIBLE);
                }
                else
                {
                    ListView listView = (ListView) view.findViewById(android.R.id.list);
                    listView.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) view.findViewById(R.id.errorMessage);
                    textView.setVisibility(View.GONE);
                }
            }
            showingResults = true;
        }

        /**
         * Reapplies whichever state was last recorded. This matters because a page view is rebuilt
         * each time the pager instantiates it.
         */
        public void init() {
            if (showingResults)
                showSearchResults();
            else
                showProgressBar();
        }

        public boolean isShowingSearchResults() {
            return showingResults;
        }
    }

    //----- SearchViewPagerAdapter Implementation ------------------------------------------------------------------------------------------------------------

    private Context context;

    /**
     * A single listener is shared by the list on every page, so it has to work out the page from
     * the list it receives.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    private List<PagerView> viewList;

    public SearchViewPagerAdapter(Context context, AdapterView.OnItemClickListener itemClickListener, List<PagerView> viewList) {
        super();
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PagerView pagerView = viewList.get(position);
        // A null entry gets the title "?" as its tab title.
        if (pagerView != null)
            return pagerView.title;
        return "?";
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, then attached by addView below, so the pager owns the view.
        View layout = inflater.inflate(R.layout.viewpage_search, null);

        ArrayAdapter<?> adapter = viewList.get(position).getAdapter();
        ListView listView = (ListView) layout.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        collection.addView(layout);

        // setView must come before init, because init changes the visibility of views found
        // through the stored view.
        viewList.get(position).setView(layout);
        viewList.get(position).init();

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only removes the view. The PagerView keeps its state and its old view reference until
        // instantiateItem gives it a new one.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough here.
        return view == object;
    }
}
