/*
 * Shows one chat message in a read mode with adjustable text size. start puts the message id into
 * the intent, and onCreate passes it to ReadModeViewModel.init and binds each of the view model's
 * event streams to one view. The two font menu items call the view model, which saves and
 * republishes the size; the fontSize observer then applies it to the message text. The up arrow
 * closes the screen.
 */
package se.elvivel.android.ui.chatview.readmode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityReadmodeBinding
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.readmode.ReadModeViewModel.Companion.ARG_MESSAGEID
import se.elvivel.android.ui.common.BaseActivity

class ReadModeActivity : BaseActivity(R.layout.activity_readmode) {

  private val viewModel by viewModel<ReadModeViewModel>()
  private val viewBinding by viewBinding(ActivityReadmodeBinding::bind)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without extras, init is never called and every view keeps its layout default.
    intent.extras?.let {
      viewModel.init(it.getLong(ARG_MESSAGEID))
    }

    with(viewModel) {
      title.observe(this@ReadModeActivity, EventObserver { viewBinding.titleView.text = it })
      // A user with an image arrives here and its full URL is loaded; any other user arrives
      // through lettersAvatarUser and gets a letters avatar.
      imageAvatarUser.observe(this@ReadModeActivity, EventObserver { viewBinding.avatar.loadAvatarByChatType(
        this@ReadModeActivity,
        0,
        it.image?.getFullUrl()!!
      ) })
      lettersAvatarUser.observe(this@ReadModeActivity, EventObserver { viewBinding.avatar.setLettersAvatarData(it.userId, it.chatNickname) })
      // TextView.textSize is in sp, so a stored 16 shows the message text at 16sp. Only the title
      // view is resized; name and time keep their sizes.
      fontSize.observe(this@ReadModeActivity, EventObserver { viewBinding.titleView.textSize = it })
      userName.observe(this@ReadModeActivity, EventObserver { viewBinding.userNameView.text = it })
      time.observe(this@ReadModeActivity, EventObserver {
        viewBinding.timeView.text = it.formatRelativeDateTime(this@ReadModeActivity)
      })
    }

    // The toolbar must be the support action bar before supportActionBar below is non-null and can
    // be configured.
    setSupportActionBar(viewBinding.toolbar)

    supportActionBar?.apply {
      setDisplayShowHomeEnabled(true)
      setDisplayHomeAsUpEnabled(true)
      setHomeButtonEnabled(true)
      setDisplayShowTitleEnabled(true)
      // The title is cleared so the toolbar shows no label even though title display is enabled.
      title = ""
      setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark)
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // menu_readmode supplies the fontMinus and fontPlus items handled in onOptionsItemSelected.
    menuInflater.inflate(R.menu.menu_readmode, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> finish()
      R.id.fontMinus -> viewModel.removeFont()
      R.id.fontPlus -> viewModel.addFont()
    }

    // True is returned for every item, including ones not matched above, so none is passed on to
    // super.
    return true
  }

  companion object {

    fun start(activity: Activity, message: Message) {
      activity.startActivity(Intent(activity, ReadModeActivity::class.java).apply {
        // The id goes under ARG_MESSAGEID, the same key onCreate reads back with getLong.
        putExtra(ARG_MESSAGEID, message.messageIds.id)
      })
    }
  }
}
