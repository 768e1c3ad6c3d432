/*
 * Presents a dialog listing the user's folders and reports the chosen one to its target fragment.
 * Folders arrive as a sticky FoldersLoadedEvent on the EventBus. onResume registers for it and
 * starts a FolderLoader only when no sticky event with folders exists yet. onEventMainThread fills
 * the adapter and swaps the progress bar for the list or the error text. A tap passes the node to
 * the target's FolderPickerDialogCallback, and with the adding flag set, two extra buttons notify
 * the target and open the add-class or add-interest screen on the host activity.
 */
package com.calnorel.ui.folderpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.sb.data.client.ContentNode;
import com.calnorel.R;
import com.calnorel.loader.FolderLoader;
import com.calnorel.ui.dialog.SbDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.search.SaveCardToDeckActivity;
import com.calnorel.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

public class FolderPickerDialogFragment extends SbDialogFragment implements AdapterView.OnItemClickListener {

    private FolderPickerAdapter folderPickerAdapter;

    private ListView list;
    private ProgressBar progressBar;
    private TextView error;

    /**
     * Read from the ADD_CLASINTERESTFLDR argument; it selects the layout with the add buttons and
     * is passed on to the adapter.
     */
    private boolean allowsAdding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            allowsAdding = args.getBoolean("ADD_CLASINTERESTFLDR", false);
        }
        // The adapter outlives the activity, so it keeps the application context only.
        folderPickerAdapter = new FolderPickerAdapter(getActivity().getApplicationContext(), allowsAdding);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps this fragment, with its adapter and loaded folders, across
        // configuration changes.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView;
        if (allowsAdding) {
            contentView = inflater.inflate(R.layout.dialog_folder_picker_add, null);
            Button addClass = (Button) contentView.findViewById(R.id.addClass);
            addClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The target is notified first, then the event is logged, then the dialog
                    // closes and the host activity opens its add-class screen. With any other host
                    // activity there is no screen change and the dialog stays open.
                    Fragment targetFragment = getTargetFragment();
                    if (targetFragment instanceof FolderPickerDialogCallback) {
                        ((FolderPickerDialogCallback) targetFragment).onAddClassInterest();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("fldr_add_class_interest"));
                    if (getActivity() instanceof SbMainActivity) {
                        dismiss();
                        ((SbMainActivity) getActivity()).showAddClassFragment();
                    } else if(getActivity() instanceof SaveCardToDeckActivity) {
                        dismiss();
                        ((SaveCardToDeckActivity)getActivity()).showAddClassFragment();
                    }
                }
            });
            Button addInterest = (Button) contentView.findViewById(R.id.addInterest);
            addInterest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow as the add-class button, and it logs the same event name, but it
                    // opens the add-interest screen.
                    Fragment targetFragment = getTargetFragment();
                    if (targetFragment instanceof FolderPickerDialogCallback) {
                        ((FolderPickerDialogCallback) targetFragment).onAddClassInterest();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("fldr_add_class_interest"));
                    if (getActivity() instanceof SbMainActivity) {
                        dismiss();
                        ((SbMainActivity) getActivity()).showAddInterestFragment();
                    } else if(getActivity() instanceof SaveCardToDeckActivity) {
                        ((SaveCardToDeckActivity)getActivity()).showAddInterestFragment();
                        dismiss();
                    }
                }
            });
        } else {
            contentView = inflater.inflate(R.layout.dialog_folder_picker, null);
        }

        // These views are kept in fields because onEventMainThread updates them when the folders
        // arrive.
        list = (ListView) contentView.findViewById(R.id.list);
        list.setAdapter(folderPickerAdapter);
        list.setOnItemClickListener(this);

        progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
        error = (TextView) contentView.findViewById(R.id.error);

        builder.setView(contentView);
        builder.setTitle(R.string.choose_a_folder);

        Dialog result = builder.create();
        // Requests a full-screen window for the dialog.
        result.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus eventBus = EventBus.getDefault();
        // Registering as sticky delivers any FoldersLoadedEvent that was already posted straight
        // to onEventMainThread. A new load starts only when there is no such event or its folders
        // are null.
        eventBus.registerSticky(this);
        FolderLoader.FoldersLoadedEvent loadedEvent = eventBus.getStickyEvent(FolderLoader.FoldersLoadedEvent.class);
        if(loadedEvent == null || loadedEvent.folders == null) {
            FolderLoader folderLoader = new FolderLoader(eventBus, getString(R.string.unfiled), PreferenceUtils.getToken());
            folderLoader.load();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so events are handled only while the dialog is
        // resumed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Folders take precedence: an event with folders fills the list even if it also carries an
     * exception. The progress bar is hidden in every case, including when both are null.
     */
    public void onEventMainThread(FolderLoader.FoldersLoadedEvent foldersLoadedEvent) {
        if(foldersLoadedEvent.folders != null) {
            folderPickerAdapter.setFolders(foldersLoadedEvent.folders);
            folderPickerAdapter.notifyDataSetChanged();
            list.setVisibility(View.VISIBLE);
        } else if(foldersLoadedEvent.exception != null) {
            error.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if(folderPickerAdapter != null) {
            ContentNode selectedNode = folderPickerAdapter.getItemContent(position);

            if(selectedNode != null) {
                Fragment target = getTargetFragment();
                // The dialog is dismissed only when the target implements the callback; otherwise
                // the tap does nothing.
                if(target instanceof FolderPickerDialogCallback) {
                    ((FolderPickerDialogCallback) target).onFolderPicked(selectedNode);
                    dismiss();
                }
            }
        }
    }

    /**
     * Implemented by the target fragment; both add buttons call onAddClassInterest.
     */
    public interface FolderPickerDialogCallback {
        void onFolderPicked(ContentNode contentNode);
        void onAddClassInterest();
    }
}
