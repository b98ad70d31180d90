/*
 * Application base that keeps objects as JSON in app-private files, using one Jackson mapper
 * shared by all instances. Loading returns null when the file is missing or cannot be parsed.
 * Saving null deletes the file, and save failures are logged rather than thrown.
 */
package de.belsara.androidlib

import android.app.Application
import android.util.Log
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

open class CarryApp : Application() {

    companion object {
        private const val TAG = "CarryApp"
        private val mapper: ObjectMapper = jacksonObjectMapper()
    }

    protected fun <T> loadFromFile(fileName: String, type: JavaType): T? {
        var fIn: FileInputStream? = null
        // A missing file is not an error: fIn stays null and the method returns null.
        try {
            fIn = openFileInput(fileName)
        } catch (e: FileNotFoundException) {
        }

        if (fIn != null) {
            // Jackson's parse errors are IOExceptions too, so malformed content is logged and also
            // yields null.
            try {
                return mapper.readValue<T>(fIn, type)
            } catch (e: IOException) {
                Log.e(TAG, "could not load app state", e)
            } finally {
                try {
                    fIn.close()
                } catch (e: IOException) {
                    Log.e(TAG, "could not close app state file", e)
                }
            }
        }

        return null
    }

    protected fun saveToFile(fileName: String, obj: Any?) {
        // Saving null removes the file, so the next load returns null.
        if (obj == null) {
            deleteFile(fileName)
            return
        }
        var fOut: FileOutputStream? = null
        try {
            // MODE_PRIVATE replaces any existing content.
            fOut = openFileOutput(fileName, MODE_PRIVATE)
        } catch (e: FileNotFoundException) {
        }

        // If the file cannot be opened, nothing is saved and nothing is logged.
        if (fOut == null)
            return

        try {
            mapper.writeValue(fOut, obj)
        } catch (e: IOException) {
            Log.e(TAG, "could not save app state", e)
        }

        try {
            fOut.close()
        } catch (e: IOException) {
            Log.e(TAG, "could not close app state file", e)
        }
    }
}
