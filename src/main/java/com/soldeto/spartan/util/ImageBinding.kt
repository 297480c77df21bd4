/*
 * Decodes an image from the app's assets at path onto the view and closes the stream afterwards.
 */
package com.soldeto.spartan.util

import android.graphics.BitmapFactory
import android.widget.ImageView

object ImageBinding {

    fun bindAssetImage(view: ImageView, path: String) =
            view.context.assets.open(path).use { view.setImageBitmap(BitmapFactory.decodeStream(it)) }
}
