/*
 * Measures every child page at unbounded height, then passes the largest height on to ViewPager as
 * an EXACTLY spec.
 */
package com.valriria.koneksiku.module.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that takes the height of its tallest page instead of filling its parent.
 */
class HeightWrappingViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // UNSPECIFIED lets a child report its full content height. With no children, the pager
            // ends up 0 tall.
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            if (child.measuredHeight > height) height = child.measuredHeight
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    }
}
