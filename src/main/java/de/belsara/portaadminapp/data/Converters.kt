/*
 * Room type converters that store a Date as epoch milliseconds and turn it back, passing null
 * through as null.
 */
package de.belsara.portaadminapp.data

import androidx.room.TypeConverter
import java.util.Date

class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? =
        value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? =
        date?.time
}
