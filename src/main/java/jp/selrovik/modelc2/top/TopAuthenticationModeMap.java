/*
 * Numbers AuthenticationMode ordinals for a switch as NORMAL 1 and MAINTENANCE 2, the reverse of
 * AuthenticationModeMap in the domain package; unlisted constants stay 0.
 */
package jp.selrovik.modelc2.top;

// Ordinal lookup table used by switches over AuthenticationMode.
public final class TopAuthenticationModeMap {
    public static final int[] $SwitchMap$jp$selrovik$modelc2$top$AuthenticationMode = new int[AuthenticationMode.values().length];

    static {
        $SwitchMap$jp$selrovik$modelc2$top$AuthenticationMode[AuthenticationMode.NORMAL.ordinal()] = 1;
        $SwitchMap$jp$selrovik$modelc2$top$AuthenticationMode[AuthenticationMode.MAINTENANCE.ordinal()] = 2;
    }
}
