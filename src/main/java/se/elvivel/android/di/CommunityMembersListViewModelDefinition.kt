/*
 * Creates a CommunityMembersListViewModel around the CommunityRepository found in the Koin scope;
 * every call resolves it anew and returns a new view model.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.ui.community.communitymemberssearch.CommunityMembersListViewModel

val CommunityMembersListViewModelDefinition: Function2<Scope, ParametersHolder, CommunityMembersListViewModel> = {
    s: Scope, _: ParametersHolder -> CommunityMembersListViewModel(s.get<CommunityRepository>()) }
