/*
 * Posts the address object as is, with its actionType passed as a separate argument to
 * sendAddress.
 */
package api.command

import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.ws.response.SendAddressResponse

class SendAddressCommand(private val address: Address) :
	BaseCommand<SendAddressResponse>(SendAddressResponse::class.java) {

	override fun execute(): SendAddressResponse {
		return api.sendAddress(
			address.actionType,
			address).execute().body()!!
	}
}
