/*
 * Binds each flashcard item to a two-sided flipper view, where child 0 is the front and child 1
 * the back, which also repeats the front term. getView takes the first two chunks of the card's
 * display, swaps them when the term is set to show on the front, and fills text, thumbnails and
 * audio buttons for each side. Audio buttons toggle between play and stop by comparing their
 * background with constant states captured during the latest getView call, which every card's
 * listeners share. Binding position 0 also records that card's back audio so that a later
 * autoPlayBackAudio call can start it.
 */
package com.calnorel.ui.flipper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.calnorel.R;
import com.calnorel.audio.AudioBtnListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.ui.widget.AutoResizeTextView;
import com.calnorel.util.FileUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.List;

public class FlipperCardAdapter extends ArrayAdapter<FlipperActivity.FlipperCardItem> {
   private static final String TAG = "FlipperCardAdapter";

   private AudioBtnListener audioBtnListener;
   private DisplayImageOptions displayImageOptions;
   /**
    * True puts chunk 0 of a card on the front and chunk 1 on the back; false reverses this. A
    * change through the setter only affects views bound afterwards.
    */
   private boolean isDisplayTermFront = true;
   /**
    * Backgrounds captured from the front and back-definition audio buttons in getView; a button
    * whose background matches one of these counts as idle when clicked and starts playback.
    */
   private Drawable.ConstantState frontTermAudioImageConstantState;
   private Drawable.ConstantState backDefAudioImageConstantState;

   /**
    * Set only while binding position 0: whether that card's back has a playable clip, the clip's
    * URL, and the buttons that autoPlayBackAudio updates.
    */
   private boolean haveBackAudio = false;
   private boolean isPortrait = false;

   private String autoplayAudioUrl = null;
   private ImageButton frontTermAudioImageButton;
   private ImageButton backTermAudioImageButton;
   private ImageButton backDefAudioImageButton;

   private Context mContext;
   /**
    * Ends with a slash so a file name can be appended directly for offline playback.
    */
   private final String SB_MUSIC_DIRECTORY;

   public FlipperCardAdapter(Context context, AudioBtnListener audioBtnListener, List<FlipperActivity.FlipperCardItem> flipperCardItems, int displayTermOnFront, boolean isPortrait) {
      super(context, 0, flipperCardItems);
      
      // A value of 0 puts the term on the front; any other value puts it on the back.
      if (displayTermOnFront == 0)
         this.isDisplayTermFront = true;
      else
         this.isDisplayTermFront = false;
      
      mContext = context;
      SB_MUSIC_DIRECTORY = FileUtils.getSbOnlyMusicDirectoryPath(mContext) + "/";

      this.audioBtnListener = audioBtnListener;
      this.isPortrait = isPortrait;
      
      this.displayImageOptions = ImageUtils.getDefaultDisplayImageOptionsBuilder(false, null).build();
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      int flipperHeaderFooterHeight = 0;
      if (isPortrait)
         flipperHeaderFooterHeight = (int)getContext().getResources().getDimension(R.dimen.flipper_header_footer_height_port);
      else
         flipperHeaderFooterHeight = (int)getContext().getResources().getDimension(R.dimen.flipper_header_footer_height);

      int flipperDividerHeight = (int)getContext().getResources().getDimension(R.dimen.flipper_divider_height);
      
      // Stop any audio that is still playing
      audioBtnListener.stopAudio();

      // Reuse view
      FlipperViewHolder flipperViewHolder;
      // A recycled view is reused unless its holder has needToInflate set, in which case a new
      // flipper is inflated and given a fresh holder.
      if (convertView != null && (convertView == null || !((FlipperViewHolder)convertView.getTag()).needToInflate)) {
         flipperViewHolder = (FlipperViewHolder) convertView.getTag();
      } else {
         ViewFlipper viewFlipper = (ViewFlipper) LayoutInflater.from(getContext()).inflate(R.layout.listview_item_flipper_card_flipper, parent, false);

         ViewGroup.LayoutParams layoutParams = viewFlipper.getLayoutParams();
         // The flipper takes the parent's measured extent minus two dividers and a header and
         // footer: a 1000 px parent with 2 px dividers and 100 px header/footer gives 1000 - 4 -
         // 200 = 796 px. Portrait sets the width, landscape the height.
         if (isPortrait)
            layoutParams.width = parent.getMeasuredWidth() - (flipperDividerHeight * 2) - (2 * flipperHeaderFooterHeight);
         else
            layoutParams.height = parent.getMeasuredHeight() - (flipperDividerHeight * 2) - (2 * flipperHeaderFooterHeight);
         
         flipperViewHolder = FlipperViewHolder.create(viewFlipper);
         // The holder is stored as the view's tag so later calls can recover it from convertView.
         viewFlipper.setTag(flipperViewHolder);
      }

      // If the reused view shows its back side, switch to the front side without animation
      if (flipperViewHolder.viewFlipper.getDisplayedChild() == 1) {
         // Animations are removed only for this switch so a recycled card jumps straight to its
         // front, then restored so user flips still animate.
         Animation inAnim = flipperViewHolder.viewFlipper.getInAnimation();
         flipperViewHolder.viewFlipper.setInAnimation(null);

         Animation outAnim = flipperViewHolder.viewFlipper.getOutAnimation();
         flipperViewHolder.viewFlipper.setOutAnimation(null);

         flipperViewHolder.viewFlipper.setDisplayedChild(0);

         flipperViewHolder.viewFlipper.setInAnimation(inAnim);
         flipperViewHolder.viewFlipper.setOutAnimation(outAnim);
      }

      // Get item
      FlipperActivity.FlipperCardItem flipperCardItem = getItem(position);

      // Clear the frontLayout and backLayout
      clearViewControls(flipperViewHolder);

      // Set the frontLayout and backLayout
      InputChunk inputChunkFront = null;
      InputChunk inputChunkBack = null;

      // Chunk 0 starts as the back and chunk 1 as the front, and the swap below reverses them when
      // the term goes on the front. With a single chunk one side stays null and keeps its cleared
      // content; a null chunk list leaves both null. Each chunk is cast to InputChunk, which
      // throws ClassCastException for any other kind.
      List<ChunkBase> allItems = flipperCardItem.getCardUserDisplay().getChunks();
      if (allItems != null) {
         if (allItems.size() > 0)
            inputChunkBack = (InputChunk)allItems.get(0);
         if (allItems.size() > 1)
            inputChunkFront = (InputChunk)allItems.get(1);
         if (isDisplayTermFront) {
            InputChunk inputChunkTmp = inputChunkBack;
            inputChunkBack = inputChunkFront;
            inputChunkFront = inputChunkTmp;
         }
      }

      // Init audio images
      frontTermAudioImageConstantState = flipperViewHolder.frontAudioImageButton.getBackground().getConstantState();
      // Both states are read from this view's buttons as they look right now and replace the
      // values used by every card's click listeners.
      backDefAudioImageConstantState = flipperViewHolder.backAudioImageButton.getBackground().getConstantState();

      if (inputChunkFront != null) {
         // Set flipperCard.frontLayout TextViews, if inputChunk.getText() is null or blank or the chunk is an equation, hide it, otherwise set it
         if (!StringUtils.isNullOrEmpty(inputChunkFront.getText()) && inputChunkFront.getSubType() != ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
            flipperViewHolder.frontTextView.setVisibility(View.VISIBLE);
            // Text containing closing list or blockquote tags goes through the text view's own
            // setTextFromHtml; other text is converted once with Html.fromHtml, and the same
            // Spanned is shown on both the front and the back term view.
            if (inputChunkFront.getText().contains("</ol>") || inputChunkFront.getText().contains("</ul>") || inputChunkFront.getText().contains("</li>") || inputChunkFront.getText().contains("</blockquote>")) {
               flipperViewHolder.frontTextView.setTextFromHtml(inputChunkFront.getText());
               flipperViewHolder.backTermTextView.setTextFromHtml(inputChunkFront.getText());
            } else {
               Spanned spanned = Html.fromHtml(inputChunkFront.getText());
               flipperViewHolder.frontTextView.setText(spanned);
               flipperViewHolder.backTermTextView.setText(spanned);
            }            
         } else {
            flipperViewHolder.frontTextView.setVisibility(View.GONE);
         }

         // Images, equations and audio are handled only for CARD chunks; an equation, whose text
         // was hidden above, shows its image here instead.
         if (inputChunkFront.getType() == ChunkBase.CHUNK_TYPE.CARD) {
            // Show the front term image for image or equation chunks, otherwise hide it
            if (inputChunkFront.getSubType() == ChunkBase.CHUNK_SUB_TYPE.IMAGE || inputChunkFront.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
               flipperViewHolder.frontImageView.setVisibility(View.VISIBLE);
               flipperViewHolder.backTermImageView.setVisibility(View.VISIBLE);
               // Both term image views are made visible even without a URL, then showing the
               // transparent placeholder; loading is asynchronous through the shared ImageLoader
               // and both get the same thumbnail.
               if (!StringUtils.isNullOrEmpty(inputChunkFront.getUrl())) {
                  ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(inputChunkFront.getUrl()), flipperViewHolder.frontImageView, displayImageOptions);
                  ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(inputChunkFront.getUrl()), flipperViewHolder.backTermImageView, displayImageOptions);
               }
            } else {
               flipperViewHolder.frontImageView.setVisibility(View.GONE);
               flipperViewHolder.backTermImageView.setVisibility(View.GONE);
            }

            // Set audio
            if (inputChunkFront.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
               // The front container and the back term's audio button appear together, so the term
               // clip can be played from either side.
               flipperViewHolder.frontAudioImageBtnContainer.setVisibility(View.VISIBLE);
               flipperViewHolder.backTermAudioImageButton.setVisibility(View.VISIBLE);

               String frontAudioUrl = inputChunkFront.getUrl();
               // Use local copy of media file if the device is currently offline
               if (!StringUtils.isNullOrEmpty(frontAudioUrl) && !NetworkReceiver.isOnline()) {
                  // Offline, only the last path segment of the URL is kept and looked up in the
                  // local music directory, so a URL ending in clip.mp3 plays SB_MUSIC_DIRECTORY +
                  // "clip.mp3".
                  frontAudioUrl = Uri.parse(frontAudioUrl).getLastPathSegment();
                  frontAudioUrl = SB_MUSIC_DIRECTORY + frontAudioUrl;
               }

               // The offline rewrite is skipped for a null or empty URL, so this check applies
               // both online and offline.
               if (!StringUtils.isNullOrEmpty(frontAudioUrl)) {
                  final FlipperViewHolder flipperViewHolder_final = flipperViewHolder;
                  final String frontAudioUrl_final = frontAudioUrl;
                  flipperViewHolder.frontAudioImageButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        // An idle front button starts the clip with the back term button as its
                        // partner, marks both as stop and resets the back definition button to
                        // play, since only the term clip now runs; a non-idle click stops audio
                        // and resets both term buttons.
                        if (frontTermAudioImageConstantState.equals(v.getBackground().getConstantState())) {
                           audioBtnListener.playAudioUrl(v, flipperViewHolder_final.backTermAudioImageButton, frontAudioUrl_final);
                           v.setBackgroundResource(R.drawable.stop_audio);
                           flipperViewHolder_final.backTermAudioImageButton.setBackgroundResource(R.drawable.stop_audio);
                           flipperViewHolder_final.backAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                        } else {
                           audioBtnListener.stopAudio();
                           v.setBackgroundResource(R.drawable.play_audio);
                           flipperViewHolder_final.backTermAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                        }
                     }
                  });
                  flipperViewHolder.backTermAudioImageButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        // This button is checked against the back-definition idle state rather
                        // than the front one, and plays the same front term URL with the front
                        // button as its partner.
                        if (backDefAudioImageConstantState.equals(v.getBackground().getConstantState())) {
                           audioBtnListener.playAudioUrl(v, flipperViewHolder_final.frontAudioImageButton, frontAudioUrl_final);
                           v.setBackgroundResource(R.drawable.stop_audio);
                           flipperViewHolder_final.frontAudioImageButton.setBackgroundResource(R.drawable.stop_audio);
                           flipperViewHolder_final.backAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                        } else {
                           audioBtnListener.stopAudio();
                           v.setBackgroundResource(R.drawable.play_audio);
                           flipperViewHolder_final.frontAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                        }
                     }
                  });
               }
            } else {
               flipperViewHolder.frontAudioImageBtnContainer.setVisibility(View.GONE);
               flipperViewHolder.backTermAudioImageButton.setVisibility(View.GONE);
            }
         }

         if (inputChunkFront.getType() == ChunkBase.CHUNK_TYPE.FILE) {
            // TODO: write up support here later
         }
      }

      if (inputChunkBack != null) {
         // Set flipperCard.backLayout.backDefinitionTextView, if inputChunk.getText() is null or blank or the chunk is an equation, hide it, otherwise set it
         if (!StringUtils.isNullOrEmpty(inputChunkBack.getText()) && inputChunkBack.getSubType() != ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
            flipperViewHolder.backDefinitionTextView.setVisibility(View.VISIBLE);
            if (inputChunkBack.getText().contains("</ol>") || inputChunkBack.getText().contains("</ul>") || inputChunkBack.getText().contains("</li>") || inputChunkBack.getText().contains("</blockquote>")) {
               flipperViewHolder.backDefinitionTextView.setTextFromHtml(inputChunkBack.getText());
            } else {
               Spanned spanned = Html.fromHtml(inputChunkBack.getText());
               flipperViewHolder.backDefinitionTextView.setText(spanned);
            }
         } else {
            flipperViewHolder.backDefinitionTextView.setVisibility(View.GONE);
         }

         // Autoplay data is refreshed only when binding position 0; binding other positions leaves
         // it as it was, so autoPlayBackAudio uses whatever position 0 last produced.
         if (position == 0) {
            if (inputChunkBack.getType() == ChunkBase.CHUNK_TYPE.CARD && inputChunkBack.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO && !StringUtils.isNullOrEmpty(inputChunkBack.getUrl())) {
               haveBackAudio = true;
               autoplayAudioUrl = inputChunkBack.getUrl();
               // Use local copy of media file if the device is currently offline
               if (!NetworkReceiver.isOnline()) {
                  // The URL is known to be non-empty here, so the offline rewrite needs no extra
                  // check.
                  autoplayAudioUrl = Uri.parse(autoplayAudioUrl).getLastPathSegment();
                  autoplayAudioUrl = SB_MUSIC_DIRECTORY + autoplayAudioUrl;
               }

               // These references let autoPlayBackAudio update icons later; they belong to
               // whichever view position 0 was last bound to.
               frontTermAudioImageButton = flipperViewHolder.frontAudioImageButton;
               backTermAudioImageButton = flipperViewHolder.backTermAudioImageButton;
               backDefAudioImageButton = flipperViewHolder.backAudioImageButton;
            } else
               haveBackAudio = false;
         }

         if (inputChunkBack.getType() == ChunkBase.CHUNK_TYPE.CARD) {
            // Set flipperCard.backLayout.backAudioImageBtnContainer, if inputChunk.getSubType() is card audio, show it, otherwise hide it
            if (inputChunkBack.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
               flipperViewHolder.backAudioImageBtnContainer.setVisibility(View.VISIBLE);

               String backAudioUrl = inputChunkBack.getUrl();
               // Use local copy of media file if the device is currently offline
               if (!StringUtils.isNullOrEmpty(backAudioUrl) && !NetworkReceiver.isOnline()) {
                  backAudioUrl = Uri.parse(backAudioUrl).getLastPathSegment();
                  backAudioUrl = SB_MUSIC_DIRECTORY + backAudioUrl;
               }

               if (!StringUtils.isNullOrEmpty(backAudioUrl)) {
                  final String backAudioUrl_final = backAudioUrl;
                  final FlipperViewHolder flipperViewHolder_final = flipperViewHolder;
                  flipperViewHolder.backAudioImageButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        // The back definition clip plays with no partner button, and both term
                        // buttons are reset to play because their clip is no longer running.
                        if (backDefAudioImageConstantState.equals(v.getBackground().getConstantState())) {
                           audioBtnListener.playAudioUrl(v, null, backAudioUrl_final);
                           v.setBackgroundResource(R.drawable.stop_audio);
                           flipperViewHolder_final.frontAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                           flipperViewHolder_final.backTermAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                        } else {
                           audioBtnListener.stopAudio();
                           v.setBackgroundResource(R.drawable.play_audio);
                        }
                     }
                  });
               }
            } else {
               flipperViewHolder.backAudioImageBtnContainer.setVisibility(View.GONE);
            }

            // Show the back definition image for image or equation chunks, otherwise hide it
            if (inputChunkBack.getSubType() == ChunkBase.CHUNK_SUB_TYPE.IMAGE || inputChunkBack.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
               flipperViewHolder.backDefinitionImageView.setVisibility(View.VISIBLE);
               if (!StringUtils.isNullOrEmpty(inputChunkBack.getUrl()))
                  ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(inputChunkBack.getUrl()), flipperViewHolder.backDefinitionImageView, displayImageOptions);
            } else
               flipperViewHolder.backDefinitionImageView.setVisibility(View.GONE);
         }

         if (inputChunkBack.getType() == ChunkBase.CHUNK_TYPE.FILE) {
            // TODO: write up support here later
         }
      }

      return flipperViewHolder.viewFlipper;
   }

   /**
    * Does nothing until position 0 has been bound with a back audio chunk. It then plays the
    * recorded URL and sets the icons as a click on the back definition button would, without
    * checking that button's current state.
    */
   public void autoPlayBackAudio() {
      if (haveBackAudio && autoplayAudioUrl != null) {
         audioBtnListener.playAudioUrl(backDefAudioImageButton, null, autoplayAudioUrl);
         backDefAudioImageButton.setBackgroundResource(R.drawable.stop_audio);
         frontTermAudioImageButton.setBackgroundResource(R.drawable.play_audio);
         backTermAudioImageButton.setBackgroundResource(R.drawable.play_audio);
      }
   }

   public boolean isDisplayTermFront() {
      return isDisplayTermFront;
   }

   public void setDisplayTermFront(boolean isDisplayTermFront) {
      this.isDisplayTermFront = isDisplayTermFront;
   }

   /**
    * Blanking text and images before rebinding keeps a recycled view from showing the previous
    * card's content, including while a new thumbnail is still loading.
    */
   private void clearViewControls(FlipperViewHolder flipperViewHolder) {
      // Clear FlipperCard.frontLayout
      flipperViewHolder.frontTextView.setText("");
      flipperViewHolder.frontImageView.setImageResource(R.color.transparent);

      // Clear FlipperCard.backLayout.backTermLayout
      flipperViewHolder.backTermTextView.setText("");
      flipperViewHolder.backTermImageView.setImageResource(R.color.transparent);

      // Clear FlipperCard.backLayout.backDefinitionLayout
      flipperViewHolder.backDefinitionTextView.setText("");
      flipperViewHolder.backDefinitionImageView.setImageResource(R.color.transparent);
   }

   /**
    * Caches the child views of one inflated flipper so rebinding a recycled view needs no repeated
    * lookups.
    */
   public static class FlipperViewHolder {
      public final ViewFlipper viewFlipper;
      public final LinearLayout frontLayout;
      public final ImageView frontImageView;
      public final LinearLayout frontAudioImageBtnContainer;
      public final ImageButton frontAudioImageButton;
      public final AutoResizeTextView frontTextView;
      public final LinearLayout backLayout;
      public final LinearLayout backTermLayout;
      public final ImageButton backTermAudioImageButton;
      public final ImageView backTermImageView;
      public final LinearLayout backAudioImageBtnContainer;
      public final ImageButton backAudioImageButton;
      public final AutoResizeTextView backTermTextView;
      public final LinearLayout backDefinitionLayout;
      public final ImageView backDefinitionImageView;
      public final AutoResizeTextView backDefinitionTextView;
      /**
       * When true, getView discards the view carrying this holder and inflates a new one; nothing
       * in this adapter sets it.
       */
      public boolean needToInflate = false;

      private FlipperViewHolder(ViewFlipper viewFlipper, LinearLayout frontLayout, ImageView frontImageView, LinearLayout frontAudioImageBtnContainer, ImageButton frontAudioImageButton, AutoResizeTextView frontTextView, LinearLayout backLayout, LinearLayout backTermLayout, ImageButton backTermAudioImageButton, ImageView backTermImageView, LinearLayout backAudioImageBtnContainer, ImageButton backAudioImageButton, AutoResizeTextView backTermTextView, LinearLayout backDefinitionLayout, ImageView backDefinitionImageView, AutoResizeTextView backDefinitionTextView) {
         this.viewFlipper = viewFlipper;
         this.frontLayout = frontLayout;
         this.frontImageView = frontImageView;
         this.frontAudioImageBtnContainer = frontAudioImageBtnContainer;
         this.frontAudioImageButton = frontAudioImageButton;
         this.frontTextView = frontTextView;
         this.backLayout = backLayout;
         this.backTermLayout = backTermLayout;
         this.backTermAudioImageButton = backTermAudioImageButton;
         this.backTermImageView = backTermImageView;
         this.backAudioImageBtnContainer = backAudioImageBtnContainer;
         this.backAudioImageButton = backAudioImageButton;
         this.backTermTextView = backTermTextView;
         this.backDefinitionLayout = backDefinitionLayout;
         this.backDefinitionImageView = backDefinitionImageView;
         this.backDefinitionTextView = backDefinitionTextView;
      }

      /**
       * Looks up each child by id inside the flipper; an id missing from the layout leaves that
       * field null.
       */
      public static FlipperViewHolder create(ViewFlipper viewFlipper) {
         LinearLayout frontLayout = (LinearLayout) viewFlipper.findViewById(R.id.includeFront);
         ImageView frontImageView = (ImageView) viewFlipper.findViewById(R.id.frontImageView);
         LinearLayout frontAudioImageBtnContainer = (LinearLayout) viewFlipper.findViewById(R.id.frontAudioImageBtnContainer);
         ImageButton frontAudioImageButton = (ImageButton) viewFlipper.findViewById(R.id.frontAudioImageButton);
         AutoResizeTextView frontTextView = (AutoResizeTextView) viewFlipper.findViewById(R.id.frontTextView);
         LinearLayout backLayout = (LinearLayout) viewFlipper.findViewById(R.id.includeBack);
         LinearLayout backTermLayout = (LinearLayout) viewFlipper.findViewById(R.id.backTermLayout);
         ImageButton backTermAudioImageButton = (ImageButton) viewFlipper.findViewById(R.id.backTermAudioImageButton);
         ImageView backTermImageView = (ImageView) viewFlipper.findViewById(R.id.backTermImageView);
         LinearLayout backAudioImageBtnContainer = (LinearLayout) viewFlipper.findViewById(R.id.backAudioImageBtnContainer);
         ImageButton backAudioImageButton = (ImageButton) viewFlipper.findViewById(R.id.backAudioImageButton);
         AutoResizeTextView backTermTextView = (AutoResizeTextView) viewFlipper.findViewById(R.id.backTermTextView);
         LinearLayout backDefinitionLayout = (LinearLayout) viewFlipper.findViewById(R.id.backDefinitionLayout);
         ImageView backDefinitionImageView = (ImageView) viewFlipper.findViewById(R.id.backDefinitionImageView);
         AutoResizeTextView backDefinitionTextView = (AutoResizeTextView) viewFlipper.findViewById(R.id.backDefinitionTextView);
         return new FlipperViewHolder(viewFlipper, frontLayout, frontImageView, frontAudioImageBtnContainer, frontAudioImageButton, frontTextView, backLayout, backTermLayout, backTermAudioImageButton, backTermImageView, backAudioImageBtnContainer, backAudioImageButton, backTermTextView, backDefinitionLayout, backDefinitionImageView, backDefinitionTextView);
      }
   }
}
