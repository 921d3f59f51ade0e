/*
 * Tracks the log upload screen as a UiState. From construction it watches the transfer status
 * stream and runs an upload for each status. startLogUpload marks the state as uploading, waits
 * two seconds, runs the composition update and requests a log record on success. Either path ends
 * with a UiState whose isUploading is false and whose result is the outcome. Because flatMapLatest
 * is used, a new status cancels any upload still running for the older one.
 */
package jp.selrovik.modelc2.moredetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Result
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.domain.CompositionUpdateUseCase
import jp.selrovik.modelc2.domain.LogTransferringStatusObservableUseCase
import jp.selrovik.modelc2.domain.RequestLogRecordUseCase
import jp.selrovik.modelc2.domain.UploadLogsUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

class LogUploadViewModel(
        private val compositionUpdateUseCase: CompositionUpdateUseCase,
        private val requestLogRecordUseCase: RequestLogRecordUseCase,
        private val logTransferringStatusObservableUseCase: LogTransferringStatusObservableUseCase,
        private val uploadLogsUseCase: UploadLogsUseCase
) : ViewModel() {

    private var mutableState = MutableLiveData<UiState>()
    val state: LiveData<UiState> = mutableState

    init {
        viewModelScope.launch {
            logTransferringStatusObservableUseCase()
                    .flatMapLatest { status ->
                        // A failed upload becomes its result, so the observer lives on for the
                        // next one.
                        uploadLogsUseCase(status).catch { emit(Failure(it)) }
                    }
                    .catch { throwable ->
                        mutableState.postValue(UiState(isUploading = false, result = Failure(throwable)))
                    }
                    .collect { result ->
                        mutableState.postValue(UiState(isUploading = false, result = result))
                    }
        }
    }

    fun startLogUpload() {
        // Setting value directly updates the state at once, so this must run on the main thread;
        // the coroutine below uses postValue instead.
        mutableState.value = UiState(isUploading = true)

        viewModelScope.launch {
            delay(2000L)
            compositionUpdateUseCase().collect { result ->
                if (result is Success) {
                    requestLogRecordUseCase.recordLog()
                } else if (result is Failure) {
                    mutableState.postValue(UiState(isUploading = false, result = result))
                }
            }
        }
    }

    /**
     * A null result means no upload has finished yet.
     */
    data class UiState(
            val isUploading: Boolean = false,
            val result: Result<Unit>? = null
    )
}
