/*
 * Shows a drawing pad in an alert dialog. OK renders the strokes onto a white bitmap and passes it
 * to DSMDomain's draw listener, along with the signature type from the arguments. Cancel calls
 * onDrawCanceled. A single Path records every stroke and is drawn both on screen and into the
 * exported bitmap.
 */
package com.dalvoza.androidsdk.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.dsmodels.DSSignatureType
import com.dalvoza.androidsdk.ui.R

/**
 * Lets the signer draw a signature or initials; the drawing goes to the draw listener that the
 * activity set on DSMDomain.
 */
class DrawSignatureFragment : DialogFragment() {

    companion object {
        val TAG: String = DrawSignatureFragment::class.java.simpleName
        private const val ARG_TYPE = "type"

        fun newInstance(type: DSSignatureType): DrawSignatureFragment =
            DrawSignatureFragment().apply { arguments = Bundle().apply { putSerializable(ARG_TYPE, type) } }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The non-null cast throws when the type argument is missing, so the fragment has to be
        // made through newInstance.
        val type = requireArguments().getSerializable(ARG_TYPE) as DSSignatureType
        val pad = DrawingView(requireContext())
        // Both buttons reach the listener through DSMDomain at click time, and a null listener
        // makes the button only dismiss.
        return AlertDialog.Builder(requireContext())
            .setView(pad)
            .setPositiveButton(R.string.ds_ok) { _, _ -> DSMDomain.getInstance().drawListener?.onFinishedDrawing(pad.bitmap(), type) }
            .setNegativeButton(R.string.ds_common_cancel) { _, _ -> DSMDomain.getInstance().drawListener?.onDrawCanceled() }
            .create()
    }

    /** A pad that keeps the strokes drawn on it. */
    private class DrawingView(context: Context) : View(context) {
        /**
         * One Path holds all strokes, and each ACTION_DOWN starts a new subpath inside it.
         */
        private val path = Path()
        private val paint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 6f
            isAntiAlias = true
        }

        init {
            // A minimum height of 400 pixels keeps the pad drawable even though it has no content
            // of its own.
            minimumHeight = 400
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawPath(path, paint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Only down and move add points. Up and cancel leave the path unchanged, and returning
            // true keeps the rest of the gesture coming to this view.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
                MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            }
            invalidate()
            return true
        }

        /**
         * Sizes are raised to at least 1 so createBitmap gets a valid size; a view with zero width
         * gives a 1-pixel-wide bitmap. The canvas is filled white before the path is drawn, so
         * undrawn areas are white rather than transparent.
         */
        fun bitmap(): Bitmap = Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply {
                drawColor(Color.WHITE)
                drawPath(path, paint)
            }
        }
    }
}
