/*
 * Builds the three profile modes at construction, in low, standard and high order. Each level
 * parses its own raw resource into a SpeedProfileChunk and turns the forward speeds of profiles 1
 * to 4 into a detail text in km or miles. The levels are enum constants, so their selected flag
 * and stored texts are shared by every ProfileModes instance in the process. MyApplication.context
 * must be set before construction, because every level reads resources through it with !!.
 */
package jp.selrovik.modelc2.device

import jp.selrovik.modelc2.MyApplication
import jp.selrovik.modelc2.R
import app.logging.SelrovikDevice.SpeedProfileChunk
import lib.chair.sdk.util.ResourceReader

class ProfileModes(isMile: Boolean) {

    val profileModes: List<ProfileMode>

    /**
     * Each constant overrides createMode with the same steps and differs only in its raw resource,
     * string and drawable ids.
     */
    private enum class ProfileLevel(val value: Int) {
        LOW(0) {
            override fun createMode(isMile: Boolean): ProfileMode {
                // A selected level yields the placeholder mode and skips parsing and text
                // building, so its stored text is left unchanged.
                if (selected) return createPlaceholderMode()
                val profileChunk = SpeedProfileChunk.parse(
                    ResourceReader.read(MyApplication.context!!.resources, R.raw.profile_low)
                )
                val unit = if (isMile) MyApplication.context!!.getString(R.string.profileMoreUnitMile)
                           else MyApplication.context!!.getString(R.string.profileMoreUnitkm)
                val moreTitle = MyApplication.context!!.getString(R.string.profileMore)
                // Speed is divided by 10, and for miles it is also multiplied by 0.62, so a speed
                // of 100 gives 10.0 km or 6.2 miles.
                val fs = Array(4) { i ->
                    if (isMile) profileChunk.getProfile(i + 1).forward.speed.toFloat() / 10 * 0.62f
                    else profileChunk.getProfile(i + 1).forward.speed.toFloat() / 10
                }
                // The format uses the default locale, so the decimal separator may be a comma.
                val ss = Array(4) { i -> "%.1f".format(fs[i]) }
                // trimIndent removes the common indentation and the blank first and last lines,
                // which leaves the title and four numbered rows; the text is also kept in the
                // shared field.
                lowMoreInfo = """
                $moreTitle
                1 : ${ss[0]} $unit
                2 : ${ss[1]} $unit
                3 : ${ss[2]} $unit
                4 : ${ss[3]} $unit
                """.trimIndent()
                // The mode number comes from the parsed chunk's id, not from the enum value.
                return ProfileMode(R.string.profileLowName, R.string.profileLowDescription, lowMoreInfo, R.drawable.ic_profile_mode_low, profileChunk.id, profileChunk)
            }
        },
        STANDARD(1) {
            override fun createMode(isMile: Boolean): ProfileMode {
                if (selected) return createPlaceholderMode()
                val profileChunk = SpeedProfileChunk.parse(
                    ResourceReader.read(MyApplication.context!!.resources, R.raw.profile_standard)
                )
                val unit = if (isMile) MyApplication.context!!.getString(R.string.profileMoreUnitMile)
                           else MyApplication.context!!.getString(R.string.profileMoreUnitkm)
                val moreTitle = MyApplication.context!!.getString(R.string.profileMore)
                val fs = Array(4) { i ->
                    if (isMile) profileChunk.getProfile(i + 1).forward.speed.toFloat() / 10 * 0.62f
                    else profileChunk.getProfile(i + 1).forward.speed.toFloat() / 10
                }
                val ss = Array(4) { i -> "%.1f".format(fs[i]) }
                standardMoreInfo = """
                $moreTitle
                1 : ${ss[0]} $unit
                2 : ${ss[1]} $unit
                3 : ${ss[2]} $unit
                4 : ${ss[3]} $unit
                """.trimIndent()
                return ProfileMode(R.string.profileStandardName, R.string.profileStandardDescription, standardMoreInfo, R.drawable.ic_profile_mode_normal, profileChunk.id, profileChunk)
            }
        },
        HIGH(2) {
            override fun createMode(isMile: Boolean): ProfileMode {
                if (selected) return createPlaceholderMode()
                val profileChunk = SpeedProfileChunk.parse(
                    ResourceReader.read(MyApplication.context!!.resources, R.raw.profile_high)
                )
                val unit = if (isMile) MyApplication.context!!.getString(R.string.profileMoreUnitMile)
                           else MyApplication.context!!.getString(R.string.profileMoreUnitkm)
                val moreTitle = MyApplication.context!!.getString(R.string.profileMore)
                val fs = Array(4) { i ->
                    if (isMile) profileChunk.getProfile(i + 1).forward.speed.toFloat() / 10 * 0.62f
                    else profileChunk.getProfile(i + 1).forward.speed.toFloat() / 10
                }
                val ss = Array(4) { i -> "%.1f".format(fs[i]) }
                highMoreInfo = """
                $moreTitle
                1 : ${ss[0]} $unit
                2 : ${ss[1]} $unit
                3 : ${ss[2]} $unit
                4 : ${ss[3]} $unit
                """.trimIndent()
                return ProfileMode(R.string.profileHighName, R.string.profileHighDescription, highMoreInfo, R.drawable.ic_profile_mode_high, profileChunk.id, profileChunk)
            }
        };

        // This state belongs to each constant for as long as the enum lives, not to each
        // ProfileModes instance; every createMode call overwrites its level's text.
        var selected = false
        var lowMoreInfo = ""
        var standardMoreInfo = ""
        var highMoreInfo = ""

        abstract fun createMode(isMile: Boolean): ProfileMode

        // Builds a generic mode with mode number 255 around the standard profile, and re-reads
        // that resource on each call.
        fun createPlaceholderMode() = ProfileMode(
            R.string.hello, R.string.hello, "hello",
            R.drawable.ic_profile_mode_normal, 255,
            SpeedProfileChunk.parse(
                ResourceReader.read(MyApplication.context!!.resources, R.raw.profile_standard)
            )
        )
    }

    init {
        // Each createMode call re-reads and parses its resource, so every construction of
        // ProfileModes repeats that work.
        profileModes = listOf(ProfileLevel.LOW.createMode(isMile), ProfileLevel.STANDARD.createMode(isMile), ProfileLevel.HIGH.createMode(isMile))
    }
}
