// Stand-in for the app's own server, its log-in only: it keeps the users, by login source and social id.
package server

import com.sun.net.httpserver.HttpServer
import java.net.*
import java.util.UUID

object LogInServer {

    val users = java.util.concurrent.ConcurrentHashMap<String, Map<String, String>>()

    fun start(port: Int) = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/login") {
            val form = it.requestBody.reader().readText().split("&").associate { field ->
                field.substringBefore("=") to URLDecoder.decode(field.substringAfter("="), "UTF-8")
            }
            val (status, answer) = when {
                form["email"].isNullOrEmpty() -> 400 to "An email is required"
                else -> 200 to UUID.randomUUID().toString().also { users[form["loginSource"] + ":" + form["socialId"]] = form }
            }
            it.sendResponseHeaders(status, 0)
            it.responseBody.use { body -> body.write(answer.toByteArray()) }
        }
        start()
    }
}

fun main() {
    LogInServer.start(8765)
}
