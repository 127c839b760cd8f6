/*
 * Gson envelope whose "story" key holds a single StoryApi.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class StoryWrapperApi (

        @SerializedName("story")
        var storyApi: StoryApi

)
