package com.calnorel.ui.cardcreate;

import android.os.Build;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;

/**
* Dispatches {@link View.OnDragListener} events from multiple views
* to a single listener.
* From API 24 on, an event is also passed on to every ancestor
* of the view that was registered through on().
*/
public class DropTarget implements View.OnDragListener {
   private ArrayList<View> views = new ArrayList<>();
   private View.OnDragListener listener;

   /**
    * Replaces each view's own drag listener with this dispatcher. Returns this so a call can go on
    * to to().
    */
   public DropTarget on(View... views) {
       for (View view : views) {
           this.views.add(view);
           view.setOnDragListener(this);
       }
       return this;
   }

   /**
    * This must be set before any drag event arrives, because onDrag calls the listener without a
    * null check.
    */
   public void to(View.OnDragListener listener) {
       this.listener = listener;
   }

   /**
    * Ensure we only pass through the views we "care about",
    * which are ones specified in on().
    */
   @Override
   public boolean onDrag(View view, DragEvent event) {
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
           return listener.onDrag(view, event);
       }
       // The framework only sees the result for the view that got the event. The results for
       // ancestors are dropped.
       boolean result = listener.onDrag(view, event);
       // Forward the event to each registered ancestor of the view.
       ViewParent parent = view.getParent();
       // The walk stops at the first parent that is not a View, such as the view root.
       while (parent != null && parent instanceof View) {
           View v = (View) parent;
           if (views.contains(v)) {
               listener.onDrag(v, event);
           }
           parent = v.getParent();
       }
       return result;
   }
}
