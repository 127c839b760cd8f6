/*
 * Gives Koin a factory that creates a ChannelMemberPermissionViewModel from the scope's
 * ChannelsRepository and ResourceProvider, resolved on every call in constructor order; the
 * ParametersHolder is never read.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.community.channelmemberpermissions.ChannelMemberPermissionViewModel

val ChannelMemberPermissionViewModelDefinition: Function2<Scope, ParametersHolder, ChannelMemberPermissionViewModel> = {
    s: Scope, _: ParametersHolder -> ChannelMemberPermissionViewModel(s.get<ChannelsRepository>(), s.get<ResourceProvider>()) }
