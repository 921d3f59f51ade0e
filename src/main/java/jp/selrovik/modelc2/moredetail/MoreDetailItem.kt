/*
 * Fixed set of item keys, split by blank lines and comments into three groups.
 */
package jp.selrovik.modelc2.moredetail

enum class MoreDetailItem {

    DISTANCE_UNIT,

    HMI_SERIAL_NUMBER,
    MC_SERIAL_NUMBER,
    BATTERY_REMAINING,
    BATTERY_HEALTH,
    BATTERY_SERIAL_NUMBER,

    // 本体系操作項目
    FW_UPDATE,
    LOG_UPLOAD,

    // アプリ情報系
    RELEASE,
    VERSION,
    PRIVACY_POLICY,
    USER_AGREEMENT
}
