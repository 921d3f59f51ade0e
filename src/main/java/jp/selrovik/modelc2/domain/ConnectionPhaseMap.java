package jp.selrovik.modelc2.domain;

// Ordinal lookup table used by switches over the library's connection phase enum.
public final class ConnectionPhaseMap {
    /**
     * Sized from the enum so every ordinal is a valid index; only two phases receive nonzero case
     * numbers.
     */
    public static final int[] $SwitchMap$k$a$a$a$a$b = new int[k.a.a.a.a.b.values().length];

    static {
        // Any phase other than these two reads 0 and falls to the default branch.
        $SwitchMap$k$a$a$a$a$b[k.a.a.a.a.b.CONNECTING.ordinal()] = 1;
        $SwitchMap$k$a$a$a$a$b[k.a.a.a.a.b.CONNECTED.ordinal()] = 2;
    }
}
