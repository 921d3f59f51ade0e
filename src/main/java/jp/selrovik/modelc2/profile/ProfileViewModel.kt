/*
 * Builds a list of profile modes once, using the first distance-unit value, and exposes it with
 * loading, maintenance and selection state as LiveData. The mode numbers reported by the profile
 * observer and by each apply request both go through updateProfileSelection, which marks exactly
 * one matching entry as checked. A maintenance authentication mode sets a lasting flag and posts a
 * one-shot event.
 */
package jp.selrovik.modelc2.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.selrovik.modelc2.adapter.Event
import jp.selrovik.modelc2.device.ProfileMode
import jp.selrovik.modelc2.device.ProfileModes
import jp.selrovik.modelc2.domain.ApplyProfileUseCase
import jp.selrovik.modelc2.domain.AuthenticationModeUseCase
import jp.selrovik.modelc2.domain.BooleanObservableUseCase
import jp.selrovik.modelc2.domain.ProfileObservableUseCase
import jp.selrovik.modelc2.top.AuthenticationMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each constructor argument supplies a flow or action; all collection runs in viewModelScope, so
 * it stops when the view model is cleared.
 */
class ProfileViewModel(
    private val readAppModeUseCase: AuthenticationModeUseCase,
    private val readDistanceUnitUseCase: BooleanObservableUseCase,
    private val applyProfileUseCase: ApplyProfileUseCase,
    private val profileObservableUseCase: ProfileObservableUseCase
) : ViewModel() {

    private val _profileModeList = MutableLiveData<List<ProfileMode>>(emptyList())
    val profileModeList: LiveData<List<ProfileMode>> = _profileModeList
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading
    private val _maintenance = MutableLiveData(false)
    val maintenance: LiveData<Boolean> = _maintenance
    private val _profileSelected = MutableLiveData<Event<ProfileMode>>()
    val profileSelected: LiveData<Event<ProfileMode>> = _profileSelected
    private val _maintenanceEvent = MutableLiveData<Event<Unit>>()
    val maintenanceEvent: LiveData<Event<Unit>> = _maintenanceEvent

    init {
        viewModelScope.launch {
            readAppModeUseCase.observe().collect {
                // Only MAINTENANCE reacts; no other mode clears the flag once it is set.
                if (it == AuthenticationMode.MAINTENANCE) {
                    _maintenance.postValue(true)
                    _maintenanceEvent.postValue(Event(Unit))
                }
            }
        }
        viewModelScope.launch {
            _loading.postValue(true)
            // Only the first emitted unit is used, so later unit changes do not rebuild the list.
            val distanceUnit = readDistanceUnitUseCase.observe().first()
            val profiles = withContext(Dispatchers.IO) {
                ProfileModes(distanceUnit).profileModes
            }
            // Set at once on the main thread, so a selection that follows reads this list.
            _profileModeList.value = profiles
            _loading.postValue(false)

            // The observer runs only after the list is set. Because of this, a mode number always
            // finds the list present. With duplicate mode numbers, the last entry with that number
            // wins.
            profileObservableUseCase.observe().collect { modeNum ->
                profiles
                    .lastOrNull { it.modeNum == modeNum }
                    ?.also { updateProfileSelection(it) }
            }
        }
    }

    private fun updateProfileSelection(profile: ProfileMode) {
        // Entries are matched whatever their checked state. If the profile is not in the list, the
        // index is -1 and every entry ends up unchecked.
        val list = _profileModeList.value ?: return
        val index = list.indexOfFirst { it.copy(isChecked = profile.isChecked) == profile }
        // For example, with entries A(mode 1) and B(mode 2) and profile B, the index is 1: A ends
        // up unchecked and B checked.
        _profileModeList.value = list.mapIndexed { i, p -> p.copy(isChecked = (i == index)) }
    }

    fun applyProfile(profile: ProfileMode) {
        // Loading is cleared when the apply flow emits a mode number or ends at its time limit.
        _loading.postValue(true)
        applyProfileUseCase.applyProfile(profile)
            .onEach { newModeNum ->
                _profileModeList.value.orEmpty()
                    .lastOrNull { it.modeNum == newModeNum }
                    ?.also { updateProfileSelection(it) }
                _loading.postValue(false)
            }
            .onCompletion { _loading.postValue(false) }.launchIn(viewModelScope)
    }

    fun selectProfile(profile: ProfileMode) {
        // Assigned with value, so callers must be on the main thread.
        _profileSelected.value = Event(profile)
    }
}
