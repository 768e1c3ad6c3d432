/*
 * Supplies the pages of a ViewPager in which each page is a RecyclerView search page built from
 * one nested PagerView entry. PagerView keeps a page's title, query, message, adapter and results
 * flag, and all of these outlive the page's views. instantiateItem inflates the page and attaches
 * the entry's adapter. It gives the list a vertical linear layout manager and turns off item
 * animations, then passes the view to the entry and calls init to restore the loading or results
 * state. Callers may switch an entry between states before its page exists, because only the flag
 * is recorded until a view is attached.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnorel.R;

import java.util.List;

class SearchViewPagerAdapterNew extends PagerAdapter {

    private Context context;

    /**
     * Pages map one-to-one to these entries, and the entry at a position supplies that page's
     * title and adapter.
     */
    private List<PagerView> viewList;

    SearchViewPagerAdapterNew(Context context, List<PagerView> viewList) {
        super();
        this.context = context;
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null entry gets the title "?" as its tab title. The outer class reads the private
        // title directly because PagerView is nested.
        PagerView pagerView = viewList.get(position);
        if (pagerView != null)
            return pagerView.title;
        return "?";
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, then attached by addView below.
        View layout = inflater.inflate(R.layout.viewpage_search_recyc, null);

        RecyclerView.Adapter<?> adapterR = viewList.get(position).getAdapter();
        RecyclerView recycView = (RecyclerView) layout.findViewById(R.id.recycleview);
        recycView.setAdapter(adapterR);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        recycView.setLayoutManager(mLayoutManager);
        // Disable item animations
        recycView.setItemAnimator(null);
        // Starts visible, but init below may hide the list again to show the progress bar or the
        // message.
        recycView.setVisibility(View.VISIBLE);

        collection.addView(layout);

        // setView must come before init, because init changes visibility through the stored view.
        viewList.get(position).setView(layout);
        viewList.get(position).init();

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only removes the view. The entry keeps its state and its old view reference until the
        // page is built again.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Class for keeping all the data to display a page
    static class PagerView {
        private String title;
        private String query;
        private String message;
        private RecyclerView.Adapter<?> recycAdapter;
        private boolean showingResults;
        private View view;
        private RecyclerView mRecyclerView;

        /**
         * mRecyclerView keeps its default of null until setView finds it.
         */
        PagerView(String title) {
            this.title = title;
            this.query = "";
            this.message = "";
            this.showingResults = false;
            this.view = null;
            this.recycAdapter = null;
        }

        /****** View Functions *******/

        public void setView(View view) {
            this.view = view;
            this.mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        }

        public View getView() {
            return view;
        }

        /****** RecyclerView Functions ******/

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
        public void setAdapter(RecyclerView.Adapter<?> recycAdapter) {
            this.recycAdapter = recycAdapter;
            if (mRecyclerView != null)
                mRecyclerView.setAdapter(recycAdapter);
        }

        public RecyclerView.Adapter<?> getAdapter() {
            return recycAdapter;
        }

        /**
         * With no view, only the flag changes, and init applies the visibility later. The lookups
         * are not null-checked, so the layout must contain progressBar, recycleview and
         * errorMessage.
         */
        void showProgressBar() {
            if (view != null) {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
                mRecyclerView.setVisibility(View.GONE);
                TextView textView = (TextView) view.findViewById(R.id.errorMessage);
                textView.setVisibility(View.GONE);
            }
            showingResults = false;
        }

        void showSearchResults(String message) {
            this.message = message;
            showSearchResults();
        }

        void showSearchResults() {
            if (view != null) {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);
                // A null adapter, or an adapter with zero items, hides the list and shows the
                // stored message in its place.
                if (recycAdapter == null || recycAdapter.getItemCount() == 0) {
                    RecyclerView recycView = (RecyclerView) view.findViewById(R.id.recycleview);
                    recycView.setVisibility(View.GONE);
                    TextView textView = (TextView) view.findViewById(R.id.errorMessage);
                    textView.setText(message);
                    textView.setVisibility(View.VISIBLE);
                }
                else
                {
                    RecyclerView recycView = (RecyclerView) view.findViewById(R.id.recycleview);
                    recycView.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) view.findViewById(R.id.errorMessage);
                    textView.setVisibility(View.GONE);
                }
            }
            showingResults = true;
        }

        /**
         * Reapplies whichever state was last recorded, each time the pager rebuilds this page.
         */
        public void init() {
            if (showingResults)
                showSearchResults();
            else
                showProgressBar();
        }

        boolean isShowingSearchResults() {
            return showingResults;
        }
    }
}
