/*
 * Debug screen that lists feature flags from the Supertext backend config and from Firebase remote
 * config, tagged by source, and lets a forced override be set per flag through ForcedFeatureDebug.
 * onCreate builds one flat list of FeatureItemDebugView entries and hands it to
 * AppFeatureListAdapter, then rebuilds the adapter with a filtered copy on each filter keystroke.
 * Each row reads the forced state from the same ForcedFeatureDebug instance and the live value
 * from the matching config source, then wires listeners that act on that row's item.
 */
package se.elvivel.android.ui.misc.debug

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ToggleButton
import by.kirich1409.viewbindingdelegate.viewBinding
import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import se.elvivel.android.BuildValues
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.ForcedFeatureDebug
import se.elvivel.android.app.RemoteConfigFirebase
import se.elvivel.android.databinding.ActivityAppFeaturesBinding
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.community.channelpage.ClickActionRouter

class DebugAppFeaturesActivity : BaseActivity(R.layout.activity_app_features) {

    val viewBinding: ActivityAppFeaturesBinding by viewBinding(ActivityAppFeaturesBinding::bind)
    /**
     * Created in onCreate, and every later !! depends on that having run first.
     */
    private var featureDebug: ForcedFeatureDebug? = null
    /**
     * Resolved from Koin on the first read of value, so the dependency graph must be ready before
     * onCreate reads it.
     */
    private val featureGate: Lazy<FeatureGate> = KoinJavaComponent.inject(FeatureGate::class.java)

    /**
     * source is one of ST, FR, FRBOOL or FRJSON and picks how getView reads and labels the flag,
     * while key is the flag name.
     */
    inner class FeatureItemDebugView(
            val source: String,
            val key: String
    )

    companion object

    /**
     * Keeps the list it is given. Filtering replaces the whole adapter rather than changing these
     * items.
     */
    inner class AppFeatureListAdapter(private val context: Context, val featureDebug: ForcedFeatureDebug, private val stRC: RemoteConfigSupertextBackend, val frRC: RemoteConfigFirebase, private val items: ArrayList<FeatureItemDebugView>) : ArrayAdapter<FeatureItemDebugView>(context, R.layout.list_view_item_feature, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // A fresh row is inflated on every call and convertView is not reused, so each row
            // gets new listeners bound to its current item.
            val rowView = inflater.inflate(R.layout.list_view_item_feature, parent, false)
            val currentItem = items[position]

            val debugFeatureCheckbox = rowView.findViewById(R.id.checkbox_debug_feature) as CheckBox
            val debugFeatureJsonEdit = rowView.findViewById(R.id.debug_feature_json_edit) as Button
            val debugFeatureToggle = rowView.findViewById(R.id.debug_feature_toggler) as ToggleButton

            val currentFeatureName = currentItem.key
            // Whether an override exists sets the checkbox state and, for each source, which label
            // and controls show.
            val isFeatureForced = featureDebug.isFeatureForced(currentFeatureName)

            debugFeatureCheckbox.isChecked = isFeatureForced

            // A source other than these four leaves the row with its layout defaults and only the
            // listeners set.
            when (currentItem.source) {
                "ST" -> {
                    val forcedValue: Boolean = featureDebug.isForcedEnabled(currentFeatureName)
                    val hasServerProvidedAnyValue = stRC.serverFeatures.containsKey(currentFeatureName)
                    val isFeatureCurrentlyEnabled = stRC.isFeatureEnabled(featureDebug, currentFeatureName)
                    val aValue = if (isFeatureCurrentlyEnabled) "true" else "false"

                    // The on/off toggle only shows and accepts input while the flag is forced, and
                    // its checked state mirrors the forced value.
                    debugFeatureToggle.visibility = if (isFeatureForced) View.VISIBLE else View.GONE
                    debugFeatureToggle.isChecked = forcedValue
                    debugFeatureToggle.isEnabled = isFeatureForced
                    debugFeatureJsonEdit.visibility = View.GONE
                    // Branch order matters: a forced value wins over a server value, which wins
                    // over the default. For example, a flag forced to false while the server sends
                    // true is labelled FORCED TO false.
                    when {
                        isFeatureForced -> {
                            val textSuffix = "[FORCED TO ${forcedValue}]\n[Source: Supertext backend]"
                            debugFeatureCheckbox.text = "$currentFeatureName\n$textSuffix"
                        }
                        hasServerProvidedAnyValue -> {
                            val textSuffix = "[Server provided value: ${aValue}]\n[Source: Supertext backend]"
                            debugFeatureCheckbox.text = "$currentFeatureName\n$textSuffix"
                        }
                        else -> {
                            val textSuffix = "[No server value, default to: ${aValue}]\n[Source: Supertext backend]"
                            debugFeatureCheckbox.text = "$currentFeatureName\n$textSuffix"
                        }
                    }
                }
                "FR" -> {
                    // FR keys come from the string values map but are displayed through
                    // getLongValue.
                    val forcedValue = featureDebug.getForcedLong(currentFeatureName)
                    val isFeatureCurrentlyEnabled: String = frRC.getLongValue(currentFeatureName).toString()
                    // For the Firebase sources the edit button, not the toggle, is shown while the
                    // flag is forced.
                    debugFeatureJsonEdit.visibility = if (isFeatureForced) View.VISIBLE else View.GONE
                    debugFeatureToggle.visibility = View.GONE
                    when {
                        isFeatureForced -> {
                            val textSuffix = "[FORCED TO ${forcedValue}]\n[Source: Firebase]"
                            debugFeatureCheckbox.text = "$currentFeatureName\n$textSuffix"
                        }
                        else -> {
                            val textSuffix = "[Server provided value: ${isFeatureCurrentlyEnabled}]\n[Source: Firebase]"
                            debugFeatureCheckbox.text = "$currentFeatureName\n$textSuffix"
                        }
                    }
                }
                "FRBOOL" -> {
                    // The forced boolean is true only when the stored string is exactly 1, so any
                    // other string, such as true, reads as false.
                    val forcedValue = try {
                        featureDebug.getForcedString(currentFeatureName) == "1"
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        false
                    }
                    val isFeatureCurrentlyEnabled: String = frRC.getBooleanValue(currentFeatureName).toString()
                    debugFeatureJsonEdit.visibility = if (isFeatureForced) View.VISIBLE else View.GONE
                    debugFeatureToggle.visibility = View.GONE
                    when {
                        isFeatureForced -> {
                            val textSuffix = "[FORCED TO ${forcedValue}]\n[Source: Firebase]"
                            debugFeatureCheckbox.text = "$currentFeatureName\n$textSuffix"
                        }
                        else -> {
                            val textSuffix = "[Server provided value: ${isFeatureCurrentlyEnabled}]\n[Source: Firebase]"
                            debugFeatureCheckbox.text = "$currentFeatureName\n$textSuffix"
                        }
                    }
                }
                "FRJSON" -> {
                    var forcedValue: String = featureDebug.getForcedString(currentFeatureName)
                    // Parses only to check validity. On failure the displayed value gains a
                    // prefix, so {a shows as INVALID JSON: {a, while the stored override is left
                    // unchanged.
                    try {
                        JSONObject(featureDebug.getForcedString(currentFeatureName))
                    } catch (jsonExp: JSONException) {
                        jsonExp.printStackTrace()
                        forcedValue = "INVALID JSON: $forcedValue"
                    }
                    val isFeatureCurrentlyEnabled: String = frRC.getJsonValue(currentFeatureName).toString()
                    debugFeatureJsonEdit.visibility = if (isFeatureForced) View.VISIBLE else View.GONE
                    debugFeatureToggle.visibility = View.GONE
                    when {
                        isFeatureForced -> {
                            val textSuffix = "[FORCED TO ${forcedValue}]\n[Source: FirebaseJSON]"
                            debugFeatureCheckbox.text = "$currentFeatureName\n$textSuffix"
                        }
                        else -> {
                            val textSuffix = "[Server provided value: ${isFeatureCurrentlyEnabled}]\n[Source: FirebaseJSON]"
                            debugFeatureCheckbox.text = "$currentFeatureName\n$textSuffix"
                        }
                    }
                }
            }

            // Both checkbox and toggle changes go to a FeatureCheckedChangeListener for this row's
            // item.
            debugFeatureCheckbox.setOnCheckedChangeListener(FeatureCheckedChangeListener(this, currentItem))
            // The click listener casts the adapter's context to this activity, so the adapter must
            // be built with this activity as its context, as onCreate does.
            debugFeatureJsonEdit.setOnClickListener(DebugDialogClickListener(0, context as DebugAppFeaturesActivity, currentItem, this))
            debugFeatureJsonEdit.setOnLongClickListener(FeatureJsonLongClickListener(currentItem, this))
            debugFeatureToggle.setOnCheckedChangeListener(FeatureCheckedChangeListener(currentItem, this))
            return rowView
        }

        override fun getItemId(position: Int): Long {
            // IDs are list positions, so they shift whenever the filter changes the list.
            return position.toLong()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the adapter is built, since the adapter takes featureDebug!!.
        featureDebug = ForcedFeatureDebug(applicationContext)
        val applicationVersionName = BuildValues.buildName

        viewBinding.version.visibility = View.VISIBLE

        // The list and its filter stay hidden until the code is accepted (ClickActionRouter 9).
        viewBinding.featuresContainer.visibility = View.GONE

        viewBinding.featureSearch.requestFocus()

        viewBinding.buttonReturn.setOnClickListener(ClickActionRouter(this, 9))

        // The Supertext driven feature flags are here
        val flattenedFeatureItems = ArrayList<FeatureItemDebugView>()

        // Supertext driven feature flags
        val supertextBackend = featureGate.value.remoteConfigSupertextBackend
        // Items are added in a fixed order, which is the order shown: backend flags, then Firebase
        // string-keyed flags, then JSON flags, then boolean flags.
        for (feature in supertextBackend.supportedFeatures) {
            flattenedFeatureItems.add(FeatureItemDebugView("ST", feature.name))
        }

        // Firebase's feature flags are here
        val firebaseConfig = featureGate.value.remoteConfig
        // Only the keys are used here, because each value is read again when its row is drawn.
        val firebaseValues = firebaseConfig.stringValues
        // longs
        for ((key, _) in firebaseValues) {
            flattenedFeatureItems.add(FeatureItemDebugView("FR", key))
        }
        val firebaseJsonValues = firebaseConfig.jsonValues
        // JSONS
        for ((key, _) in firebaseJsonValues) {
            flattenedFeatureItems.add(FeatureItemDebugView("FRJSON", key))
        }
        // booleans
        val firebaseBooleanValues = firebaseConfig.booleanValues
        for ((key, _) in firebaseBooleanValues) {
            flattenedFeatureItems.add(FeatureItemDebugView("FRBOOL", key))
        }

        viewBinding.allFeatureSearch.adapter = AppFeatureListAdapter(this, featureDebug!!, supertextBackend, firebaseConfig, flattenedFeatureItems)

        viewBinding.filter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Matching is a case-insensitive substring test on trimmed text. An empty term matches
            // every key, so clearing the filter shows the full list again; typing " CHAT " keeps
            // any key containing chat in any case.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val newList = ArrayList<FeatureItemDebugView>()
                for (item in flattenedFeatureItems) {
                    val phraseToSearch = item.key.trim().lowercase()
                    val searchTerm = s.toString().trim().lowercase()
                    if (phraseToSearch.contains(searchTerm)) {
                        newList.add(item)
                    }
                }
                // A new adapter is set on each keystroke, so the list is redrawn from the top with
                // only the filtered items.
                viewBinding.allFeatureSearch.adapter = AppFeatureListAdapter(this@DebugAppFeaturesActivity, featureDebug!!, supertextBackend, firebaseConfig, newList)
            }
        })
    }
}
