/*
 * Robolectric tests that drive the menu screen in the running activity. Before each test the
 * district is stored and the app is started. Each test then clicks visible texts and polls with
 * waitFor until the screen, the in-memory basket and the basket saved in BasketPref agree. Some
 * tests skip the UI and call the category adapter, the ratio helper or the layout inflater
 * directly to check a single rule.
 */
package app.offers

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import app.JobTest
import app.menu.list.CategoryMenuAdapter
import app.modifiers.ModifiersFragment
import app.prefs.BasketPref
import app.ui.RatioUtils
import app.ui2.AspectRatioImageView
import app.ui2.SlidingDrawerLayout
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.presentation.feature.menu.view.BasketButtonView
import expandable.model.ExpandableLevel
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.junit.Before
import org.junit.Test

// Issue 6, jobs 4, 5 and 7: with Atyrau / Centre stored as the location screens store them, MainActivity opens
// the menu of the backend stand-in; the dish counters fill the basket; a dish with a required group opens its modifiers.
class MenuJobsTest : JobTest() {

    @Before
    fun chooseAtyrauCentreAndStart() {
        // The district is stored before startApp so the activity finds it at launch.
        storeAtyrauCentre()
        startApp()
    }

    @Test
    fun menuShowsTheCategoriesAndDishesOfTheBranch() {
        assertTrue(currentMenu() is MenuFragment)
        assertTrue(texts().containsAll(listOf("Pizza", "Rolls")))
        clickText("Pizza")
        waitFor("pizzas") { "Pepperoni" in texts() }
        val shown = texts()
        assertTrue("shown: $shown", shown.containsAll(listOf("Margherita", "30 cm", "40 cm")))
        // Prices are matched on their digits only, so any grouping or currency sign around 2500
        // does not matter.
        assertTrue("shown: $shown", shown.any { "2500" in it.filter(Char::isDigit) })
    }

    @Test
    fun plusAndMinusOfADishChangeTheBasket() {
        clickText("Drinks")
        waitFor("drinks") { "Lemonade" in texts() }
        clickInDish("Lemonade", "Add")
        clickInDish("Lemonade", "+")
        // Two units are counted in memory but only one line is stored, because both presses belong
        // to the same dish line.
        waitFor("basket of two") { activity.basket.totalCount == 2 && BasketPref.loadBasket()?.items?.size == 1 }
        assertEquals(2, BasketPref.loadBasket()!!.items!!.single().count)
        // 1400 is two Lemonades at 700 each.
        waitFor("basket button of 1400") { basketButtonSum() == "1400" }
        // The minus button shows the Unicode minus sign, not an ASCII hyphen.
        clickInDish("Lemonade", "\u2212")
        waitFor("basket of one") { activity.basket.totalCount == 1 && BasketPref.loadBasket()!!.items!!.single().count == 1 }
        waitFor("basket button of 700") { basketButtonSum() == "700" }
    }

    @Test
    fun dishWithARequiredGroupOpensItsModifiers() {
        clickText("Rolls")
        waitFor("rolls") { "Philadelphia roll" in texts() }
        clickInDish("Philadelphia roll", "Add")
        waitFor("modifiers screen") { currentMenu() is ModifiersFragment && "Garlic sauce" in texts() }
        // The required group is chosen on the modifiers screen, so pressing Add puts nothing in
        // the basket yet.
        assertTrue(activity.basket.isEmpty)
    }

    @Test
    fun aFailedRefreshOfTheMenuEndsItsLoading() {
        System.setProperty("api.url", "http://127.0.0.1:1/") // no network: nothing listens there
        try {
            (currentMenu() as MenuFragment).loadBranch(false) // what pulling the list down does
            waitFor("offline banner") { string(R.string.menu_offline) in texts() }
        } finally {
            // The finally block points the app back at the test server even when the wait fails,
            // so later tests can still load.
            System.setProperty("api.url", "http://127.0.0.1:${server.port}/")
        }
        // The failed load must also clear the drawer's block flag and not leave it set.
        assertFalse(activity.findViewById<SlidingDrawerLayout>(R.id.main_drawer).blockDrawer)
    }

    @Test
    fun anOpenSubcategoryThatComesBackWithoutDishesStaysInTheMenu() {
        val adapter = checkNotNull(find(RecyclerView::class.java) { it.adapter is CategoryMenuAdapter }).adapter as CategoryMenuAdapter
        // Real Food objects are borrowed from the loaded Drinks category so the first tree has
        // dishes to show.
        val drinks = adapter.getNodes().first { it.grandParent?.name == "Drinks" }.grandParent!!.foods
        // Each call builds a fresh tree, so the second setItems gets new objects rather than the
        // expanded ones.
        fun menu(dishes: MutableList<Food>?) = listOf(CategoryFood(id = 70, name = "Hot").apply {
            subCategories = mutableListOf(CategoryFood(id = 71, parentId = 70, name = "Tea").apply { foods = dishes })
        })
        adapter.setItems(menu(drinks), false, null, null)
        // Position 0 is Hot. Once Hot is open, position 1 is Tea.
        adapter.updateExpanded(0, ExpandableLevel.GRANDPARENT)
        adapter.updateExpanded(1, ExpandableLevel.PARENT)
        adapter.setItems(menu(null), false, null, null)
        // Each node is named by its grandparent, or by its parent when it has none, so Tea must
        // still be listed after its dishes turn null.
        assertEquals(listOf("Hot", "Tea"), adapter.getNodes().map { (it.grandParent ?: it.parent)?.name })
    }

    @Test
    fun aCatalogPictureRatioNotAmongThePresetsIsHeightOverWidthLikeThem() {
        // The ratio is height over width: "4:3" gives 3/4 = 0.75, "8:6" reduces to the same value,
        // and "3:2" gives 2/3.
        assertEquals(0.75f, RatioUtils.getRatioValue("4:3"), 0.001f)
        assertEquals(0.75f, RatioUtils.getRatioValue("8:6"), 0.001f)
        assertEquals(2f / 3f, RatioUtils.getRatioValue("3:2"), 0.001f)
    }

    @Test
    fun aPictureKeepingItsRatioInflatesFromALayout() {
        // createView with an empty attribute set exercises the constructor that layout inflation
        // uses.
        val view = LayoutInflater.from(activity).createView(activity, AspectRatioImageView::class.java.name, null, Robolectric.buildAttributeSet().build())
        assertTrue(view is AspectRatioImageView)
    }

    /**
     * The second text of the basket button is read as the sum, digits only. The result is null
     * when no button is found.
     */
    private fun basketButtonSum() =
        find(BasketButtonView::class.java)?.let { texts(it)[1].filter(Char::isDigit) }

    private fun currentMenu() = activity.currentFragment()
}
