/*
 * Maps each AuthenticationMode ordinal to a case number, MAINTENANCE to 1 and NORMAL to 2, while
 * any constant not assigned here keeps Java's array default of 0.
 */
package jp.selrovik.modelc2.domain;

import jp.selrovik.modelc2.top.AuthenticationMode;

// Ordinal lookup table used by switches over AuthenticationMode.
public final class AuthenticationModeMap {
    public static final int[] $SwitchMap$jp$selrovik$modelc2$top$AuthenticationMode = new int[AuthenticationMode.values().length];

    static {
        $SwitchMap$jp$selrovik$modelc2$top$AuthenticationMode[AuthenticationMode.MAINTENANCE.ordinal()] = 1;
        $SwitchMap$jp$selrovik$modelc2$top$AuthenticationMode[AuthenticationMode.NORMAL.ordinal()] = 2;
    }
}
