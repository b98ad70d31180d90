/*
 * Drives the login screen against the backend stub: button enabling, a successful login, the error
 * snackbars, saved credentials, a stored login from the app_state file and a confirmed logout that
 * empties the login state and the database.
 */
package de.belsara.portaadminapp

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import de.belsara.portaadminapp.viewmodels.PreferenceKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginPageTest : AppTestBase() {

    @Test
    fun startShowsLoginScreen() {
        launch()
        rule.onNodeWithText("Anmeldung").assertExists()
        val button = rule.onNodeWithText("Anmelden")
        // The button stays disabled until both user name and password hold text.
        button.assertIsNotEnabled()
        rule.onNodeWithText("Benutzername").performTextInput("admin")
        button.assertIsNotEnabled()
        rule.onNodeWithText("Passwort").performTextInput("admin123")
        button.assertIsEnabled()
    }

    @Test
    fun loginOpensPortaScreen() {
        launch()
        login()
        waitForText("Porta")
        rule.onNodeWithText("Anmeldung").assertDoesNotExist()
        assertTrue(app.appState.loggedIn)
    }

    @Test
    fun loginErrorsShowInSnackbar() {
        launch()
        login(password = "falsch")
        waitForText("Fehler: Ungültige Zugangsdaten")
        rule.onNodeWithText("Fehler: Ungültige Zugangsdaten").assertExists()
    }

    @Test
    fun operatorWithoutPortaAdminIsRefused() {
        launch()
        // This operator gets past the credentials check but lacks the Porta admin right, so the
        // login is refused and the state stays logged out.
        login("disponent", "dispo123")
        waitForText("Fehler: User ist kein PortaAdmin")
        assertFalse(app.appState.loggedIn)
    }

    @Test
    fun backendDownShowsNoConnection() {
        launch()
        // The stub stops only after the screen is up, so just the login call finds no server.
        backend.stop()
        login()
        waitForText("Fehler: Keine Verbindung zum Server")
    }

    @Test
    fun savedCredentialsFillTheFormOnNextStart() {
        // use closes the first scenario, so the second launch starts the activity afresh and must
        // fill the form from the preferences.
        launch().use {
            rule.onNode(isToggleable()).performClick()
            rule.waitUntil { pref(PreferenceKeys.SAVE_CREDENTIALS) == true }
            login(password = "falsch")
            waitForText("Fehler: Ungültige Zugangsdaten")
        }
        // The credentials are saved even though this login failed.
        rule.waitUntil { pref(PreferenceKeys.PASSWORD) == "falsch" }
        launch()
        waitForText("admin")
        rule.onNode(hasSetTextAction() and hasText("Benutzername")).assertTextContains("admin")
        rule.onNode(isToggleable()).assertIsOn()
    }

    @Test
    fun storedLoginOpensPortaScreenWithItsCredentials() {
        // A stored logged-in state with credentials makes the launch skip the form and load the
        // Porta list straight away.
        app.openFileOutput("app_state", 0).use {
            it.write("""{"loggedIn":true,"username":"admin","password":"admin123"}""".toByteArray())
        }
        launch()
        waitForText("Porta-Sued")
        rule.onNodeWithText("Porta").assertExists()
    }

    @Test
    fun logoutAsksThenClearsLoginAndDatabase() {
        launchLoggedIn()
        // The second icon action of the top bar opens the logout question.
        val exit = iconButton(1)
        exit.performClick()
        rule.onNodeWithText("Wollen Sie sich wirklich Abmelden?").assertExists()
        rule.onNodeWithText("Nein").performClick()
        rule.onNodeWithText("Wollen Sie sich wirklich Abmelden?").assertDoesNotExist()
        exit.performClick()
        rule.onNodeWithText("Abmelden").assertExists()
        // Confirming clears the login state and empties the Porta user table, which may finish
        // after the screen has already switched.
        rule.onNodeWithText("Wirklich").performClick()
        waitForText("Anmeldung")
        rule.waitUntil { runBlocking(Dispatchers.IO) { app.database.portaUserDao().getAllUsers().isEmpty() } }
        assertFalse(app.appState.loggedIn)
        assertEquals(null, app.appState.username)
    }
}
