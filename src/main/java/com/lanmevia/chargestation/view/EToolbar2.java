/*
 * A toolbar that inflates its own layout and exposes a title setter, the back image view and two
 * menu image views, so callers can attach images and click listeners.
 */
package com.lanmevia.chargestation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.chargestation.R;

public class EToolbar2 extends RelativeLayout {

	private TextView mTextTitle;
	private ImageView mImageBack;
	private ImageView mImageMenu1;
	private ImageView mImageMenu2;

	public EToolbar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inflating with this view as the root attaches the layout's children here, which lets the
		// findViewById lookups below find them.
		inflate(context, R.layout.tj_toolbar_2, this);
		mTextTitle = (TextView) findViewById(R.id.toolbar_title);
		mImageBack = (ImageView) findViewById(R.id.toolbar_back);
		
		mImageMenu1 = (ImageView) findViewById(R.id.imageview_menu_1);
		mImageMenu2 = (ImageView) findViewById(R.id.imageview_menu_2);
	}
	
	public void setTitle(CharSequence title){
		mTextTitle.setText(title);
	}
	
	public ImageView getBackView(){
		return mImageBack;
	}
	
	public ImageView getImageMenu1(){
		return mImageMenu1;
	}
	public ImageView getImageMenu2(){
		return mImageMenu2;
	}

}
