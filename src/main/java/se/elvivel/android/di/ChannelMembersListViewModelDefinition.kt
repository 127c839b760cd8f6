/*
 * Creates a ChannelMembersListViewModel from the ChannelsRepository held in the Koin scope; each
 * call resolves the repository again and builds a new view model.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.ui.community.channelmemberssearch.ChannelMembersListViewModel

val ChannelMembersListViewModelDefinition: Function2<Scope, ParametersHolder, ChannelMembersListViewModel> = {
    s: Scope, _: ParametersHolder -> ChannelMembersListViewModel(s.get<ChannelsRepository>()) }
