/*
 * Declares the data-binding contract for the pipeline query details layout: one final field per
 * view, the bound Section kept in mSection, and static factories that create a binding. Every
 * inflate overload ends in ViewDataBinding.inflateInternal with this layout's id, and every bind
 * overload ends in ViewDataBinding.bind with the same id. The library then returns the concrete
 * subclass, which fills the fields and implements setSection. Setting a Section is what copies its
 * values into the input views and lets edits in those views flow back into the Section.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.helper.dao.Section;
import com.alratia.robot.ui.views.ItemDataInputView;

/**
 * Data binding for {@link R.layout#pipeline_query_details}, bound to a {@link Section}.
 */
public abstract class PipelineQueryDetailsBinding extends ViewDataBinding {

    /**
     * Each view field is assigned exactly once in the constructor from the values the subclass
     * passes, so all of them are ready as soon as the binding exists.
     */
    @NonNull
    public final ItemDataInputView comment;

    @NonNull
    public final ItemDataInputView height;

    @NonNull
    public final ItemDataInputView length;

    @NonNull
    public final ItemDataInputView location;

    @NonNull
    public final ItemDataInputView material;

    @NonNull
    public final ImageView nlImage;

    @NonNull
    public final View pipelinS1;

    @NonNull
    public final View pipelinV1;

    @NonNull
    public final View pipelinV2;

    @NonNull
    public final View pipelinV3;

    @NonNull
    public final View pipelinV4;

    @NonNull
    public final View pipelinV5;

    @NonNull
    public final View pipelinV6;

    @NonNull
    public final RadioButton rb1;

    @NonNull
    public final RadioButton rb2;

    @NonNull
    public final ItemDataInputView shape;

    @NonNull
    public final ImageView slImage;

    @NonNull
    public final ItemDataInputView tvDate;

    @NonNull
    public final TextView tvDirection;

    @NonNull
    public final TextView tvGeneral;

    @NonNull
    public final ItemDataInputView tvSectionName;

    @NonNull
    public final ItemDataInputView tvTime;

    @NonNull
    public final ItemDataInputView widthIiv;

    @Bindable
    protected Section mSection;

    /**
     * _localFieldCount tells the base class how many observables the subclass may track; the view
     * arguments arrive in the same order as the field declarations above.
     */
    protected PipelineQueryDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ItemDataInputView comment, ItemDataInputView height, ItemDataInputView length,
            ItemDataInputView location, ItemDataInputView material, ImageView nlImage, View pipelinS1,
            View pipelinV1, View pipelinV2, View pipelinV3, View pipelinV4, View pipelinV5,
            View pipelinV6, RadioButton rb1, RadioButton rb2, ItemDataInputView shape,
            ImageView slImage, ItemDataInputView tvDate, TextView tvDirection, TextView tvGeneral,
            ItemDataInputView tvSectionName, ItemDataInputView tvTime, ItemDataInputView widthIiv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.comment = comment;
        this.height = height;
        this.length = length;
        this.location = location;
        this.material = material;
        this.nlImage = nlImage;
        this.pipelinS1 = pipelinS1;
        this.pipelinV1 = pipelinV1;
        this.pipelinV2 = pipelinV2;
        this.pipelinV3 = pipelinV3;
        this.pipelinV4 = pipelinV4;
        this.pipelinV5 = pipelinV5;
        this.pipelinV6 = pipelinV6;
        this.rb1 = rb1;
        this.rb2 = rb2;
        this.shape = shape;
        this.slImage = slImage;
        this.tvDate = tvDate;
        this.tvDirection = tvDirection;
        this.tvGeneral = tvGeneral;
        this.tvSectionName = tvSectionName;
        this.tvTime = tvTime;
        this.widthIiv = widthIiv;
    }

    /**
     * Left abstract so the implementation can both store the section and schedule a rebind;
     * writing mSection alone would not refresh any view.
     */
    public abstract void setSection(@Nullable Section section);

    @Nullable
    public Section getSection() {
        // Returns the last Section passed to setSection, or null if none has been set yet or null
        // was passed.
        return mSection;
    }

    @NonNull
    public static PipelineQueryDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component set on DataBindingUtil, so any binding adapters supplied
        // through it apply to this layout too.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PipelineQueryDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<PipelineQueryDetailsBinding>inflateInternal(inflater, com.alratia.R.layout.pipeline_query_details, root, attachToRoot, component);
    }

    @NonNull
    public static PipelineQueryDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching the result anywhere.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PipelineQueryDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Passes a null parent and false, matching the behaviour of the parent-less overload
        // above.
        return ViewDataBinding.<PipelineQueryDetailsBinding>inflateInternal(inflater, com.alratia.R.layout.pipeline_query_details, null, false, component);
    }

    public static PipelineQueryDetailsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PipelineQueryDetailsBinding bind(@NonNull View view,
            @Nullable Object component) {
        // Passes this layout's id so the library builds the matching implementation for the given
        // root view; the result is then cast to this type.
        return (PipelineQueryDetailsBinding) bind(component, view, com.alratia.R.layout.pipeline_query_details);
    }
}
