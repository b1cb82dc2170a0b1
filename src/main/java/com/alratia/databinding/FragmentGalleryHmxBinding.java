/*
 * Declares the typed view fields and the bindable HmxGalleryViewModel for the HMX gallery layout,
 * leaving setModel and all binding logic to a subclass. Callers get an instance from inflate,
 * which passes R.layout.fragment_gallery_hmx to ViewDataBinding.inflateInternal, or from bind on a
 * view that is already inflated. Data binding then creates the concrete subclass, which passes
 * each located view to the protected constructor. The overloads without a component argument fill
 * it in with DataBindingUtil.getDefaultComponent().
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.alratia.R;
import com.alratia.robot.ui.fragments.HmxGalleryViewModel;
import com.alratia.robot.ui.views.NestedScrollableRecyclerView;
import com.alratia.robot.ui.views.WhiteControlIconView;

public abstract class FragmentGalleryHmxBinding extends ViewDataBinding {

    public final TextView btnFileOptions;
    @NonNull
    public final ConstraintLayout clGalleryRoot;
    @NonNull
    public final NestedScrollableRecyclerView galleryRecyclerView;
    @NonNull
    public final ImageView leftReturnIamg;
    @NonNull
    public final ImageView rightReturnIamg;
    @NonNull
    public final ImageView tv2btnDelete;
    @NonNull
    public final TextView tv2btnExport;
    @NonNull
    public final ImageView tv2btnHelp;
    @NonNull
    public final TextView tv2btnMove;
    @NonNull
    public final WhiteControlIconView tv2btnSlope;
    @NonNull
    public final TextView tvPHOTOS;
    @NonNull
    public final TextView tvVIDEOS;
    @NonNull
    public final FrameLayout videoReplayFl;
    @NonNull
    public final ViewPager2 videoReplayVp;
    @NonNull
    public final View view3;
    /**
     * Written by the subclass's setModel. getModel returns it as is, so it is null until a model
     * is set.
     */
    @Bindable
    protected HmxGalleryViewModel mModel;
    @NonNull
    public final View viewImageH;
    @NonNull
    public final View viewLeftLine1;
    @NonNull
    public final View viewLeftLine2;
    @NonNull
    public final View viewLeftW;
    @NonNull
    public final View viewTitleC;
    @NonNull
    public final View viewTitleH;

    /**
     * _localFieldCount tells ViewDataBinding how many observable sources the subclass may
     * register. Each view argument is stored in the final field of the same name, so argument
     * order must match the subclass's call.
     */
    protected FragmentGalleryHmxBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView btnFileOptions, ConstraintLayout clGalleryRoot, NestedScrollableRecyclerView galleryRecyclerView,
            ImageView leftReturnIamg, ImageView rightReturnIamg, ImageView tv2btnDelete, TextView tv2btnExport,
            ImageView tv2btnHelp, TextView tv2btnMove, WhiteControlIconView tv2btnSlope, TextView tvPHOTOS,
            TextView tvVIDEOS, FrameLayout videoReplayFl, ViewPager2 videoReplayVp, View view3, View viewImageH,
            View viewLeftLine1, View viewLeftLine2, View viewLeftW, View viewTitleC, View viewTitleH) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnFileOptions = btnFileOptions;
        this.clGalleryRoot = clGalleryRoot;
        this.galleryRecyclerView = galleryRecyclerView;
        this.leftReturnIamg = leftReturnIamg;
        this.rightReturnIamg = rightReturnIamg;
        this.tv2btnDelete = tv2btnDelete;
        this.tv2btnExport = tv2btnExport;
        this.tv2btnHelp = tv2btnHelp;
        this.tv2btnMove = tv2btnMove;
        this.tv2btnSlope = tv2btnSlope;
        this.tvPHOTOS = tvPHOTOS;
        this.tvVIDEOS = tvVIDEOS;
        this.videoReplayFl = videoReplayFl;
        this.videoReplayVp = videoReplayVp;
        this.view3 = view3;
        this.viewImageH = viewImageH;
        this.viewLeftLine1 = viewLeftLine1;
        this.viewLeftLine2 = viewLeftLine2;
        this.viewLeftW = viewLeftW;
        this.viewTitleC = viewTitleC;
        this.viewTitleH = viewTitleH;
    }

    /**
     * The implementation stores the model, marks it dirty, reports property id 7 and requests a
     * rebind rather than binding at once.
     */
    public abstract void setModel(@Nullable HmxGalleryViewModel Model);
    public HmxGalleryViewModel getModel() {
        return mModel;
    }

    @NonNull
    public static FragmentGalleryHmxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the deprecated overload with the app-wide default component, which may be
        // null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentGalleryHmxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the gallery layout under root, attaching it only when
        // attachToRoot is true, and returns the binding created for it.
        return ViewDataBinding.<FragmentGalleryHmxBinding>inflateInternal(inflater, R.layout.fragment_gallery_hmx, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentGalleryHmxBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates to the overload below with no parent, so the layout is neither attached nor
        // given layout params from a parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentGalleryHmxBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passing a null root and false means the returned view tree stands alone until the caller
        // adds it somewhere.
        return ViewDataBinding.<FragmentGalleryHmxBinding>inflateInternal(inflater, R.layout.fragment_gallery_hmx, null, false, component);
    }
    public static FragmentGalleryHmxBinding bind(@NonNull View view) {
        // Binds a view that has already been inflated, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentGalleryHmxBinding bind(@NonNull View view, @Nullable Object component) {
        // Passes the gallery layout id along with the view and casts the resulting ViewDataBinding
        // to this type.
        return (FragmentGalleryHmxBinding)bind(component, view, R.layout.fragment_gallery_hmx);
    }
}
