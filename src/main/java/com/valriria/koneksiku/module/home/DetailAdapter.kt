/*
 * Pager adapter with exactly one page, titled "Detail". getCount is 1, so the pager only asks
 * getItem for position 0, and getItem ignores the position. DetailFragment only inflates
 * fragment_detail and fills no views itself. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only
 * the visible page.
 */
package com.valriria.koneksiku.module.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.valriria.koneksiku.R

/**
 * The tabs of DetailActivity: one page, "Detail", holding the project facts that the activity fills.
 */
class DetailAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment = DetailFragment()

    override fun getCount(): Int = 1

    override fun getPageTitle(position: Int): CharSequence = "Detail"
}

class DetailFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_detail, container, false)
}
