// Stand-in for the athena share SDK (WhatsApp share): records each share and answers success, or the failure a test sets.
package tv.athena.share.api

import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.model.ShareMediaContent

enum class ShareProduct { WHATSAPP }

class ShareFailResult(val message: String?)

interface IShareListener {
    fun onShareSuccess(product: ShareProduct)
    fun onShareFail(product: ShareProduct, fail: ShareFailResult)
}

object ShareApi {
    val shared = java.util.Collections.synchronizedList(ArrayList<Pair<ShareProduct, ShareMediaContent>>())
    /** When set, the next shares fail with this message. */
    var failure: String? = null

    fun share(activity: AeFragmentActivity, product: ShareProduct, content: ShareMediaContent, listener: IShareListener) {
        val fail = failure
        if (fail != null) return listener.onShareFail(product, ShareFailResult(fail))
        shared.add(product to content)
        listener.onShareSuccess(product)
    }
}
