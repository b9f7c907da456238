/*
 * Exercises dish-level parts of the menu against the test server. It covers the heart that sends
 * favourites in a timed batch, the double-tap zoom of a picture, the modifiers screen's prices and
 * group limits, and the mapping of a past order back into basket items. Menu tests store Atyrau /
 * Centre, start the app and drive it by its visible texts. Two tests edit the server's shared seed
 * JSON and restore it in finally, since later tests read the same seed. Rx io work and the main
 * looper are stepped by hand where a load's timing against the batch matters.
 */
package app.modifiers

import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.JobTest
import app.cart2.CartItemMapper
import app.di.JsonProvider
import com.foodsoul.presentation.base.view.photoview.PhotoView
import com.foodsoul.presentation.feature.main.activity.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import app.offers.MenuFragment
import app.prefs.BasketPref
import com.foodsoul.data.dto.history.CartOrder
import com.foodsoul.presentation.feature.menu.view.BasketButtonView
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.foodsoul.presentation.feature.modifiers.view.ModifierView
import kz.FoodSoul.AtyrauHutorok.R
import offers.cache.OfferCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Issue 6, jobs 6 and 7: with Atyrau / Centre stored, the heart of a dish in MainActivity's menu stores it as a
// favourite at the backend stand-in; the modifiers screen of a dish puts the configured dish in the basket.
class DishJobsTest : JobTest() {

    @Test
    fun theHeartOfADishStoresItAsAFavourite() {
        storeAtyrauCentre()
        // The session returned by signIn is used below to ask the server for its stored
        // favourites.
        val session = signIn(name = "Dana")
        startApp()
        clickText("Drinks")
        waitFor("drinks") { "Lemonade" in texts() }
        // Taps the outlined heart inside the Lemonade card.
        clickInDish("Lemonade", "\u2661")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)) // the batch goes out after 15 s
        // Polls the server until its favourites hold exactly one id, the one sent for the
        // lemonade.
        waitFor("favourite stored") { post("favorites", "{}", session)["data"].toString() == "[5]" }
        // The app then shows a favourites category, and the card's heart turns filled.
        waitFor("favourites category") { activity.getString(R.string.menu_category_favorites) in texts() }
        assertTrue(find(FoodItemView::class.java) { "Lemonade" in texts(it) }!!.let { "\u2665" in texts(it) })
    }

    @Test
    fun aHeartStaysAndGoesOutWhenAFavouritesLoadRunsAtTheBatchsTime() {
        storeAtyrauCentre()
        val session = signIn("7011234501", "Dana")
        startApp()
        clickText("Drinks")
        waitFor("drinks") { "Lemonade" in texts() }
        clickInDish("Lemonade", "\u2661")
        val ioTasks = ArrayDeque<Runnable>()
        // From here every io task is queued instead of run, so the load started next cannot answer
        // yet.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { ioTasks.addLast(it) } }
        (activity.currentFragment() as MenuFragment).favoriteRepository.syncNow() // a load, its answer still out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)) // the batch's time comes during the load
        // Reset first, so any work the queued tasks schedule runs on the real io scheduler instead
        // of returning to this queue.
        RxJavaPlugins.reset()
        // The held load now answers, after the batch's time has already passed.
        while (ioTasks.isNotEmpty()) ioTasks.removeFirst().run()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        waitFor("favourite stored") { post("favorites", "{}", session)["data"].toString() == "[5]" }
        // The heart still reaches the server and stays filled: the late load's answer does not
        // undo it.
        assertTrue(find(FoodItemView::class.java) { "Lemonade" in texts(it) }!!.let { "\u2665" in texts(it) })
    }

    @Test
    fun theHeartOfADishWorksInAMenuThatCameWithoutItsCategories() {
        val menu = server.store.seed["menu"].asJsonObject
        // Drops the categories from the shared menu seed. touch("static") follows each edit of the
        // seed, both here and in finally.
        val categories = menu.remove("categories")
        server.store.touch("static")
        try {
            storeAtyrauCentre()
            signIn("7011234502", "Dana")
            activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val popular = string(R.string.menu_category_popular)
            // Waits for the popular category and for the progress view to be gone, so the menu has
            // finished loading.
            waitFor("popular dishes") { popular in texts() && find(View::class.java) { it.id == R.id.menuProgress } == null }
            clickText(popular)
            waitFor("lemonade") { "Lemonade" in texts() }
            clickInDish("Lemonade", "\u2661")
            waitFor("favourites category") { string(R.string.menu_category_favorites) in texts() }
        } finally {
            // Puts the categories back whatever happened, because the seed is shared with later
            // tests.
            menu.add("categories", categories)
            server.store.touch("static")
        }
    }

    // A double tap on the picture at (x, y), at the given time
    private fun doubleTap(view: View, x: Float, y: Float, at: Long) = listOf(0L, 10L, 100L, 110L).forEachIndexed { i, dt ->
        val action = if (i % 2 == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_UP
        // Offsets 0, 10, 100 and 110 give down times at, at, at+100 and at+100. Each down and its
        // up therefore share a down time, and the two taps start 100 ms apart.
        view.onTouchEvent(MotionEvent.obtain(at + dt - dt % 100, at + dt, action, x, y, 0))
    }

    @Test
    fun aDishPictureZoomedInAndOutAtAnotherSpotIsCentredAgain() {
        val photo = PhotoView(RuntimeEnvironment.getApplication())
        // A 200 × 100 picture in a 400 × 400 view. It is measured and laid out by hand so it is
        // fitted without a window.
        photo.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888))
        photo.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        photo.layout(0, 0, 400, 400)
        // The nine values of the fitted picture's matrix, compared again after zooming out.
        val fitted = FloatArray(9).also { photo.imageMatrix.getValues(it) }
        val now = SystemClock.uptimeMillis()
        doubleTap(photo, 150f, 180f, now)
        // The first double tap doubles the fitted scale.
        assertEquals(2f, photo.scale, 0.001f)
        // A second double tap a second later, at another spot, zooms back to 1.
        doubleTap(photo, 300f, 250f, now + 1000)
        assertEquals(1f, photo.scale, 0.001f)
        val shown = FloatArray(9).also { photo.imageMatrix.getValues(it) }
        // All nine matrix values match the fitted ones. Zooming out therefore centres the picture
        // again instead of keeping the offset of the spot tapped.
        assertEquals(fitted.toList(), shown.toList())
    }

    // The modifiers screen of a dish of the menu, opened by its Add button
    private fun openModifiers(category: String, dish: String) {
        // Stores the location, starts the app and taps the dish's Add button. For these dishes
        // that button opens the modifiers screen.
        storeAtyrauCentre()
        startApp()
        clickText(category)
        waitFor(category) { dish in texts() }
        clickInDish(dish, string(R.string.menu_add))
        waitFor("modifiers of $dish") { activity.currentFragment() is ModifiersFragment }
    }

    /**
     * The add-to-basket button of the screen in front. The test fails if that screen has none.
     */
    private fun addButton() = checkNotNull(find(BasketButtonView::class.java, screen())) { "no add button" }

    /**
     * The digits of the button's second text, the price. A text of "3,300" gives "3300".
     */
    private fun shownPrice() = texts(addButton())[1].filter(Char::isDigit)

    @Test
    fun aChosenSauceGoesToTheBasketWithItsPriceAndStays() {
        openModifiers("Rolls", "Philadelphia roll")
        // Base price 3200; the chosen sauce adds 100, giving 3300.
        assertEquals("3200", shownPrice())
        clickText("Chili sauce")
        waitFor("price with the sauce") { shownPrice() == "3300" }
        tap(addButton())
        waitFor("back in the menu") { activity.currentFragment() is MenuFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the menu checks the basket again
        // Exactly one basket line. Its only modifier with a count above zero is id 202, the sauce
        // tapped.
        val item = activity.basket.items.single()
        assertEquals(listOf(202), item.chosenParameter.categoryModifiers.flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }.map { it.id })
        // The line's full price for its count matches the 3300 shown.
        assertEquals(3300.0, item.chosenParameter.getCalculatedPriceFull(item.count, true, false, false), 0.0)
        // The saved basket keeps the sauce too, not only the one in memory.
        assertEquals("Chili sauce", BasketPref.loadBasket()!!.items!!.single().chosenParameter.categoryModifiers
            .flatMap { it.modifiers.orEmpty() }.single { it.count > 0 }.name)
        // The menu's basket button shows the same sum.
        waitFor("basket button of 3300") { find(BasketButtonView::class.java)?.let { texts(it)[1].filter(Char::isDigit) } == "3300" }
    }

    private fun baconRow() = checkNotNull(find(ModifierView::class.java, screen()) { "Bacon" in texts(it) }) { "no Bacon row" }

    @Test
    fun aRequiredGroupLeftEmptyOrAGroupOverItsMaximumIsRefused() {
        openModifiers("Rolls", "Philadelphia roll")
        // Adding with the required sauce group empty is refused with a minimum-choice dialog.
        tap(addButton())
        waitFor("error_modifier_minimum") { texts().any { it.startsWith("Sauce: choose at least") } }
        clickText(activity.getString(android.R.string.ok))
        assertTrue(activity.currentFragment() is ModifiersFragment)
        // The screen stays open and nothing reaches the basket.
        assertTrue(activity.basket.isEmpty)
        activity.onBackPressed()
        waitFor("back in the menu") { activity.currentFragment() is MenuFragment }

        clickText("Pizza")
        waitFor("pizzas") { "Margherita" in texts() }
        // Tapping the dish's name also opens its modifiers.
        clickText("Margherita")
        waitFor("modifiers of Margherita") { activity.currentFragment() is ModifiersFragment && "Bacon" in texts() }
        // Six taps on Bacon's plus, one more than the count of 5 checked below.
        repeat(6) { clickText("+", baconRow()) }
        waitFor("error_modifier_maximum") { texts().any { it.startsWith("Extras: choose at most") } }
        clickText(activity.getString(android.R.string.ok))
        // The count beside the plus stays at 5, so the sixth tap was refused.
        assertEquals("5", texts(baconRow()).let { it[it.indexOf("+") - 1] })
        waitFor("price of five bacons") { shownPrice() == "4500" }
    }

    // An order repeated with its cheese takes that modifier only, though another of the group has the same name
    @Test
    fun aRepeatedOrderTakesOnlyItsOwnModifierOfTwoOfOneName() {
        // The second modifier of the first seed group, Bacon, gets the cheese's name while keeping
        // its own id.
        val bacon = server.store.seed["menu"].asJsonObject["modifiers"].asJsonArray[0].asJsonObject["modifiers"].asJsonArray[1].asJsonObject
        bacon.addProperty("name", "Extra cheese")
        try {
            storeAtyrauCentre()
            startApp()
        } finally {
            // The old name returns as soon as the app has started, even if the start throws.
            bacon.addProperty("name", "Bacon")
        }
        // A past order whose line names the cheese both by id 101 and by the now shared name.
        val order = JsonProvider.serializer().fromJson(
            """{"items":[{"id":11,"name":"Margherita","count":1,"modifiers":[{"id":101,"name":"Extra cheese","count":1}]}]}""", CartOrder::class.java
        )
        // Mapped with the branch data the app loaded at start; the test fails at !! if none is
        // held.
        val item = CartItemMapper.toCartItems(order, arrayListOf(), OfferCache.branchData!!).single()
        // Only id 101 is chosen, so matching goes by id and the same-named bacon is left out.
        assertEquals(listOf(101), item.chosenParameter.categoryModifiers.flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }.map { it.id })
    }
}
