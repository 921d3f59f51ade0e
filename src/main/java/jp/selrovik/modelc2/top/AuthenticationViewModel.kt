/*
 * Drives an authentication screen. Password login, maintenance login and trial start each replace
 * one UiState LiveData, showing loading first and then a one-shot success or error Event. The
 * authenticated device is looked up once at construction and mapped into an AuthState. A separate
 * button flag, set only through setEnableButton, must be true before either login call, or that
 * call ends in an error.
 */
package jp.selrovik.modelc2.top

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import jp.selrovik.modelc2.adapter.Event
import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.device.Device
import jp.selrovik.modelc2.domain.AuthenticationUseCase
import jp.selrovik.modelc2.domain.EnableTrialUseCase
import jp.selrovik.modelc2.domain.GetDeviceUseCase
import jp.selrovik.modelc2.domain.MaintenanceAuthUseCase
import jp.selrovik.modelc2.top.error.ButtonDisabledError
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AuthenticationViewModel(
    private val getDeviceUseCase: GetDeviceUseCase,
    private val authenticationUseCase: AuthenticationUseCase,
    private val maintenanceAuthUseCase: MaintenanceAuthUseCase,
    private val enableTrialUseCase: EnableTrialUseCase,
) : ViewModel() {

    enum class AuthState {
        // 認証済み
        AUTHENTICATED,

        // 未認証
        UNAUTHENTICATED,

        // 認証NG
        INVALID_AUTHENTICATION,
    }

    /**
     * Starts with the button enabled and no pending events.
     */
    private val _uiState = MutableLiveData<UiState>(
        UiState(
            error = null,
            success = null,
            enableButton = true
        )
    )
    val uiState: LiveData<UiState> get() = _uiState

    /**
     * A null throwable gives a state with no error and the button enabled again.
     */
    private fun showError(throwable: Throwable?) {
        _uiState.value = UiState(
            error = throwable?.let { Event(it) },
            success = null,
            enableButton = true
        )
    }

    private fun showLoading() {
        _uiState.value = UiState(
            error = null,
            success = null,
            enableButton = false,
            isLoading = true
        )
    }

    /**
     * Success leaves the button disabled, unlike the error state.
     */
    private fun showSuccess() {
        _uiState.value = UiState(
            error = null,
            success = Event(Unit),
            enableButton = false
        )
    }

    // 認証状態からUIに必要な情報を取り出す
    val authenticationState: LiveData<AuthState>

    // 認証済み機体
    private val authenticatedDevice: MutableLiveData<Device?> = MutableLiveData()

    // ボタン活性状態
    private val enableButton: MutableLiveData<Boolean> = MutableLiveData()

    init {
        // The mapping updates whenever authenticatedDevice changes: null gives UNAUTHENTICATED and
        // any device gives AUTHENTICATED.
        authenticationState = authenticatedDevice.map {
            if (it == null) AuthState.UNAUTHENTICATED else AuthState.AUTHENTICATED
        }
        // The startup lookup uses an empty serial number.
        findAuthenticatedDevice("")
    }

    private fun findAuthenticatedDevice(serialNumber: String) {
        viewModelScope.launch {
            // Only the first emission is read, and its data may be null.
            authenticatedDevice.value = getDeviceUseCase.getDevice(serialNumber).first().data
        }
    }

    fun authenticate(serialNumber: String, password: String) {
        viewModelScope.launch {
            showLoading()

            // This flag is separate from UiState.enableButton and starts with no value. So until
            // setEnableButton(true) runs, the screen shows loading and then ButtonDisabledError.
            if (enableButton.value != true) {
                showError(ButtonDisabledError)
                return@launch
            }
            // Each emission replaces the whole UiState, so a later Failure overwrites an earlier
            // Success.
            authenticationUseCase(serialNumber, password).collect {
                when (it) {
                    is Success -> showSuccess()
                    is Failure -> showError(it.throwable)
                }
            }
        }
    }

    fun maintenanceAuth(serialNumber: String) {
        viewModelScope.launch {
            showLoading()

            if (enableButton.value != true) {
                showError(ButtonDisabledError)
                return@launch
            }
            maintenanceAuthUseCase(serialNumber).collect {
                when (it) {
                    is Success -> showSuccess()
                    is Failure -> showError(it.throwable)
                }
            }
        }
    }

    fun setEnableButton(enable: Boolean) {
        enableButton.value = enable
    }

    fun startTrial() {
        viewModelScope.launch {
            // There is no button check here, and success is shown once invoke returns.
            enableTrialUseCase.invoke()
            showSuccess()
        }
    }

    data class UiState(
        val error: Event<Throwable>?,
        val success: Event<Unit>?,
        val enableButton: Boolean,
        val isLoading: Boolean = false,
    )
}
