/*
 * Feeds hand-built SMS_RECEIVED broadcasts to the app's SMS receiver after a logged-in start
 * against the backend stub, and checks the notification posted and where the TAN ends up. sms()
 * packs sender and text into one raw PDU, ready() prepares login, the loaded Porta list and the
 * receiver preferences, and receive() sends the broadcast ordered so a final receiver snapshots
 * the notifications once the app's receiver is done.
 */
package de.belsara.portaadminapp

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Telephony
import androidx.datastore.preferences.core.edit
import de.belsara.portaadminapp.viewmodels.PreferenceKeys
import de.belsara.portaadminapp.viewmodels.prefsDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

class IncomingSMSReceiverTest : AppTestBase() {
    private val sender = "+491701234567"
    private val manager get() = app.getSystemService(NotificationManager::class.java)!!
    private val notifications get() = shadowOf(manager).allNotifications

    /** The SMS_RECEIVED broadcast a phone gets: one GSM SMS-DELIVER PDU, 7-bit text (ASCII letters, digits, space). */
    private fun sms(from: String, text: String): Intent {
        val digits = from.removePrefix("+")
        val pdu = ByteArrayOutputStream()
        // Sender digits go in swapped pairs, padded with F when odd: +491701234567 has 12 digits,
        // written as 0C, then 94 71 10 32 54 76; the last length byte counts characters, not
        // bytes.
        val hex = "0004" + "%02X91".format(digits.length) +
            (digits + "F".repeat(digits.length % 2)).chunked(2).joinToString("") { it.reversed() } +
            "0000" + "62216141000000" + "%02X".format(text.length)
        hex.chunked(2).forEach { pdu.write(it.toInt(16)) }
        var bits = 0
        var acc = 0
        for (c in text) {
            // Each character's 7 bits are placed above the bits already held, and every full byte
            // is written low end first, so 8 characters fill 7 bytes.
            acc = acc or (c.code shl bits)
            bits += 7
            while (bits >= 8) { pdu.write(acc and 0xFF); acc = acc ushr 8; bits -= 8 }
        }
        // Leftover bits of the last character still need a byte of their own.
        if (bits > 0) pdu.write(acc)
        return Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", arrayOf<Any>(pdu.toByteArray())).putExtra("format", "3gpp")
    }

    /** Logged in, the Porta list loaded into the database, the receiver on and the sender chosen. */
    private fun ready() {
        launchLoggedIn()
        // Waits until the list loaded after login holds all three sample users in the database.
        rule.waitUntil { runBlocking(Dispatchers.IO) { app.database.portaUserDao().getAllUsers().size } == 3 }
        runBlocking {
            app.prefsDataStore.edit {
                it[PreferenceKeys.SMS_RECEIVER_ACTIVE] = true
                it[PreferenceKeys.SMS_SENDER] = sender
            }
        }
    }

    /** Delivers the broadcast to the manifest's receiver, which runs on the main looper. */
    private fun broadcast(from: String, text: String) {
        app.sendBroadcast(sms(from, text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sends the broadcast ordered, as a phone does; its last receiver runs once the app's receiver
     * has finished, so what it sees is what the app showed while the broadcast was alive.
     */
    private fun receive(from: String, text: String): Notification {
        var atEnd: List<Notification>? = null
        app.sendOrderedBroadcast(sms(from, text), null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { atEnd = notifications.toList() }
        }, null, Activity.RESULT_OK, null, null)
        // Both receivers run on the main looper, so each poll idles it; atEnd is set only after
        // the app's receiver has finished.
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); atEnd != null }
        return atEnd!!.single()
    }

    private val Notification.text get() = extras.getString(Notification.EXTRA_TEXT)

    @Test
    fun tanGoesToTheFirstUserTheBackendAccepts() {
        // Both TAN channels exist in the same group before any activity is launched.
        assertEquals("channel_group_tan", manager.getNotificationChannel("new_tan").group)
        assertEquals("channel_group_tan", manager.getNotificationChannel("new_tan_error").group)
        ready()
        // With user 101 gone from the stub the backend refuses it, so the TAN must move on to user
        // 102 and be stored there and in the local database.
        backend.users.remove(101)
        val notification = receive(sender, "Ihre TAN lautet 482913")
        assertEquals("new_tan", notification.channelId)
        assertEquals("Empfangene TAN konnte dem Mandanten Porta-Sued zugewiesen werden!", notification.text)
        assertEquals("482913", backend.users[102]!!["tan"].asText())
        assertEquals("482913", runBlocking(Dispatchers.IO) { app.database.portaUserDao().getUser(102)!!.tan })
    }

    @Test
    fun messageWithoutTanIsReported() {
        ready()
        val notification = receive(sender, "Ihre TAN folgt gleich")
        assertEquals("new_tan_error", notification.channelId)
        assertEquals("Konnte keine TAN aus Nachricht extrahieren", notification.text)
    }

    @Test
    fun tanRefusedForEveryUserIsReported() {
        ready()
        // With no users left in the stub, every assignment is refused.
        backend.users.clear()
        val notification = receive(sender, "TAN 482913")
        assertEquals("new_tan_error", notification.channelId)
        assertEquals("Empfangene TAN konnte keinem Mandanten zugewiesen werden!", notification.text)
    }

    @Test
    fun otherSenderSwitchedOffOrLoggedOutDoNothing() {
        ready()
        broadcast("+491709999999", "TAN 482913")
        // Three broadcasts that must be ignored: a foreign sender, the receiver switched off, and
        // the app logged out.
        runBlocking { app.prefsDataStore.edit { it[PreferenceKeys.SMS_RECEIVER_ACTIVE] = false } }
        broadcast(sender, "TAN 482913")
        runBlocking { app.prefsDataStore.edit { it[PreferenceKeys.SMS_RECEIVER_ACTIVE] = true } }
        app.appState.loggedIn = false
        broadcast(sender, "TAN 482913")
        rule.waitForIdle()
        // Gives any background work started by the broadcasts time to post something before the
        // checks.
        Thread.sleep(500)
        assertTrue(notifications.isEmpty())
        assertTrue(backend.users.values.all { it["tan"].isNull })
    }
}
