// Stand-in for the athena util SDK's toast helper: toasts on the main thread with the app context.
package tv.athena.util.toast

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import tv.athena.util.RuntimeInfo

object ToastUtil {
    fun show(text: String?) {
        val ctx = RuntimeInfo.appContext()
        Handler(Looper.getMainLooper()).post { Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show() }
    }

    fun show(resId: Int) = show(RuntimeInfo.appContext().getString(resId))
    fun showToast(text: String?) = show(text)
    fun showToast(resId: Int) = show(resId)
}
