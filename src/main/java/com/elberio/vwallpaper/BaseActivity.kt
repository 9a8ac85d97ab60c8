/*
 * Gives every screen that extends it a shared frame with a banner slot, and decides whether to
 * show ads from a "premium" in-app purchase. Calling setContentView starts everything: it wraps
 * the screen's layout, builds the billing client and connects. Setup then checks a cached status
 * or queries purchases, and handlePurchases verifies and acknowledges them. Each path ends in
 * toggleAdByAppVersion, which hides the slot or loads a banner. The premium flag is shared state
 * written by these callbacks and read through isPremium.
 */
package com.elberio.vwallpaper

import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.elberio.security.SignatureVerifier
import com.elberio.utils.AppUtils
import com.elberio.vwallpaper.AdManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Built only in setContentView, so upgradePremiumVersion and onDestroy throw if they run
     * before it.
     */
    private lateinit var billingClient: BillingClient
    private lateinit var adView: AdView
    /**
     * Found in setContentView and null until then. computeAdSize's !! depends on it being set.
     */
    private var adContainer: FrameLayout? = null
    /**
     * Starts false, so ads are shown until the cache, a purchase or an acknowledgement sets it.
     */
    private var premium = false

    /**
     * Converts the container width from pixels to dp for the adaptive banner. For example, 1080 px
     * at density 2.75 gives 392 dp. Before layout the container width is 0, so the full screen
     * width is used instead.
     */
    private fun computeAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = adContainer!!.width.toFloat()

        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun createContentRoot(): ViewGroup {
        super.setContentView(R.layout.view_base)
        return findViewById(R.id.baseLayout)
    }

    /**
     * Only purchases listing the "premium" SKU count. The flag is reset first, so a list without a
     * valid premium purchase turns premium off. A purchased, correctly signed but unacknowledged
     * one starts acknowledgement and returns at once. That skips the save and toggle below and
     * leaves later purchases unexamined; handleAcknowledgePurchase does that work instead. Pending
     * purchases only show a message, and other states are ignored.
     */
    private fun handlePurchases(purchases: List<Purchase>) {
        premium = false
        for (purchase in purchases) {
            if (!purchase.skus.contains("premium")) {
                continue
            }
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    val isSignatureValid =
                        isSignatureValid(purchase.originalJson, purchase.signature)
                    if (!isSignatureValid) {
                        // purchase is not valid
                        continue
                    }
                    if (!purchase.isAcknowledged) {
                        // the acknowledgement updates the premium state and the ads itself
                        lifecycleScope.launch {
                            handleAcknowledgePurchase(purchase)
                        }
                        return
                    } else {
                        // already acknowledged
                        premium = true
                    }
                }
                Purchase.PurchaseState.PENDING -> {
                    // Posted to the main dispatcher so the message is shown from the UI thread.
                    lifecycleScope.launch(Dispatchers.Main) {
                        AppUtils.showMessage(
                            this@BaseActivity,
                            "Purchase is Pending. Please complete Transaction"
                        )
                    }
                }
            }
        }

        AppUtils.setPremium(this, premium)
        toggleAdByAppVersion()
    }

    private fun loadBannerAd() {
        // A later billing outcome loads the banner again, so the earlier one is released first.
        if (::adView.isInitialized) {
            adContainer?.removeView(adView)
            adView.destroy()
        }
        // A fresh AdView is built for each load. onAdLoaded makes the container visible, which is
        // needed if an earlier premium result set it to GONE.
        adView = AdView(this)
        adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        adView.adSize = computeAdSize()
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                adContainer?.visibility = View.VISIBLE
            }
        }
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adContainer?.addView(adView)
        // AdManager is asked to load its own ad each time a banner is loaded.
        AdManager.instance.loadAd(this)
    }

    /**
     * A cached status of the form flag-time, such as "1-<millis>", is trusted for 72 hours
     * (259,200,000 ms). Within that window premium is true only when the flag is "1", and billing
     * is not queried. Otherwise purchases are queried. If the client is not ready or the query
     * fails, ads are toggled with the current flag.
     */
    private fun checkPurchaseStatus() {
        val status = AppUtils.getIapStatus(this)
        if (status.isNotEmpty()) {
            val values = status.split("-")
            val nowMillis = Date().time
            if (nowMillis - 1000 * 60 * 60 * 72 < values[1].toLong()) { //3days
                premium = values[0] == "1"
                toggleAdByAppVersion()
                return
            }
        }

        if (billingClient.isReady) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, object : PurchasesResponseListener {
                override fun onQueryPurchasesResponse(
                    billingResult: BillingResult,
                    purchases: MutableList<Purchase>
                ) {
                    // 0 is the billing library's OK response code.
                    if (billingResult.responseCode == 0) {
                        handlePurchases(purchases)
                    } else {
                        toggleAdByAppVersion()
                    }
                }
            })
        } else {
            toggleAdByAppVersion()
        }
    }

    /**
     * Runs on the main dispatcher because it changes views, and callers include billing listeners
     * and coroutines. invalidateOptionsMenu lets the menu be rebuilt after the premium state
     * changes.
     */
    private fun toggleAdByAppVersion() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (isPremium) {
                adContainer?.visibility = View.GONE
            } else {
                loadBannerAd()
            }
            invalidateOptionsMenu()
        }
    }

    /**
     * Builds the key from two parts held in AppUtils and checks the purchase JSON against its
     * signature. A false result makes handlePurchases skip the purchase.
     */
    private fun isSignatureValid(signedData: String, signature: String): Boolean {
        val base64Key = AppUtils.buildPublicKey(AppUtils.publicKeyPrefix, AppUtils.publicKeySuffix)
        return SignatureVerifier.verify(base64Key, signedData, signature)
    }

    /**
     * Acknowledges on the IO dispatcher, then continues on the caller's dispatcher. Premium is set
     * and saved only on response code 0, but ads are toggled either way. A failed acknowledgement
     * therefore leaves premium as handlePurchases reset it, false.
     */
    private suspend fun handleAcknowledgePurchase(purchase: Purchase) {
        val result = withContext(Dispatchers.IO) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(
                acknowledgePurchaseParams
            )
        }
        if (result.responseCode == 0) {
            premium = true
            AppUtils.setPremium(this, true)
        }
        toggleAdByAppVersion()
    }

    /**
     * Read-only view of the flag, used by toggleAdByAppVersion and available to subclasses.
     */
    val isPremium: Boolean
        get() = premium

    protected fun setActionBarTitle(title: String?) {
        supportActionBar?.let {
            it.title = title
        }
    }

    /**
     * Needs a layout containing mainToolbar. The title is applied only when non-null, so a null
     * title leaves the action bar's existing one.
     */
    protected fun setupToolbar(displayHomeAsUpEnabled: Boolean, title: String?) {
        val toolbar = findViewById<Toolbar>(R.id.mainToolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.run {
            setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled)
        }

        if (null != title && null != actionBar) {
            actionBar.title = title
        }
    }

    /**
     * Does nothing while the client is not connected. It looks up the "premium" SKU off the main
     * thread and opens the purchase flow for the first match. The outcome arrives in the
     * PurchasesUpdatedListener set up in setContentView.
     */
    fun upgradePremiumVersion() {
        if (billingClient.isReady) {
            lifecycleScope.launch {
                val result = withContext(Dispatchers.IO) {
                    val skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(listOf("premium"))
                        .setType(BillingClient.SkuType.INAPP)
                        .build()
                    billingClient.querySkuDetails(
                        skuDetailsParams
                    )
                }

                result.skuDetailsList?.run {
                    if (isNotEmpty()) {
                        val flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(this[0])
                            .build()
                        billingClient.launchBillingFlow(
                            this@BaseActivity,
                            flowParams
                        )
                    } else {
                        AppUtils.showToast(this@BaseActivity, "Purchase Item not Found")
                    }
                } ?: run {
                    AppUtils.showToast(this@BaseActivity, "Purchase Item not Found")
                }
            }
        }
    }

    /**
     * Releases the banner and the billing connection. billingClient must already have been built
     * by setContentView.
     */
    override fun onDestroy() {
        if (::adView.isInitialized) {
            adView.destroy()
        }
        billingClient.endConnection()
        super.onDestroy()
    }

    override fun onPause() {
        if (::adView.isInitialized) {
            // The banner is paused and resumed with the activity only once one has been created.
            adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    /**
     * Every subclass layout is inflated into view_base's baseLayout, so the ad container sits
     * alongside it. adContainer is found before billing starts because the billing callbacks lead
     * to computeAdSize. Each call builds and connects a new billing client.
     */
    override fun setContentView(layoutResID: Int) {
        val parentView: ViewGroup = createContentRoot()
        layoutInflater.inflate(layoutResID, parentView, true)
        adContainer = findViewById(R.id.adViewContainer)

        val builder =
            BillingClient.newBuilder(this).setListener(object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(
                    billingResult: BillingResult,
                    purchases: MutableList<Purchase>?
                ) {
                    // 0 (OK) handles the returned purchases, and a null list counts as empty. 1
                    // (user cancelled) keeps ads as the current flag decides. 7 (item already
                    // owned) re-runs the status check, which may answer from the cache. Any other
                    // code toggles ads with the current flag.
                    when (billingResult.responseCode) {
                        0 -> {
                            handlePurchases(purchases ?: emptyList())
                        }
                        1 -> {
                            toggleAdByAppVersion()
                            AppUtils.showToast(this@BaseActivity, "Purchase cancelled")
                        }
                        7 -> {
                            checkPurchaseStatus()
                        }
                        else -> {
                            toggleAdByAppVersion()
                        }
                    }
                }
            })
        // Allows pending purchases, which handlePurchases reports with a message.
        builder.enablePendingPurchases()
        billingClient = builder.build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only a successful setup leads to the cached or queried premium check. A failed
                // setup or a disconnect shows ads according to the current flag, which stays false
                // until something sets it.
                if (billingResult.responseCode == 0) {
                    // The BillingClient is ready. You can query purchases here.
                    checkPurchaseStatus()
                } else {
                    toggleAdByAppVersion()
                }
            }

            override fun onBillingServiceDisconnected() {
                toggleAdByAppVersion()
            }
        })

    }
}
