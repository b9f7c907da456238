package app.location4

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.JobTest
import app.branch.BranchSelectFragment
import app.offers.MenuFragment
import app.prefs.GeoPref
import app.prefs.LocationPrefs
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.maps.NestedMapView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Issue 5, jobs 1-3: a new user picks the city on the first screen, then a delivery district or a
// pickup point from the menu's switcher; MainActivity against the backend stand-in.
class LocationJobsTest : JobTest() {

    /**
     * The io work waits here and runs on the test thread only when settle() drains it.
     */
    private val ioTasks = ArrayDeque<Runnable>()

    @Before
    fun setUp() {
        LocationPrefs.clear() // a fresh start: nothing stored in memory either
        GeoPref.saveGeocodingData(null)
        // Set before the activity is built so that its first loads are queued too.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { ioTasks.addLast(it) } }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
    }

    // Runs the queued io work and the main looper (delayed posts included) until both are quiet (bounded)
    private fun settle() = repeat(30) {
        // A task may queue more tasks, and the loop drains those as well.
        while (ioTasks.isNotEmpty()) ioTasks.removeFirst().run()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    // The shown label with this text (the top dialog's first)
    private fun shown(text: String): View? = find(TextView::class.java) { it.text.toString() == text }

    // Taps the label where it listens for taps
    private fun click(text: String) {
        tap(shown(text) ?: throw AssertionError("'$text' is not shown"))
        settle()
    }

    private fun chooseCity() {
        click("Atyrau")
        click(string(R.string.general_next)) // "the location has been saved"
    }

    @Test
    fun pickingTheCityStoresItAndOpensTheMenu() {
        // a city's row shows its name only (no district's delivery status)
        assertEquals(listOf("Atyrau"), texts(views(activity.window.decorView).first { it.id == R.id.background_location_list && "Atyrau" in texts(it) }))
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
        click(string(R.string.menu_delivery))
        assertTrue(shownScreen() is LocationFragment) // over the menu, which does not show through
        // The search keeps only districts that match, so Centre disappears.
        activity.findViewById<EditText>(R.id.locationListSearch).setText("river")
        settle()
        assertNull(shown("Centre"))
        click("Riverside")
        assertEquals(12, LocationPrefs.getDistrict()?.id)
        assertTrue(shownScreen() is MenuFragment)
        // The header names the district, followed by the arrow sign.
        assertEquals(string(R.string.menu_header_delivery).format("Riverside") + " \u203A", header())
    }

    private fun header() = activity.findViewById<TextView>(R.id.menuHeader).text.toString()

    @Test
    fun pickingAPickupPointStoresItAndOpensTheMenu() {
        chooseCity()
        click(string(R.string.menu_pickup))
        assertNotNull(shown("ABAY AVENUE, 10"))
        assertNotNull(shown(string(R.string.pickup_address_all_day)))
        click("Hutorok on Abay")
        assertEquals(21, LocationPrefs.getPickupAddress()?.id)
        // Picking a pickup point forgets any stored district.
        assertNull(LocationPrefs.getDistrict())
        assertTrue(shownScreen() is MenuFragment)
        assertEquals(string(R.string.menu_header_pickup).format("Hutorok on Abay") + " \u203A", header())
        activity.onBackPressed() // the menu is the first screen again: Back leaves the app
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePickupPointsMapCreatesItsGoogleMapOnce() {
        chooseCity()
        click(string(R.string.menu_pickup))
        click(string(R.string.location_show_map))
        assertTrue(shownScreen() is BranchSelectFragment)
        // without Play services, each creation of the Google map view puts up its notice
        assertEquals(1, checkNotNull(find(NestedMapView::class.java)).childCount)
    }
}
