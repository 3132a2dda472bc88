/*
 * Exercises the core trainer and student repositories against the stub server without any UI. Each
 * Conn has its own cookie jar, client and repositories, so a trainer and a learner in one test
 * hold separate sessions. The helpers create accounts with nanoTime-unique emails, courses and
 * topics through the real calls, then sign in. The stub object moves state the client cannot
 * reach, such as marking an order paid or enrolling an email. Every call result is unwrapped by
 * ok, which fails the test with the whole result text on anything but data.
 */
package com.talvalix.core

import com.talvalix.core.data.*
import com.talvalix.core.model.*
import com.talvalix.core.net.*
import com.talvalix.learner.StubTest
import java.io.FileNotFoundException
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The core library's trainer and student calls, built and signed in as a caller does. */
class TrainerTest : StubTest() {
    private class Conn {
        /**
         * A separate jar per Conn keeps each session's cookies apart.
         */
        val jar = AppCookieJar(RuntimeEnvironment.getApplication())
        val client = Network.client(jar, false)
        val api = Network.api(client)
        val t = TrainerRepository(api, client)
        val s = StudentRepository(api)
        /**
         * The default "pw" matches the password used by the trainer and learner helpers when
         * creating the account.
         */
        suspend fun login(email: String, pw: String = "pw") = ok(SessionManager(api, jar).login(email, pw))
    }

    private fun go(block: suspend () -> Unit) = runBlocking { block() }
    /**
     * nanoTime keeps emails distinct, since every test in the class shares one stub server.
     */
    private fun mail() = "u${System.nanoTime()}@x.test"

    private suspend fun trainer(e: String = mail()) = Conn().apply {
        // The trainer account comes from a teacher application and is then signed in; the Conn
        // itself is returned.
        ok(t.apply(TeacherApplicationRequest("Tom", e, "pw", "Head", "Kotlin", 5, "Bg", "Course", "Summary")))
        login(e)
    }

    private suspend fun learner(e: String = mail()) = Conn().apply {
        ok(s.register(StudentRegisterRequest("Lee", e, "pw")))
        // Only the StudentRepository is returned; its Conn stays signed in as that learner.
        login(e)
    }.s

    private suspend fun TrainerRepository.course(publish: Boolean = true): String {
        val n = System.nanoTime()
        // The course costs 10000 cents, and its title and slug carry the same nanoTime value so
        // that they are unique.
        val id = ok(createCourse(CreateCourseRequest("Course $n", "c$n", "About", 10000))).id
        if (publish) ok(publish(id))
        return id
    }

    private suspend fun TrainerRepository.topics(c: String, vararg names: String): List<StudioTopic> {
        // Topics get sequences 1, 2, … in the order the names are given, all in one module.
        ok(createModule(c, CreateModuleRequest("M", 1, names.mapIndexed { i, n -> ModuleTopicInput(n, i + 1) })))
        return ok(studio(c)).topics
    }

    @Test
    fun applicationDashboardCoursesAndAnalyticsFollowPaidOrders() = go {
        val t = trainer().t
        val c = t.course()
        val order = ok(learner().createOrder(c, "")).id!!
        // Before payment the third and last summary values are 0; after markPaid they become 1 and
        // 10000, the course price.
        assertEquals(TrainerSummary(1, 1, 0, 0, 0, 0), ok(t.dashboard()).summary)
        stub.markPaid(order)
        val d = ok(t.dashboard())
        assertEquals(TrainerSummary(1, 1, 1, 0, 0, 10000), d.summary)
        assertEquals(listOf(c), d.courses.map { it.id })
        assertEquals(1, ok(t.courses()).single().enrolledCount)
        assertEquals(AnalyticsTotals(1, 0, 10000), ok(t.analytics()).totals)
    }

    @Test
    fun authoredLessonIsUploadedPreviewedAndPublished() = go {
        val k = trainer()
        val t = k.t
        val c = t.course(publish = false)
        val topics = t.topics(c, "Intro", "More")
        assertEquals(listOf("Intro", "More"), topics.map { it.title })
        ok(t.enableMediaLibrary(c))
        val bytes = "clip-bytes".toByteArray()
        // The size and a stream supplier are passed separately, and the supplier opens the
        // uploaded bytes.
        ok(t.uploadMedia(topics[0].id, "Welcome", "w.mp4", "video/mp4", bytes.size.toLong()) { bytes.inputStream() })
        val m = ok(t.studio(c)).media.single()
        assertEquals("Welcome" to "Intro", m.title to m.topicTitle)
        ok(t.setPreview(m.id, true))
        val cat = CatalogRepository(k.api)
        // An unpublished course stays out of the catalog even with a preview set.
        assertTrue(ok(cat.courses(null)).none { it.id == c })
        ok(t.publish(c))
        val slug = ok(cat.courses(null)).single { it.id == c }.slug
        assertEquals(listOf(m.id), ok(cat.detail(slug)).previewLessons.map { it.id })
        val url = ok(cat.previewPlayback(m.id)).playbackUrl
        // The preview URL is fetched with the same client, and the body must match the uploaded
        // bytes exactly.
        k.client.newCall(Request.Builder().url(url).build()).execute().use {
            assertArrayEquals(bytes, it.body!!.bytes())
        }
    }

    @Test
    fun uploadRefusalAndStreamFailureAreErrors() = go {
        val t = trainer().t
        val c = t.course(publish = false)
        val topic = t.topics(c, "Intro").single().id
        // Before the media library is enabled, the upload is refused with 409.
        val up = t.uploadMedia(topic, "x", "x.mp4", "video/mp4", -1) { "x".byteInputStream() }
        assertEquals(409, (up as ApiResult.Err).code)
        ok(t.enableMediaLibrary(c))
        // A throwing stream supplier is reported as code 0 with the exception's message, and
        // nothing is stored, as the empty media list shows.
        assertEquals(ApiResult.Err(0, "gone"),
            t.uploadMedia(topic, "x", "x.mp4", "video/mp4", 1) { throw FileNotFoundException("gone") })
        assertTrue(ok(t.studio(c)).media.isEmpty())
    }

    @Test
    fun announcementsReachEnrolledLearnersOnly() = go {
        val t = trainer().t
        val c = t.course()
        val e = mail()
        val s = learner(e)
        stub.enrol(e, c)
        ok(t.announce(c, AnnouncementRequest("Live Q&A", "Friday at 6")))
        assertEquals(listOf("Live Q&A"), ok(t.announcements(c)).map { it.title })
        assertEquals(listOf("Friday at 6"), ok(s.announcements()).map { it.body })
        // A freshly registered learner who is not enrolled receives no announcements.
        assertTrue(ok(learner().announcements()).isEmpty())
    }

    @Test
    fun campaignCodeDiscountsOrder() = go {
        val t = trainer().t
        val c = t.course()
        ok(t.createCampaign(c, "Spring", 20))
        val cp = ok(t.campaigns(c)).single()
        assertEquals("Spring" to 20, cp.name to cp.discountPercent)
        val s = learner()
        // A 20 percent campaign on 10000 cents gives 8000; an empty code charges the full 10000.
        assertEquals(8000L, ok(s.createOrder(c, cp.attributionCode)).amountCents)
        assertEquals(10000L, ok(s.createOrder(c, "")).amountCents)
    }

    @Test
    fun walletShowsPaidSalesAndPayoutsReserveAvailable() = go {
        val t = trainer().t
        val c = t.course()
        val s = learner()
        // The first order is left unpaid and its result unchecked; only the paid second order
        // reaches the wallet.
        s.createOrder(c, "")
        stub.markPaid(ok(s.createOrder(c, "")).id!!)
        val w = ok(t.wallet())
        assertEquals(listOf(10000L), w.entries.map { it.amountCents })
        assertEquals(10000L, w.summary.balanceCents)
        assertEquals(4000L, ok(t.requestPayout(4000)).amountCents)
        val p = ok(t.payouts())
        // A 4000 payout reserves 4000 and leaves 6000 of the 10000 available; 6001 is one cent too
        // much and is refused with 400, adding no request.
        assertEquals(listOf(4000L, 6000L), listOf(p.reservedCents, p.availableCents))
        assertEquals(listOf(4000L), p.requests.map { it.amountCents })
        assertEquals(ApiResult.Err(400, "Amount exceeds the available balance"), t.requestPayout(6001))
        assertEquals(1, ok(t.payouts()).requests.size)
    }

    @Test
    fun trainerAnswersQuestionsAndUpdatesProfile() = go {
        val e = mail()
        val s = learner(e)
        stub.enrol(e, "c1")
        // The learner's email makes the question unique among all questions on the shared stub.
        val q = "Why val? $e"
        ok(s.ask("v2", 30, q))
        // The seeded trainer account is used, with its fixed password.
        val t = Conn().apply { login(TRAINER, "trainer-pass") }.t
        val tq = ok(t.qa()).single { it.question == q }
        assertEquals("Lee" to "Hello, Kotlin", tq.studentName to tq.mediaTitle)
        ok(t.answer(tq.id, "It is read-only"))
        assertEquals("It is read-only", ok(s.questions("v2")).single { it.question == q }.answer)
        val p = ok(t.profile())
        assertEquals("tara-trainer", p.profileSlug)
        ok(t.updateProfile(TrainerProfileUpdate(p.profileSlug, "Head $e", p.background)))
        assertEquals("Head $e", ok(t.profile()).headline)
    }

    @Test
    fun markAndUnmarkCompleteMoveLessonAndProgress() = go {
        val e = mail()
        val s = learner(e)
        stub.enrol(e, "c1")
        // Completing v2, the second of c1's three lessons, gives 1 of 3 complete and 33 percent;
        // unmarking returns progress to 0 and 0.
        assertEquals(1, ok(s.markComplete("v2")).completedLessons)
        var v = ok(s.learning("c1"))
        assertEquals(listOf(false, true, false), v.media.map { it.completed })
        assertEquals(LearningProgress(1, 3, 33), v.progress)
        ok(s.unmarkComplete("v2"))
        v = ok(s.learning("c1"))
        assertEquals(LearningProgress(0, 3, 0), v.progress)
        assertFalse(v.media[1].completed)
    }

    private companion object {
        /**
         * A null payload inside Ok also fails, because the elvis operator sees null either way.
         */
        fun <T> ok(r: ApiResult<T>): T = (r as? ApiResult.Ok)?.data ?: throw AssertionError("$r")
    }
}
