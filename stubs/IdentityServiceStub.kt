/*
 * Stand-in for the identity service, which cannot be reached from here. It is not that service: a
 * small HTTP server on localhost (the JDK's com.sun.net.httpserver), compiled with the tests, that
 * answers MyIdFaceDetection's request in the same shape:
 *   success  {"code": <derived from the request's data>, "comparison": <the photo's mean brightness, 0..1>}
 *   error    {"message": ..., "code": 3} with HTTP 422, when that comparison is below the request's threshold.
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.math.roundToInt
import org.json.JSONObject

class IdentityServiceStub(port: Int) {
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/") { exchange ->
            val request = JSONObject(exchange.requestBody.readBytes().decodeToString())
            val comparison = meanBrightness(Base64.getDecoder().decode(request.getString("photo")))
            val (status, answer) = if (comparison < request.getDouble("threshold")) {
                422 to JSONObject().put("message", "The face does not match the document's photo").put("code", 3)
            } else {
                200 to JSONObject().put("code", code(request)).put("comparison", comparison)
            }
            val body = answer.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** The first 16 hex digits of SHA-256 over the client id, document, birth date and external id. */
    private fun code(request: JSONObject): String {
        val data = listOf("client_id", "passport_data", "birth_date", "external_id").joinToString("|") { request.optString(it) }
        return MessageDigest.getInstance("SHA-256").digest(data.toByteArray())
            .joinToString("") { "%02x".format(it) }.take(16)
    }

    /** Mean brightness of the JPEG's pixels, 0 (black) to 1 (white), to two decimals. */
    private fun meanBrightness(jpeg: ByteArray): Double {
        val image = ImageIO.read(ByteArrayInputStream(jpeg))
        var sum = 0L
        for (y in 0 until image.height) {
            for (x in 0 until image.width) {
                val rgb = image.getRGB(x, y)
                sum += ((rgb shr 16 and 0xFF) * 299 + (rgb shr 8 and 0xFF) * 587 + (rgb and 0xFF) * 114) / 1000
            }
        }
        return (sum * 100.0 / (255L * image.width * image.height)).roundToInt() / 100.0
    }
}
