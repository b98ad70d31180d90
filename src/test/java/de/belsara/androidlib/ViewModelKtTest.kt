/*
 * Checks that executeInBackground runs its block off the main thread and that the value it posts
 * reaches the returned LiveData.
 */
package de.belsara.androidlib

import android.os.Looper
import androidx.lifecycle.ViewModel
import de.belsara.androidlib.extensions.executeInBackground
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewModelKtTest {
    @Test
    fun executeInBackgroundPostsFromAnotherThread() {
        val main = Thread.currentThread()
        val data = object : ViewModel() {}.executeInBackground<Thread> { postValue(Thread.currentThread()) }
        // postValue lands on the main looper, which Robolectric runs only when idled; this polls
        // for up to about two seconds.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (data.value == null) Thread.sleep(10)
        }
        assertNotEquals(null, data.value)
        assertNotEquals(main, data.value)
    }
}
