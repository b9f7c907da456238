package api.command

import com.foodsoul.data.ws.response.SendAddressResponse
import fa.m_2

internal class SendAddressCommand(
    private val addressId: Int
) :
    BaseCommand<SendAddressResponse>(SendAddressResponse::class.java) {
    override fun execute(): SendAddressResponse {
        val requestParams = m_2().apply {
            u("address_id", addressId)
        }
        return api.sendAddress(requestParams).b().a()!!
    }
}
