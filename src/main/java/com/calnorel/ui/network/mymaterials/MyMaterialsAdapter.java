/*
 * Reuses the backpack list adapter for the user's own materials, passing the all-documents flag,
 * context and nodes to it as given.
 */
package com.calnorel.ui.network.mymaterials;

import android.content.Context;

import com.sb.data.client.ContentNode;
import com.calnorel.ui.backpack.BackpackAdapter;

import java.util.List;

public class MyMaterialsAdapter extends BackpackAdapter {

	public MyMaterialsAdapter(boolean isAllDocuments, Context context, List<ContentNode> contentNodes) {
		super(isAllDocuments, context, contentNodes);
	}
}
