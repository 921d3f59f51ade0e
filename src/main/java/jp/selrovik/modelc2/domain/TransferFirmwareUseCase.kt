/*
 * Downloads firmware for the banks that are not currently active and hands it to the device's
 * firmware controller. It reads each controller's active bank code from the device versions and
 * flips it to the other bank's label. It requests images for those labels and maps the returned
 * entries into segments. It then starts the controller. It returns false when the versions or the
 * downloaded data are missing, or when there is no controller, and true otherwise.
 */
package jp.selrovik.modelc2.domain

import app.logging.SelrovikDevice
import app.logging.SelrovikDevice.FirmwareVersions
import app.selrovik.ble.SelrovikController.Segment
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ファームウェアデータ転送ユースケース
 */
class TransferFirmwareUseCase(
    private val selrovik: SelrovikDevice,
    private val repository: DeviceRepository
) {

    /**
     * ファームウェアデータを転送する
     * @return 転送結果
     */
    suspend fun transferFirmware(): Boolean {
        return withContext(Dispatchers.IO) {
            // Without reported versions, nothing is downloaded and the result is false.
            val version: FirmwareVersions = selrovik.firmwareVersions ?: return@withContext false
            // 現在使われているバンクの反対を取得
            val updateHmiFw = FirmwareBank.fromCode(version.hmiControllerSide).opposite()
                .label // "A" or "B"
            // The motor controller side is flipped the same way, e.g. code 10 gives A, and its
            // opposite gives "B".
            val updateMcFw =
                FirmwareBank.fromCode(version.motorController24TSide).opposite()
                    .label // "A" or "B"

            // 検索
            val result =
                repository.downloadFirmware(updateHmiFw, updateMcFw)

            // Any value other than "mb", including unexpected ones, maps to StartUp.
            fun parseSlot(s: String): Segment.Slot =
                if (s == "mb") Segment.Slot.MainBody else Segment.Slot.StartUp

            // Function to parse the type from a string
            fun parseType(s: String): Segment.Type =
                if (s == "HMI") Segment.Type.HMI else Segment.Type.MotorController

            // A download whose data is null ends the transfer with false before the controller is
            // touched.
            val entries = result.data
            if (entries == null) {
                return@withContext false
            } else {
                // With no command handler the segments are skipped, and the method returns false.
                selrovik.firmwareController?.let { handler ->
                    handler.segments =
                        entries.map { entry ->
                            Segment(
                                target = parseType(entry.type),
                                kind = parseSlot(entry.parts),
                                data = entry.data,
                                // Assumes entry.crc is a hex string
                                checksum = entry.crc.toInt(16) and 0xFFFF
                            )
                        }
                }

            }

            // スレッド開始
            selrovik.firmwareController?.start()

            // The result only reflects whether a controller exists, not whether the transfer
            // itself succeeded.
            selrovik.firmwareController != null
        }
    }

    /**
     * ファームウェアバンク定義
     */
    enum class FirmwareBank(val code: Int, val label: String) {
        A(10, "A") {
            override fun opposite() = B
        },
        B(11, "B") {
            override fun opposite() = A
        };

        /**
         * Each constant overrides opposite, so A and B always map to each other.
         */
        abstract fun opposite(): FirmwareBank
        companion object {
            /**
             * An unknown code falls back to A, whose opposite is B.
             */
            fun fromCode(code: Int) = values().find { it.code == code } ?: A
        }
    }

}
