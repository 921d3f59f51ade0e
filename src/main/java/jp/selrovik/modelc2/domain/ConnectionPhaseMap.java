package jp.selrovik.modelc2.domain;

import app.selrovik.ble.BleManager.ConnectionPhase;

// Ordinal lookup table used by switches over the library's connection phase enum.
public final class ConnectionPhaseMap {
    /**
     * Sized from the enum so every ordinal is a valid index; only two phases receive nonzero case
     * numbers.
     */
    public static final int[] $SwitchMap$app$selrovik$ble$BleManager$ConnectionPhase = new int[ConnectionPhase.values().length];

    static {
        // Any phase other than these two reads 0 and falls to the default branch.
        $SwitchMap$app$selrovik$ble$BleManager$ConnectionPhase[ConnectionPhase.CONNECTING.ordinal()] = 1;
        $SwitchMap$app$selrovik$ble$BleManager$ConnectionPhase[ConnectionPhase.CONNECTED.ordinal()] = 2;
    }
}
