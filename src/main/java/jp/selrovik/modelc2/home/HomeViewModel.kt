/*
 * Keeps one HomeViewState in a MutableStateFlow and exposes it as LiveData, fed by collectors that
 * init launches in viewModelScope for app mode, distance unit, serial-number-driven composition
 * updates and device status. Every write goes through setState, whose mutex serializes the
 * read-modify-write so concurrent collectors don't overwrite each other's fields. Connect and lock
 * commands are fire-and-forget coroutines. Status requests run on a separate Timer thread between
 * startPolling and stopPolling, and onCleared stops that timer.
 */
package jp.selrovik.modelc2.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import java.util.Timer
import java.util.TimerTask
import jp.selrovik.modelc2.adapter.scale
import jp.selrovik.modelc2.domain.AuthenticationModeUseCase
import jp.selrovik.modelc2.domain.BooleanObservableUseCase
import jp.selrovik.modelc2.domain.CompositionUpdateUseCase
import jp.selrovik.modelc2.domain.ConnectUseCase
import jp.selrovik.modelc2.domain.GetMcSerialNumberUseCase
import jp.selrovik.modelc2.domain.LockUseCase
import jp.selrovik.modelc2.domain.StatusObservableUseCase
import jp.selrovik.modelc2.domain.SelrovikInitUseCase
import jp.selrovik.modelc2.top.AuthenticationMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class HomeViewModel(
    private val connectUseCase: ConnectUseCase,
    private val requestStatusUseCase: SelrovikInitUseCase,
    private val lockUseCase: LockUseCase,
    private val statusObservableUseCase: StatusObservableUseCase,
    private val readAppModeUseCase: AuthenticationModeUseCase,
    private val readDistanceUnitUseCase: BooleanObservableUseCase,
    private val getMcSerialNumberUseCase: GetMcSerialNumberUseCase,
    private val compositionUpdateUseCase: CompositionUpdateUseCase,
) : ViewModel() {

    private val stateFlow = MutableStateFlow(HomeViewState())
    private val stateMutex = Mutex()

    /**
     * Each read of this getter calls asLiveData again and so returns a new LiveData instance.
     */
    val state: LiveData<HomeViewState>
        get() = stateFlow.asLiveData()

    /**
     * Non-null only while polling. Timer(false) makes a non-daemon thread, so it must be cancelled
     * explicitly.
     */
    private var refreshTimer: Timer? = null

    fun connect() {
        viewModelScope.launch {
            connectUseCase()
        }
    }

    fun lock() {
        viewModelScope.launch {
            lockUseCase(true)
        }
    }

    fun unlock() {
        viewModelScope.launch {
            lockUseCase(false)
        }
    }

    /**
     * Both the read and the write of stateFlow.value happen under the lock, so two reducers
     * running at once cannot drop each other's changes.
     */
    internal suspend fun setState(reducer: HomeViewState.() -> HomeViewState) =
        stateMutex.withLock {
            stateFlow.value = stateFlow.value.reducer()
        }

    init {
        viewModelScope.launch {
            // Any mode other than MAINTENANCE, not only one specific mode, sets isMaintenance to
            // false.
            readAppModeUseCase.observe().collect { mode ->
                if (mode == AuthenticationMode.MAINTENANCE) {
                    setState {
                        copy(isMaintenance = true)
                    }
                } else {
                    setState {
                        copy(isMaintenance = false)
                    }
                }
            }
        }
        viewModelScope.launch {
            readDistanceUnitUseCase.observe().collect { useMile ->
                setState {
                    copy(isMile = useMile)
                }
            }
        }

        // Run the composition update for the latest serial number, dropping the previous one
        viewModelScope.launch {
            // collect() with no action only keeps the flow running, and emitted values are
            // discarded.
            getMcSerialNumberUseCase.observeSerialNumber().flatMapLatest {
                compositionUpdateUseCase.invoke(it)
            }.collect()
        }

        viewModelScope.launch {
            statusObservableUseCase.observe().collect {
                // isMile is read when each status arrives, so switching units does not reconvert
                // the shown distances until the next status emission.
                val stateIsMile = stateFlow.value.isMile
                val (odo, travelableDistance) = if (stateIsMile) {
                    Pair(
                        scale(it.odo),
                        scale(it.travelableDistance),
                    )
                } else {
                    Pair(
                        it.odo,
                        it.travelableDistance,
                    )
                }

                setState {
                    // String.format uses the default locale and rounds to one decimal, so 12.34
                    // becomes "12.3", or "12,3" in locales with a comma separator.
                    copy(
                        odo = String.format("%.1f", odo),
                        locked = it.locked,
                        batteryLevel = it.batteryLevel,
                        travelableDistance = String.format("%.1f", travelableDistance),
                        lastUpdateAt = it.lastUpdateAt,
                    )
                }
            }
        }
    }

    // Requests the status after 1 s and then every 5 s
    fun startPolling() {
        // Cancelling any existing timer first means repeated startPolling calls leave one timer
        // running, not several.
        refreshTimer?.cancel()
        refreshTimer?.purge()
        refreshTimer = Timer(false).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer's background thread, not on the main thread or in
                    // viewModelScope.
                    requestStatusUseCase.initialize()
                }
            }, 1000L, 5000L)
        }
    }

    fun stopPolling() {
        refreshTimer?.cancel()
        refreshTimer?.purge()
        refreshTimer = null
    }

    override fun onCleared() {
        super.onCleared()
        // Without this, the non-daemon timer would keep requesting status after the view model is
        // gone.
        stopPolling()
    }
}
