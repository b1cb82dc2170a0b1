/*
 * Concrete binding for report_page3_layout that finds 28 views by id plus the root and accepts a
 * Section and a Project. These arrive either through setVariable or through their setters. Each
 * setter stores its value, ORs its own bit into mDirtyFlags (0x1 for section, 0x2 for project),
 * announces the change under its variable id and requests a rebind. invalidateAll sets 0x4
 * instead. executeBindings only takes and clears the bits, so the stored values reach no view
 * here.
 */
package com.alratia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

/**
 * Binding implementation for report_page3_layout, written like the generated ones: slot 0 is the
 * root, the other views are found by their ids.
 * Variables: section, project.
 */
public class ReportPage3LayoutBindingImpl extends ReportPage3LayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slots follow the order of these entries, not the sort of the names: line10 gets slot 9,
    // between line1 and line2. Each slot must equal the position at which the private constructor
    // casts it.
    sViewsWithIds.put(R.id.Direction_info_tv, 1);
    sViewsWithIds.put(R.id.Direction_tv, 2);
    sViewsWithIds.put(R.id.finish_info_node_tv, 3);
    sViewsWithIds.put(R.id.finish_node_tv, 4);
    sViewsWithIds.put(R.id.inspected_lenght_info_tv, 5);
    sViewsWithIds.put(R.id.inspected_lenght_tv, 6);
    sViewsWithIds.put(R.id.line0, 7);
    sViewsWithIds.put(R.id.line1, 8);
    sViewsWithIds.put(R.id.line10, 9);
    sViewsWithIds.put(R.id.line2, 10);
    sViewsWithIds.put(R.id.line3, 11);
    sViewsWithIds.put(R.id.line4, 12);
    sViewsWithIds.put(R.id.line5, 13);
    sViewsWithIds.put(R.id.line6, 14);
    sViewsWithIds.put(R.id.line7, 15);
    sViewsWithIds.put(R.id.line8, 16);
    sViewsWithIds.put(R.id.line9, 17);
    sViewsWithIds.put(R.id.numInfoTv, 18);
    sViewsWithIds.put(R.id.numTv, 19);
    sViewsWithIds.put(R.id.pipeLenghtInfoRef, 20);
    sViewsWithIds.put(R.id.pipeLenghtInfoTv, 21);
    sViewsWithIds.put(R.id.pipeLenghtRef, 22);
    sViewsWithIds.put(R.id.pipeLenghtTv, 23);
    sViewsWithIds.put(R.id.shapeTv, 24);
    sViewsWithIds.put(R.id.startInfoNode, 25);
    sViewsWithIds.put(R.id.startNode, 26);
    sViewsWithIds.put(R.id.title_tv, 27);
    sViewsWithIds.put(R.id.totalInfoTv, 28);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public ReportPage3LayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 29 slots: index 0 for the root and 1 to 28 for the entries of sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
  }

  private ReportPage3LayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments go in slot order 1 to 28, with slots 7 to 17 cast to View and the rest to
    // TextView. A slot moved out of step either throws ClassCastException on a TextView cast or
    // quietly gives a field the wrong view.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.view.View) bindings[7]
        , (android.view.View) bindings[8]
        , (android.view.View) bindings[9]
        , (android.view.View) bindings[10]
        , (android.view.View) bindings[11]
        , (android.view.View) bindings[12]
        , (android.view.View) bindings[13]
        , (android.view.View) bindings[14]
        , (android.view.View) bindings[15]
        , (android.view.View) bindings[16]
        , (android.view.View) bindings[17]
        , (android.widget.TextView) bindings[18]
        , (android.widget.TextView) bindings[19]
        , (android.widget.TextView) bindings[20]
        , (android.widget.TextView) bindings[21]
        , (android.widget.TextView) bindings[22]
        , (android.widget.TextView) bindings[23]
        , (android.widget.TextView) bindings[24]
        , (android.widget.TextView) bindings[25]
        , (android.widget.TextView) bindings[26]
        , (android.widget.TextView) bindings[27]
        , (android.widget.TextView) bindings[28]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns 0x4, a bit neither setter uses, and drops any 0x1 or 0x2 already set. The
      // constructor's call turns the all-ones start into 0x4.
      mDirtyFlags = 0x4L;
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // 13 and 11 are the same ids the setters pass to notifyPropertyChanged. Any other id returns
    // false and leaves both variables untouched.
    if (13 == variableId) {
      setSection((com.alratia.robot.helper.dao.Section) variable);
    }
    else if (11 == variableId) {
      setProject((com.alratia.robot.helper.dao.Project) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setSection(@Nullable com.alratia.robot.helper.dao.Section section) {
    // A null section is stored like any other value. Example: setSection then setProject leaves
    // mDirtyFlags at 0x1 | 0x2 = 0x3, and hasPendingBindings stays true until executeBindings
    // resets it.
    this.mSection = section;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }

  @Override
  public void setProject(@Nullable com.alratia.robot.helper.dao.Project project) {
    this.mProject = project;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Section and Project are held as plain references, not observed, so only the setters trigger
    // a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }

  private long mDirtyFlags = 0xffffffffffffffffL;
}
