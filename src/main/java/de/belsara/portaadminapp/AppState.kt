/*
 * Holds the mutable login state that PortaAdminApp loads from a file and saves back to it.
 */
package de.belsara.portaadminapp

data class AppState(
    var loggedIn: Boolean = false,
    var username: String? = null,
    var password: String? = null
)
