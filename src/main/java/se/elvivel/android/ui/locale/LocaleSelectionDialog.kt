/*
 * Builds a language picker dialog by inflating a layout with a title and a vertical list backed by
 * LocaleSelectionAdapter. The init block attaches that view, adds a cancel button and creates the
 * dialog. Picking a row cancels the dialog first and then calls onLocaleSelected with the chosen
 * SupportedLocale.
 */
package se.elvivel.android.ui.locale

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import se.mitarix.utils.DialogActionListener
import se.elvivel.android.R
import se.elvivel.android.app.SupportedLocale

class LocaleSelectionDialog(context: FragmentActivity, locale: Locale, locales: List<SupportedLocale>, onLocaleSelected: (SupportedLocale) -> Unit) : AlertDialog.Builder(context) {
    /**
     * The lambda reads dialog only on a row click, which comes after init has assigned it.
     */
    private val adapter = LocaleSelectionAdapter(locale, locales) {
        dialog.cancel()
        onLocaleSelected(it)
    }
    /**
     * Must be declared after adapter, because property initializers run in declaration order and
     * this one hands adapter to the RecyclerView.
     */
    private val view: View = context.layoutInflater.inflate(R.layout.locale_selection_dialog, null).apply {
        val titleTextView: TextView = findViewById(R.id.title)
        titleTextView.setText(R.string.choose_language)

        val recyclerView : RecyclerView = findViewById(R.id.locale_list)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    lateinit var dialog: AlertDialog

    init {
        setView(view)
        setNegativeButton(android.R.string.cancel, DialogActionListener(5)) // 5 cancels the dialog
        dialog = create()
    }

}
