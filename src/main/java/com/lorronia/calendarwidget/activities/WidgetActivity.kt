/*
 * Shows a three-page guide on adding the calendar widget, with each page built from a raw
 * resource, a title and a description. init first sets up the toolbar, then fills the page list,
 * wires the buttons, and only then builds the ViewPager adapter from that list, so the list must
 * be filled before the adapter is made. The Previous and Next buttons move the pager one page at a
 * time. A page-change listener shows or hides the Previous, Next and Finish buttons for each of
 * the three page positions. Back and Finish both leave through onBackPressed.
 */
package com.lorronia.calendarwidget.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.model.FragmentModel
import app.calendar.widget.adapters.InfoPagerAdapter
import app.ads.banner.*
import app.calendar.callbacks.CompletionListener

class WidgetActivity : BaseActivity(), CompletionListener, View.OnClickListener {
    /**
     * Page data handed to InfoPagerAdapter; its order decides page order and the positions 0 to 2
     * that onPageSelected handles.
     */
    private val fragments = ArrayList<FragmentModel>()
    /**
     * Holds the last page index passed to onPageSelected.
     */
    private var currentPosition = 0

    override fun getLayoutId(): Int? = R.layout.activity_widget
    override fun getCallback(): CompletionListener? = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * The order matters: setupViewPager reads fragments, so loadFragments must run before it.
     */
    fun init() {
        setupToolbar()
        loadFragments()
        setupClickListeners()
        setupViewPager()
    }

    override fun onComplete() {
    }

    fun setupClickListeners() {
        // Safe calls let a layout without one of these views skip that listener instead of
        // failing.
        findViewById<ImageView>(R.id.ivBackArrow)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvPrevious)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvNext)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvFinish)?.setOnClickListener(this)
    }

    fun setupToolbar() {
        applyEdgeToEdge(
            this, findViewById(R.id.tbCustomMain)
        )
        findViewById<Toolbar>(R.id.tbCustomMain).setBackgroundResource(R.color.color_lotte_bg)
        findViewById<AppCompatTextView>(R.id.tvToolbarText).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvToolbarText).text =
            getString(R.string.widget_info)
    }

    /**
     * Three entries are added, which matches the three positions handled in onPageSelected; adding
     * a page means adding a case there too.
     */
    private fun loadFragments() {
        // Add fragments dynamically
        fragments.add(
            FragmentModel(
                R.raw.info_first,
                getString(R.string.long_press),
                getString(R.string.first_screen_desc)
            )
        )
        fragments.add(
            FragmentModel(
                R.raw.info_second,
                getString(R.string.tap_to_widgets),
                getString(R.string.second_screen_desc)
            )
        )
        fragments.add(
            FragmentModel(
                R.raw.info_third,
                getString(R.string.select_widget_calendar),
                getString(R.string.third_screen_desc)
            )
        )
    }

    /**
     * Both the back arrow and Finish close the guide the same way.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBackArrow -> {
                onBackPressed()
            }

            R.id.tvPrevious -> {
                previousPage()
            }

            R.id.tvNext -> {
                nextPage()
            }

            // Finish is only shown on the last page, so it acts as the final step of the guide.
            R.id.tvFinish -> {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }



    /**
     * ViewPager keeps the index within its page range, so Next on the last page leaves the pager
     * where it is.
     */
    private fun nextPage() {
        val viewPager = findViewById<ViewPager>(R.id.vpInfo)
        viewPager.setCurrentItem(
            viewPager.currentItem + 1,
            true
        )
    }

    /**
     * On the first page the index would drop to -1, which ViewPager keeps at 0.
     */
    private fun previousPage() {
        val viewPager = findViewById<ViewPager>(R.id.vpInfo)
        viewPager.setCurrentItem(
            viewPager.currentItem - 1,
            true
        )
    }

    private fun setupViewPager() {
        val infoPagerAdapter =
            InfoPagerAdapter(supportFragmentManager, fragments)
        val viewPager = findViewById<ViewPager>(R.id.vpInfo)
        viewPager.adapter = infoPagerAdapter
        val dots = findViewById<TabLayout>(R.id.tabDot)
        // The tab strip builds one dot per adapter page and follows the pager's selection.
        dots.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            // Runs when the user swipes or when the buttons change pages; the initial page's
            // buttons come from the layout, since this callback is not made for the page shown
            // when the adapter is first set.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                when (position) {
                    // First page: there is no earlier page, so Previous is hidden and only Next
                    // shows.
                    0 -> {
                        findViewById<AppCompatTextView>(R.id.tvPrevious).visibility = View.INVISIBLE
                        findViewById<AppCompatTextView>(R.id.tvNext).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tvFinish).visibility = View.INVISIBLE
                    }

                    1 -> {
                        findViewById<AppCompatTextView>(R.id.tvPrevious).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tvNext).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tvFinish).visibility = View.INVISIBLE
                    }

                    // Last page: Next gives way to Finish, and Previous stays visible so the user
                    // can step back.
                    2 -> {
                        findViewById<AppCompatTextView>(R.id.tvPrevious).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tvNext).visibility = View.INVISIBLE
                        findViewById<AppCompatTextView>(R.id.tvFinish).visibility = View.VISIBLE
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }


}
