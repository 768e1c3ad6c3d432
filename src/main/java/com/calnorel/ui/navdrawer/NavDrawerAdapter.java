/*
 * Adapter that draws navigation drawer entries, showing each position as one of four forms of a
 * single row layout: separator, section header, a two-button add row, or a plain icon-and-label
 * item. Row views are recycled through a holder kept in the view tag. Each bind sets the
 * visibility of all four sections, so a reused row never shows parts of its previous form. The
 * highlight methods only change icon and colour state on the list items; they do not notify the
 * list, so a redraw is needed before the change appears.
 */
package com.calnorel.ui.navdrawer;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.util.FontUtils;

import java.util.List;

public class NavDrawerAdapter extends ArrayAdapter<NavDrawerListItem> {

	/**
	 * Must be an Activity for inflation and, for clicks on add rows, a SbMainActivity, because of
	 * the casts below.
	 */
	private Context context;
	private List<NavDrawerListItem> drawerItemList;
	private int layoutResID;

	public NavDrawerAdapter(Context context, int layoutResourceID,
			List<NavDrawerListItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.drawerItemList = listItems;
		this.layoutResID = layoutResourceID;

	}

	@Override
	public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {

		DrawerItemHolder drawerHolder;
		View view = convertView;

		// A new holder is built on every call but replaced by the tagged one when a recycled view
		// is passed in.
		drawerHolder = new DrawerItemHolder();

		if (view == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(layoutResID, parent, false);

			drawerHolder.addItemTv = (TextView) view.findViewById(R.id.drawer_itemName);
			// Fonts are applied once at inflation, so recycled rows keep them without being set
			// again.
			FontUtils.setTypeface(view, R.id.drawer_itemName, R.string.font_light);
			drawerHolder.addClassTv = (TextView) view.findViewById(R.id.add_class);
			FontUtils.setTypeface(view, R.id.add_class, R.string.font_light);
			drawerHolder.addInterestTv = (TextView) view.findViewById(R.id.add_interest);
			FontUtils.setTypeface(view, R.id.add_interest, R.string.font_light);
			drawerHolder.separator = (LinearLayout) view.findViewById(R.id.list_separator);
			drawerHolder.icon_item = (ImageView) view.findViewById(R.id.drawer_icon);
			drawerHolder.icon_add1= (ImageView) view.findViewById(R.id.plus_icon_class);
			drawerHolder.icon_add2 = (ImageView) view.findViewById(R.id.plus_icon_interests);
			drawerHolder.btnAddLayout = (LinearLayout) view.findViewById(R.id.btn_add_class);
			drawerHolder.btnAddInterestLayout = (LinearLayout) view.findViewById(R.id.btn_add_interest);
			drawerHolder.title = (TextView) view.findViewById(R.id.drawerTitle);
			drawerHolder.headerLayout = (LinearLayout) view.findViewById(R.id.sectionheaderLayout);
			drawerHolder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
			drawerHolder.addLayout = (LinearLayout) view.findViewById(R.id.add_layout);

			// Storing the holder in the tag lets later calls skip the findViewById lookups.
			view.setTag(drawerHolder);
		}
		else {
			drawerHolder = (DrawerItemHolder) view.getTag();
		}

		NavDrawerListItem item = drawerItemList.get(position);
		// The separator check must come first, because SEPARATOR has a null title and no second
		// name and would otherwise fall through to the plain item branch.
		if (item.isSeparator()) {
			drawerHolder.headerLayout.setVisibility(View.GONE);
			drawerHolder.itemLayout.setVisibility(View.GONE);
			drawerHolder.addLayout.setVisibility(View.GONE);
			drawerHolder.separator.setVisibility(View.VISIBLE);
		}
		else if (item.getTitle() != null) {
			// Header rows are items with a title; the title constructor leaves the item names
			// null.
			drawerHolder.headerLayout.setVisibility(View.VISIBLE);
			drawerHolder.itemLayout.setVisibility(View.GONE);
			drawerHolder.addLayout.setVisibility(View.GONE);
			drawerHolder.separator.setVisibility(View.GONE);
			drawerHolder.title.setText(item.getTitle());
		}
		else if (item.getItemName2() != null) {
			// A second item name marks the two-button add row.
			drawerHolder.headerLayout.setVisibility(View.GONE);
			drawerHolder.itemLayout.setVisibility(View.GONE);
			drawerHolder.addLayout.setVisibility(View.VISIBLE);
			drawerHolder.separator.setVisibility(View.GONE);

			// Icons come from the current resource IDs, which selectedHilightIcon and
			// unHilightIcon swap between the normal and highlight drawables.
			drawerHolder.icon_add1.setImageDrawable(view.getResources().getDrawable(item.getImgCurrentResID()));
			drawerHolder.addClassTv.setText(item.getItemName());
			drawerHolder.addClassTv.setTextColor(item.getTxtCurrentColor());
			drawerHolder.icon_add2.setImageDrawable(view.getResources().getDrawable(item.getImgCurrentResID2()));
			drawerHolder.addInterestTv.setText(item.getItemName2());
			drawerHolder.addInterestTv.setTextColor(item.getTxtCurrentColor2());

			// Click listeners are set again on each bind, replacing any left from an earlier use
			// of the recycled row.
			drawerHolder.btnAddLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SbMainActivity) context).navDrawerAddClass();
				}
			});

			drawerHolder.btnAddInterestLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SbMainActivity) context).navDrawerAddInterest();
				}
			});
		}
		else {
			// Plain rows take only the icon and first label from the item; their text colour stays
			// as the layout sets it.
			drawerHolder.headerLayout.setVisibility(View.GONE);
			drawerHolder.addLayout.setVisibility(View.GONE);
			drawerHolder.itemLayout.setVisibility(View.VISIBLE);
			drawerHolder.separator.setVisibility(View.GONE);
			drawerHolder.icon_item.setImageDrawable(view.getResources().getDrawable(item.getImgCurrentResID()));
			drawerHolder.addItemTv.setText(item.getItemName());
		}

		return view;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	/**
	 * The base adapter reports a single view type, so all four row forms share one recycled
	 * layout.
	 */
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	private static class DrawerItemHolder {
		ImageView icon_item;
		LinearLayout btnAddLayout;

		// add interest
		ImageView icon_add2;
		LinearLayout btnAddInterestLayout;

		TextView addItemTv;
		TextView addClassTv;
		TextView addInterestTv;

		LinearLayout separator;
		LinearLayout headerLayout;
		LinearLayout itemLayout;
		TextView title;
		LinearLayout addLayout;
		ImageView icon_add1;
	}
	
	/**
	 * `which` picks the target: 0 highlights the first icon and text colour, 1 the second icon and
	 * text colour, and any other value only the first icon. Out-of-range positions and items with
	 * a negative highlight ID are ignored, which skips headers because their highlight ID stays
	 * -1.
	 */
	public void selectedHilightIcon(int pos, int which) {
		if (pos >= 0 && pos < drawerItemList.size()) {
			NavDrawerListItem item = drawerItemList.get(pos);
			if (item.getImgHiliteResID() >= 0) {
				if (which == 0) {
					item.setImgCurrentHiliteResID();
					item.setTxtCurrentHiliteColor();
				} else if (which == 1) {
					item.setImgCurrentHiliteResID2();
					item.setTxtCurrentHiliteColor2();
				} else {
					item.setImgCurrentHiliteResID();
				}
			}
		}
	}
	
	public void unHilightIcon(int pos, int which) {
		if(pos >= 0 && pos < drawerItemList.size()) {
			NavDrawerListItem item = drawerItemList.get(pos);
			// This checks the normal icon ID rather than the highlight ID; headers and SEPARATOR
			// have icon ID 0 and are skipped.
			if (item.getImgResID() > 0) {
				if (which == 0) {
					item.resetImgCurrentResID();
					item.resetTxtCurrentHiliteColor();
				} else if (which == 1) {
					item.resetImgCurrentResID2();
					item.resetTxtCurrentHiliteColor2();
				} else {
					item.resetImgCurrentResID();
				}
			}
		}
	}
}
