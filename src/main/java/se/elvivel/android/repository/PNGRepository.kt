/*
 * Suggests trending and hot groups the user is not already in, and joins or leaves such groups.
 * getPngList collects the normalized names returned by mainDao.deleteAllDlrs() and filters the
 * server lists against them. Joining and leaving log a stats event only on success.
 */
package se.elvivel.android.repository

import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

class PNGRepository(
	private val serviceApi: SupertextServiceApi,
	private val mainDao: MainDao,
	private val repository: Repository,
	private val stats: StatsModule
) {

	suspend fun getPngList(): ResultApi<List<PngChatItem>?> {
		val existingChatIds = ArrayList<String>()

		// Names are normalized so matching ignores case and whether a '#' is present.
		for (conversation in mainDao.deleteAllDlrs()) {
			existingChatIds.add(conversation.normalizeChatName())
		}

		return serviceApi.getPngLists()
			.map {
				val names = ArrayList<String>()
				// Trending names are added before hot ones, so take(100) favours trending groups;
				// names in both lists are not deduplicated.
				names.addAll(it.listTrendingGroups ?: emptyList())
				names.addAll(it.listHotGroups ?: emptyList())

				names.filter { !existingChatIds.contains(it.normalizeChatName()) }
					.take(100)
					.map { PngChatItem(name = it) }
			}
	}

	suspend fun joinPNG(item: PngChatItem): ResultApi<*> {
		// The server expects the name with a '#' prefix.
		val result = serviceApi.joinPngGroup("#${item.name}")
		if (result is ResultApi.Success) {
			stats.logEvent("png_joined", null)
			val chatId = ChatID(result.data.conversation.id)
			// Syncs one message so the joined chat exists locally.
			repository.syncChatAndLastMessages(chatId, messagesCount = 1)
		}
		return result
	}

	suspend fun leavePNG(chatId: ChatID): ResultApi<*> {
		val result = repository.leavePngChat(chatId)
		if (result is ResultApi.Success || result is ResultApi.SuccessEmpty) {
			stats.logEvent("png_exit", null)
		}
		return result
	}

}

/**
 * For example, "Foo" becomes "#foo" and "#Bar" becomes "#bar"; a '#' anywhere in the name prevents
 * prefixing.
 */
fun String.normalizeChatName() = if (contains("#")) {
    this.lowercase()
} else {
    ('#' + this).lowercase()
}
