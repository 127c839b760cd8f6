/*
 * Declares the app's backend HTTP calls as a Retrofit interface, covering conversations and
 * messages, communities, channels and posts, stories, stickers, competitions, authentication and
 * the account. Retrofit builds the implementation at runtime from the annotations, so each
 * method's verb, path, placeholders, form fields, headers, query values and parts make up the
 * whole request. No state is shared and no call order is enforced between the methods. Every
 * method is suspend and must run in a coroutine, and each declares its decoded response as
 * ResultApi of some body type. All fixed paths start with "/", so they resolve from the root of
 * the base URL's host; postToUrl and getCountries instead take a full URL on each call.
 */
package se.elvivel.android.communication.api2

import com.google.gson.JsonElement

import kotlin.jvm.JvmSuppressWildcards

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

import se.elvivel.android.domain.api.AddToFavoriteMessageApi
import se.elvivel.android.domain.api.AiPersonasListApi
import se.elvivel.android.domain.api.AppSettingsApi
import se.elvivel.android.domain.api.AttachmentHistoryListApi
import se.elvivel.android.domain.api.AuthApi
import se.elvivel.android.domain.api.AuthConfirmApi
import se.elvivel.android.domain.api.AuthConfirmUnauthenticatedApi
import se.elvivel.android.domain.api.BlockedUserApi
import se.elvivel.android.domain.api.BlockedUsersApi
import se.elvivel.android.domain.api.CertificatesListApi
import se.elvivel.android.domain.api.ChannelAdminsListApi
import se.elvivel.android.domain.api.ChannelApi
import se.elvivel.android.domain.api.ChannelMemberApiWrapper
import se.elvivel.android.domain.api.ChannelMembersListApi
import se.elvivel.android.domain.api.ChannelMembersPermissionsApi
import se.elvivel.android.domain.api.ChannelMessageResponseApi
import se.elvivel.android.domain.api.ChannelsApi
import se.elvivel.android.domain.api.CommentApi
import se.elvivel.android.domain.api.CommentResponseApi
import se.elvivel.android.domain.api.CommentsIdsApi
import se.elvivel.android.domain.api.CommunitiesApi
import se.elvivel.android.domain.api.CommunitiesSpaceApi
import se.elvivel.android.domain.api.CommunityAdminsListApi
import se.elvivel.android.domain.api.CommunityAnalyticsURLEvent
import se.elvivel.android.domain.api.CommunityApi
import se.elvivel.android.domain.api.CommunityJoinSourceApi
import se.elvivel.android.domain.api.CommunityMembersAdminApi
import se.elvivel.android.domain.api.CommunityMembersListApi
import se.elvivel.android.domain.api.CommunityMembersPermissionsApi
import se.elvivel.android.domain.api.CommunityUpdateLimitsApi
import se.elvivel.android.domain.api.CountryAPI
import se.elvivel.android.domain.api.CreateChannelApi
import se.elvivel.android.domain.api.CreateCommunityApi
import se.elvivel.android.domain.api.DeleteMessageResponseApi
import se.elvivel.android.domain.api.DlrListApi
import se.elvivel.android.domain.api.EasyJoinCodeApi
import se.elvivel.android.domain.api.GroupInfoApi
import se.elvivel.android.domain.api.ImageUploadResponseApi
import se.elvivel.android.domain.api.InterestsListApi
import se.elvivel.android.domain.api.JoinGroupByCodeApi
import se.elvivel.android.domain.api.LogoutApi
import se.elvivel.android.domain.api.MemberIdApi
import se.elvivel.android.domain.api.MessagesIdsApi
import se.elvivel.android.domain.api.MuteChannelWrapper
import se.elvivel.android.domain.api.MuteV2Api
import se.elvivel.android.domain.api.PhoneBookApi
import se.elvivel.android.domain.api.PinMessagesResponse
import se.elvivel.android.domain.api.PngJoinApi
import se.elvivel.android.domain.api.PngListApi
import se.elvivel.android.domain.api.PostsIdsApi
import se.elvivel.android.domain.api.PresenceListApi
import se.elvivel.android.domain.api.ReactionApi
import se.elvivel.android.domain.api.ReactionsApi
import se.elvivel.android.domain.api.ReportStoryApi
import se.elvivel.android.domain.api.ResendInvitationApi
import se.elvivel.android.domain.api.SearchCommunitiesApi
import se.elvivel.android.domain.api.SearchQueryApi
import se.elvivel.android.domain.api.SendMessageApi
import se.elvivel.android.domain.api.SendMessageV2RequestApi
import se.elvivel.android.domain.api.SendReactionCommentApi
import se.elvivel.android.domain.api.SendReactionPostApi
import se.elvivel.android.domain.api.SendStoriesApi
import se.elvivel.android.domain.api.ShareLinkApi
import se.elvivel.android.domain.api.StickerBuyResponseApi
import se.elvivel.android.domain.api.StickerStoreApi
import se.elvivel.android.domain.api.StickersApi
import se.elvivel.android.domain.api.StoreItemApi
import se.elvivel.android.domain.api.StoryFeedApi
import se.elvivel.android.domain.api.StoryStatsApi
import se.elvivel.android.domain.api.StoryWrapperApi
import se.elvivel.android.domain.api.SuccessApi
import se.elvivel.android.domain.api.SuggestedGroupListApi
import se.elvivel.android.domain.api.UnregisteredUserIdApi
import se.elvivel.android.domain.api.UpdateChannelApi
import se.elvivel.android.domain.api.UploadFileResponseApi
import se.elvivel.android.domain.api.UserWrapper
import se.elvivel.android.domain.api.competition.CompetitorChannelApi
import se.elvivel.android.domain.api.competition.CompetitorsChannelsApi
import se.elvivel.android.domain.api.competition.SendCompetitionApi
import se.elvivel.android.domain.api.competition.SendVoteApi
import se.elvivel.android.domain.api.competition.VoteWrapperApi
import se.elvivel.android.ui.appsettings.editaccount.DeleteAccountResponseApi
import se.elvivel.android.ui.appsettings.editaccount.RequestDeleteAccountConfirmApi
import se.elvivel.librarycurrentuser.AccountWrapperApi
import se.elvivel.librarycurrentuser.ImageApi
import se.elvivel.librarynetwork.api.ResultApi

@JvmSuppressWildcards
interface SupertextServiceApi {

    /* ───────────────────────── Conversations / Chat ───────────────────────── */
    @FormUrlEncoded
    @PUT("/v1/conversations/{chat_id}/users/{user_id}")
    suspend fun updateUserMute(
        @Path("chat_id") chatId: Long,
        @Path("user_id") userId: Long,
        @Field("muted_start") mutedStart: Int,
        @Field("muted_end") mutedEnd: Int
    ): ResultApi<UserWrapper>

    /**
     * A PUT with no body; unpinConversation sends DELETE to the same path to reverse it.
     */
    @PUT("/v2/conversations/{chat_id}/pin")
    suspend fun pinConversation(
        @Path("chat_id") chatId: Long
    ): ResultApi<JsonElement>

    @FormUrlEncoded
    @POST("/v2/conversations")
    suspend fun createConversation(
        @FieldMap body: Map<String, String>
    ): ResultApi<JsonElement>

    /**
     * Deletion is a POST with a JSON MessagesIdsApi body rather than a DELETE. hideMessages takes
     * the same body and returns the same response type on a sibling path.
     */
    @POST("/v2/conversations/{conversation_id}/delete/messages")
    suspend fun deleteMessages(
        @Path("conversation_id") conversationId: Long,
        @Body body: MessagesIdsApi
    ): ResultApi<DeleteMessageResponseApi>

    /**
     * The caller builds the phone book fields. Form encoding percent-escapes each key and value,
     * so the caller passes them unescaped.
     */
    @FormUrlEncoded
    @POST("/v1/users/phonebook")
    suspend fun uploadPhoneBook(
        @FieldMap body: Map<String, String>
    ): ResultApi<PhoneBookApi>

    /* ───────────────────────────── Communities ───────────────────────────── */
    @GET("/v1/communities?only_joined=true")
    suspend fun getJoinedCommunities(): ResultApi<CommunitiesApi>

    /**
     * This has the same path as joinCommunityDirect. This variant sends a CommunityJoinSourceApi
     * JSON body, while the other sends none.
     */
    @POST("/v1/communities/{community_id}/join")
    suspend fun joinCommunity(
        @Path("community_id") communityId: String,
        @Body body: CommunityJoinSourceApi
    ): ResultApi<CommunityApi>

    /**
     * Each placeholder value is percent-encoded into its own segment, so an id containing "/" is
     * sent as %2F and does not add a path segment.
     */
    @POST("/v1/communities/{community_id}/admins/{member_id}/permissions")
    suspend fun updateCommunityAdminPermissions(
        @Path("community_id") communityId: String,
        @Path("member_id") memberId: String,
        @Body body: CommunityMembersPermissionsApi
    ): ResultApi<CommunityMembersAdminApi>

    /* ───────────────────────────── Authentication ───────────────────────────── */
    @FormUrlEncoded
    @POST("/v1/auth/pin/confirm")
    suspend fun confirmAuthPin(
        @Field("phone_nr") phoneNr: String,
        @Field("pin") pin: String
    ): ResultApi<AuthConfirmApi>

    /* ───────────────────────────── Users / Groups ───────────────────────────── */
    @POST("/v2/conversations/{chat_id}/users/{user_id}/reinvite")
    suspend fun reinviteUser(
        @Path("chat_id") chatId: Long,
        @Path("user_id") userId: Long
    ): ResultApi<ResendInvitationApi>

    /* ───────────────────────────── Stories ───────────────────────────── */
    @Multipart
    @POST("/v2/stories/file")
    suspend fun uploadStoryFile(
        @Part part: MultipartBody.Part
    ): ResultApi<UploadFileResponseApi>

    /**
     * Fetches one story by its string id. getStoryStats, markStoryViewed, deleteStory and the
     * story reaction calls use the same id in longer paths.
     */
    @GET("/v2/stories/{story_id}")
    suspend fun getStory(
        @Path("story_id") storyId: String
    ): ResultApi<StoryWrapperApi>

    /* ───────────────────────── Channels / Posts ───────────────────────── */
    @POST("/v1/channels/{channel_id}/delete_post_reaction")
    suspend fun deletePostReaction(
        @Path("channel_id") channelId: String,
        @Body body: SendReactionPostApi
    ): ResultApi<ReactionsApi>

    /* ───────────────────────────── Auth / Logout ───────────────────────────── */
    @FormUrlEncoded
    @POST("/v1/me/logout/device")
    suspend fun logoutDevice(
        @Field("device_id") deviceId: String
    ): ResultApi<LogoutApi>

    /* ───────────────────────────── AI Personas ───────────────────────────── */
    @GET("/v1/ai_bots")
    suspend fun getAiPersonas(): ResultApi<AiPersonasListApi>

    /* ───────────────────────────── Story Stats ───────────────────────────── */
    @GET("/v2/stories/{story_id}/stats")
    suspend fun getStoryStats(
        @Path("story_id") storyId: String
    ): ResultApi<StoryStatsApi>

    /* ───────────────────────────── Suggestions ───────────────────────────── */
    @FormUrlEncoded
    @POST("/v2/suggestions/ignore")
    suspend fun ignoreSuggestion(
        @Field("tag") suggestionId: String
    ): ResultApi<SuccessApi>

    /* ───────────────────────────── Presence ───────────────────────────── */
    @GET("/v2/conversations/{chat_id}/presence")
    suspend fun getPresence(
        @Path("chat_id") chatId: Long
    ): ResultApi<PresenceListApi>

    /* ───────────────────────── Channels / Admins ───────────────────────── */
    @POST("/v1/channels/{channel_id}/demote_admin")
    suspend fun demoteChannelAdmin(
        @Path("channel_id") channelId: String,
        @Body body: MemberIdApi
    ): ResultApi<ChannelMemberApiWrapper>

    /* ───────────────────────────── Favorites ───────────────────────────── */
    @DELETE("/v2/me/starred/{message_id}")
    suspend fun unstarMessage(
        @Path("message_id") messageId: Long
    ): ResultApi<SuccessApi>

    /* ───────────────────────── Channels / Create ───────────────────────── */
    @POST("/v1/communities/{community_id}/channels")
    suspend fun createCommunityChannel(
        @Path("community_id") communityId: String,
        @Body body: CreateChannelApi
    ): ResultApi<ChannelApi>

    /* ───────────────────────── Channels / Mute ───────────────────────── */
    @POST("/v1/channels/{channel_id}/mute_settings")
    suspend fun updateChannelMuteSettings(
        @Path("channel_id") channelId: String,
        @Body body: MuteV2Api
    ): ResultApi<MuteChannelWrapper>

    /**
     * Takes the same MuteV2Api body as updateChannelMuteSettings, but it is keyed by a numeric
     * chat id and sent as PUT. updateUserMute instead sets muted_start and muted_end as form
     * fields on a per-user path.
     */
    @PUT("/v2/conversations/{chat_id}/mute")
    suspend fun updateConversationMute(
        @Path("chat_id") chatId: Long,
        @Body body: MuteV2Api
    ): ResultApi<JsonElement>

    /* ───────────────────────────── Messages / Read ───────────────────────────── */
    @FormUrlEncoded
    @POST("/v1/conversations/{chat_id}/messages/{message_id}")
    suspend fun markMessagesRead(
        @Path("chat_id") chatId: Long,
        @Path("message_id") messageId: Long,
        @Field("read") read: Boolean
    ): ResultApi<SuccessApi>

    /* ───────────────────────────── Comments / Posts ───────────────────────────── */
    @POST("/v1/channels/{channel_id}/delete_comments")
    suspend fun deleteComments(
        @Path("channel_id") channelId: String,
        @Body body: CommentsIdsApi
    ): ResultApi<DeleteMessageResponseApi>

    /**
     * The Kotlin parameter groupName is sent under the form name "groupname". Only the annotation
     * sets the wire name, so renaming the parameter changes nothing on the wire.
     */
    @FormUrlEncoded
    @POST("/v2/png/join")
    suspend fun joinPngGroup(
        @Field("groupname") groupName: String
    ): ResultApi<PngJoinApi>

    /* ───────────────────────────── Favorites ───────────────────────────── */
    @GET("/v2/me/starred")
    suspend fun getStarredMessages(): ResultApi<JsonElement>

    /**
     * A sibling of addMsisdn under /v1/me/msisdn. It takes the same phone_nr and pin fields as
     * confirmAuthPin, but posts to a different path and decodes AuthConfirmUnauthenticatedApi.
     */
    @FormUrlEncoded
    @POST("/v1/me/msisdn/confirm")
    suspend fun confirmMsisdn(
        @Field("phone_nr") phoneNr: String,
        @Field("pin") pin: String
    ): ResultApi<AuthConfirmUnauthenticatedApi>

    /**
     * Shares its path with requestAuthPinBeta. The two differ only in the third form field: this
     * one sends referrer, the other sends beta_access_code.
     */
    @FormUrlEncoded
    @POST("/v1/auth/pin")
    suspend fun requestAuthPin(
        @Field("phone_nr") phoneNr: String,
        @Field("device_id") deviceId: String,
        @Field("referrer") referrer: String
    ): ResultApi<AuthApi>

    /**
     * Message-Count travels as an HTTP header, not as a query value. The Int is written as decimal
     * text, so 20 becomes the header value "20".
     */
    @GET("/v2/conversations")
    suspend fun getConversations(
        @Header("Message-Count") messageCount: Int
    ): ResultApi<JsonElement>

    /**
     * The POST creates a join code for the chat. deleteEasyJoinCode sends DELETE to the same path
     * and decodes the same EasyJoinCodeApi.
     */
    @POST("/v2/conversations/{chat_id}/code")
    suspend fun createEasyJoinCode(
        @Path("chat_id") chatId: Long
    ): ResultApi<EasyJoinCodeApi>

    @GET("/v1/channels/{channel_id}/post_comments")
    suspend fun getPostComments(
        @Path("channel_id") channelId: String,
        @Query("post_id") postId: String,
        @Query("limit") limit: Int?,
        @Query("before") beforePostId: String?
    ): ResultApi<JsonElement>

    /**
     * Uses the same shape as getCommunityShareLink; both decode ShareLinkApi.
     */
    @GET("/v1/channels/{channel_id}/share_link")
    suspend fun getChannelShareLink(
        @Path("channel_id") channelId: String
    ): ResultApi<ShareLinkApi>

    /**
     * The update is a POST to an /update suffix carrying a JSON body, not a PUT. The response is
     * the full ChannelApi.
     */
    @POST("/v1/channels/{channel_id}/update")
    suspend fun updateChannel(
        @Path("channel_id") channelId: String,
        @Body body: UpdateChannelApi
    ): ResultApi<ChannelApi>

    /**
     * Sends only device_id and device_type. No phone number is included, unlike requestAuthPin.
     */
    @FormUrlEncoded
    @POST("/v1/auth/unregisteredID")
    suspend fun requestUnregisteredUserId(
        @Field("device_id") deviceId: String,
        @Field("device_type") deviceType: String
    ): ResultApi<UnregisteredUserIdApi>

    /**
     * Takes no parameters and decodes the same StoryFeedApi type as getStoryFeed.
     */
    @GET("/v2/stories/archived")
    suspend fun getArchivedStories(): ResultApi<StoryFeedApi>

    /**
     * Fetches delivery reports for a whole chat, selected by the numeric chat id.
     */
    @GET("/v2/conversations/{chat_id}/dlrs")
    suspend fun getDeliveryReports(
        @Path("chat_id") chatId: Long
    ): ResultApi<DlrListApi>

    /**
     * One of three methods that post to /v1/code. This one sends phone_nr and is typed
     * ResultApi<Void>; joinGroupByCode sends the same fields but decodes JoinGroupByCodeApi;
     * submitStidCode sends stid in place of phone_nr.
     */
    @FormUrlEncoded
    @POST("/v1/code")
    suspend fun submitQrCode(
        @Field("code") code: String,
        @Field("phone_nr") phoneNr: String,
        @Field("qr_code") qrCode: Int,
        @Field("name") name: String
    ): ResultApi<Void>

    /**
     * Takes the same MessagesIdsApi body and DeleteMessageResponseApi result as deleteMessages,
     * but posts to the hide_messages path.
     */
    @POST("/v2/conversations/{conversation_id}/hide_messages")
    suspend fun hideMessages(
        @Path("conversation_id") conversationId: Long,
        @Body body: MessagesIdsApi
    ): ResultApi<DeleteMessageResponseApi>

    /**
     * A fixed path with no parameters. The group names it returns are what joinPngGroup's
     * groupname field refers to.
     */
    @GET("/v2/png/lists/all")
    suspend fun getPngLists(): ResultApi<PngListApi>

    /**
     * Sends phone_nr and referrer as form fields. confirmMsisdn posts to the /confirm path beneath
     * this one.
     */
    @FormUrlEncoded
    @POST("/v1/me/msisdn")
    suspend fun addMsisdn(
        @Field("phone_nr") phoneNr: String,
        @Field("referrer") referrer: String
    ): ResultApi<Void>

    /**
     * Creates a story from a JSON SendStoriesApi body. uploadStoryFile is the multipart endpoint
     * under /v2/stories/file.
     */
    @POST("/v2/stories")
    suspend fun createStory(
        @Body body: SendStoriesApi
    ): ResultApi<StoryWrapperApi>

    /**
     * Adds a reaction to a post comment. deleteCommentReaction takes the same
     * SendReactionCommentApi body on the delete path, and both return ReactionsApi.
     */
    @POST("/v1/channels/{channel_id}/add_comment_reaction")
    suspend fun addCommentReaction(
        @Path("channel_id") channelId: String,
        @Body body: SendReactionCommentApi
    ): ResultApi<ReactionsApi>

    /**
     * Joins with an empty POST, unlike joinCommunity, which sends a join-source body.
     */
    @POST("/v1/channels/{channel_id}/join")
    suspend fun joinChannel(
        @Path("channel_id") channelId: String
    ): ResultApi<ChannelMemberApiWrapper>

    /**
     * Posts a CommunityAnalyticsURLEvent as JSON. The form-encoded sendAnalytics uses a separate
     * v1 path.
     */
    @POST("/v2/analytics/community")
    suspend fun sendCommunityAnalytics(
        @Body body: CommunityAnalyticsURLEvent
    ): ResultApi<SuccessApi>

    /**
     * Takes the same ChannelMembersPermissionsApi body as promoteChannelAdmin; both return
     * ChannelMemberApiWrapper.
     */
    @POST("/v1/channels/{channel_id}/update_admin_permissions")
    suspend fun updateChannelAdminPermissions(
        @Path("channel_id") channelId: String,
        @Body body: ChannelMembersPermissionsApi
    ): ResultApi<ChannelMemberApiWrapper>

    /**
     * Removing a comment reaction is a POST to a delete path with the same body as
     * addCommentReaction, not an HTTP DELETE.
     */
    @POST("/v1/channels/{channel_id}/delete_comment_reaction")
    suspend fun deleteCommentReaction(
        @Path("channel_id") channelId: String,
        @Body body: SendReactionCommentApi
    ): ResultApi<ReactionsApi>

    /**
     * Pages the same way as getPostComments: a null limit or a null before is left out of the
     * query string.
     */
    @GET("/v1/channels/{channel_id}/posts")
    suspend fun getChannelPosts(
        @Path("channel_id") channelId: String,
        @Query("limit") limit: Int?,
        @Query("before") beforePostId: String?
    ): ResultApi<JsonElement>

    @GET("/v1/stickers")
    suspend fun getStickers(): ResultApi<StickersApi>

    @GET("/v1/communities/{conversation_id}/admin_actions")
    suspend fun getCommunityAdminActions(
        @Path("conversation_id") conversationId: String
    ): ResultApi<JsonElement>

    /**
     * Takes the same SendCompetitionApi body and CompetitorChannelApi result as
     * addCompetitionSubmission; only the path suffix differs.
     */
    @POST("/v1/competitions/{competition_id}/join")
    suspend fun joinCompetition(
        @Path("competition_id") competitionId: String,
        @Body body: SendCompetitionApi
    ): ResultApi<CompetitorChannelApi>

    /**
     * Takes no parameters; decodes CommunitiesSpaceApi.
     */
    @GET("/v1/community_space")
    suspend fun getCommunitySpace(): ResultApi<CommunitiesSpaceApi>

    /**
     * Returns the store listing. getStickerPackDetails fetches one pack by its numeric id.
     */
    @GET("/v1/stickers/store")
    suspend fun getStickerStore(): ResultApi<StickerStoreApi>

    /**
     * Posts to add_submission with the body type that joinCompetition uses.
     */
    @POST("/v1/competitions/{competition_id}/add_submission")
    suspend fun addCompetitionSubmission(
        @Path("competition_id") competitionId: String,
        @Body body: SendCompetitionApi
    ): ResultApi<CompetitorChannelApi>

    /**
     * Sends DELETE to the same path that blockUser PUTs to, and decodes ResultApi<Void>.
     */
    @DELETE("/v1/me/blocked/{user_id}")
    suspend fun unblockUser(
        @Path("user_id") userId: Long
    ): ResultApi<Void>

    /**
     * Both paging values are headers. When before is null the Before header is omitted, so (id,
     * 50, null) sends only Message-Count: 50.
     */
    @GET("/v2/conversations/{conversation_id}/messages")
    suspend fun getMessages(
        @Path("conversation_id") conversationId: Long,
        @Header("Message-Count") messageCount: Int,
        @Header("Before") before: Long?
    ): ResultApi<JsonElement>

    @Multipart
    @POST("/v2/filestorage/image")
    suspend fun uploadFilestorageImage(@Part part: MultipartBody.Part): ResultApi<ImageUploadResponseApi>

    @HTTP(method = "DELETE", path = "/v2/conversations/{conversation_id}/pinned_messages", hasBody = true)
    suspend fun deletePinnedMessages(
        @Path("conversation_id") conversationId: Long,
        @Body body: MessagesIdsApi
    ): ResultApi<PinMessagesResponse>

    /* ───────────────────────── Communities / Create & Admins ───────────────────────── */
    @POST("/v1/communities")
    suspend fun createCommunity(
        @Body body: CreateCommunityApi
    ): ResultApi<CommunityApi>

    /**
     * Lists community admins. setCommunityAdmin and removeCommunityAdmin address single admins
     * beneath this path.
     */
    @GET("/v1/communities/{community_id}/admins")
    suspend fun getCommunityAdmins(
        @Path("community_id") communityId: String
    ): ResultApi<CommunityAdminsListApi>

    /**
     * Takes a prebuilt unnamed part like the other uploads, but posts to /v1/images and decodes
     * ImageApi.
     */
    @Multipart
    @POST("/v1/images")
    suspend fun uploadImage(@Part part: MultipartBody.Part): ResultApi<ImageApi>

    /**
     * stage is always sent, while community_id is omitted when null. So (c, 2, null) queries
     * ?stage=2 only, and a community id adds &community_id=….
     */
    @GET("/v1/competitions/{competition_id}/competitors")
    suspend fun getCompetitors(
        @Path("competition_id") competitionId: String,
        @Query("stage") stageIndex: Int,
        @Query("community_id") communityId: String?
    ): ResultApi<CompetitorsChannelsApi>

    /**
     * An empty POST, typed ResultApi<Unit>.
     */
    @POST("/v2/stories/{story_id}/mark_as_viewed")
    suspend fun markStoryViewed(
        @Path("story_id") storyId: String
    ): ResultApi<Unit>

    @POST
    suspend fun postToUrl(@Url url: String): ResultApi<JsonElement>

    /**
     * An empty POST, typed ResultApi<Unit>, like leaveChannel and leaveCompetition.
     */
    @POST("/v1/communities/{community_id}/leave")
    suspend fun leaveCommunity(
        @Path("community_id") communityId: String
    ): ResultApi<Unit>

    /**
     * Deletion is a POST to a /delete suffix, not an HTTP DELETE.
     */
    @POST("/v2/stories/{story_id}/delete")
    suspend fun deleteStory(
        @Path("story_id") storyId: String
    ): ResultApi<Unit>

    /**
     * Promotes with the same permissions body that updateChannelAdminPermissions takes.
     * demoteChannelAdmin sends only a MemberIdApi.
     */
    @POST("/v1/channels/{channel_id}/promote_to_admin")
    suspend fun promoteChannelAdmin(
        @Path("channel_id") channelId: String,
        @Body body: ChannelMembersPermissionsApi
    ): ResultApi<ChannelMemberApiWrapper>

    /**
     * Posts the ReportStoryApi body as JSON. User and message reports go through the form-encoded
     * /v1/report.
     */
    @POST("/v2/reports/stories")
    suspend fun reportStory(
        @Body body: ReportStoryApi
    ): ResultApi<Unit>

    /**
     * Lists channels under a community. createCommunityChannel POSTs to the same path.
     */
    @GET("/v1/communities/{community_id}/channels")
    suspend fun getCommunityChannels(
        @Path("community_id") communityId: String
    ): ResultApi<ChannelsApi>

    @Multipart
    @POST("/v1/conversations/{conversation_id}/messages")
    suspend fun sendMessageWithAttachment(
        @Path("conversation_id") conversationId: Long,
        @PartMap textFields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part,
        @Part("metadata[mentions][]") mentions: List<@JvmSuppressWildcards RequestBody>?
    ): ResultApi<JsonElement>

    /**
     * The code is percent-encoded into the path, so spaces or slashes in it are escaped rather
     * than altering the route.
     */
    @GET("/v1/code/{easy_join_code}")
    suspend fun getGroupInfoByCode(
        @Path("easy_join_code") code: String
    ): ResultApi<GroupInfoApi>

    /**
     * The PUT blocks the user and decodes BlockedUserApi; unblockUser sends DELETE to the same
     * path.
     */
    @PUT("/v1/me/blocked/{user_id}")
    suspend fun blockUser(
        @Path("user_id") userId: Long
    ): ResultApi<BlockedUserApi>

    /* ───────────────────────── Conversations / Users ───────────────────────── */
    @FormUrlEncoded
    @PUT("/v1/conversations/{chat_id}/users/{user_id}")
    suspend fun updateConversationUser(
        @Path("chat_id") chatId: Long,
        @Path("user_id") userId: Long,
        @Field("nickname") nickname: String?,
        @Field("muted_start") mutedStart: Int,
        @Field("muted_end") mutedEnd: Int,
        @Field("sms_only") smsOnly: Int
    ): ResultApi<UserWrapper>

    /* ───────────────────────── Channels / Core ───────────────────────── */
    @GET("/v1/channels/{channel_id}")
    suspend fun getChannel(
        @Path("channel_id") channelId: String
    ): ResultApi<ChannelApi>

    /**
     * Takes the same SendMessageApi body as sendChannelMessage, but posts to post_comments and
     * decodes CommentResponseApi.
     */
    @POST("/v1/channels/{channel_id}/post_comments")
    suspend fun sendPostComment(
        @Path("channel_id") channelId: String,
        @Body body: SendMessageApi
    ): ResultApi<CommentResponseApi>

    /**
     * An empty POST. confirmAccountDeletion posts a RequestDeleteAccountConfirmApi to
     * /unregister/confirm beneath it.
     */
    @POST("/v2/me/unregister")
    suspend fun unregisterAccount(): ResultApi<DeleteAccountResponseApi>

    /**
     * Deletion is a POST to /delete, while deleteCommunity uses an HTTP DELETE.
     */
    @POST("/v1/channels/{channel_id}/delete")
    suspend fun deleteChannel(
        @Path("channel_id") channelId: String
    ): ResultApi<Unit>

    /**
     * The only method here typed ResultApi<String>, so its response must decode as a string.
     */
    @DELETE("/v1/communities/{community_id}/admins/{member_id}")
    suspend fun removeCommunityAdmin(
        @Path("community_id") communityId: String,
        @Path("member_id") memberId: String
    ): ResultApi<String>

    /**
     * Posts an unnamed prebuilt part, like uploadStoryFile and uploadCompetitionFile, and decodes
     * the same UploadFileResponseApi.
     */
    @Multipart
    @POST("/v2/filestorage/file")
    suspend fun uploadFilestorageFile(
        @Part part: MultipartBody.Part
    ): ResultApi<UploadFileResponseApi>

    /* ───────────────────────── Me / Devices ───────────────────────── */
    @FormUrlEncoded
    @POST("/v1/me/devices")
    suspend fun registerDevice(
        @Field("device_id") deviceId: String,
        @Field("device_type") deviceType: String,
        @Field("push_type") pushType: String,
        @Field("android_id") androidId: String
    ): ResultApi<Void>

    /* ───────────────────────── Conversations / Users ───────────────────────── */
    @DELETE("/v1/conversations/{chat_id}/users/{user_id}")
    suspend fun removeConversationUser(
        @Path("chat_id") chatId: Long,
        @Path("user_id") userId: Long
    ): ResultApi<Void>

    /**
     * Shares /v1/report with reportMessage. This one sends only user_id; the other also sends
     * chat_id and message_id.
     */
    @FormUrlEncoded
    @POST("/v1/report")
    suspend fun reportUser(
        @Field("user_id") userId: Long
    ): ResultApi<SuccessApi>

    /**
     * Takes no parameters. ignoreSuggestion posts a tag to /v2/suggestions/ignore.
     */
    @GET("/v2/suggestions")
    suspend fun getSuggestions(): ResultApi<SuggestedGroupListApi>

    /**
     * Sends DELETE to the path that createEasyJoinCode POSTs to, with the same response type.
     */
    @DELETE("/v2/conversations/{chat_id}/code")
    suspend fun deleteEasyJoinCode(
        @Path("chat_id") chatId: Long
    ): ResultApi<EasyJoinCodeApi>

    /**
     * Uses the same shape as getChannelShareLink under /v1/communities.
     */
    @GET("/v1/communities/{community_id}/share_link")
    suspend fun getCommunityShareLink(
        @Path("community_id") communityId: String
    ): ResultApi<ShareLinkApi>

    /**
     * Despite the path, it decodes InterestsListApi. updateAccount sends interests back as
     * interests[] fields.
     */
    @GET("/v1/profile_settings")
    suspend fun getProfileSettings(): ResultApi<InterestsListApi>

    /**
     * Same path and fields as submitQrCode. qrJoinRequested is written as decimal text, so 1 is
     * sent as qr_code=1.
     */
    @FormUrlEncoded
    @POST("/v1/code")
    suspend fun joinGroupByCode(
        @Field("code") code: String,
        @Field("phone_nr") phoneNumber: String,
        @Field("qr_code") qrJoinRequested: Int,
        @Field("name") name: String
    ): ResultApi<JoinGroupByCodeApi>

    /**
     * Same path as requestAuthPin, sending beta_access_code in place of referrer.
     */
    @FormUrlEncoded
    @POST("/v1/auth/pin")
    suspend fun requestAuthPinBeta(
        @Field("phone_nr") phoneNumber: String,
        @Field("device_id") deviceId: String,
        @Field("beta_access_code") betaAccessCode: String
    ): ResultApi<AuthApi>

    /**
     * An HTTP DELETE with no body, typed ResultApi<Unit>.
     */
    @DELETE("/v1/communities/{community_id}")
    suspend fun deleteCommunity(
        @Path("community_id") communityId: String
    ): ResultApi<Unit>

    /**
     * Takes no parameters; decodes AppSettingsApi.
     */
    @GET("/v1/settings")
    suspend fun getAppSettings(): ResultApi<AppSettingsApi>

    /**
     * The third method that PUTs form fields to /v1/conversations/{chat_id}/users/{user_id},
     * alongside updateUserMute and updateConversationUser. Each one sends only the fields it
     * declares; here that is is_admin as decimal text.
     */
    @FormUrlEncoded
    @PUT("/v1/conversations/{chat_id}/users/{user_id}")
    suspend fun setConversationUserAdmin(
        @Path("chat_id") chatId: Long,
        @Path("user_id") userId: Long,
        @Field("is_admin") isAdmin: Int
    ): ResultApi<UserWrapper>

    /**
     * Sends chat_id, user_id and message_id as form fields to the same path that reportUser uses.
     */
    @FormUrlEncoded
    @POST("/v1/report")
    suspend fun reportMessage(
        @Field("chat_id") chatId: Long,
        @Field("user_id") userId: Long,
        @Field("message_id") messageId: Long
    ): ResultApi<SuccessApi>

    /**
     * Posts a ReactionApi body. removeReaction sends the same body with DELETE to this path.
     */
    @POST("/v2/conversations/{chat_id}/messages/{message_id}/reactions")
    suspend fun addReaction(
        @Path("chat_id") chatId: Long,
        @Path("message_id") messageId: Long,
        @Body body: ReactionApi
    ): ResultApi<ReactionsApi>

    /**
     * Posts a CommentApi body. The response is left as a raw JsonElement.
     */
    @POST("/v2/stories/{story_id}/add_comment")
    suspend fun addStoryComment(
        @Path("story_id") storyId: String,
        @Body body: CommentApi
    ): ResultApi<JsonElement>

    /**
     * An empty POST, typed ResultApi<Unit>.
     */
    @POST("/v1/channels/{channel_id}/leave")
    suspend fun leaveChannel(
        @Path("channel_id") channelId: String
    ): ResultApi<Unit>

    /**
     * Lists channel admins. promoteChannelAdmin and demoteChannelAdmin change that set.
     */
    @GET("/v1/channels/{channel_id}/admins")
    suspend fun getChannelAdmins(
        @Path("channel_id") channelId: String
    ): ResultApi<ChannelAdminsListApi>

    @GET("/v1/channels/{chanel_id}/members")
    suspend fun searchChannelMembers(
        @Path("chanel_id") channelId: String,
        @Query("query") query: String
    ): ResultApi<ChannelMembersListApi>

    /**
     * Only the keys the caller puts in the map are sent, as form fields in the PUT body.
     */
    @FormUrlEncoded
    @PUT("/v2/conversations/{conversation_id}")
    suspend fun updateConversation(
        @Path("conversation_id") conversationId: Long,
        @FieldMap body: Map<String, String>
    ): ResultApi<JsonElement>

    /**
     * A multipart PUT whose only part is the optional file; a null file adds no part.
     */
    @Multipart
    @PUT("/v1/communities/{community_id}")
    suspend fun updateCommunity(
        @Path("community_id") communityId: String,
        @Part file: MultipartBody.Part?
    ): ResultApi<CommunityApi>

    /**
     * Reads the pins that pinMessages and deletePinnedMessages change, keyed by the numeric chat
     * id.
     */
    @GET("/v2/conversations/{chat_id}/pinned_messages")
    suspend fun getPinnedMessages(
        @Path("chat_id") chatId: Long
    ): ResultApi<JsonElement>

    /**
     * Starring posts an AddToFavoriteMessageApi body. unstarMessage sends DELETE to the same path
     * with no body.
     */
    @POST("/v2/me/starred/{message_id}")
    suspend fun starMessage(
        @Path("message_id") messageId: Long,
        @Body body: AddToFavoriteMessageApi
    ): ResultApi<SuccessApi>

    @HTTP(method = "DELETE", path = "/v2/conversations/{chat_id}/messages/{message_id}/reactions", hasBody = true)
    suspend fun removeReaction(
        @Path("chat_id") chatId: Long,
        @Path("message_id") messageId: Long,
        @Body body: ReactionApi
    ): ResultApi<ReactionsApi>

    /**
     * Sends Message-Count as a header, like getConversations, but for a single conversation.
     */
    @GET("/v2/conversations/{conversation_id}")
    suspend fun getConversation(
        @Path("conversation_id") conversationId: Long,
        @Header("Message-Count") messageCount: Int
    ): ResultApi<JsonElement>

    /* ───────────────────────── Competitions / Certificates ───────────────────────── */
    @GET("/v1/competitions/certificates")
    suspend fun getCertificates(): ResultApi<CertificatesListApi>

    /* ───────────────────────── Stickers ───────────────────────── */
    @FormUrlEncoded
    @POST("/v1/stickers/buy")
    suspend fun buySticker(
        @Field("pack_id") packId: String,
        @Field("receipt") receipt: String?
    ): ResultApi<StickerBuyResponseApi>

    /**
     * The pack id is a Long placed in the path as decimal text.
     */
    @GET("/v1/stickers/sticker_get_pack_details/{sticker_pack_id}")
    suspend fun getStickerPackDetails(
        @Path("sticker_pack_id") stickerPackId: Long
    ): ResultApi<StoreItemApi>

    /* ───────────────────────── Me / Accept / Leave / Messages ───────────────────────── */
    @POST("/v2/me/tos-privacy")
    suspend fun acceptTermsAndPrivacy(): ResultApi<SuccessApi>

    /**
     * An empty POST, typed ResultApi<Unit>, on the competition path.
     */
    @POST("/v1/competitions/{competition_id}/leave")
    suspend fun leaveCompetition(
        @Path("competition_id") competitionId: String
    ): ResultApi<Unit>

    /**
     * The third sender to /v1/code. stid replaces phone_nr, the other three fields match
     * joinGroupByCode, and it decodes the same JoinGroupByCodeApi.
     */
    @FormUrlEncoded
    @POST("/v1/code")
    suspend fun submitStidCode(
        @Field("code") code: String,
        @Field("stid") stid: String,
        @Field("qr_code") qrCode: Int,
        @Field("name") name: String
    ): ResultApi<JoinGroupByCodeApi>

    /* ───────────────────────── Account handling ───────────────────────── */
    @POST("/v2/me/unregister/confirm")
    suspend fun confirmAccountDeletion(
        @Body body: RequestDeleteAccountConfirmApi
    ): ResultApi<Unit>

    /* ───────────────────────── Communities / Search ───────────────────────── */
    @POST("/v1/communities/search")
    suspend fun searchCommunities(
        @Body body: SearchQueryApi
    ): ResultApi<SearchCommunitiesApi>

    /**
     * Each map entry is sent as one form field. A null key or value throws before any request is
     * made.
     */
    @FormUrlEncoded
    @POST("/v2/conversations/{conversation_id}/users")
    suspend fun addConversationUsers(
        @Path("conversation_id") conversationId: Long,
        @FieldMap body: Map<String, String>
    ): ResultApi<JsonElement>

    /**
     * The map entries and each mentions element go into one form body. A list of two ids adds two
     * metadata[mentions][] fields, one per element, and a null list adds none.
     */
    @FormUrlEncoded
    @POST("/v1/conversations/{conversation_id}/messages")
    suspend fun sendMessage(
        @Path("conversation_id") conversationId: Long,
        @FieldMap body: Map<String, @JvmSuppressWildcards String>,
        @Field("metadata[mentions][]") mentions: List<@JvmSuppressWildcards String>?
    ): ResultApi<JsonElement>

    /**
     * JSON variant of sendMessage on the v2 path: the whole request is the SendMessageV2RequestApi
     * body.
     */
    @POST("/v2/conversations/{conversation_id}/messages")
    suspend fun sendMessageV2(
        @Path("conversation_id") conversationId: Long,
        @Body body: SendMessageV2RequestApi
    ): ResultApi<JsonElement>

    /**
     * Takes the same SendReactionPostApi body as deletePostReaction; both decode ReactionsApi.
     */
    @POST("/v1/channels/{channel_id}/add_post_reaction")
    suspend fun addPostReaction(
        @Path("channel_id") channelId: String,
        @Body body: SendReactionPostApi
    ): ResultApi<ReactionsApi>

    /**
     * Story reactions take the same ReactionApi body type as message reactions but return
     * ResultApi<Unit>.
     */
    @POST("/v2/stories/{story_id}/add_reaction")
    suspend fun addStoryReaction(
        @Path("story_id") storyId: String,
        @Body body: ReactionApi
    ): ResultApi<Unit>

    /**
     * Takes no parameters. blockUser and unblockUser work on single entries beneath this path.
     */
    @GET("/v1/me/blocked")
    suspend fun getBlockedUsers(): ResultApi<BlockedUsersApi>

    /**
     * Sends DELETE to the path that pinConversation PUTs to, with no body.
     */
    @DELETE("/v2/conversations/{chat_id}/pin")
    suspend fun unpinConversation(
        @Path("chat_id") chatId: Long
    ): ResultApi<JsonElement>

    /**
     * Removal is a POST to delete_reaction that carries the ReactionApi body, not an HTTP DELETE.
     */
    @POST("/v2/stories/{story_id}/delete_reaction")
    suspend fun deleteStoryReaction(
        @Path("story_id") storyId: String,
        @Body body: ReactionApi
    ): ResultApi<Unit>

    /* ───────────────────────── Me / Account ───────────────────────── */
    @GET("/v1/me")
    suspend fun getAccount(): ResultApi<AccountWrapperApi>

    /**
     * The query value is percent-encoded into ?query=…, like searchChannelMembers.
     */
    @GET("/v1/communities/{community_id}/members")
    suspend fun searchCommunityMembers(
        @Path("community_id") communityId: String,
        @Query("query") query: String
    ): ResultApi<CommunityMembersListApi>

    /**
     * Sends only referrer as a form field. The JSON community analytics call uses a separate v2
     * path.
     */
    @FormUrlEncoded
    @POST("/v1/analytics")
    suspend fun sendAnalytics(
        @Field("referrer") referrer: String
    ): ResultApi<SuccessApi>

    /**
     * Deletes the whole conversation. removeConversationUser deletes a single user path beneath
     * it.
     */
    @DELETE("/v1/conversations/{chat_id}")
    suspend fun deleteConversation(
        @Path("chat_id") chatId: Long
    ): ResultApi<Void>

    /**
     * nickname and interests are always sent, with one interests[] field per element, so an empty
     * list sends none. image_id, the two occupation ids and birthday are left out when null.
     */
    @FormUrlEncoded
    @PUT("/v2/me")
    suspend fun updateAccount(
        @Field("nickname") nickname: String,
        @Field("image_id") imageId: Long?,
        @Field("interests[]") interests: List<String>,
        @Field("occupation_id") occupationId: String?,
        @Field("occupation_variant_id") occupationVariantId: String?,
        @Field("birthday") birthday: String?
    ): ResultApi<AccountWrapperApi>

    /**
     * The competition id goes in the path, and the file is an unnamed prebuilt part.
     */
    @Multipart
    @POST("/v1/competitions/{competition_id}/upload")
    suspend fun uploadCompetitionFile(
        @Path("competition_id") competitionId: String,
        @Part file: MultipartBody.Part
    ): ResultApi<UploadFileResponseApi>

    /**
     * The PUT adds pins from a MessagesIdsApi body; deletePinnedMessages removes them with the
     * same body over DELETE.
     */
    @PUT("/v2/conversations/{conversation_id}/pinned_messages")
    suspend fun pinMessages(
        @Path("conversation_id") conversationId: Long,
        @Body body: MessagesIdsApi
    ): ResultApi<PinMessagesResponse>

    // Channels / Posts
    @POST("/v1/channels/{channel_id}/delete_posts")
    suspend fun deletePosts(
        @Path("channel_id") channelId: String,
        @Body body: PostsIdsApi
    ): ResultApi<DeleteMessageResponseApi>

    /**
     * Posts a SendVoteApi body as JSON and decodes VoteWrapperApi.
     */
    @POST("/v1/competitions/{competition_id}/vote")
    suspend fun voteInCompetition(
        @Path("competition_id") competitionId: String,
        @Body body: SendVoteApi
    ): ResultApi<VoteWrapperApi>

    /**
     * Takes the same SendMessageApi body as sendPostComment, but posts to /posts and decodes
     * ChannelMessageResponseApi.
     */
    @POST("/v1/channels/{channel_id}/posts")
    suspend fun sendChannelMessage(
        @Path("channel_id") channelId: String,
        @Body body: SendMessageApi
    ): ResultApi<ChannelMessageResponseApi>

    /**
     * A GET keyed by the community id; decodes CommunityUpdateLimitsApi.
     */
    @GET("/v1/communities/{community_id}/update_limits")
    suspend fun getCommunityUpdateLimits(
        @Path("community_id") communityId: String
    ): ResultApi<CommunityUpdateLimitsApi>

    // Attachments
    @GET("/v2/conversations/{conversation_id}/attachments")
    suspend fun getAttachments(
        @Path("conversation_id") conversationId: Long,
        @Query("category") category: List<String>,
        @Header("Attachment-Count") attachmentCount: Int,
        @Header("Before") before: Long?
    ): ResultApi<AttachmentHistoryListApi>

    // Communities
    @GET("/v1/communities/{community_id}")
    suspend fun getCommunity(
        @Path("community_id") communityId: String
    ): ResultApi<CommunityApi>

    /**
     * The URL is passed whole on each call, so the list can come from a host other than the base
     * URL. The body decodes as a map keyed by string.
     */
    @GET
    suspend fun getCountries(
        @Url url: String
    ): ResultApi<Map<String, CountryAPI>>

    /**
     * Same path as joinCommunity, but sends no request body.
     */
    @POST("/v1/communities/{community_id}/join")
    suspend fun joinCommunityDirect(
        @Path("community_id") communityId: String
    ): ResultApi<CommunityApi>

    /**
     * Takes no parameters; decodes the same StoryFeedApi type as getArchivedStories.
     */
    @GET("/v2/stories/feed")
    suspend fun getStoryFeed(): ResultApi<StoryFeedApi>

    /**
     * Takes the same body and response types as updateCommunityAdminPermissions, but posts to the
     * admin path without the /permissions suffix. removeCommunityAdmin sends DELETE to this path.
     */
    @POST("/v1/communities/{community_id}/admins/{member_id}")
    suspend fun setCommunityAdmin(
        @Path("community_id") communityId: String,
        @Path("member_id") memberId: String,
        @Body body: CommunityMembersPermissionsApi
    ): ResultApi<CommunityMembersAdminApi>

    /**
     * Takes no parameters and decodes the same CommunitiesApi type as getJoinedCommunities.
     */
    @GET("/v1/promoted_communities")
    suspend fun getPromotedCommunities(): ResultApi<CommunitiesApi>
}
