package fn.garage.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// ImageView que se amplía con dous dedos e se despraza cun, a través da súa matriz
public class TouchImageView extends ImageView {

	private final Matrix matriz = new Matrix();
	private final ScaleGestureDetector detectorEscala;
	private float ultimoX, ultimoY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detectorEscala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matriz.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matriz);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// O primeiro toque parte da imaxe tal e como a mostra o seu scaleType
		if (getScaleType() != ScaleType.MATRIX) {
			matriz.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		detectorEscala.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!detectorEscala.isInProgress() && event.getPointerCount() == 1) {
				matriz.postTranslate(event.getX() - ultimoX, event.getY() - ultimoY);
				setImageMatrix(matriz);
			}
			ultimoX = event.getX();
			ultimoY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// O dedo que queda pasa a ser o índice 0
			int queda = event.getActionIndex() == 0 ? 1 : 0;
			ultimoX = event.getX(queda);
			ultimoY = event.getY(queda);
			break;
		default:
			ultimoX = event.getX();
			ultimoY = event.getY();
		}
		return true;
	}
}
