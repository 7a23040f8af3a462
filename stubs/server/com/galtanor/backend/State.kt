// Stand-in for the app's logistics backend (see Backend.kt): the in-memory state of one run, seeded from seed.json,
// and the JSON shapes of the response classes (every field of each app entity is sent, never null).
package com.galtanor.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.random.Random

internal const val HOUR = 3_600_000L
internal const val DAY = 24 * HOUR
internal const val DAY_FMT = "yyyy-MM-dd"
internal const val MIN_FMT = "yyyy-MM-dd HH:mm"
internal const val SEC_FMT = "yyyy-MM-dd HH:mm:ss"

internal fun fmt(t: Long, p: String = MIN_FMT): String = SimpleDateFormat(p, Locale.CHINA).format(Date(t))

/** Parses "yyyy-MM-dd[ HH:mm[:ss]]" strictly; null when empty or malformed. */
internal fun parseTime(s: String): Long? {
    for (p in listOf(SEC_FMT, MIN_FMT, DAY_FMT)) {
        val f = SimpleDateFormat(p, Locale.CHINA).apply { isLenient = false }
        val pos = java.text.ParsePosition(0)
        val d = f.parse(s.trim(), pos)
        if (d != null && pos.index == s.trim().length) return d.time
    }
    return null
}

internal fun dayStart(t: Long): Long = Calendar.getInstance().apply {
    timeInMillis = t; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}.timeInMillis

internal fun money(v: Double): Double = Math.round(v * 100) / 100.0

// --- lenient readers for request JSON (numbers may come as strings and the other way round) ---
private fun JsonObject.prim(k: String): JsonElement? = get(k)?.takeIf { !it.isJsonNull }
internal fun JsonObject.s(k: String): String = prim(k)?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
internal fun JsonObject.d(k: String, def: Double = 0.0): Double = s(k).trim().toDoubleOrNull() ?: def
internal fun JsonObject.i(k: String, def: Int = 0): Int = s(k).trim().toDoubleOrNull()?.toInt() ?: def
internal fun JsonObject.b(k: String): Boolean = s(k).let { it == "true" || it == "1" }
internal fun JsonObject.o(k: String): JsonObject = get(k) as? JsonObject ?: JsonObject()

internal class Img(val id: Int, val userId: Int, val commonId: Int, val target: String, val name: String,
                   val type: String, val bytes: ByteArray, val time: Long) { var stop = false }

internal class User(val id: Int, var phone: String, val created: Long) {
    val userCode = "JH%06d".format(id)
    var driverName = ""; var driverID = ""; var drivingType = ""; var drivingAge = 0
    var banksID = 0; var banksName = ""; var banksNum = ""; var isStart = false
    var deviceToken = ""; var imei = ""
    val imgs = HashMap<Int, Int>()          // CommonID (= NN of Driver.imgNN) -> image id
}

internal class Car(val id: Int, val driverId: Int) {
    var carNumber = ""; var refitID = 0; var isRefit = false; var refitText = ""; var refitRemarks = ""
    var containerLength = 0; var containerLengthName = ""; var isTrailer = false
    var vehicleType = ""; var capacity = 0.0; var gVehicleType = ""; var gCapacity = 0.0; var carAge = 0
    var insurance = ""                      // compulsory insurance end, yyyy-MM-dd
    var step = 1                            // highest registration step saved (3 = complete, usable)
    val imgs = HashMap<Int, Int>()          // CommonID (= NN of CarInfo.imgNN) -> image id
}

internal class Pub(val id: Int, val driverId: Int, val created: Long) {
    var carId = 0; var carNumber = ""; var loadPath = ""; var loadAddress = ""; var unloadPath = ""; var unloadAddress = ""
    var space = 0.0; var unit = 0; var depart = 0L; var arrive = 0L; var cancelled = false
}

internal class Order(val code: String) {
    var orderType = 1; var assignedTo = 0
    var loadPath = ""; var loadAddress = ""; var unloadPath = ""; var unloadAddress = ""
    var goodsName = ""; var goodsNum = 0.0; var settle = ""; var start = 0L; var end = 0L; var published = 0L
    var infoPrice = 0.0; var online = false; var freight = 0.0; var distance = 0.0; var remark = ""; var lengthType = 0
    var shipperName = ""; var shipperPhone = ""; var consigneeName = ""; var consigneePhone = ""
    // state: driver that took it, its car, deliveryStatus 0 open / 1 accepted / 2 loaded / 3 signed; billStatus 0 / -1 cancelled
    var driverId = 0; var carId = 0; var delivery = 0; var bill = 0; var paid = false
    var received = 0L; var loaded = 0L; var signed = 0L; var cancelled = 0L
    val inTransit get() = bill == 0 && (delivery == 1 || delivery == 2)
    /** An accepted order whose information fee is to be paid on line and is not paid yet. */
    val needsPay get() = driverId != 0 && bill == 0 && online && infoPrice > 0 && !paid
}

internal class Payment(val code: String, val driverId: Int, val orderCode: String, val price: Double, val created: Long) {
    var status = 0; var refund = 0.0       // 0 待支付, 1 已支付, -1 已关闭, -2 已退款
}

internal class Exc(val id: Int, val driverId: Int, var orderCode: String, var type: Int, var typeName: String,
                   var title: String, var content: String, var img: String, val created: Long)

internal class Msg(val id: Int, val userId: Int, val title: String, val content: String, val type: Int, val time: Long) { var read = false }

internal class Sms(val code: String, val expires: Long)

internal class Region(val id: Int, val code: String, val name: String, val parent: String)

/** All data of one run. [base] is "http://127.0.0.1:<port>/". */
internal class State(seedText: String, val base: String) {
    val seed: JsonObject = JsonParser.parseString(seedText).asJsonObject
    val regions = seed.getAsJsonArray("regions").map { it.asJsonObject.let { r -> Region(r.i("id"), r.s("code"), r.s("name"), r.s("parentcode")) } }
    val regionByCode = regions.associateBy { it.code }
    val dicts: Map<Int, List<Pair<Int, String>>> = seed.o("dicts").entrySet().associate { (k, v) ->
        k.toInt() to v.asJsonArray.map { it.asJsonObject.i("id") to it.asJsonObject.s("name") }
    }
    val apk = seed.o("apk")
    var minVersion = apk.i("minVersion")
    var forceUpdate = apk.b("isForceUpdate")
    val wx = seed.o("wechat")
    val pages = seed.o("pages")

    val users = LinkedHashMap<Int, User>()
    val tokens = HashMap<String, Pair<Int, Long>>()      // token -> (user id, expiry millis)
    val sms = HashMap<String, Sms>()                    // "phone|type|source" -> code
    val lastSms = HashMap<String, String>()             // phone -> last code sent
    val imgs = LinkedHashMap<Int, Img>()
    val cars = LinkedHashMap<Int, Car>()
    val pubs = LinkedHashMap<Int, Pub>()
    val orders = LinkedHashMap<String, Order>()
    val pays = ArrayList<Payment>()
    val excs = LinkedHashMap<Int, Exc>()
    val msgs = LinkedHashMap<Int, Msg>()
    val logoffTickets = HashMap<String, Int>()
    private var seq = 100

    fun nextId() = ++seq
    fun dict(id: Int) = dicts[id] ?: emptyList()
    fun dictName(dictId: Int, id: Int) = dict(dictId).firstOrNull { it.first == id }?.second
    fun userByPhone(phone: String) = users.values.firstOrNull { it.phone == phone }

    init { loadSeed(); loadExceptions(System.currentTimeMillis()) }

    private fun loadSeed() {
        val now = System.currentTimeMillis()
        fun rel(o: JsonObject, k: String) = now + (o.d(k) * HOUR).toLong()
        for (e in seed.getAsJsonArray("drivers")) {
            val o = e.asJsonObject
            val u = newUser(o.s("phone"), now - 400 * DAY)
            u.driverName = o.s("driverName"); u.driverID = o.s("driverID"); u.drivingType = o.s("drivingType")
            u.drivingAge = o.i("drivingAge"); u.banksID = o.i("banksID"); u.banksName = o.s("banksName")
            u.banksNum = o.s("banksNum"); u.isStart = o.b("isStart")
        }
        for (e in seed.getAsJsonArray("cars")) {
            val o = e.asJsonObject
            val c = Car(nextId(), userByPhone(o.s("owner"))!!.id)
            c.carNumber = o.s("carNumber"); c.vehicleType = o.s("vehicleType"); c.isRefit = o.b("isRefit")
            c.refitID = o.i("refitID"); c.refitText = o.s("refitText"); c.refitRemarks = o.s("refitRemarks")
            c.containerLength = o.i("containerLength"); c.containerLengthName = dictName(29, c.containerLength) ?: ""
            c.capacity = o.d("approvedLoadCapacity"); c.carAge = o.i("carAge"); c.gVehicleType = o.s("g_VehicleType")
            c.insurance = fmt(now + o.i("insuranceInDays") * DAY, DAY_FMT)
            c.isTrailer = trailerRule(c.carNumber, c.containerLengthName); c.step = 3
            cars[c.id] = c
        }
        fun carByPlate(p: String) = cars.values.first { it.carNumber == p }
        for (e in seed.getAsJsonArray("publications")) {
            val o = e.asJsonObject
            val p = Pub(nextId(), userByPhone(o.s("owner"))!!.id, now - (o.d("createdHoursAgo") * HOUR).toLong())
            val c = carByPlate(o.s("car"))
            p.carId = c.id; p.carNumber = c.carNumber; p.loadPath = o.s("load"); p.loadAddress = o.s("loadAddress")
            p.unloadPath = o.s("unload"); p.unloadAddress = o.s("unloadAddress"); p.space = o.d("availableSpace")
            p.unit = o.i("spaceUnit"); p.depart = rel(o, "departInHours"); p.arrive = rel(o, "arriveInHours")
            pubs[p.id] = p
        }
        for (e in seed.getAsJsonArray("orders")) {
            val o = e.asJsonObject
            val r = Order(o.s("code"))
            r.orderType = o.i("orderType"); r.assignedTo = userByPhone(o.s("assignedTo"))?.id ?: 0
            r.loadPath = o.s("load").trimEnd('/'); r.loadAddress = o.s("loadAddress")
            r.unloadPath = o.s("unload").trimEnd('/'); r.unloadAddress = o.s("unloadAddress")
            r.goodsName = o.s("goodsName"); r.goodsNum = o.d("goodsNum"); r.settle = o.s("settleMentName")
            r.start = rel(o, "startInHours"); r.end = r.start + (o.d("hours") * HOUR).toLong()
            r.published = now - (o.d("publishedHoursAgo") * HOUR).toLong()
            r.infoPrice = o.d("infoPrice"); r.online = o.b("infoPriceIsOnline"); r.freight = o.d("subletTotalPrice")
            r.distance = o.d("addressRange"); r.remark = o.s("remark"); r.lengthType = o.i("containerLength")
            o.getAsJsonArray("shipper").let { r.shipperName = it[0].asString; r.shipperPhone = it[1].asString }
            o.getAsJsonArray("consignee").let { r.consigneeName = it[0].asString; r.consigneePhone = it[1].asString }
            orders[r.code] = r
            val st = o.o("state")
            if (st.size() == 0) continue
            val u = userByPhone(st.s("driver"))!!
            r.driverId = u.id; r.carId = carByPlate(st.s("car")).id; r.paid = st.b("paid")
            r.received = now - (st.d("receivedHoursAgo") * HOUR).toLong(); r.delivery = 1
            message(u, "接单成功", "你已接单 ${r.code}（${area(r.loadPath)} → ${area(r.unloadPath)}），请按时提货。", 1, r.received)
            if (r.paid) pays += Payment("P" + r.code.drop(2), u.id, r.code, r.infoPrice, r.received + 60_000).apply { status = 1 }
            when (st.s("status")) {
                "loaded" -> { r.delivery = 2; r.loaded = r.received + HOUR }
                "signed" -> {
                    r.delivery = 3; r.loaded = r.received + HOUR; r.signed = now - (st.d("signedHoursAgo") * HOUR).toLong()
                    message(u, "订单已签收", "订单 ${r.code} 已签收，运费 ￥${r.freight} 已计入收益。", 1, r.signed)
                }
                "cancelled" -> {
                    r.bill = -1; r.cancelled = now - (st.d("cancelledHoursAgo") * HOUR).toLong()
                    pays.filter { it.orderCode == r.code }.forEach { it.status = -2; it.refund = it.price }
                    message(u, "已取消接单", "订单 ${r.code} 已取消接单。", 1, r.cancelled)
                }
            }
        }
    }

    private fun loadExceptions(now: Long) {
        for (e in seed.getAsJsonArray("exceptions")) {
            val o = e.asJsonObject
            val u = userByPhone(o.s("owner"))!!
            val type = o.i("exceptionType"); val name = dictName(92, type) ?: ""
            val x = Exc(nextId(), u.id, o.s("orderCode"), type, name, name, o.s("exceptionContent"), "", now - (o.d("createdHoursAgo") * HOUR).toLong())
            excs[x.id] = x
            message(u, "异常申报已提交", "订单 ${x.orderCode} 的异常「${x.title}」已提交，我们会尽快处理。", 2, x.created)
        }
    }

    fun newUser(phone: String, now: Long): User {
        val u = User(nextId(), phone, now)
        users[u.id] = u
        message(u, "欢迎加入", "欢迎使用司机端，请先完善身份证、驾驶证和银行卡信息，再添加车辆后即可接单。", 3, now)
        return u
    }

    fun message(u: User, title: String, content: String, type: Int, time: Long = System.currentTimeMillis()) {
        val m = Msg(nextId(), u.id, title, content, type, time)
        msgs[m.id] = m
    }

    fun newToken(u: User): String {
        val t = java.util.UUID.randomUUID().toString().replace("-", "")
        tokens[t] = u.id to System.currentTimeMillis() + 7 * DAY
        return t
    }

    fun code6() = "%06d".format(Random.nextInt(1_000_000))

    /** Trailer rule: a plate ending in "挂" or a container of 13 m and more is a tractor with a trailer. */
    fun trailerRule(plate: String, lengthName: String) = plate.endsWith("挂") || (lengthName.toDoubleOrNull() ?: 0.0) >= 13.0

    // --- regions ---
    fun pathCodes(path: String) = path.split('/').filter { it.isNotEmpty() }
    /** "44/4403/440305" -> "广东省深圳市南山区" (a city named like its province is written once). */
    fun area(path: String): String {
        val names = pathCodes(path).mapNotNull { regionByCode[it]?.name }
        return names.filterIndexed { i, n -> i == 0 || names[i - 1] != n }.joinToString("")
    }
    fun cityName(path: String) = pathCodes(path).getOrNull(1)?.let { regionByCode[it]?.name } ?: area(path)
    fun regionSub(code: String?): Map<String, Any> = regionByCode[code ?: ""]
        .let { mapOf("code" to (it?.code ?: ""), "name" to (it?.name ?: ""), "parentcode" to (it?.parent ?: "")) }
    fun regionPub(path: String): Map<String, Any> = pathCodes(path).let {
        mapOf("province" to regionSub(it.getOrNull(0)), "city" to regionSub(it.getOrNull(1)), "county" to regionSub(it.getOrNull(2)))
    }

    // --- files and pages ---
    fun fileUrl(id: Int) = "${base}files/$id"
    fun pageUrl(kind: String, id: Any) = "${base}pages/$kind/$id"

    fun imgJson(imgId: Int?, oldId: String = ""): Map<String, Any> {
        val img = imgId?.let { imgs[it] }
        return linkedMapOf(
            "id" to (img?.id ?: 0), "oldId" to oldId, "fileName" to (img?.name ?: ""),
            "fileSrc" to (img?.let { fileUrl(it.id) } ?: ""), "fileExt" to (img?.name?.substringAfterLast('.', "")?.let { if (it.isEmpty()) "" else ".$it" } ?: ""),
            "fileTarget" to (img?.target ?: ""), "fileTargetType" to (img?.commonId?.toString() ?: ""), "remark" to "",
            "uploadDate" to (img?.let { fmt(it.time, SEC_FMT) } ?: ""), "stopFlag" to (img?.stop ?: false),
            // recognised (OCR) fields: no OCR service here, so they stay empty
            "driverName" to "", "driverPhone" to "", "driverSfz" to "", "banksID" to 0, "banksName" to "", "banksNum" to "",
            "drivingType" to "", "drivingAge" to 0, "carNumber" to "", "approvedLoadCapacity" to 0.0, "carAge" to "",
            "compulsoryInsuranceTime" to "", "vehicleType" to "", "g_VehicleType" to "", "createUser" to "", "portTYpe" to 2)
    }

    fun perfect(u: User) = u.driverName.isNotEmpty() && u.driverID.isNotEmpty() && u.drivingType.isNotEmpty() &&
        u.banksID > 0 && u.banksNum.isNotEmpty()

    fun driverJson(u: User): Map<String, Any> {
        val id = u.driverID
        val birth = if (id.length == 18) "${id.substring(6, 10)}-${id.substring(10, 12)}-${id.substring(12, 14)}" else ""
        val age = birth.takeIf { it.isNotEmpty() }?.let { Calendar.getInstance().get(Calendar.YEAR) - it.take(4).toInt() } ?: 0
        val sex = if (id.length == 18) (if (id[16].digitToIntOrNull()?.rem(2) == 1) "男" else "女") else ""
        val firstLz = if (u.drivingAge > 0) fmt(Calendar.getInstance().apply { add(Calendar.YEAR, -u.drivingAge) }.timeInMillis, DAY_FMT) else ""
        val m = linkedMapOf<String, Any>(
            "id" to u.id, "driverName" to u.driverName, "driverPhone" to u.phone, "driverID" to u.driverID,
            "driverSex" to sex, "driverNation" to "", "driverBirth" to birth, "driverAge" to age, "firstTimeLZ" to firstLz,
            "drivingAge" to u.drivingAge, "drivingType" to u.drivingType, "banksID" to u.banksID, "banksName" to u.banksName,
            "banksNum" to u.banksNum, "franchiseFee" to 0.0, "bond" to 0.0, "manageExpense" to 0.0, "remarks" to "",
            "driverType" to 1, "toExamine" to (if (perfect(u)) 1 else 0), "tepyPlatform" to 1, "carryId" to 0, "carryName" to "",
            "createTime" to fmt(u.created, SEC_FMT), "createUser" to "", "stopFlag" to false, "isGrabSheet" to true,
            "isStart" to u.isStart, "userCode" to u.userCode, "isReceipt" to false)
        for (n in DRIVER_IMGS) m["img$n"] = imgJson(u.imgs[n])
        return m
    }

    fun carJson(c: Car): Map<String, Any> {
        val m = linkedMapOf<String, Any>()
        for (n in CAR_IMGS) m["img$n"] = imgJson(c.imgs[n])
        m += mapOf("id" to c.id, "vehicleType" to c.vehicleType, "containerLength" to c.containerLength,
            "containerLengthName" to c.containerLengthName, "carNumber" to c.carNumber, "carAge" to c.carAge,
            "drivingAge" to (users[c.driverId]?.drivingAge ?: 0), "isTrailer" to c.isTrailer, "approvedLoadCapacity" to c.capacity,
            "compulsoryInsuranceTime" to c.insurance,
            "isCompulsoryInsurance" to (parseTime(c.insurance)?.let { it >= dayStart(System.currentTimeMillis()) } ?: false),
            "refitID" to c.refitID, "driverId" to c.driverId, "refitText" to c.refitText, "g_VehicleType" to c.gVehicleType,
            "g_ApprovedLoadCapacity" to c.gCapacity, "remarks" to "", "refitRemarks" to c.refitRemarks, "isRefit" to c.isRefit)
        return m
    }

    companion object {
        /** Driver.imgNN: 44 ID face, 45 ID back, 80 holding ID, 47 licence face, 53 licence back, 55 bank card, 91 avatar, 49 other. */
        val DRIVER_IMGS = listOf(47, 53, 44, 45, 55, 80, 91, 49)
        /** CarInfo.imgNN: 48/54 travel card face/back, 56/60 trailer card face/back, 61 insurance bill, 78 car head 45°, 50 other. */
        val CAR_IMGS = listOf(48, 54, 56, 60, 61, 78, 50)
        /** CommonIDs of assets/upload.json that fill a driver or car image slot (FileTarget = driver id / car id). */
        val DRIVER_SLOTS = listOf(44, 45, 80, 47, 53, 55, 91)
        val CAR_SLOTS = listOf(48, 54, 56, 60, 61, 78)
    }
}
