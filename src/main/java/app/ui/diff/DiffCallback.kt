/*
 * Lets DiffUtil compare two DiffItem lists, pairing rows by diffId and treating a paired row as
 * unchanged when its hash matches.
 */
package app.ui.diff

import androidx.recyclerview.widget.DiffUtil

class DiffCallback(
    private val oldList: List<DiffItem>,
    private val newList: List<DiffItem>
) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // DiffUtil calls this only for pairs that areItemsTheSame accepted, so unequal hash values
        // make it rebind that row.
        return oldList[oldItemPosition].hash == newList[newItemPosition].hash
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].diffId == newList[newItemPosition].diffId
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }
}
