/*
 * Single-method handler that receives a SelrovikDevice.FirmwareVersions value.
 */
package app.logging

interface FirmwareVersionsHandler {

	fun handle(current: SelrovikDevice.FirmwareVersions)

}
