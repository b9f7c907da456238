package app.modifiers

import android.os.Looper
import app.JobTest
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Issue 6, job 6: with Atyrau / Centre stored and a client signed in, the heart of a dish in MainActivity's menu
// stores it as a favourite at the backend stand-in and the menu shows the Favourites category.
class DishJobsTest : JobTest() {

    @Test
    fun theHeartOfADishStoresItAsAFavourite() {
        storeAtyrauCentre()
        val session = signIn(name = "Dana")
        startApp()
        clickText("Drinks")
        waitFor("drinks") { "Lemonade" in texts() }
        clickInDish("Lemonade", "\u2661")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)) // the batch goes out after 15 s
        waitFor("favourite stored") { post("favorites", "{}", session)["data"].toString() == "[5]" }
        waitFor("favourites category") { activity.getString(R.string.menu_category_favorites) in texts() }
        assertTrue(find(FoodItemView::class.java) { "Lemonade" in texts(it) }!!.let { "\u2665" in texts(it) })
    }
}
