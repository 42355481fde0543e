package com.galtator.openapp.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.galtator.event.VMOSEvent;
import com.galtator.model.VMOSStateInfo;
import com.galtator.openapp.ktx.VmosEnvKtKt;
import com.galtator.sdk.VmosManager;
import com.galtator.sdk.listeners.VmEventListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base for VmRenderActivity: injects the activity once, as soon as its context is available,
 * sets the inflated binding as content, and reports the VM's running state to the subclass:
 * onVmStart once the window is attached while VM 1 runs (or when it starts later), onVmStop when it shuts down.
 */
public abstract class BaseVmActivity<Binding extends ViewBinding> extends AppCompatActivity implements GeneratedComponentManagerHolder {
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Binding binding;

  private boolean vmStarted = false;

  /** State changes (code 1100, sync status 2002) of VM 1 move the activity between started and stopped. */
  private final VmEventListener stateListener = (vmIndex, code, status, bundle) -> {
    if (vmIndex == VmosEnvKtKt.VM_INDEX && code == 1100 && status == VMOSEvent.STATE_SUCCESS) {
      boolean running = !VMOSStateInfo.isShutdown(bundle.getInt("status"));
      runOnUiThread(() -> dispatchVmState(running));
    }
  };

  public BaseVmActivity() {
    super();
    initHiltInternal();
  }

  public final void initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((HostActivityInjector) generatedComponent()).injectVmRenderActivity((VmRenderActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = inflateBinding(LayoutInflater.from(this));
    setContentView(binding.getRoot());
    VmosManager.getInstance().addCallback(stateListener);
  }

  /** The first state is reported once the window is attached, so onVmStart can animate its views. */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    dispatchVmState(VMOSStateInfo.isRunning(VmosEnvKtKt.getVmStateCode()));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    VmosManager.getInstance().removeCallback(stateListener);
  }

  private void dispatchVmState(boolean running) {
    if (running == vmStarted || isDestroyed()) {
      return;
    }
    vmStarted = running;
    if (running) {
      onVmStart();
    } else {
      onVmStop();
    }
  }

  @NonNull
  public abstract Binding inflateBinding(@NonNull LayoutInflater inflater);

  public abstract void onVmStart();

  public abstract void onVmStop();
}
