/*
 * Tests the settings and SMS settings screens, which cover choosing the backend system, picking an
 * SMS sender from the inbox, picking Mandanten, the notification hint and the SMS receiver switch,
 * and also tests PreferenceViewModel directly. Robolectric shadows grant permissions and record
 * permission requests and started activities, and a registered content provider answers the inbox
 * query. Stored values are checked through pref inside waitUntil, because DataStore writes finish
 * asynchronously.
 */
package de.belsara.portaadminapp

import android.Manifest
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import de.belsara.portaadminapp.stubs.PortaBackendStub
import de.belsara.portaadminapp.ui.screen.getLabel
import de.belsara.portaadminapp.viewmodels.PreferenceKeys
import de.belsara.portaadminapp.viewmodels.PreferenceViewModel
import de.belsara.portaadminapp.viewmodels.prefsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class SettingsTest : AppTestBase() {

    /** The phone's SMS inbox, as the content provider at content://sms/inbox answers it. */
    class SmsInbox : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query gets the same three rows, whatever its projection, selection or order, and
         * two of the rows share one address.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("address", "body")).apply {
                addRow(arrayOf("+491701234567", "Ihre TAN lautet 482913"))
                addRow(arrayOf("PORTA", "Willkommen"))
                addRow(arrayOf("+491701234567", "Ihre TAN lautet 110022"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * The permissions are granted on the application's shadow, so the app's later permission
     * checks see them as granted.
     */
    private fun grantSmsPermissions() =
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)

    /**
     * Reads the last permission request recorded on the activity's shadow, or null if none was
     * made. onActivity runs synchronously, so requested is already set when it is returned.
     */
    private fun requestedPermissions(scenario: ActivityScenario<MainActivity>): List<String>? {
        var requested: List<String>? = null
        scenario.onActivity { requested = shadowOf(it).lastRequestedPermission?.requestedPermissions?.toList() }
        return requested
    }

    /**
     * The first icon button opens the SMS settings, and the launched scenario is returned for
     * later lifecycle moves.
     */
    private fun openSmsSettings() = launchLoggedIn().also {
        iconButton(0).performClick()
        waitForText("SMS Einstellungen")
    }

    @Test
    fun settingsStoreTheBackendSystemThatRequestsGoTo() {
        // A second server on the sample data answers for the development system's host through
        // this system property. With the default backend stopped, the later login can only succeed
        // if requests go to the chosen system.
        val dev = PortaBackendStub(File("stubs/sample-data.json")).start()
        System.setProperty("dev-server.example", dev.baseUrl)
        backend.stop()
        launch()
        iconButton(0).performClick()
        waitForText("Einstellungen")
        rule.onNodeWithText("Quellsystem").performClick()
        rule.onNodeWithText("Entwicklung").performClick()
        // The stored value is the key dev, while the screen shows its label.
        rule.waitUntil { pref(PreferenceKeys.BACKEND_SYSTEM) == "dev" }
        waitForText("Entwicklung")
        back()
        login()
        // Porta-Nord appears only if the user list came from the development server.
        waitForText("Porta-Nord")
        dev.stop()
    }

    @Test
    fun senderIsChosenFromTheInbox() {
        Robolectric.setupContentProvider(SmsInbox::class.java, "sms")
        val scenario = openSmsSettings()
        rule.onNodeWithText("zwingend notwendig", substring = true).assertExists()
        rule.onNodeWithText("Berechtigungen anfragen").performClick()
        // The button asks for both SMS permissions together, in this order.
        assertEquals(listOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS), requestedPermissions(scenario))
        // granted in the phone's dialog, after which the activity resumes
        grantSmsPermissions()
        // Moving through STARTED back to RESUMED replays the return from the permission dialog,
        // which makes the screen check the permissions again.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        waitForText("Kein Sender ausgewählt!")
        rule.onNodeWithContentDescription("Sender wählen").performClick()
        waitForText("PORTA")
        // The inbox holds two messages from this address, but the chooser lists it only once.
        assertEquals(1, rule.onAllNodes(hasText("+491701234567")).fetchSemanticsNodes().size)
        rule.onNodeWithText("+491701234567").performClick()
        waitForText("Mandanten")
        rule.waitUntil { pref(PreferenceKeys.SMS_SENDER) == "+491701234567" }
        waitForText("+491701234567")
    }

    @Test
    fun mandantenArePickedRemovedAndShownAgain() {
        grantSmsPermissions()
        openSmsSettings()
        // enabled once the Mandanten are loaded from the database
        rule.waitUntil { rule.onAllNodes(hasText("Bitte wählen") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Bitte wählen").performClick()
        rule.onNodeWithText("Porta-Sued").performClick()
        // The picked Mandanten are stored as their ids, so Porta-Sued alone gives 102, and
        // clicking the picked Porta-Sued again removes it.
        rule.waitUntil { pref(PreferenceKeys.USER_IDS) == "102" }
        rule.onNodeWithText("Ende").performClick()
        rule.onNodeWithText("Porta-Sued").performClick()
        rule.waitUntil { pref(PreferenceKeys.USER_IDS) == "" }
        rule.onNodeWithText("Bitte wählen").performClick()
        rule.onNodeWithText("Porta-West").performClick()
        rule.onNodeWithText("Ende").performClick()
        // Only Porta-West, id 103, remains picked.
        rule.waitUntil { pref(PreferenceKeys.USER_IDS) == "103" }
        // Leaving and reopening the screen shows that the picked Mandant is read back from
        // storage.
        back()
        iconButton(0).performClick()
        waitForText("SMS Einstellungen")
        waitForText("Porta-West")
    }

    @Test
    fun notificationsOffOpenTheAppsNotificationSettings() {
        grantSmsPermissions()
        // With notifications off in the shadow NotificationManager, the screen shows its warning
        // and the activation button.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        openSmsSettings()
        rule.onNodeWithText("Benachrichtigungen sind nicht erlaubt!").assertExists()
        rule.onNodeWithText("Benachrichtigungen Aktivieren").performClick()
        // Takes the intent that the button started, which must open this package's notification
        // settings.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(app.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun switchAsksForPermissionsOrTogglesTheStoredFlag() {
        val scenario = launchLoggedIn()
        // Without SMS permissions, the switch requests them instead of storing the flag, so the
        // flag stays unset.
        rule.onNode(isToggleable()).performClick()
        assertEquals(listOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS), requestedPermissions(scenario))
        assertNull(pref(PreferenceKeys.SMS_RECEIVER_ACTIVE))
        scenario.close()
        // The permissions are granted before a fresh launch, so the switch now toggles the stored
        // flag.
        grantSmsPermissions()
        launch()
        // the switch shows the stored flag, so it turns only once the flag is stored
        rule.onNode(isOff()).performClick()
        rule.waitUntil { rule.onAllNodes(isOn()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(true, pref(PreferenceKeys.SMS_RECEIVER_ACTIVE))
        rule.onNode(isOn()).performClick()
        rule.waitUntil { rule.onAllNodes(isOff()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(false, pref(PreferenceKeys.SMS_RECEIVER_ACTIVE))
    }

    @Test
    fun userIdsRoundTripAndBackendLabels() {
        val model = PreferenceViewModel(app.prefsDataStore)
        // Waits until the userIds flow gives back exactly the ids that were set, in their order,
        // so 3 stays before 1.
        fun stored(ids: List<Long>) = rule.waitUntil { runBlocking { model.userIds.first() } == ids }
        model.setUserIds(listOf(3L, 1L))
        stored(listOf(3L, 1L))
        model.setUserIds(emptyList())
        stored(emptyList())
        // getLabel turns the stored system keys into the labels the settings screen shows.
        assertEquals(listOf("Entwicklung", "Produktiv", "Unbekannt"), listOf("dev", "prod", "").map { getLabel(it) })
    }
}
