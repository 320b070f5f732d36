/*
 * Shows one page of an info screen sequence. newInstance stores the page position and that page's
 * FragmentModel in the arguments, and onCreate reads both back. onViewCreated then plays the
 * model's Lottie animation, sets the title and description, and toggles the info panel by
 * position.
 */
package app.ui.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import app.ads.banner.IntentKeys
import com.airbnb.lottie.LottieAnimationView
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.model.FragmentModel

class InfoFragment : Fragment() {

    /**
     * Set only in onCreate from the arguments. A fragment created without them fails when
     * onViewCreated reads this.
     */
    private lateinit var model: FragmentModel

    private var screenType = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            model = arguments?.getSerializable(IntentKeys.modelKey()) as FragmentModel
            // getInt gives 0 when the position key is absent.
            screenType = arguments?.getInt(IntentKeys.positionKey())!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pictureImage = requireView().findViewById<LottieAnimationView>(R.id.lottiePicture)
        pictureImage.setAnimation(model.lottieRes)
        pictureImage.playAnimation()
        val tvTitle = requireView().findViewById<AppCompatTextView>(R.id.tvTitle)
        tvTitle.text = model.title
        val tvDesc = requireView().findViewById<AppCompatTextView>(R.id.tvDesc)
        tvDesc.text = model.description
        // The info panel is shown only on the first three pages
        when (screenType) {
            0 -> {
                requireView().findViewById<RelativeLayout>(R.id.rlInfo).visibility = View.VISIBLE
            }
            1 -> {
                requireView().findViewById<RelativeLayout>(R.id.rlInfo).visibility = View.VISIBLE
            }
            2 -> {
                requireView().findViewById<RelativeLayout>(R.id.rlInfo).visibility = View.VISIBLE
            }
            else -> {
                requireView().findViewById<RelativeLayout>(R.id.rlInfo).visibility = View.GONE
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {


        @JvmStatic
        fun newInstance(pos: Int, lstInfoScreen: ArrayList<FragmentModel>): Fragment {
            val fragment = InfoFragment()
            val args = Bundle()
            args.putInt(IntentKeys.positionKey(), pos)
            args.putSerializable(IntentKeys.modelKey(), lstInfoScreen[pos])
            fragment.arguments = args
            return fragment
        }

    }

}
