// A small local recommendation service for tries and tests of the app wall (the real one is the maker's
// server, which is not reached from here): it answers GET .../getinfo?bname=&edition=&cname= on 127.0.0.1
// from its own table, in the shape of the app wall's reply.
package lib.wall.config

import java.net.InetAddress
import java.net.ServerSocket
import java.net.URLDecoder
import kotlin.concurrent.thread

class RecommendationServer(
    /** Package name -> the page recommended to it. */
    private val pages: Map<String, String>
) : AutoCloseable {

    private val socket = ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))

    /** The address to give AppWallConfig.wallUrl. */
    val wallUrl = "http://127.0.0.1:${socket.localPort}/api/Recommendation/getinfo?"

    init {
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                try {
                    socket.accept().use { client -> answer(client) }
                } catch (e: Exception) {
                    if (!socket.isClosed) e.printStackTrace()
                }
            }
        }
    }

    private fun answer(client: java.net.Socket) {
        val reader = client.getInputStream().bufferedReader()
        val target = reader.readLine()?.split(' ')?.getOrNull(1) ?: ""
        while (reader.readLine()?.isNotEmpty() == true) Unit
        val query = target.substringAfter('?', "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val page = pages[query["bname"]]
        val json = if (page != null) {
            """{"status":1,"msg":"ok","data":{"id":1,"title":"推荐","b_title":"","r_title":"","des":"","img":"","downurl":"",""" +
                """"slist":"","close_code":"","close_all":0,"close_one":0,"flag":0,"type":0,"v_num":${query["edition"] ?: 0},"url":"$page"}}"""
        } else {
            """{"status":0,"msg":"暂无推荐","data":null}"""
        }
        val body = json.toByteArray()
        val out = client.getOutputStream()
        out.write("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n".toByteArray())
        out.write(body)
        out.flush()
    }

    override fun close() = socket.close()
}
