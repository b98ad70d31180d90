/*
 * Holds one SMS message's fields; only address and msg are required.
 */
package de.belsara.portaadminapp.viewmodels

data class SMSWrapper(
    val address: String,
    val displayName: String? = null,
    val threadId: String? = null,
    val date: String? = null,
    val msg: String,
    val type: String? = null
)
