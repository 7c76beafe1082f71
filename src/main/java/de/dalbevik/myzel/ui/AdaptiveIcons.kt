package de.dalbevik.myzel.ui

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable

import androidx.core.graphics.drawable.toBitmap

import coil3.Image
import coil3.asImage

fun Drawable.asIconImage(): Image =
    if (this is AdaptiveIconDrawable) toTransparentBitmap().asImage() else asImage()

fun Drawable.toIconBitmap(): Bitmap =
    if (this is AdaptiveIconDrawable) toTransparentBitmap() else toBitmap()

/**
 * Draws the background and foreground layers and clips them to the icon mask, leaving the area
 * outside the mask transparent.
 */
fun AdaptiveIconDrawable.toTransparentBitmap(): Bitmap {
    // Intrinsic width clamped to 48..512, or 192 when the drawable has none.
    val intrinsic = intrinsicWidth.takeIf { it > 0 }?.coerceIn(48, 512) ?: 192
    // The layers draw into these bounds, so they must match the bitmap size, otherwise the layers
    // and the mask would be misaligned.
    setBounds(0, 0, intrinsic, intrinsic)
    val layers = Bitmap.createBitmap(intrinsic, intrinsic, Bitmap.Config.ARGB_8888)
    // The layers are composited first so the mask can clip them together as one image.
    val scratchCanvas = Canvas(layers)
    background?.draw(scratchCanvas)
    foreground?.draw(scratchCanvas)

    val canvas = Bitmap.createBitmap(intrinsic, intrinsic, Bitmap.Config.ARGB_8888)
    val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    paint.shader = BitmapShader(layers, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    // iconMask is sized to the current bounds, and pixels outside the path stay transparent, for
    // example the corners of a circular mask.
    Canvas(canvas).drawPath(iconMask, paint)
    // The shader has already been drawn, so the intermediate bitmap can be freed, and only the
    // masked result is returned.
    layers.recycle()
    return canvas
}
