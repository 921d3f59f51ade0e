/*
 * Fixed keys naming the four category headers of the detail list.
 */
package jp.selrovik.modelc2.moredetail

enum class MoreDetailSection {
    BATTERY_SECTION,
    FW_UPDATE_SECTION,
    LOG_UPLOAD_SECTION,
    OTHERS_SECTION
}
