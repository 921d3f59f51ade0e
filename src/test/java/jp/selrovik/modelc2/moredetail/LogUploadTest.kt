/*
 * Reads the chair's logs over BLE from the more detail screen and checks the upload that
 * `Phone.backend` records. The chair's replies are seen through its LOG_REQUEST commands:
 * `logRequests()` keeps each request's argument byte, and `records()` decodes the uploaded data.
 * The last test calls `UploadLogsUseCase` directly with a hand-built `LogModel`. That lets it walk
 * the use case's error results as the stored device is filled in, then compare the metadata it
 * sends.
 */
package jp.selrovik.modelc2.moredetail

import app.logging.SelrovikDevice.LogUpFlashInformation
import app.logging.model.LogConfiguration
import app.logging.model.LogEndChunk
import app.logging.model.LogRecord
import java.util.Base64
import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.data.repositories.HmiDao
import jp.selrovik.modelc2.device.Device
import jp.selrovik.modelc2.domain.LogTransferringStatusObservableUseCase.LogModel
import jp.selrovik.modelc2.domain.UploadLogsUseCase
import jp.selrovik.modelc2.stubs.BackendStub
import jp.selrovik.modelc2.stubs.ChairStub
import jp.selrovik.modelc2.stubs.Phone
import jp.selrovik.modelc2.top.AuthenticationMode
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The more detail screen's log row reads the chair's logs over BLE and uploads them. */
@RunWith(RobolectricTestRunner::class)
class LogUploadTest {
    private val phone = Phone()
    private val chair get() = phone.chair
    /**
     * The upload list lives on `Phone`'s companion, so it holds entries from earlier tests until
     * cleared.
     */
    private val uploads get() = Phone.backend.uploadedLogs

    @After
    fun tearDown() {
        stopKoin()
    }


    /** Pairs, opens more detail, taps the log row and then the dialog's OK. */
    private fun startUpload() {
        phone.pair()
        phone.menu("more_detail")
        assertTrue(phone.until(10000) { "Battery health" in phone.screen() })
        phone.tap("Log upload")
        // Cleared just before OK, so `single()` sees only the upload this tap starts.
        uploads.clear()
        phone.tap("OK")
    }

    /**
     * The MIME decoder also accepts line breaks inside the Base64 text.
     */
    private fun records(upload: BackendStub.LogUpload) = upload.body["logs"]!!.jsonArray.map {
        Base64.getMimeDecoder().decode(it.jsonObject["data"]!!.jsonPrimitive.content).toList()
    }

    /**
     * Byte 1 of each request, read unsigned so that 0xFF compares as 255.
     */
    private fun logRequests() = chair.received.filter { it.command == ChairStub.LOG_REQUEST }.map { it.bytes[1].toInt() and 0xFF }

    @Test
    fun logRowUploadsTheChairsRecords() {
        startUpload()
        assertTrue(phone.until(8000) { "The logs were uploaded." in phone.screen() })
        val upload = uploads.single()
        assertEquals(BackendStub.SAMPLE_HMI.deviceSerial, upload.deviceSerial)
        assertEquals(chair.logRecords.map { it.toList() }, records(upload))
        // With nothing lost, the read opens with argument 2 and ends with 1.
        assertEquals(listOf(2, 1), logRequests())
        val meta = upload.body["meta"]!!.jsonObject
        assertEquals(JsonPrimitive(0), meta["upload_retry_count"])
        assertEquals(JsonPrimitive("SH2100001"), meta["hmi_serial_number"])
    }

    /** A short chunk (count check) and a lost packet (sequence) are each polled again with 0xFF and counted. */
    @Test
    fun lostPacketsAreReadAgainAndCounted() {
        // Adds 17 records of 20 bytes, each filled with n + 100, so the read spans more packets.
        chair.logRecords.addAll(List(17) { n -> ByteArray(20) { (n + 100).toByte() } })
        chair.lostLogPackets += listOf(29, 2)
        startUpload()
        assertTrue(phone.until(8000) { "The logs were uploaded." in phone.screen() })
        // Each of the two losses adds one 0xFF poll, and `upload_retry_count` below counts both.
        assertEquals(listOf(2, 0xFF, 0xFF, 1, 1), logRequests())
        val upload = uploads.single()
        assertEquals(chair.logRecords.map { it.toList() }, records(upload))
        assertEquals(JsonPrimitive(2), upload.body["meta"]!!.jsonObject["upload_retry_count"])
    }

    /** A chair that stops answering is polled four times, three seconds apart; the fifth timeout fails. */
    @Test
    fun unansweredReadFailsAfterTheRetries() {
        startUpload()
        // Muted after OK, so the first request has already gone out.
        chair.mute = true
        // The 40-second wait covers four polls three seconds apart plus the final timeout.
        assertTrue(phone.until(40000) { "The logs could not be uploaded." in phone.screen() })
        assertEquals(listOf(2, 0xFF, 0xFF, 0xFF, 0xFF), logRequests())
        assertTrue(uploads.isEmpty())
    }

    @Test
    fun uploadSendsMetadataAndReportsFailures() {
        // Launched without pairing, so the DAO holds no device and the first call fails with
        // "Device not found".
        phone.launch()
        val koin = GlobalContext.get()
        val upload = koin.get<UploadLogsUseCase>()
        // The metadata check below shows where these values go: 77 becomes `flash_status`, 2 the
        // retry count, 255 the interval and 30 the packet size; the record goes up as type 5.
        val model = LogModel(
            listOf(LogRecord(5, listOf<Byte>(1, 2, 3))),
            LogConfiguration(LogUpFlashInformation(77), LogEndChunk(1, 1, 5, 3, 3), 2, 255, 30),
        )
        // Runs the flow and takes its only emission.
        fun result() = runBlocking { upload(model).single() }
        assertEquals("Device not found", (result() as Failure).throwable.message)

        // The device has a model name but no address yet, and the use case fails with its
        // serial-number message.
        val device = Device("SH2100001").apply { modelName = "MC210000001" }
        koin.get<HmiDao>().insert(device)
        assertEquals("Device serial number is rmpty", (result() as Failure).throwable.message)

        // The address now holds the backend's device serial, and maintenance mode makes `app_mode`
        // "Maintenance".
        koin.get<HmiDao>().replace("SH2100001", device.apply { address = BackendStub.SAMPLE_HMI.deviceSerial })
        runBlocking { koin.get<DeviceRepository>().setAuthenticationMode(AuthenticationMode.MAINTENANCE) }
        uploads.clear()
        assertTrue(result() is Success)
        val body = uploads.single().body
        assertEquals(listOf<Byte>(1, 2, 3), records(uploads.single()).single())
        assertEquals(JsonPrimitive(5), body["logs"]!!.jsonArray.single().jsonObject["type"])
        val meta = mapOf(
            "flash_status" to 77, "record_version" to 3, "upload_retry_count" to 2, "ble_transmission_interval" to 255,
            "ble_chunk_packet_size" to 30, "app_mode" to "Maintenance", "hmi_serial_number" to "SH2100001",
        ).mapValues { (_, v) -> if (v is Int) JsonPrimitive(v) else JsonPrimitive(v as String) }
        // Compares only the listed keys, so any other meta fields do not affect the test.
        assertEquals(meta, body["meta"]!!.jsonObject.filterKeys { it in meta })
    }
}
