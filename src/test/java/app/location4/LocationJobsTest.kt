package app.location4

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.cart.TranslatedStrings
import app.offers.MenuFragment
import app.prefs.GeoPref
import app.prefs.LocationPrefs
import com.foodsoul.presentation.feature.main.activity.MainActivity
import foodsoul.stub.StubServer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Issue 5, jobs 1-3: a new user picks the city on the first screen, then a delivery district or a
// pickup point from the menu's switcher; MainActivity against the backend stand-in.
@RunWith(RobolectricTestRunner::class)
class LocationJobsTest {

    companion object {
        private val server = StubServer()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server.start()
            System.setProperty("api.url", "http://127.0.0.1:${server.port}/")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            System.setProperty("api.url", "http://127.0.0.1:1/") // nothing listens there: late requests fail at once
        }
    }

    private val ioTasks = ArrayDeque<Runnable>()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        LocationPrefs.clear() // a fresh start: nothing stored in memory either
        GeoPref.saveGeocodingData(null)
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { ioTasks.addLast(it) } }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    // Runs the queued io work and the main looper (delayed posts included) until both are quiet (bounded)
    private fun settle() = repeat(30) {
        while (ioTasks.isNotEmpty()) ioTasks.removeFirst().run()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    // The shown label with this text (the top dialog's first)
    private fun shown(text: String): View? {
        val roots = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.reversed() +
            activity.window.decorView
        return roots.flatMap { views(it) }.firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
    }

    // Taps the label where it listens for taps
    private fun click(text: String) {
        var target: View? = shown(text) ?: throw AssertionError("'$text' is not shown")
        while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
        target!!.performClick()
        settle()
    }

    private fun chooseCity() {
        click("Atyrau")
        click(TranslatedStrings.getString(R.string.general_next)) // "the location has been saved"
    }

    @Test
    fun pickingTheCityStoresItAndOpensTheMenu() {
        chooseCity()
        assertEquals("Kazakhstan", LocationPrefs.getCountry()?.name)
        assertEquals("Atyrau", LocationPrefs.getCity()?.name)
        assertEquals("kz", LocationPrefs.getPhoneFormats()?.single()?.id)
        assertNotNull(GeoPref.getSearchProtocol())
        assertTrue(activity.currentFragment() is MenuFragment)
    }

    @Test
    fun pickingADistrictStoresItAndGoesBackToTheMenu() {
        chooseCity()
        click(TranslatedStrings.getString(R.string.menu_delivery))
        activity.findViewById<EditText>(R.id.locationListSearch).setText("river")
        settle()
        assertNull(shown("Centre"))
        click("Riverside")
        assertEquals(12, LocationPrefs.getDistrict()?.id)
        assertTrue(activity.currentFragment() is MenuFragment)
    }

    @Test
    fun pickingAPickupPointStoresItAndOpensTheMenu() {
        chooseCity()
        click(TranslatedStrings.getString(R.string.menu_pickup))
        assertNotNull(shown("ABAY AVENUE, 10"))
        assertNotNull(shown(TranslatedStrings.getString(R.string.pickup_address_all_day)))
        click("Hutorok on Abay")
        assertEquals(21, LocationPrefs.getPickupAddress()?.id)
        assertNull(LocationPrefs.getDistrict())
        assertTrue(activity.currentFragment() is MenuFragment)
    }
}
