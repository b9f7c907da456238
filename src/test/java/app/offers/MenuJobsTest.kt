package app.offers

import app.JobTest
import app.modifiers.ModifiersFragment
import app.prefs.BasketPref
import com.foodsoul.presentation.feature.menu.view.BasketButtonView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

// Issue 6, jobs 4, 5 and 7: with Atyrau / Centre stored as the location screens store them, MainActivity opens
// the menu of the backend stand-in; the dish counters fill the basket; a dish with a required group opens its modifiers.
class MenuJobsTest : JobTest() {

    @Before
    fun chooseAtyrauCentreAndStart() {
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
        assertTrue("shown: $shown", shown.any { "2500" in it.filter(Char::isDigit) })
    }

    @Test
    fun plusAndMinusOfADishChangeTheBasket() {
        clickText("Drinks")
        waitFor("drinks") { "Lemonade" in texts() }
        clickInDish("Lemonade", "Add")
        clickInDish("Lemonade", "+")
        waitFor("basket of two") { activity.basket.totalCount == 2 && BasketPref.loadBasket()?.items?.size == 1 }
        assertEquals(2, BasketPref.loadBasket()!!.items!!.single().count)
        waitFor("basket button of 1400") { basketButtonSum() == "1400" }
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
        assertTrue(activity.basket.isEmpty)
    }

    private fun basketButtonSum() =
        find(BasketButtonView::class.java)?.let { texts(it)[1].filter(Char::isDigit) }

    private fun currentMenu() = activity.currentFragment()
}
