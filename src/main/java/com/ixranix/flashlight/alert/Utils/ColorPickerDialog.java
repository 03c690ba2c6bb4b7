/*
 * Shows a ColorWheelView inside an AlertDialog with OK and Cancel buttons, starting from a given
 * color. OK reads the wheel's current color and passes it to the caller's listener. Cancel
 * dismisses the dialog without calling the listener. Both buttons share one click handler that
 * switches on the button constant.
 */
package com.ixranix.flashlight.alert.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

public class ColorPickerDialog extends AlertDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final OnColorSelectedListener listener;
    private ColorWheelView colorWheel;

    /**
     * Only the positive button reaches the listener; any other button code, such as a neutral one,
     * falls through the switch and does nothing.
     */
    private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which) {
                case DialogInterface.BUTTON_POSITIVE:
                    int color = colorWheel.getColor();
                    listener.onColorSelected(color);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;

        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        colorWheel = new ColorWheelView(context);
        // The starting color is set before layout; the wheel keeps it in HSV form and draws it
        // once the view has a size.
        colorWheel.setColor(initialColor);
        layout.addView(colorWheel, params);

        setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), buttonListener);
        setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), buttonListener);

        setView(layout);
    }
}
