/*
 * Flattens a folder tree into a list for a picker and indents every folder below the top level.
 * setFolders walks each top-level node depth first through getSelfAndSubFolders and wraps each
 * node with a flag saying whether it is nested. getView uses that flag to show a spacer and picks
 * a folder or interest icon by node type. When adding is not allowed and no folders arrive, a
 * single placeholder folder takes their place.
 */
package com.calnorel.ui.folderpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderKey;
import com.calnorel.R;
import com.calnorel.util.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FolderPickerAdapter extends BaseAdapter {
    /**
     * Flattened rows in display order; setFolders clears and refills it on every call.
     */
    private List<ContentNodeWrapper> folders = new ArrayList<>();
    private Context context;
    /**
     * When false, an empty or null folder list is replaced by the placeholder row.
     */
    private boolean allowsAdding;

    public FolderPickerAdapter(Context context, boolean allowsAdding) {
        this.context = context;
        this.allowsAdding = allowsAdding;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Rows are recycled: a view is inflated only when none is offered, and its ViewHolder is
        // stored as the tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.listview_item_folderpicker, parent, false);
            viewHolder = ViewHolder.create((LinearLayout) convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ContentNodeWrapper nodeWrapper = folders.get(position);
        ContentNode node = nodeWrapper.getNode();
        viewHolder.titleText.setText(node.getName());

        // Every nested row shows the same spacer, so there is one indent level whatever the depth.
        if (nodeWrapper.isInternal()) {
            viewHolder.spacerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.spacerView.setVisibility(View.GONE);
        }

        if (node instanceof FolderContentNode) {
            viewHolder.documentIcon.setImageResource(ImageUtils.getFolderIconId((FolderContentNode) node));
        } else {
            viewHolder.documentIcon.setImageResource(R.drawable.ic_save_to_interest);
        }

        return viewHolder.rootView;
    }

    @Override
    public int getCount() {
        if(folders != null) {
            return folders.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(folders != null && 0 <= position && position < folders.size()) {
            return folders.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        if(folders != null && 0 <= position && position < folders.size()) {
            // The row id is the node key's id narrowed to int; an out-of-range position gives -1.
            return folders.get(position).getNode().getKey().getId().intValue();
        }

        return -1;
    }

    /**
     * Unlike getItem, which returns the wrapper, this returns the node itself, or null for a bad
     * position.
     */
    public ContentNode getItemContent(int position) {
        if(folders != null && 0 <= position && position < folders.size()) {
            return folders.get(position).getNode();
        }

        return null;
    }

    public void setFolders(List<ContentNode> folders) {
        this.folders.clear();

        if (!allowsAdding && (folders == null || folders.isEmpty())) {
            // Placeholder folder with key 0, named by the unfiled string and shown as a top-level
            // row.
            FolderContentNode node = new FolderContentNode();
            node.setFolderKey(new FolderKey(0));
            node.setName(context.getString(R.string.unfiled));
            this.folders.add(new ContentNodeWrapper(node, false));
        } else {
            for(ContentNode folder : folders) {
                this.folders.addAll(getSelfAndSubFolders(folder, false));
            }
        }
    }

    /**
     * Pre-order walk: the node comes first, then each child subtree in order. For a root A with
     * children B and C, where B has a child D, the result is A, B, D, C, and only A is marked not
     * internal because every recursive call passes true.
     */
    private ArrayList<ContentNodeWrapper> getSelfAndSubFolders(ContentNode node, boolean internal) {
        ArrayList<ContentNodeWrapper> nodes = new ArrayList<>();
        nodes.add(new ContentNodeWrapper(node, internal));

        if (node.getChildNodes() != null) {
            for (ContentNode child : node.getChildNodes()) {
                nodes.addAll(getSelfAndSubFolders(child, true));
            }
        }

        return nodes;
    }

    private static class ViewHolder {
        public final LinearLayout rootView;
        public final View spacerView;
        public final ImageView documentIcon;
        public final TextView titleText;

        private ViewHolder(LinearLayout rootView, View spacerView, ImageView documentIcon, TextView titleText) {
            this.rootView = rootView;
            this.spacerView = spacerView;
            this.documentIcon = documentIcon;
            this.titleText = titleText;
        }

        public static ViewHolder create(LinearLayout rootView) {
            View spacerView = rootView.findViewById(R.id.spacerView);
            ImageView documentIcon = (ImageView) rootView.findViewById(R.id.documentIcon);
            TextView titleText = (TextView) rootView.findViewById(R.id.titleText);

            return new ViewHolder(rootView, spacerView, documentIcon, titleText);
        }
    }

    /**
     * Pairs a node with whether it sits below a top-level folder; it is Serializable with a fixed
     * version id.
     */
    public static class ContentNodeWrapper implements Serializable {

        private static final long serialVersionUID = 6999024486275495906L;
        private ContentNode node;
        private boolean internal;

        public ContentNodeWrapper(ContentNode node, boolean internal) {
            this.node = node;
            this.internal = internal;
        }

        public ContentNode getNode() {
            return node;
        }

        public boolean isInternal() {
            return internal;
        }
    }
}
