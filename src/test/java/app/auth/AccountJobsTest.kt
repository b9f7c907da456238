package app.auth

import android.view.View
import app.JobTest
import app.clientprofile.ClientProfileFragment
import app.prefs.UserPreferences
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

// Issue 9, jobs 17-18: a new user opens the profile from the side menu, types a phone and logs in; the stand-in
// issues a code (its log carries it, as the SMS would); the code and a name typed store the session and open the profile.
class AccountJobsTest : JobTest() {

    @Before
    fun chooseAtyrauCentreAndStart() {
        storeAtyrauCentre()
        startApp()
    }

    // Side menu "profile" with no session → the login screen; phone typed, Log in
    private fun logInByPhone(phone: String) {
        activity.setCurrentItem(MenuTypeItem.PROFILE, false, true)
        waitFor("login screen") { activity.currentFragment() is LoginFragment }
        sendPhone(phone)
    }

    @Test
    fun loggingInByPhoneMakesTheStandInIssueACode() {
        logInByPhone("7011234567")
        assertTrue("no code in the stand-in's log", issuedCode("7011234567") != null)
        assertTrue(activity.currentFragment() is AuthCodeFragment)
        // No client id is stored until the code is confirmed.
        assertFalse(UserPreferences.hasClientId())
    }

    // A refusal the login screen has no message of its own for is still told: here the stand-in counts 9 digits
    @Test
    fun aPhoneTheStandInRefusesIsToldOnTheLoginScreen() {
        val format = server.store.seed["phone_formats"].asJsonArray[0].asJsonObject
        format.addProperty("length", 9)
        try {
            activity.setCurrentItem(MenuTypeItem.PROFILE, false, true)
            waitFor("login screen") { activity.currentFragment() is LoginFragment }
            type("7011234567")
            activity.findViewById<View>(R.id.loginButton).performClick()
            waitFor("refusal told") { string(R.string.error_incorrect_phone) in texts() }
        } finally {
            format.addProperty("length", 10)
        }
    }

    private fun logIn(phone: String) {
        logInByPhone(phone)
        confirmCodeAndName(phone)
        waitFor("profile of Aigerim") {
            activity.currentFragment() is ClientProfileFragment && UserPreferences.hasClientId() && "Aigerim" in texts(screen())
        }
    }

    @Test
    fun theIssuedCodeAndANameStoreTheSessionAndOpenTheProfile() {
        // This phone differs from the other test's, so the client is new and the sign-up step
        // shows.
        logIn("7021234567")
    }
}
