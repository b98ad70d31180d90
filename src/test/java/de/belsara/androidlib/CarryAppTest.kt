/*
 * Checks CarryApp's file persistence through a test Application that saves and loads a map under
 * the file name state with Jackson.
 */
package de.belsara.androidlib

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = CarryAppTest.TestApp::class)
class CarryAppTest {
    class TestApp : CarryApp() {
        fun load(): Map<*, *>? = loadFromFile("state", jacksonObjectMapper().constructType(Map::class.java))
        fun save(obj: Any?) = saveToFile("state", obj)
    }

    @Test
    fun savesLoadsAndDeletesOnNull() {
        val app: TestApp = ApplicationProvider.getApplicationContext()
        assertNull(app.load())
        app.save(mapOf("loggedIn" to true))
        assertEquals(mapOf("loggedIn" to true), app.load())
        // Saving null removes the file rather than writing null, and loading then gives null
        // again.
        app.save(null)
        assertFalse(app.getFileStreamPath("state").exists())
        assertNull(app.load())
        // A file holding broken JSON also loads as null instead of throwing.
        app.openFileOutput("state", 0).use { it.write("{kaputt".toByteArray()) }
        assertNull(app.load())
    }
}
