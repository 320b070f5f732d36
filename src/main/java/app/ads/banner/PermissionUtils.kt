/*
 * Checks runtime permissions and shows a custom dialog that asks the user to allow or skip them.
 * The check helpers wrap ContextCompat and ActivityCompat and keep no state. showPermissionDialog
 * and dismissPermissionDialog share the one stored dialog, and callers supply their own click
 * listeners.
 */
package app.ads.banner

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.log.Logger
import com.lorronia.calendarwidget.R

object PermissionUtils {

/**
 * One shared dialog reference: showPermissionDialog replaces it and dismissPermissionDialog
 * clears it.
 */
private var requestPermissionDialog: Dialog? = null

/**
 * Returns the first permission not granted, in array order, or an empty string when every
 * permission is granted; shouldShowRationale reads that empty string as nothing denied.
 */
private fun findFirstDeniedPermission(context: Context, permissions: Array<String>): String {
    for (permission in permissions) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return permission
    }
    return ""
}

fun shouldShowRationale(activity: Activity, permissions: Array<String>): Boolean {
    // Runtime permissions start at API 23, so older versions always get false. On newer versions
    // only the first denied permission decides the answer.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val deniedPermission = findFirstDeniedPermission(activity, permissions)
        return !TextUtils.isEmpty(deniedPermission) && activity.shouldShowRequestPermissionRationale(deniedPermission)
    }
    return false
}

/**
 * An empty array yields true, since no check can fail.
 */
fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
    for (permission in permissions) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

/**
 * Leaves the screen unchanged when no dialog is stored or it is already hidden. Any exception is
 * printed, not thrown.
 */
fun dismissPermissionDialog() {
    try {
        requestPermissionDialog?.let { dialog ->
            if (dialog.isShowing) dialog.dismiss()

        }
        Logger.logDebug("dismissPermissionDialog", "dismiss")
        requestPermissionDialog = null
    } catch (e: Exception) {
        e.printStackTrace()
    }
}



/**
 * The result arrives in the activity's onRequestPermissionsResult with permissionCode.
 */
fun requestPermissions(activity: Activity, permissions: Array<String>, permissionCode: Int) {
    ActivityCompat.requestPermissions(activity, permissions, permissionCode)
}

fun showPermissionDialog(activity: Activity, requestMessage: String, purposeMessage: String, allowListener: View.OnClickListener, skipListener: View.OnClickListener) {
    var window: Window?
    var param: WindowManager.LayoutParams

    // Replaces the stored reference without dismissing any older dialog first.
    requestPermissionDialog = Dialog(activity)
    requestPermissionDialog?.let {
        it.setContentView(R.layout.dialog_external_permisions)
        param = WindowManager.LayoutParams()
        window = it.window
        if (window != null) {
            param.copyFrom(window!!.attributes)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            param.width = WindowManager.LayoutParams.MATCH_PARENT
            param.height = WindowManager.LayoutParams.WRAP_CONTENT
            // The later width wins: screen width less a tenth, so a 1080 px screen gives 1080 -
            // 108 = 972 px, shown on a transparent background.
            param.width = ScreenUtils.getScreenWidth() - ScreenUtils.getScreenWidth() / 10
            window!!.attributes = param
        }

        val cvMain = it.findViewById<CardView>(R.id.cvMain)
        val tvAllow = it.findViewById<AppCompatTextView>(R.id.tvAllow)
        val tvSkip = it.findViewById<AppCompatTextView>(R.id.tvSkip)
        val tvPermissionTitle = it.findViewById<AppCompatTextView>(R.id.tvPermissionTitle)
        val tvPermissionMessage = it.findViewById<AppCompatTextView>(R.id.tvPermissionMessage)
        tvPermissionTitle.text = requestMessage
        tvPermissionMessage.text = purposeMessage
        cvMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom_coustom))

        // Because the dialog is not cancelable, back presses and outside taps do nothing; only the
        // two buttons close it.
        it.setCancelable(false)
        // Allow closes the dialog at once, then passes the click to the caller.
        tvAllow.setOnClickListener { view ->
            requestPermissionDialog!!.dismiss()
            allowListener.onClick(view)

        }
        // Skip calls its listener right away, while the dismissal waits 206 ms.
        tvSkip.setOnClickListener { view ->
            cvMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out_transit))
            // Dismiss once the fade-out animation has run
            Handler().postDelayed({ requestPermissionDialog!!.dismiss() }, 206)
            skipListener.onClick(view)
        }

        it.show()
    }
}
}
