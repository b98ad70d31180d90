/*
 * Outcome of an API call: Success carries optional data, Error wraps a BackendException, and
 * Loading reports progress between min and max; toString omits Loading's title.
 */
package de.belsara.androidlib

sealed class ApiResult<out T>() {
    data class Success<out T>(val data: T? = null) : ApiResult<T>()
    data class Error(val exception: BackendException) : ApiResult<Nothing>()
    data class Loading(val progress: Int, val min: Int, val max: Int, val title: String? = null) : ApiResult<Nothing>()

    override fun toString(): String {
        return when(this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is Loading -> "Loading[progress=$progress, min=$min, max=$max]"
        }
    }
}
