// The routes of the FoodSoul backend stand-in: one per network.ApiService path, the geocoder of
// the geocoding settings, and the two pages a phone would open (Telegram confirmation, payment).
package foodsoul.stub

import com.google.gson.JsonObject
import java.util.UUID
import kotlin.math.hypot
import kotlin.math.roundToLong

class Routes(private val store: Store) {

    private class Route(pattern: String, val open: Boolean, val handle: (StubRequest) -> Any) {
        val segments = pattern.split('/')
    }

    private val seed = store.seed

    private val table = listOf(
        // device, locations, chain data
        Route("authorize", true) { authorize(it) },
        Route("locations", false) { req ->
            store.cacheable(req, "static") {
                put("data", JsonObject().put("countries", seed.get("countries")).put("phone_formats", seed.get("phone_formats")))
            }
        },
        Route("settings", false) { req -> store.cacheable(req, "static") { put("settings", seed.get("settings")) } },
        Route("translations", false) { req ->
            val language = req.header("Accept-Language")?.take(2)
            val texts = seed.obj("translations")
            store.cacheable(req, "static") { put("data", texts?.obj(language ?: "en") ?: texts?.obj("en") ?: JsonObject()) }
        },
        Route("time", false) { req ->
            val device = req.body.str("timestamp")?.toLongOrNull() ?: 0L
            ok { put("data", JsonObject().put("difference_in_time", System.currentTimeMillis() / 1000 - device)) }
        },
        Route("about", false) { req -> store.cacheable(req, "static") { put("about", seed.get("about")) } },
        Route("documents", false) { ok { put("data", seed.get("documents")) } },
        Route("version_app", false) { versionApp(it) },
        Route("branch_data", false) { branchData(it) },
        Route("geocoding/protocols", false) { geocodingProtocols(it) },
        Route("push_token", false) { req ->
            store.pushTokens[store.deviceKey(req)] = req.body.str("token").orEmpty()
            ok()
        },
        Route("statistics/action", false) { count("action") },
        Route("statistics/service", false) { count("service") },
        Route("statistics", false) { req ->
            store.registrations[store.deviceKey(req)] = req.body.str("token").orEmpty()
            ok()
        },
        Route("app/unregister", false) { req ->
            store.registrations.remove(store.deviceKey(req))
            store.pushTokens.remove(store.deviceKey(req))
            ok()
        },
        // signing in and the client
        Route("auth/signInByPhone", false) { signInByPhone(it) },
        Route("auth/sign_in_by_telegram", false) { signInByTelegram(it) },
        Route("telegram/confirm", true) { confirmTelegram(it) },
        Route("client/logout", false) { req ->
            val client = store.client(req)
            req.header("X-Session-Id")?.let { store.sessions.remove(it) }
            ok { put("data", client.toJson()) }
        },
        Route("client/delete_data", false) { deleteData(it) },
        Route("client/send_data_email", false) { sendDataEmail(it) },
        Route("client/bonuses", false) { req ->
            val client = store.client(req)
            store.cacheable(req, "bonuses:${client.id}") {
                put("data", store.array(store.page(client.bonuses, req.body.str("last_receive_id"), req.body.int("limit")) { it.str("id") }))
            }
        },
        Route("client/addresses/delete", false) { req ->
            val client = store.client(req)
            val id = req.body.int("address_id")
            if (!client.addresses.removeIf { it.int("id") == id }) throw ApiError(404, "Address not found")
            store.touch("addresses:${client.id}")
            ok()
        },
        Route("client/addresses/{action}", false) { saveAddress(it) },
        Route("client/addresses", false) { req ->
            val client = store.client(req)
            store.cacheable(req, "addresses:${client.id}") { put("data", store.array(client.addresses)) }
        },
        Route("client/{action}", false) { updateClient(it) },
        Route("client", false) { req ->
            val client = store.client(req)
            store.cacheable(req, "client:${client.id}") { put("data", client.toJson()) }
        },
        // menu, favourites, offers
        Route("favorites/update", false) { updateFavourites(it) },
        Route("favorites", false) { req -> ok { put("data", store.array(store.clientOrNull(req)?.favourites?.toList().orEmpty())) } },
        Route("special_offers/promo", false) { promo(it) },
        Route("special_offers/{action}", false) { checkOffers(it) },
        // orders and payment
        Route("orders/new", false) { req ->
            val order = createOrder(req, online = false)
            ok {
                put("sum_to_pay", order.sum)
                put("message", "Order ${order.number} is accepted: ${order.sum} to pay on receipt.")
                put("data", JsonObject().put("order_id", order.id).put("number", order.number))
            }
        },
        Route("orders/web/{action}", false) { req ->
            val order = createOrder(req, online = true)
            ok { put("order_id", order.id).put("sum_to_pay", order.sum) }
        },
        Route("orders/web", false) { req ->
            val order = ownOrder(req, req.body.str("order_id"))
            if (order.paidAt != null) throw ApiError(409, "The order is already paid")
            ok { put("order_id", order.id).put("sum_to_pay", order.sum) }
        },
        Route("orders/history", false) { history(it) },
        Route("orders/cancel", false) { cancelOrder(it) },
        Route("orders/location", false) { req ->
            val position = store.courier(ownOrder(req, req.body.str("order_id")))
            ok {
                position?.let {
                    put("data", JsonObject().put("latitude", "%.6f".format(java.util.Locale.US, it.first))
                        .put("longitude", "%.6f".format(java.util.Locale.US, it.second)))
                }
            }
        },
        // the acquiring page's stand-in: "Pay" goes through payments/pay (the order is paid there) to the
        // success address of url_back, "Fail" straight to its failure address
        Route("payments", true) { pay(it) },
        Route("payments/pay", true) { paid(it) },
        Route("payments/success", true) { req -> page(200, "Paid", "Order ${req.param("order_id").orEmpty()} is paid.") },
        Route("payments/fail", true) { req -> page(200, "Not paid", "The payment of order ${req.param("order_id").orEmpty()} failed.") },
        // feedback, notifications, chat, vacancies
        Route("feedbacks/orders", false) { req ->
            val client = store.client(req)
            val waiting = store.orders.filter { it.client == client && !it.feedbackLeft && !it.canceled }
            ok {
                put("data", store.array(waiting.map {
                    JsonObject().put("order_id", it.id).put("number", it.number).put("date", store.date(it.created))
                }))
            }
        },
        Route("feedbacks/send_with_image", false) { sendFeedback(it) },
        Route("feedbacks/send", false) { sendFeedback(it) },
        Route("feedbacks/complaint", false) { complaint(it) },
        Route("feedbacks", false) { feedbacks(it) },
        Route("notifications", false) { notifications(it) },
        Route("chat/messages", false) { chatMessages(it) },
        Route("chat/send", false) { req ->
            val text = req.body.str("message") ?: throw ApiError(7, "Write a message", fieldError = JsonObject().put("message", "required"))
            addMessage(store.client(req), "client", text, null)
            ok()
        },
        Route("chat/upload", false) { req ->
            val image = req.parts["image"] ?: throw ApiError(7, "No image", fieldError = JsonObject().put("image", "required"))
            addMessage(store.client(req), "client", "", "uploads/" + (req.param("file_name") ?: image.fileName ?: "image"))
            ok()
        },
        Route("chat/statuses", false) { chatStatuses(it) },
        Route("vacancies/candidate", false) { candidate(it) },
        Route("vacancies", false) { req -> store.cacheable(req, "static") { put("data", seed.get("vacancies")) } },
        // the geocoder named by the geocoding settings
        Route("geo/search", true) { geoSearch(it) },
        Route("geo/reverse", true) { geoReverse(it) }
    )

    fun dispatch(req: StubRequest): Reply {
        val path = req.path.split('/')
        val match = table.mapNotNull { route -> bind(route, path)?.let { route to it } }
            .minByOrNull { it.second.first.length }
            ?: return Reply(404, "application/json", failure(404, "No such endpoint: ${req.path}").toString())
        val (route, binding) = match
        req.prefix = binding.first
        req.vars = binding.second
        val result = try {
            synchronized(store) {
                if (!route.open) store.checkAccessKey(req)
                store.settle()
                route.handle(req)
            }
        } catch (e: ApiError) {
            failure(e.code, e.message.orEmpty(), e.variables, e.fieldError)
        }
        return when (result) {
            is Page -> Reply(result.status, "text/html", result.html)
            else -> Reply(200, "application/json", gson.toJson(result))
        }
    }

    // (prefix, {name -> value}) when the route is the tail of the path
    private fun bind(route: Route, path: List<String>): Pair<String, Map<String, String>>? {
        val offset = path.size - route.segments.size
        if (offset < 0) return null
        val vars = HashMap<String, String>()
        route.segments.forEachIndexed { index, segment ->
            val value = path[offset + index]
            if (segment.startsWith("{")) vars[segment.trim('{', '}')] = value
            else if (segment != value) return null
        }
        return path.take(offset).joinToString("/") to vars
    }

    class Page(val status: Int, val html: String)

    private fun page(status: Int, title: String, text: String) =
        Page(status, "<html><head><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>")

    private fun count(kind: String): JsonObject {
        store.statistics[kind] = (store.statistics[kind] ?: 0) + 1
        return ok()
    }

    // --- device and app ---

    private fun authorize(req: StubRequest): JsonObject {
        val deviceToken = req.body.str("device_token") ?: throw ApiError(7, "No device token",
            fieldError = JsonObject().put("device_token", "required"))
        val key = UUID.randomUUID().toString()
        store.devices[key] = deviceToken
        return ok { put("data", JsonObject().put("access_token", key)) }
    }

    private fun versionApp(req: StubRequest): JsonObject {
        val current = req.body.str("current_version_app") ?: "0"
        val minimum = store.minimumAppVersion ?: "0"
        if (compareVersions(current, minimum) < 0) throw ApiError(2, "This version of the app is no longer supported")
        val latest = store.latestAppVersion ?: current
        return ok {
            put("data", JsonObject().put("latest_version", latest).put("update_available", compareVersions(current, latest) < 0))
        }
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val diff = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }

    private fun branchData(req: StubRequest): JsonObject {
        store.branch(req) ?: throw ApiError(102, "The district or pickup point was not found")
        val menu = seed.obj("menu") ?: JsonObject()
        return store.cacheable(req, "static") {
            put("categories", menu.get("categories"))
            put("items", menu.get("items"))
            put("labels", menu.get("labels"))
            put("modifiers", menu.get("modifiers"))
            put("special_offers", store.array(store.offers().filter { it.str("operating_mode") != "promo" }))
            put("regional_settings", paymentsWithUrlBack(req))
        }
    }

    private fun geocodingProtocols(req: StubRequest): JsonObject {
        val protocols = seed.obj("geocoding")?.copy() ?: JsonObject()
        listOf("search", "reverse").forEach { kind ->
            protocols.obj(kind)?.let { protocol ->
                val url = protocol.str("url").orEmpty()
                if (!url.contains("://")) protocol.put("url", req.base + url)
            }
        }
        return ok { put("protocols", protocols) }
    }

    // --- signing in ---

    private fun signInByPhone(req: StubRequest): JsonObject {
        val phone = store.phone(req.body.obj("phone"))
        val code = req.body.str("security_code")
        if (code == null) {
            store.issueCode(phone)
            return ok { put("auth", JsonObject().put("sms_code", true).put("methods", JsonObject().put("current", "sms_code"))) }
        }
        val issued = store.codes[store.phoneKey(phone)]?.takeIf { it.requestId == null }
            ?: throw ApiError(134, "The code has expired, ask for a new one")
        if (issued.code != code) throw ApiError(105, "Wrong code")
        return signedIn(store.signIn(phone, req.body))
    }

    private fun signInByTelegram(req: StubRequest): JsonObject {
        val phone = store.phone(req.body.obj("phone"))
        val methods = JsonObject().put("current", "telegram")
        val requestId = req.body.str("request_id")
            ?: return store.issueCode(phone, UUID.randomUUID().toString()).let { login ->
                ok {
                    put("auth", JsonObject().put("telegram", true).put("request_id", login.requestId)
                        .put("link", "${req.base}telegram/confirm?request_id=${login.requestId}").put("methods", methods))
                }
            }
        val login = store.codes.values.firstOrNull { it.requestId == requestId }
            ?: throw ApiError(134, "The confirmation has expired, start again")
        if (!login.confirmed) {
            return ok { put("auth", JsonObject().put("waiting", true).put("request_id", requestId).put("methods", methods)) }
        }
        return signedIn(store.signIn(login.phone, req.body))
    }

    private fun signedIn(session: String) = ok { put("auth", JsonObject().put("success", true).put("session_id", session)) }

    private fun confirmTelegram(req: StubRequest): Page {
        val login = store.codes.values.firstOrNull { it.requestId != null && it.requestId == req.param("request_id") }
            ?: return page(404, "Not found", "This sign-in request has expired.")
        login.confirmed = true
        return page(200, "Confirmed", "Go back to the app to finish signing in.")
    }

    // --- the client ---

    private fun updateClient(req: StubRequest): JsonObject {
        if (req.vars["action"] != "update") throw ApiError(404, "No such action: ${req.vars["action"]}")
        val client = store.client(req)
        val name = req.body.str("name") ?: throw ApiError(7, "Fill in your name", fieldError = JsonObject().put("name", "required"))
        val birthday = req.body.str("date_of_birth")
        if (birthday != null && client.birthday != null && birthday != client.birthday) {
            throw ApiError(138, "The date of birth can be set only once")
        }
        client.name = name
        client.birthday = birthday ?: client.birthday
        client.gender = req.body.str("gender") ?: client.gender
        store.touch("client:${client.id}")
        return ok { put("data", client.toJson()) }
    }

    private fun deleteData(req: StubRequest): JsonObject {
        val client = store.client(req)
        store.clients.remove(client)
        store.sessions.values.removeIf { it == client }
        store.touch("client:${client.id}")
        return ok()
    }

    private fun sendDataEmail(req: StubRequest): JsonObject {
        val client = store.client(req)
        val email = req.body.str("email")
        if (email == null || !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return ok().put("success", false)
        store.emails.add(JsonObject().put("email", email).put("client", client.toJson()).put("addresses", store.array(client.addresses)))
        println("[stub] data of client ${client.id} sent to $email")
        return ok()
    }

    private fun saveAddress(req: StubRequest): JsonObject {
        val client = store.client(req)
        val address = req.body.copy()
        if (address.str("street") == null || address.str("house") == null) {
            throw ApiError(7, "Fill in the street and the house", fieldError = JsonObject().put("street", "required").put("house", "required"))
        }
        when (req.vars["action"]) {
            "add", "create" -> client.addresses.add(address.put("id", store.newId()))
            "update" -> {
                val index = client.addresses.indexOfFirst { it.int("id") == address.int("id") }
                if (index < 0) throw ApiError(404, "Address not found")
                client.addresses[index] = address
            }
            else -> throw ApiError(404, "No such action: ${req.vars["action"]}")
        }
        store.touch("addresses:${client.id}")
        return ok { put("data", address) }
    }

    private fun updateFavourites(req: StubRequest): JsonObject {
        val client = store.client(req)
        val changes = req.body.obj("items") ?: JsonObject()
        val known = store.items.mapNotNull { it.int("id") }.toSet()
        changes.list("add").map { it.asInt }.filter { it in known }.forEach { client.favourites.add(it) }
        changes.list("delete").map { it.asInt }.forEach { client.favourites.remove(it) }
        return ok { put("data", store.array(client.favourites.toList())) }
    }

    // --- special offers ---

    private fun promo(req: StubRequest): JsonObject {
        val code = req.body.str("promo_code").orEmpty()
        val offer = promoOffer(code) ?: throw ApiError(172, "Promo code $code was not found")
        return ok { put("data", offer) }
    }

    private fun promoOffer(code: String): JsonObject? = store.offers().firstOrNull {
        it.str("operating_mode") == "promo" && it.str("promo_code").equals(code, true) && !expired(it)
    }

    private fun expired(offer: JsonObject): Boolean =
        offer.str("date_expiration")?.let { it < store.date(System.currentTimeMillis()) } ?: false

    private fun checkOffers(req: StubRequest): JsonObject {
        val client = store.clientOrNull(req)
        val ids = req.body.list("offers_ids").map { it.asString }
        val used = store.orders.filter { it.client != null && it.client == client && !it.canceled }
        val answers = ids.associateWith { id ->
            val offer = store.offers().firstOrNull { it.str("id") == id }
            when (req.vars["action"]) {
                "check_reuse" -> offer != null && (offer.bool("reuse") || used.none { id in it.offerIds })
                "check_birthday" -> offer != null && store.isBirthday(client)
                "check_first_purchase" -> offer != null && client != null && used.isEmpty()
                else -> throw ApiError(404, "No such check: ${req.vars["action"]}")
            }.toString()
        }
        return ok { put("array", gson.toJsonTree(answers)) }
    }

    // --- orders ---

    private fun createOrder(req: StubRequest, online: Boolean): Store.Order {
        val body = req.body
        val client = store.clientOrNull(req)
        val branch = store.branch(req) ?: throw ApiError(102, "Choose a district or a pickup point")
        if (body.str("date_pre_order") == null && !store.isOpen(branch)) throw ApiError(104, "${branch.json.str("name")} is closed now")
        val lines = (body.obj("cart_order")?.objects("items") ?: body.objects("items")).ifEmpty { throw ApiError(19, "The cart is empty") }
        val counts = HashMap<Int, Int>()
        var subtotal = 0.0
        val cart = lines.map { line ->
            val id = line.int("parameter_id") ?: line.int("id") ?: 0
            val count = line.int("count") ?: 1
            val (item, parameter) = store.parameter(id) ?: throw ApiError(108, "Item not found", mapOf("name" to (line.str("name") ?: "$id")))
            counts[id] = (counts[id] ?: 0) + count
            val modifiers = line.objects("modifiers").map { chosen ->
                val modifier = store.modifier(chosen.int("id") ?: 0)
                    ?: throw ApiError(108, "Modifier not found", mapOf("name" to (chosen.str("name") ?: "${chosen.int("id")}")))
                val modifierCount = chosen.int("count") ?: 1
                subtotal += (modifier.dbl("cost") ?: 0.0) * modifierCount * count
                JsonObject().put("id", modifier.int("id")).put("name", modifier.str("name")).put("count", modifierCount)
            }
            if (!line.bool("free_item")) subtotal += (parameter.dbl("cost") ?: 0.0) * count
            JsonObject().put("id", id).put("name", item.str("name")).put("vendor_code", parameter.str("vendor_code"))
                .put("count", count).put("cost", parameter.dbl("cost")).put("image_url", item.obj("image")?.str("portrait"))
                .put("modifiers", store.array(modifiers))
        }
        counts.forEach { (id, count) ->
            val left = store.stock[id] ?: return@forEach
            if (count > left) {
                throw ApiError(107, "Not enough in stock", mapOf("name" to store.parameter(id)!!.first.str("name"), "stock_count" to left, "need_count" to count))
            }
        }
        val offers = orderOffers(body, client, subtotal)
        val discount = offers.sumOf { discountOf(it, subtotal, cart) }
        val delivery = branch.json.obj("delivery_info")
        val freeDelivery = offers.any { it.str("type") == "free_delivery" } ||
            subtotal >= (delivery?.dbl("min_sum_free_delivery") ?: Double.MAX_VALUE)
        val deliveryCost = if (branch.pickup || freeDelivery || delivery?.bool("paid_delivery_enabled") != true) 0.0
            else delivery?.dbl("delivery_cost") ?: 0.0
        val bonuses = body.dbl("bonuses") ?: 0.0
        if (bonuses > 0 && (client == null || bonuses > client.balance)) throw ApiError(173, "Not enough bonuses")
        val sum = (maxOf(0.0, subtotal - discount) + deliveryCost - bonuses).coerceAtLeast(0.0).roundToLong().toDouble()

        counts.forEach { (id, count) -> store.stock[id]?.let { store.stock[id] = it - count } }
        val number = "${1000 + store.orders.size + 1}"
        val now = System.currentTimeMillis()
        val json = orderDetails(body, branch).apply {
            put("id", "ord-$number")
            put("number", number)
            put("date", store.date(now))
            put("timestamp_countdown", "${now / 1000}")
            put("minutes_to_done", "${delivery?.int("delivery_time") ?: branch.json.obj("settings")?.int("cooking_time") ?: 60}")
            put("cart_order", JsonObject().put("items", store.array(cart)))
            val payment = if (online) "online" else "offline"
            put("payment", (body.obj("payment")?.copy() ?: JsonObject()).put("type", payment).put("name",
                seed.obj("regional_settings")?.objects("payments")?.firstOrNull { it.str("type") == payment }?.str("name")))
            put("discount", "${discount.roundToLong()}")
            put("delivery_cost", deliveryCost)
            put("bonuses", bonuses)
            put("sum_to_pay", sum)
            put("special_offers", store.array(offers.map {
                JsonObject().put("type", it.str("type")).put("name", it.str("name"))
                    .put("discount", JsonObject().put("amount", it.dbl("discount"))
                        .put("type", if (it.str("type").orEmpty().startsWith("percent")) "percent" else "fixed"))
            }))
            if (branch.pickup) put("pickup_address", branch.json)
        }
        val order = Store.Order("ord-$number", number, client, now, branch.pickup, online, json, sum, bonuses,
            offers.mapNotNull { it.str("id") }, counts, origin(branch), destination(body))
        store.orders.add(order)
        if (client != null) {
            if (bonuses > 0) store.addBonus(client, "order", -bonuses, "Paid for order $number", number)
            store.touch("orders:${client.id}")
        }
        return order
    }

    private val detailKeys = listOf("name", "phone_format_id", "recipient_name", "recipient_phone", "recipient_phone_format_id",
        "comment", "persons", "change", "postcard", "zip_code", "address_line_1", "address_line_2", "street", "house", "building",
        "entrance", "entrance_code", "floor", "apartment", "date_pre_order", "contactless_service", "cutlery", "not_call_back")

    private fun orderDetails(body: JsonObject, branch: Store.Branch): JsonObject {
        val address = body.obj("address")
        val json = JsonObject()
        detailKeys.forEach { key -> (body.get(key) ?: address?.get(key))?.takeIf { it.isJsonPrimitive }?.let { json.add(key, it) } }
        when (val phone = body.get("phone")) {
            is JsonObject -> json.put("phone", phone.str("number")).put("phone_format_id", phone.str("format_id"))
            null -> Unit
            else -> if (phone.isJsonPrimitive) json.add("phone", phone)
        }
        if (!branch.pickup) {
            json.put("address_string", listOfNotNull(json.str("street"), json.str("house")).joinToString(", ").ifEmpty { null })
        }
        return json
    }

    // Offers the order names (ids or a promo code) plus the automatic ones it qualifies for
    private fun orderOffers(body: JsonObject, client: Store.Client?, subtotal: Double): List<JsonObject> {
        val named = body.list("special_offers").mapNotNull { if (it.isJsonObject) it.asJsonObject.str("id") else it.asString }
        val promo = body.str("promo_code")?.let { code -> promoOffer(code) ?: throw ApiError(172, "Promo code $code was not found") }
        val previous = store.orders.filter { client != null && it.client == client && !it.canceled }
        val chosen = (store.offers().filter { it.str("id") in named } + listOfNotNull(promo)).distinctBy { it.str("id") }
        chosen.forEach { offer ->
            val name = offer.str("name").orEmpty()
            if (offer.bool("authorized_users_enabled") && client == null) throw ApiError(172, "Sign in to use $name")
            if (offer.has("reuse") && !offer.bool("reuse") && previous.any { offer.str("id") in it.offerIds }) {
                throw ApiError(172, "$name was already used")
            }
            if (offer.bool("first_purchase_enabled") && previous.isNotEmpty()) throw ApiError(172, "$name is for the first order only")
            if (offer.bool("use_only_birthday") && !store.isBirthday(client)) throw ApiError(172, "$name works on your birthday")
        }
        // a free-item offer is in the order only when the app names it (the gift was chosen)
        val automatic = store.offers().filter { it.str("operating_mode") == "automatic" && it.str("type")?.startsWith("free_item") != true }
        return (chosen + automatic).distinctBy { it.str("id") }.filter { offer ->
            subtotal >= (offer.dbl("from_sum") ?: 0.0) && subtotal <= (offer.dbl("to_sum") ?: Double.MAX_VALUE) && !expired(offer)
        }
    }

    private fun discountOf(offer: JsonObject, subtotal: Double, cart: List<JsonObject>): Double {
        val amount = offer.dbl("discount") ?: return 0.0
        val type = offer.str("type").orEmpty()
        val percent = type.startsWith("percent")
        if (type.endsWith("_on_all_order")) return if (percent) subtotal * amount / 100 else amount
        if (type.endsWith("_on_items") || type.endsWith("_on_items_from_categories")) {
            val action = offer.obj("ids")?.obj("action")
            val itemIds = action?.list("items")?.map { it.asInt }.orEmpty()
            val categories = action?.list("categories")?.map { it.asInt }.orEmpty()
            return cart.sumOf { line ->
                val item = store.parameter(line.int("id") ?: 0)?.first ?: return@sumOf 0.0
                if (item.int("id") !in itemIds && item.int("category_id") !in categories) return@sumOf 0.0
                val cost = line.dbl("cost") ?: 0.0
                (if (percent) cost * amount / 100 else minOf(amount, cost)) * (line.int("count") ?: 1)
            }
        }
        return 0.0
    }

    private fun origin(branch: Store.Branch): Pair<Double, Double>? =
        (branch.json.obj("coordinates") ?: branch.city.obj("coordinates"))?.let { point(it) }

    private fun destination(body: JsonObject): Pair<Double, Double>? {
        (body.obj("address") ?: body).let { point(it) }?.let { return it }
        val street = streets().firstOrNull { it.str("name").equals(body.str("street"), true) } ?: return null
        return house(street, body.str("house")?.filter { it.isDigit() }?.toIntOrNull() ?: 1)
    }

    private fun point(json: JsonObject): Pair<Double, Double>? {
        val latitude = json.dbl("latitude") ?: return null
        val longitude = json.dbl("longitude") ?: return null
        return latitude to longitude
    }

    private fun ownOrder(req: StubRequest, id: String?): Store.Order {
        val client = store.clientOrNull(req)
        val order = store.orders.firstOrNull { it.id == id } ?: throw ApiError(124, "Order not found")
        if (order.client != null && order.client != client) throw ApiError(124, "Order not found")
        return order
    }

    private fun history(req: StubRequest): JsonObject {
        req.body.str("order_id")?.let { id -> return ok { put("orders", store.array(listOf(store.orderJson(ownOrder(req, id))))) } }
        val client = store.client(req)
        val own = store.orders.filter { it.client == client }.sortedByDescending { it.created }
        return ok { put("orders", store.array(store.page(own, req.body.str("last_receive_id"), req.body.int("limit")) { it.id }.map { store.orderJson(it) })) }
    }

    private fun cancelOrder(req: StubRequest): JsonObject {
        val order = ownOrder(req, req.body.str("order_id"))
        if (store.status(order) != "not_processed") throw ApiError(150, "The order ${order.number} is already being prepared and cannot be cancelled")
        order.canceled = true
        order.items.forEach { (id, count) -> store.stock[id]?.let { store.stock[id] = it + count } }
        order.client?.let { client ->
            if (order.bonusesUsed > 0) store.addBonus(client, "order", order.bonusesUsed, "Order ${order.number} cancelled", order.number)
            store.touch("orders:${client.id}")
        }
        return ok()
    }

    private fun pay(req: StubRequest): Page {
        val order = store.orders.firstOrNull { it.id == req.param("order_id") } ?: return page(404, "Not found", "No such order.")
        if (order.canceled) return page(409, "Cancelled", "Order ${order.number} was cancelled.")
        if (order.paidAt != null) return page(200, "Paid", "Order ${order.number} is already paid.")
        return Page(200, "<html><head><title>Payment</title></head><body><h1>Order ${order.number}: ${order.sum}</h1>" +
            "<form><a id=\"pay\" href=\"${req.base}payments/pay?order_id=${order.id}\">Pay</a> " +
            "<a id=\"fail\" href=\"${req.base}payments/fail?order_id=${order.id}\">Fail</a></form></body></html>")
    }

    // "Pay" on the payment page: the order is paid, and the page goes on to the success address
    private fun paid(req: StubRequest): Page {
        val order = store.orders.firstOrNull { it.id == req.param("order_id") } ?: return page(404, "Not found", "No such order.")
        if (order.canceled) return page(409, "Cancelled", "Order ${order.number} was cancelled.")
        if (order.paidAt == null) order.paidAt = System.currentTimeMillis()
        order.client?.let { store.touch("orders:${it.id}") }
        val next = "${req.base}payments/success?order_id=${order.id}"
        return Page(200, "<html><head><meta http-equiv=\"refresh\" content=\"0;url=$next\"></head>" +
            "<body><a href=\"$next\">Paid</a></body></html>")
    }

    // Where the payment page returns to, in each way to pay online
    private fun paymentsWithUrlBack(req: StubRequest): JsonObject? {
        val settings = seed.obj("regional_settings")?.copy() ?: return null
        settings.objects("payments").filter { it.str("type") != "offline" }.forEach { payment ->
            payment.put("url_back", JsonObject().put("success", "${req.base}payments/success").put("fail", "${req.base}payments/fail"))
        }
        return settings
    }

    // --- feedback ---

    private fun feedbacks(req: StubRequest): JsonObject {
        val client = store.clientOrNull(req)
        val own = req.body.str("type") == "client"
        moderate()
        val list = store.feedbacks.filter { it.str("moderation") == null }
            .filter { !own || (client != null && it.int("client_id") == client.id) }
            .sortedByDescending { it.str("date") }
            .map { it.copy().apply { remove("client_id") } }
        return store.cacheable(req, if (own) "feedbacks:${client?.id}" else "feedbacks") {
            put("feedbacks", store.array(store.page(list, req.body.str("last_receive_id"), req.body.int("limit")) { it.str("id") }))
        }
    }

    private fun sendFeedback(req: StubRequest): JsonObject {
        val client = store.client(req)
        val text = req.param("text") ?: throw ApiError(7, "Write your feedback", fieldError = JsonObject().put("text", "required"))
        val order = req.param("order_id")?.let { ownOrder(req, it) }
        order?.feedbackLeft = true
        val id = (store.feedbacks.mapNotNull { it.int("id") }.maxOrNull() ?: 0) + 1
        store.feedbacks.add(JsonObject().put("id", "$id").put("client_id", client.id).put("name", client.name).put("text", text)
            .put("status", req.param("status")).put("date", store.date(System.currentTimeMillis()))
            .put("order_number", order?.number).put("image", req.parts["photo"]?.let { "uploads/" + (it.fileName ?: "photo") })
            .put("moderation", "${System.currentTimeMillis() + store.moderationMillis}"))
        store.touch("feedbacks")
        store.touch("feedbacks:${client.id}")
        return ok()
    }

    // The moderator publishes a review once its time to be checked is over
    private fun moderate() {
        val now = System.currentTimeMillis()
        store.feedbacks.filter { (it.str("moderation")?.toLongOrNull() ?: Long.MAX_VALUE) <= now }.forEach {
            it.remove("moderation")
            store.touch("feedbacks")
            store.touch("feedbacks:${it.int("client_id")}")
        }
    }

    private fun complaint(req: StubRequest): JsonObject {
        val id = req.body.str("feedback_id")
        store.feedbacks.firstOrNull { it.str("id") == id } ?: throw ApiError(404, "Feedback not found")
        val message = req.body.str("message") ?: throw ApiError(7, "Write the complaint", fieldError = JsonObject().put("message", "required"))
        store.complaints.add(JsonObject().put("feedback_id", id).put("message", message).put("client_id", store.clientOrNull(req)?.id))
        return ok()
    }

    // --- chat ---

    private fun addMessage(client: Store.Client, from: String, text: String, image: String?) {
        val id = (client.chat.lastOrNull()?.get("id")?.asLong ?: 0L) + 1
        client.chat.add(JsonObject().put("id", id).put("from", from).put("date", store.date(System.currentTimeMillis()))
            .put("status", "delivered").put("text", text).put("image", image))
    }

    // The operator reads each message of the client a while after it came
    private fun readByOperator(client: Store.Client) {
        val before = store.date(System.currentTimeMillis() - store.chatReadMillis)
        client.chat.filter { it.str("from") == "client" && it.str("date").orEmpty() <= before }.forEach { it.put("status", "readed") }
    }

    private fun chatMessages(req: StubRequest): JsonObject {
        val client = store.client(req)
        readByOperator(client)
        if (client.chat.isEmpty()) seed.str("chat_welcome")?.let { addMessage(client, "operator", it, null) }
        val before = req.body.str("before_message_id")?.toLongOrNull()
        val after = req.body.str("after_message_id")?.toLongOrNull()
        val list = when {
            after != null -> client.chat.filter { it.get("id").asLong > after }
            before != null -> client.chat.filter { it.get("id").asLong < before }.takeLast(store.pageSize)
            else -> client.chat.takeLast(store.pageSize)
        }
        return ok { put("data", store.array(list)) }
    }

    private fun chatStatuses(req: StubRequest): JsonObject {
        val client = store.client(req)
        val ids = req.body.list("messages_ids").map { it.asLong }
        readByOperator(client)
        val statuses = ids.associate { id ->
            id.toString() to (client.chat.firstOrNull { it.get("id").asLong == id }?.str("status") == "readed")
        }
        return ok { put("statuses", gson.toJsonTree(statuses)) }
    }

    // --- notifications ---

    // The newest first, each marked whether its reader opened it; last_receive_id is the one just opened
    private fun notifications(req: StubRequest): JsonObject {
        val reader = store.clientOrNull(req)?.let { "client:${it.id}" } ?: "device:${store.deviceKey(req)}"
        val read = store.notificationsRead.getOrPut(reader) { mutableSetOf() }
        req.body.str("last_receive_id")?.takeIf { id -> store.notifications.any { it.str("id") == id } && read.add(id) }
            ?.let { store.touch("notifications") }
        val list = store.notifications.sortedByDescending { it.str("date") }.take(req.body.int("limit")?.takeIf { it > 0 } ?: store.pageSize)
        return store.cacheable(req, "notifications") {
            put("notifications", store.array(list.map { it.copy().put("read", it.str("id") in read) }))
        }
    }

    // --- vacancies ---

    private fun candidate(req: StubRequest): JsonObject {
        val vacancy = seed.objects("vacancies").firstOrNull { it.str("id") == req.param("vacancy_id") }
            ?: throw ApiError(404, "The vacancy is closed")
        val name = req.param("name") ?: throw ApiError(7, "Fill in your name", fieldError = JsonObject().put("name", "required"))
        val phone = store.phone(JsonObject().put("format_id", req.param("phone_format_id")).put("number", req.param("phone_number")))
        val form = JsonObject().put("vacancy_id", vacancy.str("id")).put("name", name).put("phone", phone)
        listOf("email", "message", "date_of_birth", "gender", "education", "messenger_telegram", "messenger_whatsapp",
            "messenger_viber", "messenger_facebook").forEach { form.put(it, req.param(it)) }
        form.put("photo", req.parts["photo"]?.let { "${it.fileName} (${it.bytes.size} bytes)" })
        store.candidates.add(form)
        return ok()
    }

    // --- the geocoder ---

    private fun streets() = seed.objects("streets")

    private fun house(street: JsonObject, number: Int): Pair<Double, Double> {
        val from = street.list("from").map { it.asDouble }
        val to = street.list("to").map { it.asDouble }
        val houses = street.int("houses") ?: 1
        val part = if (houses <= 1) 0.0 else (number.coerceIn(1, houses) - 1).toDouble() / (houses - 1)
        return (from[0] + (to[0] - from[0]) * part) to (from[1] + (to[1] - from[1]) * part)
    }

    private fun geoResult(street: JsonObject, number: Int?): JsonObject {
        val (latitude, longitude) = house(street, number ?: ((street.int("houses") ?: 1) + 1) / 2)
        val name = street.str("name")
        return JsonObject().put("street", name).put("house", number?.toString() ?: "")
            .put("lat", "%.6f".format(java.util.Locale.US, latitude)).put("lon", "%.6f".format(java.util.Locale.US, longitude))
            .put("display", listOfNotNull(name, number?.toString()).joinToString(", ")).put("city", street.str("city"))
            // a house found by its number stands where it is; a street alone only somewhere along it
            .put("precision", if (number != null) "house" else "street")
    }

    // Like such services, the geocoder refuses a wrong key with HTTP 401 (not the backend's error format)
    private fun geoKeyRefused(req: StubRequest, kind: String): Page? {
        val expected = seed.obj("geocoding")?.obj(kind)?.obj("headers")?.str("X-Geo-Key") ?: return null
        return if (req.header("X-Geo-Key") != expected) page(401, "Unauthorized", "Wrong geocoder key") else null
    }

    private fun geoSearch(req: StubRequest): Any {
        geoKeyRefused(req, "search")?.let { return it }
        val words = req.param("q").orEmpty().trim().split(Regex("[\\s,]+")).filter { it.isNotEmpty() }
        val number = words.lastOrNull()?.toIntOrNull()
        val text = (if (number != null) words.dropLast(1) else words).joinToString(" ")
        val limit = req.param("limit")?.toIntOrNull() ?: 10
        val results = streets().filter { text.isNotEmpty() && it.str("name").orEmpty().contains(text, true) }
            .filter { number == null || number <= (it.int("houses") ?: 0) }
            .take(limit).map { geoResult(it, number) }
        return JsonObject().put("results", store.array(results))
    }

    private fun geoReverse(req: StubRequest): Any {
        geoKeyRefused(req, "reverse")?.let { return it }
        val latitude = req.param("lat")?.toDoubleOrNull() ?: throw ApiError(400, "lat is required")
        val longitude = req.param("lon")?.toDoubleOrNull() ?: throw ApiError(400, "lon is required")
        val nearest = streets().flatMap { street -> (1..(street.int("houses") ?: 1)).map { street to it } }
            .minByOrNull { (street, number) -> house(street, number).let { hypot(it.first - latitude, it.second - longitude) } }
            ?.takeIf { (street, number) -> house(street, number).let { hypot(it.first - latitude, it.second - longitude) } < 0.02 }
        return JsonObject().put("results", store.array(listOfNotNull(nearest?.let { geoResult(it.first, it.second) })))
    }
}
