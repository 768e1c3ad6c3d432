/*
 * Gathers the app's navigation, tracking, action bar, sharing and dialog helpers behind one shared
 * instance. Most methods check whether the given Activity implements ISbTrackingActivity or
 * ISbSlidingMenuActivity and forward the call, and do nothing otherwise. The open methods build a
 * NavigationItem from a fragment class and a title, fill a Bundle with string-keyed arguments and
 * set back-stack behaviour. They then ask the sliding menu activity either to push that item or to
 * replace everything down to the root with it. Dialog helpers attach arguments, set a target
 * fragment so results return to it, and show the dialog on that fragment's FragmentManager.
 */
package com.calnorel.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.widget.SpinnerAdapter;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderDisplayV2;
import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.R;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.FolderLoader;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.adapter.ISbSpinnerAdapter;
import com.calnorel.ui.classmate.ClassmateFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.dialog.AuthorizeDocumentDialogFragment;
import com.calnorel.ui.dialog.ErrorDialogFragment;
import com.calnorel.ui.dialog.RemoveDocumentDialogFragment;
import com.calnorel.ui.dialog.SetReminderDialogFragment;
import com.calnorel.ui.dialog.ViewReminderDialogFragment;
import com.calnorel.ui.document.DocumentInfoFragment;
import com.calnorel.ui.file.FileViewFragment;
import com.calnorel.ui.folder.FolderFragment;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.network.InterestFragment;
import com.calnorel.ui.studyguides.StudyGuideInterstitialActivity;
import com.calnorel.util.Log;
import com.calnorel.util.StoreUtils;
import com.calnorel.util.UserUtils;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class SbActivityHelper {
	private static final String TAG = SbActivityHelper.class.getSimpleName();
	/**
	 * Set by the constructor rather than by getInstance, so creating the object is what registers
	 * it as the shared instance.
	 */
	private static SbActivityHelper instance = null;

	private SbActivityHelper() {
		instance = this;
	}

	/**
	 * The first call builds an object whose constructor stores itself, so later calls return that
	 * same stored object.
	 */
	public static SbActivityHelper getInstance() {
		if (instance == null)
			return new SbActivityHelper();
		else
			return instance;
	}

	// ------------------------------------------------------------------------
	// Tracking
	// ------------------------------------------------------------------------

	public void trackPageView(final Activity activity, final String screenName) {
		// Activities without the tracking interface are skipped silently, so page views from them
		// are never recorded.
		if (activity instanceof ISbTrackingActivity) {
			((ISbTrackingActivity) activity).trackPageView(screenName);
		}
	}

	/**
	 * The three trackEvent overloads differ only in the optional numeric value or text label they
	 * pass on, and each is a no-op for non-tracking activities.
	 */
	public void trackEvent(final Activity activity,
			final EventCategory category, final EventAction action) {
		if (activity instanceof ISbTrackingActivity) {
			((ISbTrackingActivity) activity).trackEvent(category, action);
		}
	}

	public void trackEvent(final Activity activity,
			final EventCategory category, final EventAction action,
			final long value) {
		if (activity instanceof ISbTrackingActivity) {
			((ISbTrackingActivity) activity)
					.trackEvent(category, action, value);
		}
	}

	public void trackEvent(final Activity activity,
			final EventCategory category, final EventAction action,
			final String opt_label) {
		if (activity instanceof ISbTrackingActivity) {
			((ISbTrackingActivity) activity).trackEvent(category, action,
					opt_label);
		}
	}

	// ------------------------------------------------------------------------
	// ActionBar Helpers
	// ------------------------------------------------------------------------

	public void setActionBarToStandardMode(final ActionBar actionBar,
			final int titleResId) {
		// A null action bar is tolerated here, and the call then changes nothing.
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setTitle(titleResId);
		}
	}

	/**
	 * Unlike the resource-id overload, this dereferences actionBar directly, so callers must pass
	 * a non-null bar; a null title becomes an empty title instead.
	 */
	public void setActionBarToStandardMode(final ActionBar actionBar,
			final String title) {
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(title == null ? "" : title);
	}

	public void setActionBarToSpinnerMode(final ActionBar actionBar,
			final SpinnerAdapter adapter,
			final ActionBar.OnNavigationListener onNavigationListener,
			final int selectedItem) {
		// The title is hidden because the spinner takes its place in list navigation mode.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The adapter and listener are installed before selecting, so selectedItem is an index
		// into this adapter.
		actionBar.setListNavigationCallbacks(adapter, onNavigationListener);
		actionBar.setSelectedNavigationItem(selectedItem);
		// Adapters that track their own selection get the same index, keeping their highlighted
		// row in step with the bar.
		if (adapter instanceof ISbSpinnerAdapter) {
			((ISbSpinnerAdapter) adapter).setSelectedIndex(selectedItem);
		}
	}

	// ------------------------------------------------------------------------
	// Activity <-> Fragment Helpers
	// ------------------------------------------------------------------------

	public void replaceFragment(final Activity activity, NavigationItem item) {
		// Ignored for activities that cannot host sliding-menu fragments.
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).replaceFragment(item);
		}

	}

	/**
	 * toRoot is a boxed Boolean, so passing null throws a NullPointerException on unboxing rather
	 * than falling into either branch.
	 */
	public void replaceFragmentRootOption(final Activity activity, NavigationItem item, final Boolean toRoot) {
	        if(toRoot) {
                        if (activity instanceof ISbSlidingMenuActivity) {
                                ((ISbSlidingMenuActivity) activity).replaceFragmentToRoot(item);
                        }
                } else {
                        if (activity instanceof ISbSlidingMenuActivity) {
                                ((ISbSlidingMenuActivity) activity).replaceFragment(item);
                        }
                }
	}

	/**
	 * Root replacement used by the open methods once they have built their NavigationItem.
	 */
	private void replaceFragmentToRoot(final Activity activity, NavigationItem item) {
                if (activity instanceof ISbSlidingMenuActivity) {
                        ((ISbSlidingMenuActivity) activity).replaceFragmentToRoot(item);
                }
        }

	/**
	 * Stores a keyed value on the hosting activity, which lets fragments hand data to one another
	 * through it; other activities drop the value.
	 */
	public void setValue(final Activity activity, final String key,
			final Object value) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).setValue(key, value);
		}
	}

	/**
	 * Returns null both when the key holds nothing and when the activity lacks the interface, so
	 * callers cannot tell those two cases apart.
	 */
	public Object getValue(final Activity activity, final String key) {
		if (activity instanceof ISbSlidingMenuActivity) {
			return ((ISbSlidingMenuActivity) activity).getValue(key);
		}
		return null;
	}

	/**
	 * Clearing is just storing null, so a later getValue for this key returns null.
	 */
	public void clearValue(final Activity activity, final String key) {
		setValue(activity, key, null);
	}

	/**
	 * Returns false when the activity cannot finish fragments, as well as when the activity itself
	 * reports false.
	 */
	public boolean finishFragment(final Activity activity,
			final Fragment fragment) {
		if (activity instanceof ISbSlidingMenuActivity) {
			return ((ISbSlidingMenuActivity) activity)
					.finishFragment(fragment);
		}
		return false;
	}

	// ------------------------------------------------------------------------
	// Fragment Navigation Helpers
	// ------------------------------------------------------------------------

	public boolean isAmazonDevice() {
		// Case-sensitive comparisons against fixed manufacturer and model strings, including a
		// model-name prefix.
		return (Build.MANUFACTURER.equals("Amazon")
				|| (Build.MODEL.equals("Kindle Fire")) || (Build.MODEL
					.startsWith("KF")));
	}

	/**
	 * Default path: the page is pushed onto the back stack and view tracking stays on, since this
	 * chains to the four-argument form with toRoot false and tracking true.
	 */
	public void openDocument(final Activity activity,
			final DocumentBase document) {
		openDocument(activity, document, false);
	}

	private void openDocument(final Activity activity,
			final DocumentBase document, boolean toRoot) {
		openDocument(activity, document, toRoot, true);
	}

	public void openDocument(final Activity activity,
			final DocumentBase document, boolean toRoot, boolean trackViewWithDatalytics) {
		Bundle args = new Bundle();
		NavigationItem ni;
		// Decks open in DeckPageFragment; every other document type opens in FileViewFragment.
		if (document.getType().equals(DocumentBase.DOC_TYPE.DECK)) {
			ni = new NavigationItem(DeckPageFragment.class, document.getName());

			boolean studyGuide = document.getSubType() == DocumentBase.DOC_SUB_TYPE.STUDY_GUIDE;

			args.putBoolean("EXTRA_IS_STUDY_GUIDE", studyGuide);
			// The purchase lookup runs only for study guides, so for plain decks
			// EXTRA_IS_PURCHASED is absent from the bundle.
			if (studyGuide) {
				args.putBoolean("EXTRA_IS_PURCHASED",
						UserUtils.isDocumentPurchased(document.getKey()
								.getId()));
			}
		} else {
			ni = new NavigationItem(FileViewFragment.class, document.getName());
		}

		args.putInt("ID", document.getKey().getId());
		args.putString("TITLE", document.getName());
		// CREATOR_ID is left out when the document has no creator key, so the receiving fragment
		// sees that key missing rather than a default.
		if (document.getCreatorKey() != null) {
			args.putInt("CREATOR_ID", document
					.getCreatorKey().getId());
		}
		args.putString("SESSION_BUCKET",
				SessionBucket.DOCUMENT.name());
		// The tracking flag is stored under the EXTRA_TRACK_VIEW_WITH_ADJUST key, which is the
		// name the receiving fragment must read.
		args.putBoolean("EXTRA_TRACK_VIEW_WITH_ADJUST",
				trackViewWithDatalytics);
		// Root navigation keeps no history: toRoot true gives addToBackStack false and
		// replaceFragmentToRoot, while toRoot false gives true and replaceFragment.
		ni.setAddToBackStack(!toRoot);
		ni.setBundle(args);
		if(toRoot) {
                        replaceFragmentToRoot(activity, ni);
                } else {
                        replaceFragment(activity, ni);
                }
	}

	/**
	 * Always opens DeckPageFragment whatever the document type, and never looks up or passes the
	 * purchase flag that openDocument adds for study guides.
	 */
	public void openDocumentFromAnswers(final Activity activity,
                        final DocumentBase document, boolean toRoot, boolean trackViewWithDatalytics) {
                Bundle args = new Bundle();
                NavigationItem ni;

                ni = new NavigationItem(DeckPageFragment.class, document.getName());

                boolean studyGuide = document.getSubType() == DocumentBase.DOC_SUB_TYPE.STUDY_GUIDE;

                Log.d(TAG, "Logging: " + studyGuide);

                args.putBoolean("EXTRA_IS_STUDY_GUIDE", studyGuide);

                args.putInt("ID", document.getKey().getId());
                args.putString("TITLE", document.getName());
                if (document.getCreatorKey() != null) {
                        args.putInt("CREATOR_ID", document
                                        .getCreatorKey().getId());
                }
                args.putString("SESSION_BUCKET",
                                SessionBucket.DOCUMENT.name());
                args.putBoolean("EXTRA_TRACK_VIEW_WITH_ADJUST",
                                trackViewWithDatalytics);
                ni.setAddToBackStack(!toRoot);
                ni.setBundle(args);
                if(toRoot) {
                        replaceFragmentToRoot(activity, ni);
                } else {
                        replaceFragment(activity, ni);
                }
        }

	public void openFolder(final Activity activity,
			final FolderDisplay folderDisplay,
			final boolean addToBackStack, final boolean toRoot, boolean isInterest) {
		Log.d(TAG, "openFolder: " + folderDisplay.getName() + ", "+addToBackStack+", "+toRoot);

		Bundle args = new Bundle();
		// A folder that is not already a content node is wrapped in a new FolderContentNode so the
		// container type can be read the same way for both kinds.
		boolean isContentNode = folderDisplay instanceof FolderContentNode;
		FolderContentNode folderContentNode;

		if (isContentNode) {
			folderContentNode = (FolderContentNode) folderDisplay;
		} else {
			folderContentNode = new FolderContentNode(folderDisplay);
		}

		NavigationItem ni;

		// Group containers open as a class page keyed by node key and group key; all other folders
		// use folder name and folder key instead.
		if (folderContentNode.getContainerType() == ContentNode.CONTAINER_TYPE.GROUP) {
			ni = new NavigationItem(ClassFragment.class,
					folderContentNode.getName());

			args.putString("CLASS_NAME",
					folderContentNode.getName());
			// Keys travel as strings built with toString, so receivers must parse them back from
			// that form.
			args.putString("CLASS_ID", folderContentNode.getKey()
					.toString());
			args.putString("GROUP_ID", folderContentNode
					.getGroupKey().toString());
		} else {
			// isInterest only chooses the fragment class; the bundle keys are the same for
			// interest and plain folders.
			if(isInterest) {
				ni = new NavigationItem(InterestFragment.class,
						folderDisplay.getName());
			} else {
				ni = new NavigationItem(FolderFragment.class,
						folderDisplay.getName());
			}

			args.putString("FOLDER_NAME",
					folderDisplay.getName());

			args.putString("FOLDER_ID", folderDisplay
					.getFolderKey().toString());
		}

		// only a node that was passed in carries its own contents
		if (isContentNode) {
			// A null size counts as empty: size null or 0 gives false, size 3 gives true.
			args.putBoolean("MY_MATERIALS_EXIST", folderContentNode.getSize() != null && folderContentNode.getSize() > 0);

			args.putSerializable("FOLDER_CONTENT_NODE",
					folderContentNode);
		}

		// Here back-stack behaviour comes straight from addToBackStack and is independent of
		// toRoot, unlike openDocument, which derives one from the other.
		ni.setAddToBackStack(addToBackStack);
		ni.setBundle(args);

		if(toRoot) {
			replaceFragmentToRoot(activity, ni);
		} else {
			replaceFragment(activity, ni);
		}
	}

	/**
	 * Same flow as openFolder but with no group or class branch; every folder opens as an interest
	 * or plain folder page.
	 */
	public void openFolderV2(final Activity activity,
			final FolderDisplayV2 folder,
			final boolean addToBackStack, final boolean toRoot, boolean isInterest) {
		Log.d(TAG, "openFolder: " + folder.getName() + ", "+addToBackStack+", "+toRoot);

		Bundle args = new Bundle();
		FolderDisplayV2 folderContentNode = null;

		// folder is declared as FolderDisplayV2, so this check holds for any non-null folder and
		// the node is then attached below.
		if (folder instanceof FolderDisplayV2) {
			folderContentNode = folder;
		}

		NavigationItem ni;

			if(isInterest) {
				ni = new NavigationItem(InterestFragment.class,
						folder.getName());
			} else {
				ni = new NavigationItem(FolderFragment.class,
						folder.getName());
			}

			args.putString("FOLDER_NAME",
					folder.getName());

			args.putString("FOLDER_ID", folder
					.getFolderKey().toString());

		if (folderContentNode != null) {
			// Same rule as openFolder: a null or zero size gives false, any positive size gives
			// true.
			args.putBoolean("MY_MATERIALS_EXIST", folderContentNode.getSize() != null && folderContentNode.getSize() > 0);

			args.putSerializable("FOLDER_CONTENT_NODE",
					folderContentNode);
		}

		ni.setAddToBackStack(addToBackStack);
		ni.setBundle(args);

		if(toRoot) {
			replaceFragmentToRoot(activity, ni);
		} else {
			replaceFragment(activity, ni);
		}
	}

	public void openClassmate(final Activity activity,
			final UserDisplay userDisplay) {

		// The title is a placeholder string resource; the classmate page is always added to the
		// back stack so Back returns to the caller.
		NavigationItem ni = new NavigationItem(ClassmateFragment.class,
				activity.getString(R.string.classmate_placeholder));
		Bundle args = new Bundle();
		args.putInt("USER_ID", userDisplay.getUserKey()
				.getId());
		ni.setBundle(args);
		ni.setAddToBackStack(true);

		replaceFragment(activity, ni);
	}

	/**
	 * Same as the UserDisplay overload, for callers that only hold the numeric user id.
	 */
	public void openClassmate(final Activity activity, final int userId) {

		NavigationItem ni = new NavigationItem(ClassmateFragment.class,
				activity.getString(R.string.classmate_placeholder));
		Bundle args = new Bundle();
		args.putInt("USER_ID", userId);
		ni.setBundle(args);
		ni.setAddToBackStack(true);

		replaceFragment(activity, ni);
	}

	public void shareClass(final Activity activity, final String className,
			final String classLink) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// Both the subject and the body are format strings with the class name substituted; the
		// link is appended after a single space.
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				String.format(activity.getString(R.string.pls_join_this_class),
						className));
		sharingIntent.putExtra(
				Intent.EXTRA_TEXT,
				String.format(activity
						.getString(R.string.chk_out_class_here), className)
						+ " " + classLink);
		// A chooser is shown so the user picks the sharing app each time instead of reusing a
		// default.
		activity.startActivity(Intent.createChooser(sharingIntent,
				activity
 						.getString(R.string.how_share_this_class)));
	}

	public void shareDocument(final Activity activity,
			final String documentLink) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				activity.getString(R.string.look_at_these_notes));
		shareIntent.putExtra(Intent.EXTRA_TEXT, documentLink);
		// The chooser is given an empty title, unlike shareClass, which uses a string resource.
		activity.startActivity(Intent.createChooser(shareIntent, ""));
	}

	public void shareDocument(final Activity activity,
			final DocumentBase document) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				activity.getString(R.string.look_at_these_notes));
		// The link combines a fixed base, the lowercased document type name and the entity key id;
		// Locale.ENGLISH keeps the lowercase form the same whatever the device locale.
		shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						String.format("%s/notes/note/n/%s/%s", "http://www.sharedecks.example",
								document.getType().name()
										.toLowerCase(Locale.ENGLISH), document
										.getEntityKey().getId()));
		activity.startActivity(Intent.createChooser(shareIntent, ""));
	}

	/**
	 * Passes args on to the activity's own drawer-open handling; activities without the
	 * sliding-menu interface ignore the request.
	 */
	public void navDrawerOpen(final Activity activity, final Bundle args) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).openNavDrawerFromHelper(args);
		}
	}

	/**
	 * Counterpart to navDrawerOpen that asks the activity to block the drawer, with the same no-op
	 * for other activities.
	 */
	public void preventNavDrawerOpen(final Activity activity, final Bundle args) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).blockNavDrawerFromHelper(args);
		}
	}

	public void createDeckFromMenu(final Activity activity, final Bundle args) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).openMenuCreateDeck(args);
		}
	}

	/**
	 * Deck creation and editing are left entirely to the hosting activity, which receives the
	 * caller's bundle unchanged.
	 */
	public void createDeck(final Activity activity, final Bundle args) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).createDeck(args);
		}
	}

	public void editDeck(final Activity activity, final Bundle args) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).editDeck(args);
		}
	}

	public void showUpgradeActivity(final Activity activity) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).showUpgradeActivity();
		}
	}

	/**
	 * Launches the interstitial through the fragment, passing only the document under the
	 * activity's EXTRA_DOCUMENT_BASE key.
	 */
	public void showStudyGuidePurchaseUi(final Fragment fragment, DocumentBase documentBase, String source) {
		Intent intent = new Intent(fragment.getActivity(), StudyGuideInterstitialActivity.class);
		intent.putExtra(StudyGuideInterstitialActivity.EXTRA_DOCUMENT_BASE, documentBase);
		fragment.startActivity(intent);
	}

	public void showSearchFragment(final Activity activity) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).showSearchFragment();
		}
	}

	public void showInviteFragment(final Activity activity) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).showInviteFragment();
		}
	}

	public void showRecents(final Activity activity) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).showRecents();
		}
	}

	public void showAddClassFragment(final Activity activity) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).showAddClassFragment();
		}
	}

	public void showAddInterestFragment(final Activity activity) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).showAddInterestFragment();
		}
	}

	/**
	 * The NoRoot variants call separate activity methods from showAddClassFragment and
	 * showAddInterestFragment, leaving the choice of root handling to the activity.
	 */
	public void showAddClassFragmentNoRoot(final Activity activity) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).showAddClassFragmentNoRoot();
		}
	}

	public void showAddInterestFragmentNoRoot(final Activity activity) {
		if (activity instanceof ISbSlidingMenuActivity) {
			((ISbSlidingMenuActivity) activity).showAddInterestFragmentNoRoot();
		}
	}

	public void showFolderPickerDialog(final Activity activity, final Fragment targetFragment, boolean cleanSticky, boolean addClassAddInterest) {

		// drop any cached folder results so the picker loads them again
		if (cleanSticky) {
			EventBus.getDefault().removeStickyEvent(
					FolderLoader.FoldersLoadedEvent.class);
		}
		// The picker receives a single flag under ADD_CLASINTERESTFLDR, and its results go back to
		// targetFragment with request code 0.
		FolderPickerDialogFragment f = new FolderPickerDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("ADD_CLASINTERESTFLDR", addClassAddInterest);
		f.setArguments(args);
		f.setTargetFragment(targetFragment, 0);
		f.show(targetFragment.getFragmentManager(),
				FolderPickerDialogFragment.class.getSimpleName());
	}

	public void showStudyLaterDialog(final Activity activity,
			final Fragment targetFragment, int documentId, int requestCode) {
		SetReminderDialogFragment f = new SetReminderDialogFragment();
		Bundle args = new Bundle();
		args.putInt("DOCUMENT_ID", documentId);
		f.setArguments(args);
		// The caller's requestCode is kept on the target so its result handler can tell this
		// reminder dialog apart from others.
		f.setTargetFragment(targetFragment, requestCode);
		f.show(targetFragment.getFragmentManager(),
				SetReminderDialogFragment.class.getSimpleName());
	}

	public void showViewReminderDialog(final Activity activity,
			final Fragment targetFragment, Reminder reminder) {
		ViewReminderDialogFragment f = new ViewReminderDialogFragment();
		Bundle args = new Bundle();
		// The whole reminder object is stored as a Serializable argument, so the dialog gets its
		// own deserialized copy after recreation.
		args.putSerializable(
				"REMINDER", reminder);

		f.setArguments(args);
		f.setTargetFragment(targetFragment, 0);
		f.show(targetFragment.getFragmentManager(),
				ViewReminderDialogFragment.class.getSimpleName());
	}

	public void showDocumentInfo(final Activity activity,
			final DocumentDetailContainer document) {
		// The title is a placeholder string resource rather than the document name.
		NavigationItem ni = new NavigationItem(DocumentInfoFragment.class,
				activity.getString(R.string.document_placeholder));

		Bundle args = new Bundle();
		args.putSerializable("DOCUMENT",
				document.getDocumentDisplay());

		// Folder details are only looked up for the user's own documents.
		if (document.getUserDetails().isMine()) {

			// Reads the first folder of the first bookmark; an empty list or a null anywhere in
			// the chain throws, is swallowed, and simply leaves FOLDER_NAME unset.
			try {
				args.putString(
						"FOLDER_NAME",
						document.getUserDetails().getBookmarks().get(0)
								.getFolders().get(0).getName());
			} catch (Exception e) {
			}

			// Same lookup again, so GROUP is set only when that first folder exists, and it is
			// true only when the folder has a group.
			try {
				args.putBoolean(
						"GROUP",
						(document.getUserDetails().getBookmarks().get(0)
								.getFolders().get(0).getGroup() != null));
			} catch (Exception e) {
			}

		}

		// EDITABLE mirrors ownership: only the user's own documents are editable in the info page.
		args.putBoolean("EDITABLE", document
				.getUserDetails().isMine());
		ni.setBundle(args);
		ni.setAddToBackStack(true);
		replaceFragment(activity, ni);
	}

	public void showAuthorizeDocumentDialog(
			final FragmentManager fragmentManager,
			final Fragment targetFragment, final int docId, final int creatorId) {
		Bundle docArgs = new Bundle();
		docArgs.putInt("DOCUMENT_ID", docId);
		docArgs.putInt("CREATOR_ID",
				creatorId);
		AuthorizeDocumentDialogFragment adf = new AuthorizeDocumentDialogFragment();
		adf.setArguments(docArgs);
		adf.setTargetFragment(targetFragment, 0);
		// The dialog is shown on the target fragment's manager, not on the fragmentManager
		// argument.
		adf.show(
				targetFragment.getFragmentManager(),
				AuthorizeDocumentDialogFragment.class
						.getSimpleName());
	}

	public void showRemoveDocumentDialog(final Activity activity,
			final Fragment targetFragment, final int documentId,
			final String documentTitle) {
		RemoveDocumentDialogFragment f = new RemoveDocumentDialogFragment();
		Bundle args = new Bundle();
		args.putInt("DOCUMENT_ID", documentId);
		args.putString("DOCUMENT_TITLE",
				documentTitle);
		f.setArguments(args);
		f.setTargetFragment(targetFragment, 0);
		f.show(targetFragment.getFragmentManager(),
				RemoveDocumentDialogFragment.class.getSimpleName());
	}

	public void refreshClassesInterests(final Activity activity) {

		// Only the main activity can reload the drawer's classes and interests; for any other
		// activity this does nothing.
		if (activity instanceof SbMainActivity) {
			((SbMainActivity) activity).startNavDrwrClassesInterestGetLoader();
		}
	}

	/**
	 * Chooses the dialog's button action from the error: an obsolete-client service error gets a
	 * listener that opens the store, and everything else gets no listener.
	 */
	public void showErrorDialog(FragmentManager fragmentManager,
			final Exception e, final String message) {

		// check to see if app needs to be updated
		if (e instanceof SbOpenApiException) {
			if (((SbOpenApiException) e).getServiceError() == ServiceErrorEnum.OBSOLETE_CLIENT_ERROR) {
				// launch play store
				showErrorDialog(fragmentManager, e, message,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								StoreUtils.openStore();
							}
						});
				return;
			}
		}

		// A null listener leaves the button behaviour to ErrorDialogFragment itself.
		showErrorDialog(fragmentManager, e, message, null);
	}

	public void showErrorDialog(FragmentManager fragmentManager,
			final Exception e, final String message,
			final DialogInterface.OnClickListener listener) {

		// The fragment is built from the exception, message and listener, then shown under its
		// class simple name as the tag.
		ErrorDialogFragment ef = ErrorDialogFragment.build(e, message,
				listener);

		ef.show(fragmentManager,
				ErrorDialogFragment.class.getSimpleName());
	}
}
