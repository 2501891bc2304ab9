/*
 * A TextView that can flash its opacity once on demand by animating its alpha property; the fade
 * fields and init hook hold no logic.
 */
package net.talvirix.poliform.comp;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.TextView;

public class TTextView extends TextView {

	float oldAlpha; 
	
	Animation fadeIn;
	Animation fadeOut;
	
	public TTextView(Context context) {
        super(context);
        init(context);
    }

    public TTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }
    
    /**
     * Animates alpha from its current value to an end value and, with one reversed repeat, back
     * again, about 200 ms in total.
     */
    public void blink()
    {
    	oldAlpha = this.getAlpha();
    	// Views above 0.9 alpha dim to 0.5; dimmer views brighten to 1.0, e.g. alpha 0.3 goes to
    	// 1.0 and back to 0.3.
    	float endVal = (oldAlpha > 0.9f ? 0.5f : 1.0f);
    	
    	ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", oldAlpha, endVal);
    	alpha.setDuration(100); 
    	alpha.setRepeatCount(1);
    	alpha.setRepeatMode(ValueAnimator.REVERSE);
    	alpha.start();
    }
}
