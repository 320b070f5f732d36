/*
 * Keeps the list and an optional empty view in step. A data observer registered on each adapter
 * reruns updateEmptyView on change, insert and remove, so with an empty view set only one of the
 * two is visible. The message, image and text-colour setters search the empty view's tree, so they
 * do nothing until setEmptyView has been called.
 */
package com.common.module.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that shows its empty view, with a message and an image, while its adapter has no items. */
class CustomRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var emptyView: View? = null

    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = updateEmptyView()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyView()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyView()
    }

    init {
        // Only a missing layout manager is replaced, and the replacement is a vertical
        // LinearLayoutManager; one given through XML attributes stays.
        if (layoutManager == null) layoutManager = LinearLayoutManager(context)
    }

    fun setEmptyView(view: View?) {
        emptyView = view
        updateEmptyView()
    }

    /** Puts the message and image into the empty view's first text and image views; while loading it stays hidden. */
    fun setEmptyData(message: String, drawableRes: Int, isLoading: Boolean) {
        findChild(TextView::class.java)?.text = message
        findChild(ImageView::class.java)?.setImageResource(drawableRes)
        // Loading hides the empty view but leaves the list's own visibility as it was.
        if (isLoading) emptyView?.visibility = View.GONE else updateEmptyView()
    }

    fun setEmptyViewTextColor(colorRes: Int) {
        findChild(TextView::class.java)?.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // The old adapter loses the observer before the swap, so its later changes can no longer
        // toggle these views.
        getAdapter()?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        updateEmptyView()
    }

    private fun updateEmptyView() {
        // A null adapter counts as empty, the same as one with 0 items.
        val empty = (adapter?.itemCount ?: 0) == 0
        emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
        // With no empty view set, the list's visibility is not touched.
        if (emptyView != null) visibility = if (empty) View.GONE else View.VISIBLE
    }

    private fun <T : View> findChild(type: Class<T>, view: View? = emptyView): T? {
        if (type.isInstance(view)) return type.cast(view)
        // The search is depth-first and pre-order, and the first match wins. For example, if the
        // empty view is a layout holding an ImageView and then a TextView, a TextView search
        // checks the layout, then the ImageView, and returns the TextView.
        if (view is ViewGroup) for (i in 0 until view.childCount) findChild(type, view.getChildAt(i))?.let { return it }
        return null
    }
}
