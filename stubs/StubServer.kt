// A small in-memory stand-in for the TalvaLix backend, for tests and the start command. It is not
// the real server: it keeps its state in memory and forgets it on close.
package com.talvalix.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.talvalix.core.model.*
import java.io.Closeable
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneOffset
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.serialization.json.*

/**
 * Serves the app's HTTP API on 127.0.0.1 at a free port, from in-memory state seeded by [seed].
 * Paths in [log] and [failing] are written as the API declares them, without a leading slash.
 */
class StubServer : Closeable {
    /** One request as it reached the server; [csrf] is its x-csrf-token header. */
    data class Hit(val method: String, val path: String, val query: String?, val csrf: String?)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val pool = Executors.newCachedThreadPool()
    val url = "http://127.0.0.1:${server.address.port}/"
    val log = CopyOnWriteArrayList<Hit>()
    /** Requests whose path starts with one of these prefixes are answered 500. */
    val failing: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private class User(
        val id: String, val email: String, val password: String, val name: String, val role: String,
        var profile: TrainerProfile? = null,
    )
    private class Course(
        val id: String, val slug: String, val title: String, val description: String, val price: Long,
        val currency: String, val category: String?, val trainerId: String, val prereq: String? = null,
        var status: String = "draft", var mediaReady: Boolean = false,
    )
    private class Module(val id: String, val courseId: String, val title: String, val seq: Int)
    private class Topic(
        val id: String, val module: Module, val title: String, val seq: Int, val minutes: Int,
        val skills: List<String>,
    )
    private class Media(
        val id: String, val topic: Topic, val title: String, val seconds: Int, var preview: Boolean = false,
        val fileName: String = "", val mime: String = "video/mp4", val bytes: ByteArray = ByteArray(0),
    )
    private class Question(val id: String, val prompt: String, val choices: List<String>, val correct: Int)
    private class Assessment(
        val id: String, val courseId: String, val title: String, val passMark: Int, val seconds: Int?,
        val questions: List<Question>,
    )
    private class Sitting(val id: String, val assessment: Assessment, val userId: String, var done: Boolean = false)
    private class Order(
        val id: String, val userId: String, val course: Course, val amount: Long, val campaign: Row<Campaign>?,
        var paidAt: Instant? = null,
    )
    private class Enrolment(val userId: String, val course: Course, val at: Instant)
    /** A record owned by a user ([owner]) and filed under [key], e.g. a course or lesson id. */
    private class Row<T>(val owner: String, val key: String, var v: T)
    private class Blob(val type: String, val bytes: ByteArray)
    private class Http(val status: Int, message: String) : Exception(message)
    private class Call(
        val ex: HttpExchange, val user: User?, val session: String?, val query: Map<String, String>,
        val bytes: ByteArray,
    ) {
        val me get() = user!!
    }
    private class Route(val method: String, val parts: List<String>, val run: Call.(List<String>) -> Any)

    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }
    private val lock = Any()
    private val counters = HashMap<String, Int>()
    private val users = mutableListOf<User>()
    private val sessions = HashMap<String, String>()
    private val courses = mutableListOf<Course>()
    private val modules = mutableListOf<Module>()
    private val topics = mutableListOf<Topic>()
    private val media = mutableListOf<Media>()
    private val assessments = mutableListOf<Assessment>()
    private val attempts = mutableListOf<Sitting>()
    private val orders = mutableListOf<Order>()
    private val enrolments = mutableListOf<Enrolment>()
    private val completed = mutableSetOf<Pair<String, String>>()
    private val wishlist = linkedSetOf<Pair<String, String>>()
    private val checkpoints = mutableListOf<Row<CheckpointRequest>>()
    private val notes = mutableListOf<Row<LessonNote>>()
    private val questions = mutableListOf<Row<TrainerQuestion>>()
    private val posts = mutableListOf<Row<DiscussionPost>>()
    private val notifications = mutableListOf<Row<AppNotification>>()
    private val announcements = mutableListOf<Row<Announcement>>()
    private val certificates = mutableListOf<Row<Certificate>>()
    private val reviews = mutableListOf<Row<Review>>()
    private val campaigns = mutableListOf<Row<Campaign>>()
    private val wallet = mutableListOf<Row<WalletEntry>>()
    private val payouts = mutableListOf<Row<PayoutRequestItem>>()
    private val releases = HashMap<String, AppRelease>()
    private val apks = HashMap<String, ByteArray>()
    private val resets = mutableListOf<String>()
    private val routes = mutableListOf<Route>()

    /** Emails that asked for a password reset, in order. */
    val resetRequests: List<String> get() = synchronized(lock) { resets.toList() }

    init {
        routes()
        seed()
        server.executor = pool
        server.createContext("/") { handle(it) }
        server.start()
    }

    override fun close() {
        server.stop(0)
        pool.shutdownNow()
    }

    fun fail(pathPrefix: String) = failing.add(pathPrefix)

    /** Marks the order paid: enrols its learner, books the trainer's sale and the campaign's conversion. */
    fun markPaid(orderId: String): Unit = synchronized(lock) {
        val o = orders.first { it.id == orderId }
        check(o.paidAt == null) { "Order $orderId is already paid" }
        val now = Instant.now()
        o.paidAt = now
        if (!enrolled(o.userId, o.course)) enrolments += Enrolment(o.userId, o.course, now)
        wallet += Row(o.course.trainerId, o.course.id,
            WalletEntry("sale", o.amount, "Sale of ${o.course.title}", o.course.title, now.toString()))
        o.campaign?.let { it.v = it.v.copy(conversions = it.v.conversions + 1, revenueCents = it.v.revenueCents + o.amount) }
        notify(o.userId, "You're enrolled in ${o.course.title}")
    }

    /** Places an order for the user with [email] and marks it paid; returns the order id. */
    fun enrol(email: String, courseId: String): String = synchronized(lock) {
        val o = order(users.first { it.email == email }, courses.first { it.id == courseId }, null)
        markPaid(o.id)
        o.id
    }

    /** Sets the release of [app] ("learner" or "studio") in the update feed, its APK served at its url. */
    fun release(
        app: String, versionCode: Long, versionName: String, notes: String, mandatory: Boolean, apk: ByteArray,
    ): Unit = synchronized(lock) {
        require(app == "learner" || app == "studio") { "Unknown app $app" }
        val path = "app/$app-$versionName.apk"
        apks[path] = apk
        releases[app] = AppRelease(versionCode, versionName, notes, url + path, mandatory)
    }

    // ── Plumbing ────────────────────────────────────────────────────────

    private fun handle(ex: HttpExchange) = ex.use {
        val uri = ex.requestURI
        val path = uri.path.removePrefix("/")
        val csrf = ex.requestHeaders.getFirst("x-csrf-token")
        log += Hit(ex.requestMethod, path, uri.rawQuery, csrf)
        val bytes = ex.requestBody.readBytes()
        val (status, out) = try {
            if (failing.any { path.startsWith(it.removePrefix("/")) }) err(500, "Server unavailable")
            val cookies = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
                .map { it.trim().split('=', limit = 2) }.filter { it.size == 2 }.associate { it[0] to it[1] }
            if (ex.requestMethod != "GET" && ex.requestMethod != "HEAD" && csrf != cookies[CSRF]) {
                err(403, "CSRF token missing or invalid")
            }
            val segs = uri.rawPath.removePrefix("/").split('/').map { dec(it.replace("+", "%2B")) }
            val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
                .map { it.split('=', limit = 2) }.associate { dec(it[0]) to dec(it.getOrElse(1) { "" }) }
            synchronized(lock) {
                val user = cookies[SESSION]?.let { sessions[it] }?.let(::user)
                if (user == null && SIGNED_IN.any { path.startsWith(it) }) err(401, "Sign in required")
                if (path.startsWith("api/trainer/") && user?.role != "trainer") err(403, "Trainers only")
                val route = routes.firstOrNull { r ->
                    r.method == ex.requestMethod && r.parts.size == segs.size &&
                        r.parts.indices.all { r.parts[it] == "*" || r.parts[it] == segs[it] }
                } ?: err(404, "Not found")
                val params = segs.filterIndexed { i, _ -> route.parts[i] == "*" }
                200 to route.run(Call(ex, user, cookies[SESSION], query, bytes), params)
            }
        } catch (e: Http) {
            e.status to obj("error" to e.message)
        } catch (e: IllegalArgumentException) {
            400 to obj("error" to "Invalid request")
        }
        val body = out as? Blob ?: Blob("application/json", json.encodeToString(out as JsonElement).toByteArray())
        ex.responseHeaders.add("Content-Type", body.type)
        ex.sendResponseHeaders(status, if (body.bytes.isEmpty()) -1 else body.bytes.size.toLong())
        ex.responseBody.write(body.bytes)
    }

    private fun on(method: String, path: String, run: Call.(List<String>) -> Any) {
        routes += Route(method, path.split('/'), run)
    }

    private fun dec(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
    private fun err(status: Int, message: String): Nothing = throw Http(status, message)
    private fun id(prefix: String) = prefix + counters.merge(prefix, 1, Int::plus)
    private fun now() = Instant.now().toString()
    private inline fun <reified T> enc(v: T): JsonElement = json.encodeToJsonElement(v)
    private inline fun <reified T> Call.body(): T = json.decodeFromString(bytes.decodeToString())

    private fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.associate { (k, v) ->
        k to when (v) {
            is JsonElement -> v
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            else -> JsonPrimitive(v?.toString())
        }
    })

    private fun slugify(s: String) = s.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
    private fun user(id: String) = users.first { it.id == id }
    private fun course(id: String) = courses.find { it.id == id } ?: err(404, "Course not found")
    private fun published() = courses.filter { it.status == "published" }
    private fun enrolled(userId: String, c: Course) = enrolments.any { it.userId == userId && it.course == c }
    private fun modulesOf(c: Course) = modules.filter { it.courseId == c.id }.sortedBy { it.seq }
    private fun topicsOf(m: Module) = topics.filter { it.module == m }.sortedBy { it.seq }
    private fun topicsOf(c: Course) = modulesOf(c).flatMap(::topicsOf)
    private fun lessonsOf(t: Topic) = media.filter { it.topic == t }
    private fun lessonsOf(m: Module) = topicsOf(m).flatMap(::lessonsOf)
    private fun lessonsOf(c: Course) = topicsOf(c).flatMap(::lessonsOf)
    private fun courseOf(m: Media) = course(m.topic.module.courseId)
    private fun doneIn(userId: String, c: Course) = lessonsOf(c).count { (userId to it.id) in completed }
    private fun finished(userId: String, c: Course) = lessonsOf(c).size.let { it > 0 && doneIn(userId, c) == it }
    private fun percent(userId: String, c: Course) = lessonsOf(c).size.let { if (it == 0) 0 else doneIn(userId, c) * 100 / it }
    private fun notify(userId: String, title: String) {
        notifications += Row(userId, "", AppNotification(id("nt"), title, unread = true))
    }

    private fun Call.learner(c: Course) = c.also { if (!enrolled(me.id, it)) err(403, NOT_ENROLLED) }
    private fun Call.lesson(id: String) = (media.find { it.id == id } ?: err(404, "Lesson not found")).also {
        learner(courseOf(it))
    }
    private fun Call.own(c: Course) = c.also { if (it.trainerId != me.id) err(403, "Not your course") }
    private fun Call.owned(courseId: String) = own(course(courseId))
    private fun Call.mine() = courses.filter { it.trainerId == me.id }
    private fun Call.lessonView(m: Media) = LessonMedia(m.id, m.title, m.seconds, (me.id to m.id) in completed, m.preview)
    private fun Call.forum(id: String) = course(id).also {
        if (it.trainerId != me.id && !enrolled(me.id, it)) err(403, NOT_ENROLLED)
    }

    private fun average(c: Course) = reviews.filter { it.key == c.id }.map { it.v.rating }
        .takeIf { it.isNotEmpty() }?.let { Math.round(it.average() * 10) / 10.0 }

    private fun summary(c: Course) = user(c.trainerId).let { t ->
        CourseSummary(c.id, c.slug, c.title, c.description, c.price, c.currency, c.category, t.name,
            t.profile?.profileSlug, modulesOf(c).size, topicsOf(c).flatMap { it.skills }.distinct().size,
            enrolments.count { it.course == c }, reviews.count { it.key == c.id }, average(c))
    }

    private fun trainerCourse(c: Course) =
        TrainerCourse(c.id, c.slug, c.title, c.status, c.category, c.price, enrolments.count { it.course == c })

    private fun outline(c: Course) = modulesOf(c).flatMap { m ->
        topicsOf(m).map { OutlineItem(m.title, m.seq, it.title, it.seq, it.minutes, it.skills) }
    }

    private fun order(u: User, c: Course, campaign: Row<Campaign>?) =
        Order(id("o"), u.id, c, c.price * (100 - (campaign?.v?.discountPercent ?: 0)) / 100, campaign).also { orders += it }

    private fun payoutState(userId: String): PayoutState {
        val balance = wallet.filter { it.owner == userId }.sumOf { it.v.amountCents }
        val requests = payouts.filter { it.owner == userId }.map { it.v }
        val reserved = requests.filter { it.status == "requested" }.sumOf { it.amountCents }
        return PayoutState(balance, reserved, balance - reserved, requests.asReversed())
    }

    // ── Routes ──────────────────────────────────────────────────────────

    private fun routes() {
        // Auth
        on("POST", "api/auth/register/student") {
            val b = body<StudentRegisterRequest>()
            obj("id" to addUser(b.email.trim(), b.password, b.fullName.trim(), "student").id)
        }
        on("POST", "api/auth/teacher-applications") {
            val b = body<TeacherApplicationRequest>()
            val profile = TrainerProfile(slugify(b.fullName), b.headline, b.background, approvalStatus = "pending")
            val u = addUser(b.email.trim(), b.password, b.fullName.trim(), "trainer", profile)
            obj("id" to u.id, "approval_status" to profile.approvalStatus)
        }
        on("POST", "api/auth/login") {
            val b = body<LoginRequest>()
            val u = users.find { it.email.equals(b.email, true) && it.password == b.password }
                ?: err(401, "Invalid email or password")
            val token = UUID.randomUUID().toString()
            sessions[token] = u.id
            ex.responseHeaders.add("Set-Cookie", "$SESSION=$token; Path=/; HttpOnly")
            ex.responseHeaders.add("Set-Cookie", "$CSRF=${UUID.randomUUID()}; Path=/")
            enc(Me(u.id, u.role, u.name, u.email))
        }
        on("GET", "api/auth/me") { enc(Me(me.id, me.role, me.name, me.email)) }
        on("POST", "api/auth/logout") { obj("signedOut" to (sessions.remove(session) != null)) }
        on("POST", "api/auth/password/request") {
            resets += body<PasswordResetRequest>().email
            obj("requested" to true)
        }

        // Update feed
        on("GET", "app/version.json") { enc(AppVersionManifest(releases.getValue("learner"), releases.getValue("studio"))) }
        on("GET", "app/*") { (file) -> Blob("application/vnd.android.package-archive", apks["app/$file"] ?: err(404, "Not found")) }
        on("GET", "media/*") { (id) -> media.find { it.id == id }?.let { Blob(it.mime, it.bytes) } ?: err(404, "Lesson not found") }

        // Catalogue
        on("GET", "api/catalog/courses") {
            val q = query["q"].orEmpty()
            val max = query["maxPrice"]?.toLong()
            val minRating = query["minRating"]?.toDouble()
            val list = published().filter { c ->
                (c.title.contains(q, true) || c.description.contains(q, true)) &&
                    (query["category"]?.equals(c.category, true) ?: true) &&
                    (max == null || c.price <= max) && (minRating == null || (average(c) ?: 0.0) >= minRating)
            }.map(::summary)
            enc(when (query["sort"]) {
                "price_asc" -> list.sortedBy { it.priceCents }
                "price_desc" -> list.sortedByDescending { it.priceCents }
                "rating" -> list.sortedByDescending { it.averageRating ?: 0.0 }
                else -> list
            })
        }
        on("GET", "api/catalog/categories") { enc(published().mapNotNull { it.category }.distinct().sorted()) }
        on("GET", "api/catalog/recommendations") {
            enc(published().filter { user == null || !enrolled(me.id, it) }.map(::summary))
        }
        on("GET", "api/catalog/courses/*") { (slug) ->
            val c = published().find { it.slug == slug } ?: err(404, "Course not found")
            val s = summary(c)
            val rs = reviews.filter { it.key == c.id }.map { it.v }
            enc(CourseDetail(c.id, c.slug, c.title, c.description, c.price, c.currency, c.category, s.trainerName,
                s.profileSlug, user(c.trainerId).profile?.headline, s.moduleCount, s.skillCount,
                assessments.count { it.courseId == c.id }, s.enrolledCount, s.ratingCount, s.averageRating, outline(c), rs,
                lessonsOf(c).filter { it.preview }.map { PreviewLesson(it.id, it.title, it.seconds) },
                (5 downTo 1).map { r -> RatingBucket(r, rs.count { it.rating == r }) },
                c.prereq?.let(::course)?.let { PrerequisiteRef(it.slug, it.title) }))
        }
        on("GET", "api/catalog/preview/*/playback") { (id) ->
            val m = media.find { it.id == id } ?: err(404, "Lesson not found")
            if (!m.preview || courseOf(m).status != "published") err(403, "This lesson has no preview")
            enc(Playback(url + "media/" + m.id))
        }

        // Orders
        on("POST", "api/commerce/orders") {
            val b = body<OrderRequest>()
            val c = published().find { it.id == b.courseId } ?: err(404, "Course not found")
            val cp = campaigns.find { it.key == c.id && it.v.active && it.v.attributionCode == b.campaignCode }
            val o = order(me, c, cp)
            enc(OrderResponse(o.id, "created", o.amount,
                message = cp?.let { "Campaign ${it.v.name} applied: ${it.v.discountPercent}% off" } ?: "Awaiting payment"))
        }

        // Learning
        on("GET", "api/student/dashboard") { enc(StudentDashboard(certificates.filter { it.owner == me.id }.map { it.v })) }
        on("GET", "api/student/courses") {
            enc(enrolments.filter { it.userId == me.id }.map { e ->
                val c = e.course
                val started = checkpoints.any { cp -> cp.owner == me.id && lessonsOf(c).any { it.id == cp.key } }
                val status = when {
                    finished(me.id, c) -> "completed"
                    started || doneIn(me.id, c) > 0 -> "in_progress"
                    else -> "enrolled"
                }
                EnrolledCourse(c.id, c.slug, c.title, c.category, user(c.trainerId).name, percent(me.id, c), status)
            })
        }
        on("GET", "api/student/courses/*/learning") { (id) ->
            val c = learner(course(id))
            val chapters = modulesOf(c).mapIndexed { i, m ->
                val ls = lessonsOf(m).map { lessonView(it) }
                Chapter(i + 1, m.title, topicsOf(m).size, ls.sumOf { it.durationSeconds },
                    ls.isNotEmpty() && ls.all { it.completed }, if (i == 0) "required" else null, ls)
            }
            val ls = chapters.flatMap { it.lessons }
            enc(LearningView(outline(c), ls, progress = LearningProgress(doneIn(me.id, c), ls.size, percent(me.id, c)),
                chapters = chapters, totalDurationSeconds = ls.sumOf { it.durationSeconds }))
        }
        on("GET", "api/student/media/*/playback") { (id) -> enc(Playback(url + "media/" + lesson(id).id)) }
        on("POST", "api/student/media/*/checkpoints") { (id) ->
            lesson(id)
            val b = body<CheckpointRequest>()
            checkpoints += Row(me.id, id, b)
            if (b.eventType == "completed") completed += me.id to id
            obj("eventType" to b.eventType, "completed" to ((me.id to id) in completed))
        }
        for (method in listOf("POST", "DELETE")) on(method, "api/student/media/*/complete") { (id) ->
            val c = courseOf(lesson(id))
            if (method == "POST") completed += me.id to id else completed -= me.id to id
            enc(CompleteResult(doneIn(me.id, c)))
        }
        on("GET", "api/student/media/*/notes") { (id) ->
            lesson(id)
            enc(notes.filter { it.owner == me.id && it.key == id }.map { it.v })
        }
        on("POST", "api/student/media/*/notes") { (id) ->
            lesson(id)
            val b = body<NoteRequest>()
            if (b.body.isBlank()) err(400, "Note body is required")
            val note = LessonNote(id("n"), b.timestampSeconds, b.body.trim(), now())
            notes += Row(me.id, id, note)
            enc(note)
        }
        on("DELETE", "api/student/notes/*") { (id) ->
            val note = notes.find { it.v.id == id && it.owner == me.id } ?: err(404, "Note not found")
            notes -= note
            obj("deleted" to id)
        }
        on("GET", "api/student/media/*/questions") { (id) ->
            lesson(id)
            enc(questions.filter { it.key == id }.map { VideoQuestion(it.v.question, it.v.answer) })
        }
        on("POST", "api/student/media/*/questions") { (id) ->
            val m = lesson(id)
            val b = body<AskQuestionRequest>()
            if (b.question.isBlank()) err(400, "Question is required")
            val q = TrainerQuestion(id("lq"), b.question.trim(), b.timestampSeconds, m.title, courseOf(m).title, me.name,
                createdAt = now())
            questions += Row(me.id, m.id, q)
            obj("id" to q.id)
        }
        on("GET", "api/student/wishlist") { enc(wishlist.filter { it.first == me.id }.map { summary(course(it.second)) }) }
        on("POST", "api/student/wishlist") {
            val c = published().find { it.id == body<WishlistRequest>().courseId } ?: err(404, "Course not found")
            wishlist += me.id to c.id
            obj("courseId" to c.id, "wishlisted" to true)
        }
        on("DELETE", "api/student/wishlist/*") { (id) ->
            wishlist -= me.id to id
            obj("courseId" to id, "wishlisted" to false)
        }
        on("GET", "api/student/achievements") {
            enc(Achievements(listOfNotNull(
                Badge("enrolled", "Enrolled", "Enrolled in a course", earned = true).takeIf { enrolments.any { it.userId == me.id } },
                Badge("first_lesson", "First lesson", "Completed a lesson", earned = true).takeIf { completed.any { it.first == me.id } },
                Badge("assessment_passed", "Passed", "Passed an assessment", earned = true).takeIf { certificates.any { it.owner == me.id } },
            )))
        }
        on("GET", "api/student/announcements") {
            val mine = enrolments.filter { it.userId == me.id }.map { it.course.id }
            enc(announcements.filter { it.key in mine }.map { it.v }.asReversed())
        }

        // Assessments
        on("GET", "api/student/assessments") {
            enc(assessments.filter { enrolled(me.id, course(it.courseId)) }.map {
                AssessmentSummary(it.id, it.title, course(it.courseId).title, it.questions.size, it.seconds)
            })
        }
        on("POST", "api/student/assessments/*/attempts") { (id) ->
            val a = assessments.find { it.id == id } ?: err(404, "Assessment not found")
            learner(course(a.courseId))
            val at = Sitting(id("at"), a, me.id).also { attempts += it }
            enc(Attempt(at.id, a.questions.map { AttemptQuestion(it.id, it.prompt, it.choices) },
                a.seconds?.let { Instant.now().plusSeconds(it.toLong()).toString() }))
        }
        on("POST", "api/student/attempts/*/submit") { (id) ->
            val at = attempts.find { it.id == id && it.userId == me.id } ?: err(404, "Attempt not found")
            if (at.done) err(409, "Attempt already submitted")
            val answers = body<AttemptSubmission>().answers.associate { it.questionId to it.choiceIndex }
            val qs = at.assessment.questions
            val score = if (qs.isEmpty()) 0.0 else qs.count { answers[it.id] == it.correct } * 100.0 / qs.size
            val passed = score >= at.assessment.passMark
            at.done = true
            val c = course(at.assessment.courseId)
            if (passed && certificates.none { it.owner == me.id && it.key == c.id }) {
                val n = id("cert").removePrefix("cert").padStart(5, '0')
                certificates += Row(me.id, c.id, Certificate(c.title, "TLX-$n",
                    UUID.randomUUID().toString().take(8).uppercase(), now()))
            }
            enc(AttemptResult(passed, score, if (passed) "passed" else "failed"))
        }

        // Discussions
        on("GET", "api/courses/*/discussions") { (id) ->
            val c = forum(id)
            enc(DiscussionView(me.id, posts.filter { it.key == c.id }.map { it.v }))
        }
        on("POST", "api/courses/*/discussions") { (id) ->
            val c = forum(id)
            val b = body<DiscussionRequest>()
            if (b.body.isBlank()) err(400, "Post body is required")
            if (b.parentId != null && posts.none { it.key == c.id && it.v.id == b.parentId }) err(404, "Post not found")
            val p = DiscussionPost(id("p"), b.parentId, me.id, b.body.trim(), now(), me.name, c.trainerId == me.id)
            posts += Row(me.id, c.id, p)
            enc(p)
        }
        on("DELETE", "api/courses/*/discussions/*") { (id, postId) ->
            val c = forum(id)
            val p = posts.find { it.key == c.id && it.v.id == postId } ?: err(404, "Post not found")
            if (p.owner != me.id) err(403, "Only the author can delete this post")
            posts -= p
            obj("deleted" to postId)
        }

        // Notifications
        on("GET", "api/notifications") {
            val ns = notifications.filter { it.owner == me.id }.map { it.v }.asReversed()
            enc(NotificationFeed(ns, ns.count { it.unread }))
        }
        on("POST", "api/notifications/read") {
            notifications.filter { it.owner == me.id }.forEach { it.v = it.v.copy(unread = false) }
            obj("unreadCount" to 0)
        }

        // Trainer
        on("GET", "api/trainer/dashboard") {
            val mine = mine()
            val sold = orders.filter { it.course in mine && it.paidAt != null }.sumOf { it.amount }
            enc(TrainerDashboard(TrainerSummary(mine.size, mine.count { it.status == "published" },
                enrolments.filter { it.course in mine }.map { it.userId }.distinct().size,
                assessments.count { a -> mine.any { it.id == a.courseId } }, 0, sold), mine.map(::trainerCourse)))
        }
        on("GET", "api/trainer/courses") { enc(mine().map(::trainerCourse)) }
        on("POST", "api/trainer/courses") {
            val b = body<CreateCourseRequest>()
            if (b.title.isBlank() || b.slug.isBlank()) err(400, "Title and slug are required")
            if (courses.any { it.slug == b.slug }) err(409, "Slug already in use")
            val c = Course(id("c"), b.slug, b.title, b.description, b.priceCents, b.currency, b.category, me.id)
            courses += c
            enc(trainerCourse(c))
        }
        on("GET", "api/trainer/courses/*/studio") { (id) ->
            val c = owned(id)
            enc(StudioView(StudioCourseMeta(c.id, c.mediaReady),
                topicsOf(c).map { StudioTopic(it.id, it.title, it.module.title, lessonsOf(it).size) },
                lessonsOf(c).map { StudioMedia(it.id, it.title, "ready", it.topic.title, it.preview) }))
        }
        on("POST", "api/trainer/courses/*/modules") { (id) ->
            val c = owned(id)
            val b = body<CreateModuleRequest>()
            val m = Module(id("m"), c.id, b.title, b.sequenceNumber).also { modules += it }
            val ts = b.topics.map { Topic(id("t"), m, it.title, it.sequenceNumber, it.expectedMinutes, it.skillCodes) }
            topics += ts
            obj("id" to m.id, "topicIds" to JsonArray(ts.map { JsonPrimitive(it.id) }))
        }
        on("POST", "api/trainer/courses/*/media-collection") { (id) ->
            owned(id).mediaReady = true
            obj("mediaCollectionReady" to true)
        }
        on("POST", "api/trainer/topics/*/media/uploads") { (id) ->
            val t = topics.find { it.id == id } ?: err(404, "Topic not found")
            if (!own(course(t.module.courseId)).mediaReady) err(409, "Enable the media library first")
            val name = ex.requestHeaders.getFirst("x-upload-filename") ?: "upload"
            val m = Media(id("v"), t, query["title"]?.takeIf { it.isNotBlank() } ?: name, 0, fileName = name,
                mime = ex.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream", bytes = bytes)
            media += m
            obj("id" to m.id, "file_name" to m.fileName, "size" to m.bytes.size)
        }
        on("PATCH", "api/trainer/media/*/preview") { (id) ->
            val m = media.find { it.id == id } ?: err(404, "Lesson not found")
            own(courseOf(m))
            m.preview = body<PreviewRequest>().isPreview
            obj("id" to m.id, "is_preview" to m.preview)
        }
        on("POST", "api/trainer/courses/*/publish") { (id) ->
            val c = owned(id)
            c.status = "published"
            obj("id" to c.id, "status" to c.status)
        }
        on("GET", "api/trainer/courses/*/announcements") { (id) ->
            val c = owned(id)
            enc(announcements.filter { it.key == c.id }.map { it.v }.asReversed())
        }
        on("POST", "api/trainer/courses/*/announcements") { (id) ->
            val c = owned(id)
            val b = body<AnnouncementRequest>()
            if (b.title.isBlank() || b.body.isBlank()) err(400, "Title and body are required")
            val a = Announcement(id("an"), b.title.trim(), b.body.trim(), c.title, now())
            announcements += Row(me.id, c.id, a)
            enc(a)
        }
        on("GET", "api/trainer/courses/*/campaigns") { (id) ->
            val c = owned(id)
            enc(campaigns.filter { it.key == c.id }.map { it.v })
        }
        on("POST", "api/trainer/courses/*/campaigns") { (id) ->
            val c = owned(id)
            val b = body<CreateCampaignRequest>()
            if (b.name.isBlank() || b.discountPercent !in 0..100) err(400, "A name and a discount of 0 to 100% are required")
            val cid = id("cp")
            val code = b.name.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }.take(10) + cid.removePrefix("cp")
            val cp = Campaign(cid, b.name.trim(), code, b.discountPercent)
            campaigns += Row(me.id, c.id, cp)
            enc(cp)
        }
        on("GET", "api/trainer/payouts") { enc(payoutState(me.id)) }
        on("POST", "api/trainer/payouts") {
            val amount = body<CreatePayoutRequest>().amountCents
            if (amount <= 0) err(400, "Amount must be positive")
            if (amount > payoutState(me.id).availableCents) err(400, "Amount exceeds the available balance")
            val p = PayoutRequestItem(id("po"), amount, requestedAt = now())
            payouts += Row(me.id, "", p)
            enc(p)
        }
        on("GET", "api/trainer/wallet") {
            val entries = wallet.filter { it.owner == me.id }.map { it.v }
            val total = entries.sumOf { it.amountCents }
            enc(Wallet(WalletSummary(total, entries.filter { it.entryType == "sale" }.sumOf { it.amountCents }), entries.asReversed()))
        }
        on("GET", "api/trainer/analytics") {
            val mine = mine()
            val ens = enrolments.filter { it.course in mine }
            val paid = orders.filter { it.course in mine && it.paidAt != null }
            fun month(i: Instant) = YearMonth.from(i.atZone(ZoneOffset.UTC)).toString()
            enc(TrainerAnalytics(
                ens.groupBy { month(it.at) }.toSortedMap().map { MonthCount(it.key, it.value.size) },
                paid.groupBy { month(it.paidAt!!) }.toSortedMap().map { (k, os) -> MonthCents(k, os.sumOf { it.amount }) },
                AnalyticsTotals(ens.size, ens.count { finished(it.userId, it.course) }, paid.sumOf { it.amount })))
        }
        on("GET", "api/trainer/qa") {
            enc(questions.filter { q -> courseOf(media.first { it.id == q.key }).trainerId == me.id }.map { it.v })
        }
        on("POST", "api/trainer/questions/*/answer") { (id) ->
            val q = questions.find { it.v.id == id } ?: err(404, "Question not found")
            own(courseOf(media.first { it.id == q.key }))
            val answer = body<AnswerRequest>().answer
            if (answer.isBlank()) err(400, "Answer is required")
            q.v = q.v.copy(answer = answer.trim())
            notify(q.owner, "Your question on ${q.v.mediaTitle} was answered")
            enc(q.v)
        }
        on("GET", "api/trainer/profile") { enc(me.profile ?: TrainerProfile()) }
        on("PATCH", "api/trainer/profile") {
            val b = body<TrainerProfileUpdate>()
            val p = (me.profile ?: TrainerProfile()).copy(profileSlug = b.profileSlug, headline = b.headline,
                background = b.background, socialLinks = b.socialLinks)
            me.profile = p
            enc(p)
        }
    }

    // ── Fixture ─────────────────────────────────────────────────────────

    private fun addUser(email: String, password: String, name: String, role: String, profile: TrainerProfile? = null): User {
        if (email.isBlank() || password.isBlank() || name.isBlank()) err(400, "All fields are required")
        if (users.any { it.email.equals(email, true) }) err(409, "Email already registered")
        return User(id("u"), email, password, name, role, profile).also { users += it }
    }

    /** Adds a module whose topics each hold one lesson of the given title and length in seconds. */
    private fun seedModule(c: Course, title: String, seq: Int, vararg lessons: Pair<String, Int>) {
        val m = Module(id("m"), c.id, title, seq).also { modules += it }
        lessons.forEachIndexed { i, (name, seconds) ->
            val t = Topic(id("t"), m, name, i + 1, seconds / 60, listOf(slugify(name)))
            topics += t
            media += Media(id("v"), t, name, seconds)
        }
    }

    /**
     * Trainer u1 trainer@talvalix.test / trainer-pass, learner u2 learner@talvalix.test /
     * learner-pass; published courses c1 kotlin-basics (modules m1, m2; lessons v1 to v3, v1 a
     * preview; assessment a1) and c2 compose-in-depth (m3, m4; v4 to v6, v4 a preview; needs c1).
     */
    private fun seed() {
        val t = addUser("trainer@talvalix.test", "trainer-pass", "Tara Trainer", "trainer",
            TrainerProfile("tara-trainer", "Android engineer and Kotlin teacher", "Ten years of shipping Android apps.",
                approvalStatus = "approved", isPublic = true))
        addUser("learner@talvalix.test", "learner-pass", "Leo Learner", "student")
        val kb = Course(id("c"), "kotlin-basics", "Kotlin Basics", "Variables, functions and classes in Kotlin.",
            49900, "INR", "Programming", t.id, status = "published", mediaReady = true)
        courses += kb
        seedModule(kb, "Getting started", 1, "Installing the tools" to 300, "Hello, Kotlin" to 420)
        seedModule(kb, "Core language", 2, "Functions and lambdas" to 600)
        val cd = Course(id("c"), "compose-in-depth", "Compose in Depth", "Layouts, state and side effects in Jetpack Compose.",
            79900, "INR", "Android", t.id, prereq = kb.id, status = "published", mediaReady = true)
        courses += cd
        seedModule(cd, "Layouts", 1, "Rows and columns" to 480)
        seedModule(cd, "State", 2, "Remember and hoisting" to 540, "Side effects" to 660)
        listOf(lessonsOf(kb).first(), lessonsOf(cd).first()).forEach { it.preview = true }
        reviews += Row("", kb.id, Review("Asha Rao", 5, "Clear and practical."))
        reviews += Row("", kb.id, Review("Ravi Menon", 4, "Good pace, more exercises please."))
        reviews += Row("", cd.id, Review("Asha Rao", 5, "Recomposition finally makes sense."))
        assessments += Assessment(id("a"), kb.id, "Kotlin Basics quiz", 50, 600, listOf(
            Question(id("q"), "Which keyword declares a read-only variable?", listOf("var", "val", "const"), 1),
            Question(id("q"), "What does the keyword fun declare?", listOf("A class", "A function", "A loop"), 1),
        ))
        release("learner", 1, "1.0", "First release", false, ByteArray(0))
        release("studio", 1, "1.0", "First release", false, ByteArray(0))
    }

    private companion object {
        const val SESSION = "talvalix_session"
        const val CSRF = "__Host-talvalix_csrf"
        const val NOT_ENROLLED = "You are not enrolled in this course"
        val SIGNED_IN = listOf("api/auth/me", "api/student/", "api/trainer/", "api/courses/", "api/notifications", "api/commerce/")
    }
}

