/*
 * Assigns case numbers to ConnectionObserveUseCase.ConnectionState ordinals, DISCONNECTED 1,
 * CONNECTED 2 and CONNECTING 3, the same numbering HomeConnectionStatusMap uses; a state not
 * listed stays 0 and matches none of the listed cases.
 */
package jp.selrovik.modelc2.profile;

import jp.selrovik.modelc2.domain.ConnectionObserveUseCase;

// Ordinal lookup table used by switches over the connection state.
public final class ProfileSwitchMap {
    public static final int[] $SwitchMap$jp$selrovik$modelc2$domain$ConnectionManager$ConnectionState = new int[ConnectionObserveUseCase.ConnectionState.values().length];

    static {
        $SwitchMap$jp$selrovik$modelc2$domain$ConnectionManager$ConnectionState[ConnectionObserveUseCase.ConnectionState.DISCONNECTED.ordinal()] = 1;
        $SwitchMap$jp$selrovik$modelc2$domain$ConnectionManager$ConnectionState[ConnectionObserveUseCase.ConnectionState.CONNECTED.ordinal()] = 2;
        $SwitchMap$jp$selrovik$modelc2$domain$ConnectionManager$ConnectionState[ConnectionObserveUseCase.ConnectionState.CONNECTING.ordinal()] = 3;
    }
}
