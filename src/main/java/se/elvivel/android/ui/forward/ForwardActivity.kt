/*
 * Shows a searchable, selectable list of forward targets for the messages passed in the intent,
 * and returns RESULT_OK once forwarding succeeds. onCreate reads the message list, wires the
 * adapter and buttons, hands the messages to ForwardViewModel, calls init with the current
 * contacts-permission state, and then subscribeObservables maps each LiveData onto the views. Row
 * taps go to toggleAction, the fab to finalizeActionsExecution, and typed search text to
 * filterAllContacts. The view model asks for READ_CONTACTS through permissionRequest, and the
 * answer returns through onRequestPermissionsResult into permissionGroup.
 */
package se.elvivel.android.ui.forward

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityForwardBinding
import se.elvivel.android.domain.message.Message
import se.elvivel.android.permission.PermissionGroup
import se.elvivel.android.permission.PermissionRequestListener
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.CleanToolbar

class ForwardActivity: BaseActivity(R.layout.activity_forward) {

    val viewModel: ForwardViewModel by viewModel()
    val viewBinding: ActivityForwardBinding by viewBinding(ActivityForwardBinding::bind)

    lateinit var adapter: ForwardAdapter
    private lateinit var searchView: SearchView

    /**
     * Created on first use by either show or dismiss; it is not cancelable, so the user cannot
     * close it while sendingProgress is true.
     */
    val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setMessage(getString(R.string.forward_progress))
            setCancelable(false)
        }
    }

    /**
     * Receives this activity and requestCode 10; results are handed back to it in
     * onRequestPermissionsResult.
     */
    val permissionGroup = PermissionGroup(
        activity = this,
        requestCode = 10,
        permissions = listOf(
            Manifest.permission.READ_CONTACTS
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the list that start stores under ARG_MESSAGE.
        val listMessage = (intent.getSerializableExtra(ARG_MESSAGE) as ArrayList<Message>)
        setContentView(R.layout.activity_forward)
        // This button is shown only while emptyState is true, and it just closes the screen.
        viewBinding.button.setOnClickListener {
            finish()
        }
        adapter = ForwardAdapter {
            viewModel.toggleAction(it)
        }
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.adapter = adapter
        viewBinding.fab.setOnClickListener {
            viewModel.finalizeActionsExecution()
        }

        val toolbar: CleanToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar.toolbarView)
        supportActionBar?.apply {
            show()
            setDisplayShowTitleEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setTitle(R.string.forward_select)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }

        // messages is assigned before init runs, and init learns whether READ_CONTACTS is already
        // granted; LiveData still delivers current values to the observers attached afterwards.
        viewModel.messages = listMessage
        viewModel.init(permissionGroup.isGranted())
        subscribeObservables()
    }

    private fun subscribeObservables() {
        // Each emission launches a request; a permanent denial reaches neither view model
        // callback.
        viewModel.permissionRequest.observe(this) {
            permissionGroup.request(object: PermissionRequestListener {

                override fun onGranted() {
                    viewModel.onContactPermissionGranted()
                }

                override fun onDenied() {
                    viewModel.onContactPermissionDenied()
                }

                override fun onPermanentlyDenied() { /* do nothing */ }
            })
        }
        viewModel.sendingProgress.observe(this) { isLoading ->
            if (isLoading) progressDialog.show() else progressDialog.dismiss()
        }
        viewModel.forwardListItems.observe(this) {
            adapter.differ.submitList(it)
        }
        viewModel.sendButtonEnabled.observe(this) {
            viewBinding.fab.isEnabled = it
        }
        viewModel.errorMessage.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
        // RESULT_OK goes back to the activity that used start, which launched this screen with
        // request code 120.
        viewModel.successEvent.observe(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        // A second observer on sendButtonEnabled: together with the one above, it hides the fab
        // whenever the fab is disabled.
        viewModel.sendButtonEnabled.observe(this) {
            viewBinding.fab.isVisible = it
        }
        viewModel.emptyState.observe(this) {
            viewBinding.button.isVisible = it
        }
        // Paired with the observer above, exactly one of the close button and the list is visible
        // for each emptyState value.
        viewModel.emptyState.observe(this) {
            viewBinding.recyclerView.isVisible = !it
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.forward_activity_search, menu)
        val searchItem = menu.findItem(R.id.search)
        searchView = searchItem.actionView as SearchView
        searchView.setQueryHint(getString(R.string.forward_search_hint))
        searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            // Submitting collapses the search field; returning false leaves the default submit
            // handling to SearchView.
            override fun onQueryTextSubmit(query: String): Boolean {
                if (!searchView.isIconified) {
                    searchView.setIconified(true)
                }
                searchItem.collapseActionView()
                return false
            }

            // Every change, including clearing the text, refilters the list; true marks the change
            // as handled.
            override fun onQueryTextChange(string: String): Boolean {
                viewModel.filterAllContacts(string)
                return true
            }
        })
        return true
    }

    /**
     * Up, shown with the close icon, goes through onBackPressed, so an open search is collapsed
     * before the screen closes.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        if (searchView.isIconified) {
            super.onBackPressed()
        } else {
            // Leave search mode instead of closing the screen
            searchView.onActionViewCollapsed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // PermissionGroup sees the result before the base class does.
        permissionGroup.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {

        private const val ARG_MESSAGE = "message"

        /**
         * The messages travel as a Serializable extra, so each element must be serializable.
         */
        fun start(activity: Activity, messages: ArrayList<Message>) {
            val intent = Intent(activity, ForwardActivity::class.java)
            intent.putExtra(ARG_MESSAGE, messages)
            activity.startActivityForResult(intent, 120)
        }
    }
}
