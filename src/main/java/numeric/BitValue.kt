package numeric

/**
 * Unsigned bits put together from frame bytes: BitValue(low).or(BitValue(high).shiftLeft(8)).
 */
@JvmInline
value class BitValue(val bits: Int) {
    /**
     * The mask keeps 0..255, so byte 0xE2 gives 226 rather than -30.
     */
    constructor(byte: Byte) : this(byte.toInt() and 0xFF)

    fun shiftLeft(count: Int): BitValue = BitValue(bits shl count)

    fun or(other: BitValue): BitValue = BitValue(bits or other.bits)
}
