/*
 * Forwards connect, disconnect and the version update to domain use cases. Two collectors started
 * at construction copy the connection state into stateLiveData and turn each true first-launch
 * value into an Event on eventsLiveData. Both stop when viewModelScope is cleared.
 */
package jp.selrovik.modelc2.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import jp.selrovik.modelc2.adapter.Event
import jp.selrovik.modelc2.domain.ConnectUseCase
import jp.selrovik.modelc2.domain.ConnectionObserveUseCase
import jp.selrovik.modelc2.domain.DisconnectUseCase
import jp.selrovik.modelc2.domain.GetIsFirstLaunchedUseCase
import jp.selrovik.modelc2.domain.UpdateAppVersionUseCase

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MainViewModel(
    private val connectUseCase: ConnectUseCase,
    private val disconnectUseCase: DisconnectUseCase,
    private val connectionObserveUseCase: ConnectionObserveUseCase,
    private val getIsFirstLaunchedUseCase: GetIsFirstLaunchedUseCase,
    private val updateAppVersionUseCase: UpdateAppVersionUseCase
) : ViewModel() {

    private val state = MutableLiveData<ConnectionObserveUseCase.ConnectionState>()
    val stateLiveData: LiveData<ConnectionObserveUseCase.ConnectionState> = state

    init {
        viewModelScope.launch {
            connectionObserveUseCase().collect {
                // viewModelScope runs on the main dispatcher, which allows setting value directly.
                state.value = it
            }
        }
    }

    private val events = MutableLiveData<Event<Unit>>()
    val eventsLiveData: LiveData<Event<Unit>> = events

    /**
     * events is declared above this block because the collector may run as soon as it is launched;
     * an earlier emission would hit a field not yet assigned.
     */
    init {
        viewModelScope.launch {
            getIsFirstLaunchedUseCase.observeFirstLaunch().collect {
                if (it) {
                    events.value = Event(Unit)
                }
            }
        }
    }

    fun acceptPolicy() {
        viewModelScope.launch {
            updateAppVersionUseCase()
        }
    }

    fun connect() {
        // Each call starts its own coroutine, so repeated connects can overlap.
        viewModelScope.launch {
            connectUseCase()
        }
    }

    /**
     * Runs synchronously, unlike connect, so it completes inside onStop, before the activity
     * is stopped.
     */
    fun disconnect() {
        disconnectUseCase.disconnect()
    }
}
