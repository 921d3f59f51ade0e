/*
 * Declares the app-wide singletons; each is created on its first request and then shared by every
 * use case and view model that resolves it.
 */
package jp.selrovik.modelc2.di

import app.logging.SelrovikDevice
import app.selrovik.ble.BleManager
import jp.selrovik.modelc2.adapter.ApiServiceProvider
import jp.selrovik.modelc2.adapter.DataStoreProvider
import jp.selrovik.modelc2.data.repositories.DeviceLocalDataSource
import jp.selrovik.modelc2.data.repositories.DeviceRemoteDataSource
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.data.repositories.HmiDao
import jp.selrovik.modelc2.data.repositories.SELROVIKDeviceRepository
import jp.selrovik.modelc2.device.RealmDeviceRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Shared infrastructure: the one BLE manager and chair device of the whole app, storage, the
 * backend service and the repository over them.
 */
object CommonModule {
    fun getModule(): Module = module {
        single { BleManager(androidContext()) }
        single { SelrovikDevice(get()) }
        // One DataStore for the "settings" file. Keeping it single stops a second DataStore from
        // opening the same file in one process, which DataStore rejects.
        single { DataStoreProvider.createDataStore(androidContext(), "settings") }
        single { ApiServiceProvider.createService() }
        // Bound only under the HmiDao type, so callers must ask for HmiDao, not
        // RealmDeviceRepository; DeviceRepository below works the same way.
        single<HmiDao> { RealmDeviceRepository() }
        single { DeviceLocalDataSource(get(), get()) }
        single { DeviceRemoteDataSource(get()) }
        single<DeviceRepository> { SELROVIKDeviceRepository(get(), get()) }
    }
}
