// Stand-in for DLNA media renderers on the network (devices, not rebuilt here), for the example
// and the tests. It answers SSDP M-SEARCH on a UDP port of this machine, serves each device's
// description XML over HTTP on loopback, and answers the AVTransport and RenderingControl SOAP
// actions from a state that those actions change. Built on the JDK's HTTP server and sockets.
package dlna.renderer

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.StringReader
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

class RendererStandIn(
    private val host: String = "127.0.0.1",
    private val ssdpPort: Int = 1900,
    private val durationSec: Double = 120.0,
) : AutoCloseable {
    /** One device: a renderer with both services, or a plain root device with none. */
    class Device(
        val path: String,
        val friendlyName: String,
        val manufacturer: String,
        val modelName: String,
        val renderer: Boolean = true,
        val relativeUrls: Boolean = false,
        val seekUnits: Set<String> = setOf("REL_TIME", "ABS_TIME"),
    ) {
        var transportState = "NO_MEDIA_PRESENT"
        var uri = ""
        var title = ""
        var volume = 50
        var muted = false
        private var positionSec = 0.0
        private var playingSince = 0L

        val type get() = if (renderer) "urn:schemas-upnp-org:device:MediaRenderer:1" else "upnp:rootdevice"

        /** The position moves on while PLAYING; at the duration the renderer stops by itself. */
        fun position(durationSec: Double): Double {
            if (transportState == "PLAYING") {
                val now = System.nanoTime()
                positionSec += (now - playingSince) / 1e9
                playingSince = now
                if (positionSec >= durationSec) {
                    positionSec = durationSec
                    transportState = "STOPPED"
                }
            }
            return positionSec
        }

        fun setPosition(value: Double) {
            positionSec = value
            playingSince = System.nanoTime()
        }
    }

    val devices = listOf(
        Device("tv", "Living Room TV", "Stand-in Devices", "Renderer A", seekUnits = setOf("REL_TIME")),
        Device("speaker", "Kitchen Speaker", "Stand-in Devices", "Renderer B", relativeUrls = true, seekUnits = setOf("ABS_TIME")),
        Device("storage", "Network Storage", "Stand-in Devices", "Storage C", renderer = false),
    )

    private val http: HttpServer = HttpServer.create(InetSocketAddress(host, 0), 0)
    private val ssdp = DatagramSocket(null)
    @Volatile private var running = true
    /** M-SEARCH requests received, for the tests. */
    @Volatile var searches = 0

    val baseUrl get() = "http://$host:${http.address.port}"

    fun locationOf(device: Device) = "$baseUrl/${device.path}/description.xml"

    init {
        http.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        http.start()
        ssdp.reuseAddress = true
        ssdp.bind(InetSocketAddress(host, ssdpPort))
        Thread({ answerSearches() }, "renderer-stand-in-ssdp").apply { isDaemon = true }.start()
    }

    private fun answerSearches() {
        val buffer = ByteArray(2048)
        while (running) {
            val packet = DatagramPacket(buffer, buffer.size)
            try {
                ssdp.receive(packet)
            } catch (e: Exception) {
                break
            }
            val message = String(packet.data, 0, packet.length, Charsets.UTF_8)
            if (!message.startsWith("M-SEARCH")) continue
            searches++
            val st = Regex("(?im)^ST:\\s*(.+?)\\s*$").find(message)?.groupValues?.get(1) ?: continue
            for (device in devices) {
                // Only ssdp:all, upnp:rootdevice and the device type get answers here, one reply
                // per device. A UPnP device also answers searches for its uuid and for its service
                // types, which get no reply from this stub.
                if (st != "ssdp:all" && st != "upnp:rootdevice" && st != device.type) continue
                val replyType = if (st == "ssdp:all") device.type else st
                val reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n" +
                    "LOCATION: ${locationOf(device)}\r\nST: $replyType\r\n" +
                    "USN: uuid:stand-in-${device.path}::$replyType\r\n\r\n"
                val bytes = reply.toByteArray(Charsets.UTF_8)
                // This stub replies at once, whereas a UPnP device spreads its replies over a
                // random delay of up to the MX seconds given in the search.
                ssdp.send(DatagramPacket(bytes, bytes.size, packet.socketAddress))
            }
        }
    }

    private fun handle(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.trim('/').split('/')
        val device = devices.firstOrNull { it.path == parts[0] }
        when {
            device == null -> reply(exchange, 404, "not found")
            parts.getOrNull(1) == "description.xml" -> reply(exchange, 200, description(device))
            exchange.requestMethod == "POST" && device.renderer && parts.getOrNull(1) == "control" -> {
                val action = (exchange.getRequestHeaders().getFirst("SOAPAction") ?: "").trim('"').substringAfter('#')
                val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                val args = Regex("<([A-Za-z]+)>([^<]*)</\\1>").findAll(body).associate { it.groupValues[1] to unescape(it.groupValues[2]) }
                try {
                    val out = control(device, parts.getOrNull(2), action, args)
                    val inner = out.entries.joinToString("") { (k, v) -> "<$k>$v</$k>" }
                    val service = if (parts.getOrNull(2) == "rc") "RenderingControl" else "AVTransport"
                    reply(exchange, 200, envelope("<u:${action}Response xmlns:u=\"urn:schemas-upnp-org:service:$service:1\">$inner</u:${action}Response>"))
                } catch (e: Fault) {
                    reply(exchange, 500, envelope(
                        "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>" +
                            "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>${e.code}</errorCode>" +
                            "<errorDescription>${e.message}</errorDescription></UPnPError></detail></s:Fault>"
                    ))
                }
            }
            else -> reply(exchange, 404, "not found")
        }
    }

    private class Fault(val code: Int, message: String) : Exception(message)

    private fun control(device: Device, service: String?, action: String, args: Map<String, String>): Map<String, Any> {
        val position = device.position(durationSec)
        /**
         * InstanceID and Channel arguments are ignored, so volume and mute are kept per device
         * only. SetMute treats only 1 and true as muted, whereas UPnP booleans also accept yes,
         * which this stub reads as unmuted.
         */
        when ("$service#$action") {
            "avt#SetAVTransportURI" -> {
                // The DIDL-Lite metadata is parsed as XML, as a renderer does; malformed metadata is refused.
                val meta = args["CurrentURIMetaData"].orEmpty()
                device.title = if (meta.isEmpty()) "" else try {
                    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(meta)))
                        .getElementsByTagName("dc:title").item(0)?.textContent.orEmpty()
                } catch (e: Exception) {
                    throw Fault(402, "Invalid Args")
                }
                device.uri = args["CurrentURI"] ?: throw Fault(402, "Invalid Args")
                device.transportState = "STOPPED"
                device.setPosition(0.0)
            }
            "avt#Play" -> {
                if (device.uri.isEmpty()) throw Fault(701, "Transition not available")
                device.transportState = "PLAYING"
                device.setPosition(if (position >= durationSec) 0.0 else position)
            }
            "avt#Pause" -> {
                if (device.transportState != "PLAYING") throw Fault(701, "Transition not available")
                device.transportState = "PAUSED_PLAYBACK"
            }
            "avt#Stop" -> {
                if (device.uri.isNotEmpty()) device.transportState = "STOPPED"
                device.setPosition(0.0)
            }
            "avt#Seek" -> {
                if (args["Unit"] !in device.seekUnits) throw Fault(710, "Seek mode not supported")
                val target = parseTime(args["Target"] ?: "") ?: throw Fault(711, "Illegal seek target")
                if (device.uri.isEmpty() || target > durationSec) throw Fault(711, "Illegal seek target")
                device.setPosition(target)
            }
            "avt#GetTransportInfo" -> return linkedMapOf(
                "CurrentTransportState" to device.transportState,
                "CurrentTransportStatus" to "OK",
                "CurrentSpeed" to 1,
            )
            "avt#GetPositionInfo" -> return linkedMapOf(
                "Track" to (if (device.uri.isEmpty()) 0 else 1),
                "TrackDuration" to formatTime(if (device.uri.isEmpty()) 0.0 else durationSec),
                "TrackURI" to escape(device.uri),
                "RelTime" to formatTime(position),
                "AbsTime" to formatTime(position),
            )
            "rc#SetVolume" -> device.volume = args["DesiredVolume"]?.toIntOrNull()?.takeIf { it in 0..100 }
                ?: throw Fault(402, "Invalid Args")
            "rc#GetVolume" -> return mapOf("CurrentVolume" to device.volume)
            "rc#SetMute" -> device.muted = args["DesiredMute"] == "1" || args["DesiredMute"] == "true"
            "rc#GetMute" -> return mapOf("CurrentMute" to if (device.muted) 1 else 0)
            else -> throw Fault(401, "Invalid Action")
        }
        return emptyMap()
    }

    private fun description(device: Device): String {
        val prefix = if (device.relativeUrls) "" else "$baseUrl/${device.path}/"
        val services = if (!device.renderer) "" else
            "<serviceList>" +
                "<service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>" +
                "<controlURL>${prefix}control/avt</controlURL></service>" +
                "<service><serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType>" +
                "<controlURL>${prefix}control/rc</controlURL></service>" +
                "</serviceList>"
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>" +
            "<deviceType>${device.type}</deviceType><friendlyName>${device.friendlyName}</friendlyName>" +
            "<manufacturer>${device.manufacturer}</manufacturer><modelName>${device.modelName}</modelName>" +
            "<UDN>uuid:stand-in-${device.path}</UDN>$services</device></root>"
    }

    private fun envelope(body: String) =
        "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>$body</s:Body></s:Envelope>"

    private fun reply(exchange: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "text/xml; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseTime(text: String): Double? {
        val m = Regex("^(\\d+):(\\d{1,2}):(\\d{1,2})(\\.\\d+)?$").find(text.trim()) ?: return null
        return m.groupValues[1].toInt() * 3600.0 + m.groupValues[2].toInt() * 60 + m.groupValues[3].toInt() +
            (m.groupValues[4].ifEmpty { "0" }).toDouble()
    }

    private fun formatTime(sec: Double): String {
        val whole = sec.toLong()
        return String.format(Locale.ROOT, "%d:%02d:%02d", whole / 3600, whole % 3600 / 60, whole % 60)
    }

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun unescape(text: String) =
        text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&")

    /** Stops answering: SSDP and HTTP both go away. */
    override fun close() {
        if (!running) return
        running = false
        ssdp.close()
        http.stop(0)
    }
}
