// Stand-in for the online riddle store behind riddleURL: serves Riddle.json over HTTP on
// 127.0.0.1. Not part of the app; the start and the tests launch it.
package riddlestore

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object RiddleStore {
    /** The address of Riddle.json; the server starts, on a free port, when this is first read. */
    val url: String by lazy {
        val json = javaClass.getResourceAsStream("/Riddle.json")!!.readBytes()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/Riddle.json") { exchange ->
            exchange.sendResponseHeaders(200, json.size.toLong())
            exchange.responseBody.use { it.write(json) }
        }
        server.start()
        "http://127.0.0.1:${server.address.port}/Riddle.json"
    }
}
