/*
 * An EditText for one answer letter whose input connection is wrapped so that backspace can step
 * back to earlier boxes. The box learns its owning FillInTheBlankAnswer through setContainer,
 * which that class calls for each letter box it builds. A delete key press in a box that is
 * already empty asks the owner to focus the previous box. A one-character delete request from the
 * keyboard is turned into real DEL key events so that it takes the same path.
 */
package com.calnorel.ui.widget.quizzing.shortAnswer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class FillInTheBlankBox extends EditText {
	private final Context context;
	FillInTheBlankAnswer container;

	public FillInTheBlankBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setContainer(FillInTheBlankAnswer container) {
		this.container = container;
	}

	@Override
	public InputConnection onCreateInputConnection (EditorInfo outAttrs) {
		// A negative fieldId gives the keyboard no connection at all; otherwise the normal
		// connection is wrapped, with mutable set to true.
		if (outAttrs.fieldId >= 0) {
			return new SbInputConnection(super.onCreateInputConnection(outAttrs), true);
		} else {
			return null;
		}
	}

	/** The SBInputConnection class overrides delete for the EditText subclass
	 * FillInTheBlankBox. A single-character delete is sent as key events, and a delete
	 * in an empty box moves focus to the previous box.
	 */
	private class SbInputConnection extends InputConnectionWrapper 
	{
	        public SbInputConnection (InputConnection ic, boolean mutable) 
	        {
	            super(ic, mutable);
	        }
	        
	        @Override
	        public boolean sendKeyEvent(KeyEvent event) {
	            // The event is passed on before the check, and the wrapped connection's result is
	            // returned unchanged whatever the focus logic does.
	            boolean returnThis = super.sendKeyEvent(event);
	            
				if ( 
					event.getAction() == KeyEvent.ACTION_DOWN &&
					event.getKeyCode() == KeyEvent.KEYCODE_DEL
				) {
					// Focus moves back only when this box's text is empty at this point;
					// focusBackward does nothing in the first box.
					if(FillInTheBlankBox.this.getText().toString().equals("")) {
						container.focusBackward();
					}
				}
	                
	            return returnThis;
	        }

	       @Override
	       public boolean deleteSurroundingText(int beforeLength, int afterLength) {
	    	   // A delete of exactly one character before the cursor becomes a DEL down/up pair
	    	   // through sendKeyEvent above. Thanks to the && short-circuit, the up event is sent
	    	   // only if the down event succeeded. Any other delete shape goes to the wrapped
	    	   // connection untouched.
	    	   if(beforeLength == 1 && afterLength == 0) {
	    		   return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
	                       && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	    	   }
	    	   
	          return super.deleteSurroundingText(beforeLength, afterLength);
	       }
	 }    
}
