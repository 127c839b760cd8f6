/*
 * Builds a tabbed QR screen whose pages come from a subclass-supplied map keyed by page position,
 * and wires it to a view model shared with the host activity. The pager reports each selected
 * page's entry back to the view model, while view-model events switch tabs, show dialogs or open a
 * link. The toolbar becomes the activity's action bar, with a close icon that triggers back
 * navigation.
 */
package se.elvivel.android.ui.qr.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import by.kirich1409.viewbindingdelegate.viewBinding

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import se.mitarix.utils.DialogActionListener
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.QrFragmentBinding
import se.elvivel.android.ui.appsettings.ActionDialogClickListener
import se.elvivel.android.ui.chatcreation.DialogDismissListener
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.util.extensions.openLink

abstract class QRFragment : BaseFragment(R.layout.qr_fragment) {

    /**
     * Keys are used as pager positions and looked up with getValue, so they must run from 0 to
     * size minus one; a gap throws NoSuchElementException.
     */
    abstract val fragmentsMap: Map<Int, QrFragments>

    val viewBinding: QrFragmentBinding by viewBinding(QrFragmentBinding::bind)

    // Shared with the hosting activity
    val viewModel: QRViewModel by sharedViewModel()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once, so the adapter and the page listener look up the same map instance.
        val map = fragmentsMap
        viewBinding.mainViewpager.adapter = ViewPagerAdapter(map)
        viewBinding.mainViewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            // A listener added after the adapter is set is not called for the starting page, so
            // qrFragments changes only when another page is selected.
            override fun onPageSelected(position: Int) {
                viewModel.qrFragments = map[position]
            }
        })
        viewBinding.tabLayout.setupWithViewPager(viewBinding.mainViewpager)
        (activity as AppCompatActivity).setSupportActionBar(viewBinding.toolbar.toolbarView)
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }
        viewBinding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        viewModel.selectQrCodeTabLiveData.observe(viewLifecycleOwner, EventObserver<Boolean> {
            // Jumps to the second page, so the map needs a key of 1.
            viewBinding.mainViewpager.currentItem = 1
        })

        // Offers a confirm and a cancel button; the title is a string resource resolved here.
        viewModel.closeConfirmDialogLiveData.observe(viewLifecycleOwner, EventObserver<QRViewModel.DialogData> {
            val title = getString(it.title)
            context?.let { context ->
                AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(it.subtitle)
                    .setPositiveButton(
                        android.R.string.yes,
                        ActionDialogClickListener(this, 6)
                    )
                    .setNegativeButton(
                        android.R.string.cancel,
                        DialogActionListener(20)
                    )
                    .show()
            }
        })
        // Offers a single OK button and also reacts when the dialog is dismissed.
        viewModel.dialogLiveData.observe(viewLifecycleOwner, EventObserver<QRViewModel.DialogData> {
            val title = getString(it.title)
            context?.let { context ->
                AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(it.subtitle)
                    .setPositiveButton(
                        android.R.string.ok,
                        DialogActionListener(21)
                    )
                    .setOnDismissListener(
                        DialogDismissListener(this, 2)
                    )
                    .show()
            }
        })

        viewModel.easyJoinEventLiveData.observe(viewLifecycleOwner, EventObserver<String> {
            // The event's string is passed to openLink unchanged.
            openLink(it)
        })


    }

    @SuppressLint
    inner class ViewPagerAdapter(private val fragmentsMap: Map<Int, QrFragments>) :
        FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Returns the fragment instance stored in the map; the adapter requests it only when the
         * child fragment manager has no fragment for that position.
         */
        override fun getItem(position: Int) =
            fragmentsMap.getValue(position).fragment

        override fun getCount() = fragmentsMap.size

        /**
         * Used by the tab layout to label each tab.
         */
        override fun getPageTitle(position: Int) =
            getString(fragmentsMap.getValue(position).tabName)

    }

    /**
     * tabName is a string resource ID.
     */
    data class QrFragments(
        @StringRes val tabName: Int,
        val fragment: BaseFragment,
        val confirmExit: Boolean
    )

}
