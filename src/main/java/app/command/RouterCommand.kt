package app.command

import app.router.FragmentDestination

/** What the router is asked to do; executed in order by BaseRouter.executeCommands. */
sealed class RouterCommand {

    /** Opens [screen] over the current one, or instead of it when [replace] is set, keeping the way back. */
    class Forward(val screen: FragmentDestination, val replace: Boolean) : RouterCommand()

    /** Shows [screen] in place of the current screen, which is dropped from the stack. */
    class Replace(val screen: FragmentDestination) : RouterCommand()

    /** Drops every screen and starts over from [screen]. */
    class NewRoot(val screen: FragmentDestination) : RouterCommand()

    /** Shows the current screen afresh. */
    object Reload : RouterCommand()
}
