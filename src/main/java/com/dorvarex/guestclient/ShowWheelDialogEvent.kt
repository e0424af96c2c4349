package com.dorvarex.guestclient

/** Posted once the home screen knows whether the prize wheel shows. */
data class ShowWheelDialogEvent(val show: Boolean)
