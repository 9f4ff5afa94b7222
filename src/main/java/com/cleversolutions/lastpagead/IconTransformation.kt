/*
 * A Picasso transformation that cuts out the centred square and paints it through a clamped shader
 * onto a new ARGB_8888 bitmap with rounded corners.
 */
package com.cleversolutions.lastpagead

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Crops the icon to a centred square with rounded corners.
 */
internal class IconTransformation : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        // For a 200x100 source, size is 100 and the crop starts at x 50, y 0.
        val square = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The corner radius is a fifth of the side: 20 px for a 100 px icon.
        val radius = size / 5f
        Canvas(output).drawRoundRect(RectF(0f, 0f, size.toFloat(), size.toFloat()), radius, radius, paint)
        if (square != source) square.recycle()
        source.recycle()
        return output
    }

    override fun key(): String = "icon"
}
