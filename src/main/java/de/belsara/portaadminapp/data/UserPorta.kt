/*
 * Room entity for a user that Jackson can also read from JSON, keyed by the required id with every
 * other field nullable or defaulted.
 */
package de.belsara.portaadminapp.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
data class UserPorta (
    @PrimaryKey var id: Long,
    var companyId: Long? = null,
    var lastmodified: Date? = null,
    var identity: String? = null,
    var displayName: String? = null,
    var lastName: String? = null,
    var foreName: String? = null,
    var isOnline: Boolean = false,
    var pin: String? = null,
    var tan: String? = null
)
