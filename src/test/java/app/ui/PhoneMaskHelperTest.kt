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
        assertNull(PhoneMaskHelper.unmaskPhone("ABCD-12"))
    }
}
