/*
 * Checks that the app's API refuses a Porta user request with status 401 while nobody is logged
 * in, without reaching any server.
 */
package de.belsara.portaadminapp

import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import de.belsara.androidlib.BackendException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @Test
    fun interceptorAnswers401LocallyWhenNotLoggedIn() {
        val app: PortaAdminApp = ApplicationProvider.getApplicationContext()
        // The same fixed ANDROID_ID that the other app tests set before using the app.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // No server is pointed at: only a local answer can carry a status.
        val e = assertThrows(BackendException::class.java) { app.api.getPortaUsers() }
        assertEquals(401, e.status)
    }
}
