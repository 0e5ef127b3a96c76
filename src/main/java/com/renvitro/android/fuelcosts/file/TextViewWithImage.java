package com.renvitro.android.fuelcosts.file;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View with icon and text. Icon is displayed on the left of
 * the text.
 * Class is used as a item for FileListAdapter class.
 * 
 * @see FileListAdapter
 * 
 */
public class TextViewWithImage extends LinearLayout {
	/**
	 * Text field
	 */
	private final TextView mText;
	
	/**
	 * Image field
	 */
	private final ImageView mImage;

	public TextViewWithImage(Context context) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);

		mImage = new ImageView(context);
		mText = new TextView(context); 
		
		// Widths are taken from weights (1:3)
		LinearLayout.LayoutParams layoutParams = 
				new LinearLayout.LayoutParams(
						0, 
						LayoutParams.WRAP_CONTENT,
						1.0f);
		layoutParams.weight = 1.0f;
		this.addView(mImage, layoutParams); 
		
		layoutParams = new LinearLayout.LayoutParams(
						0, 
						LayoutParams.WRAP_CONTENT,
						3.0f);
		this.addView(mText, layoutParams);
	}

	/**
	 * Returns text associated with the view
	 * @return Text
	 */
	public CharSequence getText() {
		return mText.getText();
	}
	
	/**
	 * Set new image
	 * @param imageId Image ID or -1 for image to be hidden 
	 */
	public void setImageResource(int imageId) {
		// -1 hides the icon. Each list row builds a new view, so it is never shown again.
		if (imageId == -1) {
			mImage.setVisibility(View.GONE);
		}
		else {
			mImage.setImageResource(imageId);
		}
	}

	/**
	 * Set new text
	 * @param text New text
	 */
	public void  setText(String text) {
		mText.setText(text);
	}
}
