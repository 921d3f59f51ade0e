/*
 * Keeps Device records through the DAO and three user settings in a Preferences DataStore. Each
 * device call runs on Dispatchers.IO and turns a missing record or any thrown exception into a
 * Failure, so errors do not reach the caller. deleteDevice reports problems as false instead.
 * Settings are read as Flows that emit again whenever the DataStore changes, and are written with
 * suspending edits. All settings share the key objects in the companion.
 */
package jp.selrovik.modelc2.data.repositories

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Result
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.device.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Keeps no state of its own. The caller supplies both the DAO and the DataStore.
 */
class DeviceLocalDataSource(
    private val deviceDao: HmiDao,
    private val dataStore: DataStore<Preferences>,
) {
    suspend fun getDevice(name: String): Result<Device> =
        withContext(Dispatchers.IO) {
            return@withContext try {
                val device = deviceDao.findByName(name)
                // A name that is not found becomes a Failure wrapping an IOException. Callers
                // cannot tell it apart from a storage error by the result type alone.
                if (device == null) {
                    Failure(IOException("Device not found"))
                } else {
                    Success(device)
                }
            } catch (e: Exception) {
                Failure(e)
            }
        }

    suspend fun getLatestDevice(): Result<Device> =
        withContext(Dispatchers.IO) {
            return@withContext try {
                // The DAO's findCurrent decides which record is current. If it returns nothing,
                // this gives the same not-found Failure as getDevice.
                val device = deviceDao.findCurrent()
                if (device == null) {
                    Failure(IOException("Device not found"))
                } else {
                    Success(device)
                }
            } catch (e: Exception) {
                Failure(e)
            }
        }

    suspend fun saveDevice(device: Device): Result<Unit> =
        withContext(Dispatchers.IO) {
            return@withContext try {
                deviceDao.insert(device)
                Success(Unit)
            } catch (e: Exception) {
                Failure(e)
            }
        }

    suspend fun deleteDevice(name: String): Boolean =
        withContext(Dispatchers.IO) {
            return@withContext try {
                // Passes on the DAO's answer as it is. An exception becomes false, so a failed
                // delete looks the same as an unsuccessful one.
                deviceDao.delete(name)
            } catch (e: Exception) {
                false
            }
        }

    suspend fun updateDevice(
        oldName: String,
        newName: String,
        newAddress: String,
    ): Result<Unit> =
        withContext(Dispatchers.IO) {
            return@withContext try {
                // If oldName is not found, the safe calls do nothing and the !! throws a
                // NullPointerException, which the catch turns into a Failure. Otherwise the object
                // is changed in place and passed to replace under its old name.
                val device = deviceDao.findByName(oldName)
                device?.modelName = newName
                device?.address = newAddress
                deviceDao.replace(oldName, device!!)
                Success(Unit)
            } catch (e: Exception) {
                Failure(e)
            }
        }

    fun readIsMilePreference(): Flow<Boolean> =
        dataStore.data.map { preferences ->
            preferences[isMileKey] ?: false
        }

    suspend fun writeIsMilePreferences(value: Boolean) {
        // edit applies the change as one transaction and suspends until it is saved.
        dataStore.edit { preferences ->
            preferences[isMileKey] = value
        }
    }

    fun readAuthModePreference(): Flow<Int> =
        dataStore.data.map { preferences ->
            preferences[authModeKey] ?: 0
        }

    suspend fun writeAuthModePreference(value: Int) {
        dataStore.edit { preferences ->
            preferences[authModeKey] = value
        }
    }

    fun readAppVersionCodePreference(): Flow<Int> =
        dataStore.data.map { preferences ->
            preferences[appVersionCodeKey] ?: 0
        }

    suspend fun writeAppVersionCodePreference(value: Int) {
        dataStore.edit { preferences ->
            preferences[appVersionCodeKey] = value
        }
    }

    companion object {
        /**
         * The isMile functions store their value under this key string. Changing any key string
         * here would leave values that were already saved unreachable.
         */
        private val isMileKey = booleanPreferencesKey("distance_unit")
        private val authModeKey = intPreferencesKey("auth_mode")
        private val appVersionCodeKey = intPreferencesKey("app_version_code")
    }
}
