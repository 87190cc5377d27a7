/*
 * Sends the app's server tasks to a local ApiServer started for each test and waits for their
 * replies on EventBus. send registers a one-shot Catcher for the expected reply type, enqueues the
 * task and blocks up to 20 s for the first matching event, unregistering whether or not one came.
 * Setting rc.api.url to the server's URL in start points every task at it, so it must run before
 * any task is sent.
 */
package com.selnedor.rc.data.api

import androidx.room.paging.LimitOffsetDataSource
import com.selnedor.rc.core.BackgroundExecutor
import com.selnedor.rc.core.BookshelfDb
import com.selnedor.rc.core.RcApp
import com.selnedor.rc.data.dao.upsert
import com.selnedor.rc.data.event.ComicListTypeResponse
import com.selnedor.rc.data.event.ComicResponse
import com.selnedor.rc.data.event.LoginResponse
import com.selnedor.rc.data.event.MailVerifyResponse
import com.selnedor.rc.data.event.RegisterResponse
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.http.BaseTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ApiServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The server tasks as the app sends them: enqueued, sent to the API stand-in, answered on the EventBus. */
@RunWith(RobolectricTestRunner::class)
class TasksTest {
    private lateinit var server: ApiServer

    /**
     * Subscribes to every event through its Any parameter and keeps only the first instance of
     * [type]; later matches are ignored once the latch reaches zero.
     */
    class Catcher<T>(private val type: Class<T>) {
        private val latch = CountDownLatch(1)
        private var event: T? = null

        /**
         * With the default thread mode the handler runs on the posting thread, so the latch
         * releases without the main looper being idled.
         */
        @Subscribe
        fun on(e: Any) {
            if (type.isInstance(e) && latch.count > 0) { event = type.cast(e); latch.countDown() }
        }

        /**
         * Fails with the type's name if nothing arrives in 20 s; the write to event precedes
         * countDown, so it is visible once await returns.
         */
        fun await(): T {
            assertTrue("no ${type.simpleName} posted", latch.await(20, TimeUnit.SECONDS))
            return event!!
        }
    }

    private fun <T> send(task: BaseTask, type: Class<T>): T {
        val catcher = Catcher(type)
        // Registered before enqueue, so a fast reply cannot be posted before the catcher listens.
        EventBus.getDefault().register(catcher)
        try {
            task.enqueue()
            return catcher.await()
        } finally {
            EventBus.getDefault().unregister(catcher)
        }
    }

    @Before
    fun start() {
        server = ApiServer.start(0)
        System.setProperty("rc.api.url", server.apiUrl())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun searchReturnsOnlyMatchingComicsPageByPage() {
        // Each result's title plus author must contain the term; the title doubles as the
        // assertion message.
        val first = send(SearchTask("夜", 1), ComicListTypeResponse::class.java)
        assertTrue(first.isValid())
        assertEquals(7, first.listTypes.size)
        first.listTypes.forEach { assertTrue(it.title, (it.title + it.author).contains("夜")) }
        // 50 a page: the seven matches all fit on page 1, so page 2 is empty.
        assertTrue(send(SearchTask("夜", 2), ComicListTypeResponse::class.java).listTypes.isEmpty())
    }

    @Test
    fun logInWithWrongPasswordYieldsNoUser() {
        val mail = "reader@example.com"
        // The verify task's code is what registration needs; the registered account then logs in.
        val code = send(UserVerifyTask(mail), MailVerifyResponse::class.java).mailVerify!!.code
        assertEquals(mail, send(RegisterTask(mail, code, "secret1", ""), RegisterResponse::class.java).userData!!.email)
        // A wrong password gives an invalid reply with no user, while the right one returns the
        // account.
        val wrong = send(LoginTask(mail, "secret2"), LoginResponse::class.java)
        assertFalse(wrong.isValid())
        assertNull(wrong.userData)
        assertEquals(mail, send(LoginTask(mail, "secret1"), LoginResponse::class.java).userData!!.email)
    }

    @Test
    fun failedRequestPostsInvalidResult() {
        // An unknown id gets an invalid reply with no comic.
        val unknown = send(ComicInfoTask(999999), ComicResponse::class.java)
        assertFalse(unknown.isValid())
        assertNull(unknown.comic)
        server.stop()
        // With the server stopped, the transport failure must still post an invalid reply; posting
        // nothing would make await time out.
        assertFalse(send(ComicInfoTask(101), ComicResponse::class.java).isValid())
    }

    @Test
    fun bookshelfQueriesReturnCollectedAndHistoryApart() {
        // 101 keeps the server's flags as read history, 102 is collected with history off, and 103
        // is saved and then upserted as collected.
        val read = send(ComicInfoTask(101), ComicResponse::class.java).comic!!
        val kept = send(ComicInfoTask(102), ComicResponse::class.java).comic!!.copy(inCollect = true, showHistory = false)
        val both = send(ComicInfoTask(103), ComicResponse::class.java).comic!!
        val dao = BookshelfDb.getDatabase(RcApp.instance).getBookshelfDao()
        val ids = LinkedBlockingQueue<List<Long>>()
        // The DAO work runs on BackgroundExecutor; results cross back through the blocking queue,
        // each poll limited to 20 s.
        BackgroundExecutor.execute {
            listOf(read, kept, both).forEach { dao.saveComic(it) }
            dao.upsert(both.copy(inCollect = true))
            // The collected factory loads first, so the first poll is the collection (102, 103)
            // and the second the history (101, 103).
            for (f in listOf(dao.collectedFactory, dao.historyFactory))
                ids.add((f.create() as LimitOffsetDataSource<*>).loadRange(0, 50).map { (it as Comic).id })
        }
        assertEquals(listOf(102L, 103L), ids.poll(20, TimeUnit.SECONDS))
        assertEquals(listOf(101L, 103L), ids.poll(20, TimeUnit.SECONDS))
    }
}
