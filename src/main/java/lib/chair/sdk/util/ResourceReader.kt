package lib.chair.sdk.util

import android.content.res.Resources

/**
 * Reads a raw resource (such as a JSON file in res/raw) into a string.
 */
object ResourceReader {
    /**
     * use closes the stream even when reading throws; the text is decoded as UTF-8.
     */
    fun read(resources: Resources, id: Int): String =
        resources.openRawResource(id).bufferedReader().use { it.readText() }
}
