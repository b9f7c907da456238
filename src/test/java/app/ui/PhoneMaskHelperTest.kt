/*
 * Checks two phone-input helpers on a plain EditText under Robolectric: PhoneMaskHelper reshapes
 * text as it is set and unmasks it back, and the watcher from PhoneInputHelper must still write a
 * value given after the empty field gained and lost focus.
 */
package app.ui

import android.app.Application
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhoneMaskHelperTest {

    @Test
    fun typedPhoneIsMaskedAndUnmasked() {
        val editText = EditText(RuntimeEnvironment.getApplication())
        PhoneMaskHelper.setupPhoneInput(editText)
        editText.setText("ABCD1234")
        assertEquals("ABCD-1234", editText.text.toString())
        assertEquals("ABCD1234", PhoneMaskHelper.unmaskPhone(editText.text.toString()))
        // A shorter, incomplete input unmasks to null, not to its partial characters.
        assertNull(PhoneMaskHelper.unmaskPhone("ABCD-12"))
    }

    @Test
    fun aPhoneSetAfterTheEmptyMaskLostFocusIsWritten() {
        val editText = EditText(RuntimeEnvironment.getApplication())
        val watcher = PhoneInputHelper.attachTextWatcher("+7 (___) ___-__-__", editText)!!
        editText.onFocusChangeListener.onFocusChange(editText, true)
        editText.onFocusChangeListener.onFocusChange(editText, false)
        // Focus coming and going on an empty field leaves it empty.
        assertEquals("", editText.text.toString())
        watcher.setValue("7011234567")
        assertEquals("+7 (701) 123-45-67", editText.text.toString())
        // The unmasked text keeps the mask's leading plus and country digit ahead of the ten typed
        // digits.
        assertEquals("+77011234567", watcher.getUnmaskedText())
    }
}
