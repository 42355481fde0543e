package com.galtator.openapp.repository;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideVmActivationDataStore, the "vm_activation" DataStore.
 */
@ScopeMetadata
@QualifierMetadata({"javax.inject.Named", "dagger.hilt.android.qualifiers.ApplicationContext"})
@DaggerGenerated
public final class AppModule_ProvideActivationDataStoreFactory implements Factory<DataStore<Preferences>> {
  public final Provider<Context> contextProvider;

  public AppModule_ProvideActivationDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    return provideActivationDataStore(contextProvider.get());
  }

  public static AppModule_ProvideActivationDataStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideActivationDataStoreFactory(contextProvider);
  }

  public static DataStore<Preferences> provideActivationDataStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideVmActivationDataStore(context));
  }
}
