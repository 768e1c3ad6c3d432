/*
 * Extends EditText so that a registered listener hears the back key before the input method
 * handles it, getting this field and its current text; the listener is set through
 * setOnEditTextImeBackListener and may be left null.
 */
package com.calnorel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {
	private EditTextImeBackListener mOnImeBack;

	public EditTextBackEvent(Context context) {
		super(context);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		// Only the key code is checked, so the listener runs for each back key event that arrives
		// here, press and release alike.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mOnImeBack != null) {
				mOnImeBack.onImeBack(this, getText().toString());
			}
		}

		// After notifying, the event is dispatched normally and that result is returned.
		return super.dispatchKeyEvent(event);
	}

	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
	}

	public interface EditTextImeBackListener {
		public abstract void onImeBack(EditTextBackEvent ctrl, String text);
	}
}
