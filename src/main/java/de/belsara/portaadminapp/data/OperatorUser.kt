/*
 * Holds one operator record read from JSON by Jackson, linking a nested User with order, tour,
 * status, roles, branches and picture.
 */
package de.belsara.portaadminapp.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

/**
 * Extra JSON fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OperatorUser(
        var id: Long,
        var companyId: Long,
        var lastmodified: Date? = null,
        var currentOrderId: Long? = null,
        var currentTourId: Long? = null,
        var statusId: String? = null,
        var user: User? = null,
        var roles: List<String>? = null,
        var branches: List<Long>? = null,
        var trackingMode: String? = null,
        var picture: ByteArray? = null
)
