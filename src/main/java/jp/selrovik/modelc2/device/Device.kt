/*
 * Holds one device's stored fields as a Realm object, exposes the numeric rawId through idValue,
 * and converts the record into a SavingDataSet snapshot.
 */
package jp.selrovik.modelc2.device

import io.realm.RealmObject
import app.logging.SelrovikDevice.SavingDataSet
import java.util.Date

/**
 * Realm-stored record of a device, looked up by its indicator id.
 */
open class Device(indicatorId: String = "") : RealmObject() {
    var uuid: String = ""
    var rawId: String = ""
    var modelName: String? = null
    var address: String? = null
    var connected: Boolean? = null
    var lastSeenTime: Long? = null
    var label: String? = null
    var createdAt: Date = Date()
    var description: String = ""
    var active: Boolean = false
    var updatedAt: Date = Date()
    var syncedAt: Date = Date()
    var indicatorId: String = indicatorId

    /**
     * Reads rawId as a Long and gives 0 when it is empty or not numeric, so "abc" reads as 0;
     * setting 42 stores "42".
     */
    var idValue: Long
        get() = rawId.toLongOrNull() ?: 0L
        set(value) {
            rawId = value.toString()
        }

    /**
     * Passes syncedAt, not updatedAt, as the snapshot's updatedAt; modelName, address,
     * description, active and createdAt are left out.
     */
    fun toSnapshot(): SavingDataSet =
        SavingDataSet(
            indicatorID = indicatorId,
            serviceUUID = uuid,
            key = idValue,
            locked = connected,
            odo = lastSeenTime,
            strPackedBattery = label,
            updatedAt = syncedAt,
        )
}
