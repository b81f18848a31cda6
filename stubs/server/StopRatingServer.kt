// Stand-in for the maker's rating server: answers /remotecontrolapp1/stoprating.txt with the given body
// on 127.0.0.1. Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
package server

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class StopRatingServer(body: String) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port get() = server.address.port

    init {
        server.createContext("/remotecontrolapp1/stoprating.txt") { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
