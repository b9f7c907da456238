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
        type(phone)
        activity.findViewById<View>(R.id.loginButton).performClick()
        waitFor("code screen") { string(R.string.auth_code_title) in texts() }
    }

    @Test
    fun loggingInByPhoneMakesTheStandInIssueACode() {
        logInByPhone("7011234567")
        assertTrue("no code in the stand-in's log", issuedCode("7011234567") != null)
        assertTrue(activity.currentFragment() is AuthCodeFragment)
        assertFalse(UserPreferences.hasClientId())
    }

    // The code from the stand-in's log, then the sign-up step's name (a new client)
    private fun logIn(phone: String) {
        logInByPhone(phone)
        type(issuedCode(phone)!!)
        clickText(string(R.string.auth_code_confirm), screen())
        waitFor("sign-up step") { string(R.string.auth_sign_up_title) in texts(screen()) }
        type("Aigerim")
        clickText(string(R.string.auth_sign_up_confirm), screen())
        waitFor("profile of Aigerim") {
            activity.currentFragment() is ClientProfileFragment && UserPreferences.hasClientId() && "Aigerim" in texts(screen())
        }
    }

    @Test
    fun theIssuedCodeAndANameStoreTheSessionAndOpenTheProfile() {
        logIn("7021234567")
    }
}
