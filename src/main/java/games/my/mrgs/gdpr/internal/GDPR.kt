/*
 * Runs the GDPR consent flow and forwards CCPA and COPPA calls to their own modules. setup stores
 * the project id, sets up COPPA and starts a compliance refresh. shouldShowAgreement combines
 * fresh or cached compliance info with the stored acceptance state and returns a show reason. The
 * showAgreement paths run on the UI thread, with an optional COPPA flow first, and then pass
 * through three showAgreementInternal overloads in order: skip if nothing is new, refresh
 * compliance, choose the HTML asset and localization, then show the dialog and save the
 * acceptance. State is shared through projectId, defaultShowParams, isEUOnly and onShowListener,
 * and the non-deprecated methods require setup to have run first.
 */
package games.my.mrgs.gdpr.internal

import android.app.Activity
import android.content.Context
import android.util.Log
import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSError
import games.my.mrgs.ccpa.MRGSCCPA
import games.my.mrgs.ccpa.internal.MRGSCCPAImpl
import games.my.mrgs.coppa.MRGSCOPPA
import games.my.mrgs.coppa.MRGSCOPPAShowResult
import games.my.mrgs.coppa.internal.CoppaIml
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement
import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.gdpr.MRGSGDPRLocalization
import games.my.mrgs.gdpr.MRGSGDPRShowParams
import games.my.mrgs.gdpr.MRGSGDPRShowReason
import games.my.mrgs.gdpr.MRGSGDRPShowResult
import games.my.mrgs.gdpr.internal.statistics.GDPREventManager
import games.my.mrgs.gdpr.internal.ui.MRGSGDPRDialog
import games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.utils.MRGSStreamUtils
import games.my.mrgs.utils.MRGSThreadUtil
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer
import java.io.InputStream
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray

/**
 * Its state is held in plain mutable fields. Only the two flags below are atomic, so the sequence
 * of calls, not locking, keeps the fields consistent.
 */
class GDPR : MRGSGDPR() {

    /**
     * Set by setup, and also overwritten by showAgreementAtActivityInternal and
     * setUserHasAcceptedAgreement. Several paths dereference it with !!, so they throw
     * NullPointerException if none of those has run.
     */
    private var projectId: String? = null
    /**
     * Lets the deprecated show path keep a publisher file set through setPublisherUpdateFile
     * instead of replacing it with that call's filePath.
     */
    private var wasPublisherUpdateFileCalled = false
    /**
     * Receives every outcome (accepted, skipped or error), in addition to any per-call callback.
     */
    private var onShowListener: MRGSGDPR.OnShowListener? = null
    val eventManager = GDPREventManager()
    val complianceCenter = ComplianceCenter(VersionHandler())

    /**
     * When true, a user who has never accepted is only shown the agreement if compliance info is
     * missing or marks them as under GDPR. Missing info is treated as under GDPR.
     */
    private var isEUOnly: Boolean = true // Default is true
    /**
     * Read only by the deprecated showAgreementAtActivity path.
     */
    private var localizationLanguage = "en"
    /**
     * Changed by the deprecated setters. It is used whenever showAgreement receives null params.
     */
    private val defaultShowParams = MRGSGDPRShowParams()
    /**
     * Set only at the end of setup. Until setup finishes, checkInitialization fails.
     */
    private val isInitialized = AtomicBoolean(false)
    /**
     * The compareAndSet in onAppStart makes resendUnsentEvents run at most once for each instance.
     */
    private val isEventSent = AtomicBoolean(false)

    /**
     * The arguments are validated before the initialized check, so empty ids throw even after a
     * successful setup. Once initialized, later calls with other ids are ignored.
     */
    override fun setup(context: Context, projectId: String, projectSecret: String) {
        require(projectId.isNotEmpty()) { "ProjectId cannot be null or empty" }
        require(projectSecret.isNotEmpty()) { "ProjectSecret cannot be null or empty" }
        if (!isInitialized.get()) {
            this.projectId = projectId
            MRGServiceImpl.setAppContext(context)
            MRGSCOPPA.getInstance().setUp(projectId, projectSecret)
            // Starts a compliance refresh without a callback, so later checks are more likely to
            // find current data.
            complianceCenter.update(context, projectId)
            isInitialized.set(true)
        }
    }

    /**
     * Throws IllegalStateException through check when setup has not finished.
     */
    private fun checkInitialization() {
        check(isInitialized.get()) { "Setup must be called before call this method" }
    }

    fun hasNewAgreementVersion(context: Context): Boolean {
        return complianceCenter.hasNewAgreementVersion(context)
    }

    fun hasNewPublisher(context: Context): Boolean {
        return complianceCenter.hasNewPublisher(context)
    }

    fun hasAgreementAcceptedAtLeastOnce(context: Context): Boolean {
        return complianceCenter.hasAgreementAcceptedAtLeastOnce(context)
    }

    @Deprecated("Deprecated in Java")
    override fun setPublisherUpdateFile(fileName: String?) {
        // The flag is set even when fileName is null. The deprecated path then forwards that null
        // instead of filePath, and the default publisher asset is chosen later.
        wasPublisherUpdateFileCalled = true
        defaultShowParams.setPublisherUpdateFile(fileName)
    }

    override fun onlyEU(value: Boolean) {
        isEUOnly = value
    }

    @Deprecated("Deprecated in Java")
    override fun setDelegate(delegate: MRGSGDPR.MRGSGDPRDelegate?) {
        // Adapts the old delegate into an OnShowListener. A null delegate clears the listener.
        setOnShowListener(if (delegate != null) OnShowListenerAdapter(delegate) else null)
    }

    override fun setOnShowListener(listener: MRGSGDPR.OnShowListener?) {
        onShowListener = listener
    }

    @Deprecated("Deprecated in Java")
    override fun setBackgroundColor(red: Int, green: Int, blue: Int) {
        defaultShowParams.setBackgroundColor(red, green, blue)
    }

    @Deprecated("Deprecated in Java")
    override fun setBackgroundColor(red: Float, green: Float, blue: Float) {
        // Alpha defaults to 1F, which is fully opaque on the float scale.
        defaultShowParams.setBackgroundColor(red, green, blue, 1F)
    }

    @Deprecated("Deprecated in Java")
    override fun setBackgroundColor(red: Float, green: Float, blue: Float, alpha: Float) {
        defaultShowParams.setBackgroundColor(red, green, blue, alpha)
    }

    @Deprecated("Deprecated in Java")
    override fun setUseWebViewForExternalLinks(value: Boolean) {
        defaultShowParams.setUseWebViewForExternalLinks(value)
    }

    @Deprecated("Deprecated in Java")
    override fun withAdvertising(value: Boolean) {
        defaultShowParams.withAdvertising(value)
    }

    @Deprecated("Deprecated in Java")
    override fun enableAutomaticCOPPAFlow(appId: String, appSecret: String) {
        // Enables COPPA only in defaultShowParams. Params passed explicitly to showAgreement are
        // not affected.
        defaultShowParams.setAutomaticCOPPAFlowEnabled(true)
        // Calls COPPA setUp again with these ids, after any call made by setup.
        MRGSCOPPA.getInstance().setUp(appId, appSecret)
    }

    @Deprecated("Deprecated in Java")
    override fun getAgreementTime(context: Context): Int {
        // The stored time is converted with toInt to fit the Int return type.
        return complianceCenter.getAgreementTime(context).toInt()
    }

    @Deprecated("Deprecated in Java")
    override fun getAgreedVersion(context: Context): Int {
        return complianceCenter.getAgreedVersion(context)
    }

    override fun getAcceptedAgreement(context: Context): MRGSGDPRAcceptedAgreement? {
        return complianceCenter.getAcceptedAgreement(context)
    }

    @Deprecated("Deprecated in Java")
    override fun setLocalizationLanguage(language: String?) {
        // Both null and "" become "en". Any other tag is kept even if no localization exists for
        // it, and the deprecated show path then falls back to "en".
        localizationLanguage = language.takeUnless { it.isNullOrEmpty() } ?: "en"
    }

    @Deprecated("Deprecated in Java")
    override fun getSupportedLocalizations(context: Context): List<String> {
        // Collects the language of each parsed localization and skips empty ones. Duplicates are
        // kept in file order.
        val supportedLoc = mutableListOf<String>()
        val localizations = getLocalizations(context)
        for (localization in localizations) {
            val language = localization.language
            if (language.isNotEmpty()) {
                supportedLoc.add(language)
            }
        }
        return supportedLoc
    }

    /**
     * Parses the mrgsgdpr_langs.json asset as a JSON array. Any failure to open or parse the whole
     * file is logged and gives an empty list. A bad entry skips only that entry: 5 entries with
     * one malformed give 4 results.
     */
    override fun getLocalizations(context: Context): List<MRGSGDPRLocalization> {
        val localizations = mutableListOf<MRGSGDPRLocalization>()
        try {
            val ins: InputStream = context.assets.open("mrgsgdpr_langs.json")
            val data: String? = MRGSStreamUtils.streamToString(ins)
            // An empty file is turned into an exception so that the outer catch logs it and an
            // empty list is returned.
            if (data.isNullOrEmpty()) {
                throw IllegalStateException("Localization json is empty.")
            }
            val jsonLocalizations = JSONArray(data)
            val size = jsonLocalizations.length()
            for (i in 0 until size) {
                try {
                    localizations.add(MRGSGDPRLocalization(jsonLocalizations.getJSONObject(i)))
                } catch (e: Exception) {
                    Log.e("MRGSGDPR", "Couldn't parse localization, cause: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.e("MRGSGDPR", "Couldn't open localizations: mrgsgdpr_langs.json", e)
        }
        return localizations
    }

    override fun openLinkInWebView(context: Context, title: String?, url: String) {
        MRGSWebViewActivity.start(context, title, url)
    }

    @Deprecated("Deprecated in Java")
    override fun checkIfUserGetsUnderGDPR(activity: Activity?, projectId: String?, callback: MRGSGDPR.MRGSGDPRAsyncStatus?) {
        MRGServiceImpl.setAppContext(activity)
        if (activity != null && !projectId.isNullOrEmpty()) {
            (MRGSCCPA.getInstance(activity) as MRGSCCPAImpl).fetchCountyIfNeeded(activity, projectId)
            if (callback != null) {
                checkCompliance(activity, projectId) { complianceInfo ->
                    callback.onAsyncStatus(complianceInfo == null || complianceInfo.isUnderGDPR)
                }
            }
        }
    }

    /**
     * Tries a network refresh first and logs any error at debug level only. When no fresh info
     * arrives, it uses the cached latest info. The callback can still receive null if both are
     * missing.
     */
    fun checkCompliance(context: Context, projectId: String, callback: Consumer<ComplianceInfo?>) {
        complianceCenter.update(context, projectId) { compliance: ComplianceInfo?, error: Exception? ->
            if (error != null) {
                Log.d("MRGSGDPR", "Couldn't get compliance info cause: ${error.message}", error)
            }
            var complianceInfo = compliance
            if (complianceInfo == null) {
                Log.w("MRGSGDPR", "Couldn't get compliance info from the internet. Looking for cache.")
                complianceInfo = complianceCenter.getLatestComplianceInfo(context)
                if (complianceInfo == null) {
                    Log.w("MRGSGDPR", "Couldn't get compliance info from the cache.")
                }
            }
            callback.accept(complianceInfo)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun shouldShowGDPR(activity: Activity, appId: String, isEUOnly: Boolean, callback: MRGSGDPR.MRGSGDPRAsyncStatus?) {
        MRGServiceImpl.setAppContext(activity)
        (MRGSCCPA.getInstance(activity) as MRGSCCPAImpl).fetchCountyIfNeeded(activity, appId)
        if (callback != null) {
            shouldShowInternal(activity, appId, isEUOnly) { reason, agreement ->
                callback.onAsyncStatus(reason != MRGSGDPRShowReason.NONE)
            }
        }
    }

    override fun shouldShowAgreement(activity: Activity, callback: BiConsumer<MRGSGDPRShowReason, MRGSGDPRAgreement?>) {
        // Must come first, so that the projectId!! dereferences below cannot hit a null left by a
        // missing setup.
        checkInitialization()
        (MRGSCCPA.getInstance(activity) as MRGSCCPAImpl).fetchCountyIfNeeded(activity, this.projectId!!)
        shouldShowInternal(activity, this.projectId!!, isEUOnly, callback)
    }

    /**
     * Decision table. If the user accepted before, a new publisher gives PUBLISHER_UPDATE, a new
     * version gives VERSION_UPDATE, and otherwise the reason is NONE. If the user never accepted,
     * the reason is INITIAL unless isEUOnly is set and the compliance info says not under GDPR. An
     * open event is sent only for non-NONE reasons.
     */
    private fun shouldShowInternal(
        context: Context,
        projectId: String,
        isEUOnly: Boolean,
        callback: BiConsumer<MRGSGDPRShowReason, MRGSGDPRAgreement?>,
    ) {
        this.checkCompliance(context, projectId) { complianceInfo: ComplianceInfo? ->
            if (this.complianceCenter.hasAgreementAcceptedAtLeastOnce(context)) {
                // Without compliance info, an Agreement cannot be built, so a returning user gets
                // NONE here even if a newer version might exist.
                if (complianceInfo == null) {
                    callback.accept(MRGSGDPRShowReason.NONE, null)
                    return@checkCompliance
                }
                val agreement: Agreement = Agreement(complianceInfo)
                // The publisher is checked before the version, so when both changed the result is
                // PUBLISHER_UPDATE.
                if (this.complianceCenter.hasNewPublisher(context)) {
                    this.eventManager.sendOpenAgreementEvent(projectId, agreement.version)
                    callback.accept(MRGSGDPRShowReason.PUBLISHER_UPDATE, agreement)
                } else if (this.complianceCenter.hasNewAgreementVersion(context)) {
                    this.eventManager.sendOpenAgreementEvent(projectId, agreement.version)
                    callback.accept(MRGSGDPRShowReason.VERSION_UPDATE, agreement)
                } else {
                    callback.accept(MRGSGDPRShowReason.NONE, null)
                }
            } else {
                // First-time users take the agreement from complianceCenter instead of from
                // compliance info, so it is available even when info is null.
                val agreement: MRGSGDPRAgreement = this.complianceCenter.getAgreement(context)
                if (!isEUOnly) {
                    this.eventManager.sendOpenAgreementEvent(projectId, agreement.version)
                    callback.accept(MRGSGDPRShowReason.INITIAL, agreement)
                } else {
                    if (complianceInfo == null || complianceInfo.isUnderGDPR) {
                        this.eventManager.sendOpenAgreementEvent(projectId, agreement.version)
                        callback.accept(MRGSGDPRShowReason.INITIAL, agreement)
                    } else {
                        // Unlike the other NONE cases, this one still passes the agreement to the
                        // callback.
                        callback.accept(MRGSGDPRShowReason.NONE, agreement)
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun showDefaultAgreementAtActivity(activity: Activity?, appId: String) {
        // A null activity is reported only through the listener. Without a listener, the call
        // fails silently.
        if (activity == null) {
            if (onShowListener != null) {
                val msg = "Activity cannot be null"
                Log.e("MRGSGDPR", "showDefaultAgreementAtActivity failed, cause: $msg")
                onShowListener?.onAgreementError(MRGSError(-1, msg))
            }
            return
        }
        MRGServiceImpl.setAppContext(activity)
        // The empty filePath leaves every file name empty, so default asset names are chosen in
        // the second showAgreementInternal overload.
        this.showAgreementAtActivity(activity, appId, "")
    }

    @Deprecated("Deprecated in Java")
    override fun showAgreementAtActivity(activity: Activity, appId: String, filePath: String) {
        MRGServiceImpl.setAppContext(activity)
        // Moves to the UI thread. With automatic COPPA enabled, the agreement is shown only after
        // COPPA reports no error. A COPPA error reaches only the listener.
        MRGSThreadUtil.runOnUiThread {
            if (defaultShowParams.isAutomaticCOPPAFlowEnabled()) {
                MRGSCOPPA.getInstance().showCoppaFlowIfNeed(activity) { result: MRGSCOPPAShowResult?, error: MRGSError? ->
                    if (error == null) {
                        Log.d("MRGSGDPR", "Received COPPA result - $result")
                        showAgreementAtActivityInternal(activity, appId, filePath)
                    } else {
                        Log.d("MRGSGDPR", "Received COPPA error - $error")
                        onShowListener?.onAgreementError(error)
                    }
                }
            } else {
                showAgreementAtActivityInternal(activity, appId, filePath)
            }
        }
    }

    /**
     * projectId is replaced before the null-activity check, so it changes even when nothing is
     * shown.
     */
    private fun showAgreementAtActivityInternal(activity: Activity?, appId: String, filename: String) {
        // save AppId for internal delegate
        this.projectId = appId
        if (activity == null) {
            if (onShowListener != null) {
                val msg = "Activity cannot be null"
                Log.e("MRGSGDPR", "showDefaultAgreementAtActivity failed, cause: $msg")
                onShowListener?.onAgreementError(MRGSError(-1, msg))
            }
            return
        }
        (MRGSCCPA.getInstance(activity) as MRGSCCPAImpl).fetchCountyIfNeeded(activity, appId)
        // Maps language to localization. A later entry with the same language replaces an earlier
        // one.
        val localizationMap = HashMap<String, MRGSGDPRLocalization>().apply {
            val localizations = getLocalizations(activity)
            for (localization in localizations) {
                put(localization.language, localization)
            }
        }
        // Use the localization for the configured language, falling back to "en"
        val backupLocalization = (localizationMap[localizationLanguage])
            ?: (localizationMap["en"])
        // The per-call files are set on the result of copy(), not on defaultShowParams itself.
        val params = defaultShowParams.copy().apply {
            setInitialAgreementFile(filename)
            setUpdateAgreementFile(filename)
            // The same filePath serves as both the initial and the update file. The publisher file
            // comes from filePath only if setPublisherUpdateFile was never called.
            setPublisherUpdateFile(if (wasPublisherUpdateFileCalled) defaultShowParams.getPublisherUpdateFile() else filename)
            setLocalization(backupLocalization)
        }
        showAgreementInternal(activity, params)
    }

    override fun showAgreement(activity: Activity) {
        // null params means defaultShowParams is used. A null callback means only onShowListener
        // hears the outcome.
        showAgreement(activity, null, null)
    }

    override fun showAgreement(activity: Activity, params: MRGSGDPRShowParams?) {
        showAgreement(activity, params, null)
    }


    override fun showAgreement(activity: Activity, callback: BiConsumer<MRGSGDRPShowResult?, MRGSError?>?) {
        showAgreement(activity, null, callback)
    }

    override fun showAgreement(activity: Activity, params: MRGSGDPRShowParams?, callback: BiConsumer<MRGSGDRPShowResult?, MRGSError?>?) {
        // Checked before switching threads, so a missing setup throws in the caller's thread
        // rather than on the UI thread.
        checkInitialization()
        MRGSThreadUtil.runOnUiThread {
            val showParams = params ?: defaultShowParams
            if (showParams.isAutomaticCOPPAFlowEnabled()) {
                MRGSCOPPA.getInstance().showCoppaFlowIfNeed(activity) { coppaResult: MRGSCOPPAShowResult?, error: MRGSError? ->
                    if (error == null) {
                        Log.d("MRGSGDPR", "Received COPPA result - $coppaResult")
                        showAgreementInternal(activity, showParams, callback)
                    } else {
                        Log.d("MRGSGDPR", "Received COPPA error - $error")
                        // On the non-deprecated path, a COPPA error reaches both the listener and
                        // the callback, and no agreement is shown.
                        onShowListener?.onAgreementError(error)
                        callback?.accept(null, error)
                    }
                }
            } else {
                showAgreementInternal(activity, showParams, callback)
            }
        }
    }

    private fun showAgreementInternal(
        activity: Activity,
        params: MRGSGDPRShowParams,
        callback: BiConsumer<MRGSGDRPShowResult?, MRGSError?>? = null,
    ) {
        // Quick exit when neither a new version nor a new publisher is pending. This "nothing to
        // do" result is delivered through onAgreementAccepted with NO_AGREEMENT_UPDATES.
        if (!complianceCenter.hasNewAgreementVersion(activity) && !complianceCenter.hasNewPublisher(activity)) {
            Log.d("MRGSGDPR", "#showAgreement: No need to show agreement, cause: All up-to-date")
            val result = ShowResult(MRGSGDRPShowResult.Reason.NO_AGREEMENT_UPDATES)
            onShowListener?.onAgreementAccepted(result)
            callback?.accept(result, null)
            return
        }


        // The error from this refresh is ignored and info may be null. Unlike checkCompliance,
        // there is no cache fallback here.
        this.complianceCenter.update(activity, projectId!!) { info, error ->
            if (isEUOnly && !complianceCenter.hasAgreementAcceptedAtLeastOnce(activity)) {
                // Null info is treated as under GDPR, so the dialog is still shown when offline.
                if (info == null || info.isUnderGDPR) {
                    showAgreementInternal(activity, params, info, callback)
                } else {
                    // Users outside GDPR get NOT_COMPLIANT, reported as a non-error result.
                    val result = ShowResult(MRGSGDRPShowResult.Reason.NOT_COMPLIANT)
                    onShowListener?.onAgreementAccepted(result)
                    callback?.accept(result, null)
                }
            } else {
                showAgreementInternal(activity, params, info, callback)
            }
        }
    }

    /**
     * Picks the asset file. A new publisher uses the publisher file, defaulting to
     * mrgsgdpr_publisher_update.html. Otherwise a new version uses the custom update or initial
     * file, or a default chosen by advertising settings. Example: a returning user,
     * withAdvertising on, advertising not yet accepted and no custom file gives
     * mrgsgdpr_update_advertising.html.
     */
    private fun showAgreementInternal(
        activity: Activity,
        params: MRGSGDPRShowParams,
        complianceInfo: ComplianceInfo? = null,
        callback: BiConsumer<MRGSGDRPShowResult?, MRGSError?>? = null,
    ) {
        val advertisingAccepted = complianceCenter.isAdvertisingAccepted(activity)
        val hasNewPublisher = complianceCenter.hasNewPublisher(activity)
        var filename: String? = null
        if (hasNewPublisher) {
            filename = params.getPublisherUpdateFile()
            if (filename.isNullOrEmpty()) {
                filename = "mrgsgdpr_publisher_update.html"
            }
        } else if (complianceCenter.hasNewAgreementVersion(activity)) {
            // Inside this branch hasNewAgreementVersion is already true, so the value depends only
            // on whether the user accepted before.
            val hasAcceptedAtLeastOnce = complianceCenter.hasAgreementAcceptedAtLeastOnce(activity) && complianceCenter.hasNewAgreementVersion(activity)
            filename = if (hasAcceptedAtLeastOnce) {
                params.getUpdateAgreementFile()
            } else {
                params.getInitialAgreementFile()
            }
            if (filename.isNullOrEmpty()) {
                // Default names: a first-time user gets mrgsgdpr_advertising.html or
                // mrgsgdpr.html. A returning user gets mrgsgdpr_update.html, except with
                // advertising requested but not yet accepted.
                filename = if (params.withAdvertising()) {
                    if (!hasAcceptedAtLeastOnce) {
                        "mrgsgdpr_advertising.html"
                    } else if (!advertisingAccepted) {
                        "mrgsgdpr_update_advertising.html"
                    } else {
                        "mrgsgdpr_update.html"
                    }
                } else {
                    if (!hasAcceptedAtLeastOnce) "mrgsgdpr.html" else "mrgsgdpr_update.html"
                }
            }
        }
        // Reached when neither a new publisher nor a new version is reported at this point, for
        // example if the state changed after the first overload's check.
        if (filename.isNullOrEmpty()) {
            val msg = "File name can't be null or empty: ${filename}"
            Log.e("MRGSGDPR", "#showAgreement failed, cause: $msg")
            val error = MRGSError(-1, msg)
            onShowListener?.onAgreementError(error)
            callback?.accept(null, error)
            return
        }

        // An explicit localization in params wins. Otherwise the lookup tries the device
        // "language-country" key, then "language", then "en". Example: device de_AT tries "de-AT",
        // then "de", then "en". The result can still be null.
        var localization: MRGSGDPRLocalization? = params.getLocalization()
        if (localization == null) {

            // Keyed by language. Duplicate languages keep the last parsed entry.
            val localizationMap = HashMap<String, MRGSGDPRLocalization>().apply {
                val localizations = getLocalizations(activity)
                for (loc in localizations) {
                    put(loc.language, loc)
                }
            }

            // Try to find localization for BCP47 language tag (eg "en-US").
            // If not found then try to fallback to short language tag (eg "en").
            // If that too cannot be found, then use "en" as default.
            val locale = Locale.getDefault()
            localization = localizationMap[locale.language + "-" + locale.country]
            if (localization == null) {
                localization = localizationMap[locale.language]
            }
            if (localization == null) {
                Log.w("MRGSGDPR", "Couldn't find localization for locale: ${locale.language}")
                localization = localizationMap["en"]
                if (localization == null) {
                    Log.w("MRGSGDPR", "Couldn't find localization for default locale: en")
                }
            }
        }

        // When compliance info is missing, the publisher is an empty string.
        val publisher = complianceInfo?.publisher ?: ""
        // projectId!! throws if neither setup nor a deprecated path has set it.
        val options = ShowOptions(
            projectId!!,
            filename,
            publisher,
            params.getBackgroundColor(),
            params.isExternalLinksInWebViewAllowed(),
            if (localization == null) null else Localization(localization.toJson())
        )
        showAgreementInternal(activity, options, complianceInfo, callback)
    }

    /**
     * Final step. It refuses a finishing or destroyed activity and requires the file to be a
     * top-level asset. It shows the dialog and saves the acceptance from its result. Any
     * exception, including a null assets list hitting !!, is reported as an error to both listener
     * and callback.
     */
    private fun showAgreementInternal(
        activity: Activity,
        options: ShowOptions,
        complianceInfo: ComplianceInfo? = null,
        callback: BiConsumer<MRGSGDRPShowResult?, MRGSError?>? = null,
    ) {
        if (activity.isFinishing || activity.isDestroyed) {
            val msg = "Couldn't attach an agreement window to dying Activity: $activity"
            Log.d("MRGSGDPR", msg)
            val error = MRGSError(-1, msg)
            onShowListener?.onAgreementError(error)
            callback?.accept(null, error)
            return
        }
        try {
            // list("") lists only the top level of assets, so file names with a subdirectory never
            // match.
            val agreementAssets = activity.assets.list("")!!
            val match = agreementAssets.find { options.fileName == it } != null
            check(match) { "Couldn't find file in assets: ${options.fileName}" }
            val projectId = options.projectId
            // The version is captured before the dialog opens, so acceptance records the version
            // that was shown, even if data refreshes meanwhile.
            val agreementVersion = this.complianceCenter.getAgreementVersion(activity)
            val publisher = complianceInfo?.publisher
            MRGSGDPRDialog.show(
                activity,
                options,
                object : GDPRDialogResultReceiver() {
                    override fun onAgreementAccepted(isAccepted: Boolean, withAdvertising: Boolean) {
                        Log.d("MRGSGDPR", "MRGSGDPDialog#onAgreementAccepte -: isAccepted: $isAccepted, withAdvertising: $withAdvertising")
                        if (isAccepted) {
                            // Advertising consent is combined with the stored flag. Once given, it
                            // is not cleared by accepting without advertising.
                            val advertisingAccepted = withAdvertising || complianceCenter.isAdvertisingAccepted(activity)
                            complianceCenter.setAgreedVersion(activity, agreementVersion, publisher, advertisingAccepted)
                            // The country comes from compliance info when present, otherwise from
                            // the device locale's country.
                            val country = complianceInfo?.country ?: Locale.getDefault().country
                            eventManager.sendAcceptAgreementEvent(
                                projectId,
                                agreementVersion,
                                country,
                                advertisingAccepted
                            )
                            // Built after setAgreedVersion, so the returned accepted agreement
                            // reflects the acceptance just saved.
                            val result = ShowResult(MRGSGDRPShowResult.Reason.AGREEMENT_ACCEPTED, getAcceptedAgreement(activity))
                            onShowListener?.onAgreementAccepted(result)
                            callback?.accept(result, null)
                        } else {
                            // Declining is reported as an error with message "Canceled", not as a
                            // result.
                            val error = MRGSError(-1, "Canceled")
                            onShowListener?.onAgreementError(error)
                            callback?.accept(null, error)
                        }
                    }
                }
            )
            // The open event is sent once MRGSGDPRDialog.show returns without throwing. It does
            // not wait for the user's choice.
            this.eventManager.sendOpenAgreementEvent(projectId, agreementVersion)
        } catch (e: Exception) {
            Log.e("MRGSGDPR", "#showAgreement failed, cause: ${e.message}", e)
            val msg = "Couldn't showAgreement cause: ${e.message}"
            val error = MRGSError(-1, msg)
            onShowListener?.onAgreementError(error)
            callback?.accept(null, error)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun setUserHasAcceptedAgreement(context: Context, advertising: Boolean, fromDialog: Boolean, appId: String) {
        this.projectId = appId
        if (!this.complianceCenter.hasNewAgreementVersion(context) || !fromDialog) {
            return
        }
        val agreementVersion = complianceCenter.getAgreementVersion(context)
        val complianceInfo = complianceCenter.getLatestComplianceInfo(context)
        val publisher = complianceInfo?.publisher
        val country = complianceInfo?.country ?: Locale.getDefault().country
        // ORed with the stored flag, like the dialog path, so earlier advertising consent is kept.
        val advertisingAccepted: Boolean = complianceCenter.isAdvertisingAccepted(context) || advertising
        this.complianceCenter.setAgreedVersion(context, agreementVersion, publisher, advertisingAccepted)
        this.eventManager.sendAcceptAgreementEvent(appId, agreementVersion, country, advertisingAccepted)
    }

    /**
     * Requires setup. It does nothing unless a new agreement version is pending, which makes a
     * repeat call a logged no-op.
     */
    override fun onAgreementAccepted(context: Context, withAdvertising: Boolean) {
        checkInitialization()
        if (!this.complianceCenter.hasNewAgreementVersion(context)) {
            Log.d("MRGSGDPR", "#acceptCurrentAgreement skipped, cause agreement already accepted")
            return
        }
        val agreementVersion = complianceCenter.getAgreementVersion(context)
        val complianceInfo = complianceCenter.getLatestComplianceInfo(context)
        val publisher = complianceInfo?.publisher
        val country = complianceInfo?.country ?: Locale.getDefault().country
        // withAdvertising is stored as given, not combined with the stored flag as the dialog path
        // does.
        this.complianceCenter.setAgreedVersion(context, agreementVersion, publisher, withAdvertising)
        this.eventManager.sendAcceptAgreementEvent(this.projectId!!, agreementVersion, country, withAdvertising)
    }

    fun onAppStart(activity: Activity) {
        // Only the first call per instance resends unsent events. The CCPA fetch below runs on
        // every call.
        if (isEventSent.compareAndSet(false, true)) {
            eventManager.resendUnsentEvents()
        }

        // When setup has not set projectId, it falls back to MRGSApplication's appId. The fetch is
        // skipped if both are empty.
        val projectId: String? = if (this.projectId.isNullOrEmpty()) MRGSApplication.getInstance().appId else this.projectId
        if (!projectId.isNullOrEmpty()) {
            // Calling fetch CCPA here for checking update
            (MRGSCCPA.getInstance(activity) as MRGSCCPAImpl).fetchCountyIfNeeded(activity, projectId)
        }
    }

    fun onStart(activity: Activity) {
        // Uses the same projectId fallback as onAppStart. No refresh happens when no id is
        // available.
        val projectId: String? = if (this.projectId.isNullOrEmpty()) MRGSApplication.getInstance().appId else this.projectId
        if (!projectId.isNullOrEmpty()) {
            complianceCenter.update(activity, projectId, 3)
        }
    }

    override fun shouldShowCCPAButton(activity: Activity): Boolean {
        val ccpa = MRGSCCPA.getInstance(activity)
        // True when the stored preference equals 1 or the CCPA module reports the user as under
        // CCPA.
        return ccpa.getCCPAUserPreference() == 1 || ccpa.isUnderCCPA()
    }

    override fun getCurrentCCPAUserPreference(activity: Activity): Int {
        val ccpa = MRGSCCPA.getInstance(activity)
        return ccpa.getCCPAUserPreference()
    }

    override fun setUserChangedCCPAPreferences(activity: Activity, preference: Int) {
        val ccpa = MRGSCCPA.getInstance(activity)
        ccpa.setCCPAUserPreference(preference)
    }

    /**
     * Resets CCPA and COPPA only when they are the concrete implementations used here, then clears
     * the stored compliance state. isInitialized and projectId are left unchanged.
     */
    override fun resetModule(context: Context) {
        val ccpa = MRGSCCPA.getInstance()
        if (ccpa is MRGSCCPAImpl) {
            ccpa.reset()
        }
        val coppa = MRGSCOPPA.getInstance()
        if (coppa is CoppaIml) {
            coppa.reset()
        }
        complianceCenter.reset(context)
    }
}
