/*
 * Feeds a ViewPager whose pages each show a list, a spinner, an error text or a prompt card. Each
 * page is described by a PagerView that outlives its view. instantiateItem inflates the shared
 * page layout, binds the PagerView's adapter, hands it the new view and calls init, which replays
 * whichever state the PagerView last held. Callers drive a page through showProgressBar,
 * setAdapter or one of the showResultsOrPromptOrErrorMsg overloads, which work with or without a
 * bound view. The prompt's button reports back through the default EventBus with the page's
 * position.
 */
package com.calnorel.ui.classes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.events.ClassPagerPromptEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TextBookPagerAdapter extends PagerAdapter {
    private static final String TAG = "TextBookPagerAdapter";
    private final Context context;
    /**
     * Holds one PagerView per page in pager order, so its size is the page count.
     */
    private List<PagerView> viewList;

    TextBookPagerAdapter(Context context, List<PagerView> viewList) {
        this.context = context;
        this.viewList = viewList;
    }

    @Override
    public @NonNull
    CharSequence getPageTitle(int position) {
        PagerView pagerViewObj = viewList.get(position);
        // A null entry gets "?" as its tab title.
        if (pagerViewObj != null) {
            return pagerViewObj.title;
        }
        return "?";
    }

    // standard overrides

    @Override
    public int getCount() {
        return viewList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RecyclerView.Adapter recycleAdapter = viewList.get(position).getAdapter();
        // The page layout holds the list plus the spinner, error text and prompt card that
        // PagerView switches between.
        View search_book = inflater.inflate(R.layout.viewpage_class_recyc, null);
        RecyclerView recyclerView = (RecyclerView) search_book.findViewById(R.id.recycleview);
        recyclerView.setAdapter(recycleAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Each newly built page starts scrolled to the top.
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, adapter updates redraw rows without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setVisibility(View.VISIBLE);
        // The view must be attached and passed to setView before init, because init reads it to
        // choose which children to show.
        container.addView(search_book);
        viewList.get(position).setView(search_book);
        viewList.get(position).init(); // will followup with showProgress, results or error
        // The page view itself is the key object, which isViewFromObject compares by identity.
        return search_book;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only the view is removed; the PagerView keeps its adapter and state, so a page that
        // scrolls back into range is rebuilt from them.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    //-- inner classes

    // Handle either: 1) ProgressBar, 2) ResultsList
    //                3) Error message
    // Report back to activity if change is needed

    public static class PagerView {
        /**
         * Tab title, which getPageTitle returns.
         */
        private String title;
        private String query;
        /**
         * Text shown in the error view, or the prompt title when a description is set.
         */
        private String message;
        private CharSequence emojiChrSeq;
        /**
         * A non-null value selects the prompt layout in the no-argument
         * showResultsOrPromptOrErrorMsg.
         */
        private String description;
        private String btnString;
        /**
         * Position posted with ClassPagerPromptEvent when the prompt button is tapped.
         */
        private int pos;
        /**
         * False while loading and true once a final display (list, error or prompt) was chosen;
         * init uses it to restore the page.
         */
        private boolean showingResults;
        /**
         * The page's current view, or null until instantiateItem binds one.
         */
        private View view;
        private RecyclerView.Adapter<?> recycAdapter;
        private RecyclerView mRecyclerView;

        PagerView(String title) {
            this.title = title;
            this.query = "";
            this.message = "";
            this.showingResults = false;
            this.view = null;
            this.recycAdapter = null;
        }

        public void setView(View v) {
            view = v;
            // Caches the page's list so setAdapter can swap adapters on a page that is already
            // built.
            mRecyclerView = (RecyclerView)v.findViewById(R.id.recycleview);
        }

        public View getView() {
            return view;
        }

        public void setQuery(String q) {
            query = q;
        }

        public String getQuery() {
            return query;
        }

        public void setAdapter(RecyclerView.Adapter<?> adp) {
            recycAdapter = adp;
            // If no page is built yet, the adapter is only stored, and instantiateItem attaches it
            // later.
            if (mRecyclerView != null)
                mRecyclerView.setAdapter(adp);
        }
        public RecyclerView.Adapter<?> getAdapter() {
            return recycAdapter;
        }

        // Progress

        void showProgressBar() {
            if (view != null) {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                mRecyclerView = (RecyclerView)view.findViewById(R.id.recycleview);
                mRecyclerView.setVisibility(View.GONE);
                TextView errMsg = (TextView) view.findViewById(R.id.errorMessage);
                errMsg.setVisibility(View.GONE);
                RelativeLayout promptLay = (RelativeLayout) view.findViewById(R.id.empty_display_lay);
                promptLay.setVisibility(View.GONE);
            }
            // Set even without a view, so a page built later opens on the spinner.
            showingResults = false;
        }

        // results, prompt, error message

        void showResultsOrPromptOrErrorMsg(String textMsg) {
            message = textMsg;
            // Clearing description forces the results-or-error branch, even after a prompt was
            // shown.
            description = null;
            showResultsOrPromptOrErrorMsg();
        }

        // handle either: 1) results, 2) prompt view (with icon, title, description, btn text, pos), 3) error msg
        void showResultsOrPromptOrErrorMsg(CharSequence emojiChrSeq, String title, String description, String btnString, int pos) {
            // The prompt title is kept in message, the same field the error text uses.
            message = title;
            this.emojiChrSeq = emojiChrSeq;
            this.description = description;
            this.btnString = btnString;
            this.pos = pos;
            showResultsOrPromptOrErrorMsg();
        }

        /**
         * A non-null description selects the prompt layout. The one-argument call clears it.
         */
        void showResultsOrPromptOrErrorMsg() {
            if ( view != null) {
                // showing results or an error message
                if (description == null) {
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.GONE);
                    RelativeLayout promptLay = (RelativeLayout) view.findViewById(R.id.empty_display_lay);
                    promptLay.setVisibility(View.GONE);

                    // The list is shown only when the adapter has rows; a null or empty adapter
                    // shows message instead, so an adapter with 0 items and message "No results"
                    // hides the list and shows "No results".
                    if (recycAdapter != null && recycAdapter.getItemCount() != 0) {
                        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
                        recyclerView.setVisibility(View.VISIBLE);

                        TextView errMsg = (TextView) view.findViewById(R.id.errorMessage);
                        errMsg.setVisibility(View.GONE);
                    } else {
                        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
                        recyclerView.setVisibility(View.GONE);

                        TextView errMsg = (TextView) view.findViewById(R.id.errorMessage);
                        errMsg.setText(message);
                        errMsg.setVisibility(View.VISIBLE);
                    }
                } else {
                    // showing prompt view that can include an action button
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.GONE);

                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
                    recyclerView.setVisibility(View.GONE);

                    TextView errMsg = (TextView) view.findViewById(R.id.errorMessage);
                    errMsg.setVisibility(View.GONE);

                    RelativeLayout promptLay = (RelativeLayout) view.findViewById(R.id.empty_display_lay);
                    EmojiAppCompatTextView emojiTv = (EmojiAppCompatTextView) promptLay.findViewById(R.id.emoji_icon);
                    emojiTv.setText(emojiChrSeq);
                    TextView title = (TextView) promptLay.findViewById(R.id.title_tvw_blue);
                    title.setText(message);
                    TextView descr = (TextView) promptLay.findViewById(R.id.description_tvw);
                    descr.setText(description);
                    Button actionBtn = (Button) promptLay.findViewById(R.id.action_btn);
                    actionBtn.setText(btnString);
                    // The listener reads pos when tapped, so a later call with a new pos changes
                    // what is posted.
                    actionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new ClassPagerPromptEvent(pos));
                        }
                    });

                    promptLay.setVisibility(View.VISIBLE);
                }
            }
            // Set even without a view, so init replays this display once the page is built.
            showingResults = true;
        }

        // Init

        public void init() {
            // Replays the saved state on a freshly bound view: the final display if one was
            // chosen, otherwise the spinner.
            if (showingResults) {
                showResultsOrPromptOrErrorMsg();
            } else {
                showProgressBar();
            }
        }

        /**
         * Also true after an error or a prompt, because all three final displays set the same
         * flag.
         */
        boolean isShowingSearchResults() {
            return showingResults;
        }
     }
}
