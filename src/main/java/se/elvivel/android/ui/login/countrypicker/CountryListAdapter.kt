/*
 * Shows a list of SelectableCountry items in a RecyclerView using country_picker_row rows, each
 * with a flag, the countryId in two text views and a plus-prefixed dial code. onCreateViewHolder
 * inflates a row, and ViewHolder looks up its views once. onBindViewHolder fills those views for
 * each position and sends a row tap to the CountryItemClickListener given at construction.
 */
package se.elvivel.android.ui.login.countrypicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.util.CountryFlagMap

class CountryListAdapter(
    var countryArray: List<SelectableCountry>,
    private val clickListener: CountryItemClickListener
) : RecyclerView.Adapter<CountryListAdapter.ViewHolder>() {

    interface CountryItemClickListener {
        fun onCountryClicked(country: SelectableCountry)
    }

    /**
     * The count is read from countryArray on every call, so a caller can refill the same list in
     * place and then call a notify method.
     */
    override fun getItemCount() = countryArray.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val country = countryArray[position]
        val flag = CountryFlagMap.flagFor(country.country.countryIsoCode)
        holder.flag.text = flag
        holder.name.text = country.country.countryId
        holder.subtitle.text = country.country.countryId
        holder.dialCode.text = "+" + country.country.phoneCountryCode
        // A new listener is set on each bind because holders are recycled and would otherwise keep
        // the previous position's country.
        holder.row.setOnClickListener {
            clickListener.onCountryClicked(country)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // With attachToRoot set to false, the RecyclerView attaches the row itself, while parent
        // still supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.country_picker_row, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flag: TextView = view.findViewById(R.id.country_picker_flag)
        val name: TextView = view.findViewById(R.id.country_picker_country_name)
        val subtitle: TextView = view.findViewById(R.id.country_picker_country_subtitle)
        val dialCode: TextView = view.findViewById(R.id.country_picker_dial_code)
        val row: RelativeLayout = view.findViewById(R.id.text_search_field_row)
    }
}
