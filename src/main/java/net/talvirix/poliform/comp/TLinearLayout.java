/*
 * A LinearLayout that carries a free-form info string set by callers alongside the view.
 */
package net.talvirix.poliform.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TLinearLayout extends LinearLayout {
	
	private String infoString;

    public TLinearLayout(Context context) {
		super(context);
	}
    
    
    public TLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    
    public TLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setInfoString(String s) {
		infoString = s;
	}    
	
	/**
	 * Trims on read; calling this before setInfoString throws NullPointerException, since the
	 * field starts null.
	 */
	public String getInfoString() {
		return infoString.trim();
	}

}
