package app.selrovik.ble

/**
 * Why BleManager could not reach or talk to the chair; passed to BleEventListener.onError.
 */
enum class ErrorCode {
    /** No Bluetooth adapter, Bluetooth is off, or the app may not use it. */
    BLUETOOTH_UNAVAILABLE,

    /** The scan could not start (or the service uuid is not a uuid). */
    SCAN_FAILED,

    /** No chair advertised the service uuid before the scan timed out. */
    DEVICE_NOT_FOUND,

    /** The GATT connection failed or dropped before it was ready. */
    CONNECTION_FAILED,

    /** Service discovery failed or the chair lacks the service. */
    SERVICE_NOT_FOUND,

    /** The service has no NOTIFY characteristic with its 0x2902 descriptor, or nothing writable. */
    CHARACTERISTIC_NOT_FOUND,

    /** Notifications could not be enabled. */
    NOTIFICATION_FAILED,

    /** A packet was written while no connection was open. */
    NOT_CONNECTED,

    /** A packet could not be written, retries included. */
    WRITE_FAILED,
}
