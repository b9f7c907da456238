// Stand-in for VectorMaster's PathModel (com.sdsmdg.harjot:vectormaster, not served): a named path's colours.
package com.sdsmdg.harjot.vectormaster.models

class PathModel(private val onColorChanged: () -> Unit) {

    internal var fill: Int? = null
        private set
    internal var stroke: Int? = null
        private set

    fun setFillColor(color: Int) {
        fill = color
        onColorChanged()
    }

    fun setStrokeColor(color: Int) {
        stroke = color
        onColorChanged()
    }
}
