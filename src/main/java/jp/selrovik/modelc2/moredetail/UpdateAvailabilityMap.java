/*
 * Holds two identical ordinal-to-case tables for FirmwareCheckResult, UNAVAILABLE 1, AVAILABLE 2
 * and UPDATED 3, with any other constant left at 0.
 */
package jp.selrovik.modelc2.moredetail;

import jp.selrovik.modelc2.data.entities.FirmwareCheckResult;

// Ordinal lookup tables used by two separate switches over UpdateAvailability.
public final class UpdateAvailabilityMap {
    public static final int[] $SwitchMap$jp$selrovik$modelc2$data$entities$UpdateAvailability = new int[FirmwareCheckResult.values().length];
    /**
     * A blank final, so it must be assigned exactly once, which the static block does after
     * filling the first table.
     */
    public static final int[] $SwitchMap$jp$selrovik$modelc2$data$entities$UpdateAvailability$;

    static {
        FirmwareCheckResult unavailable = FirmwareCheckResult.UNAVAILABLE;
        $SwitchMap$jp$selrovik$modelc2$data$entities$UpdateAvailability[unavailable.ordinal()] = 1;
        FirmwareCheckResult available = FirmwareCheckResult.AVAILABLE;
        $SwitchMap$jp$selrovik$modelc2$data$entities$UpdateAvailability[available.ordinal()] = 2;
        FirmwareCheckResult updated = FirmwareCheckResult.UPDATED;
        $SwitchMap$jp$selrovik$modelc2$data$entities$UpdateAvailability[updated.ordinal()] = 3;
        // Allocated here instead of at the declaration and given the same three entries, so a
        // switch using either table sees the same numbers.
        $SwitchMap$jp$selrovik$modelc2$data$entities$UpdateAvailability$ = new int[FirmwareCheckResult.values().length];
        $SwitchMap$jp$selrovik$modelc2$data$entities$UpdateAvailability$[unavailable.ordinal()] = 1;
        $SwitchMap$jp$selrovik$modelc2$data$entities$UpdateAvailability$[available.ordinal()] = 2;
        $SwitchMap$jp$selrovik$modelc2$data$entities$UpdateAvailability$[updated.ordinal()] = 3;
    }
}
