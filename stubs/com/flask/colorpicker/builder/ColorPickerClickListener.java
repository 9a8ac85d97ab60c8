/*
 * Stand-in for the colour picker library (com.flask.colorpicker), which no registry here serves: a
 * wheel of colours picked by touch, in a dialog that hands the picked colour to its OK listener.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
