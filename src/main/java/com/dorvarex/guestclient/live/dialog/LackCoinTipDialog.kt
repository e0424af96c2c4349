/*
 * A plain platform Dialog that adds no content or behavior.
 */
package com.dorvarex.guestclient.live.dialog

import android.app.Dialog
import android.content.Context

class LackCoinTipDialog(context: Context) : Dialog(context)
