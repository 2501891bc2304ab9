package net.talvirix.poliform.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's own ImageView, for the product's main image and the about-us slideshow.
 */
public class TImageView extends ImageView {

	public TImageView(Context context) {
		super(context);
	}

	public TImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
