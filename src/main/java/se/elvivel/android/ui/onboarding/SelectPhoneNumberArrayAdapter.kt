/*
 * Lists SIM phone numbers for selection, backed by the phones list rather than the ArrayAdapter's
 * own storage. Count and items come straight from that list. Each row shows the number and the
 * operator, and recycled row views are reused through a holder kept in the view's tag.
 */
package se.elvivel.android.ui.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import se.elvivel.android.R
import se.elvivel.android.util.SimCardModule

class SelectPhoneNumberArrayAdapter(context: OnboardingActivity,
                                    val phones: List<SimCardModule.PhoneNumberFromSIM>)
  : ArrayAdapter<Any>(context, R.layout.item_select_phone_number) {

  class ViewHolder(view: View) {
    val phoneNumber: TextView = view.findViewById(R.id.phoneNumber)
    val simData: TextView = view.findViewById(R.id.simData)
  }

  override fun getCount(): Int {
    return phones.size
  }

  override fun getItem(position: Int): Any? {
    return phones[position]
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val sim = getItem(position) as SimCardModule.PhoneNumberFromSIM
    var view = convertView
    lateinit var viewHolder: ViewHolder
    if (view == null) {
      // With a null root, the attach flag is ignored and the root's layout params are not applied.
      view = LayoutInflater.from(context).inflate(R.layout.item_select_phone_number, null, true)
      viewHolder = ViewHolder(view)
      view.tag = viewHolder
    } else {
      viewHolder = view.tag as ViewHolder
    }

    viewHolder.phoneNumber.text = sim.phoneNumber
    viewHolder.simData.text = sim.phoneOperator

    return view
  }
}
