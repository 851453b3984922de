package games.my.mrgs.gdpr.internal

import android.app.Activity
import android.os.Bundle
import android.os.ResultReceiver

/**
 * Gets the dialog's result on the thread that sends it.
 */
internal abstract class GDPRDialogResultReceiver : ResultReceiver(null) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        onAgreementAccepted(resultCode == Activity.RESULT_OK, resultData?.getBoolean("ADVERTISING_ACCEPT_RESULT") ?: false)
    }

    abstract fun onAgreementAccepted(isAccepted: Boolean, withAdvertising: Boolean)
}
