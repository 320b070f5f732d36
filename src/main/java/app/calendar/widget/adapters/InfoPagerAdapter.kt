/*
 * Builds pager pages from a list of FragmentModel. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
 * the visible page reaches resumed; the others stop at started.
 */
package app.calendar.widget.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.ui.info.InfoFragment
import com.lorronia.calendarwidget.datalayers.model.FragmentModel

/** One InfoFragment page per model. */
class InfoPagerAdapter(fragmentManager: FragmentManager, private val pages: ArrayList<FragmentModel>) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = pages.size

    /**
     * Each page receives its index plus the whole list, not only its own model.
     */
    override fun getItem(position: Int): Fragment = InfoFragment.newInstance(position, pages)

    override fun getPageTitle(position: Int): CharSequence? = null
}
