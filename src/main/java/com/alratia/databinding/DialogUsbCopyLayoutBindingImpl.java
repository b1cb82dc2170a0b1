/*
 * Connects the USB copy dialog views to a UsbCopyViewModel. Six LiveData fields on the model are
 * observed through numbered slots, and each change sets a bit in mDirtyFlags; executeBindings
 * later reads the current values and pushes visibility, click state, progress and text into the
 * views. setModel and invalidateAll also set bits and then request a rebind, so the views update
 * on the next binding pass rather than at once. Every flag read and write happens under the
 * binding's own lock, while executeBindings computes all values first and writes to the views only
 * at the end.
 */
package com.alratia.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.alratia.R;
import com.alratia.robot.ui.dialog.usb.UsbCopyViewModel;
import com.alratia.robot.utils.DataBindingUtilKt;

import kotlin.Pair;

public class DialogUsbCopyLayoutBindingImpl extends DialogUsbCopyLayoutBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * Lists views that have ids but no bound properties and gives them slots 9 to 16 in the bindings
   * array; slot 0 holds the root and slots 1 to 8 hold the views that executeBindings writes to.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_remindTitle, 9);
    sViewsWithIds.put(R.id.line1, 10);
    sViewsWithIds.put(R.id.usb_name_rv, 11);
    sViewsWithIds.put(R.id.line2, 12);
    sViewsWithIds.put(R.id.line3, 13);
    sViewsWithIds.put(R.id.line4, 14);
    sViewsWithIds.put(R.id.bottom_linear, 15);
    sViewsWithIds.put(R.id.tv2Btn_candelRemind, 16);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  /**
   * This text view at slot 1 has no public handle; executeBindings fills it with the current
   * folder through spanText.
   */
  @NonNull
  private final android.widget.TextView mboundView1;

  public DialogUsbCopyLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Collects 17 views: the root, the eight views written by executeBindings and the eight listed
    // in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  private DialogUsbCopyLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 6 is the number of LiveData slots, matching cases 0 to 5 in onFieldChange; the casts
    // take views from the array by slot, so these slot numbers must agree with sViewsWithIds and
    // with the layout.
    super(bindingComponent, root, 6
        , (android.widget.LinearLayout) bindings[15]
        , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        , (android.view.View) bindings[10]
        , (android.view.View) bindings[12]
        , (android.view.View) bindings[13]
        , (android.view.View) bindings[14]
        , (android.widget.ProgressBar) bindings[2]
        , (android.widget.TextView) bindings[16]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[5]
        , (androidx.recyclerview.widget.RecyclerView) bindings[11]
        );
    // Clears the tags of the root and of each bound view now that they are mapped to fields.
    this.floderRv.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.progressBar.setTag(null);
    this.tv2BtnCreat.setTag(null);
    this.tv2BtnLast.setTag(null);
    this.tv2BtnSureRemind.setTag(null);
    this.tvProgressPercent.setTag(null);
    this.tvUsbFormatUnsupported.setTag(null);
    // Stores this binding on the root view so it can later be retrieved from that view.
    setRootTag(root);
    // Replaces the all-ones starting value of mDirtyFlags with the single invalidate bit and
    // schedules the first full binding pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x80 is part of every mask tested in executeBindings, so this one bit forces every value
        // to be recomputed and every view write to run.
        mDirtyFlags = 0x80L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit counts as pending, including one left by a change that arrived after the
        // last pass.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 7, the same id setModel notifies, is accepted; any other id returns false
    // so the caller knows the variable was not set here.
    if (7 == variableId) {
      setModel((com.alratia.robot.ui.dialog.usb.UsbCopyViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setModel(@Nullable com.alratia.robot.ui.dialog.usb.UsbCopyViewModel Model) {
    // The field is written before the flag so that the pass the flag triggers reads the new model;
    // null is allowed, and executeBindings then treats every LiveData as absent.
    this.mModel = Model;
    synchronized(this) {
      mDirtyFlags |= 0x40L;
    }
    // Tells property observers that the bindable model changed, using the same id that setVariable
    // checks.
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot number given to updateLiveDataRegistration in executeBindings, so
    // each case casts to the LiveData type registered in that slot; an unknown slot reports no
    // change.
    switch (localFieldId) {
      case 0 :
        return onChangeModelSelectedUsbSupported((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
      case 1 :
        return onChangeModelProgressInfo((androidx.lifecycle.MutableLiveData<kotlin.Pair<java.lang.Integer, java.lang.Integer>>) object, fieldId);
      case 2 :
        return onChangeModelVerificationStatus((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
      case 3 :
        return onChangeModelRootFloder((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
      case 4 :
        return onChangeModelCurrFloder((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
      case 5 :
        return onChangeModelCopyed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeModelSelectedUsbSupported(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelSelectedUsbSupported, int fieldId) {
    // fieldId 0 means the whole value changed; the matching bit is set and true is returned so the
    // base class treats the binding as dirty and schedules a rebind.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeModelProgressInfo(androidx.lifecycle.MutableLiveData<kotlin.Pair<java.lang.Integer, java.lang.Integer>> ModelProgressInfo, int fieldId) {
    // Bit 0x2 makes executeBindings reread progressInfo for the progress bar and for the
    // percentage text.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeModelVerificationStatus(androidx.lifecycle.MutableLiveData<java.lang.String> ModelVerificationStatus, int fieldId) {
    // Bit 0x4 reruns the verification status block, which chooses between the status text and the
    // percentage.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeModelRootFloder(androidx.lifecycle.MutableLiveData<java.lang.String> ModelRootFloder, int fieldId) {
    // Bits 0x8 and 0x10 both drive the root comparison for tv2BtnLast, but only 0x10 also rewrites
    // the folder text.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeModelCurrFloder(androidx.lifecycle.MutableLiveData<java.lang.String> ModelCurrFloder, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeModelCopyed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ModelCopyed, int fieldId) {
    // Bit 0x20 reruns the copyed block, which sets the progress visibility and the
    // tv2BtnSureRemind state.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copies and clears the flags inside the lock, so a change that arrives during this pass
      // sets a bit for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // The model is read once into a local, so a concurrent setModel cannot switch models partway
    // through the pass.
    UsbCopyViewModel model = mModel;
    MutableLiveData<Boolean> modelSelectedUsbSupported = null;
    Boolean modelSelectedUsbSupportedGetValue = null;
    MutableLiveData<Pair<Integer, Integer>> modelProgressInfo = null;
    Pair<Integer, Integer> modelProgressInfoGetValue = null;
    Integer modelProgressInfoGetValueSecond = null;
    Integer modelProgressInfoGetValueFirst = null;
    String modelVerificationStatusGetValue = null;
    String modelCurrFloderGetValue = null;
    // These defaults hold when a block is skipped; each view write below uses the same mask as the
    // block that fills its value, so a skipped default is never written.
    boolean usbUnsupported = false;
    boolean verificationStatusNotEmpty = false;
    boolean modelCopyedGetValue = false;
    boolean hasProgressTotal = false;
    int floderRvVisible = 0;
    int usbUnsupportedVisible = 0;
    int floderVisible = 0;
    int copyedVisible = 0;
    int progressMax = 0;
    int progressValue = 0;

    // 0xff covers the eight flag bits; the higher bits set inside are markers that record which
    // branch was taken, and they are consumed later in this same pass.
    if ((dirtyFlags & 0xffL) != 0) {

        // 0xc1 combines the invalidate bit, the model bit and selectedUsbSupported.
        if ((dirtyFlags & 0xc1L) != 0) {
            if (model != null) {
                modelSelectedUsbSupported = model.getSelectedUsbSupported();
            }
            // Rebinding the slot to the model's current LiveData keeps onFieldChange firing for
            // the right object after a model swap, and stops observing when the model is null.
            updateLiveDataRegistration(0, modelSelectedUsbSupported);
            if (modelSelectedUsbSupported != null) {
                modelSelectedUsbSupportedGetValue = modelSelectedUsbSupported.getValue();
            }
            // safeUnbox turns a null value into false, so with no model or no value yet the USB
            // counts as unsupported: floderRv is hidden and tvUsbFormatUnsupported is shown.
            boolean usbSupported = ViewDataBinding.safeUnbox(modelSelectedUsbSupportedGetValue);
            usbUnsupported = !usbSupported;
            if (usbUnsupported) {
                dirtyFlags |= 0x8200L;
            }
            else {
                dirtyFlags |= 0x4100L;
            }
            floderRvVisible = usbSupported ? View.VISIBLE : View.GONE;
            usbUnsupportedVisible = usbSupported ? View.GONE : View.VISIBLE;
        }

        if ((dirtyFlags & 0xc2L) != 0) {
            if (model != null) {
                modelProgressInfo = model.getProgressInfo();
            }
            updateLiveDataRegistration(1, modelProgressInfo);
            if (modelProgressInfo != null) {
                modelProgressInfoGetValue = modelProgressInfo.getValue();
            }
            if (modelProgressInfoGetValue != null) {
                modelProgressInfoGetValueSecond = modelProgressInfoGetValue.getSecond();
                modelProgressInfoGetValueFirst = modelProgressInfoGetValue.getFirst();
            }
            // A null pair leaves both parts null, and safeUnbox turns them into 0; for example
            // Pair(45, 200) gives a progress of 45 out of a maximum of 200.
            progressMax = ViewDataBinding.safeUnbox(modelProgressInfoGetValueSecond);
            progressValue = ViewDataBinding.safeUnbox(modelProgressInfoGetValueFirst);
        }

        // 0xc6 includes progressInfo as well as verificationStatus, because the text built from
        // both is written under this same mask.
        if ((dirtyFlags & 0xc6L) != 0) {
            MutableLiveData<String> modelVerificationStatus = null;
            if (model != null) {
                modelVerificationStatus = model.getVerificationStatus();
            }
            updateLiveDataRegistration(2, modelVerificationStatus);
            if (modelVerificationStatus != null) {
                modelVerificationStatusGetValue = modelVerificationStatus.getValue();
            }
            // A null status and an empty status both count as empty; the 0x800 or 0x400 marker
            // then selects either the status text or the computed percentage below.
            verificationStatusNotEmpty = !TextUtils.isEmpty(modelVerificationStatusGetValue);
            if (verificationStatusNotEmpty) {
                dirtyFlags |= 0x800L;
            }
            else {
                dirtyFlags |= 0x400L;
            }
        }

        // The mask includes the root folder bit as well as the current folder bit, because the
        // tv2BtnLast state depends on both values.
        if ((dirtyFlags & 0xd8L) != 0) {
            MutableLiveData<String> modelRootFloder = null;
            MutableLiveData<String> modelCurrFloder = null;
            if (model != null) {
                modelRootFloder = model.getRootFloder();
                modelCurrFloder = model.getCurrFloder();
            }
            updateLiveDataRegistration(3, modelRootFloder);
            updateLiveDataRegistration(4, modelCurrFloder);
            String modelRootFloderGetValue = modelRootFloder != null ? modelRootFloder.getValue() : null;
            if (modelCurrFloder != null) {
                modelCurrFloderGetValue = modelCurrFloder.getValue();
            }
            // the "last" button is hidden while the root folder is shown
            boolean atRootFloder = TextUtils.equals(modelCurrFloderGetValue, modelRootFloderGetValue);
            // TextUtils.equals treats two nulls as equal, so with no model tv2BtnLast is hidden
            // too.
            dirtyFlags |= atRootFloder ? 0x2000L : 0x1000L;
            floderVisible = atRootFloder ? View.GONE : View.VISIBLE;
        }

        // 0xe1 includes selectedUsbSupported because the tv2BtnSureRemind state combines both
        // values.
        if ((dirtyFlags & 0xe1L) != 0) {
            MutableLiveData<Boolean> modelCopyed = null;
            if (model != null) {
                modelCopyed = model.getCopyed();
            }
            updateLiveDataRegistration(5, modelCopyed);
            // A null LiveData or a null value counts as not copyed.
            modelCopyedGetValue = ViewDataBinding.safeUnbox(modelCopyed != null ? modelCopyed.getValue() : null);
            if (modelCopyedGetValue) {
                dirtyFlags |= 0x80000L;
            }
            else {
                dirtyFlags |= 0x40000L;
            }
            if ((dirtyFlags & 0xe0L) != 0) {
                dirtyFlags |= modelCopyedGetValue ? 0x200000L : 0x100000L;
            }
            if ((dirtyFlags & 0xe0L) != 0) {
                // The progress bar and the percentage text are shown only while copyed is true.
                copyedVisible = modelCopyedGetValue ? View.VISIBLE : View.GONE;
            }
        }
    }

    // 0x40000 (not copyed) and 0x400 (empty status) mark cases where a later result needs a value
    // whose own block may have been skipped, so that value is read again here.
    if ((dirtyFlags & 0x40400L) != 0) {
        // When copyed is false, the tv2BtnSureRemind state depends on USB support alone, so
        // support is reread even if only copyed changed and its own block did not run.
        if ((dirtyFlags & 0x40000L) != 0) {
            if (model != null) {
                modelSelectedUsbSupported = model.getSelectedUsbSupported();
            }
            updateLiveDataRegistration(0, modelSelectedUsbSupported);
            boolean usbSupported = ViewDataBinding.safeUnbox(modelSelectedUsbSupported != null
                    ? modelSelectedUsbSupported.getValue() : modelSelectedUsbSupportedGetValue);
            usbUnsupported = !usbSupported;
            if ((dirtyFlags & 0xc1L) != 0) {
                if (usbUnsupported) {
                    dirtyFlags |= 0x8200L;
                }
                else {
                    dirtyFlags |= 0x4100L;
                }
            }
        }
        // With an empty status the percentage is shown, so progress is reread here even when only
        // the status changed.
        if ((dirtyFlags & 0x400L) != 0) {
            if (model != null) {
                modelProgressInfo = model.getProgressInfo();
            }
            updateLiveDataRegistration(1, modelProgressInfo);
            if (modelProgressInfo != null) {
                modelProgressInfoGetValue = modelProgressInfo.getValue();
            }
            progressMax = ViewDataBinding.safeUnbox(modelProgressInfoGetValue != null
                    ? modelProgressInfoGetValue.getSecond() : modelProgressInfoGetValueSecond);
            // A maximum of zero or less marks the case that prints 0% instead of dividing by it.
            hasProgressTotal = progressMax > 0;
            if (hasProgressTotal) {
                dirtyFlags |= 0x20000L;
            }
            else {
                dirtyFlags |= 0x10000L;
            }
        }
    }

    // A non-empty status replaces the percentage with the fixed text "98% " followed by the
    // status.
    String progressPercentText = (dirtyFlags & 0x800L) != 0 ? "98% " + modelVerificationStatusGetValue : null;
    // the confirm button is blocked while copying or when the USB format is unsupported
    boolean sureRemindNotClick = (dirtyFlags & 0xe1L) != 0 && (modelCopyedGetValue || usbUnsupported);
    String percentStr = null;
    if ((dirtyFlags & 0x20000L) != 0) {
        progressValue = ViewDataBinding.safeUnbox(modelProgressInfoGetValue != null
                ? modelProgressInfoGetValue.getFirst() : modelProgressInfoGetValueFirst);
        // Multiplying by 100L does the arithmetic in long, so large counts do not overflow int;
        // integer division rounds down, for example 45 of 200 gives 4500 / 200 = 22, shown as
        // "22%".
        percentStr = progressValue * 100L / progressMax + "%";
    }
    // Without the empty-status marker no percentage is used, so any earlier value is cleared.
    if ((dirtyFlags & 0x400L) != 0) {
        if (!hasProgressTotal) {
            percentStr = "0%";
        }
    }
    else {
        percentStr = null;
    }
    // When none of status, progress, model or invalidation changed, the text is not rewritten, so
    // the null set here is never applied.
    if ((dirtyFlags & 0xc6L) != 0) {
        if (!verificationStatusNotEmpty) {
            progressPercentText = percentStr;
        }
    }
    else {
        progressPercentText = null;
    }

    // All view writes come after the computations, and each is gated by the same mask as the value
    // it uses.
    if ((dirtyFlags & 0xc1L) != 0) {
        this.floderRv.setVisibility(floderRvVisible);
        // tv2BtnCreat and tv2BtnLast both receive notClick with the same unsupported flag that
        // hides floderRv.
        DataBindingUtilKt.notClick(this.tv2BtnCreat, usbUnsupported);
        DataBindingUtilKt.notClick(this.tv2BtnLast, usbUnsupported);
        this.tvUsbFormatUnsupported.setVisibility(usbUnsupportedVisible);
    }
    // 0xd0 leaves out the root folder bit, so the folder text is rewritten only when the current
    // folder, the model or invalidation changes.
    if ((dirtyFlags & 0xd0L) != 0) {
        DataBindingUtilKt.spanText(this.mboundView1, modelCurrFloderGetValue);
    }
    if ((dirtyFlags & 0xc2L) != 0) {
        // The maximum is set before the progress, because setting progress first against an older,
        // smaller maximum could clamp it.
        this.progressBar.setMax(progressMax);
        this.progressBar.setProgress(progressValue);
    }
    if ((dirtyFlags & 0xe0L) != 0) {
        this.progressBar.setVisibility(copyedVisible);
        this.tvProgressPercent.setVisibility(copyedVisible);
    }
    if ((dirtyFlags & 0xd8L) != 0) {
        this.tv2BtnLast.setVisibility(floderVisible);
    }
    if ((dirtyFlags & 0xe1L) != 0) {
        DataBindingUtilKt.notClick(this.tv2BtnSureRemind, sureRemindNotClick);
    }
    if ((dirtyFlags & 0xc6L) != 0) {
        TextViewBindingAdapter.setText(this.tvProgressPercent, progressPercentText);
    }
  }
    // dirty flag
    private   long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.selectedUsbSupported
        flag 1 (0x2L): model.progressInfo
        flag 2 (0x4L): model.verificationStatus
        flag 3 (0x8L): model.rootFloder
        flag 4 (0x10L): model.currFloder
        flag 5 (0x20L): model.copyed
        flag 6 (0x40L): model
        flag 7 (0x80L): null
    flag mapping end*/
}
