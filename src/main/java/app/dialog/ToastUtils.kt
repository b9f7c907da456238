package app.dialog

import android.widget.Toast
import androidx.annotation.StringRes
import app.base.BaseFragment

/**
 * Shows toast for length with message from resource
 * @param length the length to show the toast, defaults to Toast.LENGTH_SHORT
 */
fun BaseFragment.showToast(@StringRes stringRes: Int, length: Int = Toast.LENGTH_SHORT) =
		Toast.makeText(context, stringRes, length).show()
