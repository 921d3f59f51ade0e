/*
 * A stand-in for the app's backend (the service behind SELROVIKDeviceApi), which can't be had
 * here. A small HTTP server on 127.0.0.1 that serves the six endpoints from its own tables: HMIs
 * with passcodes, parts compositions, firmware records with binaries and a version check, and the
 * log uploads. Run it, point ApiServiceProvider's base URL at start()'s answer, and inspect the
 * tables afterwards.
 */
package jp.selrovik.modelc2.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class BackendStub(
    /** The X-API-KEY the app's AuthHeaderInterceptor sends; null accepts any. */
    private val apiKey: String? = "YOUR_API_KEY",
) {
    /** A registered HMI. blePassword is the chair's auth key as a decimal Long (Device.rawId). */
    data class Hmi(
        val serialNumber: String,
        val passcode: String,
        val bleUuid: String,
        val blePassword: String,
        val deviceSerial: String,
        @Volatile var mcSerial: String?,
    )

    /** One binary of a firmware: the bank side ("A"/"B") and the part type ("mb" main body, "su" start-up). */
    class FirmwareBinary(val side: String, val type: String, val bytes: ByteArray) {
        val crc: String get() = "%04X".format(crc16(bytes))
    }

    /** A firmware release for one target ("HMI" or "MC"), version as the chair reports it ("01.02"). */
    data class Firmware(val id: Int, val target: String, val version: String, val binaries: List<FirmwareBinary>)

    data class Composition(val hmiSerialNumber: String, val mcSerialNumber: String)
    data class LogUpload(val deviceSerial: String, val body: JsonObject)

    val hmis: MutableList<Hmi> = Collections.synchronizedList(mutableListOf(SAMPLE_HMI.copy()))
    val firmwares: MutableList<Firmware> = Collections.synchronizedList(
        mutableListOf(sampleFirmware(1, "HMI", "01.01"), sampleFirmware(2, "MC", "01.01"))
    )
    val compositions: MutableList<Composition> = Collections.synchronizedList(mutableListOf())
    val uploadedLogs: MutableList<LogUpload> = Collections.synchronizedList(mutableListOf())
    /** The bodies of POST devices/{serial}/firmware-update, in order. */
    val firmwareChecks: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    private var server: HttpServer? = null

    fun addHmi(hmi: Hmi) { hmis += hmi }

    /** Starts on a free port and returns the base URL, e.g. "http://127.0.0.1:40123/". */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private class Status(val code: Int, message: String) : Exception(message)

    private fun handle(ex: HttpExchange) {
        try {
            if (apiKey != null && ex.requestHeaders.getFirst("X-API-KEY") != apiKey) {
                throw Status(403, "bad api key")
            }
            route(ex)
        } catch (e: Status) {
            send(ex, e.code, buildJsonObject { put("message", e.message) })
        } catch (e: Exception) {
            send(ex, 400, buildJsonObject { put("message", e.toString()) })
        }
    }

    // Retrofit resolves hmis/... against the base URL's path and /devices, /firmwares from the root,
    // so the hmis routes match at the end of any path.
    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path
        val method = ex.requestMethod
        fun match(re: String) = Regex(re).find(path)?.groupValues
        when {
            method == "POST" && match("/hmis/authenticate$") != null -> {
                val req = body(ex)
                val hmi = findHmi(req.str("serial_number"))
                if (hmi.passcode != req.str("passcode")) throw Status(401, "wrong passcode")
                send(ex, 200, entity(hmi))
            }
            method == "GET" && match("/hmis/([^/]+)$") != null ->
                send(ex, 200, entity(findHmi(match("/hmis/([^/]+)$")!![1])))
            method == "PUT" && path == "/devices/update-parts-composition" -> {
                val req = body(ex)
                val hmi = findHmi(req.str("hmi_serial_number"))
                val mc = req.str("mc_serial_number")
                hmi.mcSerial = mc
                compositions += Composition(hmi.serialNumber, mc)
                send(ex, 200, buildJsonObject { put("device", hmi.deviceSerial) })
            }
            method == "POST" && match("^/devices/([^/]+)/firmware-update$") != null -> {
                findDevice(match("^/devices/([^/]+)/firmware-update$")!![1])
                val req = body(ex)
                firmwareChecks += req
                send(ex, 200, check(req.str("hmi_firmware_version"), req.str("mc_firmware_version")))
            }
            method == "GET" && match("^/firmwares/(\\d+)/download$") != null -> {
                val id = match("^/firmwares/(\\d+)/download$")!![1].toInt()
                val q = query(ex)
                val fw = firmwares.toList().find { it.id == id } ?: throw Status(404, "unknown firmware $id")
                val bin = fw.binaries.find { it.side == q["side"] && it.type == q["type"] }
                    ?: throw Status(404, "no binary side=${q["side"]} type=${q["type"]}")
                send(ex, 200, bin.bytes, "application/octet-stream")
            }
            method == "POST" && match("^/devices/([^/]+)/logs$") != null -> {
                val device = findDevice(match("^/devices/([^/]+)/logs$")!![1])
                val req = body(ex)
                if (req["logs"] == null || req["meta"] == null) throw Status(400, "logs and meta required")
                uploadedLogs += LogUpload(device.deviceSerial, req)
                ex.sendResponseHeaders(201, -1)
            }
            else -> throw Status(404, "no route $method $path")
        }
    }

    /**
     * AVAILABLE (0) when a record is newer than the version sent for its target, UPDATED (1) when
     * the chair runs the newest of each, UNAVAILABLE (-1) when there is no record for a target.
     * Both infos go back whenever they exist, as the app downloads from both.
     */
    private fun check(hmiVersion: String, mcVersion: String): JsonObject {
        val hmiFw = latest("HMI")
        val mcFw = latest("MC")
        val status = when {
            hmiFw == null || mcFw == null -> -1
            versionOf(hmiFw.version) > versionOf(hmiVersion) || versionOf(mcFw.version) > versionOf(mcVersion) -> 0
            else -> 1
        }
        return buildJsonObject {
            put("status", status)
            put("hmi_firmware", hmiFw?.let(::info) ?: JsonNull)
            put("mc_firmware", mcFw?.let(::info) ?: JsonNull)
        }
    }

    private fun latest(target: String) =
        firmwares.toList().filter { it.target == target }.maxByOrNull { versionOf(it.version) }

    private fun info(fw: Firmware): JsonObject = buildJsonObject {
        put("id", fw.id)
        put("version", fw.version)
        put("target", fw.target)
        put("files", buildJsonArray {
            fw.binaries.forEach { b ->
                add(buildJsonObject { put("side", b.side); put("type", b.type); put("crc", b.crc) })
            }
        })
    }

    private fun entity(hmi: Hmi): JsonObject = buildJsonObject {
        put("device", buildJsonObject { put("serial_number", hmi.deviceSerial) })
        put("hmi", buildJsonObject {
            put("ble", buildJsonObject { put("password", hmi.blePassword); put("uuid", hmi.bleUuid) })
            put("ble_uuid", hmi.bleUuid)
        })
        put("mc", buildJsonObject { put("serial_number", hmi.mcSerial) })
    }

    private fun findHmi(serial: String) =
        hmis.toList().find { it.serialNumber == serial } ?: throw Status(404, "unknown HMI $serial")

    private fun findDevice(serial: String) =
        hmis.toList().find { it.deviceSerial == serial } ?: throw Status(404, "unknown device $serial")

    private fun body(ex: HttpExchange): JsonObject =
        Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject

    private fun JsonObject.str(key: String): String =
        this[key]?.jsonPrimitive?.content ?: throw Status(400, "$key required")

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.query ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }

    private fun send(ex: HttpExchange, code: Int, json: JsonObject) =
        send(ex, code, json.toString().toByteArray(), "application/json")

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        /** 0x1A2B3C4D5E6F7081: both 32-bit halves non-zero, so either byte order gives a real key. */
        val SAMPLE_HMI = Hmi(
            serialNumber = "SH2100001",
            passcode = "246810",
            bleUuid = "5a1e0001-7c3b-4d2e-9f10-3c6a8b2d4e01",
            blePassword = "1885667171979194497",
            deviceSerial = "SD2100001",
            mcSerial = "MC2100001",
        )

        /** "01.02" -> 0x0102, the raw form the chair reports; unparsable parts count as 0. */
        fun versionOf(text: String): Int =
            text.split('.').let { (it[0].toIntOrNull() ?: 0) * 256 + (it.getOrNull(1)?.toIntOrNull() ?: 0) }

        /** A record with a main-body binary of 1000 bytes for each bank side. */
        fun sampleFirmware(id: Int, target: String, version: String) = Firmware(
            id, target, version,
            listOf("A", "B").map { side ->
                FirmwareBinary(side, "mb", ByteArray(1000) { (it * 7 + id * 31 + side[0].code).toByte() })
            }
        )

        /** CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF). */
        fun crc16(bytes: ByteArray): Int {
            var crc = 0xFFFF
            for (b in bytes) {
                crc = crc xor ((b.toInt() and 0xFF) shl 8)
                repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
                crc = crc and 0xFFFF
            }
            return crc
        }
    }
}
