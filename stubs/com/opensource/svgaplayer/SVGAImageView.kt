// Stand-in for SVGAPlayer's SVGAImageView: the view that plays SVGA animations (here a plain ImageView that shows the gift's image).
package com.opensource.svgaplayer

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide

open class SVGAImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    /** Plays [source] in its plainest form: the image at that url, loaded through Glide. */
    fun play(source: String?) {
        Glide.with(this).load(source).into(this)
    }
}
