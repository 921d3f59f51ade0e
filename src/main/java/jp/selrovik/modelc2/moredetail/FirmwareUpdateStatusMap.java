package jp.selrovik.modelc2.moredetail;

// Ordinal lookup table used by switches over the firmware update status.
public final class FirmwareUpdateStatusMap {
    /**
     * One slot per Status ordinal; unlisted statuses read 0, the default branch.
     */
    public static final int[] $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status = new int[FirmwareUpdate.Status.values().length];

    static {
        // All six statuses get distinct numbers 1 to 6, so every listed status reaches a specific
        // case.
        $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status[FirmwareUpdate.Status.AVAILABLE.ordinal()] = 1;
        $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status[FirmwareUpdate.Status.UNAVAILABLE.ordinal()] = 2;
        $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status[FirmwareUpdate.Status.UPDATED.ordinal()] = 3;
        $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status[FirmwareUpdate.Status.SUCCEEDED.ordinal()] = 4;
        $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status[FirmwareUpdate.Status.PREPARING.ordinal()] = 5;
        $SwitchMap$jp$selrovik$modelc2$moredetail$FirmwareUpdate$Status[FirmwareUpdate.Status.UPDATING.ordinal()] = 6;
    }
}
