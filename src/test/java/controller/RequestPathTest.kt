/*
 * Runs real commands through the controller against a StubServer on a local port and records what
 * each one returns in an Outcome. setUp starts the server, clears the stored access token, points
 * the api.url property at the server and sends RxJava's io work into the ioTasks queue. Nothing
 * queued runs until settle drains that queue along with the main looper. With queueOnly, a test
 * can instead run the queued tasks one at a time and change the server between them. tearDown
 * restores the default scheduler and the unused loopback URL.
 */
package controller

import android.os.Looper
import api.command.AuthCommand
import api.command.Command
import api.command.GetLocationsCommand
import api.command.GetPromoOfferCommand
import api.command.GetSettingsCommand
import app.async.AsyncManager
import app.cache.ResponseCache
import app.callbacks.ResultHandler
import app.location3.AuthService
import app.prefs.SettingsPreferences
import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.data.ws.response.LocationsResponse
import com.foodsoul.domain.App
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.PromocodeNotFindException
import com.foodsoul.domain.exception.WrongAccessKeyException
import com.foodsoul.domain.exception.WrongSmsCodeException
import com.google.gson.JsonObject
import foodsoul.stub.StubServer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The app's request path (FoodSoulController -> AsyncManager -> command -> ApiService) against the backend
// stand-in on loopback. The io work is queued and run here, so a test can act between two requests.
@RunWith(RobolectricTestRunner::class)
class RequestPathTest {

    companion object {
        // App starts before setUp: whatever it sends then goes to loopback, where nothing listens yet
        @JvmStatic
        @BeforeClass
        fun pointAtLoopback() {
            System.setProperty("api.url", LOOPBACK_UNUSED)
        }

        private const val LOOPBACK_UNUSED = "http://127.0.0.1:1/"
    }

    private val server = StubServer()
    private val ioTasks = ArrayDeque<Runnable>()
    private lateinit var controller: FoodSoulController

    @Before
    fun setUp() {
        server.start()
        // Cleared so each test starts without a token; the re-authorization tests set their own.
        SettingsPreferences.setAccessToken(null)
        System.setProperty("api.url", "http://127.0.0.1:${server.port}/")
        // Each io-scheduled task is appended here instead of running on a thread, so requests run
        // only inside settle or a manual removeFirst().run().
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { ioTasks.addLast(it) } }
        val app = RuntimeEnvironment.getApplication() as App
        controller = RequestExecutorImpl(app, null, AsyncManager(ResponseCache(app), AuthService(app)), null, null)
    }

    @After
    fun tearDown() {
        server.stop()
        RxJavaPlugins.reset()
        System.setProperty("api.url", LOOPBACK_UNUSED)
    }

    // Runs the queued io work and the main looper until neither has anything left (bounded)
    private fun settle() {
        // Main-looper callbacks may queue new io work, such as a retry after re-authorization, so
        // draining repeats until a round ends with the queue empty; work still queued after 20
        // rounds is left unrun.
        repeat(20) {
            while (ioTasks.isNotEmpty()) ioTasks.removeFirst().run()
            // Runs everything posted to the main looper before the queue is checked again.
            shadowOf(Looper.getMainLooper()).idle()
            if (ioTasks.isEmpty()) return
        }
    }

    /**
     * Gathers every onSuccess and onError call; with showCached, one command can yield both a
     * result and an error.
     */
    private class Outcome<T>(val results: MutableList<T> = mutableListOf(), val errors: MutableList<Throwable> = mutableListOf())

    private fun <T : BaseResponse<*>> run(command: Command<T>, showCached: Boolean = false, queueOnly: Boolean = false): Outcome<T> {
        val outcome = Outcome<T>()
        controller.execute(command, ResultHandler<T>().apply {
            disposed = showCached // AsyncManager's flag: hand over the cached answer first
            onSuccess = { outcome.results.add(it) }
            onError = { outcome.errors.add(it) }
        })
        /**
         * With queueOnly the request stays queued; the caller runs ioTasks itself and then calls
         * settle.
         */
        if (!queueOnly) settle()
        return outcome
    }

    /**
     * Request body for AuthCommand; security_code is added only when code is given.
     */
    private fun phone(code: String? = null) = JsonObject().apply {
        add("phone", JsonObject().apply {
            addProperty("format_id", "kz")
            addProperty("number", "7011234567")
        })
        code?.let { addProperty("security_code", it) }
    }

    @Test
    fun commandsGetTheStandInDataParsed() {
        val countries = run(GetLocationsCommand()).results.single().data!!.countries!!
        assertEquals(listOf("Atyrau", "Aktau"), countries.single().cityList!!.map { it.name })
        assertEquals("E53935", run(GetSettingsCommand()).results.single().settings!!.theme!!.colorScheme!!.mainColor)
        assertTrue(run(AuthCommand(false, phone())).results.single().auth!!.isSmsCode)
    }

    @Test
    fun cachedAnswerIsShownWhenTheStandInIsDown() {
        // This first run fills the cache that the second run reads once the server is stopped.
        run(GetLocationsCommand())
        server.stop()
        // The cached answer arrives as a result, and the failed request arrives as
        // NoInternetException.
        val outcome = run(GetLocationsCommand(), showCached = true)
        assertEquals("Kazakhstan", outcome.results.single().data!!.countries!!.single().name)
        assertTrue(outcome.errors.single() is NoInternetException)
    }

    @Test
    fun serverErrorsBecomeTheirExceptions() {
        run(AuthCommand(false, phone()))
        assertTrue(run(AuthCommand(false, phone("wrong"))).errors.single() is WrongSmsCodeException)
        assertTrue(run(GetPromoOfferCommand("NO-SUCH-CODE")).errors.single() is PromocodeNotFindException)
    }

    @Test
    fun wrongAccessKeyReauthorizesTheDeviceAndRetries() {
        // The server rejects this token, so the controller re-authorizes, stores a new token and
        // retries; the caller sees only the result.
        SettingsPreferences.setAccessToken("forgotten-key")
        val outcome = run(GetLocationsCommand())
        assertTrue(outcome.errors.isEmpty())
        assertEquals(1, outcome.results.single().data!!.phoneFormats!!.size)
        assertNotEquals("forgotten-key", SettingsPreferences.getAccessToken())
    }

    @Test
    fun failedReauthorizationReportsTheWrongAccessKey() {
        SettingsPreferences.setAccessToken("forgotten-key")
        val outcome: Outcome<LocationsResponse> = run(GetLocationsCommand(), queueOnly = true)
        ioTasks.removeFirst().run() // the request, answered "wrong access key"; the re-authorization is queued
        // Stopped before settle so the queued re-authorization fails; the old token stays stored
        // and WrongAccessKeyException reaches onError.
        server.stop()
        settle()
        assertTrue(outcome.results.isEmpty())
        assertTrue(outcome.errors.single() is WrongAccessKeyException)
        assertEquals("forgotten-key", SettingsPreferences.getAccessToken())
    }
}
