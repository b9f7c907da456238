/*
 * Callback that receives the clicked item's text and its position.
 */
package app.inputtype

interface ItemClickListener {

    fun onItemClick(item: String, position: Int): Unit

}
