package com.elvelin.framework.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.shifeng.los.R;

/**
 * A screen the My pages open whose own work lies outside this module: its title, close, and what
 * its caller hands over.
 */
public abstract class PlainScreenActivity extends SuperActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		((TextView) findViewById(R.id.title)).setText(getScreenTitle());
		((TextView) findViewById(R.id.tv)).setText(getScreenText());
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected abstract String getScreenTitle();

	protected String getScreenText() {
		return "";
	}
}
