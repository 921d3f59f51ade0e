/*
 * Declares storage access to Device records keyed by device id, with a current-record lookup and
 * listing by updatedAt ascending by default.
 */
package jp.selrovik.modelc2.data.repositories

import jp.selrovik.modelc2.device.Device

interface HmiDao {
    fun findAll(orderBy: String = "updatedAt", descending: Boolean = false): List<Device>

    fun findByName(deviceId: String): Device?
    fun findCurrent(): Device?

    fun insert(device: Device)
    fun replace(deviceId: String, device: Device): Device?
    fun delete(deviceId: String?): Boolean
}
