/*
 * Base for commands typed to a ForeignResponse, from which subclasses reach the network through
 * api.
 */
package api.command

import com.foodsoul.data.ws.response.ForeignResponse
import network.Api
import network.ApiProvider

abstract class AbstractCommand<T : ForeignResponse<*>>(private val resultClass: Class<T>,
													   private var cacheTime: Long = 0) : ForeignCommand<T> {

	/**
	 * Read through ApiProvider.api() on every access instead of being stored.
	 */
	protected val api: Api
		get() = ApiProvider.api()
}
