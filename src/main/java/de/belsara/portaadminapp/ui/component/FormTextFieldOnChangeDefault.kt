package de.belsara.portaadminapp.ui.component
