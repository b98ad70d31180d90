package androidx.compose.foundation.text2.input.internal

import android.os.Build
import android.view.View

/**
 * Creates the appropriate instance of [ComposeInputMethodManager] according to the SDK version.
 */
internal object ComposeInputMethodManagerFactoryFunction :
    (View) -> ComposeInputMethodManager {
    override fun invoke(view: View): ComposeInputMethodManager {
        // Below API 30 (R) the Api24 implementation is used; R and newer get the Api30
        // implementation.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            ComposeInputMethodManagerImplApi24(view)
        } else {
            ComposeInputMethodManagerImplApi30(view)
        }
    }
}
