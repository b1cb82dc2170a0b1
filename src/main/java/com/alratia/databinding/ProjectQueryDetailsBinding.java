/*
 * Declares the data binding for the project_query_details layout. It has final fields for its
 * views (eight ItemDataInputView instances, an EditText, a Switch, two TextViews and nine plain
 * Views) and a @Bindable Project variable. The class is abstract and its constructor protected, so
 * instances come from a concrete subclass that implements setProject. The static inflate and bind
 * methods do no lookups themselves: they hand the layout id and a binding component to
 * ViewDataBinding, which creates and returns the binding for that layout.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.helper.dao.Project;
import com.alratia.robot.ui.views.ItemDataInputView;

public abstract class ProjectQueryDetailsBinding extends ViewDataBinding {
  @NonNull
  public final ItemDataInputView Comment;

  @NonNull
  public final EditText addressEt;

  @NonNull
  public final ItemDataInputView customerAddress;

  @NonNull
  public final ItemDataInputView customerCity;

  @NonNull
  public final ItemDataInputView customerCode;

  @NonNull
  public final ItemDataInputView customerName;

  @NonNull
  public final ItemDataInputView date;

  @NonNull
  public final ItemDataInputView inspector;

  @NonNull
  public final Switch swProjectDetails;

  @NonNull
  public final TextView tvCompliantDetails;

  @NonNull
  public final TextView tvProjectDetails;

  @NonNull
  public final ItemDataInputView tvProjectName;

  @NonNull
  public final View v1;

  @NonNull
  public final View v2;

  @NonNull
  public final View v3;

  @NonNull
  public final View v4;

  @NonNull
  public final View v5;

  @NonNull
  public final View v6;

  @NonNull
  public final View v7;

  @NonNull
  public final View v8;

  @NonNull
  public final View viewForProjectName;

  /**
   * Backing field for the bound Project. getProject returns it as is, so it reads null until some
   * code assigns it.
   */
  @Bindable
  protected Project mProject;

  /**
   * super receives the binding component, the root view and _localFieldCount, and the remaining
   * arguments are stored unchanged in the matching final fields.
   */
  protected ProjectQueryDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ItemDataInputView Comment, EditText addressEt, ItemDataInputView customerAddress,
      ItemDataInputView customerCity, ItemDataInputView customerCode,
      ItemDataInputView customerName, ItemDataInputView date, ItemDataInputView inspector,
      Switch swProjectDetails, TextView tvCompliantDetails, TextView tvProjectDetails,
      ItemDataInputView tvProjectName, View v1, View v2, View v3, View v4, View v5, View v6,
      View v7, View v8, View viewForProjectName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.Comment = Comment;
    this.addressEt = addressEt;
    this.customerAddress = customerAddress;
    this.customerCity = customerCity;
    this.customerCode = customerCode;
    this.customerName = customerName;
    this.date = date;
    this.inspector = inspector;
    this.swProjectDetails = swProjectDetails;
    this.tvCompliantDetails = tvCompliantDetails;
    this.tvProjectDetails = tvProjectDetails;
    this.tvProjectName = tvProjectName;
    this.v1 = v1;
    this.v2 = v2;
    this.v3 = v3;
    this.v4 = v4;
    this.v5 = v5;
    this.v6 = v6;
    this.v7 = v7;
    this.v8 = v8;
    this.viewForProjectName = viewForProjectName;
  }

  /**
   * Abstract, so the concrete subclass supplies how a new Project is applied, and getProject only
   * reads mProject back.
   */
  public abstract void setProject(@Nullable Project project);

  @Nullable
  public Project getProject() {
    return mProject;
  }

  @NonNull
  public static ProjectQueryDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, so callers that never set one need not pass it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProjectQueryDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching when attachToRoot is true, and
    // returns the binding for it. Unlike the view bindings above, attaching is handled inside the
    // library.
    return ViewDataBinding.<ProjectQueryDetailsBinding>inflateInternal(inflater, R.layout.project_query_details, root, attachToRoot, component);
  }

  @NonNull
  public static ProjectQueryDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProjectQueryDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and attaching is off, so the returned binding's root is not added to any
    // view group.
    return ViewDataBinding.<ProjectQueryDetailsBinding>inflateInternal(inflater, R.layout.project_query_details, null, false, component);
  }

  public static ProjectQueryDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProjectQueryDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // Unlike the inflate methods, bind carries no @NonNull, and the cast assumes the view's
    // binding is of this class.
    return (ProjectQueryDetailsBinding)bind(component, view, R.layout.project_query_details);
  }
}
