/*
 * Adapts many unrelated library callback interfaces onto one class, picking behaviour from id and
 * casting target to whatever the chosen branch needs. Each interface method either ignores id or
 * switches on it, so the id and target type given at construction must match a branch, or the cast
 * throws ClassCastException. The object keeps no state beyond its two constructor values. Its work
 * is done by mutating fields of the target or by calling into CameraX, Firebase in-app messaging,
 * Crashlytics, datatransport, ExoPlayer and Material components.
 */
package androidx.camera.camera2.internal.compat.workaround

import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Display
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.arch.core.util.Function
import androidx.camera.core.CameraX
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.utils.ContextUtil
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.core.internal.YuvToJpegProcessor
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.os.CancellationSignal
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.SpecialEffectsController

import com.google.android.datatransport.Event
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.Transport
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.extractor.BinarySearchSeeker
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.navigation.NavigationView
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.Logger
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId
import com.google.firebase.inappmessaging.CommonTypesProto
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay
import com.google.firebase.inappmessaging.internal.AnalyticsEventsManager
import com.google.firebase.inappmessaging.internal.CampaignCacheClient
import com.google.firebase.inappmessaging.internal.DataCollectionHelper
import com.google.firebase.inappmessaging.internal.DisplayCallbacksFactory
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl
import com.google.firebase.inappmessaging.internal.ImpressionStorageClient
import com.google.firebase.inappmessaging.internal.Logging
import com.google.firebase.inappmessaging.internal.MetricsLoggerClient
import com.google.firebase.inappmessaging.internal.ProgramaticContextualTriggers
import com.google.firebase.inappmessaging.internal.ProxyAnalyticsConnector
import com.google.firebase.inappmessaging.internal.RateLimitProto
import com.google.firebase.inappmessaging.internal.RateLimiterClient
import com.google.firebase.inappmessaging.internal.Schedulers
import com.google.firebase.inappmessaging.internal.SharedPreferencesUtils
import com.google.firebase.inappmessaging.internal.TestDeviceHelper
import com.google.firebase.inappmessaging.internal.injection.modules.ProgrammaticContextualTriggerFlowableModule
import com.google.firebase.inappmessaging.internal.time.Clock
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.firebase.inappmessaging.model.RateLimit
import com.google.firebase.inappmessaging.model.TriggeredInAppMessage
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.perf.config.RemoteConfigManager
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop
import com.google.firebase.sessions.SessionEvent
import com.google.firebase.sessions.SessionEvents
import com.google.internal.firebase.inappmessaging.v1.CampaignProto
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse
import com.google.protobuf.Internal

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.MaybeEmitter
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

import java.io.File
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlin.text.Charsets

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.appsettings.MainAppSettingsFragment
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.misc.debug.DebugActivityV2

/**
 * Shared callback for many listener interfaces; [id] selects the behaviour
 * and [target] is the object it acts on.
 */
@Suppress("UNCHECKED_CAST")
class a_2(
	@JvmField
	val target: Any,
	@JvmField
	val id: Int,
) :
	CallbackToFutureAdapter.Resolver<Any?>, Function<Any?, Any?>,
	InputConnectionCompat.OnCommitContentListener,
	CancellationSignal.OnCancelListener, SynchronizationGuard.CriticalSection<Any?>, BinarySearchSeeker.SeekTimestampConverter,
	TrackSelectionUtil.AdaptiveTrackSelectionFactory, VideoFrameReleaseHelper.DisplayHelper.Listener,
	AccessibilityViewCommand, CanvasCompat.CanvasOperation, Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?>, Predicate<Any?>,
	io.reactivex.functions.Function<Any?, Any?>, FlowableOnSubscribe<Any?>, ProgramaticContextualTriggers.Listener,
	MetricsLoggerClient.EngagementMetricsLoggerInterface, SuccessContinuation<Any?, Any?>,
	Transformer<Any?, Any?>, ActivityResultCallback<Any?>, Consumer<Any?>, OnSuccessListener<Any?>,
	OnFailureListener, OnCompleteListener<Any?> {

	/**
	 * Stores the completer in surface.d while holding the monitor of surface.a, and returns a
	 * label that CallbackToFutureAdapter uses only as the future's description.
	 */
	private fun attachTerminationCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): String {
		val surface = target as DeferrableSurface
		synchronized(surface.a) {
			surface.d = completer as CallbackToFutureAdapter.Completer<Void>
		}
		return "DeferrableSurface-termination($surface)"
	}

	// A cached response stays valid until its expiration, or for a day after the cache file was written.
	override fun a(o: Any?): Boolean {
		val client = target as CampaignCacheClient
		val response = o as FetchEligibleCampaignsResponse
		// A non-zero value from R() decides validity on its own, so the file age is never checked
		// in that case; for example, expiration 1000 with now 999 is valid and with now 1000 is
		// not.
		val expiration = response.R()
		val now = client.c.a()
		val file = File(client.b.applicationContext.filesDir, "fiam_eligible_campaigns_cache_file")
		if (expiration != 0L) {
			return now < expiration
		}
		// With no expiration and no cache file on disk there is nothing to age the response
		// against, so it is accepted.
		if (!file.exists()) {
			return true
		}
		val lastModified = file.lastModified()
		// The file's modification time plus 86,400,000 ms is the cutoff: a file written at T stays
		// valid through T + 86,399,999 and is stale from T + 86,400,000.
		return now < TimeUnit.DAYS.toMillis(1L) + lastModified
	}

	/**
	 * Id 4 and id 23 have their own branches, and every other id falls to the session-event
	 * encoding branch, so a wrong id silently reaches that cast.
	 */
	override fun apply(t: Any?): Any? {
		return when (id) {
			4 -> {
				val context = target as Context
				val cameraX = t as CameraX
				// The provider in ProcessCameraProvider.f is updated in place and returned, so
				// callers get that same object back rather than a new one.
				val provider = ProcessCameraProvider.f
				provider.e = cameraX
				ContextUtil.a(context)
				provider
			}
			23 -> {
				val client = target as RateLimiterClient
				val limit = t as RateLimitProto.RateLimit
				// Returns the result of g on client.a.a(limit), passing a callback built from the
				// same client and limit.
				client.a.a(limit).g(com.google.firebase.inappmessaging.internal.b_2(4, client, limit))
			}
			else -> {
				val sessionEvent = t as SessionEvent
				val encoded = SessionEvents.b.b(sessionEvent)
				Log.d("EventGDTLogger", "Session Event: $encoded")
				// Logs the encoded event before returning its bytes, so every event sent through
				// this branch also appears in debug logs.
				encoded.toByteArray(Charsets.a)
			}
		}
	}

	override fun accept(value: Any?) {
		when (id) {
			0 -> {
				val messaging = target as FirebaseInAppMessaging
				val triggeredInAppMessage = value as TriggeredInAppMessage
				// If no display is registered on messaging.d, the triggered message is dropped
				// without any callback or log.
				val display: FirebaseInAppMessagingDisplay? = messaging.d
				if (display != null) {
					val inAppMessage: InAppMessage = triggeredInAppMessage.a
					val factory: DisplayCallbacksFactory = messaging.a
					val metricsLogger: MetricsLoggerClient = factory.f
					val triggeringEvent = triggeredInAppMessage.b
					val rateLimiter: RateLimiterClient = factory.d
					val rateLimit: RateLimit = factory.e
					val impressionStorage: ImpressionStorageClient = factory.a
					val clock: Clock = factory.b
					val schedulers: Schedulers = factory.c
					val dataCollection: DataCollectionHelper = factory.g
					// A fresh DisplayCallbacksImpl is built for each message from the factory's
					// shared collaborators plus this message and its triggering event, so
					// callbacks never carry state across messages.
					display.displayMessage(
						inAppMessage,
						DisplayCallbacksImpl(
							impressionStorage,
							clock,
							schedulers,
							rateLimiter,
							rateLimit,
							metricsLogger,
							dataCollection,
							inAppMessage,
							triggeringEvent
						)
					)
				}
			}
			// Completes the task source with the value; TaskCompletionSource.setResult throws if
			// the task has already been completed.
			1 -> {
				(target as TaskCompletionSource<Any?>).setResult(value)
			}
			2 -> {
				val manager = target as AnalyticsEventsManager
				val eligibleCampaigns = value as FetchEligibleCampaignsResponse
				// A HashSet collapses duplicate trigger names, so two campaigns both triggered by
				// the same event name contribute a single entry, and empty names are skipped.
				val hashSet = HashSet<String>()
				for (thickContent in eligibleCampaigns.S()) {
					val conditions =
						(thickContent as CampaignProto.ThickContent).V() as Internal.ProtobufList<CommonTypesProto.TriggeringCondition>
					for (triggeringCondition in conditions) {
						if (!TextUtils.isEmpty(triggeringCondition.P().Q())) {
							hashSet.add(triggeringCondition.P().Q())
						}
					}
				}
				// Going over 50 distinct names only produces a warning log in this branch.
				if (hashSet.size > 50) {
					Logging.b("Too many contextual triggers defined - limiting to 50")
				}
				Logging.a("Updating contextual triggers for the following analytics events: $hashSet")
				manager.c.a(hashSet)
			}
			3 -> {
				val helper = target as TestDeviceHelper
				val eligibleCampaignsResponse = value as FetchEligibleCampaignsResponse
				// Once helper.b is true the whole branch is skipped, so the device check stops for
				// later responses.
				if (!helper.b) {
					val preferences: SharedPreferencesUtils = helper.a
					// While helper.c is true each response increments helper.d, and on the fifth
					// one helper.c turns false and "fresh_install" is persisted as false, ending
					// the counting.
					if (helper.c) {
						helper.d++
						if (helper.d >= 5) {
							helper.c = false
							preferences.a("fresh_install", false)
						}
					}
					// Scans campaigns in order and stops at the first ThickContent whose S() is
					// true, persisting "test_device" as true and setting helper.b so later
					// responses are ignored.
					val thickContentIterator = eligibleCampaignsResponse.S().iterator()
					while (true) {
						if (!thickContentIterator.hasNext()) break
						if ((thickContentIterator.next() as CampaignProto.ThickContent).S()) {
							helper.b = true
							preferences.a("test_device", true)
							Logging.b("Setting this device as a test device")
							break
						}
					}
				}
			}
			else -> {
				// Only logs; payload cases other than vanilla and experimental produce no output.
				val content = target as CampaignProto.ThickContent
				val impressed = value as Boolean?
				if (content.T() == CampaignProto.ThickContent.PayloadCase.VANILLA_PAYLOAD) {
					Logging.b("Already impressed campaign " + content.W().R() + " ? : " + impressed)
				} else if (content.T() == CampaignProto.ThickContent.PayloadCase.EXPERIMENTAL_PAYLOAD) {
					Logging.b("Already impressed experiment " + content.R().R() + " ? : " + impressed)
				}
			}
		}
	}

	// Toggles the bottom sheet between collapsed and (half-)expanded.
	override fun b(view: View): Boolean {
		val handle = target as BottomSheetDragHandleView
		// Returns false without touching the sheet when handle.n is false, reporting the
		// accessibility command as not handled.
		if (!handle.n) {
			return false
		}
		val behavior: BottomSheetBehavior<*> = handle.l
		// Half-expansion is allowed only when behavior.j is false.
		val halfExpandable = !behavior.j
		val state = behavior.T
		// State 4 moves to 6 when half-expandable or to 3 otherwise; state 3 moves to 6 or 4; any
		// other state, such as 6, goes to 3 if handle.o is set and to 4 if not.
		val newState = when (state) {
			4 -> if (halfExpandable) 6 else 3
			3 -> if (halfExpandable) 6 else 4
			else -> if (handle.o) 3 else 4
		}
		behavior.e(newState)
		return true
	}

	/**
	 * A null ChatID does nothing; a non-null one starts ChatViewActivity from the fragment's
	 * activity, and requireActivity throws if the fragment is not attached.
	 */
	override fun c(result: Any?) {
		val fragment: Fragment = target as MainAppSettingsFragment
		val chatId = result as ChatID?
		if (chatId != null) {
			val activity: FragmentActivity = fragment.requireActivity()
			ChatViewActivity.start(activity, chatId)
		}
	}

	/**
	 * Scales the time by metadata.e, divides by 1,000,000 and clamps to the range 0 to metadata.j
	 * - 1 with Util.l; for example, 2,000,000 µs with e 44,100 gives 88,200, capped to 49,999 when
	 * j is 50,000.
	 */
	override fun d(timeUs: Long): Long {
		val metadata = target as FlacStreamMetadata
		return Util.l(timeUs * metadata.e / 1000000L, 0L, metadata.j - 1L)
	}

	/**
	 * Each branch hands the completer to the target and returns a label that
	 * CallbackToFutureAdapter uses only to describe the future.
	 */
	override fun e(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
		return when (id) {
			0 -> {
				val target = target as WaitForRepeatingRequestStart
				target.d = completer as CallbackToFutureAdapter.Completer<Void>
				"WaitForRepeatingRequestStart[$target]"
			}
			1 -> {
				attachTerminationCompleter(completer)
			}
			2 -> {
				val target = target as ListenableFuture<Any?>
				// Links the target future to the completer through Futures.i on
				// CameraXExecutors.a(); the returned label names this as
				// non-cancellation-propagating.
				Futures.i(false, target, completer, CameraXExecutors.a())
				"nonCancellationPropagating[$target]"
			}
			else -> {
				val processor = target as YuvToJpegProcessor
				// The completer is stored while holding the monitor of processor.b, so the
				// assignment is serialized with other code synchronizing on that object.
				synchronized(processor.b) {
					processor.i = completer as CallbackToFutureAdapter.Completer<Void>
					"YuvToJpegProcessor-close"
				}
			}
		}
	}

	/**
	 * Runs inside a SynchronizationGuard critical section; ids 7 and 9 return the store's result,
	 * while id 8 and all other ids return null.
	 */
	override fun execute(): Any? {
		return when (id) {
			7 -> {
				(target as EventStore).b()
			}
			8 -> {
				(target as Uploader).i.c()
				null
			}
			9 -> {
				(target as ClientHealthMetricsStore).g()
			}
			else -> {
				val initializer = target as WorkInitializer
				// Calls initializer.c.a with the value 1 for each TransportContext returned by
				// initializer.b.a0(); an empty result schedules nothing.
				for (context in initializer.b.a0() as Iterable<TransportContext>) {
					initializer.c.a(context, 1)
				}
				null
			}
		}
	}

	override fun f(canvas: Canvas) {
		NavigationView.g(target as NavigationView, canvas)
	}

	override fun g(emitter: FlowableEmitter<Any?>) {
		(target as ProgrammaticContextualTriggerFlowableModule).a
	}

	/**
	 * Runs when the deferred dependency becomes available; each branch reads provider.get() once
	 * at that moment.
	 */
	override fun h(provider: Provider<Any?>) {
		val logger = Logger.b
		when (id) {
			17 -> {
				val proxy = target as CrashlyticsNativeComponentDeferredProxy
				logger.b("Crashlytics native component now available.", null)
				val component = provider.get() as CrashlyticsNativeComponent
				// Sets the component into proxy.b through its set method so later calls on the
				// proxy can reach it.
				proxy.b.set(component)
			}
			18 -> {
				val listener = target as CrashlyticsRemoteConfigListener
				(provider.get() as FirebaseRemoteConfigInterop).a(listener)
				logger.b("Registering RemoteConfig Rollouts subscriber", null)
			}
			else -> {
				val connector = target as ProxyAnalyticsConnector
				// Any id other than 17 and 18 lands here and stores the provided value on
				// connector.a.
				connector.a = provider.get()
			}
		}
	}

	/**
	 * Wraps the bytes with Event.f and passes the event to the transport's a method.
	 */
	override fun i(bytes: ByteArray) {
		(target as Transport<ByteArray>).a(Event.f(bytes))
	}

	override fun j(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
		return InputConnectionCompat.a(target as View, inputContentInfo, flags, opts)
	}

	/**
	 * Sets helper.k to the frame period in nanoseconds and helper.l to 80% of it; at 60 Hz, k is
	 * 16,666,666 and l is 13,333,332.
	 */
	override fun k(display: Display?) {
		val helper = target as VideoFrameReleaseHelper
		if (display != null) {
			helper.k = (1E09 / display.refreshRate).toLong()
			helper.l = helper.k * 80L / 100L
		} else {
			com.google.android.exoplayer2.util.Log.g("VideoFrameReleaseHelper", "Unable to query display refresh rate")
			// Without a display both fields get the same sentinel value instead of a computed
			// period.
			helper.k = -9223372036854775807L
			helper.l = -9223372036854775807L
		}
	}

	override fun onCancel() {
		(target as SpecialEffectsController.Operation).a()
	}

	/**
	 * Id 0 dismisses the dialog whatever the task's outcome; any other id reports the token result
	 * to the debug activity.
	 */
	override fun onComplete(task: Task<Any?>) {
		when (id) {
			0 -> {
				(target as DialogInterface).dismiss()
			}
			else -> {
				val activity = target as DebugActivityV2
				if (!task.isSuccessful) {
					activity.appendLog("Fetching FCM registration token failed: " + task.exception)
				} else {
					val result = task.result as String?
					activity.appendLog("FCM TOKEN: $result")
					// The toast shows the raw token text, which may be null if the task produced
					// no result.
					Toast.makeText(activity.baseContext, result, 0).show()
				}
			}
		}
	}

	/**
	 * Id 0 forwards the error and then calls onComplete on the same emitter; any other id passes
	 * the error to a static RemoteConfigManager helper.
	 */
	override fun onFailure(exception: Exception) {
		when (id) {
			0 -> {
				val emitter = target as MaybeEmitter<Any?>
				emitter.onError(exception)
				emitter.onComplete()
			}
			else -> RemoteConfigManager.a(target as RemoteConfigManager, exception)
		}
	}

	/**
	 * Mirrors onFailure: id 0 emits the result and then calls onComplete, and other ids pass the
	 * result to RemoteConfigManager as a Boolean.
	 */
	override fun onSuccess(result: Any?) {
		when (id) {
			0 -> {
				val emitter = target as MaybeEmitter<Any?>
				emitter.onSuccess(result)
				emitter.onComplete()
			}
			else -> RemoteConfigManager.b(target as RemoteConfigManager, result as Boolean?)
		}
	}

	/**
	 * Id 19 returns true when the report was enqueued and false otherwise; any other id counts
	 * down the latch whatever the task's outcome and returns null.
	 */
	override fun then(task: Task<Any?>): Any? {
		return when (id) {
			19 -> {
				val logger = Logger.b
				if (task.isSuccessful) {
					val result = task.result as CrashlyticsReportWithSessionId
					logger.b("Crashlytics report successfully enqueued to DataTransport: " + result.c(), null)
					val file = result.b()
					// The report file is deleted only after a successful enqueue; a failed delete
					// is logged and the result stays true.
					if (file.delete()) {
						logger.b("Deleted report file: " + file.path, null)
					} else {
						logger.f("Crashlytics could not delete report file: " + file.path, null)
					}
					true
				} else {
					logger.f("Crashlytics report could not be enqueued to DataTransport", task.exception)
					false
				}
			}
			else -> {
				(target as CountDownLatch).countDown()
				null
			}
		}
	}

	/**
	 * Ignores the incoming result and returns an already-completed task holding the target
	 * FetchResponse, so the chain continues with that response.
	 */
	override fun then(result: Any?): Task<Any?> {
		val response = target as ConfigFetchHandler.FetchResponse
		return Tasks.forResult<Any?>(response)
	}
}
