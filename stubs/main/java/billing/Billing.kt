// Stand-in for the app store's billing service (not rebuilt): it answers that nothing is bought.
// Only a test's own call to setAnswer may change that.
package billing

import android.app.Activity

object Billing {
    enum class Purchase { NONE, PENDING, PURCHASED }

    private var answer = Purchase.NONE

    /** The state of the ad-free purchase, as the store reports it. */
    fun queryPurchase(): Purchase = answer

    /** Opens the store's purchase flow; the stand-in's flow ends unpaid and reports the state. */
    fun launchPurchase(activity: Activity, onResult: (Purchase) -> Unit) = onResult(answer)

    /** For tests only. */
    fun setAnswer(purchase: Purchase) {
        answer = purchase
    }
}
