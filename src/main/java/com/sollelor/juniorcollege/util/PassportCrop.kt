package com.sollelor.juniorcollege.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.media.FaceDetector
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * On-device passport photo helpers: face detection via Android's FaceDetector,
 * a 7:9 crop window, and a brightness/contrast pass that can also blend
 * everything outside a person mask to white.
 */
object PassportCrop {

    data class Look(
        val white: Boolean = false,
        val bright: Float = 0.10f,    // brightness lift
        val contrast: Float = 0.10f,  // contrast lift
    )

    /** Crop rectangle in source-bitmap pixels. */
    class Box(val x: Float, val y: Float, val w: Float, val h: Float) {
        /**
         * compareTo treats NaN as equal to itself and 0f as different from -0f, matching
         * Float.hashCode, so equal boxes always hash alike.
         */
        override fun equals(other: Any?): Boolean =
            other is Box && x.compareTo(other.x) == 0 && y.compareTo(other.y) == 0 &&
                w.compareTo(other.w) == 0 && h.compareTo(other.h) == 0
        override fun hashCode(): Int =
            ((x.hashCode() * 31 + y.hashCode()) * 31 + w.hashCode()) * 31 + h.hashCode()
        override fun toString(): String = "Box(x=$x, y=$y, w=$w, h=$h)"
    }

    /** Biggest usable box with a 7:9 ratio, centered horizontally on cx with its top near top. */
    fun clamp(iw: Int, ih: Int, cx: Float, top: Float, height: Float): Box {
        var h = height
        var w = h * 7f / 9f
        // Width is capped first and height second; the second step only shrinks both sides, so the
        // box always fits. Example: iw=700, ih=800, height=1200 gives 700x900, then 622x800.
        if (w > iw) { w = iw.toFloat(); h = w * 9f / 7f }
        if (h > ih) { h = ih.toFloat(); w = h * 7f / 9f }
        // Both sides already fit, so iw - w and ih - h are never negative and coerceIn has a valid
        // range.
        val x = (cx - w / 2f).coerceIn(0f, iw - w)
        val y = top.coerceIn(0f, ih - h)
        return Box(x, y, w, h)
    }

    /** Suggested crop box. The bool reports whether a face was detected. */
    fun auto(bmp: Bitmap): Pair<Box, Boolean> {
        val face = findFace(bmp)
        if (face != null) {
            val (ex, ey, eyeDist) = face
            // Example: eyeDist 100 px gives a 580 px frame whose top is 232 px above the eyes,
            // before clamping.
            val h = eyeDist * 5.8f          // frame height = 5.8 x eye distance
            val top = ey - h * 0.40f        // eyes sit 40% down the frame
            return clamp(bmp.width, bmp.height, ex, top, h) to true
        }
        // No face found: a window 60% of the image width, centered
        // horizontally and starting 3% below the top edge.
        val h = minOf(bmp.height.toFloat(), bmp.width * 0.6f * 9f / 7f)
        return clamp(bmp.width, bmp.height, bmp.width / 2f, bmp.height * 0.03f, h) to false
    }

    /** x, y = face midpoint between the eyes; eyeDist = distance between eyes, all in source pixels. */
    fun findFace(bmp: Bitmap): Triple<Float, Float, Float>? {
        return try {
            // Only shrinks, never enlarges. Example: 4000x3000 uses scale 0.16 and becomes
            // 640x480.
            val scale = min(1f, 640f / max(bmp.width, bmp.height))
            var w = (bmp.width * scale).toInt()
            if (w % 2 == 1) w -= 1 // FaceDetector needs an even width
            val h = (bmp.height * scale).toInt()
            val scaled = Bitmap.createScaledBitmap(bmp, w, h, true)
            // FaceDetector only accepts RGB_565 bitmaps.
            val small = scaled.copy(Bitmap.Config.RGB_565, false)
            // createScaledBitmap can return the input itself when the size is unchanged; the
            // caller's bitmap must not be recycled.
            if (scaled !== bmp) scaled.recycle()

            val faces = arrayOfNulls<FaceDetector.Face>(3)
            val count = FaceDetector(w, h, 3).findFaces(small, faces)
            small.recycle()
            // The widest eye distance picks the largest face in the frame.
            val best = faces.take(count).filterNotNull().maxByOrNull { it.eyesDistance() }
            best?.let {
                val pt = PointF()
                it.getMidPoint(pt)
                // Dividing by scale maps detector coordinates back to source pixels.
                Triple(pt.x / scale, pt.y / scale, it.eyesDistance() / scale)
            }
        } catch (e: Exception) { null }
    }

    // ---- Decode (power-of-two inSampleSize so the longer side fits maxSide), crop, encode ----

    fun decode(bytes: ByteArray, maxSide: Int = 1600): Bitmap? {
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, o)
        var sample = 1
        // Integer division. Example: a 5000 px long side with maxSide 1600 gives sample 4 (1250
        // px).
        while (max(o.outWidth, o.outHeight) / sample > maxSide) sample *= 2
        return BitmapFactory.decodeByteArray(
            bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /** Render the crop into a w x h bitmap (white behind transparency). */
    fun crop(bmp: Bitmap, box: Box, w: Int = 420, h: Int = 540): Bitmap {
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        // The white fill shows through any transparent source pixels.
        canvas.drawColor(Color.WHITE)
        // The box is truncated to whole pixels and stretched to w x h; the default 420x540 is also
        // 7:9.
        canvas.drawBitmap(
            bmp,
            Rect(box.x.toInt(), box.y.toInt(), (box.x + box.w).toInt(), (box.y + box.h).toInt()),
            RectF(0f, 0f, w.toFloat(), h.toFloat()),
            Paint(Paint.FILTER_BITMAP_FLAG),
        )
        return out
    }

    fun jpeg(bmp: Bitmap, quality: Int = 92): ByteArray {
        val os = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, os)
        return os.toByteArray()
    }

    /** Person mask for a cropped picture; none is produced, so this is always null. */
    fun personMask(cropped: Bitmap): ByteArray? = null

    /**
     * Applies brightness and contrast. When [look] asks for white and a [mask]
     * (0..255 per pixel, high = person) is given, pixels outside the mask are
     * blended towards white.
     */
    fun applyLook(cropped: Bitmap, mask: ByteArray?, look: Look): Bitmap {
        val m = if (look.white) mask else null // the mask is used only when whitening
        // With nothing to do, the same bitmap is returned rather than a copy.
        if (m == null && look.bright == 0f && look.contrast == 0f) return cropped
        val w = cropped.width
        val h = cropped.height
        val px = IntArray(w * h)
        cropped.getPixels(px, 0, w, 0, 0, w, h)
        val b = 1f + look.bright
        val k = 1f + look.contrast
        for (i in px.indices) {
            // feather the mask edge: <= 0.25 counts as background, >= 0.75 as person
            var g = if (m != null) (m[i].toInt() and 0xFF) / 255f else 1f
            // Smoothstep over 0.25..0.75. Example: a mask value of 0.6 maps to 0.7, then to 0.784.
            g = if (g <= 0.25f) 0f else if (g >= 0.75f) 1f else (g - 0.25f) / 0.5f
            g = g * g * (3 - 2 * g)
            val c = px[i]
            fun v(x: Int): Int {
                // brightness (×b), contrast (×k around mid-gray), then background towards white
                val y = (((x * b - 128f) * k) + 128f).coerceIn(0f, 255f)
                return (g * y + (1 - g) * 255f).toInt().coerceIn(0, 255)
            }
            // Color.rgb makes every pixel opaque, so source alpha is dropped.
            px[i] = Color.rgb(v(Color.red(c)), v(Color.green(c)), v(Color.blue(c)))
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(px, 0, w, 0, 0, w, h)
        return out
    }
}
