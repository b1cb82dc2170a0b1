/*
 * A RelativeLayout that inflates an image-and-text layout into itself and styles both children
 * from CompositeImageText attributes. Each constructor first reads the attributes into fields and
 * only then inflates, because initView applies those fields to the children. After construction,
 * the public setters change the children directly. The color setters take a color resource id
 * rather than a color value, and setTextImgColor also tints the image.
 */
package com.alratia.robot.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alratia.R;

/**
 * @Description: 复合ImageText Viewdemo; 复写view demo
 */

public class CompositeImageText2 extends RelativeLayout {

    private ImageView mImage;
    private TextView mTextview;
    private int imgPadBottom, imgPadTop, imgPadLeft, imgPadRight;
    private int imgMarginBottom, imgMarginTop, imgMarginLeft, imgMarginRight;
    private int imgWidth, imgHeight, imgImage;
    private int textColor, textSize;

    private String textString;

    public CompositeImageText2(Context context) {
        // Without attributes initTypedArray reads no values, so the fields take its fallbacks.
        super(context);
        initTypedArray(context, null);
        initView(context);
    }

    public CompositeImageText2(Context context, AttributeSet attrs) {
        super(context, attrs);
        //自定义类属性
        initTypedArray(context, attrs);
        initView(context);
    }

    public CompositeImageText2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypedArray(context, attrs);
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    /**
     * 在资源文件setas style加了才用到,否则直接默认赋值就可
     *
     * @param context
     * @param attrs
     */
    private void initTypedArray(Context context, AttributeSet attrs) {
        TypedArray mTypeArray = context.obtainStyledAttributes(attrs, R.styleable.CompositeImageText);
        //取值
        imgPadBottom = mTypeArray.getDimensionPixelSize(R.styleable.CompositeImageText_imgPadBottom, 0);
        imgPadTop = mTypeArray.getDimensionPixelSize(R.styleable.CompositeImageText_imgPadTop, 0);
        imgPadLeft = mTypeArray.getDimensionPixelSize(R.styleable.CompositeImageText_imgPadLeft, 0);
        imgPadRight = mTypeArray.getDimensionPixelSize(R.styleable.CompositeImageText_imgPadRight, 0);

        imgMarginBottom = mTypeArray.getDimensionPixelSize(R.styleable.CompositeImageText_imgMarginBottom, 0);
        imgMarginTop = mTypeArray.getDimensionPixelSize(R.styleable.CompositeImageText_imgMarginTop, 0);
        imgMarginLeft = mTypeArray.getDimensionPixelSize(R.styleable.CompositeImageText_imgMarginLeft, 0);
        imgMarginRight = mTypeArray.getDimensionPixelSize(R.styleable.CompositeImageText_imgMarginRight, 0);

        // The fallback of 20 is raw pixels, not dp, so the default image size changes with screen
        // density.
        imgWidth = mTypeArray.getDimensionPixelSize(R.styleable.CompositeImageText_imgWidth, 20);
        imgHeight = mTypeArray.getDimensionPixelSize(R.styleable.CompositeImageText_imgHeight, 20);

        imgImage = mTypeArray.getResourceId(R.styleable.CompositeImageText_imgImage, R.mipmap.ic_launcher);

        // getDimension returns pixels as a float and the cast truncates, so 13.5 px becomes 13.
        // The fallback of 12 is also raw pixels.
        textSize = (int) mTypeArray.getDimension(R.styleable.CompositeImageText_textSize, 12);
        // The fallback is an ARGB value with full alpha, and initView uses the same value to tint
        // the image.
        textColor = mTypeArray.getColor(R.styleable.CompositeImageText_textColor, 0xffffff00);
        // This is null when the attribute is absent, which leaves the text view empty.
        textString = mTypeArray.getString(R.styleable.CompositeImageText_textString);

        //回收
        mTypeArray.recycle();
    }

    /**
     * 加载视图,若必须代码加实例,则以代码为准,其次xml
     *
     * @param context
     */
    private void initView(Context context) {
        // Attaching to this layout (true) makes the inflated children its own, so findViewById
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.composite_image_text2, this, true);


        mImage = (ImageView) findViewById(R.id.compositeImageText_img);
        mTextview = (TextView) findViewById(R.id.compositeImageText_tv);

        mImage.setImageResource(imgImage);
        mImage.setPadding(imgPadLeft, imgPadTop, imgPadRight, imgPadBottom);
        // The params are edited in place without calling setLayoutParams. Because this runs during
        // construction, the values take effect at the first layout pass.
        MarginLayoutParams imgParams = (MarginLayoutParams) mImage.getLayoutParams();
        imgParams.width = imgWidth;
        imgParams.height = imgHeight;
        imgParams.setMargins(imgMarginLeft, imgMarginTop, imgMarginRight, imgMarginBottom);
        mTextview.setText(textString);
        mTextview.setTextColor(textColor);
        // The size is applied in pixels here, unlike the public setTextSize, which uses TextView's
        // default unit (sp).
        mTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Tinting the image with the text color keeps both children the same color.
        mImage.setColorFilter(textColor);
    }

    /*****************************************对外开放的方法***************************************************/
    public void setImage(int resId) {
        if (mImage != null) {
            mImage.setImageResource(resId);
        }
    }

    public void setText(String text) {
        if (mTextview != null) {
            mTextview.setText(text);
        }
    }

    public void setTextSize(int textSize) {
        if (mTextview != null) {
            // This uses TextView's default unit (sp), so 12 here is not the same as 12 px set from
            // XML.
            mTextview.setTextSize(textSize);
        }
    }

    public void setTextColor(int textColor) {
        if (mTextview != null) {
            // The argument is resolved as a color resource id, so passing a raw ARGB value would
            // fail the resource lookup.
            mTextview.setTextColor(getResources().getColor(textColor));
        }
    }

    public void setTextImgColor(int textImgColor) {
        if (mTextview != null) {
            // The same resource id is resolved for both the text color and the image tint, which
            // matches the initial styling in initView.
            mTextview.setTextColor(getResources().getColor(textImgColor));
            mImage.setColorFilter(getResources().getColor(textImgColor));
        }
    }
}
