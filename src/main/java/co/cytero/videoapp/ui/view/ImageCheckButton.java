/*
 * A check box whose own listener type lets callers pass a one-argument lambda.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * Check box drawn by its button image alone, reporting only the new checked state.
 */
public class ImageCheckButton extends AppCompatCheckBox {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }

    public ImageCheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The listener is wrapped in a platform one that drops the button argument; null removes
        // any listener.
        super.setOnCheckedChangeListener(listener == null ? null : (button, checked) -> listener.onCheckedChanged(checked));
    }
}
