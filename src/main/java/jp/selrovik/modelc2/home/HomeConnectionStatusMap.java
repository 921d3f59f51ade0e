/*
 * Translates ConnectionState ordinals into case numbers for a switch: DISCONNECTED is 1, CONNECTED
 * 2 and CONNECTING 3.
 */
package jp.selrovik.modelc2.home;

import jp.selrovik.modelc2.domain.ConnectionObserveUseCase;

// Ordinal lookup table used by switches over the connection state.
public final class HomeConnectionStatusMap {
    /**
     * Sized from values() so every ordinal is a valid index; a state not assigned below reads 0,
     * which matches none of the listed cases.
     */
    public static final int[] $SwitchMap$jp$selrovik$modelc2$domain$ConnectionObserveUseCase$ConnectionState = new int[ConnectionObserveUseCase.ConnectionState.values().length];

    static {
        $SwitchMap$jp$selrovik$modelc2$domain$ConnectionObserveUseCase$ConnectionState[ConnectionObserveUseCase.ConnectionState.DISCONNECTED.ordinal()] = 1;
        $SwitchMap$jp$selrovik$modelc2$domain$ConnectionObserveUseCase$ConnectionState[ConnectionObserveUseCase.ConnectionState.CONNECTED.ordinal()] = 2;
        $SwitchMap$jp$selrovik$modelc2$domain$ConnectionObserveUseCase$ConnectionState[ConnectionObserveUseCase.ConnectionState.CONNECTING.ordinal()] = 3;
    }
}
