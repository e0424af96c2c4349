// Stand-in for the athena klog SDK: logs to logcat and to a dated file in <files>/logs; ILogService flushes and lists them.
package tv.athena.klog.api

import android.util.Log
import java.io.File
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils

interface ILogService {
    fun flush()
    fun fileLogList(): Array<File>?
}

class `ILogService$$AxisBinder` : tv.athena.core.axis.AxisProvider<ILogService> {
    override fun buildAxisPoint(clazz: Class<ILogService>): ILogService = Logger
}

object Logger : ILogService {
    private var writer: Writer? = null

    private fun logDir(): File? = RuntimeInfo.appContextOrNull()?.let { File(StorageUtils.getRootDir(it), "logs") }

    @Synchronized
    private fun write(level: String, tag: String, msg: String) {
        if (writer == null) {
            val dir = logDir() ?: return
            dir.mkdirs()
            val name = "logs_" + SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US).format(Date()) + ".txt"
            writer = File(dir, name).let { java.io.FileWriter(it, true).buffered() }
        }
        writer?.write("${System.currentTimeMillis()} $level/$tag: $msg\n")
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
        write("I", tag, msg)
    }

    fun error(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
        write("E", tag, msg + (t?.let { " " + Log.getStackTraceString(it) } ?: ""))
    }

    /** Writes buffered lines; the next line opens a new file, so the flushed one is complete. */
    @Synchronized
    override fun flush() {
        writer?.close()
        writer = null
    }

    override fun fileLogList(): Array<File>? = logDir()?.listFiles()?.sortedBy { it.name }?.toTypedArray()
}
