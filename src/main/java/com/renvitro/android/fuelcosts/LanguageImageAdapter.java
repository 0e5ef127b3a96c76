/*
 * Supplies one flag ImageView per language. The view's tag comes from tagsIds and its image from
 * thumbIds at the same index, so the two arrays must keep the same order and length. The current
 * langCode decides which flag gets the highlighted background. setSelectedLanguage only changes
 * that code and does not refresh views itself. isSupported checks a code against the same tag
 * list.
 */
package com.renvitro.android.fuelcosts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class LanguageImageAdapter extends BaseAdapter {

    /**
     * Each tag is set on its flag's view, so whoever holds the view can read the language code
     * back with getTag.
     */
    private static String[] tagsIds = new String[] {"sk", "cs", "pl", "en", "de", "hu", "es", "pt", "el", "tr", "it", "nl", "fr"};
    
	private Context mContext;
	private String langCode;

	public LanguageImageAdapter(Context context, String langCode) {
		mContext = context;
		this.langCode = langCode;
	}

	public int getCount() {
		// The count comes from thumbIds. tagsIds must be at least as long, or getView indexes past
		// its end.
		return thumbIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedLanguage(String langCode) {
	    this.langCode = langCode;
	}
	
	// reuse or create an ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// New views get a fixed 100 by 100 pixel size, crop-centred with padding. Recycled views
		// keep those settings and only have their image, tag and background replaced.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(5, 10, 5, 10);
		} else {
			imageView = (ImageView) convertView;
		}
		
		imageView.setImageResource(thumbIds[position]);
		imageView.setTag(tagsIds[position]);

		// Matching is by suffix, so any code ending in a tag highlights that flag. For example,
		// "pt" highlights index 7.
		if (langCode.endsWith(tagsIds[position])) {
            imageView.setBackgroundResource(R.drawable.gradient_blue_full_rounded);
		} else {
		    imageView.setBackgroundResource(R.drawable.background_transparent);
		}
		return imageView;
	}
	
	/**
	 * Uses the same suffix test as getView. For example, "de" returns true and "ru" returns false
	 * because no tag ends it.
	 */
	public static boolean isSupported(String lang) {
	    for (int i=0 ; i < tagsIds.length ; i++) {
	        if (lang.endsWith(tagsIds[i])) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * Index order matches tagsIds one for one. For example, index 1 pairs drawable cz with tag
	 * "cs".
	 */
	private Integer[] thumbIds = { R.drawable.sk, R.drawable.cz, R.drawable.pl,
			R.drawable.gb, R.drawable.de, R.drawable.hu, R.drawable.es,
			R.drawable.pt, R.drawable.gr, R.drawable.tr, R.drawable.it, 
			R.drawable.nl, R.drawable.fr };
}
