/*
 * Maps a cart item to its name for text joining.
 */
package app.cart

import com.foodsoul.data.dto.cart.CartItem

internal object CartItemNameMapperOne : Function1<CartItem, CharSequence> {
    override fun invoke(item: CartItem): CharSequence {
        return item.name
    }
}
