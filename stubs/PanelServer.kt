// Stands in for the TrackPro panel server, which cannot be reached here: a small working
// replacement of its HTTP API (every path TrackProApi calls, under /api) on a free loopback port.
// It keeps accounts, devices, groups, tickets, geofences, regions and onboarding profiles in
// memory, starting from stubs/panel-seed.json. Its sign-in part is a plain stand-in: seeded
// accounts, random tokens issued at sign-in and checked on every other call, one SMS code.
package ir.zallarex.trackpro.customer.stubs

import com.squareup.moshi.Moshi
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

private typealias Obj = MutableMap<String, Any?>

class PanelServer(seedFile: File = File("stubs/panel-seed.json")) : Closeable {
    companion object {
        const val PASSWORD = "Pass1234"
        const val USER = "customer"
        const val SERIAL = "358000123456"
        const val MUST_CHANGE = "mustchange"
        const val ONBOARD = "newcustomer"
        const val PHONE = "09121234567"
        const val OTP_CODE = "123456"

        private val USER_KEYS = listOf("id", "login", "login_username", "onboard_required", "must_change_password", "profile_complete", "role")
        private val TICKET_KEYS = listOf("id", "ticket_number", "type", "subject", "status", "created_at", "updated_at")
        private val TYPE_LABELS = mapOf("support" to "پشتیبانی", "warranty" to "گارانتی")
        private val STATUS_LABELS = mapOf("open" to "باز", "answered" to "پاسخ داده شده", "closed" to "بسته")
        private val PHONE_RE = Regex("^09\\d{9}$")
    }

    /** A refused request: answered with [code] and {"error": message}. */
    private class Refused(val code: Int, message: String) : Exception(message)

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val seed = obj(norm(json.fromJson(seedFile.readText())))
    private val accounts = objs(seed["accounts"])
    private val groups = objs(seed["groups"])
    private val devices = objs(seed["devices"])
    private val tickets = objs(seed["tickets"])
    private val geofences = objs(seed["geofences"])
    private val provinces = objs(seed["provinces"])
    private val otpCode = seed["otp_code"] as String
    private val tokens = HashMap<String, Obj>()
    private val otpSentTo = HashSet<String>()
    private val server = MockWebServer()

    /** Starts on a free loopback port and returns the API base, "http://127.0.0.1:<port>/api". */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@PanelServer) {
                try {
                    reply(200, route(request.method.orEmpty(), request.requestUrl!!, request))
                } catch (e: Refused) {
                    reply(e.code, mapOf("error" to e.message))
                } catch (e: Exception) {
                    reply(400, mapOf("error" to "درخواست نامعتبر است"))
                }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${server.port}/api"
    }

    override fun close() = server.shutdown()

    private fun reply(code: Int, body: Any?) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toJson(body))

    private fun route(m: String, url: HttpUrl, req: RecordedRequest): Any? {
        val p = url.pathSegments.filter { it.isNotEmpty() }.drop(1)
        if (url.pathSegments.first() != "api") throw Refused(404, "مسیر یافت نشد")
        val path = p.joinToString("/")
        val text = req.body.readUtf8()
        val b: Obj = if (text.isBlank()) LinkedHashMap() else obj(norm(json.fromJson(text)))
        // Sign-in calls go without a token.
        when ("$m $path") {
            "POST mobile/v1/auth/login" -> return login(b)
            "POST mobile/v1/auth/otp/send" -> return sendSignInCode(b)
            "POST mobile/v1/auth/otp/verify" -> return verifySignInCode(b)
        }
        val token = req.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        val me = tokens[token] ?: throw Refused(401, "نشست نامعتبر است؛ دوباره وارد شوید")
        return when {
            m == "GET" && path == "mobile/v1/auth/me" -> user(me)
            m == "GET" && path == "onboard/status" -> onboardStatus(me)
            m == "POST" && path == "onboard/draft" -> saveDraft(me, b).let { onboardStatus(me) }
            m == "POST" && path == "onboard/otp/send" -> sendOnboardCode(me, b)
            m == "POST" && path == "onboard/otp/verify" -> verifyOnboardCode(me, b)
            m == "POST" && path == "onboard/complete" -> completeOnboarding(me, b)
            m == "PUT" && path == "account/password" -> changePassword(me, b)
            m == "GET" && path == "devices/data" -> deviceData(me)
            m == "GET" && path == "groups/tree" -> mapOf("tree" to rootGroups(me).map { groupNode(it) })
            m == "GET" && path == "tickets" -> myTickets(me).sortedByDescending { it["id"] as Long }.map { ticketSummary(it) }
            m == "POST" && path == "tickets" -> createTicket(me, b)
            m == "GET" && p.size == 2 && p[0] == "tickets" -> ticketDetail(ticket(me, p[1]))
            m == "POST" && p.size == 3 && p[0] == "tickets" && p[2] == "replies" -> addReply(me, ticket(me, p[1]), b)
            m == "POST" && p.size == 3 && p[0] == "tickets" && p[2] == "close" -> closeTicket(ticket(me, p[1]))
            m == "GET" && path == "geofences" -> geofences.filter { it["owner"] == me["id"] }.map { fence(it) }
            m == "POST" && path == "geofences" -> createGeofence(me, b)
            m == "GET" && path == "geofences/regions/provinces" ->
                provinces.map { mapOf("id" to it["id"], "name" to it["name"], "cityCount" to objs(it["cities"]).size) }
            m == "GET" && path == "geofences/regions/cities" -> {
                val prov = province(url.queryParameter("province"))
                objs(prov["cities"]).map { mapOf("name" to it["name"], "province" to prov["name"]) }
            }
            m == "GET" && p.size == 4 && path.startsWith("geofences/regions/province/") -> {
                val prov = provinces.find { it["id"] == p[3] } ?: throw Refused(404, "استان یافت نشد")
                mapOf("name" to prov["name"], "province" to prov["name"], "area" to prov["area"])
            }
            m == "GET" && path == "geofences/regions/city" -> {
                val prov = province(url.queryParameter("province"))
                val city = objs(prov["cities"]).find { it["name"] == url.queryParameter("city") }
                    ?: throw Refused(404, "شهر یافت نشد")
                mapOf("name" to city["name"], "province" to prov["name"], "city" to city["name"], "area" to city["area"])
            }
            m == "PUT" && p.size == 2 && p[0] == "geofences" -> updateGeofence(me, fenceOf(me, p[1]), b)
            m == "DELETE" && p.size == 2 && p[0] == "geofences" -> fenceOf(me, p[1]).let {
                geofences.remove(it)
                mapOf("deleted" to it["id"])
            }
            else -> throw Refused(404, "مسیر یافت نشد")
        }
    }

    // Sign-in

    private fun issue(a: Obj): Any {
        val token = UUID.randomUUID().toString()
        tokens[token] = a
        return mapOf("accessToken" to token, "user" to user(a))
    }

    private fun user(a: Obj) = USER_KEYS.associateWith { a[it] }

    private fun login(b: Obj): Any {
        val login = str(b, "login")
        if (login.isBlank() || str(b, "password").isEmpty()) throw Refused(400, "نام کاربری و رمز عبور لازم است")
        val a = accounts.find { it["login"] == login && it["password"] == b["password"] }
            ?: throw Refused(401, "نام کاربری یا رمز عبور اشتباه است")
        return issue(a)
    }

    private fun sendSignInCode(b: Obj): Any {
        val phone = str(b, "phone")
        if (!phone.matches(PHONE_RE)) throw Refused(400, "شماره موبایل معتبر نیست")
        if (accounts.none { it["phone"] == phone }) throw Refused(404, "این شماره در سامانه ثبت نشده است")
        otpSentTo += phone
        return mapOf("sent" to true)
    }

    private fun verifySignInCode(b: Obj): Any {
        val phone = str(b, "phone")
        val a = accounts.find { it["phone"] == phone }
        if (a == null || phone !in otpSentTo || str(b, "code") != otpCode) throw Refused(401, "کد تأیید نادرست است")
        otpSentTo -= phone
        return issue(a)
    }

    private fun changePassword(me: Obj, b: Obj): Any {
        if (b.containsKey("current_password") && b["current_password"] != me["password"]) throw Refused(400, "رمز فعلی نادرست است")
        val next = str(b, "new_password")
        if (next.isEmpty()) throw Refused(400, "رمز جدید لازم است")
        if (next != b["confirm_password"]) throw Refused(400, "تکرار رمز جدید با رمز جدید یکی نیست")
        me["password"] = next
        me["must_change_password"] = false
        return user(me)
    }

    // Onboarding

    private fun profile(me: Obj) = obj(me.getOrPut("profile") { LinkedHashMap<String, Any?>() })

    private fun onboardStatus(me: Obj): Any {
        val pr = profile(me)
        return pr.filterKeys { it != "verified_phone" && it != "code_phone" } + mapOf(
            "login_username" to me["login_username"],
            "phone_verified" to (pr["phone"] != null && pr["phone"] == pr["verified_phone"]),
        )
    }

    /** Keeps the camelCase draft fields under the snake_case names the status reads. */
    private fun saveDraft(me: Obj, b: Obj) {
        val pr = profile(me)
        b.forEach { (k, v) -> pr[k.replace(Regex("[A-Z]")) { "_" + it.value.lowercase() }] = v }
    }

    private fun sendOnboardCode(me: Obj, b: Obj): Any {
        val phone = str(b, "phone")
        if (!phone.matches(PHONE_RE)) throw Refused(400, "شماره موبایل معتبر نیست")
        profile(me)["code_phone"] = phone
        return mapOf("sent" to true)
    }

    private fun verifyOnboardCode(me: Obj, b: Obj): Any {
        val pr = profile(me)
        if (pr["code_phone"] != str(b, "phone") || str(b, "code") != otpCode) throw Refused(400, "کد تأیید نادرست است")
        pr["verified_phone"] = b["phone"]
        return mapOf("verified" to true)
    }

    private fun completeOnboarding(me: Obj, b: Obj): Any {
        if (str(b, "phone").isEmpty() || profile(me)["verified_phone"] != b["phone"]) throw Refused(400, "شماره موبایل تأیید نشده است")
        saveDraft(me, b)
        me["onboard_required"] = false
        me["profile_complete"] = true
        return user(me)
    }

    // Devices and groups

    private fun myDevices(me: Obj) = ids(me["devices"]).let { ids -> devices.filter { it["id"] in ids } }
    private fun myGroups(me: Obj) = groups.filter { it["owner"] == me["id"] }
    private fun rootGroups(me: Obj) = myGroups(me).filter { it["parent"] == null }
    private fun device(d: Obj) = listOf("id", "name", "serial", "uniqueId", "online").associateWith { d[it] }
    private fun childGroups(g: Obj) = groups.filter { it["parent"] == g["id"] }

    private fun groupNode(g: Obj): Map<String, Any?> =
        mapOf("id" to g["id"], "name" to g["name"], "children" to childGroups(g).map { groupNode(it) })

    private fun deviceData(me: Obj): Any {
        val mine = myDevices(me)
        val groupIds = myGroups(me).map { it["id"] }
        fun node(g: Obj): Map<String, Any?> {
            val kids = childGroups(g).map { node(it) }
            val own = mine.filter { it["group"] == g["id"] }.map { device(it) }
            return mapOf(
                "id" to g["id"], "name" to g["name"], "login" to me["login"], "children" to kids, "devices" to own,
                "deviceCount" to own.size + kids.sumOf { it["deviceCount"] as Int },
            )
        }
        return mapOf(
            "devices" to mine.map { device(it) },
            "groupsTree" to mapOf(
                "tree" to rootGroups(me).map { node(it) },
                "ungrouped" to mine.filter { it["group"] !in groupIds }.map { device(it) },
            ),
        )
    }

    // Tickets

    private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
    private fun myTickets(me: Obj) = tickets.filter { it["owner"] == me["id"] }

    private fun ticket(me: Obj, id: String) =
        myTickets(me).find { it["id"] == id.toLongOrNull() } ?: throw Refused(404, "تیکت یافت نشد")

    private fun ticketSummary(t: Obj) = TICKET_KEYS.associateWith { t[it] } +
        mapOf("type_label" to (TYPE_LABELS[t["type"]] ?: t["type"]), "status_label" to STATUS_LABELS[t["status"]])

    private fun ticketDetail(t: Obj) = ticketSummary(t) + mapOf(
        "body" to t["body"], "closed_at" to t["closed_at"],
        "replies" to objs(t["replies"]).map { it + ("ticket_id" to t["id"]) },
    )

    private fun createTicket(me: Obj, b: Obj): Any {
        val type = str(b, "type")
        if (type !in TYPE_LABELS) throw Refused(400, "نوع تیکت نامعتبر است")
        val subject = str(b, "subject").trim()
        val body = str(b, "body").trim()
        if (subject.isEmpty() || body.isEmpty()) throw Refused(400, "موضوع و شرح لازم است")
        val id = (tickets.maxOfOrNull { it["id"] as Long } ?: 0L) + 1
        val number = "TK-" + ((tickets.maxOfOrNull { (it["ticket_number"] as String).substringAfter("-").toLong() } ?: 20000L) + 1)
        val at = now()
        val t: Obj = linkedMapOf(
            "id" to id, "owner" to me["id"], "ticket_number" to number, "type" to type, "subject" to subject,
            "status" to "open", "body" to body, "phone" to str(b, "phone"), "created_at" to at, "updated_at" to at,
            "replies" to mutableListOf<Obj>(),
        )
        tickets += t
        newReply(me, t, body, at)
        return mapOf("id" to id, "ticket_number" to number, "sms_sent" to str(b, "phone").isNotBlank())
    }

    private fun newReply(me: Obj, t: Obj, body: String, at: String): Obj {
        val id = (tickets.flatMap { objs(it["replies"]) }.maxOfOrNull { it["id"] as Long } ?: 0L) + 1
        val r: Obj = linkedMapOf("id" to id, "author_type" to "customer", "author_user_id" to me["id"], "body" to body, "created_at" to at)
        objs(t["replies"]) += r
        t["updated_at"] = at
        return r
    }

    private fun addReply(me: Obj, t: Obj, b: Obj): Any {
        if (t["status"] == "closed") throw Refused(400, "این تیکت بسته شده است")
        val body = str(b, "body").trim()
        if (body.isEmpty()) throw Refused(400, "متن پیام خالی است")
        return newReply(me, t, body, now()) + ("ticket_id" to t["id"])
    }

    private fun closeTicket(t: Obj): Any {
        if (t["status"] != "closed") {
            val at = now()
            t["status"] = "closed"
            t["closed_at"] = at
            t["updated_at"] = at
        }
        return ticketDetail(t)
    }

    // Geofences and regions

    private fun fenceOf(me: Obj, id: String) =
        geofences.find { it["owner"] == me["id"] && it["id"] == id.toLongOrNull() } ?: throw Refused(404, "حصار یافت نشد")

    private fun fence(g: Obj) = g.filterKeys { it != "owner" } + mapOf(
        "devices" to ids(g["deviceIds"]).mapNotNull { id -> devices.find { it["id"] == id } }
            .map { mapOf("id" to it["id"], "name" to it["name"], "uniqueId" to it["uniqueId"]) },
        "groups" to ids(g["groupIds"]).mapNotNull { id -> groups.find { it["id"] == id } }
            .map { mapOf("id" to it["id"], "name" to it["name"]) },
    )

    /** Refuses a name given blank and device or group ids the account does not hold. */
    private fun checkFence(me: Obj, b: Obj) {
        if (b["name"] != null && str(b, "name").isBlank()) throw Refused(400, "نام حصار لازم است")
        val myDeviceIds = myDevices(me).map { it["id"] }
        val myGroupIds = myGroups(me).map { it["id"] }
        if (!myDeviceIds.containsAll(ids(b["deviceIds"])) || !myGroupIds.containsAll(ids(b["groupIds"]))) {
            throw Refused(400, "ردیاب یا گروه انتخاب‌شده متعلق به حساب شما نیست")
        }
    }

    private fun createGeofence(me: Obj, b: Obj): Any {
        checkFence(me, b)
        if (b["name"] == null) throw Refused(400, "نام حصار لازم است")
        if (str(b, "area").isBlank()) throw Refused(400, "محدوده حصار خالی است")
        val g: Obj = linkedMapOf(
            "id" to (geofences.maxOfOrNull { it["id"] as Long } ?: 0L) + 1, "owner" to me["id"],
            "description" to "", "enabled" to true, "fenceType" to "area", "shape" to "polygon",
            "province" to "", "city" to "", "deviceIds" to emptyList<Long>(), "groupIds" to emptyList<Long>(),
        )
        g.putAll(b)
        geofences += g
        return fence(g)
    }

    /** Fields left out or null stay as they were. */
    private fun updateGeofence(me: Obj, g: Obj, b: Obj): Any {
        checkFence(me, b)
        listOf("name", "enabled", "deviceIds", "groupIds").forEach { k -> b[k]?.let { g[k] = it } }
        return fence(g)
    }

    private fun province(name: String?) = provinces.find { it["name"] == name } ?: throw Refused(404, "استان یافت نشد")

    // JSON helpers

    private fun str(o: Map<String, Any?>, k: String) = o[k] as? String ?: ""

    @Suppress("UNCHECKED_CAST")
    private fun obj(v: Any?) = v as? Obj ?: throw Refused(400, "بدنه درخواست نامعتبر است")

    /** A stored list of objects, the very list kept in the seed, so additions stay. */
    @Suppress("UNCHECKED_CAST")
    private fun objs(v: Any?) = v as? MutableList<Obj> ?: mutableListOf()

    private fun ids(v: Any?): List<Any?> = v as? List<*> ?: emptyList<Any?>()

    /** Moshi reads every number as Double: whole ones become Long, so ids compare and print as ids. */
    private fun norm(v: Any?): Any? = when (v) {
        is Double -> if (v % 1.0 == 0.0 && kotlin.math.abs(v) < 1e15) v.toLong() else v
        is Map<*, *> -> v.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key as String to norm(it.value) }
        is List<*> -> v.mapTo(ArrayList()) { norm(it) }
        else -> v
    }
}
