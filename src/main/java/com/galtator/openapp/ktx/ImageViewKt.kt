/*
 * Glide helpers for ImageViews: loadWithCrossFade builds a request with a cross-fade transition,
 * loadWithBlock lets the caller adjust that request before intoImageView starts it, and
 * loadWebpResource loads a resource with WebP animation support.
 */
package com.galtator.openapp.ktx

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

fun RequestBuilder<Drawable>.intoImageView(imageView: ImageView) {
    // waitForLayout defers the size request until the view has been laid out, so the loaded size
    // matches the final layout.
    into(DrawableImageViewTarget(imageView).waitForLayout())
}

fun ImageView.loadWithBlock(
    url: String?,
    block: (RequestBuilder<Drawable>) -> RequestBuilder<Drawable> = { it }
) {
    block(loadWithCrossFade(url)).intoImageView(this)
}

fun ImageView.loadWebpResource(@RawRes @DrawableRes resId: Int?) {
    // The WebpDrawable transformation wraps NoOpTransformation, so animated WebP frames are
    // decoded without being resized or altered.
    Glide
        .with(this)
        .load(resId)
        .optionalTransform(
            WebpDrawable::class.java,
            WebpDrawableTransformation(NoOpTransformation())
        )
        .into(DrawableImageViewTarget(this).waitForLayout())
}


fun ImageView.loadWithCrossFade(url: String?): RequestBuilder<Drawable> {
    val factory = DrawableCrossFadeFactory.Builder()
        .setCrossFadeEnabled(true)
        .build()
    return Glide.with(this)
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade(factory))
}
