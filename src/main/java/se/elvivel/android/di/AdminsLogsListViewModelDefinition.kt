/*
 * Builds an AdminsLogsListViewModel for Koin from a CommunityRepository looked up in the given
 * scope, and ignores any parameters passed at creation.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.ui.adminslogs.AdminsLogsListViewModel

val AdminsLogsListViewModelDefinition: Function2<Scope, ParametersHolder, AdminsLogsListViewModel> = {
    s: Scope, _: ParametersHolder -> AdminsLogsListViewModel(s.get<CommunityRepository>()) }
