/*
 * Concrete binding for the selection layout, whose root ComposeView is also its only bound view.
 * No id map is needed, so mapBindings returns a single slot holding the root. The model passed in
 * through setVariable or setModel is only stored, and executeBindings just clears the dirty flag.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alratia.robot.ui.dialog.ProjectStandardViewModel;

public class DialogStandeSelectBindingImpl extends DialogStandeSelectBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Both are null because the only view is the root, which mapBindings always places in slot 0.
    sViewsWithIds = null;
  }

  public DialogStandeSelectBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private DialogStandeSelectBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (ComposeView) bindings[0]
        );
    // Clears the root's tag once mapBindings has read it.
    this.composeView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // A nonzero value keeps hasPendingBindings true until executeBindings resets it to 0.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // For example, setVariable(7, vm) stores vm through setModel and returns true, while
      // setVariable(3, x) ignores x and returns false.
      if (7 == variableId) {
          setModel((ProjectStandardViewModel) variable);
      }
      else {
          variableSet = false;
      }
      return variableSet;
  }

  @Override
  public void setModel(@Nullable ProjectStandardViewModel Model) {
    // Only stores the reference; it sets no dirty bit and requests no rebind, and executeBindings
    // reads nothing from the model.
    this.mModel = Model;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // No expressions depend on the model, so the rebind consists only of clearing the flags.
        mDirtyFlags = 0;
    }
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
