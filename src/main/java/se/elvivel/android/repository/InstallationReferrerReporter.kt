package se.elvivel.android.repository

/**
 * Reports the cached install referrer to the backend and logs its
 * campaign details to Firebase.
 */
class InstallationReferrerReporter(val module: StatsModule) : (String) -> Unit {
    override fun invoke(url: String) {
        // Both calls read the cached referrer from AppSP.
        module.reportReferrer(module.getCachedReferrerSource())
        module.logCampaignDetails(module.getCachedReferrerSource())
    }

}
