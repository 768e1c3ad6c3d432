/*
 * Renders message rows with the sender's picture, name, sent date and an HTML body inside a
 * WebView. Rows reuse a ViewHolder stored in the view's tag. getCount reports zero until
 * toggleShown(true) is called, so the list shows nothing, whatever the backing list holds, while
 * the flag is off.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.message.MessageContainer;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<MessageContainer> {
    /**
     * Starts false, so a new adapter shows no rows until toggled.
     */
    private boolean isShown = false;

    public MessageAdapter(Context context, List<MessageContainer> messages) {
        super(context, R.layout.listview_item_message, messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(
                    R.layout.listview_item_message, parent, false);
            holder = ViewHolder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageContainer item = getItem(position);

        if (!StringUtils.isNullOrEmpty(item.getSender().getPicLink())) {
            ImageLoader
                    .getInstance().displayImage(item.getSender().getPicLink(), holder.senderImage);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.empty_profile,
                    holder.senderImage);
        }
        holder.senderName.setText(item.getSender().getFullName());
        // Shown using the date object's own toString, with no formatting applied here.
        holder.timestamp.setText(item.getMessage().getDateSent().toString());

        // These WebView settings are applied again on every bind: JavaScript is off, zoom controls
        // are off and images load automatically.
        holder.messageContent.getSettings().setUseWideViewPort(false);
        holder.messageContent.getSettings().setJavaScriptEnabled(false);
        holder.messageContent.getSettings().setBuiltInZoomControls(false);
        holder.messageContent.getSettings().setLoadsImagesAutomatically(true);

        // The body is rendered as UTF-8 HTML with no base URL and no history URL.
        holder.messageContent.loadDataWithBaseURL(null, item.getMessage().getBody(),
                "text/html", "UTF-8", null);

        return convertView;
    }

    @Override
    public int getCount() {
        // While hidden, the list asks for no rows at all, so getView is never reached.
        if (!isShown) {
            return 0;
        } else {
            return super.getCount();
        }
    }

    /**
     * Only sets the flag; it does not call notifyDataSetChanged, so the caller must trigger a
     * redraw before the change shows.
     */
    public void toggleShown(boolean shown) {
        isShown = shown;
    }

    private static class ViewHolder {
        private final ImageView senderImage;
        private final TextView senderName;
        private final TextView timestamp;
        private final WebView messageContent;

        private ViewHolder(ImageView senderImage, TextView senderName, TextView timestamp,
                WebView messageContent) {
            super();
            this.senderImage = senderImage;
            this.senderName = senderName;
            this.timestamp = timestamp;
            this.messageContent = messageContent;
        }

        /**
         * Finds the four child views by id once per inflated row.
         */
        public static ViewHolder create(View convertView) {
            ImageView senderImage = (ImageView) convertView.findViewById(R.id.senderImage);
            TextView senderName = (TextView) convertView.findViewById(R.id.senderName);
            TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            WebView messageContent = (WebView) convertView.findViewById(R.id.messageContent);

            return new ViewHolder(senderImage, senderName, timestamp, messageContent);
        }

    }

}
