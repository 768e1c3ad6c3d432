/*
 * Shows related documents with the class-materials adapter as it is; the constructor only forwards
 * the context and document list and adds no behaviour.
 */
package com.calnorel.ui.network.relatedmaterials;

import android.content.Context;

import com.sb.data.client.document.DocumentDisplay;
import com.calnorel.ui.network.classmaterials.ClassMaterialsAdapter;

import java.util.List;

/**
 * Document adapter for related materials.
 * 
 */
public class RelatedMaterialsAdapter extends ClassMaterialsAdapter {

	public RelatedMaterialsAdapter(Context context, List<DocumentDisplay> documents) {
		super(context, documents);
	}
}
