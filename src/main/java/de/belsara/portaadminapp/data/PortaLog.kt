/*
 * Holds one log entry mapped from JSON, with type, optional data and payload text, company and
 * user.
 */
package de.belsara.portaadminapp.data

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

/**
 * Timestamp and userId are required here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PortaLog(
        val id: Long,
        val companyId: Long,
        val lastmodified: Date,
        val type: String,
        val data: String? = null,
        val internetAddress: String? = null,
        val payload: String? = null,
        val userId: Long
)
