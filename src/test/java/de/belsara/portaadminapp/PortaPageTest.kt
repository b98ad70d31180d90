/*
 * Drives the Porta list and detail screens through Compose UI tests against the backend that the
 * base class provides. Each test seeds the backend's pings or users, launches a logged-in app,
 * navigates by clicking visible texts, and waits for backend answers to appear before it asserts
 * on the screen, the database or what the backend received. The last test calls
 * UserPortaLog.createList directly, with no UI.
 */
package de.belsara.portaadminapp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import de.belsara.portaadminapp.data.PortaLog
import de.belsara.portaadminapp.data.UserPorta
import de.belsara.portaadminapp.data.UserPortaLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

class PortaPageTest : AppTestBase() {

    /**
     * Builds a JSON ping for userId, with id 100 + userId and a lastmodified time minutesAgo
     * minutes before now; for example, ping(101, 9) gets id 201 and a time 540000 ms back.
     */
    private fun ping(userId: Long, minutesAgo: Long) = jacksonObjectMapper().valueToTree<JsonNode>(
        mapOf("id" to 100 + userId, "companyId" to 10, "type" to "PING", "userId" to userId,
            "lastmodified" to System.currentTimeMillis() - minutesAgo * 60_000)
    )

    @Test
    fun listShowsEachUserWithItsPingStatus() {
        // The 9- and 11-minute ages fall on either side of the screen's cutoff, so one user shows
        // as valid and one as too old, and the third user has no ping.
        backend.pings.add(ping(101, 9))
        backend.pings.add(ping(102, 11))
        launchLoggedIn()
        // Waiting for the first status means the users and their last pings have both loaded
        // before the other assertions run.
        waitForText("Ping gültig: ", substring = true)
        rule.onNodeWithText("Porta-Nord").assertExists()
        rule.onNodeWithText("Ping ist ist zu alt: ", substring = true).assertExists()
        rule.onNodeWithText("Keine Pings zu dem Mandanten!").assertExists()
        // The loaded users are also written to the database, and this assertion expects them in
        // this order.
        val stored = runBlocking(Dispatchers.IO) { app.database.portaUserDao().getAllUsers() }
        assertEquals(listOf("Porta-Nord", "Porta-Sued", "Porta-West"), stored.map { it.identity })
    }

    private fun openDetails() {
        launchLoggedIn()
        rule.onNodeWithText("Porta-Nord").performClick()
        // The detail data for Porta-Nord is only on screen once this text appears.
        waitForText("4711")
        rule.onNodeWithText("Details").assertExists()
    }

    /** A failed reload is an unhandled exception, which fails the test, until it is caught. */
    @Test
    fun refusedReloadKeepsTheList() {
        openDetails()
        // Later requests carry a password that matches no operator, so going back triggers a
        // reload that the backend refuses, and the sleep gives that request time to fail.
        app.appState.password = "falsch"
        back()
        Thread.sleep(500)
        rule.waitForIdle()
        rule.onNodeWithText("Porta-Nord").assertExists()
    }

    @Test
    fun setTanSendsTheTypedTan() {
        openDetails()
        // The TAN field is the only node on the detail screen that accepts text.
        rule.onNode(hasSetTextAction()).performTextInput("654321")
        rule.onNodeWithText("Übernehmen").performClick()
        waitForText("Tan wurde übernommen")
        // The backend keeps the posted user whole, so its tan field holds exactly what the app
        // sent.
        assertEquals("654321", backend.users[101]!!["tan"].asText())
    }

    @Test
    fun requestTanAsksTheBackendOrShowsItsMessage() {
        openDetails()
        rule.onNodeWithText("TAN Anfordern").performClick()
        waitForText("TAN wurde angefordert")
        assertEquals(listOf(101L), backend.tanRequests)
        // Without user 101, the next TAN request gets a 404 whose text the screen shows.
        backend.users.remove(101)
        rule.onNodeWithText("TAN Anfordern").performClick()
        waitForText("Mandant 101 nicht gefunden")
    }

    @Test
    fun createListKeepsOrderAndTakesFirstLogPerUser() {
        val users = listOf(UserPorta(2), UserPorta(1), UserPorta(3))
        val log = { id: Long, user: Long -> PortaLog(id, 10, Date(), "PING", userId = user) }
        val list = UserPortaLog.createList(users, listOf(log(1, 1), log(2, 2), log(3, 1)))
        assertEquals(listOf(2L, 1L, 3L), list.map { it.userPorta.id })
        // User 1 has logs 1 and 3, so the first one (id 1) wins, and user 3 has no log, which
        // gives null.
        assertEquals(listOf(2L, 1L, null), list.map { it.portaLog?.id })
    }
}
