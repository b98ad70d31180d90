/*
 * Sets up the entry activity's Compose content: the app theme wraps a full-screen Surface in the
 * theme's background color, and that Surface hosts MainScreen.
 */
package de.belsara.portaadminapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import de.belsara.portaadminapp.ui.screen.MainScreen
import de.belsara.portaadminapp.ui.theme.PortaTanReaderTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because setContent is called in onCreate after super.onCreate, the whole tree is built
        // again whenever the activity is recreated, for example on rotation.
        setContent {
            PortaTanReaderTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                   MainScreen()
                }
            }
        }
    }

}
