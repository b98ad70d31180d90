@file:JvmName("AppViewModelProviderKt")

package de.belsara.portaadminapp.viewmodels

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import de.belsara.portaadminapp.PortaAdminApp

/**
 * Extension function to query for the [android.app.Application] object and return it as
 * [PortaAdminApp].
 */
fun CreationExtras.application(): PortaAdminApp =
    (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as PortaAdminApp)
