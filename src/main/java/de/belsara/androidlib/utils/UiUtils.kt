/*
 * Holds small UI helpers that convert between dp and px and resolve a theme attribute to a color.
 */
package de.belsara.androidlib.utils

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.util.TypedValue

object UiUtils {

    private const val TAG = "UiUtils"
    fun dpToPx(dp: Int): Int {
        // Uses the system display density, and toInt truncates: 10 dp at density 2.625 gives
        // 26.25, so 26 px.
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    fun pxToDp(px: Int): Int {
        return (px / Resources.getSystem().displayMetrics.density).toInt()
    }

    fun getAttributeColor(context: Context, attributeId: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attributeId, typedValue, true)
        val colorRes = typedValue.resourceId
        // The method returns -1 when the resolved resource id has no color.
        var color = -1
        try {
            color = context.resources.getColor(colorRes, context.theme)
        } catch (e: Resources.NotFoundException) {
            Log.w(TAG, "Not found color resource by id: $colorRes")
        }
        return color
    }
}
