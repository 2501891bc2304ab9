package net.talvirix.poliform.comp;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch, between 1 and the maximum zoom, around the fingers.
 */
public class TouchImageView extends ImageView {

	private float maxZoom = 3f;
	private float zoom = 1f;
	private final Matrix zoomMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				float factor = newZoom / zoom;
				// the first step starts from the fitted image
				if (zoom == 1f)
					zoomMatrix.set(getImageMatrix());
				zoom = newZoom;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				if (zoom == 1f)
					zoomMatrix.reset();
				setScaleType(zoom == 1f ? ScaleType.FIT_CENTER : ScaleType.MATRIX);
				setImageMatrix(zoomMatrix);
				return true;
			}
		});
	}

	/**
	 * A maximum of 1 keeps the image at its size.
	 */
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return true;
	}
}
