/*
 * Lists the authentication modes, each with a numeric raw value and a label, and maps a raw value
 * back to its mode.
 */
package jp.selrovik.modelc2.top

import androidx.annotation.Keep

/**
 * 認証モードを表します。
 */
@Keep
enum class AuthenticationMode(
    /**
     * @suppress
     */
    val rawValue: Int,

    /**
     * @suppress
     */
    val label: String
) {
    /**
     * 通常ユーザモード。
     */
    NORMAL(0, "Normal"),

    /**
     * メンテナンスユーザモード。
     *
     * パスワードは不要です。
     */
    MAINTENANCE(1, "Maintenance"),

    /**
     * 試用モード。
     */
    TRIAL(100, "Trial"),

    ;

    /**
     * An unknown value such as 2 or -1 falls back to NORMAL instead of failing, so it looks the
     * same as 0.
     */
    companion object {
        /**
         * raw value を元にこのクラスへ変換します。該当しない場合は [NORMAL] を返します。
         */
        fun fromRawValue(value: Int): AuthenticationMode =
            values().firstOrNull { it.rawValue == value } ?: NORMAL
    }
}
