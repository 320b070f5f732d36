/*
 * Reads, overwrites and deletes one text file in the app's data directory. Every function builds
 * the same path from IntentKeys.fileName().
 */
package app.ads.banner

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException

fun deleteFile(context: Context) {
    val myFile = File(context.applicationInfo.dataDir + "/" + IntentKeys.fileName())
    if (myFile.exists()) myFile.delete()
}

/**
 * Reads as many bytes as available() reports and decodes them as UTF-8. On an IOException, such as
 * a missing file, the trace is printed and an empty string is returned.
 */
fun Context.readFile(): String {
    var output = ""
    try {
        val myFile = File(applicationInfo.dataDir + "/" + IntentKeys.fileName())
        val inputStream = FileInputStream(myFile)
        val buffer = ByteArray(inputStream.available())

        inputStream.read(buffer)
        inputStream.close()
        output = String(buffer, Charsets.UTF_8)

    } catch (e: IOException) {
        e.printStackTrace()
    }

    return output
}

fun writeFile(context: Context, jsonResponse: String) {
    try {
        // FileWriter replaces existing content; write errors are printed, not thrown, and the
        // writer is closed either way.
        val myOutWriter =
            FileWriter(context.applicationInfo.dataDir + "/" + IntentKeys.fileName())
        try {
            myOutWriter.write(jsonResponse)
            myOutWriter.flush()
        } finally {
            myOutWriter.close()
        }

    } catch (e: IOException) {
        e.printStackTrace()
    }
}
