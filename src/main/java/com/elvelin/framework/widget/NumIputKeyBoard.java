/*
 * Builds a grid of twelve buttons in code, three to a row, and sends every tap to onKey. onKey
 * either asks the listener to hide the keyboard or edits the kept input string. Every change to
 * the input goes through setCurrentInput, whether it comes from a key or from a caller, so a
 * listener that has been set is told the whole new string each time. The listener, the maximum
 * length and the hidable flag can be set after construction and changed at any time.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A digit keyboard: keys 0-9, delete and hide, in four rows. It keeps the current input, up to
 * the maximum length, and tells the listener after every change.
 */
public class NumIputKeyBoard extends LinearLayout {
	public interface OnInputListener {
		void onInput(String currentInput);

		void hide(NumIputKeyBoard numIputKeyBoard);
	}

	private static final String DELETE = "删除";
	private static final String HIDE = "收起";
	private OnInputListener listener;
	private String currentInput = "";
	private int maxLength = Integer.MAX_VALUE;
	private boolean hidable = true;

	public NumIputKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Keys are read by index row * 3 + col, so the last row holds hide, "0" and delete; for
		// example, row 3, col 1 is index 10, which is "0".
		String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", HIDE, "0", DELETE};
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 3; col++) {
				final Button key = new Button(context);
				key.setText(keys[row * 3 + col]);
				key.setGravity(Gravity.CENTER);
				key.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The key is recognised by its label, so the DELETE and HIDE texts must
						// differ from every digit.
						onKey(key.getText().toString());
					}
				});
				// A width of 0 with weight 1 gives the three keys of a row equal shares of its
				// width.
				line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line);
		}
	}

	private void onKey(String key) {
		if (HIDE.equals(key)) {
			// Hiding is left to the listener; with hidable false or no listener set, this key does
			// nothing.
			if (hidable && listener != null) {
				listener.hide(this);
			}
		} else if (DELETE.equals(key)) {
			// Delete on empty input is ignored, and the listener is not called.
			if (currentInput.length() > 0) {
				setCurrentInput(currentInput.substring(0, currentInput.length() - 1));
			}
		} else if (currentInput.length() < maxLength) {
			setCurrentInput(currentInput + key);
		}
	}

	public void setHidable(boolean hidable) {
		this.hidable = hidable;
	}

	public void setOnInputListener(OnInputListener listener) {
		this.listener = listener;
	}

	public void setCurrentInput(String input) {
		// A null input is stored as "", so the length checks in onKey never see null.
		currentInput = input == null ? "" : input;
		if (listener != null) {
			listener.onInput(currentInput);
		}
	}

	/**
	 * Limits only later key taps; input already longer than the new limit is kept and can still be
	 * deleted.
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void clear() {
		setCurrentInput("");
	}
}
