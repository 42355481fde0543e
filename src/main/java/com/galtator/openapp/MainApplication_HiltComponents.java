/*
 * Declares the app's dependency graph as a tree of Dagger components rooted at SingletonC, where
 * each parent reaches its children only through a small builder module. SingletonC installs
 * ActivityRetainedBuilderModule and ServiceBuilderModule. ActivityRetainedC installs
 * ActivityBuilderModule and ViewModelBuilderModule. ActivityC installs FragmentBuilderModule and
 * ViewBuilderModule, and FragmentC installs ViewWithFragmentBuilderModule. Each builder module
 * names its child in subcomponents and binds the child's Builder to the matching Hilt builder
 * interface, which the parent then hands out through the component-manager entry point it
 * implements. A child sees every binding of its ancestors, so a Singleton binding is shared across
 * activities while an ActivityScoped one lives only as long as its ActivityC instance.
 */
package com.galtator.openapp;

import com.galtator.openapp.repository.AppModule;
import com.galtator.openapp.ui.ActivityInjector;
import com.galtator.openapp.ui.activities.EntryActivityInjector;
import com.galtator.openapp.ui.activities.HostActivityInjector;
import com.galtator.openapp.ui.fragments.SettingsFragmentInjector;
import com.galtator.openapp.ui.fragments.VmFragmentInjector;
import com.galtator.openapp.viewmodel.AppSettingsViewModelHiltModules;
import com.galtator.openapp.viewmodel.VmActivationViewModelHiltModules;
import com.galtator.openapp.vmos.VmViewModelHiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;
import javax.inject.Singleton;

/**
 * Hilt 组件聚合类
 * 
 * 将 Hilt 生成的 Component 接口统一管理
 * 注意：这些接口由 Hilt 注解处理器自动生成实现类
 */
public final class MainApplication_HiltComponents {
    
    /**
     * Private, so the class stays a namespace for the nested component and module types and is
     * never instantiated.
     */
    private MainApplication_HiltComponents() {}
    
    /**
     * Activity 作用域 Component
     */
    @Subcomponent(modules = {
        HiltWrapper_ActivityModule.class,
        HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
        FragmentBuilderModule.class,
        ViewBuilderModule.class
    })
    @ActivityScoped
    public abstract static class ActivityC implements 
            ActivityInjector,
            EntryActivityInjector,
            HostActivityInjector,
            dagger.hilt.android.components.ActivityComponent,
            DefaultViewModelFactories.ActivityEntryPoint,
            HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
            FragmentComponentManager.FragmentComponentBuilderEntryPoint,
            ViewComponentManager.ViewComponentBuilderEntryPoint,
            GeneratedComponent {
        
        // Builds ActivityC for an activity. Extending ActivityComponentBuilder lets code that only
        // knows Hilt's interface obtain this builder through the ActivityBuilderModule binding.
        // ActivityC also implements the three injector interfaces, so their members are served
        // from activity-scoped bindings plus everything ActivityRetainedC and SingletonC provide.
        @Subcomponent.Builder
        public interface Builder extends ActivityComponentBuilder {}
    }
    
    /**
     * ActivityRetained 作用域 Component
     */
    @Subcomponent(modules = {
        VmActivationViewModelHiltModules.VmActivationViewModelKeyModule.class,
        HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
        ActivityBuilderModule.class,
        ViewModelBuilderModule.class,
        AppSettingsViewModelHiltModules.AppSettingsViewModelKeyModule.class,
        VmViewModelHiltModules.VmViewModelKeyModule.class
    })
    @ActivityRetainedScoped
    public abstract static class ActivityRetainedC implements 
            dagger.hilt.android.components.ActivityRetainedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
            GeneratedComponent {
        
        // ActivityRetainedC carries the three ViewModel key modules, while the matching binds
        // modules sit in ViewModelC. The key side lists which ViewModel classes are injectable,
        // and the binds side constructs them inside a per-ViewModel component. This builder is
        // reached from SingletonC through ActivityRetainedBuilderModule.
        @Subcomponent.Builder
        public interface Builder extends ActivityRetainedComponentBuilder {}
    }
    
    /**
     * ViewModel 作用域 Component
     */
    @Subcomponent(modules = {
        VmActivationViewModelHiltModules.VmActivationViewModelBinds.class,
        HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
        AppSettingsViewModelHiltModules.AppSettingsViewModelBinds.class,
        VmViewModelHiltModules.VmViewModelBinds.class
    })
    @ViewModelScoped
    public abstract static class ViewModelC implements 
            dagger.hilt.android.components.ViewModelComponent,
            HiltViewModelFactory.ViewModelFactoriesEntryPoint,
            GeneratedComponent {
        
        // ViewModelC is a child of ActivityRetainedC via ViewModelBuilderModule. Its
        // ViewModelFactoriesEntryPoint is the hook through which HiltViewModelFactory reads
        // ViewModel providers out of a newly built instance.
        @Subcomponent.Builder
        public interface Builder extends ViewModelComponentBuilder {}
    }
    
    /**
     * Service 作用域 Component
     */
    @Subcomponent
    @ServiceScoped
    public abstract static class ServiceC implements 
            dagger.hilt.android.components.ServiceComponent,
            GeneratedComponent {
        
        /**
         * ServiceC installs no modules of its own, so a service gets SingletonC bindings plus any
         * ServiceScoped constructor-injected types. The builder is reached from SingletonC through
         * ServiceBuilderModule.
         */
        @Subcomponent.Builder
        public interface Builder extends ServiceComponentBuilder {}
    }
    
    /**
     * View 作用域 Component
     */
    @Subcomponent
    @ViewScoped
    public abstract static class ViewC implements 
            dagger.hilt.android.components.ViewComponent,
            GeneratedComponent {
        
        /**
         * ViewC hangs under ActivityC through ViewBuilderModule, so plain views get activity,
         * retained and application bindings but nothing fragment-scoped.
         */
        @Subcomponent.Builder
        public interface Builder extends ViewComponentBuilder {}
    }
    
    /**
     * ViewWithFragment 作用域 Component
     */
    @Subcomponent
    @ViewScoped
    public abstract static class ViewWithFragmentC implements 
            dagger.hilt.android.components.ViewWithFragmentComponent,
            GeneratedComponent {
        
        /**
         * Shares the ViewScoped annotation with ViewC but sits under FragmentC, so a view inside a
         * fragment can also use fragment bindings. The two view components are separate graphs and
         * share no scoped instances.
         */
        @Subcomponent.Builder
        public interface Builder extends ViewWithFragmentComponentBuilder {}
    }
    
    /**
     * Fragment 作用域 Component
     */
    @Subcomponent(modules = ViewWithFragmentBuilderModule.class)
    @FragmentScoped
    public abstract static class FragmentC implements 
            SettingsFragmentInjector,
            VmFragmentInjector,
            dagger.hilt.android.components.FragmentComponent,
            DefaultViewModelFactories.FragmentEntryPoint,
            ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
            GeneratedComponent {
        
        /**
         * FragmentC is the child of ActivityC through FragmentBuilderModule. It implements the two
         * fragment injector interfaces, which are served from FragmentScoped bindings plus all
         * activity, retained and singleton bindings.
         */
        @Subcomponent.Builder
        public interface Builder extends FragmentComponentBuilder {}
    }
    
    @Module(subcomponents = ViewWithFragmentC.class)
    @DisableInstallInCheck
    public interface ViewWithFragmentBuilderModule {
        /**
         * Exposes ViewWithFragmentC.Builder as the ViewWithFragmentComponentBuilder that
         * FragmentC's ViewWithFragmentComponentBuilderEntryPoint returns.
         */
        @Binds
        ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
    }
    
    /**
     * SingletonComponent（应用级别）
     */
    @Component(modules = {
        AppModule.class, 
        ApplicationContextModule.class,
        HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
        ActivityRetainedBuilderModule.class, 
        ServiceBuilderModule.class
    })
    @Singleton
    public abstract static class SingletonC implements 
            AppComponentEntryPoint,
            FragmentGetContextFix.FragmentGetContextFixEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
            ServiceComponentManager.ServiceComponentBuilderEntryPoint,
            dagger.hilt.components.SingletonComponent,
            GeneratedComponent {}
    
    /**
     * Installed in ActivityC, which makes FragmentC its child.
     */
    @Module(subcomponents = FragmentC.class)
    @DisableInstallInCheck
    public interface FragmentBuilderModule {
        /**
         * Supplies the FragmentComponentBuilder behind ActivityC's
         * FragmentComponentBuilderEntryPoint. Without this binding that entry point would have
         * nothing to return.
         */
        @Binds
        FragmentComponentBuilder bind(FragmentC.Builder builder);
    }
    
    /**
     * Installed in ActivityC, which makes ViewC its child.
     */
    @Module(subcomponents = ViewC.class)
    @DisableInstallInCheck
    public interface ViewBuilderModule {
        /**
         * Backs ActivityC's ViewComponentBuilderEntryPoint with ViewC's builder.
         */
        @Binds
        ViewComponentBuilder bind(ViewC.Builder builder);
    }
    
    /**
     * Installed in ActivityRetainedC rather than ActivityC, so ViewModelC inherits retained and
     * singleton bindings but no activity-scoped ones.
     */
    @Module(subcomponents = ViewModelC.class)
    @DisableInstallInCheck
    public interface ViewModelBuilderModule {
        /**
         * Lets HiltViewModelFactory ask for a generic ViewModelComponentBuilder and receive
         * ViewModelC's builder.
         */
        @Binds
        ViewModelComponentBuilder bind(ViewModelC.Builder builder);
    }
    
    /**
     * Installed in ActivityRetainedC, which makes ActivityC its child. Every ActivityC built from
     * one retained component shares that component's ActivityRetainedScoped instances.
     */
    @Module(subcomponents = ActivityC.class)
    @DisableInstallInCheck
    public interface ActivityBuilderModule {
        /**
         * Backs ActivityRetainedC's ActivityComponentBuilderEntryPoint with ActivityC's builder.
         */
        @Binds
        ActivityComponentBuilder bind(ActivityC.Builder builder);
    }
    
    /**
     * Installed in SingletonC. Together with ServiceBuilderModule it is one of the two links from
     * the root to the rest of the tree; SingletonC also installs AppModule and
     * ApplicationContextModule.
     */
    @Module(subcomponents = ActivityRetainedC.class)
    @DisableInstallInCheck
    public interface ActivityRetainedBuilderModule {
        /**
         * Backs SingletonC's retained-component builder entry point with ActivityRetainedC's
         * builder.
         */
        @Binds
        ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
    }
    
    /**
     * Installed in SingletonC, which makes ServiceC its child.
     */
    @Module(subcomponents = ServiceC.class)
    @DisableInstallInCheck
    public interface ServiceBuilderModule {
        /**
         * Backs SingletonC's ServiceComponentBuilderEntryPoint with ServiceC's builder.
         */
        @Binds
        ServiceComponentBuilder bind(ServiceC.Builder builder);
    }
}
