/*
 * Holds one character's outcome: the next state, an inserted char, a pass flag and the value.
 */
package app.mask

class CharResult(val state: MaskState,
                 val insertChar: Char?,
                 val isPass: Boolean,
                 val value: Char?)
