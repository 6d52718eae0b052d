/*
 * Shows the About screen and sends its four tappable views to one click handler. The back icon
 * closes the screen, share opens ActivityQRCode, introduction opens ActivityIntroduction, and help
 * only shows a message. The layout must be set before setupView runs, because findViewById would
 * otherwise return null and the listener calls would throw.
 */
package com.lanmevia.chargestation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.EBaseActivity;

public class ActivityAbout extends EBaseActivity implements View.OnClickListener {

	private TextView textview_share, textview_introduction, textview_help;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setupView();
	}

	private void setupView() {
		textview_share = (TextView) findViewById(R.id.textview_share);
		textview_share.setOnClickListener(this);
		textview_introduction = (TextView) findViewById(R.id.textview_introduction);
		textview_introduction.setOnClickListener(this);
		textview_help = (TextView) findViewById(R.id.textview_help);
		textview_help.setOnClickListener(this);
		ivBack = (ImageView) findViewById(R.id.toolbar_back);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view id without a matching case, including views that do not use this listener,
		// falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.toolbar_back:
			finish();
			break;
		case R.id.textview_share:
			Intent intentShare = new Intent(ActivityAbout.this,
					ActivityQRCode.class);
			// Starts the new screen without finish(), so going back returns here.
			startActivity(intentShare);
			break;
		case R.id.textview_introduction:
			Intent intentInt = new Intent(ActivityAbout.this,
					ActivityIntroduction.class);
			startActivity(intentInt);
			break;
		case R.id.textview_help:
			// The Snackbar is tied to the help view, so it shows within this screen's layout for a
			// long duration.
			Snackbar.make(textview_help, "暂不支持", Snackbar.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
}
