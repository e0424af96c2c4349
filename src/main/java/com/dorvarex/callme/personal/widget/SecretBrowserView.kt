/*
 * A ConstraintLayout that inflates the page browser layout and shows a SecretPhotoBean in its
 * photo view, with a play button over it. setUrl remembers the bean and chooses between a direct
 * image load and a video frame lookup, a blurred or plain load, and whether play is visible;
 * reloadImage later loads the remembered bean's url with the plain loader.
 */
package com.dorvarex.callme.personal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvarex.callme.framework.glide.GlideUtils
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.util.AppContext
import com.dorvarex.callme.personal.R
import com.dorvarex.callme.personal.callback.GetUrlCallback
import com.dorvarex.callme.personal.model.SecretPhotoBean
import com.dorvarex.callme.personal.utils.VideoUrlUtils

class SecretBrowserView : ConstraintLayout {
    var secretPhotoBean: SecretPhotoBean? = null
    lateinit var imageView: ImageView
    lateinit var playButton: FrameLayout

    /**
     * Both inflating constructors bind imageView and playButton right after inflation, since these
     * lateinit fields are read by most other methods.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.view_page_browser, this)
        imageView = findViewById(R.id.page_photo_iv)
        playButton = findViewById(R.id.page_paly_video_iv)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_page_browser, this)
        imageView = findViewById(R.id.page_photo_iv)
        playButton = findViewById(R.id.page_paly_video_iv)
    }

    fun setPlayVisibility(visibility: Int){
        playButton.visibility = visibility
    }

    // type 1 is loaded directly as an image, other types through a video frame url
    private fun isPhotoBean(bean: SecretPhotoBean): Boolean {
        return bean.type() == 1
    }

    fun reloadImage() {
        // Uses the plain loader on the stored bean's url whatever its type or blur flag; with no
        // bean stored it passes null.
        GlideUtils.loadImage(imageView, secretPhotoBean?.url())
    }

    fun setUrl(secretPhotoBean: SecretPhotoBean) {
        this.secretPhotoBean = secretPhotoBean
        // Blurred beans never show play: a type 1 bean is blurred directly, others go through the
        // frame lookup. Unblurred, type 1 loads plainly with play hidden, while e.g. a type 2 bean
        // gets its frame and a visible play button.
        if (secretPhotoBean.isBlur()) {
            if (isPhotoBean(secretPhotoBean)) {
                GlideUtils.load(imageView, secretPhotoBean.url(), 25, 10)
            } else {
                loadVideoThumbnail(secretPhotoBean)
            }
            setPlayVisibility(View.INVISIBLE)
            return
        }
        if (isPhotoBean(secretPhotoBean)){
            GlideUtils.loadImage(imageView, secretPhotoBean.url())
            setPlayVisibility(View.INVISIBLE)
        } else {
            loadVideoThumbnail(secretPhotoBean)
            setPlayVisibility(View.VISIBLE)
        }
    }

    private fun loadVideoThumbnail(bean: SecretPhotoBean) {
        // Nothing is loaded when url() is null; the blur flag is read again when the frame url
        // arrives.
        bean.url()?.run {
            VideoUrlUtils.fetch(AppContext.context, this, object : GetUrlCallback {
                override fun getUrl(videoUrl: String) {
                    FrameworkLogger.log("SecretBrowserView", "frameUrl:$videoUrl")
                    if (bean.isBlur()){
                        GlideUtils.load(imageView, videoUrl, 25, 10)
                    }  else {
                        GlideUtils.loadImage(imageView, videoUrl)
                    }
                }
            })
        }
    }

    fun setOnPlayClickListener(callback: OnClickListener) {
        playButton.setOnClickListener(callback)
    }
}
