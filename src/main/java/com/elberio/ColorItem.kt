/*
 * Splits a preset line at its last comma into a display name, the bare hex digits and a packed
 * colour int.
 */
package com.elberio

import android.graphics.Color

/**
 * One preset colour, read from a line of the asset "colorlist" in the form "Name,#RRGGBB".
 * hex holds the digits without the '#'.
 */
class ColorItem(line: String) {
    val name: String = line.substringBeforeLast(',').trim()
    val hex: String = line.substringAfterLast(',').trim().removePrefix("#")
    /**
     * The '#' is put back because removePrefix dropped it; parseColor throws
     * IllegalArgumentException for text it cannot read.
     */
    val color: Int = Color.parseColor("#$hex")
}
