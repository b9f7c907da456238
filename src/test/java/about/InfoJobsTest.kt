/*
 * Robolectric tests that start the app with a stored city and branch, then drive side-menu screens
 * and check their texts, the intents they start and what the test server stores. Helpers open a
 * screen by menu item and wait for its texts; taps, fills and popup choices then act as the user.
 * One vacancy test queues IO work by hand and collects RxJava errors to check that a closed screen
 * survives a late answer.
 */
package about

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import app.JobTest
import app.dialog.getRouter
import app.navigation.ScreenRegistry
import app.menu2.SocialNetworkView
import app.sales.SalesFragment
import app.util.CalendarProvider
import app.screens.NewCandidateFragment
import app.screens.VacanciesFragment
import app.screens.VacancyDetailsFragment
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.inputView.TextInputView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Jobs 30-33: with Atyrau / Centre stored, the side menu's sales, about, vacancies, and the candidate form
// of a vacancy, against the backend stand-in's seed (its informing offer, about page, two vacancies).
class InfoJobsTest : JobTest() {

    /**
     * Runs before every test. The location is stored before the app starts, so the app opens on
     * that branch.
     */
    @Before
    fun chooseAtyrauCentreAndStart() {
        storeAtyrauCentre()
        startApp()
    }

    private fun openSales() {
        activity.setCurrentItem(MenuTypeItem.SALE, false, true)
        // Waits for both the fragment and an offer title, because the list fills after the
        // fragment appears.
        waitFor("sales") { activity.currentFragment() is SalesFragment && "Lunch time" in texts() }
    }

    @Test
    fun salesShowTheInformingOffersOfTheBranch() {
        openSales()
        // the promo-code and automatic offers are not sales
        assertFalse("HELLO10" in texts(screen()) || "10% off orders from 10 000" in texts(screen()))
    }

    @Test
    fun aTapOnASaleShowsItsDetailsAndASecondHidesThem() {
        openSales()
        val details = "Rolls are made to order from 12:00 to 15:00."
        // The details are checked hidden first, so the later wait proves the tap shows them.
        assertFalse(details in texts())
        clickText("Lunch time")
        waitFor("details shown") { details in texts() }
        // A second tap on the same title collapses it again.
        clickText("Lunch time")
        waitFor("details hidden") { details !in texts() }
    }

    /**
     * Robolectric removes the intent it returns from its queue, so each read consumes one intent.
     */
    private fun nextStarted(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun aboutShowsTheCompanyHoursAndPickupPointsAndStartsCallRouteAndSocialPage() {
        // a phone that can dial
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CALL, Uri.parse("tel:5551231234")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dialer" } })
        activity.setCurrentItem(MenuTypeItem.ABOUT, false, true)
        waitFor("about page") {
            activity.currentFragment() is AboutFragment && texts(screen()).containsAll(
                listOf("Hutorok", "Abay Avenue, 10, Atyrau", "Monday: 00:00 - 23:59", "Abay Avenue, 10"))
        }
        // Drains intents started while the page opened, so the asserts below see only those caused
        // by the taps.
        while (nextStarted() != null) Unit
        clickText("+77122000101")
        waitFor("call dialog") { string(R.string.navigation_call) + "\n+77122000101" in texts() }
        // The call intent starts only once the dialog is confirmed.
        clickText(activity.getString(android.R.string.ok))
        assertEquals("tel:+77122000101", nextStarted()?.data.toString())

        clickText("Abay Avenue, 10")
        waitFor("route dialog") { string(R.string.navigation_route) + "\nAbay Avenue, 10" in texts() }
        clickText(string(R.string.general_yes))
        // The route is a geo URI with the point's coordinates twice and a translated label in the
        // query.
        assertEquals("geo:47.105,51.91?q=47.105,51.91(${string(R.string.about_map_build_route)})", nextStarted()?.data.toString())

        // The social icon is found by its type, not its text, and checkNotNull fails with that
        // message if none is shown.
        tap(checkNotNull(find(SocialNetworkView::class.java)) { "no social icon" })
        assertEquals("https://instagram.example/hutorok", nextStarted()?.data.toString())
    }

    private fun openVacancy(name: String) {
        activity.setCurrentItem(MenuTypeItem.VACANCIES, false, true)
        // Both listed vacancies must be present before tapping, or clickText could miss the name.
        waitFor("vacancies") { activity.currentFragment() is VacanciesFragment && texts(screen()).containsAll(listOf("Courier", "Cook")) }
        clickText(name)
        waitFor("details of $name") { activity.currentFragment() is VacancyDetailsFragment && name in texts(screen()) }
    }

    @Test
    fun aVacancyOfTheListShowsItsDetails() {
        openVacancy("Cook")
        // The filter keeps salary and sentence texts, so titles and labels drop out. The order
        // follows the sections as the details screen adds them: salary, description, duties,
        // requirements, conditions.
        assertEquals(listOf("from 300 000", "Pizza and rolls.", "Cook by the recipes.", "Experience from one year.", "Shifts 2/2."),
            texts(screen()).filter { it.startsWith("from") || it.endsWith(".") })
    }

    // A vacancy opened by its id before the list was loaded: left before the list's answer, the answer finds no
    // screen to fill; opened again, the details come with the answer
    @Test
    fun aVacancyNotLoadedYetIsShownWhenTheListComesAndItsScreenMayGoFirst() {
        val ioTasks = ArrayDeque<Runnable>()
        val crashes = mutableListOf<Throwable>() // what would end the app
        // Queues IO work instead of running it, so the screen can close before the list's answer
        // arrives.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { ioTasks.addLast(it) } }
        // Collects errors RxJava could not deliver instead of letting them crash the test.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        getRouter().navigateTo(ScreenRegistry.vacancyDetailsScreen("v2"), false)
        shadowOf(Looper.getMainLooper()).idle()
        // The details screen opens at once, before any vacancy data exists.
        assertTrue(activity.currentFragment() is VacancyDetailsFragment)
        getRouter().navigateBack()
        // Runs the queued tasks only after going back, so the answer finds no screen to fill.
        while (ioTasks.isNotEmpty()) ioTasks.removeFirst().run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Throwable>(), crashes)
        // Restores the real schedulers, so the second opening loads normally and the wait below
        // can succeed.
        RxJavaPlugins.reset()
        getRouter().navigateTo(ScreenRegistry.vacancyDetailsScreen("v2"), false)
        waitFor("details of Cook") { activity.currentFragment() is VacancyDetailsFragment && "Pizza and rolls." in texts(screen()) }
    }

    private fun openCandidateForm() {
        openVacancy("Cook")
        clickText(string(R.string.vacancy_respond))
        waitFor("candidate form") { activity.currentFragment() is NewCandidateFragment }
    }

    /**
     * Finds the input view whose texts include the field's hint once any trailing " *" is removed.
     * If none matches, it fails and lists the screen's texts.
     */
    private fun field(name: TextDataModelName): TextInputView = checkNotNull(
        find(TextInputView::class.java, screen()) { string(name.hintResId) in texts(it).map { t -> t.removeSuffix(" *") } }
    ) { "no $name in ${texts(screen())}" }

    private fun fill(name: TextDataModelName, text: String) {
        field(name).getEditView().setText(text)
        // Idles the main looper, so the text change is handled before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The field's list of choices, then the one named
    private fun choose(name: TextDataModelName, item: Int) {
        tap(field(name))
        // The choices open in a popup window, so the list is taken from the latest popup's
        // content, not from the screen.
        val list = views(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView).filterIsInstance<ListView>().first()
        // Clicks the first position whose adapter item equals the translated choice; first throws
        // when nothing matches.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == string(item) }, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun addPhoto() {
        tap(activity.findViewById(R.id.newCandidateAvatar))
        waitFor("picture sources") { string(R.string.open_galery) in texts() }
        pickPictureFromGallery()
    }

    private fun send() = clickText(string(R.string.new_candidate_button))

    @Test
    fun theFilledCandidateFormIsStoredOnTheStandIn() {
        openCandidateForm()
        addPhoto()
        fill(TextDataModelName.CANDIDATE_NAME, "Aigerim")
        fill(TextDataModelName.CANDIDATE_PHONE, "7011234567")
        tap(field(TextDataModelName.CANDIDATE_BIRTHDAY))
        waitFor("birthday wheels") { activity.getString(android.R.string.ok) in texts() }
        // Confirms the wheels at their starting date, which the date_of_birth check below depends
        // on.
        clickText(activity.getString(android.R.string.ok))
        choose(TextDataModelName.CANDIDATE_GENDER, R.string.gender_female)
        choose(TextDataModelName.CANDIDATE_EDUCATION, R.string.education_higher)
        // Only Telegram is tapped, so the form sends 1 for it and 0 for Viber.
        tap(activity.findViewById(R.id.newCandidateTelegram))
        send()
        waitFor("sent") { string(R.string.new_candidate_send) in texts() }
        // single fails unless exactly one candidate was stored.
        val form = server.store.candidates.single()
        val fields = listOf("vacancy_id", "name", "gender", "education", "messenger_telegram", "messenger_viber")
        assertEquals(listOf("v2", "Aigerim", "female", "higher", "1", "0"), fields.map { form[it].asString })
        assertEquals("7011234567", form["phone"].asJsonObject["number"].asString)
        // the wheels start on 1 January of the latest year they offer: 11 years ago
        assertEquals("${CalendarProvider.now().get(Calendar.YEAR) - 11}-01-01", form["date_of_birth"].asString)
        // Only the photo field's ending is checked, so any image size passes.
        assertTrue(form["photo"].asString.endsWith(" bytes)"))
        clickText(activity.getString(android.R.string.ok))
        waitFor("back to the vacancies") { activity.currentFragment() is VacanciesFragment }
    }

    @Test
    fun aFormWithoutPhotoOrNameIsRefusedAndNothingSent() {
        // Counts the stored candidates first; the end asserts the count is unchanged.
        val sent = server.store.candidates.size
        openCandidateForm()
        send()
        // With neither photo nor name, the photo error comes first.
        waitFor("no photo") { string(R.string.new_candidate_error_avatar) in texts() }
        clickText(activity.getString(android.R.string.ok))
        addPhoto()
        send()
        waitFor("no name") { string(R.string.new_candidate_error_name) in texts() }
        // Lets a second pass, so a delayed send would have reached the server before the count is
        // compared.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(sent, server.store.candidates.size)
        // The form is still open after both refusals.
        assertEquals(NewCandidateFragment::class.java, activity.currentFragment()!!.javaClass)
    }
}
