/*
 * Builds the dependency graph behind MainApplication. Builder checks that an
 * ApplicationContextModule was supplied and constructs SingletonCImpl, whose providers create the
 * preferences DataStore, AppConfigRepository, AppSettingsViewModel and VmViewModel on demand.
 * Child components are made through builder objects that pass down references to their parents, in
 * these chains: singleton to activity-retained to activity to fragment to view-with-fragment;
 * activity to view; activity-retained to ViewModel; and singleton to service. Each provider is a
 * SwitchingProvider that picks what to build by an integer id and resolves dependencies through
 * the owning component's provider fields. Those fields must therefore be assigned in initialize()
 * before any get() runs.
 */
package com.galtator.openapp;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.galtator.openapp.repository.AppConfigRepository;
import com.galtator.openapp.repository.AppModule;
import com.galtator.openapp.repository.AppModule_ProvideActivationDataStoreFactory;
import com.galtator.openapp.repository.AppModule_ProvideAppSettingsViewModelFactory;
import com.galtator.openapp.repository.AppModule_ProvideDataStoreFactory;
import com.galtator.openapp.repository.AppModule_ProvideVmViewModelFactory;
import com.galtator.openapp.ui.SplashActivity;
import com.galtator.openapp.ui.activities.MainActivity;
import com.galtator.openapp.ui.activities.VmRenderActivity;
import com.galtator.openapp.ui.fragments.SettingsFragment;
import com.galtator.openapp.ui.fragments.VmFragment;
import com.galtator.openapp.viewmodel.AppSettingsViewModel;
import com.galtator.openapp.viewmodel.AppSettingsViewModelKeyProvider;
import com.galtator.openapp.viewmodel.VmActivationViewModel;
import com.galtator.openapp.viewmodel.VmActivationViewModelKeyProvider;
import com.galtator.openapp.vmos.VmViewModel;
import com.galtator.openapp.vmos.VmViewModelKeyProvider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Serves only as a namespace for the nested component and builder classes. The private constructor
 * keeps it from being instantiated, so builder() is the way in.
 */
@dagger.internal.DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppComponentFactory {
  private AppComponentFactory() {
  }

  // Returns a fresh Builder on every call, and nothing is shared between builders.
  public static Builder builder() {
    return new Builder();
  }

  // Collects modules before build(). applicationContextModule is the only input build() reads, and
  // it must be set or build() throws.
  public static final class Builder {
    public dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * The argument is passed to Preconditions.checkNotNull but not stored, and build() never uses it, so
     * calling this changes nothing in the component.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      dagger.internal.Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder applicationContextModule(
        dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule) {
      // checkNotNull rejects null with a NullPointerException. Calling this again replaces the
      // stored module, so the last value wins at build().
      this.applicationContextModule = dagger.internal.Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * As with appModule(), the null check is the only effect: the argument is dropped and build()
     * reads nothing from it.
     */
    @Deprecated
    public Builder fragmentGetContextFixModule(
        dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule fragmentGetContextFixModule) {
      dagger.internal.Preconditions.checkNotNull(fragmentGetContextFixModule);
      return this;
    }

    public MainApplication_HiltComponents.SingletonC build() {
      // Throws while applicationContextModule is still null, so a Builder used without
      // applicationContextModule(...) never yields a half-built component.
      dagger.internal.Preconditions.checkBuilderRequirement(applicationContextModule, dagger.hilt.android.internal.modules.ApplicationContextModule.class);
      // Every build() makes a new SingletonCImpl with its own cached providers. Two calls would
      // give two independent DataStore and repository instances, so having one component per
      // process depends on the caller building it only once.
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Root of the tree. It owns the application context module and four memoized providers, and it
  // is passed by reference into every child component and SwitchingProvider, which read its fields
  // lazily.
  @SuppressWarnings("ClassNewInstance")
  public static final class SingletonCImpl extends MainApplication_HiltComponents.SingletonC {
    /**
     * Read by SwitchingProvider cases 1 to 3 and by provideDataStore() to obtain the Context or
     * the Application.
     */
    public final dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule;

    /**
     * Self-reference, so initialize() and the builders can hand the component on in the same way
     * child components pass their parent fields.
     */
    public final SingletonCImpl singletonCImpl = this;

    /**
     * Holds the cached DataStore used by AppConfigRepository (id 1). It is separate from what
     * provideDataStore() returns, which goes through the activation DataStore factory instead.
     */
    public javax.inject.Provider<DataStore<Preferences>> dataStoreFactory;

    /**
     * Wrapped in DoubleCheck like the other three provider fields: the first get() builds the
     * object, and every later get() on this component returns that same instance.
     */
    public javax.inject.Provider<AppConfigRepository> appConfigRepositoryProvider;

    public javax.inject.Provider<AppSettingsViewModel> appSettingsViewModelProvider;

    public javax.inject.Provider<VmViewModel> vmViewModelProvider;

    private SingletonCImpl(dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // Runs after applicationContextModule is assigned. initialize only creates provider
      // wrappers, so no DataStore, repository or ViewModel is built during construction.
      initialize(applicationContextModuleParam);

    }

    /**
     * Not memoized: each call asks the activation DataStore factory again, passing the application
     * context. Its only caller in this file is VmActivationViewModel construction, so each new
     * VmActivationViewModel triggers one call.
     */
    public final DataStore<Preferences> provideDataStore() {
      return AppModule_ProvideActivationDataStoreFactory.provideActivationDataStore(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    @SuppressWarnings("unchecked")
    public final void initialize(final dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModuleParam) {
      // Ids map 1 to DataStore, 0 to AppConfigRepository, 2 to AppSettingsViewModel and 3 to
      // VmViewModel. Assignment order does not matter, because SwitchingProvider reads these
      // fields only inside get(). Example: the first vmViewModelProvider.get() runs case 3, which
      // calls appSettingsViewModelProvider.get() (case 2), which calls
      // appConfigRepositoryProvider.get() (case 0), which calls dataStoreFactory.get() (case 1).
      // All four results are then cached.
      this.dataStoreFactory = dagger.internal.DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 1));
      this.appConfigRepositoryProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<AppConfigRepository>(singletonCImpl, 0));
      this.appSettingsViewModelProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<AppSettingsViewModel>(singletonCImpl, 2));
      this.vmViewModelProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<VmViewModel>(singletonCImpl, 3));
    }

    @androidx.annotation.NonNull
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // The empty set means no binding in this graph contributes a value for the fragment
      // context-fix flag.
      return Collections.<Boolean>emptySet();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder(
        ) {
      // Creates a new builder per call. Each resulting retained component keeps a reference to
      // this singleton and so shares its cached objects.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder(
        ) {
      // Follows the same pattern for services: a new builder per call, parented to this singleton.
      return new ServiceCBuilder(singletonCImpl);
    }

    @Override
    public void inject(MainApplication arg0) {
      // Reached from Hilt_MainApplication.inject() after it casts the component to
      // AppComponentEntryPoint.
      injectMainApplication(arg0);
    }

    @CanIgnoreReturnValue
    public final MainApplication injectMainApplication(MainApplication instance) {
      // Passes the cached AppConfigRepository, and on the first call this also creates the
      // DataStore through case 1. The application's field thus gets the same repository that is
      // later handed to AppSettingsViewModel.
      MainApplication_MembersInjector.injectAppSettingsRepository(instance, appConfigRepositoryProvider.get());
      return instance;
    }

    /**
     * One Provider class covers all four singleton bindings. The id fixed at construction picks
     * the switch branch, and the component reference gives access to the other providers for
     * dependencies.
     */
    public static final class SwitchingProvider<T> implements javax.inject.Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // The casts to T are unchecked, so correctness depends on initialize() pairing each id
        // with the matching type argument.
        switch (id) {
          case 0: // com.galtator.openapp.repository.AppConfigRepository 
          // Goes through dataStoreFactory rather than calling the factory directly, so the
          // repository receives the shared cached DataStore.
          return (T) new AppConfigRepository(singletonCImpl.dataStoreFactory.get());

          case 1: // androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences> 
          return (T) AppModule_ProvideDataStoreFactory.provideDataStore(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.galtator.openapp.viewmodel.AppSettingsViewModel 
          // Takes the Application from the context module plus the cached repository, so the
          // settings ViewModel and MainApplication share one AppConfigRepository.
          return (T) AppModule_ProvideAppSettingsViewModelFactory.provideAppSettingsViewModel(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.appConfigRepositoryProvider.get());

          case 3: // com.galtator.openapp.vmos.VmViewModel 
          // Depends on the cached AppSettingsViewModel, so VmViewModel and every
          // VmActivationViewModel see the same settings instance.
          return (T) AppModule_ProvideVmViewModelFactory.provideVmViewModel(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.appSettingsViewModelProvider.get());

          // Any id other than 0 to 3 ends here, with the id as the error message. initialize()
          // assigns only those four.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Takes no inputs. Each build() wraps the shared singleton in a new ActivityRetainedCImpl.
  public static final class ActivityRetainedCBuilder implements MainApplication_HiltComponents.ActivityRetainedC.Builder {
    public final SingletonCImpl singletonCImpl;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public MainApplication_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl(singletonCImpl);
    }
  }

  // Requires the Activity: build() throws if activity(...) was never called, and activity(null)
  // throws at once from checkNotNull.
  public static final class ActivityCBuilder implements MainApplication_HiltComponents.ActivityC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity arg0) {
      this.activity = dagger.internal.Preconditions.checkNotNull(arg0);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.ActivityC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(activity, Activity.class);
      // Hands down both parents, so the activity component can create fragment, view and ViewModel
      // builders without reaching back up the tree.
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Works the same way one level lower: the Fragment is required, and the three parent references
  // are copied into the new FragmentCImpl.
  public static final class FragmentCBuilder implements MainApplication_HiltComponents.FragmentC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment arg0) {
      this.fragment = dagger.internal.Preconditions.checkNotNull(arg0);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.FragmentC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Builds components for views hosted inside a fragment. It carries all four ancestors and
  // requires the View.
  public static final class ViewWithFragmentCBuilder implements MainApplication_HiltComponents.ViewWithFragmentC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl;

    public View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View arg0) {
      this.view = dagger.internal.Preconditions.checkNotNull(arg0);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.ViewWithFragmentC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Builds components for views attached directly to an activity, with no fragment parent. It
  // requires the View.
  public static final class ViewCBuilder implements MainApplication_HiltComponents.ViewC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View arg0) {
      this.view = dagger.internal.Preconditions.checkNotNull(arg0);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.ViewC build() {
      dagger.internal.Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Created by the activity component's factory or builder method for each ViewModel request. Both
  // the SavedStateHandle and the ViewModelLifecycle must be supplied.
  public static final class ViewModelCBuilder implements MainApplication_HiltComponents.ViewModelC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public SavedStateHandle savedStateHandle;

    public dagger.hilt.android.ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = dagger.internal.Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(dagger.hilt.android.ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = dagger.internal.Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.ViewModelC build() {
      // savedStateHandle is checked first, so when both inputs are missing the error names
      // SavedStateHandle.
      dagger.internal.Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      dagger.internal.Preconditions.checkBuilderRequirement(viewModelLifecycle, dagger.hilt.android.ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Declares no bindings of its own and only stores the parent references, which keeps the
  // component tree linked.
  public static final class ViewWithFragmentCImpl extends MainApplication_HiltComponents.ViewWithFragmentC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl;

    public final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  // Activity-level view component. Like the fragment variant it only stores parent references, but
  // it has no fragment parent.
  public static final class ViewCImpl extends MainApplication_HiltComponents.ViewC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  // Fragment component for SettingsFragment and VmFragment. It holds references to its three
  // ancestors.
  public static final class FragmentCImpl extends MainApplication_HiltComponents.FragmentC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so a fragment's ViewModel factory uses the same key set and the
      // same singleton providers as its host activity.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder(
        ) {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * Nothing is written into the fragment here, and the same holds for VmFragment below.
     */
    @Override
    public void inject(SettingsFragment arg0) {
    }

    @Override
    public void inject(VmFragment arg0) {
    }
  }

  // Activity component for MainActivity, SplashActivity and VmRenderActivity. It creates the
  // ViewModel factory and the fragment and view builders.
  public static final class ActivityCImpl extends MainApplication_HiltComponents.ActivityC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory(
        ) {
      // Builds a new factory on every call, pairing the current key set with a fresh
      // ViewModelCBuilder. Each ViewModel created through that builder gets its own
      // ViewModelCImpl.
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getViewModelKeys() {
      // Collects one key from each of the three key providers into a set sized for three entries.
      return dagger.internal.SetBuilder.<String>newSetBuilder(3).add(AppSettingsViewModelKeyProvider.keyName()).add(VmActivationViewModelKeyProvider.keyName()).add(VmViewModelKeyProvider.keyName()).build();
    }

    @Override
    public dagger.hilt.android.internal.builders.ViewComponentBuilder viewComponentBuilder(
        ) {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder(
        ) {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder(
        ) {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public void injectMainActivity(MainActivity arg0) {
    }

    @Override
    public void injectSplashActivity(SplashActivity arg0) {
    }

    @Override
    public void injectVmRenderActivity(VmRenderActivity arg0) {
    }
  }

  // Per-ViewModel component. Each instance owns its own VmActivationViewModel provider and reads
  // the other two ViewModel providers from the singleton.
  public static final class ViewModelCImpl extends MainApplication_HiltComponents.ViewModelC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ViewModelCImpl viewModelCImpl = this;

    /**
     * Assigned during construction, before getHiltViewModelMap can be called on this object.
     */
    public javax.inject.Provider<VmActivationViewModel> vmActivationViewModelProvider;

    @SuppressWarnings("unchecked")
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        dagger.hilt.android.ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Keys are fully qualified class names. AppSettingsViewModel and VmViewModel come from the
     * singleton's provider fields, which every ViewModelCImpl shares; only VmActivationViewModel
     * uses this component's own provider. The raw casts are needed because, under Java generics, a
     * provider of a ViewModel subtype is not a javax.inject.Provider<ViewModel>.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap(
        ) {
      // Example: two activities each request VmViewModel, and both lookups return
      // singletonCImpl.vmViewModelProvider, so they receive one shared instance. Two requests for
      // VmActivationViewModel instead each run SwitchingProvider case 0 and get separate objects.
      return dagger.internal.MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(3).put("com.galtator.openapp.viewmodel.AppSettingsViewModel", ((javax.inject.Provider) singletonCImpl.appSettingsViewModelProvider)).put("com.galtator.openapp.viewmodel.VmActivationViewModel", ((javax.inject.Provider) vmActivationViewModelProvider)).put("com.galtator.openapp.vmos.VmViewModel", ((javax.inject.Provider) singletonCImpl.vmViewModelProvider)).build();
    }

    @SuppressWarnings("unchecked")
    public final void initialize(final SavedStateHandle savedStateHandleParam,
        final dagger.hilt.android.ViewModelLifecycle viewModelLifecycleParam) {
      // Unlike the singleton providers, this one is not passed through DoubleCheck.provider. Each
      // get() below constructs a new VmActivationViewModel.
      this.vmActivationViewModelProvider = new SwitchingProvider<VmActivationViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
    }

    /**
     * Uses the same dispatch-by-id scheme as the singleton's SwitchingProvider, with only id 0
     * defined.
     */
    public static final class SwitchingProvider<T> implements javax.inject.Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final ViewModelCImpl viewModelCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.galtator.openapp.viewmodel.VmActivationViewModel 
          // Java evaluates the arguments left to right, so provideDataStore() runs before the
          // settings ViewModel is fetched. On first use, that fetch also builds the repository and
          // its cached DataStore.
          return (T) new VmActivationViewModel(singletonCImpl.provideDataStore(), singletonCImpl.appSettingsViewModelProvider.get());

          // Any id other than 0 fails here, since initialize() creates this provider only with id
          // 0.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Sits between the singleton and activity components, and its only binding is the
  // ActivityRetainedLifecycle.
  public static final class ActivityRetainedCImpl extends MainApplication_HiltComponents.ActivityRetainedC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl = this;

    public javax.inject.Provider<dagger.hilt.android.ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;

      initialize();

    }

    @SuppressWarnings("unchecked")
    public final void initialize() {
      // DoubleCheck makes getActivityRetainedLifecycle() return one lifecycle object per retained
      // component, while a different ActivityRetainedCImpl gets its own.
      this.activityRetainedLifecycleProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<dagger.hilt.android.ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle(
        ) {
      return activityRetainedLifecycleProvider.get();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder(
        ) {
      // Every activity component built here shares this retained component and, through it, the
      // same lifecycle object.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    public static final class SwitchingProvider<T> implements javax.inject.Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // The factory method takes no arguments; sharing within a component comes from the
          // DoubleCheck wrapper set in initialize().
          return (T) dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Service component. It stores only the singleton reference and declares no bindings of its own.
  public static final class ServiceCImpl extends MainApplication_HiltComponents.ServiceC {
    public final SingletonCImpl singletonCImpl;

    public final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  public static final class ServiceCBuilder implements MainApplication_HiltComponents.ServiceC.Builder {
    public final SingletonCImpl singletonCImpl;

    public Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service arg0) {
      this.service = dagger.internal.Preconditions.checkNotNull(arg0);
      return this;
    }

    @Override
    public MainApplication_HiltComponents.ServiceC build() {
      // Throws if service(...) was never called, and service(null) already throws in checkNotNull.
      dagger.internal.Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }
}
