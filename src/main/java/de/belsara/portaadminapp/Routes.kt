/*
 * Defines the navigation route strings. Detail.getRoute fills the {userId} placeholder, so id 42
 * gives "Porta/Details/42".
 */
package de.belsara.portaadminapp

sealed class Routes(val route: String) {

    object Settings: Routes("Settings")

    object Porta: Routes("Porta") {

        object Detail: Routes("Porta/Details/{userId}") {

            fun getRoute(id: Long) =
                route.replace("{userId}", id.toString())
        }

        object SmsSettings: Routes("Porta/SmsSettings")
    }

    object Login: Routes("Login")
}
