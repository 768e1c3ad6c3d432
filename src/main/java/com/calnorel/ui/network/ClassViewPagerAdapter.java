/*
 * Feeds a ViewPager one page per ClassPagerViewItem, each page a list with a progress bar, an
 * empty view and swipe-to-refresh. instantiateItem inflates a page the first time and caches its
 * view and list in the item, so later calls re-add the same view, and destroyItem only detaches
 * it. A page starts with the progress bar shown and the list hidden until the caller invokes
 * showListView on its item, which swaps them and attaches the empty view with the item's text. The
 * item list passed to the constructor is kept as given, not copied.
 */
package com.calnorel.ui.network;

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
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ClassViewPagerAdapter extends PagerAdapter {
	
	private final Context context;
	private final List<ClassPagerViewItem> pagerViewItemList;
	private final AdapterView.OnItemClickListener onItemClickListener;
	private final View.OnCreateContextMenuListener onCreateContextMenuListener;
	private final SbSwipeRefreshLayout.OnRefreshListener onRefreshListener;
	public ClassViewPagerAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener, 
			ArrayList<ClassPagerViewItem> viewItemList, View.OnCreateContextMenuListener onCreateContextMenuListener, SbSwipeRefreshLayout.OnRefreshListener refreshListener) {
		this.onItemClickListener = onItemClickListener;
		this.context = context;
		this.pagerViewItemList = viewItemList;
		this.onCreateContextMenuListener = onCreateContextMenuListener;
		this.onRefreshListener = refreshListener;
	}
	
	@Override
	public int getCount() {
		return pagerViewItemList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pagerViewItemList.get(position).getTitle();
	}
				
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ClassPagerViewItem item = pagerViewItemList.get(position);
		View view;
		// The view is cached only when the layout contains the list, so later calls re-add the
		// same page view.
		if(item.getView() == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.viewpage_class, null);
			ProgressBar progress = (ProgressBar)view.findViewById(R.id.progressBar);
			if(progress != null) {
				// Loading state: progress shown, empty view and list hidden until showListView.
				progress.setVisibility(View.VISIBLE);
			}
			
			View emptyView = view.findViewById(android.R.id.empty);
			if(emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			ListView listView = (ListView)view.findViewById(android.R.id.list);
			if(listView != null) {
				listView.setVisibility(View.GONE);
				listView.setAdapter(item.getAdapter());
				listView.setOnItemClickListener(this.onItemClickListener);
				// The context menu listener is optional; with null the list gets none.
				if(onCreateContextMenuListener != null)
					listView.setOnCreateContextMenuListener(this.onCreateContextMenuListener);
				item.setView(view);
				item.setListView(listView);
			}
			SbSwipeRefreshLayout swipeRefresh = (SbSwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
			if(swipeRefresh != null) swipeRefresh.setOnRefreshListener(onRefreshListener);
			// The empty view may itself be a swipe-refresh layout, so an empty page can also be
			// pulled to refresh.
			View emptyList = view.findViewById(android.R.id.empty);
			if(emptyList != null && emptyList instanceof SbSwipeRefreshLayout)
				((SbSwipeRefreshLayout)emptyList).setOnRefreshListener(onRefreshListener);
		} else {
			view = item.getView();
		} 
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the item keeps it so it can be re-added later.
		container.removeView((View) object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, since instantiateItem returns the view.
		return view == object;
	}

	/**
	 * Per-page state: the title, the string resource shown when the list is empty, and the view,
	 * list and adapter bound when the page is first built.
	 */
	protected static class ClassPagerViewItem {
		private String title;
		private int emptyTextResourceId;
		private View view;
		private ListView listView;
		private ArrayAdapter adapter;

		public ClassPagerViewItem(String title, int emptyTextResourceId) {
			
			this.title = title;
			this.emptyTextResourceId = emptyTextResourceId;
		}
		
		public void showListView() {
			// Does nothing until instantiateItem has cached the page; afterwards it hides the
			// progress bar, shows the list and sets the empty text from emptyTextResourceId.
			if(this.view != null){
				ProgressBar progress = (ProgressBar)this.view.findViewById(R.id.progressBar);
				ListView listView = (ListView)this.view.findViewById(android.R.id.list);
				listView.setDivider(null);
				View emptyView = this.view.findViewById(android.R.id.empty);
				TextView emptyText = (TextView)this.view.findViewById(R.id.emptyListText);
				progress.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				emptyText.setText(emptyTextResourceId);
				listView.setEmptyView(emptyView);
			}
		}

		public int getEmptyTextResourceId() {
			return emptyTextResourceId;
		}

		public void setEmptyTextResourceId(int emptyTextResourceId) {
			this.emptyTextResourceId = emptyTextResourceId;
		}

		public String getTitle() {
			return this.title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		
		public View getView() {
			return this.view;
		}

		public void setView(View view) {
			this.view = view;
		}
		
		public void setListView(ListView listView) {
			this.listView = listView;
		}
		
		public ListView getListView() {
			return this.listView;
		}
		
		/**
		 * Must be set before the page is first instantiated, because instantiateItem reads it once
		 * when binding the list.
		 */
		public void setAdapter(ArrayAdapter adapter) {
			this.adapter = adapter;
		}
		
		public ArrayAdapter getAdapter() {
			return this.adapter;
		}

	}
}
