// Stand-in for the app's logistics backend (see Backend.kt): the 46 POST /api/<path> operations, computed from the
// request and the in-memory State. Field names follow the app's entity classes exactly.
package com.galtanor.backend

import com.google.gson.JsonObject
import java.security.MessageDigest
import kotlin.random.Random

internal class Resp(val code: Int, val msg: String, val data: Any?, val totalPage: Int = 0)

internal fun ok(data: Any?, msg: String = "操作成功", totalPage: Int = 0) = Resp(1, msg, data, totalPage)
internal fun fail(msg: String, data: Any? = false) = Resp(0, msg, data)

/** Paths that need no token. */
internal val PUBLIC_PATHS = setOf("SMSSend/SMSSending", "Authroize", "PubUser/Register", "ApkVersion/ToUpdate")

private val PHONE = Regex("^1[3-9]\\d{9}$")
private val ID_NO = Regex("^\\d{17}[\\dXx]$|^\\d{15}$")
private val PLATE = Regex("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{4,6}[\\u4e00-\\u9fa5]?$")
private val BANK_NO = Regex("^\\d{12,19}$")
private const val BAD_DATE = "日期格式不正确，应为 yyyy-MM-dd"

internal fun <T> State.page(rows: List<T>, q: JsonObject, row: (T) -> Any): Resp {
    val size = q.i("pageSize").let { if (it <= 0) 5 else it }
    val num = maxOf(1, q.i("pageNum"))
    return ok(rows.drop((num - 1) * size).take(size).map(row), "查询成功", (rows.size + size - 1) / size)
}

/** [from, to) millis for a "yyyy-MM-dd" range (empty = open); null when malformed. */
private fun range(from: String, to: String): LongRange? {
    val a = if (from.isBlank()) Long.MIN_VALUE else parseTime(from.take(10))?.let { dayStart(it) } ?: return null
    val b = if (to.isBlank()) Long.MAX_VALUE else parseTime(to.take(10))?.let { dayStart(it) + DAY - 1 } ?: return null
    return a..b
}

private fun State.checkCode(phone: String, type: Int, source: String, code: String): String? {
    val key = "$phone|$type|$source"
    val s = sms[key] ?: return "请先获取验证码"
    if (s.expires < System.currentTimeMillis()) { sms.remove(key); return "验证码已过期，请重新获取" }
    if (s.code != code.trim()) return "验证码错误"
    sms.remove(key)
    return null
}

/**
 * No SMS is sent in this stub: the six-digit code is only stored under "phone|type|source", kept
 * in lastSms and printed to standard output, whereas a real SMS gateway would deliver it to the
 * phone. The reply still says the code was sent.
 */
private fun State.sendSms(phone: String, type: Int, source: String): Resp {
    val code = code6()
    sms["$phone|$type|$source"] = Sms(code, System.currentTimeMillis() + 10 * 60_000)
    lastSms[phone] = code
    println("[backend] SMS to $phone type $type${if (source.isEmpty()) "" else " ($source)"}: $code")
    return ok("", "验证码已发送至 ${phone.take(3)}****${phone.takeLast(4)}，10分钟内有效")
}

private fun State.attach(ids: String, allowed: Collection<Int>, u: User, slots: HashMap<Int, Int>, target: String? = null): String? {
    val list = ids.split(',').mapNotNull { it.trim().toIntOrNull() }.map { imgs[it] }
    if (list.any { it == null || it.userId != u.id || (target != null && it.target != target) }) return "图片不存在或已失效，请重新上传"
    for (img in list.filterNotNull().filter { it.commonId in allowed }) {
        img.stop = false
        slots.put(img.commonId, img.id)?.takeIf { it != img.id }?.let { imgs[it]?.stop = true }
    }
    return null
}

private fun State.dropOld(ids: String, u: User, slots: Map<Int, Int>) =
    ids.split(',').mapNotNull { it.trim().toIntOrNull() }
        .forEach { id -> imgs[id]?.takeIf { it.userId == u.id && id !in slots.values }?.stop = true }

// ---------------------------------------------------------------------------------------------------------------
internal fun State.call(path: String, u: User?, q: JsonObject): Resp {
    val now = System.currentTimeMillis()
    val me = u ?: User(0, "", now)      // only public paths run without a user
    fun myCar(id: Int) = cars[id]?.takeIf { it.driverId == me.id }
    fun carBusy(c: Car) = orders.values.any { it.carId == c.id && it.inTransit }
    fun sourceRows() = orders.values.filter { o ->
        o.bill == 0 && ((o.delivery == 0 && (o.orderType == 1 || o.assignedTo == me.id)) || (o.delivery == 1 && o.driverId == me.id))
    }
    fun visible(code: String) = orders[code]?.takeIf { it.driverId == me.id || it in sourceRows() }
    fun mine(code: String) = orders[code]?.takeIf { it.driverId == me.id }

    return when (path) {
        // ---------------- version, SMS, login ----------------
        "ApkVersion/ToUpdate" -> ok(mapOf("minVersion" to minVersion, "versionCode" to apk.s("versionCode"),
            "url" to "${base}download/${apk.s("fileName")}", "versionContent" to apk.s("versionContent"), "isForceUpdate" to forceUpdate), "查询成功")

        "SMSSend/SMSSending" -> {
            val tel = q.s("tel").trim(); val type = q.i("sendType")
            when {
                !PHONE.matches(tel) -> fail("手机号码格式不正确", "")
                type == 1 && userByPhone(tel) == null -> fail("该手机号未注册，请先注册", "")
                type == 2 && userByPhone(tel) != null -> fail("该手机号已注册，请直接登录", "")
                type != 1 && type != 2 -> fail("不支持的短信类型", "")
                else -> sendSms(tel, type, "")
            }
        }

        "SMSSend/SMSSendingToken" -> {
            val tel = q.s("tel").trim(); val src = q.s("sourceCode").trim()
            when (q.i("sendType")) {
                4 -> when {
                    !PHONE.matches(tel) -> fail("手机号码格式不正确", "")
                    src != me.id.toString() -> fail("账号信息不符", "")
                    userByPhone(tel)?.let { it.id != me.id } == true -> fail("该手机号已被其他账号使用", "")
                    else -> sendSms(tel, 4, src)
                }
                8 -> {
                    val o = mine(src)
                    when {
                        o == null -> fail("订单不存在", "")
                        o.delivery != 2 || o.bill != 0 -> fail("订单当前状态不能签收", "")
                        o.consigneePhone != tel -> fail("签收手机号与收货人不符", "")
                        else -> sendSms(tel, 8, src)
                    }
                }
                else -> fail("不支持的短信类型", "")
            }
        }

        "Authroize" -> {
            val tel = q.s("phoneNumber").trim()
            val user = userByPhone(tel)
            when {
                tel.isEmpty() -> fail("手机号码不能为空", null)
                user == null -> fail("该手机号未注册，请先注册", null)
                else -> checkCode(tel, 1, "", q.s("verificationCode"))?.let { fail(it, null) } ?: run {
                    user.imei = q.s("iMEI")
                    val t = newToken(user)
                    ok(mapOf("token" to t, "expires" to tokens[t]!!.second, "userId" to user.id), "登录成功")
                }
            }
        }

        "PubUser/Register" -> {
            val tel = q.s("tel").trim()
            when {
                !PHONE.matches(tel) -> fail("手机号码格式不正确", null)
                userByPhone(tel) != null -> fail("该手机号已注册，请直接登录", null)
                else -> checkCode(tel, 2, "", q.s("authcode"))?.let { fail(it, null) } ?: run {
                    val nu = newUser(tel, now); nu.imei = q.s("iMEI")
                    val t = newToken(nu)
                    ok(mapOf("token" to t, "expires" to tokens[t]!!.second, "userInfo" to mapOf("id" to nu.id,
                        "userCode" to nu.userCode, "userName" to tel, "realName" to "", "userPwd" to "", "tel" to tel, "userType" to 1)), "注册成功")
                }
            }
        }

        "PubUser/LogOff" -> {
            val ticket = java.util.UUID.randomUUID().toString().replace("-", "")
            logoffTickets[ticket] = me.id
            ok(pageUrl("logoff", ticket), "查询成功")
        }

        "DeviceToken" -> q.s("deviceToken").trim().let {
            if (it.isEmpty()) fail("设备号不能为空") else { me.deviceToken = it; ok(true, "设备号已更新") }
        }

        // ---------------- dictionaries ----------------
        "PubRegion/GetList" -> {
            val parent = q.s("parentCode")
            ok(regions.filter { parent.isEmpty() || it.parent == parent }
                .map { mapOf("id" to it.id, "code" to it.code, "name" to it.name, "parentcode" to it.parent, "isChecked" to false) }, "查询成功")
        }

        "PubCommon/GetPage" -> ok(dict(q.i("id")).map { mapOf("id" to it.first, "name" to it.second) }, "查询成功")

        // ---------------- driver profile ----------------
        "JHDriver/GetPage" -> ok(driverJson(me), "查询成功")

        "JHDriver/GetDriver" -> {
            fun row(t: String, c: String, url: String = "", color: String = "#333333", phone: Boolean = false) =
                mapOf("title" to t, "content" to c, "redirectUrl" to url, "color" to color, "isPhoneCall" to phone)
            fun imgRow(t: String, n: Int) = me.imgs[n]?.let { row(t, "查看", fileUrl(it), "#215299") } ?: row(t, "未上传", color = "#999999")
            val bank = dictName(9, me.banksID) ?: me.banksName
            ok(listOf(row("姓名", me.driverName.ifEmpty { "未填写" }), row("手机号", me.phone, color = "#215299", phone = true),
                row("账号", me.userCode), row("身份证号", me.driverID.ifEmpty { "未填写" }), imgRow("身份证正面", 44), imgRow("身份证反面", 45),
                imgRow("手持身份证", 80), row("准驾车型", me.drivingType.ifEmpty { "未填写" }), row("驾龄", "${me.drivingAge}年"),
                imgRow("驾驶证正页", 47), imgRow("驾驶证副页", 53), row("开户银行", bank.ifEmpty { "未填写" }),
                row("银行卡号", me.banksNum.ifEmpty { "未填写" }), imgRow("银行卡", 55),
                row("资料状态", if (perfect(me)) "已完善" else "待完善", color = if (perfect(me)) "#2BB24C" else "#FF8C00")), "查询成功")
        }

        "JHDriver/IsPerfect" -> if (perfect(me)) ok(true, "资料已完善") else ok(false, "请先完善身份证、驾驶证和银行卡信息")

        "JHDriver/IsStart" -> { me.isStart = !me.isStart; ok(me.isStart, if (me.isStart) "已开工，可以接单了" else "已收工") }

        "JHDriver/IsEdit" -> if (orders.values.any { it.driverId == me.id && it.inTransit }) ok(false, "你有运输中的订单，暂时不能修改信息")
                             else ok(true, "可以修改")

        "JHDriver/EditAccount" -> {
            val name = q.s("driverName").trim(); val tel = q.s("driverPhone").trim()
            when {
                name.isEmpty() || tel.isEmpty() -> fail("修改内容不能为空!")
                !PHONE.matches(tel) -> fail("手机号码格式不正确")
                orders.values.any { it.driverId == me.id && it.inTransit } -> fail("你有运输中的订单，暂时不能修改信息")
                userByPhone(tel)?.let { it.id != me.id } == true -> fail("该手机号已被其他账号使用")
                else -> checkCode(tel, 4, me.id.toString(), q.s("seedCode"))?.let { fail(it) } ?: run {
                    me.driverName = name; me.phone = tel
                    message(me, "账号信息已修改", "你的姓名和手机号已更新为：$name / $tel。", 3)
                    ok(true, "修改成功")
                }
            }
        }

        "JHDriver/DriverOneSetp" -> {
            val name = q.s("driverName").trim(); val idNo = q.s("driverID").trim().uppercase()
            when {
                name.isEmpty() -> fail("请填写姓名")
                !ID_NO.matches(idNo) -> fail("身份证号码格式不正确")
                else -> attach(q.s("newImgId"), listOf(44, 45, 80), me, me.imgs)?.let { fail(it) } ?: run {
                    dropOld(q.s("oldImgId"), me, me.imgs); me.driverName = name; me.driverID = idNo; ok(true, "保存成功")
                }
            }
        }

        "JHDriver/DriverTwoSetp" -> {
            val type = q.s("drivingType").trim().uppercase(); val age = q.s("drivingAge").trim().toIntOrNull()
            when {
                type.isEmpty() -> fail("请填写准驾车型")
                age == null || age !in 0..60 -> fail("驾龄须为0-60的整数")
                else -> attach(q.s("newImgId"), listOf(47, 53), me, me.imgs)?.let { fail(it) } ?: run {
                    dropOld(q.s("oldImgId"), me, me.imgs); me.drivingType = type; me.drivingAge = age; ok(true, "保存成功")
                }
            }
        }

        "JHDriver/DriverThreeSetp" -> {
            val bank = dictName(9, q.i("banksID")); val no = q.s("banksNum").replace(" ", "")
            when {
                bank == null -> fail("请选择所属银行")
                !BANK_NO.matches(no) -> fail("银行卡号格式不正确")
                else -> attach(q.s("newImgId"), listOf(55), me, me.imgs)?.let { fail(it) } ?: run {
                    dropOld(q.s("oldImgId"), me, me.imgs)
                    me.banksID = q.i("banksID"); me.banksNum = no; me.banksName = q.s("banksName").ifBlank { bank }
                    ok(true, "保存信息成功")
                }
            }
        }

        // ---------------- cars ----------------
        "JHCar/GetPage" -> ok(cars.values.filter { it.driverId == me.id }.map { carJson(it) }, "查询成功")
        "JHCar/GetPageNormal" -> ok(cars.values.filter { it.driverId == me.id && it.step >= 3 }.map { carJson(it) }, "查询成功")

        "JHCar/GetCar" -> myCar(q.i("id"))?.let { c ->
            fun row(t: String, v: String, url: String = "", color: String = "#333333", phone: Boolean = false) =
                mapOf("title" to t, "content" to v, "redirectUrl" to url, "color" to color, "isPhoneCall" to phone)
            fun imgRow(t: String, n: Int) = c.imgs[n]?.let { row(t, "查看", fileUrl(it), "#215299") } ?: row(t, "未上传", color = "#999999")
            val insOk = carJson(c)["isCompulsoryInsurance"] == true
            val rows = mutableListOf(row("车牌号", c.carNumber), row("车辆类型", c.vehicleType.ifEmpty { "未填写" }),
                row("是否改装", if (c.isRefit) "是" else "否"))
            if (c.isRefit) rows += listOf(row("改装内容", c.refitText), row("改装说明", c.refitRemarks))
            rows += listOf(row("货箱长度", "${c.containerLengthName}米"), row("核定载重", "${c.capacity}吨"), row("车龄", "${c.carAge}年"),
                row("交强险到期", c.insurance.ifEmpty { "未填写" }, color = if (insOk) "#333333" else "#E64340"),
                row("牵引车", if (c.isTrailer) "是" else "否"))
            if (c.isTrailer) rows += row("挂车类型", c.gVehicleType.ifEmpty { "未填写" })
            rows += listOf(imgRow("行驶证正页", 48), imgRow("行驶证副页", 54))
            if (c.isTrailer) rows += listOf(imgRow("挂车行驶证正页", 56), imgRow("挂车行驶证副页", 60))
            rows += listOf(imgRow("交强险保单", 61), imgRow("车头45°照片", 78),
                row("驾驶员电话", me.phone, color = "#215299", phone = true),
                row("登记状态", if (c.step >= 3) "已完成" else "待完善（第${c.step}步）", color = if (c.step >= 3) "#2BB24C" else "#FF8C00"))
            ok(rows, "查询成功")
        } ?: fail("车辆不存在", null)

        "JHCar/IsCar" -> myCar(q.i("id"))?.let { if (carBusy(it)) ok(false, "该车辆有运输中的订单，暂时不能编辑") else ok(true, "可以编辑") }
            ?: fail("车辆不存在")

        "JHCar/Delete" -> myCar(q.i("id"))?.let { c ->
            if (carBusy(c)) fail("该车辆有运输中的订单，不能删除") else {
                cars.remove(c.id); pubs.values.filter { it.carId == c.id }.forEach { it.cancelled = true }
                ok(true, "删除成功")
            }
        } ?: fail("车辆不存在")

        "JHCar/EditInsurance" -> myCar(q.i("iD"))?.let { c ->
            parseTime(q.s("time").take(10))?.let { c.insurance = fmt(it, DAY_FMT); ok(true, "交强险更新成功") } ?: fail(BAD_DATE)
        } ?: fail("车辆不存在")

        "JHCar/CarOneStep" -> {
            val plate = q.s("carNumber").trim().uppercase()
            val id = q.i("id")
            val len = q.i("containerLength").let { l -> dict(29).firstOrNull { it.first == l } }
                ?: dict(29).firstOrNull { it.second == q.s("containerLengthName").removeSuffix("米") }
            val refit = q.b("isRefit")
            val refitText = q.s("refitText").trim()
            val old = if (id > 0) myCar(id) else null
            when {
                !PLATE.matches(plate) -> fail("车牌号格式不正确", null)
                id > 0 && old == null -> fail("车辆不存在", null)
                old != null && carBusy(old) -> fail("该车辆有运输中的订单，暂时不能修改", null)
                id <= 0 && !perfect(me) -> fail("请先完善身份证、驾驶证和银行卡信息", null)
                cars.values.any { it.carNumber == plate && it.id != id } -> fail("该车牌号已登记", null)
                refit && refitText.isEmpty() -> fail("请选择改装内容", null)
                len == null -> fail("请选择货箱长度", null)
                else -> {
                    val c = old ?: Car(nextId(), me.id).also { cars[it.id] = it }
                    c.carNumber = plate; c.isRefit = refit; c.refitText = if (refit) refitText else ""
                    c.refitID = if (!refit) 0 else (dictName(69, q.i("refitID"))?.let { q.i("refitID") }
                        ?: dict(69).firstOrNull { it.second == refitText }?.first ?: 0)
                    c.refitRemarks = q.s("refitRemarks"); c.containerLength = len.first; c.containerLengthName = len.second
                    c.isTrailer = trailerRule(plate, len.second)
                    ok(mapOf("id" to c.id, "isTrailer" to c.isTrailer), "保存成功")
                }
            }
        }

        "JHCar/CarTwoStep", "JHCar/CarThreeStep" -> {
            val c = myCar(q.i("carId")) ?: return fail("车辆不存在")
            val three = path.endsWith("ThreeStep")
            val type = q.s("vehicleType").trim(); val cap = q.d("approvedLoadCapacity"); val gType = q.s("g_VehicleType").trim()
            val ins = q.s("compulsoryInsuranceTime").take(10)
            when {
                !three && (type.isEmpty() || cap <= 0 || (c.isTrailer && gType.isEmpty())) -> fail("请填写完整信息!")
                three && c.step < 2 -> fail("请先完成行驶证信息")
                three && parseTime(ins) == null -> fail("请选择交强险到期日期")
                carBusy(c) -> fail("该车辆有运输中的订单，暂时不能修改")
                else -> attach(q.s("newImgId"), if (three) listOf(61, 78) else listOf(48, 54, 56, 60), me, c.imgs, c.id.toString())
                    ?.let { fail(it) } ?: run {
                    dropOld(q.s("oldImgId"), me, c.imgs)
                    if (type.isNotEmpty()) c.vehicleType = type
                    if (cap > 0) c.capacity = cap
                    if (gType.isNotEmpty()) c.gVehicleType = gType
                    q.s("carAge").trim().toIntOrNull()?.let { c.carAge = it }
                    if (three) c.insurance = fmt(parseTime(ins)!!, DAY_FMT)
                    c.step = maxOf(c.step, if (three) 3 else 2)
                    ok(true, if (three) "保存成功，请等待审核..." else "保存成功")
                }
            }
        }

        // ---------------- empty-car publications ----------------
        "JHEmptyCar/GetPage" -> page(pubs.values.filter { it.driverId == me.id }.sortedByDescending { it.created }, q) { p ->
            val status = if (p.cancelled || p.arrive < now) 2 else 0
            mapOf("id" to p.id, "carNumber" to p.carNumber, "createDate" to fmt(p.created), "status" to status,
                "statuesName" to (if (p.cancelled) "已取消" else if (status == 2) "已过期" else "有效"),
                "loadAddress" to p.loadAddress, "unloadAddress" to p.unloadAddress, "spaceUnit" to p.unit,
                "spaceUnitName" to (dictName(84, p.unit) ?: ""), "carId" to p.carId, "driverId" to p.driverId,
                "availableSpace" to p.space, "departDate" to fmt(p.depart, SEC_FMT), "arriveDate" to fmt(p.arrive, SEC_FMT),
                "loadRegion" to regionPub(p.loadPath), "unLoadRegion" to regionPub(p.unloadPath))
        }

        "JHEmptyCar/Save" -> {
            val id = q.i("id")
            val old = if (id > 0) pubs[id]?.takeIf { it.driverId == me.id } else null
            val lp = pathCodes(q.s("loadAddrAreaPath")); val up = pathCodes(q.s("unloadAddrAreaPath"))
            val car = myCar(q.i("carId"))
            val depart = parseTime(q.s("departDate")); val arrive = parseTime(q.s("arriveDate"))
            when {
                id > 0 && old == null -> fail("发布记录不存在")
                lp.isEmpty() || lp.any { it !in regionByCode } -> fail("请选择起点地区")
                up.isEmpty() || up.any { it !in regionByCode } -> fail("请选择终点地区")
                q.s("loadAddress").isBlank() || q.s("unloadAddress").isBlank() -> fail("请填写详细地址")
                q.d("availableSpace") <= 0 -> fail("可用空间须大于0")
                dictName(84, q.i("spaceUnit")) == null -> fail("请选择可用空间单位")
                car == null -> fail("请选择车辆")
                depart == null || arrive == null -> fail("请选择出发时间和到达时间")
                arrive < depart -> fail("到达时间不能早于出发时间")
                else -> {
                    val p = old ?: Pub(nextId(), me.id, now).also { pubs[it.id] = it }
                    p.loadPath = lp.joinToString("/"); p.unloadPath = up.joinToString("/")
                    p.loadAddress = q.s("loadAddress").trim(); p.unloadAddress = q.s("unloadAddress").trim()
                    p.space = q.d("availableSpace"); p.unit = q.i("spaceUnit"); p.carId = car.id; p.carNumber = car.carNumber
                    p.depart = depart; p.arrive = arrive; p.cancelled = false
                    ok(true, if (old == null) "发布成功" else "修改成功")
                }
            }
        }

        "JHEmptyCar/Cancel" -> pubs[q.i("id")]?.takeIf { it.driverId == me.id }?.let { p ->
            if (p.cancelled) fail("该发布已失效") else { p.cancelled = true; ok(true, "取消成功") }
        } ?: fail("发布记录不存在")

        // ---------------- orders ----------------
        "JHOrder/GetPageSource" -> {
            val f = q.o("query")
            fun bound(k: String): Double? = f.s(k).trim().let { if (it.isEmpty()) null else it.toDoubleOrNull() ?: Double.NaN }
            val b = listOf("SEGT_AddressRange", "SELT_AddressRange", "SEGT_SubletTotalPrice", "SELT_SubletTotalPrice").map { bound(it) }
            if (b.any { it?.isNaN() == true }) return fail("筛选条件须为数字", null)
            val type = f.i("OrderType", -1); val online = f.i("InfoPriceIsOnline", -1); val start = f.i("StartTime", -1)
            val lp = pathCodes(f.s("SLR_LoadAddrAreaPath")).joinToString("/")
            val up = pathCodes(f.s("SLR_UnloadAddrAreaPath")).joinToString("/")
            fun under(path: String, p: String) = p.isEmpty() || path == p || path.startsWith("$p/")
            var rows = sourceRows().filter { o ->
                (type !in 1..2 || o.orderType == type) && under(o.loadPath, lp) && under(o.unloadPath, up) &&
                    (online != 1 || (o.online && o.infoPrice > 0)) && (online != 0 || !o.online || o.infoPrice <= 0) &&
                    when (start) { 1 -> o.start - now <= 3 * DAY; 2 -> o.start - now <= 7 * DAY; 3 -> o.start - now > 7 * DAY; else -> true } &&
                    (b[0] == null || o.distance >= b[0]!!) && (b[1] == null || o.distance <= b[1]!!) &&
                    (b[2] == null || o.freight >= b[2]!!) && (b[3] == null || o.freight <= b[3]!!)
            }
            val (field, dir) = q.s("order").trim().split(Regex("\\s+")).let { (it.getOrNull(0) ?: "") to (it.getOrNull(1) ?: "") }
            val key: (Order) -> Double = when (field) {
                "AddressRange" -> { o -> o.distance }
                "SubletTotalPrice" -> { o -> o.freight }
                "StartTime" -> { o -> o.start.toDouble() }
                else -> { o -> o.published.toDouble() }
            }
            rows = if (dir.equals("asc", true) && field.isNotEmpty()) rows.sortedWith(compareBy(key).thenBy { it.code })
                   else rows.sortedWith(compareByDescending(key).thenBy { it.code })
            page(rows, q) { o ->
                mapOf("code" to o.code, "orderType" to o.orderType, "driverId" to o.driverId, "carId" to o.carId,
                    "loadAddrArea" to area(o.loadPath), "unloadAddrArea" to area(o.unloadPath), "goodsName" to o.goodsName,
                    "goodsNum" to o.goodsNum, "settleMentName" to o.settle, "startTimeFormatter" to fmt(o.start),
                    "infoPrice" to o.infoPrice, "isBtnReceive" to (o.delivery == 0 || o.needsPay), "infoPriceIsOnline" to o.online,
                    "deliveryStatus" to o.delivery, "sort" to (if (o.driverId == me.id) 3 else if (o.orderType == 1) 1 else 2),
                    "remark" to o.remark, "subletTotalPrice" to o.freight, "addressRange" to o.distance, "publishTime" to fmt(o.published))
            }
        }

        "JHOrder/GetModel" -> visible(q.s("code"))?.let { o ->
            val taken = o.driverId == me.id
            fun row(t: String, c: String, url: String = "", color: String = "#333333", phone: Boolean = false) =
                mapOf("title" to t, "content" to c, "redirectUrl" to url, "color" to color, "isPhoneCall" to phone)
            val (stateName, stateColor) = when {
                o.bill == -1 -> "已取消" to "#999999"
                o.delivery == 0 -> "待接单" to "#FF8C00"
                o.needsPay -> "待支付信息费" to "#E64340"
                o.delivery == 1 -> "待提货" to "#215299"
                o.delivery == 2 -> "运输中" to "#215299"
                else -> "已完成" to "#2BB24C"
            }
            val fee = if (o.infoPrice <= 0) "无" else "￥${o.infoPrice}（${if (o.online) "线上支付" else "线下支付"}" +
                (if (o.online && taken) if (o.paid) "，已支付）" else "，未支付）" else "）")
            val rows = mutableListOf(row("订单号", o.code), row("订单状态", stateName, color = stateColor),
                row("订单类型", if (o.orderType == 2) "指派单" else "抢单"),
                row("发货地", area(o.loadPath) + " " + o.loadAddress), row("收货地", area(o.unloadPath) + " " + o.unloadAddress),
                row("货物", "${o.goodsName}/${o.goodsNum}/${dictName(29, o.lengthType)?.let { "${it}米车" } ?: ""}"),
                row("结算方式", o.settle), row("提货时间", fmt(o.start)), row("预计到达", fmt(o.end)),
                row("里程", "${o.distance}公里"), row("运费", "￥${o.freight}"), row("信息费", fee))
            if (taken) rows += listOf(row("发货人", o.shipperName), row("发货人电话", o.shipperPhone, color = "#215299", phone = true),
                row("收货人", o.consigneeName), row("收货人电话", o.consigneePhone, color = "#215299", phone = true),
                row("接单车辆", cars[o.carId]?.carNumber ?: ""), row("接单时间", fmt(o.received)))
            else rows += row("联系方式", "接单后可见", color = "#999999")
            if (o.signed > 0) rows += row("签收时间", fmt(o.signed))
            if (o.remark.isNotEmpty()) rows += row("备注", o.remark)
            rows += row("货物详情", "查看", pageUrl("order", o.code), "#215299")
            val active = taken && o.bill == 0
            ok(mapOf("details" to rows, "isBtnPay" to (active && o.needsPay),
                "isBtnLoadGoods" to (active && o.delivery == 1 && !o.needsPay), "isBtnSign" to (active && o.delivery == 2),
                "isBtnReceiveCancel" to (active && o.delivery == 1), "isBtnUnnormal" to (active && o.delivery in 1..2),
                "deliveryStatus" to o.delivery, "driverId" to o.driverId, "infoPrice" to o.infoPrice,
                "unloadPrincipalPhone" to (if (taken) o.consigneePhone else ""), "carId" to o.carId), "查询成功")
        } ?: fail("订单不存在或无权查看", null)

        "JHOrder/ReceiveGetCars" -> {
            val o = visible(q.s("code")) ?: return fail("订单不存在或无权查看", null)
            fun car(c: Car) = mapOf("carId" to c.id, "carNumber" to c.carNumber)
            when {
                o.driverId == me.id && o.needsPay -> ok(mapOf("btnType" to 3, "cars" to listOfNotNull(cars[o.carId]?.let { car(it) })), "请支付信息费")
                o.driverId != 0 -> fail("该订单已接单", null)
                !perfect(me) -> fail("请先完善身份证、驾驶证和银行卡信息", null)
                else -> cars.values.filter { it.driverId == me.id && it.step >= 3 && !carBusy(it) }.let { cs ->
                    if (cs.isEmpty()) fail("没有可用的车辆，请先添加车辆", null)
                    else ok(mapOf("btnType" to (if (o.online && o.infoPrice > 0) 2 else 1), "cars" to cs.map { car(it) }), "查询成功")
                }
            }
        }

        "JHOrder/Receive" -> {
            val o = visible(q.s("code")) ?: return fail("订单不存在或无权查看")
            val c = myCar(q.i("carId"))
            when {
                o.driverId != 0 || o.delivery != 0 -> fail("该订单已被接单")
                !perfect(me) -> fail("请先完善身份证、驾驶证和银行卡信息")
                c == null || c.step < 3 -> fail("请选择已完成登记的车辆")
                carBusy(c) -> fail("该车辆有运输中的订单")
                else -> {
                    o.driverId = me.id; o.carId = c.id; o.delivery = 1; o.received = now
                    message(me, "接单成功", "你已接单 ${o.code}（${area(o.loadPath)} → ${area(o.unloadPath)}），车辆 ${c.carNumber}，请按时提货。", 1)
                    ok(true, if (o.needsPay) "接单成功，请支付信息费" else "接单成功")
                }
            }
        }

        "Pay/PayUniferOrder" -> {
            val o = mine(q.s("code")) ?: return fail(if (visible(q.s("code")) != null) "请先接单" else "订单不存在", null)
            when {
                o.bill != 0 -> fail("订单已取消", null)
                o.paid -> fail("该订单信息费已支付", null)
                !o.online || o.infoPrice <= 0 -> fail("该订单无需线上支付", null)
                else -> {
                    val pay = pays.firstOrNull { it.orderCode == o.code && it.status == 0 }
                        ?: Payment("P" + System.currentTimeMillis() + Random.nextInt(10, 99), me.id, o.code, o.infoPrice, now).also { pays += it }
                    // The prepayid is made up here from the current time and the last ten
                    // characters of the payment code. With WeChat Pay, the prepay id comes from
                    // its unified-order API, so the signed parameters returned here carry no order
                    // that WeChat Pay knows about.
                    val p = sortedMapOf("appid" to wx.s("appid"), "partnerid" to wx.s("partnerid"),
                        "prepayid" to "wx" + fmt(now, "yyyyMMddHHmmss") + pay.code.takeLast(10), "package" to "Sign=WXPay",
                        "noncestr" to java.util.UUID.randomUUID().toString().replace("-", ""), "timestamp" to (now / 1000).toString())
                    val raw = p.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + wx.s("key")
                    val sign = MessageDigest.getInstance("MD5").digest(raw.toByteArray()).joinToString("") { "%02X".format(it) }
                    ok(mapOf("appid" to p["appid"], "partnerid" to p["partnerid"], "prepayid" to p["prepayid"],
                        "packageValue" to p["package"], "noncestr" to p["noncestr"], "timestamp" to p["timestamp"], "sign" to sign), "下单成功")
                }
            }
        }

        "JHOrder/LoadGoods" -> mine(q.s("code"))?.let { o ->
            when {
                o.bill != 0 || o.delivery != 1 -> fail("订单当前状态不能提货")
                o.needsPay -> fail("请先支付信息费")
                else -> { o.delivery = 2; o.loaded = now; message(me, "已确认提货", "订单 ${o.code} 已提货，运输途中请注意安全。", 1); ok(true, "提货成功") }
            }
        } ?: fail("订单不存在")

        "JHOrder/Sign" -> mine(q.s("code"))?.let { o ->
            when {
                o.bill != 0 || o.delivery != 2 -> fail("订单当前状态不能签收")
                imgs.values.none { it.target == o.code && it.userId == me.id } -> fail("请上传回单凭证")
                else -> checkCode(o.consigneePhone, 8, o.code, q.s("verificationCode"))?.let { fail(it.replace("验证码", "签收码")) } ?: run {
                    o.delivery = 3; o.signed = now
                    message(me, "订单已签收", "订单 ${o.code} 已签收，运费 ￥${o.freight} 已计入收益。", 1)
                    ok(true, "签收成功")
                }
            }
        } ?: fail("订单不存在")

        "JHOrder/ReceiveCancel" -> mine(q.s("code"))?.let { o ->
            when {
                o.bill != 0 || o.delivery == 3 -> fail("订单当前状态不能取消")
                o.delivery == 2 -> fail("货物已提，不能取消接单")
                else -> {
                    o.bill = -1; o.cancelled = now
                    pays.filter { it.orderCode == o.code }.forEach {
                        if (it.status == 1) { it.status = -2; it.refund = it.price } else if (it.status == 0) it.status = -1
                    }
                    message(me, "已取消接单", "订单 ${o.code} 已取消接单${if (o.paid) "，信息费 ￥${o.infoPrice} 将原路退回" else ""}。", 1)
                    ok(true, if (o.paid) "已取消接单，信息费将原路退回" else "已取消接单")
                }
            }
        } ?: fail("订单不存在")

        "JHOrder/GetPage" -> {
            val tab = q.o("query").i("DeliveryStatus")
            val rows = orders.values.filter { o ->
                o.driverId == me.id && when (tab) { 1 -> o.inTransit; 2 -> o.bill == -1; 3 -> o.bill == 0 && o.delivery == 3; else -> true }
            }.sortedByDescending { it.received }
            page(rows, q) { o ->
                val c = cars[o.carId]
                mapOf("code" to o.code, "orderType" to o.orderType, "driverId" to o.driverId, "carId" to o.carId, "emptyId" to 0,
                    "carNumber" to (c?.carNumber ?: ""), "driverName" to me.driverName, "driverPhone" to me.phone, "remark" to o.remark,
                    "loadAddress" to o.loadAddress, "unloadAddress" to o.unloadAddress, "loadAddrArea" to area(o.loadPath),
                    "unloadAddrArea" to area(o.unloadPath), "startTimeFormatter" to fmt(o.start), "endTime" to fmt(o.end),
                    "goodsName" to o.goodsName, "goodsNum" to o.goodsNum, "settleMentName" to o.settle,
                    "containerLengthType" to o.lengthType, "containerLengthTypeName" to (dictName(29, o.lengthType) ?: ""),
                    "receiveTime" to fmt(o.received), "billStatus" to o.bill, "deliveryStatus" to o.delivery)
            }
        }

        "JHOrder/Income", "JHOrder/GetPageIncome" -> {
            val f = q.o("query")
            val r = range(f.s("FromTime"), f.s("ToTime")) ?: return fail(BAD_DATE, null)
            val done = orders.values.filter { it.driverId == me.id && it.bill == 0 && it.delivery == 3 && it.signed in r }
                .sortedByDescending { it.signed }
            if (path == "JHOrder/Income") ok(mapOf("totalPrice" to money(done.sumOf { it.freight }), "totalNum" to done.size,
                "fromTime" to f.s("FromTime").take(10).ifBlank { fmt(done.minOfOrNull { it.signed } ?: now, DAY_FMT) },
                "toTime" to f.s("ToTime").take(10).ifBlank { fmt(now, DAY_FMT) }), "查询成功")
            else page(done, q) { o ->
                mapOf("title" to "运费收入 ${cityName(o.loadPath)}→${cityName(o.unloadPath)}", "tradeFee" to o.freight,
                    "tradeTime" to fmt(o.signed), "code" to o.code)
            }
        }

        // ---------------- payments, exceptions, messages ----------------
        "JHPay/GetPage" -> {
            val f = q.o("query")
            val r = range(f.s("SEGT_CreateTime"), f.s("SELTT_CreateTime")) ?: return fail(BAD_DATE, null)
            page(pays.filter { it.driverId == me.id && it.created in r }.sortedByDescending { it.created }, q) { p ->
                val o = orders[p.orderCode]
                mapOf("code" to p.code, "statusName" to when (p.status) { 1 -> "已支付"; -1 -> "已关闭"; -2 -> "已退款"; else -> "待支付" },
                    "loadAddrArea" to (o?.let { area(it.loadPath) } ?: ""), "unloadAddrArea" to (o?.let { area(it.unloadPath) } ?: ""),
                    "status" to p.status, "payPrice" to p.price, "refundPrice" to p.refund, "orderCode" to p.orderCode,
                    "createTimeFormatter" to fmt(p.created, SEC_FMT))
            }
        }

        "Exception/Save" -> {
            val id = q.i("id")
            val old = if (id > 0) excs[id]?.takeIf { it.driverId == me.id } else null
            val typeName = dictName(92, q.i("exceptionType"))
            val content = q.s("exceptionContent").trim()
            when {
                id > 0 && old == null -> fail("异常记录不存在", null)
                mine(q.s("orderCode").trim()) == null -> fail("订单不存在", null)
                typeName == null -> fail("请选择异常类型", null)
                content.isEmpty() -> fail("信息内容不能为空", null)
                else -> {
                    val e = old ?: Exc(nextId(), me.id, "", 0, "", "", "", "", now).also { excs[it.id] = it }
                    e.orderCode = q.s("orderCode").trim(); e.type = q.i("exceptionType"); e.typeName = typeName
                    e.title = q.s("exceptionTitle").trim().ifEmpty { typeName }; e.content = content
                    if (q.s("fileSrc").isNotBlank() || old == null) e.img = q.s("fileSrc").trim()
                    message(me, "异常申报已提交", "订单 ${e.orderCode} 的异常「${e.title}」已${if (old == null) "提交" else "重新申报"}，我们会尽快处理。", 2)
                    ok(excJson(e), "申报成功")
                }
            }
        }

        "Exception/GetPage" -> {
            val f = q.o("query")
            val r = range(f.s("SEGT_CreateDate"), f.s("SELTT_CreateDate")) ?: return fail(BAD_DATE, null)
            page(excs.values.filter { it.driverId == me.id && it.created in r }.sortedByDescending { it.created }, q) { excJson(it) }
        }

        "JHMessage/GetPage" -> {
            val f = q.o("query")
            val r = range(f.s("SEGT_SendTime"), f.s("SELTT_SendTime")) ?: return fail(BAD_DATE, null)
            page(msgs.values.filter { it.userId == me.id && it.time in r }.sortedWith(compareByDescending<Msg> { it.time }.thenByDescending { it.id }), q) { m ->
                mapOf("userId" to m.userId, "msgId" to m.id, "isRead" to m.read, "title" to m.title, "content" to m.content,
                    "msgUrl" to pageUrl("message", m.id), "sendTime" to fmt(m.time), "msgType" to m.type)
            }
        }

        else -> Resp(404, "接口不存在: $path", null)
    }
}

internal fun State.excJson(e: Exc): Map<String, Any> = mapOf("id" to e.id, "orderCode" to e.orderCode, "exceptionType" to e.type,
    "exceptionTypeNane" to e.typeName, "imgUrl" to e.img, "exceptionTitle" to e.title, "exceptionContent" to e.content,
    "exceptionDetailUrl" to pageUrl("exception", e.id), "createDate" to fmt(e.created))
