/*
 * Gives each FirmwareUpdateViewModel.FirmwareUpdateStatus ordinal a case number for switch
 * statements: AVAILABLE 1, UNAVAILABLE 2, UPDATED 3, SUCCEEDED 4, PREPARING 5, UPDATING 6.
 */
package jp.selrovik.modelc2.moredetail;

// Ordinal lookup table used by switches over the firmware update status.
public final class FirmwareUpdateStatusMap {
    /**
     * Filled at class initialisation by looking each constant's ordinal up, so reordering the enum
     * moves the indices but keeps the numbers; a status not listed below reads 0.
     */
    public static final int[] $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status = new int[FirmwareUpdateViewModel.FirmwareUpdateStatus.values().length];

    static {
        $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status[FirmwareUpdateViewModel.FirmwareUpdateStatus.AVAILABLE.ordinal()] = 1;
        $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status[FirmwareUpdateViewModel.FirmwareUpdateStatus.UNAVAILABLE.ordinal()] = 2;
        $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status[FirmwareUpdateViewModel.FirmwareUpdateStatus.UPDATED.ordinal()] = 3;
        $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status[FirmwareUpdateViewModel.FirmwareUpdateStatus.SUCCEEDED.ordinal()] = 4;
        $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status[FirmwareUpdateViewModel.FirmwareUpdateStatus.PREPARING.ordinal()] = 5;
        $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status[FirmwareUpdateViewModel.FirmwareUpdateStatus.UPDATING.ordinal()] = 6;
    }
}
