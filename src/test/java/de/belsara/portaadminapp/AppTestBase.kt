package de.belsara.portaadminapp

import android.provider.Settings
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.belsara.portaadminapp.stubs.PortaBackendStub
import de.belsara.portaadminapp.viewmodels.prefsDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Runs the app in Robolectric against the backend replacement (stubs/) with the sample data. The
 * DataStore and the Room database are process singletons, so each test starts by emptying them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule
    val rule = createEmptyComposeRule()

    val app: PortaAdminApp get() = ApplicationProvider.getApplicationContext()
    lateinit var backend: PortaBackendStub

    @Before
    fun startBackend() {
        // AndroidViewModelFactory caches its first Application statically: a new test has a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        backend = PortaBackendStub(File("stubs/sample-data.json")).start()
        System.setProperty("dispatching.example", backend.baseUrl)
        runBlocking(Dispatchers.IO) {
            app.prefsDataStore.edit { it.clear() }
            app.database.clearAllTables()
        }
    }

    @After
    fun stopBackend() {
        backend.stop()
        System.clearProperty("dispatching.example")
        System.clearProperty("dev-server.example")
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** The i-th button with neither text nor description: the top bar's icon actions, in order. */
    fun iconButton(i: Int) = rule.onAllNodes(
        SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and !hasText("", substring = true) and
            !SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription)
    )[i]

    fun back() = rule.onNodeWithContentDescription("Back").performClick()

    fun login(username: String = "admin", password: String = "admin123") {
        rule.onNodeWithText("Benutzername").performTextInput(username)
        rule.onNodeWithText("Passwort").performTextInput(password)
        rule.onNode(hasText("Anmelden") and hasClickAction()).performClick()
    }

    /** Launches the app and logs in as the sample PORTA_ADMIN operator. */
    fun launchLoggedIn(): ActivityScenario<MainActivity> = launch().also {
        login()
        waitForText("Porta-Nord")
    }

    fun <T> pref(key: Preferences.Key<T>): T? = runBlocking { app.prefsDataStore.data.first()[key] }
}
