/*
 * Runs router commands as fragment transactions in the activity's container and keeps screenStack
 * in step with the fragment back stack. executeCommands first flushes pending transactions. It
 * then rebuilds screenStack from the back-stack entry names and runs each command, so the commands
 * work against the real stack. showScreen adds or replaces a fragment, reusing one found by its
 * tag, and records a ScreenEntry both as the back-stack name and in screenStack. navigateBack pops
 * both together. FSResultHandler is notified once, after each whole batch has run.
 */
package app.navigation

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.dialog.hideKeyboard
import app.location4.LocationFragment
import com.crashlytics.CrashlyticsManager
import com.foodsoul.presentation.base.navigation.FSResultHandler
import com.foodsoul.presentation.feature.main.activity.MainActivity
import kz.FoodSoul.AtyrauHutorok.R
import app.command.RouterCommand
import app.router.BaseRouter
import app.router.FragmentDestination
import app.router.ScreenEntry

class FragmentRouter(activity: MainActivity, containerId: Int) :
    BaseRouter(activity, containerId) {
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun executeCommands(commands: Array<RouterCommand>) {
        val currentFocus = activity.currentFocus //hideKeyboard
        if (currentFocus != null) {
            currentFocus.hideKeyboard()
        }
        try {
            fragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
            // If the flush throws, the whole batch is retried on a later main-loop pass and
            // nothing else runs now, so no command runs twice.
            mainHandler.post { executeCommands(commands) }
            return
        }
        screenStack.clear()
        val backStackEntryCount: Int = fragmentManager.backStackEntryCount
        for (i in 0 until backStackEntryCount) {
            val backStackEntryAt: FragmentManager.BackStackEntry =
                fragmentManager.getBackStackEntryAt(i)
            // Names come from ScreenEntry.toString in showScreen, so fromTag can read them back;
            // entries without a name are skipped.
            backStackEntryAt.name?.let { screenStack.add(ScreenEntry.fromTag(it)) }
        }
        for (command in commands) {
            try {
                executeCommand(command)
            } catch (e: RuntimeException) {
                // A failing command goes to handleError, and the remaining commands in the batch
                // still run.
                handleError(command, e)
            }
        }
        FSResultHandler.onCommandsExecuted()
    }

    override fun navigateBack() {
        val lastOrNull = if (screenStack.isNotEmpty()) screenStack.last() else null
        if (screenStack.isNotEmpty()) {
            fragmentManager.popBackStack()
            screenStack.removeAt(screenStack.lastIndex)
            // After an ADD entry is popped, the pop is flushed and the fragment now on top gets
            // onStart and onResume called directly.
            if (lastOrNull?.type == ScreenEntry.Type.ADD) {
                fragmentManager.executePendingTransactions()
                (activity as? MainActivity)?.currentFragment()?.run {
                    onStart()
                    onResume()
                }
            }
        } else {
            finish()
        }
    }

    override fun showScreen(
        screen: FragmentDestination,
        type: ScreenEntry.Type,
        addToStack: Boolean
    ) {
        var fragment: Fragment? = fragmentManager.findFragmentByTag(screen.key())
        if (fragment == null) {
            fragment = screen.createFragment(context)
        }
        val beginTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        beginTransaction.setReorderingAllowed(true)
        // A fragment reused by tag that is still attached is removed in this same transaction
        // before it is added again.
        if (fragment.isAdded) {
            beginTransaction.remove(fragment)
            fragment.onStart()
            fragment.onResume()
        }
        val findFragmentById: Fragment? = fragmentManager.findFragmentById(containerId)
        removeCurrent(beginTransaction, findFragmentById, fragment)
        when (type) {
            ScreenEntry.Type.ADD -> {
                if (fragment is LocationFragment) {
                    beginTransaction.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                    )
                }
                beginTransaction.add(containerId, fragment, screen.key())
            }
            ScreenEntry.Type.REPLACE -> {
                beginTransaction.replace(containerId, fragment, screen.key())
            }
            else -> {}
        }
        if (addToStack) {
            val screenEntry: ScreenEntry = ScreenEntry(screen.key(), type)
            // This name is what executeCommands later turns back into a ScreenEntry.
            beginTransaction.addToBackStack(screenEntry.toString())
            screenStack.add(screenEntry)
        }
        // Allowing state loss lets the commit go through even after the activity has saved its
        // state.
        beginTransaction.commitAllowingStateLoss()
    }

    val backStack: List<ScreenEntry?>
        get() = screenStack
}
