package de.belsara.portaadminapp

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginPageTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsLoginScreen() {
        rule.onNodeWithText("Anmeldung").assertExists()
        val button = rule.onNodeWithText("Anmelden")
        button.assertIsNotEnabled()
        rule.onNodeWithText("Benutzername").performTextInput("admin")
        button.assertIsNotEnabled()
        rule.onNodeWithText("Passwort").performTextInput("geheim")
        button.assertIsEnabled()
    }
}
