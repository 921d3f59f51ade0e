/*
 * Checks that errors from the HTTP backend, the network, the DAO and the Realm encryption step
 * come back as Failure results or fallbacks rather than exceptions. Data sources come from the
 * Koin graph that the app starts. The two extension helpers unwrap a Failure's throwable or its
 * HTTP status. When the result is not of the expected kind, their casts throw and fail the test.
 */
package jp.selrovik.modelc2.data

import io.realm.RealmConfiguration
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import jp.selrovik.modelc2.adapter.ApiServiceProvider
import jp.selrovik.modelc2.adapter.Failure
import jp.selrovik.modelc2.adapter.RealmEncryptionHelper
import jp.selrovik.modelc2.adapter.Result
import jp.selrovik.modelc2.adapter.Success
import jp.selrovik.modelc2.data.entities.LogMetaData
import jp.selrovik.modelc2.data.repositories.DeviceLocalDataSource
import jp.selrovik.modelc2.data.repositories.DeviceRemoteDataSource
import jp.selrovik.modelc2.data.repositories.DeviceRepository
import jp.selrovik.modelc2.data.repositories.HmiDao
import jp.selrovik.modelc2.device.Device
import jp.selrovik.modelc2.stubs.BackendStub
import jp.selrovik.modelc2.stubs.Phone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class RepositoryFailureTest {
    init {
        check(Phone.apiUrl.isNotEmpty()) // the backend stand-in runs and the API setting points at it
    }

    /**
     * Resolved from GlobalContext on every call, because Koin is stopped after each test.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun Result<*>.failure(): Throwable = (this as Failure).throwable

    private fun Result<*>.status(): Int = (failure() as HttpException).code()

    /** The backend's error statuses, a non-2xx download or upload and an unreachable host are Failures. */
    @Test
    fun remoteFailuresBecomeFailures() = runBlocking {
        val remote = koin<DeviceRemoteDataSource>()
        // Every call uses serials the backend does not know, except the 401 case, which pairs
        // SH2100001 with a password the backend rejects.
        assertEquals(401, remote.authenticate("SH2100001", "135790").status())
        assertEquals(404, remote.authenticate("SH9999999", "246810").status())
        assertEquals(404, remote.findHmi("SH9999999").status())
        assertEquals(404, remote.updatePartsComposition("SH9999999", "MC1").status())
        assertEquals(404, remote.checkFirmwareUpdate("SD9999999", "01.00", "01.00", 0, 0).status())
        // Download and upload failures carry the data source's own message, checked as text.
        assertEquals("Failed to download firmware", remote.downloadFirmware(99, "A", "mb").failure().message)
        val meta = LogMetaData(0, 1, 0, bleTransmissionInterval = 0, bleChunkPacketSize = 20, hmiSerialNumber = "SH9999999")
        assertEquals("Log upload request failed", remote.uploadLogs("SD9999999", emptyList(), meta).failure().message)

        // Port 0 lets the OS pick a free port, and use{} closes the socket at once, so nothing
        // listens there and connections are refused.
        val closedPort = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("selrovik.api.url", "http://127.0.0.1:$closedPort/")
        // The property is restored in finally even if createService throws. The call afterwards
        // still fails, so the service keeps the URL it was built with.
        val unreachable = try {
            DeviceRemoteDataSource(ApiServiceProvider.createService())
        } finally {
            System.setProperty("selrovik.api.url", Phone.apiUrl)
        }
        // A refused connection arrives as an IOException, not an HttpException.
        assertTrue(unreachable.findHmi("SH2100001").failure() is IOException)
    }

    /** Missing rows and DAO errors are Failures; an update of a missing row writes nothing. */
    @Test
    fun localFailuresBecomeFailures() = runBlocking {
        val local = koin<DeviceLocalDataSource>()
        // With an empty store, lookups give IOException failures. An update of a missing row is a
        // Failure and inserts nothing.
        assertTrue(local.getDevice("SH2100001").failure() is IOException)
        assertTrue(local.getLatestDevice().failure() is IOException)
        assertTrue(local.updateDevice("SH2100001", "MC1", "SD1") is Failure)
        assertTrue(koin<HmiDao>().findAll().isEmpty())

        // Every DAO method throws IllegalStateException("broken") from error().
        val broken = object : HmiDao {
            override fun findAll(orderBy: String, descending: Boolean): List<Device> = error("broken")
            override fun findByName(deviceId: String): Device? = error("broken")
            override fun findCurrent(): Device? = error("broken")
            override fun insert(device: Device) = error("broken")
            override fun replace(deviceId: String, device: Device): Device? = error("broken")
            override fun delete(deviceId: String?): Boolean = error("broken")
        }
        val failing = DeviceLocalDataSource(broken, koin())
        // The three Result methods pass the exception's message through, while deleteDevice
        // reports false instead of throwing.
        for (result in listOf(failing.getDevice("x"), failing.getLatestDevice(), failing.saveDevice(Device("x")))) {
            assertEquals("broken", result.failure().message)
        }
        assertFalse(failing.deleteDevice("x"))
    }

    /** A refused composition update leaves the stored device; a download before any check, or one the server refuses, fails. */
    @Test
    fun repositoryPassesFailuresOn() = runBlocking {
        val repository = koin<DeviceRepository>()
        repository.saveHmi(Device("SH9999999").apply { modelName = "MC0" })
        // The server's 404 leaves the stored modelName at MC0, so a refused update does not touch
        // the local row.
        assertEquals(404, repository.updatePartsComposition("SH9999999", "MC1").status())
        assertEquals("MC0", koin<HmiDao>().findByName("SH9999999")!!.modelName)

        assertEquals(404, repository.checkFirmwareUpdate("SD9999999", "01.00", "01.00", 0, 0).status())
        // No check has succeeded yet, so there is nothing to download.
        assertEquals("Failed to download firmware", repository.downloadFirmware("A", "A").failure().message)

        assertTrue(repository.checkFirmwareUpdate(BackendStub.SAMPLE_HMI.deviceSerial, "01.00", "01.00", 0, 0) is Success)
        val firmwares = Phone.backend.firmwares.toList()
        // backend lives on Phone's companion and outlives this test, so the original firmware list
        // is put back in finally.
        Phone.backend.firmwares.replaceAll { it.copy(binaries = emptyList()) }
        try {
            assertEquals("Failed to download firmware", repository.downloadFirmware("A", "A").failure().message)
        } finally {
            Phone.backend.firmwares.clear()
            Phone.backend.firmwares += firmwares
        }
    }

    /** A copy to the encrypted file that fails keeps the old file, and the app goes on with it. */
    @Test
    fun failedEncryptionKeepsOldRealm() {
        // Text that is not a Realm file sits at the default-named path, so the copy to the
        // encrypted file fails. The helper then returns the old configuration and leaves the file
        // unchanged.
        val old = RealmConfiguration.Builder().name("modelc.realm").build()
        File(old.path).writeText("not a realm")
        val config = RealmEncryptionHelper.migrateToEncrypted(old, "k".repeat(64))
        assertEquals(old.path, config.path)
        assertEquals("not a realm", File(old.path).readText())
    }
}
