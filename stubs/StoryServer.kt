// Stand-in for the language model's service, on loopback at the port given: a story made from the prompt's
// words, and a PNG whose colour follows the prompt.
package stubs

import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Base64
import javax.imageio.ImageIO
import kotlinx.serialization.json.*

fun startStoryServer(port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
    answer("/chat/completions") { request ->
        val prompt = request["messages"]!!.jsonArray[0].jsonObject["content"]!!.jsonPrimitive.content
        val topic = prompt.substringAfter('"').substringBefore('"')
        val story = "The $topic Tale\nOnce, in a $topic world, a writer was told: $prompt\nSo the tale was written."
        val (asked, told) = prompt.split(' ').size to story.split(' ').size
        """{"choices":[{"index":0,"message":{"role":"assistant","content":${JsonPrimitive(story)}},"finish_reason":"stop"}],
            "usage":{"prompt_tokens":$asked,"completion_tokens":$told,"total_tokens":${asked + told}}}"""
    }
    answer("/images/generations") { request ->
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, 64, 64, IntArray(4096) { request["prompt"].hashCode() }, 0, 64)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        """{"data":[{"b64_json":"${Base64.getEncoder().encodeToString(png)}"}]}"""
    }
    start()
}

/**
 * Every request gets status 200 whatever its headers hold, so the Authorization key goes unchecked
 * here, unlike the real API, which rejects a missing or wrong key.
 */
private fun HttpServer.answer(path: String, reply: (JsonObject) -> String) = createContext(path) {
    val body = reply(Json.parseToJsonElement(it.requestBody.readBytes().decodeToString()).jsonObject).toByteArray()
    it.sendResponseHeaders(200, body.size.toLong())
    it.responseBody.use { out -> out.write(body) }
}
