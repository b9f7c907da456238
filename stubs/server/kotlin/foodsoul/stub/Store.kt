// State of the FoodSoul backend stand-in: the seed data plus what clients did (devices, sessions,
// login codes, addresses, orders, favourites, feedback, chat ...). Callers hold its lock.
package foodsoul.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import java.util.UUID
import kotlin.math.roundToLong
import kotlin.random.Random

class Store(val seed: JsonObject) {

    class Client(val id: Int, val phone: JsonObject) {
        var name: String? = null
        var gender: String? = null
        var birthday: String? = null
        var balance = 0.0
        // four letters and four digits: the app shows it as AAAA-0000
        val referralCode = "FOOD%04d".format(id)
        val addresses = mutableListOf<JsonObject>()
        val favourites = linkedSetOf<Int>()
        val bonuses = mutableListOf<JsonObject>()
        val chat = mutableListOf<JsonObject>()

        fun toJson() = JsonObject().put("name", name).put("balance", balance).put("date_of_birth", birthday)
            .put("gender", gender).put("phone", phone).put("referral_code", referralCode)
    }

    class LoginCode(val phone: JsonObject, val code: String, val issued: Long, val requestId: String? = null) {
        var confirmed = false
    }

    class Order(
        val id: String,
        val number: String,
        val client: Client?,
        val created: Long,
        val pickup: Boolean,
        val online: Boolean,
        val json: JsonObject,
        val sum: Double,
        val bonusesUsed: Double,
        val offerIds: List<String>,
        val items: Map<Int, Int>,
        val origin: Pair<Double, Double>?,
        val destination: Pair<Double, Double>?
    ) {
        var paidAt: Long? = if (online) null else created
        var canceled = false
        var accrued = false
        var feedbackLeft = false
    }

    val started = System.currentTimeMillis()
    private var lastVersion = started
    private val versions = HashMap<String, Long>()
    private var nextId = 1

    val devices = HashMap<String, String>()
    val pushTokens = HashMap<String, String>()
    val registrations = HashMap<String, String>()
    val statistics = HashMap<String, Int>()
    val clients = mutableListOf<Client>()
    val sessions = HashMap<String, Client>()
    val codes = HashMap<String, LoginCode>()
    val orders = mutableListOf<Order>()
    val feedbacks = seed.objects("feedbacks").map { it.copy() }.toMutableList()
    val complaints = mutableListOf<JsonObject>()
    val notifications = seed.objects("notifications").map { it.copy() }.toMutableList()
    // The notification ids each reader (a client, or a device without one) has opened
    val notificationsRead = HashMap<String, MutableSet<String>>()
    val candidates = mutableListOf<JsonObject>()
    val emails = mutableListOf<JsonObject>()
    val stock = HashMap<Int, Int>().apply {
        seed.obj("menu")?.obj("stock")?.entrySet()?.forEach { (id, count) -> put(id.toInt(), count.asInt) }
    }

    val pageSize = seed.int("page_size") ?: 20
    // The newest app version and the oldest one still served (seeded; a test may set others)
    @Volatile var latestAppVersion: String? = seed.str("latest_app_version")
    @Volatile var minimumAppVersion: String? = seed.str("minimum_app_version")
    private val stepMillis = (seed.int("order_status_seconds") ?: 30) * 1000L
    // How long a review waits for the moderator, and a chat message for the operator to read it
    val moderationMillis = (seed.int("moderation_seconds") ?: 60) * 1000L
    val chatReadMillis = (seed.int("chat_read_seconds") ?: 60) * 1000L

    fun newId(): Int = nextId++

    // Versions are the "timestamp" of an answer; a request that sends it back gets {"cache": true}
    fun version(key: String): Long = versions.getOrPut(key) { started }

    fun touch(key: String) {
        lastVersion = maxOf(lastVersion + 1, System.currentTimeMillis())
        versions[key] = lastVersion
    }

    fun cacheable(req: StubRequest, key: String, fill: JsonObject.() -> Unit): JsonObject {
        val version = version(key)
        return if (req.body.str("timestamp")?.toLongOrNull() == version) {
            JsonObject().put("success", true).put("cache", true).put("timestamp", version)
        } else {
            ok(version, fill)
        }
    }

    // --- devices, sessions, phones ---

    fun checkAccessKey(req: StubRequest) {
        val key = req.header("X-Access-Token") ?: return
        if (key !in devices) throw ApiError(3, "Wrong access key, authorize the device again")
    }

    fun deviceKey(req: StubRequest) = req.header("X-Access-Token") ?: "device-without-key"

    fun clientOrNull(req: StubRequest): Client? = req.header("X-Session-Id")?.let { sessions[it] }

    fun client(req: StubRequest): Client = clientOrNull(req) ?: throw ApiError(119, "Session not found, sign in again")

    // {"format_id", "number"} with the number's digits checked against the format's length
    fun phone(value: JsonObject?): JsonObject {
        val formatId = value?.str("format_id")
        val format = seed.objects("phone_formats").firstOrNull { it.str("id") == formatId }
            ?: seed.objects("phone_formats").first()
        val code = format.obj("country")?.str("code")?.filter { it.isDigit() }.orEmpty()
        val length = format.int("length") ?: 10
        var digits = value?.str("number")?.filter { it.isDigit() }.orEmpty()
        if (digits.length == length + code.length && digits.startsWith(code)) digits = digits.substring(code.length)
        if (digits.length != length) throw ApiError(132, "Incorrect phone number")
        return JsonObject().put("format_id", format.str("id")).put("number", digits)
    }

    fun phoneKey(phone: JsonObject) = "${phone.str("format_id")}:${phone.str("number")}"

    fun issueCode(phone: JsonObject, requestId: String? = null): LoginCode {
        val key = phoneKey(phone)
        val interval = (seed.int("code_interval_seconds") ?: 30) * 1000L
        codes[key]?.let {
            val wait = (it.issued + interval - System.currentTimeMillis()) / 1000
            if (wait > 0 && it.requestId == requestId) throw ApiError(18, "Too many requests", mapOf("seconds" to "${wait + 1}"))
        }
        val code = if (requestId == null) "%04d".format(Random.nextInt(10000)) else ""
        if (requestId == null) println("[stub] SMS to ${phone.str("format_id")} ${phone.str("number")}: your code is $code")
        return LoginCode(phone, code, System.currentTimeMillis(), requestId).also { codes[key] = it }
    }

    // Signs the phone's client in (registering a new one); a new client must give a name
    fun signIn(phone: JsonObject, body: JsonObject): String {
        var client = clients.firstOrNull { phoneKey(it.phone) == phoneKey(phone) }
        if (client == null) {
            val name = body.str("name") ?: throw ApiError(7, "Fill in the fields to sign up",
                fieldError = JsonObject().put("name", "required"))
            val referrer = body.str("referral_code")?.let { code ->
                clients.firstOrNull { it.referralCode.equals(code, true) } ?: throw ApiError(139, "Referral code not found")
            }
            client = Client(newId(), phone).apply {
                this.name = name
                gender = body.str("gender")
                birthday = body.str("date_of_birth")
            }
            clients.add(client)
            val bonus = seed.dbl("registration_bonuses") ?: 0.0
            if (bonus > 0) addBonus(client, "registration", bonus, "Registration")
            if (referrer != null && bonus > 0) addBonus(referrer, "gift", bonus, "Invited ${client.name}")
        }
        codes.remove(phoneKey(phone))
        val session = UUID.randomUUID().toString()
        sessions[session] = client
        return session
    }

    fun addBonus(client: Client, type: String, amount: Double, comment: String, orderNumber: String? = null) {
        client.balance += amount
        client.bonuses.add(0, JsonObject().put("id", "${newId()}").put("type", type).put("amount", amount)
            .put("date", date(System.currentTimeMillis())).put("comment", comment).put("order_number", orderNumber))
        touch("bonuses:${client.id}")
        touch("client:${client.id}")
    }

    fun isBirthday(client: Client?): Boolean {
        val text = client?.birthday ?: return false
        val today = LocalDate.now()
        return listOf("yyyy-MM-dd", "dd.MM.yyyy", "dd/MM/yyyy", "MM/dd/yyyy").any { pattern ->
            runCatching { LocalDate.parse(text, java.time.format.DateTimeFormatter.ofPattern(pattern)) }.getOrNull()
                ?.let { it.month == today.month && it.dayOfMonth == today.dayOfMonth } ?: false
        }
    }

    // --- locations and menu ---

    class Branch(val json: JsonObject, val city: JsonObject, val pickup: Boolean)

    fun branches(): List<Branch> = seed.objects("countries").flatMap { it.objects("city_list") }.flatMap { city ->
        city.objects("districts").map { Branch(it, city, false) } + city.objects("pickup_addresses").map { Branch(it, city, true) }
    }

    fun branch(req: StubRequest): Branch? {
        val id = req.header("X-Branch-Id")?.toIntOrNull() ?: return null
        return branches().firstOrNull { it.json.int("branch_id") == id }
    }

    fun isOpen(branch: Branch): Boolean {
        val zone = runCatching { ZoneId.of(branch.city.str("time_zone")) }.getOrDefault(ZoneId.systemDefault())
        val now = LocalDateTime.now(zone)
        val day = branch.json.obj("work_time")?.objects("days")?.getOrNull(now.dayOfWeek.value - 1) ?: return true
        val minute = now.hour * 60 + now.minute
        return day.objects("periods").any { period ->
            val begin = minutes(period.str("begin")) ?: return@any false
            val end = minutes(period.str("end")) ?: return@any false
            minute in begin..end
        }
    }

    private fun minutes(time: String?): Int? {
        val parts = time?.split(":") ?: return null
        return (parts[0].trim().toIntOrNull() ?: return null) * 60 + (parts.getOrNull(1)?.trim()?.toIntOrNull() ?: 0)
    }

    val items: List<JsonObject> get() = seed.obj("menu")?.objects("items").orEmpty()

    fun parameter(id: Int): Pair<JsonObject, JsonObject>? = items.firstNotNullOfOrNull { item ->
        item.objects("parameters").firstOrNull { it.int("parameter_id") == id }?.let { item to it }
    }

    fun modifier(id: Int): JsonObject? = seed.obj("menu")?.objects("modifiers")
        ?.flatMap { it.objects("modifiers") }?.firstOrNull { it.int("id") == id }

    fun offers(): List<JsonObject> = seed.objects("special_offers")

    // --- orders ---

    fun status(order: Order, now: Long = System.currentTimeMillis()): String {
        if (order.canceled) return "canceled"
        val paidAt = order.paidAt ?: return "not_processed"
        val steps = if (order.pickup) PICKUP_STEPS else DELIVERY_STEPS
        return steps[((now - paidAt) / stepMillis).toInt().coerceIn(0, steps.lastIndex)]
    }

    // The courier goes from the branch to the address during the in_transit step
    fun courier(order: Order): Pair<Double, Double>? {
        if (status(order) != "in_transit") return null
        val from = order.origin ?: return null
        val to = order.destination ?: return from
        val transitStart = order.paidAt!! + DELIVERY_STEPS.indexOf("in_transit") * stepMillis
        val part = ((System.currentTimeMillis() - transitStart).toDouble() / stepMillis).coerceIn(0.0, 1.0)
        return (from.first + (to.first - from.first) * part) to (from.second + (to.second - from.second) * part)
    }

    // Bonuses for done orders are accrued once, as the order reaches "done"
    fun settle() {
        val percent = seed.obj("regional_settings")?.obj("bonuses_settings")?.obj("rule_settings")
            ?.obj("accrual")?.dbl("items_percent") ?: 0.0
        orders.filter { !it.accrued && it.client != null && status(it) == "done" }.forEach { order ->
            order.accrued = true
            val amount = (order.sum * percent / 100).roundToLong().toDouble()
            val client = order.client!!
            if (amount > 0) addBonus(client, "order", amount, "Order ${order.number}", order.number)
            touch("orders:${client.id}")
        }
    }

    fun orderJson(order: Order): JsonObject = order.json.copy().apply {
        put("status", status(order))
        obj("payment")?.put("status", if (!order.online) null else if (order.paidAt == null) "waiting_for_payment" else "paid")
    }

    fun date(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(millis))

    fun <T> page(list: List<T>, lastId: String?, limit: Int?, id: (T) -> String?): List<T> {
        val start = if (lastId == null) 0 else list.indexOfFirst { id(it) == lastId } + 1
        return list.drop(start).take(limit?.takeIf { it > 0 } ?: pageSize)
    }

    fun array(list: List<Any>): JsonArray = JsonArray().apply { list.forEach { add(gson.toJsonTree(it)) } }

    companion object {
        val DELIVERY_STEPS = listOf("not_processed", "confirmed", "in_kitchen", "in_transit", "done")
        val PICKUP_STEPS = listOf("not_processed", "confirmed", "in_kitchen", "cooked", "done")
    }
}
