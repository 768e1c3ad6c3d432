/*
 * Binds class materials into rows, where each item is either a document or a folder and the two
 * share one holder layout. A document shows its name, a creator line with the file size, and the
 * creator's picture or initials. A folder hides the avatar entirely and shows its item count.
 * Objects of any other type return false.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.storage.FolderDisplayV2;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClassMaterialsRecycAdapter extends ClassResultsBaseAdapter {
    private static final String TAG = ClassMaterialsRecycAdapter.class.getSimpleName();
    private WeakReference<Fragment> fragment;

    public ClassMaterialsRecycAdapter(Context context, Fragment fragment, List<Object> searchResults) {
        super(context, searchResults);
        this.fragment = new WeakReference<>(fragment);
    }
    /*
        Here we specify how the data from our objects are used to
        populate the view. We check for values and mask as needed.
    */
    @Override
    protected boolean setSearchResultView(Object object, ViewHolder holder, int position) {
        if (object instanceof DocumentDisplay) {
            DocumentDisplay document = (DocumentDisplay) object;
            // Visibility is reset for every document because folder rows set these same views to
            // GONE on holders that may be reused.
            holder.image.setVisibility(View.VISIBLE);
            holder.initialsText.setVisibility(View.VISIBLE);
            holder.titleText.setText(document.getName());
            if (document.getCreator() != null) {
                String firstName = document.getCreator().getFirstName();
                String lastName = document.getCreator().getLastName();
                if (firstName == null) {
                    firstName = "";
                }
                if(lastName == null){
                    lastName = "";
                }
                // With creator "Ann Lee" the line reads "Ann Lee • " followed by the text
                // StringUtils.getSizeString derives from the document.
                String sizeString = StringUtils.getSizeString(document);
                holder.secondItemText1.setText(firstName + " " + lastName + " \u2022 " + sizeString);

                String picLink = document.getCreator().getPicLink();
                // A picture link hides the initials and loads the image circle-cropped through the
                // fragment.
                if (fragment != null && !StringUtils.isNullOrEmpty(picLink)) {
                    holder.initialsText.setVisibility(View.INVISIBLE);
                    Glide.with(fragment.get())
                            .load(picLink)
                            .apply(RequestOptions.circleCropTransform())
                            .into(holder.image);
                } else {
                    holder.initialsText.setVisibility(View.VISIBLE);
                    // Clearing the holder's pending Glide load keeps an earlier item's image from
                    // replacing the grey circle.
                    Glide.with(holder.image).clear(holder.image);
                    holder.image.setImageResource(R.drawable.circle_grey);
                    // Initials come from the first character of each non-empty name, uppercased:
                    // "ann" and "lee" give "AL".
                    String firstInitial = (!StringUtils.isNullOrEmpty(firstName) && firstName.length() > 0) ? firstName.substring(0, 1) : firstName;
                    String lastInitial = (!StringUtils.isNullOrEmpty(lastName) && lastName.length() > 0) ? lastName.substring(0, 1) : lastName;
                    String initials = firstInitial.toUpperCase() + lastInitial.toUpperCase();
                    holder.initialsText.setText(initials);
                }
            } else {
                // Without a creator the avatar and initials become INVISIBLE, which keeps their
                // space so document rows stay aligned.
                holder.secondItemText1.setText("");
                Glide.with(holder.image).clear(holder.image);
                holder.image.setVisibility(View.INVISIBLE);
                holder.initialsText.setVisibility(View.INVISIBLE);
            }
            return true;
        } else if (object instanceof FolderDisplayV2) {
            FolderDisplayV2 folder = (FolderDisplayV2) object;
            // Folders use GONE so the avatar area collapses completely.
            holder.image.setVisibility(View.GONE);
            holder.initialsText.setVisibility(View.GONE);
            holder.titleText.setText(folder.getName());
            if(folder.getSize() != null) {
                // A size of 12 gives "12 materials"; a null size leaves the line empty.
                holder.secondItemText1.setText(Integer.toString(folder.getSize()) + " materials");
            }else{
                holder.secondItemText1.setText("");
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getSearchResultLayout() {
        // Layout inflated for each material row.
        return R.layout.recyc_item_class_materials;
    }

}
