// Stand-in for the app's logistics backend, the server behind JhBaseActivity.HTTP_URL
// ("http://app.logistics-host.example:8002/api/"), which can't be had here. A small working replacement built on the
// JDK's com.sun.net.httpserver and Gson: POST /api/<path> with a JSON body answers the JhResponse envelope
// {code, msg, data, totalPage}, computed from the request and an in-memory state seeded from seed.json (regions,
// dictionaries, source orders, a seed driver 13800138000 with cars and order history, the app version, page texts).
// Outside /api/ it serves uploaded files (GET /files/<id>), the web pages whose URLs it hands out (GET /pages/...),
// the APK (GET /download/<name>) and the demo screen's POST /upload. SMS and WeChat Pay are devices/hosts it does not
// reach: SMS codes go to the log (and lastSmsCode), a prepay order is signed but never paid (confirmPayment stands in
// for WeChat's notification); OCR is not available, so recognised fields come back empty.
package com.galtanor.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object Backend {
    private val lock = Any()
    private var server: HttpServer? = null
    private var state: State? = null
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val seedText: String by lazy {
        (Backend::class.java.getResourceAsStream("seed.json") ?: error("seed.json is not on the classpath next to Backend"))
            .use { String(it.readBytes(), Charsets.UTF_8) }
    }

    /** First call binds 127.0.0.1 on a free port and loads the seed; later calls return the running instance. */
    fun start(): Backend = synchronized(lock) {
        if (server == null) {
            val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            s.createContext("/") { ex -> handle(ex) }
            s.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-http").apply { isDaemon = true } }
            // started from a daemon thread so the dispatcher thread is a daemon too and never keeps a test JVM alive
            Thread { s.start() }.apply { isDaemon = true; start(); join() }
            server = s
            state = State(seedText, "http://127.0.0.1:${s.address.port}/")
            println("[backend] listening on $baseUrl")
        }
        this
    }

    val baseUrl: String get() = "http://127.0.0.1:${(server ?: error("Backend.start() first")).address.port}/"
    val apiUrl: String get() = baseUrl + "api/"

    /** Back to the seed state: drops users, tokens, codes, uploads and every change to orders, cars, publications… */
    fun reset(): Unit = synchronized(lock) { state = State(seedText, baseUrl) }

    private fun st() = state ?: error("Backend.start() first")
    private fun userOf(token: String) = st().let { s -> s.tokens[token]?.takeIf { it.second > System.currentTimeMillis() }?.let { s.users[it.first] } }

    /** The last SMS code "sent" to that phone (any purpose), or null. */
    fun lastSmsCode(phone: String): String? = synchronized(lock) { st().lastSms[phone] }

    /** A valid token of the registered user with that phone (an existing one, or a new one); null if no such user. */
    fun tokenFor(phone: String): String? = synchronized(lock) {
        val s = st()
        val u = s.userByPhone(phone) ?: return null
        s.tokens.entries.firstOrNull { it.value.first == u.id && it.value.second > System.currentTimeMillis() }?.key ?: s.newToken(u)
    }

    /** The device token last uploaded by DeviceToken for the user with that phone ("" before it), or null. */
    fun deviceToken(phone: String): String? = synchronized(lock) { st().userByPhone(phone)?.deviceToken }

    /** The app's ApkVersion/ToUpdate minVersion (seed: 1, so versionCode 1 is not forced to update). */
    var minVersion: Int
        get() = synchronized(lock) { st().minVersion }
        set(v) = synchronized(lock) { st().minVersion = v }
    var forceUpdate: Boolean
        get() = synchronized(lock) { st().forceUpdate }
        set(v) = synchronized(lock) { st().forceUpdate = v }

    /** Creates the user and its (empty) driver record, as PubUser/Register does, or reuses it; returns a token. */
    fun registerDriver(phone: String): String = synchronized(lock) {
        val s = st()
        s.newToken(s.userByPhone(phone) ?: s.newUser(phone, System.currentTimeMillis()))
    }

    /** Fills the ID card, licence and bank data that IsPerfect asks for (fields only, no images). */
    fun completeProfile(token: String): Unit = synchronized(lock) {
        val u = userOf(token) ?: error("unknown token")
        if (u.driverName.isEmpty()) u.driverName = "测试司机"
        u.driverID = "110105199001011234"; u.drivingType = "C1"; u.drivingAge = 5
        u.banksID = 1; u.banksName = st().dictName(9, 1) ?: ""; u.banksNum = "6222020200112233445"
    }

    /** Adds a car with all three registration steps done (usable for orders); returns its id. */
    fun addCar(token: String, carNumber: String): Int = synchronized(lock) {
        val s = st(); val u = userOf(token) ?: error("unknown token")
        val c = Car(s.nextId(), u.id)
        c.carNumber = carNumber; c.containerLength = 3; c.containerLengthName = s.dictName(29, 3) ?: "6.8"
        c.vehicleType = "中型厢式货车"; c.capacity = 8.0; c.carAge = 2; c.step = 3
        c.insurance = fmt(System.currentTimeMillis() + 365 * DAY, DAY_FMT); c.isTrailer = s.trailerRule(carNumber, c.containerLengthName)
        s.cars[c.id] = c
        c.id
    }

    /** Stands in for WeChat's payment notification: marks the order's on-line information fee paid. */
    fun confirmPayment(orderCode: String): Boolean = synchronized(lock) {
        val s = st(); val o = s.orders[orderCode] ?: return false
        if (!o.needsPay) return false
        o.paid = true
        val now = System.currentTimeMillis()
        (s.pays.firstOrNull { it.orderCode == o.code && it.status == 0 }
            ?: Payment("P$now", o.driverId, o.code, o.infoPrice, now).also { s.pays += it }).status = 1
        s.users[o.driverId]?.let { s.message(it, "信息费支付成功", "订单 ${o.code} 的信息费 ￥${o.infoPrice} 已支付，请按时提货。", 3) }
        true
    }

    // ------------------------------------------------------------------------------------------------------------
    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val body = ex.requestBody.readBytes()
            when {
                path.startsWith("/api/") && ex.requestMethod == "POST" -> api(ex, path.removePrefix("/api/"), body)
                path.startsWith("/files/") -> synchronized(lock) { st().imgs[path.removePrefix("/files/").substringBefore('.').toIntOrNull()] }
                    ?.let { send(ex, 200, it.type.ifEmpty { "application/octet-stream" }, it.bytes) } ?: notFound(ex)
                path.startsWith("/pages/") -> page(ex, path.removePrefix("/pages/").split('/'))
                path.startsWith("/download/") -> {
                    val name = path.removePrefix("/download/")
                    if (name == "demo.apk" || name == synchronized(lock) { st().apk.s("fileName") })
                        send(ex, 200, "application/vnd.android.package-archive", apkBytes) else notFound(ex)
                }
                path == "/upload" && ex.requestMethod == "POST" -> demoUpload(ex, body)
                else -> notFound(ex)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { send(ex, 500, "text/plain;charset=utf-8", "server error: $e".toByteArray()) }
        } finally {
            ex.close()
        }
    }

    private fun api(ex: HttpExchange, p: String, body: ByteArray) {
        val token = (ex.requestHeaders.getFirst("Authorization") ?: "").removePrefix("Bearer").trim()
        var relogin = false
        val resp: Resp = synchronized(lock) {
            val s = st()
            val user = userOf(token)
            when {
                p !in PUBLIC_PATHS && user == null -> { relogin = true; Resp(401, "登录时长过期，请重新登录!", null) }
                p == "UploadFiles/FileUpLoad" -> upload(s, user!!, ex, body)
                else -> {
                    val json = runCatching { JsonParser.parseString(String(body, Charsets.UTF_8).ifBlank { "{}" }).asJsonObject }.getOrNull()
                    if (json == null) fail("请求格式错误", null) else s.call(p, user, json)
                }
            }
        }
        if (relogin) ex.responseHeaders.add("syscode", "401")
        println("[backend] $p -> ${resp.code} ${resp.msg}")
        val out = linkedMapOf("code" to resp.code, "msg" to resp.msg, "data" to resp.data, "totalPage" to resp.totalPage)
        send(ex, if (resp.code == 404) 404 else 200, "application/json;charset=utf-8", gson.toJson(out).toByteArray(Charsets.UTF_8))
    }

    /** UploadFiles/FileUpLoad: multipart fields Url, IsOCR, CommonID, FileTarget (or from the query string) + file part "file". */
    private fun upload(s: State, u: User, ex: HttpExchange, body: ByteArray): Resp {
        val parts = multipart(ex.requestHeaders.getFirst("Content-Type") ?: "", body)
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        fun field(k: String) = (parts.firstOrNull { it.name == k && it.filename == null }?.let { String(it.data, Charsets.UTF_8) } ?: query[k] ?: "").trim()
        val file = parts.firstOrNull { it.name == "file" && it.filename != null } ?: return fail("请选择要上传的文件", null)
        if (file.data.isEmpty()) return fail("上传的文件为空", null)
        if (file.data.size > 10 shl 20) return fail("文件不能超过10MB", null)
        val commonId = field("CommonID").toIntOrNull() ?: 0
        var target = field("FileTarget")
        val slots: HashMap<Int, Int>? = when (commonId) {
            in State.DRIVER_SLOTS -> { target = u.id.toString(); u.imgs }
            in State.CAR_SLOTS -> (s.cars[target.toIntOrNull() ?: 0]?.takeIf { it.driverId == u.id } ?: return fail("车辆不存在，请先保存车辆信息", null)).imgs
            else -> null
        }
        // the image it replaces: the latest live upload of this user for the same CommonID and FileTarget
        val old = s.imgs.values.lastOrNull { it.userId == u.id && it.commonId == commonId && it.target == target && !it.stop }?.id
        val now = System.currentTimeMillis()
        val img = Img(s.nextId(), u.id, commonId, target, file.filename!!.substringAfterLast('/').ifEmpty { "file" }, file.type, file.data, now)
        s.imgs[img.id] = img
        // the avatar (91) and the insurance bill (61) have no later save step, so they replace the old image at once;
        // the other certificate images are attached by the step that sends their id in newImgId
        if (slots == null || commonId == 91 || commonId == 61) {
            old?.let { s.imgs[it]?.stop = true }
            slots?.put(commonId, img.id)
        }
        val ocr = field("IsOCR") == "1"
        return ok(listOf(s.imgJson(img.id, old?.let { "$it," } ?: "")), if (ocr) "上传成功，未能识别图片文字，请手动填写" else "上传成功")
    }

    private fun demoUpload(ex: HttpExchange, body: ByteArray) {
        val file = multipart(ex.requestHeaders.getFirst("Content-Type") ?: "", body).firstOrNull { it.filename != null && it.data.isNotEmpty() }
        val out = synchronized(lock) {
            if (file == null) mapOf("msg" to "未收到文件（${body.size}字节）", "user" to mapOf("address" to ""))
            else {
                val s = st()
                val img = Img(s.nextId(), 0, 0, "demo", file.filename!!, file.type, file.data, System.currentTimeMillis())
                s.imgs[img.id] = img
                mapOf("msg" to "上传成功：${img.name}（${img.bytes.size}字节）", "user" to mapOf("address" to s.fileUrl(img.id)))
            }
        }
        send(ex, 200, "application/json;charset=utf-8", gson.toJson(out).toByteArray(Charsets.UTF_8))
    }

    // ---------------- web pages handed out as redirectUrl / exceptionDetailUrl / msgUrl / LogOff ----------------
    private fun page(ex: HttpExchange, seg: List<String>) {
        val html: String? = synchronized(lock) {
            val s = st()
            fun t(k: String, vararg v: Pair<String, Any>) = v.fold(s.pages.s(k)) { acc, (a, b) -> acc.replace("{$a}", esc(b.toString())) }
            when (seg.getOrNull(0)) {
                "order" -> s.orders[seg.getOrNull(1)]?.let { o ->
                    t("order", "code" to o.code, "goods" to "${o.goodsName} / ${o.goodsNum} / ${o.settle}",
                        "load" to s.area(o.loadPath) + o.loadAddress, "unload" to s.area(o.unloadPath) + o.unloadAddress,
                        "start" to fmt(o.start), "end" to fmt(o.end), "distance" to o.distance, "freight" to o.freight,
                        "remark" to o.remark.ifEmpty { "无" })
                }
                "exception" -> s.excs[seg.getOrNull(1)?.toIntOrNull()]?.let { e ->
                    t("exception", "title" to e.title, "orderCode" to e.orderCode, "type" to e.typeName, "date" to fmt(e.created),
                        "content" to e.content).replace("{img}", if (e.img.isEmpty()) "" else "<img style='max-width:100%' src='${esc(e.img)}'>")
                }
                "message" -> s.msgs[seg.getOrNull(1)?.toIntOrNull()]?.let { m ->
                    m.read = true
                    t("message", "title" to m.title, "time" to fmt(m.time), "content" to m.content)
                }
                "logoff" -> {
                    val uid = s.logoffTickets[seg.getOrNull(1)]
                    val u = uid?.let { s.users[it] }
                    when {
                        u == null -> if (seg.getOrNull(2) == "confirm") s.pages.s("logoffDone") else null
                        s.orders.values.any { it.driverId == u.id && it.inTransit } ->
                            t("logoff", "userCode" to u.userCode, "phone" to u.phone).replace("{action}", s.pages.s("logoffBlocked"))
                        seg.getOrNull(2) == "confirm" && ex.requestMethod == "POST" -> {
                            s.users.remove(u.id); s.tokens.values.removeIf { it.first == u.id }
                            s.cars.values.removeIf { it.driverId == u.id }; s.pubs.values.removeIf { it.driverId == u.id }
                            s.logoffTickets.values.removeIf { it == u.id }
                            println("[backend] account ${u.phone} cancelled")
                            s.pages.s("logoffDone")
                        }
                        else -> t("logoff", "userCode" to u.userCode, "phone" to u.phone).replace("{action}",
                            "<button onclick='off()'>确认注销</button><script>function off(){var x=new XMLHttpRequest();" +
                            "x.open('POST',location.pathname+'/confirm',false);try{x.send();}catch(e){}" +
                            "if(window.app&&app.exitLogin){app.exitLogin();}else{document.body.innerHTML=x.responseText;}}</script>")
                    }
                }
                else -> null
            }
        }
        val doc = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>" +
            "<style>body{font-family:sans-serif;padding:12px;color:#333}h3{color:#215299}.t{color:#999}" +
            "button{width:100%;padding:12px;background:#E64340;color:#fff;border:0;border-radius:4px;font-size:16px}</style></head><body>" +
            (html ?: synchronized(lock) { st().pages.s("notFound") }) + "</body></html>"
        send(ex, if (html == null) 404 else 200, "text/html;charset=utf-8", doc.toByteArray(Charsets.UTF_8))
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;")

    /** A small but well-formed APK-like zip (the real APK can't be had), the same for the update and the demo download. */
    private val apkBytes: ByteArray by lazy {
        val bo = ByteArrayOutputStream()
        ZipOutputStream(bo).use { z ->
            z.putNextEntry(ZipEntry("AndroidManifest.xml")); z.write("<manifest package=\"com.galtanor.app\"/>".toByteArray()); z.closeEntry()
            z.putNextEntry(ZipEntry("classes.dex")); z.setLevel(0); z.write(ByteArray(64 * 1024) { (it * 31 % 251).toByte() }); z.closeEntry()
            z.putNextEntry(ZipEntry("assets/version.txt")); z.write(synchronized(lock) { st().apk.s("versionName") }.toByteArray()); z.closeEntry()
        }
        bo.toByteArray()
    }

    private fun notFound(ex: HttpExchange) = send(ex, 404, "text/plain;charset=utf-8", "Not Found".toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        if (ex.requestMethod == "HEAD") { ex.sendResponseHeaders(status, -1); return }
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    // ---------------- multipart/form-data ----------------
    private class Part(val name: String, val filename: String?, val type: String, val data: ByteArray)

    private fun multipart(contentType: String, body: ByteArray): List<Part> {
        if (!contentType.startsWith("multipart/", true)) return emptyList()
        val boundary = contentType.split(';').map { it.trim() }.firstOrNull { it.startsWith("boundary=", true) }
            ?.substringAfter('=')?.trim('"') ?: return emptyList()
        val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val next = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = ArrayList<Part>()
        var pos = indexOf(body, delim, 0).takeIf { it >= 0 } ?: return parts
        pos += delim.size
        while (pos + 1 < body.size && !(body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte())) {
            pos += 2                                                           // CRLF after the boundary line
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), pos).takeIf { it >= 0 } ?: break
            val end = indexOf(body, next, headEnd + 4).takeIf { it >= 0 } ?: break
            val headers = String(body, pos, headEnd - pos, Charsets.UTF_8).split("\r\n")
            val disp = headers.firstOrNull { it.startsWith("content-disposition", true) } ?: ""
            fun attr(a: String) = Regex("(?i)(?:^|;)\\s*$a=\"([^\"]*)\"").find(disp)?.groupValues?.get(1)
            val type = headers.firstOrNull { it.startsWith("content-type", true) }?.substringAfter(':')?.trim() ?: ""
            parts += Part(attr("name") ?: "", attr("filename"), type, body.copyOfRange(headEnd + 4, end))
            pos = end + next.size
        }
        return parts
    }

    private fun indexOf(h: ByteArray, n: ByteArray, from: Int): Int {
        outer@ for (i in from..h.size - n.size) {
            for (j in n.indices) if (h[i + j] != n[j]) continue@outer
            return i
        }
        return -1
    }
}

/** Manual run: prints the base URL and serves until killed. */
fun main() {
    Backend.start()
    println(Backend.baseUrl)
    Thread.currentThread().join()
}
