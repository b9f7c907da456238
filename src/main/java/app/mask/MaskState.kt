/*
 * Mask states chain through child; accept consumes one character.
 */
package app.mask

abstract class MaskState(val child: MaskState?) {

    abstract fun accept(c: Char): CharResult

    open fun defaultResult(): CharResult? {
        return null
    }

    open fun requireChild(): MaskState {
        // Throws when this state has no child.
        return child!!
    }

    abstract override fun toString(): String

}
