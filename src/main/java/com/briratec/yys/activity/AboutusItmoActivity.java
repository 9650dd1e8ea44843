/*
 * Shows the about page layout and sets the shared header's title text.
 */
package com.briratec.yys.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.yys.R;

public class AboutusItmoActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		init();
	}

	public void init() {
		back = (ImageView) findViewById(R.id.activity_head_back);
		title = (TextView) findViewById(R.id.activity_head_title);
		back.setOnClickListener(this);
		title.setText("关于爱萌ITMO");
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so any click here closes the page
		// without checking the view id.
		finish();
	}

}
