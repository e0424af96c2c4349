// Stand-in for the athena util SDK: app context holder, storage root, network, locale and country helpers.
package tv.athena.util

import android.content.Context
import android.net.ConnectivityManager
import java.io.File
import java.util.Locale

object RuntimeInfo {
    private var context: Context? = null

    /** Set once by the Application at start. */
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun appContext(): Context = context ?: throw IllegalStateException("RuntimeInfo.init not called")

    internal fun appContextOrNull(): Context? = context
}

object StorageUtils {
    fun getRootDir(context: Context): File = context.filesDir
}

object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true
}

object SystemCountryUtil {
    fun getSystemCountry(): String = Locale.getDefault().country
}

class LocaleUtil private constructor(val language: String) {
    class Version(private val versionName: String) {
        fun getVersionName(): String = versionName
    }

    companion object {
        fun getInstance(context: Context): LocaleUtil =
            LocaleUtil(context.resources.configuration.locales[0].language)

        fun getVersion(context: Context): Version =
            Version(context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "")
    }
}
