/*
 * Fetches the documents list with no parameters; a null response body throws NullPointerException.
 */
package api.command

import com.foodsoul.data.ws.response.DocumentsResponse

class GetDocumentsCommand :
    BaseCommand<DocumentsResponse>(DocumentsResponse::class.java) {

    override fun execute(): DocumentsResponse {
        return api.getDocuments().execute().body()!!
    }
}
