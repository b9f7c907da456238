package api.command

import com.foodsoul.data.ws.response.AddressesResponse
import fa.m_2

class AddressesCommand : BaseCommand<AddressesResponse>(AddressesResponse::class.java) {

	override fun execute(): AddressesResponse {
		return api.getAddresses(m_2().apply {
			u("timestamp", timestamp)
		}).execute().body()!!
	}

	override fun getCacheKey(): String {
		return "GetAddressesCommand_" + chainId + cityId + "}"
	}
}
