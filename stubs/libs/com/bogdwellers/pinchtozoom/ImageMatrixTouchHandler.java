// Stand-in for bogdwellers' PinchToZoom library (not served by any registry): a touch listener
// that scales the touched ImageView's image matrix as two fingers move apart or together.
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchHandler implements View.OnTouchListener {
    private final Matrix start = new Matrix();
    private float startSpacing;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView image = (ImageView) view;
        // One finger is only consumed here; the library's handler pans with it.
        if (event.getPointerCount() < 2) {
            return true;
        }
        float spacing = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            startSpacing = spacing;
            start.set(image.getImageMatrix());
            image.setScaleType(ImageView.ScaleType.MATRIX);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startSpacing > 0) {
            Matrix matrix = new Matrix(start);
            float scale = spacing / startSpacing;
            matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            image.setImageMatrix(matrix);
        }
        return true;
    }
}
