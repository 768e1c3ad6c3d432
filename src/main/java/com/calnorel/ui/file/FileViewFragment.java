/*
 * Shows one stored document inside the host activity. Loader 8 fetches a DocumentDetailContainer,
 * and updateDocument then picks exactly one way to render it: a blurred page preview for locked
 * premium content, content already cached in documentContent, an image or text page in the
 * WebView, a downloaded local file opened in an external app while offline, or the error view.
 * After each load, updateActionBarItems recomputes the premium, ownership and bookmark flags, and
 * those flags decide which menu items and overflow-header buttons are shown. Views must be built
 * in onCreateView before onActivityCreated starts the loader and creates the download receiver,
 * which onResume then registers and onPause unregisters. Dialog callbacks and background tasks
 * report back through the callback methods and usually restart loader 8 to refresh the shown
 * state.
 */
package com.calnorel.ui.file;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.storage.BookmarkDisplay;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.referrers.ReferralContent;
import com.sb.data.client.user.UserContainer;
import com.calnorel.R;
import com.calnorel.db.SbJsonCache;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.http.SbHttpRequest;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.loader.DocumentDetailContainerLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Users;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.dialog.AuthorizeDocumentDialogFragment;
import com.calnorel.ui.dialog.FileDownloadDialogFragment;
import com.calnorel.ui.dialog.RefreshDialogCallback;
import com.calnorel.ui.dialog.SetReminderDialogFragment;
import com.calnorel.ui.dialog.ViewReminderDialogFragment;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.mainactivity.BackButtonInterceptor;
import com.calnorel.ui.notifications.NewMessageFragment;
import com.calnorel.ui.upgrade.ProPricingActivity;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.util.DateUtils;
import com.calnorel.util.FacebookLoggerUtils;
import com.calnorel.util.FileUtils;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.NotificationUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment that displays a file document.
 */
public class FileViewFragment extends AbstractSbFragment implements
		SbLoaderCallbacks<DocumentDetailContainer>, RefreshDialogCallback,
		AuthorizeDocumentDialogFragment.AuthorizeDocumentDialogCallback,
        FolderPickerDialogFragment.FolderPickerDialogCallback,
        SetReminderDialogFragment.SetReminderDialogCallback,
        ViewReminderDialogFragment.ViewReminderDialogCallback,
        BackButtonInterceptor {

    /**
     * Request code for ProPricingActivity. onActivityResult acts only on results that carry this
     * code.
     */
    private static final int REQUEST_PRO_PRICING = 0;

	private static final String TAG = FileViewFragment.class.getSimpleName();
    /**
     * The three extension lists are compared by exact equality against the lowercased extension
     * from the file chunk. Entries must therefore be lowercase and have no leading dot. For
     * example, "JPG" becomes "jpg" and matches here, but ".jpg" would not match.
     */
    private static final String[] IMAGE_FILE_EXTENSIONS = new String[]{"png", "jpg", "jpeg", "gif"};
    private static final String[] OTHER_FILE_EXTENSIONS = new String[]{"doc", "docx", "ods", "xlsx", "xls", "txt"};
    private static final String[] TEXT_FILE_EXTENSIONS = new String[]{"rtf", "xml", "csv",
            "java", "cpp", "awk", "c", "c++", "cc", "lisp", "m4", "make", "pas", "pascal", "patch",
            "perl", "sql"};

    /**
     * Gates every offline branch in updateDocument and the counter in offlineStoreStudyEvent.
     * Nothing in this class assigns it after initialization.
     */
    private boolean mAllowOfflineSync = true;

    private Button mDownloadBtn;

    private View fileView;
	private ViewFlipper viewFlipper;
	private View errorView;
	private View errorAuthorize;
    private Button mShareBtn;
	private Button mSaveThisBtn;
	private Button mDownloadHeaderBtn;
	private Button mDownloadProHeaderBtn;
    private TextView mHeaderAuthorTv;
    private TextView mHeaderUpdatedTv;
    private Button mRemoveThisBtn;
    private Button mEditThisBtn;
    private LinearLayout mSavedToLay;
    private TextView mSaved_loc_tv;
    private ViewGroup mHeaderOverflowVw;
    private ViewGroup mHeaderProView;
    /**
     * Container that the overflow header panel is added to and removed from.
     * isOverflowHeaderVisible decides visibility by checking whether the panel is currently a
     * descendant of it.
     */
    private ViewGroup mCurrLayout;
    private TextView mHeaderTitleTv;

    /**
     * These three flags are recomputed from the loaded document by updateActionBarItems and feed
     * the is...Available predicates. Before the first load they stay false.
     */
    private boolean isPremiumUnlocked = false;
    private boolean isMine = false;
    private boolean isBookmarked = false;
    /**
     * Slide distance for the overflow header. It is read from resources in customOverFlowMenu, so
     * hideOverflowHeader relies on the panel having been shown at least once to have a non-zero
     * value.
     */
    private float headerHeight;
    private ProgressBar progressView;
    private ImageView imageFileView;
    /**
     * Created in setupDownloadManagerReceiver from onActivityCreated, registered in each onResume
     * and unregistered in each onPause. The register and unregister calls must stay paired.
     */
    private BroadcastReceiver receiver;
    private SharedPreferences mSharedPrefs;

    private Intent shareIntent;
    private ShareActionProvider mShareActionProvider;
    private MenuItem menuActionOverflow;
    private MenuItem menuActionSave;
    private MenuItem menuActionShare;
    private WebView webView;
    private int creatorId;
    private ViewGroup viewgroup;
    private LayoutInflater inflater;
    private int documentId;
    private String documentTitle;
    /**
     * documentContent caches the last string handed to the WebView, and documentContentIsHtml
     * records its type. updateDocument reuses the cache instead of fetching again, and
     * onActivityResult clears it after an upgrade.
     */
    private boolean documentContentIsHtml;
	private String documentContent;
	private DocumentDetailContainer document;
    private DocumentDisplay documentDisplay;

    /**
     * Receives the share URL requested by loadV2ShareUrl. The untyped result is serialized back to
     * JSON and re-read as a string map so that its "url" entry can be pulled out and handed to
     * startShare.
     */
    private Callback<Object> retrofitCallbackListener = new Callback<Object>() {

        @Override
        public void success(Object result, Response response) {
            // The response can arrive after the fragment has been detached. Returning early avoids
            // using a null activity for the Toast or the share call.
            if (!isAdded()) {return;}
            if (response.getStatus() == 200) {
                if (result != null) {
                    Gson gson = new Gson();
                    // Gson turns the generic parsed object back into JSON text, and the TypeToken
                    // below re-reads it as HashMap<String, String>. map.get("url") yields null if
                    // the server omitted the key.
                    String json = gson.toJson(result);

                    Gson g = new Gson();
                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    HashMap<String, String> map = g.fromJson(json, type);
                    String urlStr = map.get("url");
                    Log.d(TAG, "Logging: urlStr " + urlStr);
                    startShare(urlStr);
                } else {
                    Log.d(TAG, "no share url from V2 call");
                }
            } else {
                // Any status other than 200 is treated as a connection failure, even when a body
                // was returned.
                Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
            }
        }
        @Override
        public void failure(RetrofitError retrofitError) {
            Log.e(TAG, "loadV2ShareUrl " + retrofitError.getMessage());
            // Logging happens before the isAdded check so that failures are recorded even when the
            // fragment is gone.
            if (!isAdded()) {return;}
            Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * A value of -1 for documentId or creatorId means no document was supplied. showUpgradePrompt
     * then omits the id suffix and sendOneSignalTags skips sending tags.
     */
    public FileViewFragment() {
        this.documentId = -1;
        this.creatorId = -1;
		this.documentTitle = "Document";
		this.documentContent = null;
		this.document = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Arguments are read under the keys "ID", "CREATOR_ID" and "TITLE". When "TITLE" is
			// absent, getString returns null and that null replaces the "Document" default.
			this.documentId = args.getInt("ID", -1);
            this.creatorId = args.getInt("CREATOR_ID", -1);
            this.documentTitle = args
                    .getString("TITLE");
            // Runs only when arguments exist. Because onActivityCreated enables setRetainInstance,
            // a retained instance does not repeat this call on activity recreation.
            FacebookLoggerUtils.documentViewed("file_viewed",
                    this.documentId);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup,
			Bundle savedInstanceState) {
        // Both values must be stored before setupOverflowHeader runs, because it inflates the
        // overflow panel using this inflater and parent.
        this.viewgroup = viewgroup;
        this.inflater = inflater;

        // The layout is inflated without a parent, so it carries no parent layout params, and
        // every later view lookup goes through this root.
        fileView = inflater.inflate(R.layout.fragment_file_view, null);

        // Has to follow the inflation above, since it looks up frame_lay inside fileView.
        setupOverflowHeader();

		viewFlipper = (ViewFlipper) fileView
				.findViewById(R.id.viewFlipper);
		progressView = (ProgressBar) fileView
				.findViewById(R.id.progressBar);
		webView = (WebView) fileView.findViewById(R.id.webView);
		// The image view is found inside the flipper. It is only made visible by the offline image
		// branch of updateDocument.
		imageFileView = (ImageView) viewFlipper.findViewById(R.id.imageFileView);

        TextView headerTv = (TextView) fileView.findViewById(R.id.preview_header_text);
        headerTv.setText(getActivity().getString(R.string.complete_access_to_materials));

        TextView previewTitleTv = (TextView) fileView.findViewById(R.id.preview_title_text);
        // The gradient runs vertically over half the button-size dimension and is clamped below
        // that. For example, if the dimension resolves to 96 px, the gradient spans pixels 0 to 48
        // of the text, and everything lower keeps the darker end color.
        int textureHeight = (int)(getResources().getDimension(R.dimen.study_guide_btn_size)/2);
        LinearGradient blueTextGradient = new LinearGradient(0, 0, 0, textureHeight,
                new int[] { getResources().getColor(R.color.bluelight),
                        getResources().getColor(R.color.blue_darklight)},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        // Setting the shader on the text paint draws the title glyphs with the gradient instead of
        // a flat color.
        previewTitleTv.getPaint().setShader(blueTextGradient);

		// Overview mode together with a wide viewport makes loaded pages and images scale to the
		// screen width.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		// Loaded HTML is rendered with script execution turned off.
		webView.getSettings().setJavaScriptEnabled(false);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setLoadsImagesAutomatically(true);
        // The client only logs load errors. When a page starts loading, it switches the flipper to
        // the web view so the progress bar disappears once content begins to render.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(final WebView view, final int errorCode,
                    final String description, final String failingUrl) {
                Log.d(TAG, "webview error: " + errorCode + ", " + description + ", "
                        + failingUrl);
            }

            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                Log.d(TAG, "webview started: " + url);
                viewFlipper.setDisplayedChild(webView);
            }
        });

        // The upgrade banner starts hidden. updateActionBarItems shows it only for a loaded
        // document whose user details are not premium-unlocked.
        mHeaderProView = (ViewGroup) fileView.findViewById(R.id.headerView);
        mHeaderProView.setVisibility(View.GONE);

        ((Button)fileView.findViewById(R.id.button_buy)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickUpgrade();
                    }
                }
        );

        FontUtils.applyFont(mHeaderProView, R.string.font_light);

		errorView = fileView.findViewById(R.id.errorView);
		mDownloadBtn = (Button) errorView.findViewById(R.id.downloadButton);

        // Connectivity is checked only once, when the view is created. If the device is offline at
        // that moment, the download button stays invisible and the offline text replaces the
        // normal text, even if connectivity returns while this view exists.
        if (NetworkReceiver.isOnline()) {
            mDownloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Premium users get the download dialog straight away, and everyone else is
                    // sent to the pricing screen.
                    if (isPremiumUnlocked) {
                        showFileDownloadDialog();
                    } else {
                        showUpgradePrompt();
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the error layout does not
            // shift.
            mDownloadBtn.setVisibility(View.INVISIBLE);
            TextView textNormal = (TextView)errorView.findViewById(R.id.text);
            TextView textOffline = (TextView)errorView.findViewById(R.id.text_offline);
            textNormal.setVisibility(View.INVISIBLE);
            textOffline.setVisibility(View.VISIBLE);
        }

		errorAuthorize = fileView.findViewById(R.id.errorAuthorize);
		View authorizeBtn = errorAuthorize.findViewById(R.id.authorizeButton);
		// Reopens the password dialog for this document. The outcome returns through
		// onAuthorizeResult.
		authorizeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityHelper.showAuthorizeDocumentDialog(getFragmentManager(),
						FileViewFragment.this, documentId, creatorId);
			}
		});
		return fileView;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tags are sent once the view exists, using the id and title read in onCreate.
        sendOneSignalTags();
    }

    /**
     * The overflow panel is inflated with attachToRoot set to false, so it is built and wired here
     * but added to mCurrLayout only when customOverFlowMenu shows it.
     */
    private void setupOverflowHeader() {
        mCurrLayout = (ViewGroup) fileView.findViewById(R.id.frame_lay);
        mHeaderOverflowVw = (ViewGroup) inflater.inflate(R.layout.header_doc_overflow_0, viewgroup, false);

        // A tap on the panel's own background closes it.
        mHeaderOverflowVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOverflowHeaderVisible()) {
                    hideOverflowHeader();
                }
            }
        });

        mHeaderTitleTv = (TextView) mHeaderOverflowVw.findViewById(R.id.header_overflow_title);
        mHeaderAuthorTv = (TextView) mHeaderOverflowVw.findViewById(R.id.author_tv);
        mHeaderUpdatedTv = (TextView) mHeaderOverflowVw.findViewById(R.id.updated_week_ago_tv);

        mShareBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_share);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing from the header asks the server for a share URL instead of using the
                // static intent of the action bar provider.
                onClickShareOrig();
            }
        });

        mDownloadHeaderBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_download);
        mDownloadHeaderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No premium check is needed here, because updateActionBarItems shows this button
                // only when isPremiumUnlocked is true.
                showFileDownloadDialog();
            }
        });

        mDownloadProHeaderBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_downloadpro);
        mDownloadProHeaderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counterpart of the download button, shown only when the document is not
                // premium-unlocked.
                showUpgradePrompt();
            }
        });

        mEditThisBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_editthis);
        mEditThisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // document stays null until the first successful load.
                if (document == null) {
                    return;
                }
                activityHelper.showDocumentInfo(getActivity(), document);
            }
        });
        // Starts hidden. updateActionBarItems reveals it only when the loaded document is the
        // user's own.
        mEditThisBtn.setVisibility(View.GONE);

        mSaveThisBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_savethis);
        mSaveThisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSaveThis();
            }
        });

        mRemoveThisBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_removethis);
        mRemoveThisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dereferences document without a null check. The button becomes visible only
                // through isRemoveThisAvailable, which needs isBookmarked or isMine, and those are
                // true only after a load. This fragment is passed as the dialog's callback.
                activityHelper.showRemoveDocumentDialog(
                        getActivity(),
                        FileViewFragment.this,
                        document.getDocumentDisplay().getEntityKey().getId(),
                        document.getDocumentDisplay().getName());
                activityHelper.trackEvent(
                        getActivity(),
                        EventCategory.FILE_VIEW,
                        EventAction.NOTE_UNBOOKMARK);
            }
        });
        // Hidden until updateActionBarItems evaluates isRemoveThisAvailable.
        mRemoveThisBtn.setVisibility(View.GONE);

        mSavedToLay = (LinearLayout) mHeaderOverflowVw.findViewById(R.id.lay_savedto);
        mSaved_loc_tv = (TextView) mHeaderOverflowVw.findViewById(R.id.saved_loc_tv);
        FontUtils.setTypeface(mSaved_loc_tv, R.string.font_thinitalic);
    }

    private void showUpgradePrompt() {
        Intent intent = new Intent(getActivity(), ProPricingActivity.class);
        // The source extra names the preview source and, for a valid id, appends it. For id 123
        // the extra is "pre_study_preview;123", and for id -1 it is just "pre_study_preview".
        String sourceTypeExtras = documentId > 0 ? ";" + documentId : "";
        intent.putExtra("SOURCE_TYPE",
            SourceType.pre_study_preview.name() + sourceTypeExtras);
        // The result comes back to onActivityResult under REQUEST_PRO_PRICING.
        startActivityForResult(intent, REQUEST_PRO_PRICING);
    }

    private void onClickShareOrig() {
        // A share URL can only be requested once a document has loaded and has an entity key.
        // Otherwise an error toast is shown.
        if (document != null && document.getDocumentDisplay().getEntityKey() != null) {
            loadV2ShareUrl(document.getDocumentDisplay().getEntityKey().getId());
        } else {
            Toast.makeText(getActivity(), R.string.error_sharing, Toast.LENGTH_LONG).show();
        }
    }

    private void onClickSaveThis() {
        // The picked folder arrives in onFolderPicked, which bookmarks the document through
        // SaveDocumentTask. The event is tracked as soon as the picker opens, whether or not a
        // folder is chosen.
        activityHelper.showFolderPickerDialog(getActivity(), FileViewFragment.this, true, false);
        activityHelper.trackEvent(getActivity(), EventCategory.FILE_VIEW, EventAction.NOTE_BOOKMARK);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // A retained instance survives activity recreation, so document, documentContent and the
        // flags are kept across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        activityHelper.setActionBarToStandardMode(getActionBar(), documentTitle);
        // Id 8 is the only loader id this fragment uses. onCreateLoader returns null for any other
        // id.
        getLoaderManager().initLoader(8, null, this);

        // Must run before the first onResume, because onResume registers the receiver field this
        // method assigns.
        setupDownloadManagerReceiver();
    }

    private void sendOneSignalTags() {
        // Tags are sent only for a real document id and a non-empty title.
        if (documentId > 0 && !StringUtils.isNullOrEmpty(documentTitle)) {
            JSONObject tags = new JSONObject();
            try {
                tags.put("last_viewed_document_id", Integer.toString(documentId));
                tags.put("last_viewed_document_title", documentTitle);
            } catch (JSONException e) {
                Log.e(TAG, "json error OneSignal", e);
            } catch (Exception e) {
                Log.e(TAG, "error OneSignal", e);
            }
            // Sent even if one of the puts above threw, carrying whatever keys were added before
            // the failure.
            OneSignal.sendTags(tags);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // "REFRESH" is set by onRefreshResult. When any value is present, the document is reloaded
        // on every resume, since the value is not cleared here.
        if (activityHelper.getValue(getActivity(), "REFRESH") != null) {
            getLoaderManager().restartLoader(8, null, this);
        }

        // Registered on every resume and unregistered in onPause, so completion broadcasts are
        // only handled while the fragment is resumed.
        getActivity().registerReceiver(
                receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu item fields assigned below are used later by updateActionBarItems and by the
        // overflow show and hide icon swaps.
        inflater.inflate(R.menu.fileview_contribute, menu);
        menuActionSave = menu
                .findItem(R.id.action_save);
        menuActionOverflow = menu
                .findItem(R.id.action_overflow);
        // Because this listener returns true, the click is consumed and onOptionsItemSelected is
        // not called for this item. The case there is a fallback.
        menuActionOverflow.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toggleOverflowHeader();
                return true;
            }
        });
        menuActionShare = menu.findItem(R.id.action_share);
        menuActionShare.setVisible(true);

        // The history file name tells ShareActionProvider where to keep its ranking of recently
        // used share targets.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuActionShare);
        mShareActionProvider.setShareHistoryFileName("share_history.xml");

        // Before a document loads, the intent carries the fallback subject and text.
        // updateActionBarItems replaces it once the document is known.
        shareIntent = getDefaultShareIntent();
        if (shareIntent!= null) {
            mShareActionProvider.setShareIntent(shareIntent);
            mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
                    // The chosen target's package name is logged and attached to the tracked event
                    // when it is not empty.
                    Log.d(TAG, "Logging: intent.getComponent().getPackageName() " + intent.getComponent().getPackageName());

                    if (!StringUtils.isNullOrEmpty(intent.getComponent().getPackageName())) {
                        activityHelper.trackEvent(getActivity(), EventCategory.FILE_VIEW, EventAction.SHARE_CLICK, intent.getComponent().getPackageName().toString());
                    } else {
                        activityHelper.trackEvent(getActivity(), EventCategory.FILE_VIEW, EventAction.SHARE_CLICK);
                    }

                    return false;
                }
            }); }

        // Before the first load, document is null, so this hides most header buttons and the save
        // and share menu items.
        updateActionBarItems();
    }

    /**
     * Share clicks from the header are tracked under STUDY_START_VIEW, unlike provider shares,
     * which are tracked under FILE_VIEW.
     */
    private void startShare(String url){
        activityHelper.shareDocument(getActivity(), url);
        activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW,
                EventAction.SHARE_CLICK);
    }

    private void customOverFlowMenu(){

        // The height is read on each show, and hideOverflowHeader reuses the value for its upward
        // slide.
        headerHeight = getResources().getDimension(R.dimen.header_height2);
        mHeaderTitleTv.setText(documentTitle);

        // The check prevents adding the panel twice, which addView rejects with
        // IllegalStateException when a view already has a parent.
        if (!isOverflowHeaderVisible()) {
            mCurrLayout.addView(mHeaderOverflowVw);

            // The panel slides its y position from -headerHeight to 0 over 250 ms, decelerating
            // toward the end.
            ObjectAnimator menuAnimX = ObjectAnimator.ofFloat(mHeaderOverflowVw, "y",
                    -headerHeight, 0);
            menuAnimX.setDuration(250);
            menuAnimX.setInterpolator(new DecelerateInterpolator());
            menuAnimX.start();
        }
    }

    /**
     * Always returns false, so the activity and other fragments still receive the selection.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_overflow:
                toggleOverflowHeader();
                break;
            case R.id.action_save:
                onClickSaveThis();
                break;
        }
        return false;
    }

    private void toggleOverflowHeader() {
        if (isOverflowHeaderVisible()) {
            hideOverflowHeader();
        } else {
            showOverflowHeader();
        }
    }

    /**
     * Visibility here means the panel with id header_doc_overflow is attached under mCurrLayout,
     * not that View visibility is VISIBLE. It is false before the header has been set up.
     */
    private boolean isOverflowHeaderVisible() {
        return (mCurrLayout != null && mCurrLayout.findViewById(R.id.header_doc_overflow)!= null);
    }

    private void showOverflowHeader() {
        // The icon swap gives the overflow item a different look while the panel is open.
        menuActionOverflow.setIcon(R.drawable.ic_menu_action_bar_white);
        customOverFlowMenu();
    }

    /**
     * The panel slides back up by headerHeight and is detached only when the animation ends. Until
     * then, isOverflowHeaderVisible still reports it as shown.
     */
    private void hideOverflowHeader() {
        menuActionOverflow.setIcon(R.drawable.ic_menu_hit_action_bar_white);
        ObjectAnimator menuAnimX = ObjectAnimator.ofFloat(mHeaderOverflowVw, "y",
                                        0, -headerHeight);
        menuAnimX.setDuration(250);
        menuAnimX.setInterpolator(new DecelerateInterpolator());
        menuAnimX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrLayout.removeView(mHeaderOverflowVw);
                // Resets the container's y position after the panel is removed.
                mCurrLayout.setY(0);
            }
        });
        menuAnimX.start();

    }

    private void onClickUpgrade() {
        Intent intent = new Intent(getActivity(), ProPricingActivity.class);
        String sourceTypeExtras = documentId > 0 ? ";" + documentId : "";
        intent.putExtra("SOURCE_TYPE",
            SourceType.pre_study_preview.name() + sourceTypeExtras);
        startActivityForResult(intent, REQUEST_PRO_PRICING);
    }

    @Override
    public boolean onBackButtonPressed() {
        if (!isOverflowHeaderVisible()) {return false;}

        hideOverflowHeader();
        return true;
    }

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////
	// Loader call backs

	@Override
	public Loader<SbLoaderResult<DocumentDetailContainer>> onCreateLoader(int loaderId,
			Bundle args) {
		// The token is read when the loader is created, so a restart picks up the current token.
		if (loaderId == 8) {
			String token = PreferenceUtils.getToken();
			return new DocumentDetailContainerLoader(getActivity(), token, documentId);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<SbLoaderResult<DocumentDetailContainer>> loader,
			SbLoaderResult<DocumentDetailContainer> result) {
		// Error handling runs only while the fragment is visible, but the data and empty-result
		// checks below still run either way.
		if ((result.getException() != null) && isVisible()) {
			if (result.getException() instanceof SbOpenApiException
					&& result.getException().getServiceError() == ServiceErrorEnum.DOCUMENT_REQUIRES_PASSWORD_ERROR) {
				activityHelper.showAuthorizeDocumentDialog(getFragmentManager(),
						FileViewFragment.this, documentId, creatorId);
			} else {
			    viewFlipper.setDisplayedChild(webView);
				activityHelper.showErrorDialog(getFragmentManager(), result.getException(),
						getResources().getString(R.string.error_load_doc));
				// Clearing the exception on the result object stops the same error dialog from
				// appearing again if the loader redelivers this result.
				result.setException(null);
				// Pop the back stack after the current message has been handled.
                final Handler handle = new Handler();
                // Popping the back stack removes this fragment and returns the user to the
                // previous screen once the error is shown.
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        getFragmentManager().popBackStack();
                    }
                });
			}
		}
        if (result.getData() != null) {

            // The action bar is updated only when the server's name differs from the title passed
            // in the arguments.
            if (!documentTitle.equals(result.getData().getDocumentDisplay().getName())) {
                documentTitle = result.getData().getDocumentDisplay().getName();
                activityHelper.setActionBarToStandardMode(getActionBar(), documentTitle);
            }

            // Rendering, header details and availability all follow from updateDocument.
            updateDocument(result.getData());
        }
		// A result with neither data nor an exception shows a short toast. The screen is popped
		// only when online, so offline users stay on the fragment.
		if ((result.getException() == null) && (result.getData() == null)) {
            viewFlipper.setDisplayedChild(webView);
			Toast.makeText(getActivity(), R.string.error_load_doc,
					Toast.LENGTH_SHORT).show();
            if (NetworkReceiver.isOnline()) {
                // Pop the back stack after the current message has been handled.
                final Handler handle = new Handler();
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        getFragmentManager().popBackStack();
                    }
                });
            }
		}
	}

	@Override
	public void onLoaderReset(Loader<SbLoaderResult<DocumentDetailContainer>> loader) {
		// Do Nothing.
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PRO_PRICING) {
            // Result codes 3 to 6 count as a successful upgrade. The premium flag is set locally,
            // and cached content is cleared, because documentContent still holds the blurred
            // preview HTML. Without the clear, updateDocument would reuse that preview after the
            // reload. The progress view is then shown while loader 8 restarts.
            switch (resultCode) {
                // Successful upgrade result codes
                case 3:
                case 4:
                case 5:
                case 6:
                    Log.i(TAG, "User upgraded to pro; displaying document.");
                    document.getUserDetails().setPremiumUnlocked(true);
                    documentContent = null;
                    viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(progressView));
                    getLoaderManager().restartLoader(
                            8, null, FileViewFragment.this);
                    break;
            }
        }
    }

    // Refresh callback
	@Override
	public void onRefreshResult(boolean doRefresh) {
		// Sets "REFRESH" through activityHelper, which onResume checks, and then closes this
		// fragment.
		if (doRefresh) {
			activityHelper.setValue(this.getActivity(),
					"REFRESH", true);
			activityHelper.finishFragment(this.getActivity(), this);
		}
	}

	// Authorize document callback
	@Override
	public void onAuthorizeResult(boolean authorize) {
		// initLoader is used when no loader exists yet. Otherwise restartLoader discards the
		// earlier failed result, which initLoader would simply redeliver.
		if (authorize) {
			viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(progressView));
			Loader<SbLoaderResult<DocumentDetailContainer>> loader = getLoaderManager()
                    .getLoader(8);
			if (loader == null) {
				getLoaderManager().initLoader(8, null,
                        FileViewFragment.this);
			} else {
				getLoaderManager().restartLoader(8, null,
						FileViewFragment.this);
			}
		} else {
			// Declining shows the authorize error view, whose button reopens the dialog.
			viewFlipper.setDisplayedChild(viewFlipper
					.indexOfChild(errorAuthorize));
		}
	}

	// Request access button.
	@Override
	public void onRequestAccess() {

		// Opens NewMessageFragment on the back stack, addressed to the document's creator, with a
		// subject and body that quote the title. Back navigation returns here.
		NavigationItem navigationItem = new NavigationItem(
				NewMessageFragment.class,
                getString(R.string.newmessage_placeholder));

        Bundle args = new Bundle();
        args.putInt("USER_ID", creatorId);
		args.putString("SUBJECT",
                "Request for Access to \"" + documentTitle + "\"");
		args.putString("BODY",
                "I would like access to the protected document \"" + documentTitle
                        + "\". If you approve, reply to this message with the password to allow access to the document.");
		navigationItem.setBundle(args);
		navigationItem.setAddToBackStack(true);
		activityHelper.replaceFragment(getActivity(), navigationItem);
	}

    @Override
    public void onAddClassInterest() {
        // unused
    }

    // Select folder callback.
    @Override
    public void onFolderPicked(ContentNode folderNode) {
        // The folder key's id is converted to a string and sent as the bookmark target.
        new SaveDocumentTask().execute(folderNode.getKey().getId().toString());
    }

    // Reminder callbacks
    @Override
    public void onSetReminder(Reminder reminder) {
        // The reminder is stored on the loaded user details without reloading the document.
        document.getUserDetails().setReminder(reminder);
    }

    @Override
    public void onCancelReminder() {
        // unused
    }

    private Intent getDefaultShareIntent() {
        //creating the share intent and its properties
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A plain-text ACTION_SEND intent is built. This method always returns an intent, so its
        // callers' null checks always pass.
        intent.setType("text/plain");
        String bodyText;
        // With a loaded document, the text links to the note, using the display type's enum name
        // lowercased under the English locale so that device locale cannot change the letters.
        // Without one, a generic link and an error subject are used.
        if (document!= null && document.getDocumentDisplay() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.look_at_this_file));
            bodyText = "http://www.flashcards.example/notes/note/n/"
                    + document.getDocumentDisplay().getType().name().toLowerCase(Locale.ENGLISH)
                    + "/" + document.getDocumentDisplay().getEntityKey().getId();
        } else {
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.error_sharing_file));
            bodyText = "http://www.flashcards.example" + getResources().
                    getString(R.string.deck_uri_prefix);
        }
        intent.putExtra(Intent.EXTRA_TEXT, bodyText);
        return intent;
    }

    private void updateActionBarItems() {
        // The premium banner appears only for a loaded, non-premium document, and hides both when
        // the document is premium and when nothing has loaded.
        if (document != null && document.getUserDetails() != null) {
            if (document.getUserDetails().isPremiumUnlocked()) {
                this.isPremiumUnlocked = true;
                mHeaderProView.setVisibility(View.GONE);
            } else {
                this.isPremiumUnlocked = false;
                mHeaderProView.setVisibility(View.VISIBLE);
            }
        } else {
            this.isPremiumUnlocked = false;
            mHeaderProView.setVisibility(View.GONE);
        }
        // The share intent is refreshed with the loaded document's link unless Utils.isAmazon() is
        // true.
        if (this.document != null) {
            if (!Utils.isAmazon()) {
                shareIntent = getDefaultShareIntent();
                if (shareIntent != null) {
                    mShareActionProvider.setShareIntent(shareIntent);
            }}
            // A non-empty bookmark list marks the document as saved. isMine is read from the same
            // user details.
            List<BookmarkDisplay> bookmarks = document.getUserDetails().getBookmarks();
            this.isBookmarked = bookmarks != null && bookmarks.size() > 0;
            this.isMine = document.getUserDetails().isMine();
            // The saved-to text must be set before isSavedToAvailable reads it below.
            mSaved_loc_tv.setText(getFolderName(bookmarks));
        } else {
            this.isBookmarked = false;
            this.isMine = false;
        }

        // Every button and menu item additionally requires the device to be online.
        setAvailability(mShareBtn, isShareAvailable());
        setAvailability(mDownloadHeaderBtn, isDownloadAvailable());
        setAvailability(mDownloadProHeaderBtn, isDownloadProAvailable());
        setAvailability(mSaveThisBtn, isSaveThisAvailable());
        setAvailability(mRemoveThisBtn, isRemoveThisAvailable());
        setAvailability(mEditThisBtn, isEditDetailsAvailable());
        setAvailability(mSavedToLay, isSavedToAvailable());
        setAvailability(menuActionSave, isSaveMenuAvailable());
        setAvailability(menuActionShare, isShareMenuAvailable());
        // The error view's download button label follows premium status, because its click handler
        // also branches on isPremiumUnlocked.
        if (this.isPremiumUnlocked) {
            mDownloadBtn.setText(R.string.download);
        } else {
            mDownloadBtn.setText(R.string.download_pro);
        }
    }

    /**
     * Returns the first folder name of the first bookmark, or "" when there is none. An empty name
     * makes isSavedToAvailable hide the saved-to row.
     */
    private String getFolderName(List<BookmarkDisplay> bookmarks) {
        String folderName = "";
        if (bookmarks != null && !bookmarks.isEmpty()) {
            BookmarkDisplay bookmark = bookmarks.get(0);
            List<FolderDisplay> folders = bookmark.getFolders();
            if (folders != null && !folders.isEmpty()) {
                folderName = folders.get(0).getName();
            }
        }
        return folderName;
    }

    /**
     * GONE removes unavailable views from layout entirely, rather than leaving blank space.
     */
    private void setAvailability(View button, boolean available) {
        button.setVisibility(available && NetworkReceiver.isOnline() ? View.VISIBLE : View.GONE);
    }

    private void setAvailability(MenuItem menuButton, boolean available) {
        // Menu items additionally need a loaded document, so they stay hidden until the first
        // load.
        menuButton.setVisible(available && document != null && NetworkReceiver.isOnline());
    }

    private boolean isShareAvailable() {
        return true;
    }

    private boolean isDownloadAvailable() {
        return isPremiumUnlocked;
    }

    private boolean isDownloadProAvailable() {
        return !isPremiumUnlocked;
    }

    /**
     * For example, a user's own document that they have not bookmarked shows save-this, remove,
     * edit details and the share menu, but hides the save menu.
     */
    private boolean isSaveThisAvailable() {
        return !isBookmarked;
    }

    private boolean isRemoveThisAvailable() {
        return isBookmarked || isMine;
    }

    private boolean isEditDetailsAvailable() {
        return isMine;
    }

    private boolean isSavedToAvailable() {
        // The saved-to row needs both a bookmark and a known folder name.
        return isBookmarked && !TextUtils.isEmpty(mSaved_loc_tv.getText());
    }

    private boolean isShareMenuAvailable() {
        return isMine || isBookmarked;
    }

    private boolean isSaveMenuAvailable() {
        // The save menu item is offered only for documents that are neither the user's own nor
        // already bookmarked.
        return !isMine && !isBookmarked;
    }

	/**
	 * Looks up the document creator's full name off the main thread, using the documentDisplay
	 * field as it is when the task runs. The result decides the author text in the overflow
	 * header.
	 */
	private class AuthorInfoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return lookupUser();
        }

        private String lookupUser() {
            try {
                String token = PreferenceUtils.getToken();
                UserContainer container = Users.findSingleUser(token,
                        documentDisplay.getCreatorKey().getId());
                if (container != null) {
                    return container.getUser().getUser().getFullName();
                }
            } catch (SbException e) {
                Log.e(TAG, "Unable to lookup author info for user "
                        + documentDisplay.getCreatorKey(), e);
            }
            // Null is returned when no user is found or the lookup throws. onPostExecute then
            // shows "Unknown author".
            return null;
        }

        @Override
        protected void onPostExecute(String userName) {
            if (userName != null) {
                // onPostExecute runs on the main thread after updateDocument has returned, by
                // which time updateActionBarItems has set isMine for this document. The user's own
                // documents always show the real name, and other anonymous documents show the
                // anonymous label.
                if (isMine) {
                    mHeaderAuthorTv.setText(userName);
                } else if (documentDisplay != null) {
                    if (documentDisplay.isAnonymous()) {
                        mHeaderAuthorTv.setText(getString(R.string.anonymous));
                    } else {
                        mHeaderAuthorTv.setText(userName);
                    }
                } else {
                    mHeaderAuthorTv.setText(userName);
                }
            } else {
                mHeaderAuthorTv.setText("Unknown author");
            }
        }
    }

    /**
     * Bookmarks the current document into the folder whose key is given. Both a false result and
     * an SbException end in the failure toast.
     */
    private class SaveDocumentTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String folderKey = params[0];
            try {
                String token = PreferenceUtils.getToken();
                // The document id is sent as a string key.
                String documentKey = documentId + "";
                return Documents.addBookmark(token, documentKey, folderKey);
            } catch (SbException e) {
                Log.e(TAG, "Unable to bookmark document " + documentId + " to folder " + folderKey);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The task may finish after the fragment is detached, and getActivity() would then be
            // null.
            if (!isAdded()) {return;}
            if (success) {
                Toast.makeText(getActivity(), R.string.document_saved, Toast.LENGTH_SHORT).show();
                // After a successful save, loader 8 is reloaded so the bookmark list, saved-to
                // folder and button availability reflect the new bookmark.
                Loader<SbLoaderResult<DocumentDetailContainer>> loader = getLoaderManager()
                        .getLoader(8);
                if (loader == null) {
                    getLoaderManager().initLoader(8, null,
                            FileViewFragment.this);
                } else {
                    getLoaderManager().restartLoader(8, null,
                            FileViewFragment.this);
                }
            } else {
                Toast.makeText(getActivity(), R.string.unable_to_save_doc, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

	/**
	 * Builds the receiver that handles DownloadManager completion broadcasts. It looks up the
	 * finished download by id, and on success it shows a toast and posts a notification that opens
	 * the local file.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void setupDownloadManagerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                // The broadcast's download id limits the query to that single download.
                q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                DownloadManager manager = (DownloadManager)
                        getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = manager.query(q);

                // An empty cursor means the download row is not found. Only the failure is logged,
                // and the cursor is still closed below.
                if (c.moveToFirst()) {
                    String downloadLoc = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // The total size is read as an int, which is enough for the kilobyte text
                        // built below.
                        int sz = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        Toast.makeText(context, document.getDocumentDisplay().getName() + " "
                                + getString(R.string.dnld_success), Toast.LENGTH_LONG).show();

                        NotificationManager mNotificationManager = (NotificationManager)
                                getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

                        NotificationUtils.initChannels(getActivity());
                        // NotificationUtils.initChannels runs first so that the channel id passed
                        // to the builder is ready.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), "com.calnorel");

                            Intent fileOpenIntent = new Intent();
                            fileOpenIntent.setAction(android.content.Intent.ACTION_VIEW);

                            Uri uri = Uri.parse(downloadLoc);
                            Log.d(TAG, "Logging: uri uri " + uri);
                            String mimeType = null;
                            // The MIME type comes from the text after the last dot of the local
                            // URI, lowercased. For example, a URI ending in "notes.PDF" gives
                            // "pdf", which MimeTypeMap maps to "application/pdf".
                            int extPosn = downloadLoc.lastIndexOf('.');
                            if (extPosn >= 0) {
                                MimeTypeMap mime = MimeTypeMap.getSingleton();
                                mimeType = mime.getMimeTypeFromExtension(downloadLoc.substring(extPosn + 1).toLowerCase(Locale.ENGLISH));
                            }
                            // When no MIME type is known, the URI alone is set and the system
                            // resolves the type.
                            if (mimeType != null) {
                                fileOpenIntent.setDataAndType(uri, mimeType);
                            } else {
                                fileOpenIntent.setData(uri);
                            }

                            // Integer division truncates. For example, 5000 bytes gives "4kB", and
                            // anything under 1024 bytes gives "0kB".
                            String humanReadableSz = sz / 1024 + "kB";

                            PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, fileOpenIntent, 0);
                            builder.setContentTitle(document.getDocumentDisplay().getName())
                                    .setContentText(humanReadableSz)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentIntent(contentIntent);

                            // The document key id serves as the notification id, so a later
                            // download of the same document replaces its earlier notification.
                            mNotificationManager.notify(document.getDocumentDisplay().getKey().getId(), builder.build());



                    } else {
                        // A non-successful status logs the DownloadManager reason code with the
                        // document name.
                        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                        Log.e(TAG, "Download failed (status) for " + document.getDocumentDisplay().getName() + "(" + reason + ")");
                    }
                } else {
                    Log.e(TAG, "Download failed (cursor)");
                }
                c.close();
            }
        };
    }

    /**
     * Collects the download options for the dialog. ORIGINAL_URL is added only for non-EVERNOTE
     * subtypes that have an original URL, and PDF_URL may be null.
     */
    private void showFileDownloadDialog() {
        Bundle args = new Bundle();
        args.putString("TITLE", document.getDocumentDisplay().getName());
        if (!document.getDocumentDisplay().getSubType().equals(DocumentBase.DOC_SUB_TYPE.EVERNOTE)
                && document.getFileChunk() != null && document.getFileChunk().getOriginalURL() != null) {
            args.putString("ORIGINAL_URL",
                    document.getFileChunk().getOriginalURL());
        }

        String pdfURL = document.getDocumentDisplay().getPdfURL();
        // For the PDF subtype with no PDF URL, the original file URL stands in as the PDF link.
        if (document.getDocumentDisplay().getSubType() == DocumentBase.DOC_SUB_TYPE.PDF
                && pdfURL == null && document.getFileChunk() != null) {
            // fallback to original url
            pdfURL = document.getFileChunk().getOriginalURL();
        }

        args.putString("PDF_URL", pdfURL);

        FileDownloadDialogFragment frag = new FileDownloadDialogFragment();
        frag.setArguments(args);
        frag.show(getFragmentManager(), FileDownloadDialogFragment.class.getSimpleName());
    }

	/**
	 * Stores the loaded document, fills the header, starts the author lookup, then tries the
	 * rendering branches in order and runs only the first that matches. It ends by refreshing
	 * availability through updateActionBarItems.
	 */
	private void updateDocument(DocumentDetailContainer documentContainer) {
        this.document = documentContainer;

        documentDisplay = documentContainer.getDocumentDisplay();
        // Update some properties in the header.
		if (documentDisplay != null) {
			// Without an update date, the header keeps whatever text it already had.
			if (documentDisplay.getUpdatedOn() != null) {
				String friendlyUpdatedOn = DateUtils.formatDate(documentDisplay.getUpdatedOn());
				mHeaderUpdatedTv.setText(getString(R.string.updated_date_format,
                        friendlyUpdatedOn));
			}

            // The author text is filled in later by AuthorInfoTask.onPostExecute.
            new AuthorInfoTask().execute();
		} else {
            mHeaderAuthorTv.setText(getString(R.string.unknown_author));
            mHeaderUpdatedTv.setText("");
        }

		String htmlURL = documentContainer.getDocumentDisplay().getHtmlURL();
		// The original URL and extension are set together and only when the file chunk has an
		// original URL. Otherwise the extension stays "", which matches none of the extension
		// lists.
		String originalURL = null;
		String fileExtension = "";
		if (documentContainer.getFileChunk() != null
				&& documentContainer.getFileChunk().getOriginalURL() != null) {
			originalURL = documentContainer.getFileChunk().getOriginalURL();
			fileExtension = documentContainer.getFileChunk().getExtension();
        }

		// The branches are checked in order. A non-premium document with blurred pages always gets
		// the blurred preview. Failing that, non-null documentContent is reused as is, for example
		// when loader 8 reruns after a bookmark save, which avoids fetching again.
		if (!documentContainer.getUserDetails().isPremiumUnlocked() &&
                documentContainer.getDocumentDisplay().hasBlurredURL()) {
			downloadBlurredPreview();
		} else if (documentContent != null) { // If we have the content, just
											// load it!
			updateDocumentContent(documentContent, documentContentIsHtml);
		} else if (!StringUtils.isNullOrEmpty(originalURL) &&
                isApprovedImageExtension(fileExtension)) {
			// If it's an image.
            if (NetworkReceiver.isOnline()) {
                // Online, an image file is wrapped in a minimal HTML page with a single img tag
                // pointing at the original URL.
                String imageHtml = "<html><img src=\""
                        + originalURL + "\"></html>";
                updateDocumentContent(imageHtml, true);
            } else if (!StringUtils.isNullOrEmpty(originalURL)) {
                // Offline, the web view is hidden and the image view shown in its place, with
                // ImageLoader displaying the original URL into it.
                this.viewFlipper.setDisplayedChild(webView);
                this.imageFileView.setVisibility(View.VISIBLE);
                this.webView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(originalURL, imageFileView);
                offlineStoreStudyEvent();
            }
		} else if (!StringUtils.isNullOrEmpty(htmlURL) &&
                isApprovedTextExtension(fileExtension)) { // Text
			// A text-type file with an HTML rendition is fetched as HTML. Offline,
			// LoadFileHtmlTask reads from SbJsonCache instead, and the visit still counts toward
			// the offline study count.
			Log.d(TAG, "Logging: isApprovedTextExtension htmlUrl " + htmlURL);
			new LoadFileHtmlTask(true).execute(htmlURL);
            if (!NetworkReceiver.isOnline()) {
                offlineStoreStudyEvent();
            }
        } else if (!StringUtils.isNullOrEmpty(originalURL) &&
                isApprovedTextExtension(fileExtension)) { // Text
			// Only an original URL is available here. Offline, the locally downloaded copy is
			// opened in an external app. Online, the raw file is fetched and shown as plain text.
			Log.d(TAG, "Logging: isApprovedTextExtension origUrl " + originalURL);
            if (!NetworkReceiver.isOnline()) {
                this.openFile(getActivity(), originalURL);
            } else {
			    new LoadFileHtmlTask(false).execute(originalURL);
            }
        } else if (mAllowOfflineSync && !NetworkReceiver.isOnline() && documentContainer.
                getDocumentDisplay().getSubType() == DocumentBase.DOC_SUB_TYPE.PDF) {
            // Offline PDF branch: the PDF URL is used, falling back to the original URL, and the
            // file is expected in the downloads directory under that URL's last path segment.
            Log.d(TAG, "Logging:  DOC_SUB_TYPE.PDF");
            String pdfURL = documentContainer.getDocumentDisplay().getPdfURL();
            if (pdfURL == null && documentContainer.getFileChunk() != null) {
                pdfURL = documentContainer.getFileChunk().getOriginalURL();
            }
            if (!StringUtils.isNullOrEmpty(pdfURL)){

                // For a URL ending in "/files/abc.pdf", the file looked for is "abc.pdf" inside
                // FileUtils.getSbOnlyDownloadsDirectory.
                File file = new File(FileUtils.getSbOnlyDownloadsDirectory(getActivity()),
                        "/" + Uri.parse(pdfURL).getLastPathSegment());

                PackageManager packageManager = getActivity().getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("application/pdf");
                // Querying with only the MIME type checks whether any installed app can view PDFs
                // at all.
                List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                // The external viewer opens only when a handler exists and the downloaded file is
                // present. Otherwise a toast is shown.
                if (list.size() > 0 && file.isFile()) {
                    Intent fileOpenIntent = new Intent();
                    fileOpenIntent.setAction(android.content.Intent.ACTION_VIEW);
                    fileOpenIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
                    startActivity(fileOpenIntent);
                    this.viewFlipper.setDisplayedChild(webView);
                    offlineStoreStudyEvent();
                } else {
                    this.viewFlipper.setDisplayedChild(webView);
                    if (getActivity() != null) {
                        Toast.makeText(
                                getActivity(),
                                "No Application Available to View PDFs, please get one from the Play Store.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // With no PDF URL at all, updateDocumentContent(null, ...) shows the error view.
                updateDocumentContent(null, true);
            }
        } else if (mAllowOfflineSync && !NetworkReceiver.isOnline() && documentContainer.
                getDocumentDisplay().getSubType() == DocumentBase.DOC_SUB_TYPE.PPT) {
            // Offline PPT branch: it works like the PDF branch but takes its URL only from the
            // file chunk's original URL.
            String pptURL = documentContainer.getFileChunk() != null
                    ? documentContainer.getFileChunk().getOriginalURL() : null;
            if (!StringUtils.isNullOrEmpty(pptURL)) {
                File file = new File(
                        FileUtils.getSbOnlyDownloadsDirectory(getActivity()),
                        "/"
                                + Uri.parse(pptURL).getLastPathSegment());
                PackageManager packageManager = getActivity()
                        .getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("application/vnd.ms-powerpoint");
                List list = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);

                if (list.size() > 0 && file.isFile()) {
                    Intent fileOpenIntent = new Intent();
                    fileOpenIntent.setAction(android.content.Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(file);
                    Log.d(TAG, "Logging: uri" + uri);
                    fileOpenIntent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                    startActivity(fileOpenIntent);
                    this.viewFlipper.setDisplayedChild(webView);
                    offlineStoreStudyEvent();
                } else {
                    this.viewFlipper.setDisplayedChild(webView);
                    if (getActivity() != null) {
                        Toast.makeText(
                                getActivity(),
                                "No Application Available to View PowerPoint, please get one from the Play Store.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                updateDocumentContent(null, true);
            }
        } else if (mAllowOfflineSync && !NetworkReceiver.isOnline() && this.isApprovedOtherExtension(fileExtension)) {//offline access allowed for Doc and other file types
            // getFileChunk() cannot be null here. A non-empty extension that passes
            // isApprovedOtherExtension is set only when the chunk with an original URL exists.
            String fileURL = documentContainer.getFileChunk().getOriginalURL();
            this.openFile(getActivity(), fileURL);
        } else if (htmlURL != null) { // Text
			// Online "txt" files deliberately go to the error view, which offers the download
			// button, instead of being fetched. Otherwise the HTML rendition is loaded, from
			// SbJsonCache when offline. The extension check also matches "TXT".
			Log.d(TAG, "Logging: LoadFileHtmlTask htmlUrl " + htmlURL);
            if (fileExtension.toLowerCase().equals("txt") && NetworkReceiver.isOnline()) {
                this.updateDocumentContent(null, true);
            } else {
			    new LoadFileHtmlTask(true).execute(htmlURL);
            }
			if (!NetworkReceiver.isOnline()) {
                offlineStoreStudyEvent();
            }
		} else {
			// Nothing renderable was found, so the error view is shown.
			Log.d(TAG, "no html url for document");
			updateDocumentContent(null, true);
		}

		// Runs after every branch, so availability reflects the newly loaded document even when
		// rendering failed.
		updateActionBarItems();
	}

	/**
	 * Non-null content is cached, then loaded with a null base URL as HTML or plain text. The
	 * flipper switches to the web view in onPageStarted. Null content shows the error view and
	 * leaves the cache unchanged.
	 */
	private void updateDocumentContent(String content, boolean isContentHtml) {
		Log.d(TAG, "updateDocumentContent(" + content + ", " + isContentHtml + ")");
        if (content != null) {
			this.documentContent = content;
			this.documentContentIsHtml = isContentHtml;
            String contentType = this.documentContentIsHtml ? "text/html" : "text/plain";
			webView.loadDataWithBaseURL(null, this.documentContent, contentType, "UTF-8", null);
		} else {
			viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(errorView));
		}
	}

	private void downloadBlurredPreview() {
		StringBuilder builder = new StringBuilder();
		builder.append("<html>");
		// One full-width image per page is emitted, indexes 0 to size-1. For example, a size of 3
		// gives three stacked images. A null size yields an empty html element.
		Integer size = document.getDocumentDisplay().getSize();
		if (size != null) {
			for (int i = 0; i < size; i++) {
				builder.append("<img src=\"");
				builder.append(document.getDocumentDisplay().getBlurredURL(i));
				builder.append("\" width=\"100%\">");
				builder.append("<br>");
			}
		}
		builder.append("</html>");
		updateDocumentContent(builder.toString(), true);
	}

	/**
	 * Preview sizes chained from largest to smallest. toString gives the name passed to
	 * getPreviewURL, and getSmallerSize gives the next size to try after a failure.
	 */
	private enum PreviewSize {
        SMALL("small", null),
        MEDIUM("medium", SMALL),
        LARGE("large", MEDIUM);

		private final String mSize;
		private final PreviewSize mSmallerSize;

		private PreviewSize(String size, PreviewSize smallerSize) {
			mSize = size;
			mSmallerSize = smallerSize;
		}

		@Override
		public String toString() {
			return mSize;
		}

		public PreviewSize getSmallerSize() {
			return mSmallerSize;
		}
	}

	/**
	 * Probes the preview image at the given size and, on success, renders every page at that size.
	 * A null size ends the fallback chain without rendering anything.
	 */
	private void downloadBlurredPreview(final PreviewSize size) {
        if (size == null) {return;}
        ImageLoader.getInstance().loadImage(
                document.getDocumentDisplay().getPreviewURL(size.toString()),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(final String imageUri, final View view) {
                        Log.d(TAG, "onLoadingStarted(" + imageUri + ", " + view + ")");
                    }

                    @Override
                    public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                        Log.d(TAG, "onLoadingFailed(" + imageUri + ", " + view + ", " + failReason + ")");
                        // On failure, the next smaller size is tried. For example, LARGE fails,
                        // then MEDIUM is tried, then SMALL, and SMALL's null successor stops the
                        // chain.
                        downloadBlurredPreview(size.getSmallerSize());
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view,
                                                  final Bitmap loadedImage) {
                        // The probe image is used only to confirm the size works. Each page is
                        // then loaded by the WebView from its own preview URL at this size.
                        StringBuilder builder = new StringBuilder();
                        builder.append("<html>");
                        Integer pageCount = document.getDocumentDisplay().getSize();
                        if (pageCount != null) {
                            for (int i = 0; i < pageCount; i++) {
                                builder.append("<img src=\"");
                                builder.append(
                                        document.getDocumentDisplay().getPreviewURL(size.toString(), i));
                                builder.append("\" width=\"100%\">");
                                builder.append("<br>");
                            }
                        }
                        builder.append("</html>");
                        updateDocumentContent(builder.toString(), true);
                    }

                    @Override
                    public void onLoadingCancelled(final String imageUri, final View view) {
                        Log.d(TAG, "onLoadingCancelled(" + imageUri + ", " + view + ")");
                    }

                });
    }

    /**
     * Fetches document text off the main thread. Online, it downloads the URL and stores it in
     * SbJsonCache under that URL. Offline, it reads the cached copy, which may be null. An
     * SbException also yields null, and null makes updateDocumentContent show the error view.
     */
    private class LoadFileHtmlTask extends AsyncTask<String, Void, String> {
        private boolean isHtml = true;

        LoadFileHtmlTask(boolean bool) {
            isHtml = bool;
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                if (NetworkReceiver.isOnline()) {
                    SbHttpRequest httpRequest = new SbHttpRequest();
                    String urlString = params[0];
                    String content = httpRequest.execute(urlString);
                    SbJsonCache.getInstance().putIfNotExists(urlString, content);
                    return content;
                } else {
                    return SbJsonCache.getInstance().get(params[0]);
                }
            } catch (SbException e) {
                Log.e(TAG, "Error loading file content '" + params[0] + "'");
                return null;
            }
        }

        @Override
        protected void onPostExecute(String content) {
            // isHtml decides whether the WebView treats the fetched text as HTML or plain text.
            updateDocumentContent(content, isHtml);
        }
    }

    private boolean isApprovedImageExtension(String extension) {
        // The extension is lowercased but not otherwise changed, so a value with a leading dot or
        // spaces matches nothing.
        String extensionTrimmed = extension.toLowerCase();
        for (String ext : IMAGE_FILE_EXTENSIONS) {
            if (extensionTrimmed.equals(ext)) {
                return true;
            }
        }

        return false;
    }

    private boolean isApprovedTextExtension(String extension) {
        String extensionTrimmed = extension.toLowerCase();
        for (String ext : TEXT_FILE_EXTENSIONS) {
            if (extensionTrimmed.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    private boolean isApprovedOtherExtension(String extension) {
        String extensionTrimmed = extension.toLowerCase();
        for (String ext : OTHER_FILE_EXTENSIONS) {
            if (extensionTrimmed.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    private void offlineStoreStudyEvent() {
        if (mAllowOfflineSync) {
            if (mSharedPrefs == null) {
                mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
            // A missing entry reads as -1, so the first offline session stores 0, the next 1, and
            // so on. apply() writes asynchronously.
            int offlineStudyCount = mSharedPrefs.getInt("OFFLINE_STUDY_SESSION", -1);
            int newOfflineStudyCount = offlineStudyCount+1;
            mSharedPrefs.edit().putInt("OFFLINE_STUDY_SESSION", newOfflineStudyCount).apply();
        }
    }

    /**
     * Opens a downloaded copy of the file in an external app. An empty name shows the error view,
     * and an extension not matched below shows a toast.
     */
    private void openFile(Context context, String fileName) {
        if (!StringUtils.isNullOrEmpty(fileName)) {
            String fileType = "";
            // The type is chosen from the text after the last dot, with contains checks tried in
            // order. For example, "report.docx" gives ".docx", which contains ".doc", so it maps
            // to application/msword. ".png" maps to image/jpeg.
            String fileNameLower = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
            if (fileNameLower.contains(".doc") || fileNameLower.contains(".docx")) {
                // Word Doc
                fileType = "application/msword";
            } else if (fileNameLower.contains(".pdf")) {
                // PDF file
                fileType = "application/pdf";
            } else if (fileNameLower.contains(".ppt") || fileNameLower.contains(".pptx")) {
                // Powerpoint file
                fileType = "application/vnd.ms-powerpoint";
            } else if (fileNameLower.contains(".xls") || fileNameLower.contains(".xlsx")) {
                // Excel file
                fileType = "application/vnd.ms-excel";
            } else if (fileNameLower.contains(".rtf")) {
                // RTF file
                fileType = "application/rtf";
            } else if (fileNameLower.contains(".gif")) {
                // GIF file
                fileType = "image/gif";
            } else if (fileNameLower.contains(".jpg") || fileNameLower.contains(".jpeg") || fileNameLower.contains(".png")) {
                // JPEG or PNG file
                fileType = "image/jpeg";
            } else if (fileNameLower.contains(".txt")) {
                // Text file
                fileType = "text/plain";
            } else if (fileNameLower.contains(".odt")) {
                // OpenOffice docs
                fileType = "application/vnd.oasis.opendocument.text";
            } else if (fileNameLower.contains(".ods")) {
                // OpenOffice spreadsheets
                fileType = "application/vnd.oasis.opendocument.spreadsheet";
            } else if (fileNameLower.contains(".wps")) {
                // MSWorks
                fileType = "application/vnd.ms-works";
            }
            if (!StringUtils.isNullOrEmpty(fileType)) {
                Log.d(TAG, "Logging: " + fileType);
                // The local copy is expected in the downloads directory under the name's last path
                // segment, just as in the PDF and PPT branches.
                File file = new File(
                        FileUtils.getSbOnlyDownloadsDirectory(getActivity()),
                        "/"
                                + Uri.parse(fileName).getLastPathSegment());
                PackageManager packageManager = getActivity()
                        .getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType(fileType);
                List list = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);

                // The file opens only when some app handles the MIME type and the local file
                // exists. Either way, the flipper leaves the progress view.
                if (list.size() > 0 && file.isFile()) {
                    Intent fileOpenIntent = new Intent();
                    fileOpenIntent.setAction(android.content.Intent.ACTION_VIEW);

                    fileOpenIntent.setDataAndType(Uri.fromFile(file), fileType);
                    startActivity(fileOpenIntent);
                    this.viewFlipper.setDisplayedChild(webView);
                    offlineStoreStudyEvent();
                } else {
                    this.viewFlipper.setDisplayedChild(webView);
                    if (getActivity() != null) {
                        Toast.makeText(
                                getActivity(),
                                "No Application Available to view this file type, please get one from the Play Store.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                this.viewFlipper.setDisplayedChild(webView);
                if (getActivity() != null) {
                    Toast.makeText(
                            getActivity(),
                            "File type not recognized, please try again.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            this.updateDocumentContent(null, true);
        }
    }

    /**
     * Posts the document type, the id as key and the source "OTHER" to the share-URL endpoint. The
     * reply is handled asynchronously by retrofitCallbackListener. The parameter shadows the
     * documentId field.
     */
    private void loadV2ShareUrl(int documentId) {

        Map<String,String> bodyMap = new HashMap<String, String>();
        bodyMap.put("type", ReferralContent.DOCUMENT.name());
        bodyMap.put("key", Integer.toString(documentId));
        bodyMap.put("source", "OTHER");
        Log.d(TAG, "Logging: bodyMap  " + bodyMap);


        ApiV2RestClient.getApiV2Client().getShareUrl(bodyMap, retrofitCallbackListener);
    }

}
