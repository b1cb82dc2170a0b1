/*
 * Abstract data binding for fragment_docx_poi_preview that holds a ProgressBar, a page-info
 * TextView and a WebView. Callers get instances through the static inflate and bind methods.
 * Overloads without a component fall back to DataBindingUtil's default component. The
 * component-taking overloads hand the layout id to ViewDataBinding, which creates the generated
 * implementation and fills these three fields through this constructor.
 */
package com.alratia.databinding;

import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alratia.R;

public abstract class FragmentDocxPoiPreviewBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final ProgressBar progress;
    @androidx.annotation.NonNull
    public final TextView tvPageInfo;
    @androidx.annotation.NonNull
    public final WebView webView;

    protected FragmentDocxPoiPreviewBinding(
            @androidx.annotation.NonNull java.lang.Object component, @androidx.annotation.NonNull android.view.View root,
            int localFieldCount, @androidx.annotation.NonNull ProgressBar progressParam, @androidx.annotation.NonNull TextView tvPageInfoParam,
            @androidx.annotation.NonNull WebView webViewParam        ) {
        // The views arrive already looked up and cast by the subclass, in the order progress, page
        // info, web view. The fields are final, so they stay fixed for the binding's life.
        super(component, root, localFieldCount);
        this.progress = progressParam;
        this.tvPageInfo = tvPageInfoParam;
        this.webView = webViewParam;
    }
    public static FragmentDocxPoiPreviewBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
            , @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Forwards to the deprecated overload with the default component, so both paths share one
        // inflation call.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentDocxPoiPreviewBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
            , @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable java.lang.Object component) {
        return androidx.databinding.ViewDataBinding.<FragmentDocxPoiPreviewBinding>inflateInternal(inflater, R.layout.fragment_docx_poi_preview, root, attachToRoot, component);
    }
    public static FragmentDocxPoiPreviewBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
   ) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentDocxPoiPreviewBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable java.lang.Object component) {
        // With a null root and attach set to false, the tree is returned unattached and without
        // parent layout parameters.
        return androidx.databinding.ViewDataBinding.<FragmentDocxPoiPreviewBinding>inflateInternal(inflater, R.layout.fragment_docx_poi_preview, null, false, component);
    }
    public static FragmentDocxPoiPreviewBinding bind(@androidx.annotation.NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentDocxPoiPreviewBinding bind(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable java.lang.Object component) {
        // Binds an existing view; the framework chooses the binding class from the layout id, and
        // the cast fixes the return type.
        return (FragmentDocxPoiPreviewBinding)bind(component, view, R.layout.fragment_docx_poi_preview);
    }
}
