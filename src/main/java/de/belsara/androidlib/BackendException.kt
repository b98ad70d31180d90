/*
 * Holds an HTTP status (0 without a response) and a message; the Response constructor consumes the
 * body as the message.
 */
package de.belsara.androidlib

import okhttp3.Response

class BackendException(
    val status: Int = 0,
    val apiMessage: String = "",
    val parentException: Exception? = null
) : Exception(status.toString()) {
    constructor(response: Response) : this(response.code, response.body?.use { it.string() } ?: "")
}
