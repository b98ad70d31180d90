/*
 * Runs a builder block on a new MediatorLiveData on the IO dispatcher and returns the LiveData at
 * once.
 */
package de.belsara.androidlib.extensions

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun <T> ViewModel.executeInBackground(fn: (MediatorLiveData<T>.() -> Unit)): MediatorLiveData<T> {
    var data = MediatorLiveData<T>()

    viewModelScope.launch(Dispatchers.IO) {
        // The block runs off the main thread, so it must use postValue, not setValue.
        data.fn()
    }

    return data

}
