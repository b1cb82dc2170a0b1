package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.helper.dao.Section;
import com.alratia.robot.model.DefectItem;
import com.alratia.robot.ui.views.ClockView;

/**
 * Binding for item_section_detail: shows one DefectItem, with its distance produced by
 * item.obtainDistance from the Section's unitSelect.
 */
public abstract class ItemSectionDetailBinding extends ViewDataBinding {
  /**
   * ivItemClock, ivItemImage and tvItemCommentLabel carry ids but no expressions; only the header
   * and comment TextViews are set by bindings.
   */
  @NonNull
  public final ClockView ivItemClock;

  @NonNull
  public final ImageView ivItemImage;

  @NonNull
  public final TextView tvItemComment;

  @NonNull
  public final TextView tvItemCommentLabel;

  @NonNull
  public final TextView tvItemHeader;

  /**
   * Set through setSection so the header is rebuilt; either variable may be set first.
   */
  @Bindable
  protected Section mSection;

  @Bindable
  protected DefectItem mItem;

  protected ItemSectionDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ClockView ivItemClock, ImageView ivItemImage, TextView tvItemComment,
      TextView tvItemCommentLabel, TextView tvItemHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivItemClock = ivItemClock;
    this.ivItemImage = ivItemImage;
    this.tvItemComment = tvItemComment;
    this.tvItemCommentLabel = tvItemCommentLabel;
    this.tvItemHeader = tvItemHeader;
  }

  /**
   * Implementations store the value, flag it dirty and request a rebind; the header reads both
   * section and item.
   */
  public abstract void setSection(@Nullable Section section);

  @Nullable
  public Section getSection() {
    return mSection;
  }

  public abstract void setItem(@Nullable DefectItem item);

  /**
   * Null until setItem is called.
   */
  @Nullable
  public DefectItem getItem() {
    return mItem;
  }

  @NonNull
  public static ItemSectionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is intended for Views that contain themselves into the attached view rather than
   * using a mergeInclude. If a mergeInclude is used, this version of inflate cannot be called.
   */
  @NonNull
  @Deprecated
  public static ItemSectionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSectionDetailBinding>inflateInternal(inflater, R.layout.item_section_detail, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSectionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is intended for Views that use the mergeInclude tag. If this View is intended to
   * be contained in another View, use the inflate(LayoutInflater, ViewGroup, boolean, Object)
   * version.
   */
  @NonNull
  @Deprecated
  public static ItemSectionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSectionDetailBinding>inflateInternal(inflater, R.layout.item_section_detail, null, false, component);
  }

  public static ItemSectionDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is intended for Views that contain themselves into the attached view rather than
   * using a mergeInclude. If a mergeInclude is used, this version of inflate cannot be called.
   */
  @Deprecated
  public static ItemSectionDetailBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemSectionDetailBinding)bind(component, view, R.layout.item_section_detail);
  }
}
