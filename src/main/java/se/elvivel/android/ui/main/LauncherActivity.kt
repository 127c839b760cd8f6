/*
 * Entry activity that applies the saved theme, installs the splash screen, logs app-open
 * statistics, then starts exactly one next screen and finishes itself. Login state, the stored
 * nickname and flags kept in AppSP decide both which events are logged and which activity opens.
 * The companion builds TaskStackBuilder stacks ending in MainActivity, with extras naming the
 * chat, chat creation options, channel post or marketing chat to open. Callers launch the returned
 * builder themselves.
 */
package se.elvivel.android.ui.main

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.AppSP
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.marketing.MarketingChatType
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.appsettings.ThemeHelper
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.intro.SlidesActivity
import se.elvivel.android.ui.intro.UserDataFormActivity
import se.elvivel.android.ui.onboarding.OnboardingActivity
import se.elvivel.librarycurrentuser.CurrentUser

class LauncherActivity : AppCompatActivity() {

    private val currentUser: CurrentUser by KoinJavaComponent.inject(CurrentUser::class.java)
    private val statsModule: StatsModule by KoinJavaComponent.inject(StatsModule::class.java)
    private val themeHelper: ThemeHelper by KoinJavaComponent.inject(ThemeHelper::class.java)
    private val appSp: AppSP by KoinJavaComponent.inject(AppSP::class.java)
    private val playServicesUtility: PlayServicesUtility by KoinJavaComponent.inject(PlayServicesUtility::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeHelper.applySavedTheme()

        val splashScreen = installSplashScreen()
        splashScreen.setKeepOnScreenCondition(SplashKeepOnScreenCondition())

        val stats = statsModule
        val user = currentUser
        // The first pair of events splits on login alone: a logged-in user logs open_app_ftl and
        // anyone else logs open_app_user. The block below then logs one more event for the same
        // open.
        if (user.isLogin()) {
            stats.logEvent("open_app_ftl", null)
        } else {
            stats.logEvent("open_app_user", null)
        }
        if (user.isLogin()) {
            stats.logEvent("open_app_loggedin", null)
            // Consume the pending invitation flag
            if (appSp.getBoolean("pending_invitation_displayed", false)) {
                appSp.putBoolean("pending_invitation_displayed", false)
                stats.logEvent("chat_pending_reminder_openapp", null)
            }
        } else if (appSp.getBoolean("first_time_openapp", true)) {
            stats.logEvent("open_app_notloggedin_firsttime", null)
            appSp.putBoolean("first_time_openapp", false)
        } else {
            stats.logEvent("open_app_notloggedin", null)
        }
        // Missing Play services are reported only on the first check
        if (!appSp.getBoolean("NO_PLAY_CHECKED", false) && !playServicesUtility.isPlayServicesAvailable) {
            stats.logEvent("play_services_not_available", null)
        }
        // Written on every open, whether or not Play services were found, so the check above logs
        // at most once while this flag stays stored.
        appSp.putBoolean("NO_PLAY_CHECKED", true)

        // Route to onboarding, the user data form, the main screen or the intro slides
        if (currentUser.nickname.isBlank() && currentUser.isLogin()) {
            if (!currentUser.isLogin() && appSp.getInt(1, "pin_login_step") != 1) {
                OnboardingActivity.start(this, false)
            } else {
                UserDataFormActivity.start(this)
            }
        } else
            if (currentUser.isLogin()) {
            val intent = Intent(this, MainActivity::class.java)
            // NEW_TASK with TASK_ON_HOME starts MainActivity in a task whose back navigation
            // returns to the home screen rather than to an earlier task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
            startActivity(intent)
        } else {
            // The user is logged out here, so onboarding starts unless pin_login_step reads 1, in
            // which case the intro slides open.
            if (!currentUser.isLogin() && appSp.getInt(1, "pin_login_step") != 1) {
                OnboardingActivity.start(this, false)
            } else {
                startActivity(Intent(this, SlidesActivity::class.java))
            }
        }
        // Every branch starts one screen, and finishing here keeps the launcher out of the back
        // stack.
        finish()
    }

    companion object {
        /**
         * The last intent opens MainActivity with the options under create_chat_options.
         * addParentStack first adds the parents declared for MainActivity, so back navigation
         * leads through them.
         */
        fun createChatStack(
            context: AppCompatActivity,
            options: ChatCreationOptions
        ): TaskStackBuilder {
            return Intent(context, MainActivity::class.java).run {
                putExtra("create_chat_options", options)
                TaskStackBuilder.create(context).apply {
                    addParentStack(MainActivity::class.java)
                    // Inside apply, flags resolves to the Intent from run, not to the builder.
                    // NEW_TASK and CLEAR_TASK are therefore set on the intent before it is added,
                    // and launching the stack clears the existing task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    addNextIntent(this@run)
                }
            }
        }

        /**
         * Creates a task stack with an [Intent] to [MainActivity] whose extras
         * tell which chat, chat reminder or channel post to open.
         *
         * @param context used to build the intent and the task stack
         * @param chatId chat to open
         * @param viewAction sets [Intent.ACTION_VIEW] on the intent
         * @param chatReminderId chat to open a reminder for
         * @param channelData channel and optional post to open
         */
        fun openChatStack(
            context: Context,
            chatId: ChatID?,
            viewAction: Boolean = false,
            chatReminderId: ChatID? = null,
            channelData: Message.ChannelData? = null
        ): TaskStackBuilder {
            return Intent(context, MainActivity::class.java).let { intent ->
                if (chatId?.isValid == true) {
                    intent.putExtra("open_chat_id", chatId.value)
                }
                // The lambda parameter shadows chatId, so this puts the reminder ID under
                // open_chat_reminder.
                chatReminderId?.also { chatId ->
                    intent.putExtra("open_chat_reminder", chatId.value)
                }
                channelData?.also { channelData ->
                    intent.putExtra("channel_id", channelData.channelId)
                    // post_id is added only when the channel data carries a post; channel_id is
                    // added whenever channelData is present.
                    channelData.postId?.also { postId ->
                        intent.putExtra("post_id", postId)
                    }
                }
                if (viewAction) {
                    intent.action = Intent.ACTION_VIEW
                }
                TaskStackBuilder.create(context).apply {
                    addParentStack(MainActivity::class.java)
                    // As in createChatStack, the flags are set before addNextIntent, so the
                    // launched stack replaces any existing task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    addNextIntent(intent)
                }
            }

        }

        /**
         * Unlike the other builders, this one sets no task flags. The intent carries
         * opening_source 10 and the type's tag under marketing_chat_tag.
         */
        fun marketingChatStack(context: Context, marketingChatType: MarketingChatType): TaskStackBuilder {
            return Intent(context, MainActivity::class.java).let { intent ->
                intent.putExtra("opening_source", 10)
                intent.putExtra("marketing_chat_tag", marketingChatType.tag)
                TaskStackBuilder.create(context).apply {
                    addParentStack(MainActivity::class.java)
                    addNextIntent(intent)
                }
            }
        }
    }
}
