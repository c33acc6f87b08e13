/*
 * Robolectric tests of the six-digit passcode dialog shown over CloudSignTextActivity. Each test
 * presses the dialog's keypad buttons by their labels and reads the six boxes back. A sixth digit
 * is checked against the passcode stored in setup. A match starts ManageCloudSignActivity and
 * removes the dialog; a mismatch shows a toast and clears the boxes.
 */
package com.elvelin.framework.cloud_sign;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvelin.framework.StandInTest;
import com.elvelin.framework.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PasswordDialogTest extends StandInTest {
	CloudSignTextActivity a;
	PasswordDialog d;

	@Before
	public void show() {
		PreferenceUtils.getInstance().put("CloudSign_Password", "654321"); // this install's passcode
		a = start(CloudSignTextActivity.class, null);
		d = new PasswordDialog();
		d.show(a.getSupportFragmentManager(), "p");
		// The keypad exists only once the dialog's view is built, so find would fail on it without
		// this wait.
		waitFor(() -> d.inputer != null);
	}

	/**
	 * Depth-first search for the first Button whose label equals t; it returns null when none
	 * matches, so press throws NullPointerException on a key with no button.
	 */
	Button find(ViewGroup g, String t) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			Button b = v instanceof Button ? (((Button) v).getText().toString().equals(t) ? (Button) v : null)
					: v instanceof ViewGroup ? find((ViewGroup) v, t) : null;
			if (b != null) return b;
		}
		return null;
	}

	void press(String keys) {
		// split("") yields one string per character, e.g. "659" gives "6", "5", "9", clicked in
		// that order.
		for (String k : keys.split("")) find(d.inputer, k).performClick();
	}

	String boxes() {
		StringBuilder s = new StringBuilder();
		// An empty box prints as _, and a filled one prints whatever the dialog put there; the
		// tests expect a dot per digit, never the digit itself.
		for (TextView t : new TextView[]{d.textView1, d.textView2, d.textView3, d.textView4, d.textView5, d.textView6})
			s.append(t.getText().length() == 0 ? "_" : t.getText());
		return s.toString();
	}

	@Test
	public void digitsFillBoxesAndDeleteEmptiesLast() {
		assertEquals("______", boxes());
		press("1");
		assertEquals("·_____", boxes());
		press("2");
		assertEquals("··____", boxes());
		press("3");
		assertEquals("···___", boxes());
		find(d.inputer, "删除").performClick();
		assertEquals("··____", boxes());
		press("4");
		assertEquals("···___", boxes());
		assertTrue(d.getDialog().isShowing());
	}

	@Test
	public void rightCodeOpensManageOnceAndCloses() {
		// Trace: 6, 5, 9 and a delete leave 65, then 4, 3, 2, 1 complete 654321, which matches.
		// The trailing 7 comes after the match and must neither start a second screen nor change
		// the boxes.
		press("659");
		find(d.inputer, "删除").performClick();
		press("43217");
		assertEquals(ManageCloudSignActivity.class.getName(), nextStarted().getComponent().getClassName());
		waitFor(() -> !d.isAdded());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("······", boxes());
	}

	@Test
	public void wrongCodeShowsMessageAndClears() {
		// No check runs before the sixth digit, so five digits give no toast.
		press("12345");
		assertNull(ShadowToast.getTextOfLatestToast());
		press("6"); // a code other than this install's
		assertEquals("口令不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("______", boxes());
		press("9");
		assertEquals("·_____", boxes());
		assertTrue(d.isAdded());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
