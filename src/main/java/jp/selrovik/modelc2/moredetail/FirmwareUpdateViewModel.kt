/*
 * Drives a firmware update dialog by publishing one UiState at a time through LiveData. At
 * construction it starts a pipeline that uploads logs for each log transfer status and then checks
 * for an update. uploadLogs starts the log upload, and executeUpdate starts the firmware transfer.
 * A separate observer watches transfer, reboot and version flows and turns the reported version
 * into SUCCEEDED, AVAILABLE or a failure. A separate close event tells the dialog to dismiss.
 */
package jp.selrovik.modelc2.moredetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.logging.SelrovikDevice
import jp.selrovik.modelc2.adapter.Event
import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.data.entities.FirmwareCheckResult
import jp.selrovik.modelc2.domain.CheckFirmwareUpdateUseCase
import jp.selrovik.modelc2.domain.CompositionUpdateUseCase
import jp.selrovik.modelc2.domain.FirmwareTransferObservableUseCase
import jp.selrovik.modelc2.domain.FirmwareVersionObservableUseCase
import jp.selrovik.modelc2.domain.LogTransferringStatusObservableUseCase
import jp.selrovik.modelc2.domain.RequestLogRecordUseCase
import jp.selrovik.modelc2.domain.TransferFirmwareUseCase
import jp.selrovik.modelc2.domain.UpdatedFirmwareObservableUseCase
import jp.selrovik.modelc2.domain.UploadLogsUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

class FirmwareUpdateViewModel(
    private val compositionUpdateUseCase: CompositionUpdateUseCase,
    private val requestLogRecordUseCase: RequestLogRecordUseCase,
    private val logTransferringStatusObservableUseCase: LogTransferringStatusObservableUseCase,
    private val uploadLogsUseCase: UploadLogsUseCase,
    private val checkFirmwareUpdateUseCase: CheckFirmwareUpdateUseCase,
    private val transferFirmwareUseCase: TransferFirmwareUseCase,
    private val firmwareTransferObservableUseCase: FirmwareTransferObservableUseCase,
    private val updatedFirmwareObservableUseCase: UpdatedFirmwareObservableUseCase,
    private val firmwareVersionObservableUseCase: FirmwareVersionObservableUseCase,
) : ViewModel() {

    /**
     * Set by executeUpdate and cleared by confirmUpdatedVersion. It marks that the first AVAILABLE
     * result after an update attempt should count as a failure.
     */
    private var updateConfirmationPending = false

    /**
     * Holds the flow collector from the most recent executeUpdate, so that a repeated call can
     * cancel it and only one chain posts results.
     */
    private var transferObserver: Job? = null

    /**
     * error is set only through postFailure. isLoading is true only for PREPARING and UPDATING.
     */
    data class UiState(
        val isLoading: Boolean = false,
        val status: FirmwareUpdateStatus,
        val error: Throwable? = null
    )

    enum class FirmwareUpdateStatus {
        UNAVAILABLE,
        AVAILABLE,
        UPDATED,
        PREPARING,
        UPDATING,
        SUCCEEDED,
        FAILED
    }

    /**
     * Stateless singletons passed as UiState.error, so the UI can tell the failure cause by
     * identity rather than by message.
     */
    sealed class FirmwareUpdateError : Error() {
        object UpdateRejected : FirmwareUpdateError()
        object LogUploadError : FirmwareUpdateError()
        object UpdateFailure : FirmwareUpdateError()
        object UpdateConfirmRequired : FirmwareUpdateError()
        object UnknownStatus : FirmwareUpdateError()
    }

    private val mutableUiState = MutableLiveData<UiState>()
    val uiState: LiveData<UiState> = mutableUiState

    /**
     * Every failure clears isLoading and moves the status to FAILED, whatever the status was
     * before.
     */
    private fun postFailure(throwable: Throwable) {
        mutableUiState.value = UiState(false, FirmwareUpdateStatus.FAILED, throwable)
    }

    private fun postPreparing() {
        mutableUiState.value = UiState(true, FirmwareUpdateStatus.PREPARING)
    }

    private fun postStatus(status: FirmwareUpdateStatus) {
        mutableUiState.value = UiState(false, status)
    }

    private suspend fun checkUpdate() {
        // Maps the check result one to one onto the UI status. Any other result value becomes an
        // UnknownStatus failure.
        when (checkFirmwareUpdateUseCase()) {
            FirmwareCheckResult.AVAILABLE -> postStatus(FirmwareUpdateStatus.AVAILABLE)
            FirmwareCheckResult.UPDATED -> postStatus(FirmwareUpdateStatus.UPDATED)
            FirmwareCheckResult.UNAVAILABLE -> postStatus(FirmwareUpdateStatus.UNAVAILABLE)
            else -> postFailure(FirmwareUpdateError.UnknownStatus)
        }
    }

    private suspend fun confirmUpdatedVersion(firmwareVersions: SelrovikDevice.FirmwareVersions) {
        when (checkFirmwareUpdateUseCase(firmwareVersions)) {
            // After an update, AVAILABLE means the device still reports an older version. Example:
            // the user taps update, so the flag is true. The first version then checks as
            // AVAILABLE, which clears the flag and posts UpdateConfirmRequired. A later AVAILABLE
            // version only posts AVAILABLE.
            FirmwareCheckResult.AVAILABLE -> if (!updateConfirmationPending) {
                postStatus(FirmwareUpdateStatus.AVAILABLE)
            } else {
                updateConfirmationPending = false
                postFailure(FirmwareUpdateError.UpdateConfirmRequired)
            }
            // Unlike checkUpdate, an UPDATED result here is reported as SUCCEEDED because it
            // follows a transfer.
            FirmwareCheckResult.UPDATED -> postStatus(FirmwareUpdateStatus.SUCCEEDED)
            FirmwareCheckResult.UNAVAILABLE -> postStatus(FirmwareUpdateStatus.UNAVAILABLE)
            else -> postFailure(FirmwareUpdateError.UnknownStatus)
        }
    }

    init {
        // Each log transfer status triggers an upload; once done, the firmware is checked for updates.
        viewModelScope.launch {
            logTransferringStatusObservableUseCase()
                .flatMapLatest {
                    // A failed upload is shown here, so the observer lives on for the next one.
                    uploadLogsUseCase(it).catch { postFailure(FirmwareUpdateError.LogUploadError) }
                }
                .catch {
                    postFailure(FirmwareUpdateError.LogUploadError)
                }.collect {
                    // Each emission from a log upload re-runs the update check, which overwrites
                    // whatever status was shown before.
                    checkUpdate()
                }
        }
    }

    fun executeUpdate() {
        viewModelScope.launch {
            mutableUiState.value = UiState(true, FirmwareUpdateStatus.UPDATING)
            // Set before the transfer call returns, so a version emitted by the observer below is
            // already judged against a pending update.
            updateConfirmationPending = true
            when (transferFirmwareUseCase.transferFirmware()) {
                // A true result posts nothing. Progress then comes only from the observer chain.
                false -> postFailure(FirmwareUpdateError.UpdateRejected)
                true -> {}
            }
        }
        // Runs alongside the transfer call, so the observers are listening before the transfer
        // finishes. An earlier run's observers are cancelled first.
        transferObserver?.cancel()
        transferObserver = viewModelScope.launch {
            firmwareTransferObservableUseCase()
                .catch {
                    // This catch handles errors from the transfer flow only. It ends that
                    // upstream, so no later stage runs for the failed transfer.
                    postFailure(FirmwareUpdateError.UpdateFailure)
                }
                .flatMapLatest {
                    // flatMapLatest drops the previous inner flow on each new upstream value. Each
                    // transfer event restarts the wait for the updated firmware, and each update
                    // event restarts the version observation.
                    updatedFirmwareObservableUseCase()
                }
                .flatMapLatest {
                    firmwareVersionObservableUseCase.observeFirmwareVersion()
                }
                .catch {
                    // Catches errors from the update and version flows, as well as any the first
                    // catch rethrows.
                    postFailure(FirmwareUpdateError.UpdateConfirmRequired)
                }
                .collect {
                    confirmUpdatedVersion(it)
                }
        }
    }

    private val mutableCloseEvent = MutableLiveData<Event<Unit>>()
    val closeEvent: LiveData<Event<Unit>> = mutableCloseEvent

    /**
     * Called by the binding's cancel button; the dialog closes itself on the event.
     */
    fun onNegativeButtonClick() {
        // A new Event is made on each click, so every tap is delivered even if an earlier one was
        // already handled.
        mutableCloseEvent.value = Event(Unit)
    }

    fun uploadLogs() {
        startLogUpload()
    }

    private fun startLogUpload() {
        viewModelScope.launch {
            // On Success this method posts nothing itself. The loading state stays until another
            // path, such as the check in the init pipeline, posts a new state.
            postPreparing()
            compositionUpdateUseCase()
                .collect {
                    when (it) {
                        is Success -> requestLogRecordUseCase.recordLog()
                        is Failure -> postFailure(FirmwareUpdateError.LogUploadError)
                    }
                }
        }
    }
}
