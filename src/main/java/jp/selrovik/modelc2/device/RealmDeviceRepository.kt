/*
 * Implements HmiDao over the default Realm: each method opens an instance, runs its query or
 * write, and closes the instance through use. Reads return detached copies, so callers can use
 * them after the realm closes, and writes run inside executeTransaction.
 */
package jp.selrovik.modelc2.device

import io.realm.Realm
import io.realm.Sort
import jp.selrovik.modelc2.data.repositories.HmiDao

class RealmDeviceRepository : HmiDao {

    override fun findAll(byKeyPath: String, descending: Boolean): List<Device> {
        // copyFromRealm detaches the results, so they can still be read after use closes the
        // realm.
        return Realm.getDefaultInstance().use { realm ->
            realm.copyFromRealm(realm.where(Device::class.java)
                .sort(byKeyPath, if (descending) Sort.DESCENDING else Sort.ASCENDING)
                .findAll())
        }
    }

    /**
     * Returns a detached copy of the first record with this indicatorId, or null when none
     * matches.
     */
    override fun findByName(indicatorId: String): Device? {
        return Realm.getDefaultInstance().use { realm ->
            val results = realm.where(Device::class.java)
                .equalTo("indicatorId", indicatorId)
                .findFirst()
            results?.let { realm.copyFromRealm(it) }
        }
    }

    /**
     * Treats the record with the newest updatedAt as current, and returns null when the table is
     * empty.
     */
    override fun findCurrent(): Device? {
        return Realm.getDefaultInstance().use { realm ->
            realm.where(Device::class.java)
                .sort("updatedAt", Sort.DESCENDING)
                .findFirst()
                ?.let { realm.copyFromRealm(it) }
        }
    }

    override fun insert(device: Device) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.insertOrUpdate(device) }
        }
    }

    /**
     * Removes the matching record inside a transaction and returns whether one was found.
     */
    override fun delete(indicatorId: String?): Boolean {
        // A null id returns false without opening a realm.
        if (indicatorId == null) return false
        Realm.getDefaultInstance().use { realm ->
            val results = realm.where(Device::class.java)
                .equalTo("indicatorId", indicatorId)
                .findFirst()
            realm.executeTransaction {
                results?.deleteFromRealm()
            }
            // The local reference stays non-null after deleteFromRealm, so this reports whether a
            // match was found; returning from inside use still closes the realm.
            return results != null
        }
    }

    /**
     * Copies the listed fields onto the stored record in one transaction, while indicatorId,
     * createdAt, updatedAt, description and active keep their stored values. With no match,
     * nothing is written and null is returned.
     */
    override fun replace(indicatorId: String, device: Device): Device? {
        return Realm.getDefaultInstance().use { realm ->
            val existing = realm.where(Device::class.java)
                .equalTo("indicatorId", indicatorId)
                .findFirst()
            existing?.let {
                realm.executeTransaction { storage ->
                    it.uuid = device.uuid
                    it.idValue = device.idValue
                    it.connected = device.connected
                    it.lastSeenTime = device.lastSeenTime
                    it.label = device.label
                    it.syncedAt = device.syncedAt
                    it.modelName = device.modelName
                    it.address = device.address
                }
                // The copy is made after the transaction, so the returned object carries the new
                // values and outlives the realm.
                realm.copyFromRealm(it)
            }
        }
    }

    fun close() {
        Realm.getDefaultInstance().close()
    }
}
