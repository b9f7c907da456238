/*
 * Marks the basket footer row; once changed is set, each hash read returns a random value.
 */
package basket.list

import app.ui.diff.DiffItem
import kotlin.random.Random

class PriceItem(
    override val diffId: Int
) : DiffItem {
    var changed: Boolean = false

    override val hash: Int
        get() = if (changed) Random.nextInt() else 0
}
