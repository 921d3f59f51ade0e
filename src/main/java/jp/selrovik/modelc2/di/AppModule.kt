/*
 * Registers each domain use case, plus Logger, as a Koin factory, so every injection point
 * receives its own instance and these definitions keep no state between requests.
 */
package jp.selrovik.modelc2.di

import jp.selrovik.modelc2.domain.ApplyProfileUseCase
import jp.selrovik.modelc2.domain.AuthenticationModeUseCase
import jp.selrovik.modelc2.domain.AuthenticationUseCase
import jp.selrovik.modelc2.domain.BooleanObservableUseCase
import jp.selrovik.modelc2.domain.CheckFirmwareUpdateUseCase
import jp.selrovik.modelc2.domain.CompositionUpdateUseCase
import jp.selrovik.modelc2.domain.ConnectUseCase
import jp.selrovik.modelc2.domain.ConnectionObserveUseCase
import jp.selrovik.modelc2.domain.DeAuthenticationUseCase
import jp.selrovik.modelc2.domain.DisconnectUseCase
import jp.selrovik.modelc2.domain.EnableTrialUseCase
import jp.selrovik.modelc2.domain.FirmwareTransferObservableUseCase
import jp.selrovik.modelc2.domain.FirmwareVersionObservableUseCase
import jp.selrovik.modelc2.domain.GetDeviceInformationUseCase
import jp.selrovik.modelc2.domain.GetDeviceUseCase
import jp.selrovik.modelc2.domain.GetIsFirstLaunchedUseCase
import jp.selrovik.modelc2.domain.GetMcSerialNumberUseCase
import jp.selrovik.modelc2.domain.LockUseCase
import jp.selrovik.modelc2.domain.LogTransferringStatusObservableUseCase
import jp.selrovik.modelc2.domain.Logger
import jp.selrovik.modelc2.domain.MaintenanceAuthUseCase
import jp.selrovik.modelc2.domain.ProfileObservableUseCase
import jp.selrovik.modelc2.domain.RequestLogRecordUseCase
import jp.selrovik.modelc2.domain.SelrovikInitUseCase
import jp.selrovik.modelc2.domain.StatusObservableUseCase
import jp.selrovik.modelc2.domain.TransferFirmwareUseCase
import jp.selrovik.modelc2.domain.UpdateAppVersionUseCase
import jp.selrovik.modelc2.domain.UpdatedFirmwareObservableUseCase
import jp.selrovik.modelc2.domain.UploadLogsUseCase
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Use cases: each is built fresh from the shared device and repository of [CommonModule].
 */
object AppModule {
    /**
     * Each get() is resolved by the parameter's type when the instance is created. The number of
     * get() calls must therefore equal the constructor's parameter count, and a type with no
     * definition in the loaded modules fails only when that use case is first requested, not when
     * the module loads.
     */
    fun getModule(): Module = module {
        // Both arguments come from the graph; the declared parameter types decide which
        // definitions fill them, not their order here.
        factory { ApplyProfileUseCase(get(), get()) }
        factory { AuthenticationModeUseCase(get()) }
        factory { AuthenticationUseCase(get()) }
        factory { BooleanObservableUseCase(get()) }
        factory { CheckFirmwareUpdateUseCase(get(), get()) }
        factory { CompositionUpdateUseCase(get(), get()) }
        // This is the only three-argument use case; adding or removing a constructor parameter
        // needs a matching change to this get() list.
        factory { ConnectUseCase(get(), get(), get()) }
        factory { ConnectionObserveUseCase(get()) }
        factory { DeAuthenticationUseCase(get()) }
        factory { DisconnectUseCase(get()) }
        factory { EnableTrialUseCase(get()) }
        factory { FirmwareTransferObservableUseCase(get()) }
        factory { FirmwareVersionObservableUseCase(get()) }
        factory { GetDeviceInformationUseCase(get(), get()) }
        factory { GetDeviceUseCase(get()) }
        factory { GetIsFirstLaunchedUseCase(get()) }
        factory { GetMcSerialNumberUseCase(get(), get()) }
        factory { LockUseCase(get()) }
        factory { LogTransferringStatusObservableUseCase(get()) }
        // Logger is a factory too, so each class that injects it gets a separate Logger, and
        // whatever it holds belongs to that instance.
        factory { Logger(get()) }
        factory { MaintenanceAuthUseCase(get()) }
        factory { ProfileObservableUseCase(get(), get()) }
        factory { RequestLogRecordUseCase(get()) }
        factory { SelrovikInitUseCase(get()) }
        factory { StatusObservableUseCase(get()) }
        factory { TransferFirmwareUseCase(get(), get()) }
        factory { UpdateAppVersionUseCase(get()) }
        factory { UpdatedFirmwareObservableUseCase(get()) }
        factory { UploadLogsUseCase(get(), get()) }
    }
}
