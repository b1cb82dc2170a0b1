/*
 * Ties the item_pipeline row layout to a Section. It exposes the row's checkbox, its name text
 * view and the current Section, while the concrete subclass performs the view updates. Callers
 * obtain an instance through the inflate or bind factories. Each factory resolves to
 * ViewDataBinding with R.layout.item_pipeline and the default binding component, unless the caller
 * passes a component.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.helper.dao.Section;

public abstract class ItemPipelineBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox customCheckbox;

  @NonNull
  public final TextView tvPipelineName;

  /**
   * Only the subclass's setSection assigns this field. getSection therefore returns null until a
   * Section has been supplied.
   */
  @Bindable
  protected Section mSection;

  protected ItemPipelineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox customCheckbox, TextView tvPipelineName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.customCheckbox = customCheckbox;
    this.tvPipelineName = tvPipelineName;
  }

  public abstract void setSection(@Nullable Section section);

  @Nullable
  public Section getSection() {
    return mSection;
  }

  @NonNull
  public static ItemPipelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout params and the inflated row is left
    // unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPipelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates item_pipeline and returns the binding created for that layout, cast
    // to this type.
    return ViewDataBinding.<ItemPipelineBinding>inflateInternal(inflater, R.layout.item_pipeline, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPipelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPipelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Because no parent is given, no parent layout params are applied and the view is not attached
    // anywhere.
    return ViewDataBinding.<ItemPipelineBinding>inflateInternal(inflater, R.layout.item_pipeline, null, false, component);
  }

  public static ItemPipelineBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemPipelineBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view that was already inflated from item_pipeline, rather than
    // inflating a new one.
    return (ItemPipelineBinding)bind(component, view, R.layout.item_pipeline);
  }
}
