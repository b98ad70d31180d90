/*
 * Holds a user account mapped from JSON with identity, names and online flag; OperatorUser nests
 * it.
 */
package de.belsara.portaadminapp.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

/**
 * Only id is required; isOnline defaults to false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class User(
        var id: Long,
        var companyId: Long? = null,
        var lastmodified: Date? = null,
        var identity: String? = null,
        var displayName: String? = null,
        var lastName: String? = null,
        var foreName: String? = null,
        var isOnline: Boolean = false
)
