/*
 * Ties the item_project row layout to a Project. It exposes the checkbox, the background
 * LinearLayout, the create-time and name text views, and the current Project, while the concrete
 * subclass performs the view updates. Instances come from the inflate or bind factories. Each
 * factory resolves to ViewDataBinding with R.layout.item_project and the default binding
 * component, unless the caller passes a component.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.helper.dao.Project;

public abstract class ItemProjectBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox customCheckbox;

  @NonNull
  public final LinearLayout llBackgroundProject;

  @NonNull
  public final TextView tvCreateTime;

  @NonNull
  public final TextView tvProjectName;

  /**
   * Only the subclass's setProject assigns this field. getProject therefore returns null until a
   * Project has been supplied.
   */
  @Bindable
  protected Project mProject;

  protected ItemProjectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox customCheckbox, LinearLayout llBackgroundProject, TextView tvCreateTime,
      TextView tvProjectName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.customCheckbox = customCheckbox;
    this.llBackgroundProject = llBackgroundProject;
    this.tvCreateTime = tvCreateTime;
    this.tvProjectName = tvProjectName;
  }

  public abstract void setProject(@Nullable Project project);

  @Nullable
  public Project getProject() {
    return mProject;
  }

  @NonNull
  public static ItemProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout params and the inflated row is left
    // unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates item_project and returns the binding created for that layout, cast
    // to this type.
    return ViewDataBinding.<ItemProjectBinding>inflateInternal(inflater, R.layout.item_project, root, attachToRoot, component);
  }

  @NonNull
  public static ItemProjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Because no parent is given, no parent layout params are applied and the view stays
    // unattached.
    return ViewDataBinding.<ItemProjectBinding>inflateInternal(inflater, R.layout.item_project, null, false, component);
  }

  public static ItemProjectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemProjectBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view that was already inflated from item_project, rather than
    // inflating a new one.
    return (ItemProjectBinding)bind(component, view, R.layout.item_project);
  }
}
