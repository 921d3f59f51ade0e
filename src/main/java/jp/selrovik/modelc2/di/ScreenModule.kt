/*
 * Declares each screen's view model for Koin's viewModel delegate, which keeps one instance per
 * owner's ViewModelStore. The view model therefore survives configuration changes, while its
 * factory use cases are built fresh for it.
 */
package jp.selrovik.modelc2.di

import jp.selrovik.modelc2.home.HomeViewModel
import jp.selrovik.modelc2.main.MainViewModel
import jp.selrovik.modelc2.moredetail.FirmwareUpdateViewModel
import jp.selrovik.modelc2.moredetail.LogUploadViewModel
import jp.selrovik.modelc2.moredetail.MoreDetailViewModel
import jp.selrovik.modelc2.profile.ProfileViewModel
import jp.selrovik.modelc2.top.AuthenticationViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * View models of every screen, built from the use cases of [AppModule].
 */
object ScreenModule {
    fun getModule(): Module = module {
        viewModel { AuthenticationViewModel(get(), get(), get(), get()) }
        viewModel { MainViewModel(get(), get(), get(), get(), get()) }
        viewModel { HomeViewModel(get(), get(), get(), get(), get(), get(), get(), get()) }
        viewModel { ProfileViewModel(get(), get(), get(), get()) }
        viewModel { MoreDetailViewModel(get(), get(), get(), get(), get()) }
        viewModel { LogUploadViewModel(get(), get(), get(), get()) }
        // Nine get() calls, one per constructor parameter, each resolved by type from the other
        // modules.
        viewModel { FirmwareUpdateViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    }
}
