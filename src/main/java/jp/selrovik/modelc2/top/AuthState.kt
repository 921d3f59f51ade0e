package jp.selrovik.modelc2.top

/**
 * Why a pairing attempt failed; carried as the throwable of a failed Result.
 */
sealed class AuthState(message: String) : Exception(message) {
    /** Blank or wrong serial number or password. */
    object Denied : AuthState("The serial number or password is incorrect.")

    /** A device with this serial number is already paired. */
    object Pending : AuthState("This device is already paired.")

    /** The backend does not know the device, or could not be reached. */
    object Unregistered : AuthState("This device is not registered.")
}
