// Stand-in for the athena share SDK's content model.
package tv.athena.share.api.model

import android.net.Uri

class ShareLinkMedia(val uri: Uri)

class ShareMediaContent(val title: String, val text: String, val media: ShareLinkMedia)
