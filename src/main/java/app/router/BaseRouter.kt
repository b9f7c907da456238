package app.router

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.command.RouterCommand
import com.crashlytics.CrashlyticsManager

/**
 * Shows the app's screens as fragments in one container of [activity] and keeps their stack.
 * The verbs (navigateTo, newRootScreen, replaceScreen, reload) become [RouterCommand]s;
 * the subclass decides how a screen is shown and how "back" works.
 */
abstract class BaseRouter(protected val activity: FragmentActivity, protected val containerId: Int) {

    protected val context: Context
        get() = activity

    protected val fragmentManager: FragmentManager
        get() = activity.supportFragmentManager

    // The screens on the back stack, oldest first (the root screen is not on it)
    val screenStack: MutableList<ScreenEntry> = ArrayList()

    fun navigateTo(screen: FragmentDestination, replace: Boolean = false) {
        executeCommands(arrayOf(RouterCommand.Forward(screen, replace)))
    }

    fun newRootScreen(screen: FragmentDestination) {
        executeCommands(arrayOf(RouterCommand.NewRoot(screen)))
    }

    fun replaceScreen(screen: FragmentDestination) {
        executeCommands(arrayOf(RouterCommand.Replace(screen)))
    }

    fun reload() {
        executeCommands(arrayOf(RouterCommand.Reload))
    }

    open fun executeCommands(commands: Array<RouterCommand>) {
        // Each command is tried alone: a failing one is logged, and the rest still run.
        for (command in commands) {
            try {
                executeCommand(command)
            } catch (e: RuntimeException) {
                handleError(command, e)
            }
        }
    }

    protected fun executeCommand(command: RouterCommand) {
        when (command) {
            is RouterCommand.Forward -> showScreen(
                command.screen,
                if (command.replace) ScreenEntry.Type.REPLACE else ScreenEntry.Type.ADD,
                true
            )
            is RouterCommand.Replace -> {
                // With nothing on the stack, the root screen is replaced and no entry is added.
                if (screenStack.isEmpty()) {
                    showScreen(command.screen, ScreenEntry.Type.REPLACE, false)
                } else {
                    // Removed together with the fragment back-stack pop, so the two stay in step;
                    // the new screen takes the old entry's type.
                    val current = screenStack.removeAt(screenStack.lastIndex)
                    fragmentManager.popBackStackImmediate()
                    showScreen(command.screen, current.type, true)
                }
            }
            is RouterCommand.NewRoot -> {
                // Pops every back-stack entry at once, and then the list is emptied to match.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                screenStack.clear()
                showScreen(command.screen, ScreenEntry.Type.REPLACE, false)
            }
            RouterCommand.Reload -> {
                // the current screen's view is created anew, and with it its data are asked for again
                val current = fragmentManager.findFragmentById(containerId) ?: return
                // Two immediate commits, so the view is torn down before it is built again; state
                // loss is allowed so a reload after the state is saved does not throw.
                fragmentManager.beginTransaction().detach(current).commitNowAllowingStateLoss()
                fragmentManager.beginTransaction().attach(current).commitNowAllowingStateLoss()
            }
        }
    }

    protected fun handleError(command: RouterCommand, error: RuntimeException) {
        // The command is kept in the message so the log shows which step failed.
        CrashlyticsManager.logThrowable(IllegalStateException("Router command failed: $command", error))
    }

    abstract fun navigateBack()

    /**
     * addToStack is false for a root screen and true for one that back can leave.
     */
    protected abstract fun showScreen(screen: FragmentDestination, type: ScreenEntry.Type, addToStack: Boolean)

    // A screen opened over one of its own kind takes its place instead of stacking a second copy;
    // the back stack brings the old one back.
    protected fun removeCurrent(transaction: FragmentTransaction, current: Fragment?, next: Fragment) {
        // The !== check keeps a fragment that is shown again as the same instance from being
        // removed.
        if (current != null && current !== next && current.javaClass == next.javaClass) {
            transaction.remove(current)
        }
    }

    // No screen is left to go back to
    protected fun finish() {
        activity.finish()
    }
}
