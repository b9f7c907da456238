/*
 * Names the two layout axes, vertical and horizontal.
 */
package app.layout

enum class Orientation {
  VERTICAL, HORIZONTAL
}
