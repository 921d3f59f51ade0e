/*
 * Turns device information and the distance-unit setting into the ordered rows of a detail screen,
 * and turns row clicks into one-shot events exposed as LiveData. setupContents must run first: it
 * collects the combined flows, and each emission rebuilds contentList and records the row texts in
 * itemTexts. onItemClick matches rows against itemTexts, so it does nothing until the first
 * rebuild. changeDistanceUnit edits the same shared list in place. releaseDevice disconnects and
 * then reports each deauthentication result through releaseResult.
 */
package jp.selrovik.modelc2.moredetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.selrovik.modelc2.adapter.Event
import jp.selrovik.modelc2.domain.BooleanObservableUseCase
import jp.selrovik.modelc2.domain.DeAuthenticationUseCase
import jp.selrovik.modelc2.domain.DisconnectUseCase
import jp.selrovik.modelc2.domain.GetDeviceInformationUseCase
import jp.selrovik.modelc2.domain.Logger
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class MoreDetailViewModel(private val deAuthenticationUseCase: DeAuthenticationUseCase,
                          private val readDistanceUnitUseCase: BooleanObservableUseCase,
                          private val writeDistanceUnitUseCase: Logger,
                          private val getDeviceInformationUseCase: GetDeviceInformationUseCase,
                          private val disconnectUseCase: DisconnectUseCase
) : ViewModel() {

    /**
     * Row texts from the most recent rebuild; click handling identifies a row by comparing its
     * label against these.
     */
    private var itemTexts: Map<MoreDetailItem, String>? = null

    private val mutableContents = MutableLiveData<List<MoreDetailListAdapter.Content>>().apply {
        // Starts empty so observers receive a list before any device information arrives.
        value = emptyList()
    }
    val contents: LiveData<List<MoreDetailListAdapter.Content>> = mutableContents
    /**
     * Reused for every rebuild, and each publish assigns this same list object to mutableContents.
     */
    private val contentList = mutableListOf<MoreDetailListAdapter.Content>()

    /**
     * Each row action has its own event stream, and onItemClick decides which one to post to.
     */
    private val mutableBatteryHealthWarningEvent = MutableLiveData<Event<Unit>>()
    val batteryHealthWarningEvent: LiveData<Event<Unit>> = mutableBatteryHealthWarningEvent

    private val mutableReleaseEvent = MutableLiveData<Event<Unit>>()
    val releaseEvent: LiveData<Event<Unit>> = mutableReleaseEvent

    private val mutableLogUploadEvent = MutableLiveData<Event<Unit>>()
    val logUploadEvent: LiveData<Event<Unit>> = mutableLogUploadEvent

    private val mutableFwUpdateEvent = MutableLiveData<Event<Unit>>()
    val fwUpdateEvent: LiveData<Event<Unit>> = mutableFwUpdateEvent

    private val mutablePrivacyPolicyEvent = MutableLiveData<Event<Unit>>()
    val privacyPolicyEvent: LiveData<Event<Unit>> = mutablePrivacyPolicyEvent

    private val mutableUserAgreementEvent = MutableLiveData<Event<Unit>>()
    val userAgreementEvent: LiveData<Event<Unit>> = mutableUserAgreementEvent

    /**
     * Carries every Boolean emitted by the deauthentication flow, one Event per emission.
     */
    private val mutableReleaseResult = MutableLiveData<Event<Boolean>>()
    val releaseResult: LiveData<Event<Boolean>> = mutableReleaseResult

    /**
     * getValue throws NoSuchElementException when a required text is missing, whether from items
     * or from any of the four sections; only privacy policy and user agreement are optional. Row
     * order is the unit switch, two serial numbers, then each category header followed by its
     * rows.
     */
    private fun buildContents(items: Map<MoreDetailItem, String>, sections: Map<MoreDetailSection, String>, state: MoreDetailViewState) {
        val unit = MoreDetailListAdapter.Content.SwitchItem(items.getValue(MoreDetailItem.DISTANCE_UNIT), state.isMile)

                contentList.apply {
                    // Clearing first makes repeated emissions replace the rows instead of
                    // appending to them.
                    clear()
                    add(unit)
                    // Device Information
                    add(MoreDetailListAdapter.Content.Item(items.getValue(MoreDetailItem.HMI_SERIAL_NUMBER), state.hmiSerialNumber))
                    add(MoreDetailListAdapter.Content.Item(items.getValue(MoreDetailItem.MC_SERIAL_NUMBER), state.mcSerialNumber))
                    // Battery Information
                    add(MoreDetailListAdapter.Content.Category(sections.getValue(MoreDetailSection.BATTERY_SECTION)))
                    add(MoreDetailListAdapter.Content.Item(items.getValue(MoreDetailItem.BATTERY_REMAINING), state.batteryLevel))
                    // The warning flag set here is what onItemClick checks before posting the
                    // battery health warning.
                    add(MoreDetailListAdapter.Content.Item(items.getValue(MoreDetailItem.BATTERY_HEALTH), state.batteryHealth, state.batteryHealthWarning))
                    add(MoreDetailListAdapter.Content.Item(items.getValue(MoreDetailItem.BATTERY_SERIAL_NUMBER), state.batterySerialNumber))
                    // FW Update
                    add(MoreDetailListAdapter.Content.Category(sections.getValue(MoreDetailSection.FW_UPDATE_SECTION)))
                    // Action rows show no value text.
                    add(MoreDetailListAdapter.Content.Item(items.getValue(MoreDetailItem.FW_UPDATE), ""))
                    // Log Upload
                    add(MoreDetailListAdapter.Content.Category(sections.getValue(MoreDetailSection.LOG_UPLOAD_SECTION)))
                    add(MoreDetailListAdapter.Content.Item(items.getValue(MoreDetailItem.LOG_UPLOAD), ""))
                    // Others
                    add(MoreDetailListAdapter.Content.Category(sections.getValue(MoreDetailSection.OTHERS_SECTION)))
                    add(MoreDetailListAdapter.Content.Item(items.getValue(MoreDetailItem.RELEASE), ""))
                    // Omitted when the text is absent, so the Others section holds two to four
                    // rows.
                    items[MoreDetailItem.PRIVACY_POLICY]?.let {
                        add(MoreDetailListAdapter.Content.Item(it, ""))
                    }
                    items[MoreDetailItem.USER_AGREEMENT]?.let {
                        add(MoreDetailListAdapter.Content.Item(it, ""))
                    }
                    add(MoreDetailListAdapter.Content.Item(items.getValue(MoreDetailItem.VERSION), "1.0.2"))
                }

        // Keeps a copy, so later changes to the caller's map do not alter click matching.
        itemTexts = items.toMap()
        mutableContents.value = contentList
    }

    fun setupContents(items: Map<MoreDetailItem, String>, sections: Map<MoreDetailSection, String>) {
        viewModelScope.launch {
            // combine emits only after both flows have produced a value, then on every later
            // emission of either. Each time it overwrites isMile in the device info with the
            // latest unit flag. Calling setupContents again starts a second collector.
            combine(getDeviceInformationUseCase.getDeviceInformation(),readDistanceUnitUseCase.observe()) { info, isMile ->
                info.copy(isMile = isMile)
            }.collect {
                buildContents(items, sections, it)
            }
        }
    }

    /**
     * The matching row is found by equality with the passed item, and its isChecked is set in
     * place before the list is republished.
     */
    fun changeDistanceUnit(switchItem: MoreDetailListAdapter.Content.SwitchItem, isMile: Boolean) {
        viewModelScope.launch {
            writeDistanceUnitUseCase.setIsMile(isMile)
            val checkedItem = contentList.firstOrNull {
                it == switchItem
            } as? MoreDetailListAdapter.Content.SwitchItem
            checkedItem?.isChecked = isMile
            mutableContents.value = contentList
        }
    }

    /**
     * The battery-health check sits outside the else-if chain, so it runs independently of the
     * other label matches.
     */
    fun onItemClick(item: MoreDetailListAdapter.Content.Item) {
        itemTexts?.let {
            if (item.isWarning && item.label == it.getValue(MoreDetailItem.BATTERY_HEALTH)) {
                mutableBatteryHealthWarningEvent.postValue(Event(Unit))
            }
            if (item.label == it.getValue(MoreDetailItem.RELEASE)) {
                mutableReleaseEvent.postValue(Event(Unit))
            } else if (item.label == it.getValue(MoreDetailItem.LOG_UPLOAD)) {
                mutableLogUploadEvent.postValue(Event(Unit))
            } else if (item.label == it.getValue(MoreDetailItem.FW_UPDATE)) {
                mutableFwUpdateEvent.postValue(Event(Unit))
            } else if (item.label == it[MoreDetailItem.PRIVACY_POLICY]) {
                mutablePrivacyPolicyEvent.postValue(Event(Unit))
            } else if (item.label == it[MoreDetailItem.USER_AGREEMENT]) {
                mutableUserAgreementEvent.postValue(Event(Unit))
            }
        }
    }

    /**
     * Disconnection completes before the deauthentication flow is invoked and collected.
     */
    fun releaseDevice() {
        viewModelScope.launch {
            disconnectUseCase.disconnect()
            deAuthenticationUseCase().collect {
                mutableReleaseResult.value = Event(it)
            }
        }
    }
}
