/*
 * Checks UiUtils' dp and pixel conversion and its theme colour lookup in a Robolectric context.
 */
package de.belsara.androidlib

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import de.belsara.androidlib.utils.UiUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class UiUtilsTest {
    @Test
    @Config(qualifiers = "hdpi")
    fun dpAndPxUseSystemDensityAndTruncate() {
        // At hdpi the density is 1.5: 3 dp is 4.5 px, cut to 4; 4 px is about 2.67 dp, cut to 2.
        assertEquals(4, UiUtils.dpToPx(3))
        assertEquals(2, UiUtils.pxToDp(4))
    }

    @Test
    fun getAttributeColorResolvesThemeColorOrMinusOne() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val expected = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent)).run {
            getColor(0, 0).also { recycle() }
        }
        assertEquals(expected, UiUtils.getAttributeColor(context, android.R.attr.colorAccent))
        // Attribute id 0 resolves to nothing, and the lookup reports -1 for it.
        assertEquals(-1, UiUtils.getAttributeColor(context, 0))
    }
}
