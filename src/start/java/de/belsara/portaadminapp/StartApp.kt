package de.belsara.portaadminapp

import android.graphics.Bitmap
import android.provider.Settings
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.belsara.portaadminapp.stubs.PortaBackendStub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: Robolectric is the Android host. Starts the backend replacement (stubs/) with its
 * sample data, points both backend hosts at it, sets the ANDROID_ID a phone would hold, launches
 * MainActivity (through PortaAdminApp, as Android would), lets it settle, prints the texts on the
 * screen and saves a PNG of it under target/. Not a test: run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val app: PortaAdminApp = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        val backend = PortaBackendStub(File("stubs/sample-data.json")).start()
        System.setProperty("dispatching.example", backend.baseUrl)
        System.setProperty("dev-server.example", backend.baseUrl)
        println("Porta backend replacement at ${backend.baseUrl}")
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }
        println("Screen texts:")
        texts.forEach { println("  $it") }
        val out = File("target/screen.png")
        out.outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screen saved to ${out.absolutePath}")
    }
}
