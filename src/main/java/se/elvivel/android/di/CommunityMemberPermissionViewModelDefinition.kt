/*
 * Gives Koin a factory for CommunityMemberPermissionViewModel that passes in the scope's
 * CommunityRepository and ResourceProvider, in constructor order. The parameters supplied at
 * creation are never read.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.community.communitymemberpermissions.CommunityMemberPermissionViewModel

val CommunityMemberPermissionViewModelDefinition: Function2<Scope, ParametersHolder, CommunityMemberPermissionViewModel> = {
    s: Scope, _: ParametersHolder -> CommunityMemberPermissionViewModel(s.get<CommunityRepository>(), s.get<ResourceProvider>()) }
