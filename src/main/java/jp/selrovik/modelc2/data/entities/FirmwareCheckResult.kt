package jp.selrovik.modelc2.data.entities

enum class FirmwareCheckResult(val code: Int) {
    AVAILABLE(0),
    UPDATED(1),
    UNAVAILABLE(-1),
    /**
     * Code 100 and any unmatched code both resolve to UNKNOWN through fromCode.
     */
    UNKNOWN(100);

    companion object {
        // Falls back to UNKNOWN when no entry has the given code.
        fun fromCode(code: Int): FirmwareCheckResult {
            return values().find { it.code == code } ?: UNKNOWN
        }
    }
}
