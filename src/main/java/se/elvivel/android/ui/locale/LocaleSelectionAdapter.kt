/*
 * Shows supported locales in a RecyclerView, with one row per entry of locales in list order. Each
 * bound row gets the locale's display name with its first character title-cased and the language's
 * name in that same language, plus languageLocalName when present. A row also shows a check icon
 * when its locale equals selectedLocale and has a click handler that passes the row's
 * SupportedLocale to onLocaleSelected.
 */
package se.elvivel.android.ui.locale

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import se.elvivel.android.R
import se.elvivel.android.app.SupportedLocale
import se.elvivel.android.app.localeDisplayName
import se.elvivel.android.util.extensions.isNotNullOrBlank

internal class LocaleSelectionAdapter(
    private val selectedLocale: Locale,
    private val locales: List<SupportedLocale>,
    private val onLocaleSelected: (SupportedLocale) -> Unit
) : RecyclerView.Adapter<LocaleSelectionAdapter.LocaleItemViewHolder>() {

    internal class LocaleItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout = itemView.findViewById(R.id.container)
        val languageNameLocal: TextView = itemView.findViewById(R.id.language_name_local)
        val languageNameInternational: TextView = itemView.findViewById(R.id.language_name_international)
        val selectedIcon: ImageView = itemView.findViewById(R.id.selected)
    }

    override fun getItemCount(): Int = locales.size

    override fun onBindViewHolder(holder: LocaleItemViewHolder, position: Int) {
        val supportedLocale = locales[position]
        val locale = supportedLocale.locale

        holder.apply {
            // Only the first character changes, and only if it is lowercase; it is title-cased
            // with the device's default locale, so a name starting "s" starts "S" and any other
            // first character stays as it is.
            languageNameLocal.text = supportedLocale.localeDisplayName.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            }

            // getDisplayLanguage(locale) names the language in that language itself; " - " and
            // languageLocalName are appended only when languageLocalName is neither null nor
            // blank.
            languageNameInternational.text = if (supportedLocale.languageLocalName.isNotNullOrBlank()) {
                "${locale.getDisplayLanguage(locale)} - ${supportedLocale.languageLocalName}"
            } else {
                locale.getDisplayLanguage(locale)
            }

            // Set on every bind, so a recycled row never keeps an icon from its previous position;
            // the match uses Locale equality against selectedLocale.
            selectedIcon.isVisible = locale == selectedLocale
            // The listener is replaced on each bind, so a recycled row reports the entry it
            // currently shows.
            container.setOnClickListener {
                onLocaleSelected(supportedLocale)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LocaleItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.locale_selection_list_item,
                parent,
                false
            )
        )
}
