/*
 * Builds view pager pages from a list of PagerView entries, each page being one inflated layout
 * with a vertical recycler view, a progress bar, an error message and an emoji prompt overlay.
 * instantiateItem puts the entry's adapter into the new recycler view, hands the layout to the
 * entry through setView and then calls init. init redraws either the progress bar or the last
 * results, error or prompt state. PagerView keeps that state in its fields, so it outlives a page
 * being destroyed and rebuilt. A non-null description selects the prompt overlay, and a null one
 * selects the results-or-error display.
 */
package com.calnorel.ui.network;

import android.content.Context;
import android.support.annotation.Nullable;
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

/**
 * Pager adapter that inflates a recycler view page for each {@link PagerView}.
 */
public class ClassViewPagerAdapterNew extends PagerAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = ClassViewPagerAdapterNew.class.getSimpleName();

    private final Context context;
    private List<PagerView> viewList;


    /**
     * The list is kept by reference, so its size and order decide the page count and which entry
     * each position maps to.
     */
    ClassViewPagerAdapterNew(Context context, List<PagerView> viewList) {
        this.context = context;

        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PagerView pv = viewList.get(position);

        // A null entry still gets a title, "?", so the tab strip can render it.
        return pv != null ? pv.title : "?";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the layout is attached to the container further down, after it
        // is set up.
        View layout = inflater.inflate(R.layout.viewpage_class_recyc, null);

        // This may be null if the entry has no adapter yet; a later PagerView.setAdapter reaches
        // this recycler view through the reference cached by setView.
        RecyclerView.Adapter adapter = viewList.get(position).getAdapter();
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycleview);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // set 1 to vertical styling,  0 is horizontal by default
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A null item animator turns off RecyclerView's add, remove and change animations for this
        // page.
        recyclerView.setItemAnimator(null);
        recyclerView.setVisibility(View.VISIBLE);

        container.addView(layout);
        // setView must run before init, because the show methods do nothing to the screen while
        // the entry's view is null.
        viewList.get(position).setView(layout);
        viewList.get(position).init();

        return layout;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the page; the PagerView keeps its reference to this layout until the next
        // instantiateItem replaces it.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the layout itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }


    /**
     * Per-page state plus the view it drives; every show method records state first and touches
     * widgets only when a view is attached.
     */
    public static class PagerView {
        private String title;
        private String query;  // used for search
        private boolean showingResults;
        private String message; // error message for search
        private String description; // text description of in-results error
        private String btnString; //  button title for in-results error
        /**
         * Sent in the ClassPagerPromptEvent when the overlay button is clicked.
         */
        private int pos; // index used for onClick(view)
        @Nullable
        private View view;
        @Nullable
        private CharSequence emojiChrSeq; // emoji for overlay
        @Nullable
        private RecyclerView.Adapter<?> recycAdapter;

        @Nullable
        private RecyclerView mRecyclerView;

        /**
         * description and btnString start null, so a replay before any prompt is set takes the
         * results-or-error branch.
         */
        PagerView(String title) {
            this.title = title;
            this.query = "";
            this.message = "";
            this.showingResults = false;
            this.view = null;
            this.recycAdapter = null;
        }

        /**
         * Expects a non-null layout that contains R.id.recycleview.
         */
        public void setView(View view) {
            this.view = view;
            this.mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        }


        public View getView() {
            return view;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public String getQuery() {
            return query;
        }

        /**
         * If a page already exists, the new adapter is pushed into its recycler view straight
         * away; otherwise instantiateItem reads it with getAdapter.
         */
        public void setAdapter(RecyclerView.Adapter<?> recycAdapter) {
            this.recycAdapter = recycAdapter;
            if (mRecyclerView != null)
                mRecyclerView.setAdapter(recycAdapter);
        }

        public RecyclerView.Adapter<?> getAdapter() {
            return this.recycAdapter;
        }


        /**
         * Clears showingResults, so a page rebuilt through init shows the spinner again instead of
         * stale results.
         */
        void showProgressBar() {
            if (view != null) {
                view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

                // hide the below stuff
                mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
                mRecyclerView.setVisibility(View.GONE);
                view.findViewById(R.id.errorMessage).setVisibility(View.GONE);
                view.findViewById(R.id.empty_display_lay).setVisibility(View.GONE);
            }

            showingResults = false;
        }

        /**
         * Clearing description forces the results-or-error branch; msg is the text shown when
         * there are no items.
         */
        void showResultsOrPromptOrErrorMsg(String msg) {
            message = msg;

            // indicates always Error-Msg
            description = null;

            showResultsOrPromptOrErrorMsg();
        }

        /**
         * A non-null desctxt selects the prompt overlay; passing null here would show titleTxt as
         * a plain error message instead.
         */
        void showResultsOrPromptOrErrorMsg(CharSequence emojichr, String titleTxt, String desctxt, String btnstrval, int position) {
            message = titleTxt;
            emojiChrSeq = emojichr;
            description = desctxt;
            btnString = btnstrval;
            pos = position;

            showResultsOrPromptOrErrorMsg();
        }


        /**
         * showingResults becomes true even with no view attached, so init replays this state once
         * the page is built.
         */
        void showResultsOrPromptOrErrorMsg() {
            if (view != null) { // guard against use before initialization
                if (description == null) {
                    view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    // set overlay invisible
                    view.findViewById(R.id.empty_display_lay).setVisibility(View.GONE);

                    // For example, an adapter holding 0 items shows the error text with message,
                    // while one holding 5 items shows the list and hides the error.
                    if (recycAdapter == null || recycAdapter.getItemCount() == 0) {
                        // show error
                        view.findViewById(R.id.recycleview).setVisibility(View.GONE);
                        TextView error = (TextView) view.findViewById(R.id.errorMessage);
                        error.setText(message);
                        error.setVisibility(View.VISIBLE);
                    } else {
                        // show recyc results
                        view.findViewById(R.id.recycleview).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.errorMessage).setVisibility(View.GONE);
                    }
                } else {
                    // The prompt branch hides the spinner, the list and the error text, so only
                    // the overlay is visible.
                    view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    view.findViewById(R.id.recycleview).setVisibility(View.GONE);
                    view.findViewById(R.id.errorMessage).setVisibility(View.GONE);

                    RelativeLayout emptyView = (RelativeLayout) view.findViewById(R.id.empty_display_lay);

                    //set overlay invisible
                    emptyView.setVisibility(View.GONE);

                    EmojiAppCompatTextView emoji_icon = (EmojiAppCompatTextView) emptyView.findViewById(R.id.emoji_icon);
                    emoji_icon.setText(emojiChrSeq);

                    TextView title_tvw_blue = (TextView) emptyView.findViewById(R.id.title_tvw_blue);
                    title_tvw_blue.setText(message);

                    TextView description_tvw = (TextView) emptyView.findViewById(R.id.description_tvw);
                    description_tvw.setText(description);

                    Button action_btn = (Button) emptyView.findViewById(R.id.action_btn);
                    action_btn.setText(btnString);
                    // pos is read when the button is clicked, so the latest value passed to the
                    // prompt call is what gets posted.
                    action_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new ClassPagerPromptEvent(pos));
                        }
                    });

                    //set visible
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            showingResults = true;
        }


        /**
         * Called from instantiateItem after setView, redrawing whichever state the entry last
         * recorded.
         */
        public void init() {
            if (showingResults) showResultsOrPromptOrErrorMsg();
            else showProgressBar();
        }

        boolean isShowingSearchResults() {
            return showingResults;
        }
    }

}
