/*
 * Lifecycle module that connects GDPR to the service. init does no work and reports success. The
 * two lifecycle hooks forward the activity to the GDPR singleton.
 */
package games.my.mrgs.gdpr.internal

import android.app.Activity
import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.internal.MRGSLifecycleModule
import games.my.mrgs.internal.MRGSModules
import org.json.JSONObject

internal class MRGSGDPRModule : MRGSLifecycleModule() {

    override fun init(
        service: MRGService,
        params: MRGServiceParams,
        moduleParams: Map<Class<out MRGSModuleParams>, MRGSModuleParams>,
        configs: Map<String, JSONObject>,
    ): Boolean = true

    override fun getName(): String = MRGSModules.GDPR.moduleName

    override fun getVersion(): String = "6.9.3"

    override fun getBuild(): String = "11385"

    /**
     * Joins the version and the build with a colon, giving 6.9.3:11385.
     */
    override fun getVersionString(): String = "$version:$build"

    /**
     * The cast throws ClassCastException if MRGSGDPR.getInstance() is not the internal GDPR class.
     */
    override fun onAppStart(activity: Activity) {
        (MRGSGDPR.getInstance() as GDPR).onAppStart(activity)
    }

    override fun onStart(activity: Activity) {
        (MRGSGDPR.getInstance() as GDPR).onStart(activity)
    }
}
