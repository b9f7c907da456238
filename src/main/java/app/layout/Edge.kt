/*
 * Names the four sides of a rectangular area.
 */
package app.layout

enum class Edge {
  LEFT, TOP, RIGHT, BOTTOM
}
