/*
 * A closed set of action outcomes: Nothing, Success carrying a result string, or Error carrying an
 * error string.
 */
package de.belsara.portaadminapp.data

sealed class ActionResult {
    data class Nothing(val a: Boolean = true) : ActionResult()
    data class Success(val result: String) : ActionResult()
    data class Error(val error: String) : ActionResult()
}
