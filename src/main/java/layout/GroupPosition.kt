/*
 * Five enum constants whose ordinals run from FIRST, 0, to NONE, 4.
 */
package layout

enum class GroupPosition {
    FIRST, INSIDE, ALONE, LAST, NONE
}
