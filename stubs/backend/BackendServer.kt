// Stand-in for the app's backend server, in process: reached only through tv.athena.service.api.ServiceTransport.
// Replies are CommonPbConfig.CommonResponse bytes (code, msg, data = JSON). Catalogues: wheel_prizes.json (its images are the app's
// wheel_prize_* drawables), achievements.json, users.json (profiles, anchors with their live sid and price, galleries).
package backend

import com.dorvarex.callme.common.proto.nano.CommonPbConfig
import com.dorvarex.callme.framework.rxbus.RxBus
import com.dorvarex.callme.pb.nano.Broadcast
import com.google.protobuf.nano.MessageNano
import java.io.File
import java.io.IOException
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.auth.api.AuthInfo
import tv.athena.revenue.api.RevenueService
import tv.athena.service.api.event.OnUnicast

object BackendServer {
    class Reply(val code: Int, val msg: String, val data: String = "")

    private class Wheel(var draws: Int, var shares: Int)

    private val wheels = HashMap<Long, Wheel>()
    private val applications = HashMap<Long, JSONObject>()
    private var serial = 0
    var random = Random()

    /** False makes every call fail as if the server were unreachable. */
    @Volatile var reachable = true

    private val wheelTable by lazy { JSONObject(readData("wheel_prizes.json")) }
    private val achievements by lazy { JSONObject(readData("achievements.json")) }

    private fun readData(name: String): String =
        (javaClass.getResourceAsStream("/backend/$name") ?: File("stubs/backend/$name").inputStream()).bufferedReader().use { it.readText() }

    private fun ok(data: JSONObject) = Reply(0, "success", data.toString())

    /** Answers [func] of [service] for the signed-in user; throws IOException when unreachable or the function is unknown. */
    @Synchronized
    fun handle(service: String, func: String, body: String, headers: Map<String, String>): ByteArray {
        if (!reachable) throw IOException("backend unreachable")
        val req = JSONObject(body.ifEmpty { "{}" })
        val uid = AuthInfo.getUid()
        val reply = if (uid == 0L) Reply(401, "not signed in") else when (service) {
            "callme_activity" -> when (func) {
                "getPrizeWheelInfo" -> wheelInfo(uid)
                "drawPrizeWheel" -> draw(uid)
                "sharePrizeWheel" -> share(uid)
                else -> null
            }
            "callme_anchor" -> when (func) {
                "apply" -> apply(uid, req)
                "queryMyAchievement" -> page(achievements.getJSONArray("my"), req.optString("extend"), 10, 0, Long.MAX_VALUE)
                "queryMyTeamAchievement" -> page(achievements.getJSONArray("team"),
                    req.optString("extend").ifEmpty { ((req.optInt("page", 1) - 1).coerceAtLeast(0) * req.optInt("pageSize", 10)).toString() },
                    req.optInt("pageSize", 10), req.optLong("begTime"), req.optLong("endTime").takeIf { it > 0 } ?: Long.MAX_VALUE)
                else -> null
            }
            "callme_pay" -> payConfig(func)
            "callme_feedback" -> feedbackReport(func, req)
            "callme_call" -> call(uid, func, req)
            else -> null
        } ?: throw IOException("no function $service/$func")
        return MessageNano.toByteArray(CommonPbConfig.CommonResponse().apply {
            code = reply.code
            msg = reply.msg
            data = reply.data
        })
    }

    private fun wheel(uid: Long) = wheels.getOrPut(uid) { Wheel(wheelTable.getInt("draws"), wheelTable.getInt("shares")) }

    private fun prizes(): List<JSONObject> = wheelTable.getJSONArray("prizes").let { a -> (0 until minOf(6, a.length())).map { a.getJSONObject(it) } }

    private fun wheelInfo(uid: Long): Reply {
        val w = wheel(uid)
        return ok(JSONObject().put("showWheel", wheelTable.getInt("showWheel")).put("prizeWheelId", wheelTable.getLong("prizeWheelId"))
            .put("prizeCount", w.draws).put("shareCount", w.shares).put("prizes", JSONArray(prizes())))
    }

    /** Spends a draw and picks a prize by weight. */
    private fun draw(uid: Long): Reply {
        val w = wheel(uid)
        if (w.draws <= 0) return Reply(1, "no draws left")
        w.draws--
        val table = prizes()
        var pick = random.nextInt(table.sumOf { it.getInt("weight") })
        val prize = table.first { pick -= it.getInt("weight"); pick < 0 }
        return ok(JSONObject().put("prizeCount", w.draws).put("shareCount", w.shares)
            .put("awardId", prize.getLong("awardId")).put("serialId", "wheel-$uid-${++serial}"))
    }

    /** Spends a share chance for one more draw. */
    private fun share(uid: Long): Reply {
        val w = wheel(uid)
        if (w.shares <= 0) return Reply(2, "no shares left")
        w.shares--
        w.draws++
        return ok(JSONObject().put("prizeCount", w.draws).put("shareCount", w.shares))
    }

    private fun apply(uid: Long, req: JSONObject): Reply {
        if (applications.containsKey(uid)) return Reply(3, "already applied")
        applications[uid] = req
        return ok(JSONObject())
    }

    /** Items from offset [extend] whose "time" (if any) is in [from, to]; the answer's extend is where the next page starts. */
    private fun page(all: JSONArray, extend: String, size: Int, from: Long, to: Long): Reply {
        val items = (0 until all.length()).map { all.getJSONObject(it) }.filter { it.optLong("time", from) in from..to }
        val start = (extend.toIntOrNull() ?: 0).coerceIn(0, items.size)
        val end = minOf(items.size, start + size)
        return ok(JSONObject().put("extend", end.toString()).put("total", items.size).put("items", JSONArray(items.subList(start, end))))
    }

    /** The web-pay config (H5PayConfigBean JSON, e.g. jumpType), which a test may change. */
    val h5PayConfig = JSONObject()

    private fun payConfig(func: String) = if (func == "getH5PayConfig") ok(h5PayConfig) else null

    /** Log parts reported by feedLogReportReq (suggestIds, url, ...), in arrival order. */
    val feedbackReports = ArrayList<JSONObject>()

    private fun feedbackReport(func: String, req: JSONObject) =
        if (func == "feedLogReportReq") ok(JSONObject()).also { feedbackReports.add(req) } else null

    /** Pushes a svc_callme_cast "toast" unicast with [msg] to [uid], as the server does. */
    fun pushToast(uid: Long, msg: String) {
        val content = JSONObject().put("msg", msg).toString()
        RxBus.getDefault().send(OnUnicast(uid, "svc_callme_cast", "toast", MessageNano.toByteArray(Broadcast.Message().apply { this.content = content })))
    }

    // callme_call: user profiles and the callee of a call (the guest call invite).

    /** Profiles (UserInfo JSON) by uid, which a run or test sets. */
    val users = HashMap<Long, JSONObject>()

    /** The live sid of each user who is live now. */
    val liveSids = HashMap<Long, Long>()

    /** Coins a minute each callee charges; a caller whose balance is below it has to pay first. */
    val callPrices = HashMap<Long, Long>()

    /** The callee of each caller's invite, from its sync until it is cancelled. */
    val invites = HashMap<Long, Long>()

    /** The anchors: users who may be called. */
    val anchors = HashSet<Long>()

    /** Each user's own galleries: {"public": [Resource], "private": [Resource]}. */
    val galleries = HashMap<Long, JSONObject>()

    /** The caller of each callee who took a link-mic apply, until it is cancelled. */
    val calls = HashMap<Long, Long>()

    init {
        val all = JSONObject(readData("users.json")).getJSONArray("users")
        for (i in 0 until all.length()) {
            val user = all.getJSONObject(i)
            val uid = user.getLong("uid")
            galleries[uid] = JSONObject().put("public", user.remove("public") ?: JSONArray()).put("private", user.remove("private") ?: JSONArray())
            if (user.remove("anchor") == true) anchors.add(uid)
            (user.remove("liveSid") as? Number)?.let { liveSids[uid] = it.toLong() }
            (user.remove("price") as? Number)?.let { callPrices[uid] = it.toLong() }
            users[uid] = user
        }
    }

    /**
     * The signed-in user applies to connect (link-mic) to [callee]: error 101 whose body's code is the reason
     * (7 not an anchor, 8 not live, 6 in another call, 5 balance below the price), else the callee takes the call.
     */
    @Synchronized
    fun applyConnect(callee: Long): Reply {
        val caller = AuthInfo.getUid()
        val reason = when {
            callee !in anchors -> 7
            callee !in liveSids -> 8
            calls[callee].let { it != null && it != caller } -> 6
            RevenueService.balance < (callPrices[callee] ?: 0L) -> 5
            else -> return ok(JSONObject()).also { calls[callee] = caller }
        }
        return Reply(101, JSONObject().put("code", reason).toString())
    }

    /** The signed-in user's apply to [callee] is withdrawn. */
    @Synchronized
    fun cancelConnect(callee: Long): Reply {
        calls.remove(callee, AuthInfo.getUid())
        return ok(JSONObject())
    }

    private fun call(uid: Long, func: String, req: JSONObject): Reply? {
        val other = req.optLong("uid")
        return when (func) {
            "getUserInfo" -> users[other]?.let { ok(it) } ?: Reply(404, "no such user")
            "getAnchorList" -> Reply(0, "success", JSONArray(anchors.sorted().mapNotNull { users[it] }).toString())
            "getGalleries" -> ok(galleries[other] ?: JSONObject().put("public", JSONArray()).put("private", JSONArray()))
            "syncInviteUid" -> if ((callPrices[other] ?: 0L) > RevenueService.balance) Reply(100, "payment required")
                else ok(JSONObject().put("sid", liveSids[other] ?: 0L).put("businessType", 1)).also { invites[uid] = other }
            "cancelInvite" -> ok(JSONObject()).also { invites.remove(uid) }
            else -> null
        }
    }
}
