/*
 * Adds or edits one pipe defect record from the photo screen. The form holds a distance, a style →
 * name → grade cascade, a clock position, a length and a description; on confirm it builds a new
 * PipeDefectDetail and hands it to a listener. getInstance packs the add/edit flag, an optional
 * existing record and a cable distance into the arguments. doAfterCreateDialog reads them back,
 * loads the defect catalog for the current language, sets up the adapters and spinner listeners,
 * and back-fills the form when a record was given. The cascade selection lives in mStyle_id,
 * mName_id and mGrade_id, which index into mQuexianList; each is reset to -1 whenever a level
 * above it changes. commitData validates on a worker thread, then calls save or update according
 * to the flag and dismisses.
 */
package com.alratia.robot.ui.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alratia.R;
import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.base.BaseDialogFragment;
import com.alratia.robot.model.PipeDefectDetail;
import com.alratia.robot.model.QueXianInfo;
import com.alratia.robot.model.QueXian_GradeInfo;
import com.alratia.robot.model.QueXian_StyleInfo;
import com.alratia.robot.ui.views.MySpinner;
import com.alratia.robot.ui.views.TextSpinnerAdapter;
import com.alratia.robot.utils.Debug;
import com.alratia.robot.utils.LanguageUtil;
import com.alratia.robot.utils.PullXmlParseUtil;
import com.alratia.robot.utils.StringUtils;

import java.io.IOException;
import java.util.List;

//拍照控制界面的编辑缺陷信息对话框
//主要功能实现了 反显示  缺陷信息数据，向外部提供修改源数据的接口
public class PicQuexianEditDialog extends BaseDialogFragment {

    /**
     * Read once in doAfterCreateDialog; true routes the submitted record to the listener's update,
     * false to save.
     */
    private static final String KEY_ISCHANGE_DATA = "KEY_ISCHANGE_DATA";//是否修改  主要用来判断 应该是添加还是修改
    private static final String KEY_PIPEDEFECTDETAIL = "KEY_PIPEDEFECTDETAIL";//缺陷 相关信息体
    /**
     * Argument key for the cable distance, which pre-fills the distance box only when it is
     * non-empty.
     */
    private static final String KEY_CABLE_DISTANCE = "KEY_CABLE_DISTANCE";

    private TextSpinnerAdapter mQuexianNameAdapter;//缺陷name
    private TextSpinnerAdapter mStyleAdapter;    //缺陷style
    private TextSpinnerAdapter mGradeAdapter;    //缺陷grade

    /**
     * Style labels from the que_xian_style resource array. A position in this array doubles as the
     * index into mQuexianList, so both sources must list styles in the same order.
     */
    private String[] mArray_style;

    /**
     * -1 means nothing is selected at that level. Style position 0 is treated everywhere as the
     * style without names or grades: fields are disabled, no grade list is built, and code and
     * level are blanked on submit.
     */
    private int mStyle_id = -1;//针对缺陷三级联动所需字段：style_id 值为xml中对应列表的位置；grade_id类似
    private int mGrade_id = -1;
    private int mName_id = -1;

    EditText edtQuexianDistance;          // 缺陷距离
    TextView tv2imgQuexianDistance;       // 距离的图标代替。

    MySpinner spQuexianStyle;              // 缺陷类型 选择
    TextView tv2imgQuexianStyle;          // 缺陷类型图标代替

    MySpinner spQuexianName;              // 缺陷名称 选择
    TextView tv2imgQuexianName;           // 缺陷名称图标代替

    MySpinner  spQuexianGrade;             // 缺陷级别 选择
    TextView tv2imgQuexianGrade;          // 缺陷级别图标代替

    EditText edtQuexianClock;             // 缺陷钟表输入

    EditText edtQuexianLength;             // 缺陷长度 输入

    EditText edtQuexianDescription;        // 缺陷描述 输入

    TextView tv2BtnCandelQuexianEdit;    //取消  按钮

    TextView tv2BtnSureQuexianEdit;     // 确定  按钮


    ImageView img2BtnCloseQuexianEdit;    // 关闭按钮

    /**
     * Catalog tree parsed from an assets XML. Each entry is a style whose getStyleList() holds
     * names; each name's getGradeList() holds grades carrying a numeric level and a content text.
     * It stays null if opening the asset throws IOException.
     */
    private List<QueXianInfo> mQuexianList;   // 缺陷的 数据资源

   private String mCableDistance;   //电缆的距离，默认填充到缺陷距离中

    TextView tvDistanceTitle;      //距离标题
    TextView tvStyleTitle;         //类型标题
    TextView tvNameTitle;          //名称标题
    TextView tvGradeTitle;         //级别标题
    TextView tvClockTitle;         //钟表表示标题
    TextView tvLengthTitle;        //长度标题
    TextView tvDescriptionTitle;   //描述标题
    /**
     * Bound to the looper of the thread that constructs the dialog; commitData posts its toasts
     * through it from the worker thread.
     */
    private Handler handler = new Handler();
    //时钟表示字符串是否为正确格式，默认为true
    private boolean isColockTrue = true;

    private  boolean isChangeInfo;//是否为修改
    /**
     * Record passed in for back-filling; only initData reads it. Submitting builds a fresh
     * PipeDefectDetail rather than changing this one.
     */
    private PipeDefectDetail mPipeDefectDetail;

    private OnDataChangeListener listener;


    /**
     * Both methods receive a newly built record. save is used when the dialog was opened for
     * adding, update when it was opened with the change flag.
     */
    public interface OnDataChangeListener {
         void save(PipeDefectDetail defectDetail);
         void update(PipeDefectDetail defectDetail);


    }

    /**
     * pipeDefectDetail may be null for a new defect; then only cableDistance pre-fills the form.
     * The dialog relies on these arguments, so it has to be created through this factory rather
     * than the bare constructor.
     */
    public static PicQuexianEditDialog getInstance(boolean isChangeData, PipeDefectDetail pipeDefectDetail,String cableDistance) {
        PicQuexianEditDialog dialog = new PicQuexianEditDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_ISCHANGE_DATA, isChangeData);
        bundle.putSerializable(KEY_PIPEDEFECTDETAIL, pipeDefectDetail);
        bundle.putString(KEY_CABLE_DISTANCE, cableDistance);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_quexian_add;
    }

    /**
     * Only close, clock example, cancel and confirm get click listeners here; the three spinners
     * get theirs in initSpinner.
     */
    @Override
    protected void bindViews(View view) {
        img2BtnCloseQuexianEdit = view.findViewById(R.id.img2Btn_closeQuexianEdit);
        edtQuexianDistance = view.findViewById(R.id.edt_quexian_distance);
        tv2imgQuexianDistance = view.findViewById(R.id.tv2img_quexianDistance);
        spQuexianStyle=view.findViewById(R.id.edt_quexian_style);

        tv2imgQuexianStyle = view.findViewById(R.id.tv2img_quexianStyle);
        spQuexianName = view.findViewById(R.id.edt_quexian_name);
        tv2imgQuexianName = view.findViewById(R.id.tv2img_quexianName);
        spQuexianGrade = view.findViewById(R.id.ect_quexian_grade);
        tv2imgQuexianGrade = view.findViewById(R.id.tv2img_quexianGrade);
        edtQuexianClock = view.findViewById(R.id.edt_quexian_clock);
        edtQuexianLength = view.findViewById(R.id.edt_quexian_length);
        edtQuexianDescription = view.findViewById(R.id.edt_quexian_description);
        tv2BtnCandelQuexianEdit = view.findViewById(R.id.tv2Btn_candelQuexianEdit);
        tv2BtnSureQuexianEdit = view.findViewById(R.id.tv2Btn_sureQuexianEdit);
        tvDistanceTitle = view.findViewById(R.id.tvDistanceTitle);
        tvStyleTitle = view.findViewById(R.id.tvStyleTitle);
        tvNameTitle = view.findViewById(R.id.tvNameTitle);
        tvGradeTitle = view.findViewById(R.id.tvGradeTitle);
        tvClockTitle = view.findViewById(R.id.tvClockTitle);
        tvLengthTitle = view.findViewById(R.id.tvLengthTitle);
        tvDescriptionTitle = view.findViewById(R.id.tvDescriptionTitle);
        view.findViewById(R.id.img2Btn_closeQuexianEdit).setOnClickListener(this::onViewClicked);
        view.findViewById(R.id.tv2Btn_clockExample).setOnClickListener(this::onViewClicked);
        view.findViewById(R.id.tv2Btn_candelQuexianEdit).setOnClickListener(this::onViewClicked);
        view.findViewById(R.id.tv2Btn_sureQuexianEdit).setOnClickListener(this::onViewClicked);
    }

    @Override
    protected void doAfterCreateDialog() {
        // getArguments() is dereferenced without a check, which holds only because getInstance
        // always sets a bundle.
        mPipeDefectDetail = (PipeDefectDetail) getArguments().getSerializable(KEY_PIPEDEFECTDETAIL);
        isChangeInfo = getArguments().getBoolean(KEY_ISCHANGE_DATA);
        mCableDistance = getArguments().getString(KEY_CABLE_DISTANCE);
        // Set before initData, so an existing record's own distance overwrites this default.
        if (!TextUtils.isEmpty(mCableDistance)){
            edtQuexianDistance.setText(mCableDistance);
        }

        // The order is required. getXmlData fills mArray_style and mQuexianList, which initAdapter
        // and initSpinner read, and initData calls setStrings on adapters that initAdapter
        // creates.
        getXmlData();
        initAdapter();
        initSpinner();
        if (mPipeDefectDetail!=null)
            initData();

        // The watcher is attached after initData, so a clock value restored from a record is not
        // re-validated and isColockTrue keeps its default true until the user edits the box.
        edtQuexianClock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text counts as valid, since the clock is optional. Otherwise exactly four
                // characters are split into two halves, each at most 12 and not both zero: "0306"
                // gives 3 and 6 and is valid, "0330" gives 3 and 30 and is rejected, and "0000" is
                // rejected.
                String colockText = edtQuexianClock.getText().toString();
                //判断字符串是否为空
                if (TextUtils.isEmpty(colockText)){
                    //为空的话就不用输入
                    isColockTrue=true;
                    //设置回原来颜色
                    String[] allArrays = mStyleAdapter.getAllArrays();
                    if (allArrays != null && allArrays.length > 0) {
                        String noFlaw = allArrays[0];
                        if (noFlaw != null && noFlaw.equals(spQuexianStyle.getText().toString())) {
                            edtQuexianClock.setBackground(getResources().getDrawable(R.drawable.bg_edt_float));
                            return;
                        }
                    }
                    edtQuexianClock.setBackground(getResources().getDrawable(R.drawable.bg_edt_float));
                    return;
                }
                // Any length other than 4, e.g. "306", is marked invalid straight away with the
                // red background.
                if (colockText.length()!=4){
                    isColockTrue=false;
                    edtQuexianClock.setBackground(getResources().getDrawable(R.drawable.bg_edt_red));
                    return;
                }else {
                    //将时钟表示切割为前后两段，每段不超过12且不能同时为0
                    String firstTime = colockText.substring(0, 2);
                    String lastTime = colockText.substring(2, colockText.length());
                    // Halves that are not numbers, such as "12ab", make Integer.valueOf throw; the
                    // catch below marks the text invalid.
                    try {
                        int anInt = Integer.valueOf(firstTime);
                        int lastInt = Integer.valueOf(lastTime);
                        if (anInt>12||lastInt>12||(anInt==0&&lastInt==0)){
                            //一旦出现这种情况，时钟表示为非法数据
                            isColockTrue=false;
                            edtQuexianClock.setBackground(getResources().getDrawable(R.drawable.bg_edt_red));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Debug.e("时钟表示转换出错："+e.toString());
                        isColockTrue=false;
                        edtQuexianClock.setBackground(getResources().getDrawable(R.drawable.bg_edt_red));
                        return;
                    }
                    isColockTrue=true;
                    edtQuexianClock.setBackground(getResources().getDrawable(R.drawable.bg_edt_float));

                }
            }
        });


    }

    /**
     * Style labels come from resources, while the name/grade tree comes from a language-specific
     * asset. getLanguageReal() returning 0 loads DefectTypes.xml, 2 loads DefectTypes_Tw.xml, and
     * any other value loads DefectTypes_en.xml.
     */
    private void getXmlData() {
        mArray_style = getActivity().getResources().getStringArray(R.array.que_xian_style);
        try {
            switch (LanguageUtil.getLanguageReal()){
                case 0:
                    mQuexianList = PullXmlParseUtil.parseQueXianXml(getActivity().getAssets().open("DefectTypes.xml"));
                    break;
                case 2:
                    mQuexianList = PullXmlParseUtil.parseQueXianXml(getActivity().getAssets().open("DefectTypes_Tw.xml"));
                    break;
                default:
                    mQuexianList = PullXmlParseUtil.parseQueXianXml(getActivity().getAssets().open("DefectTypes_en.xml"));
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the style adapter gets its strings here. The name and grade adapters start empty and
     * are filled by setNameAdapter and setGradeAdapter once a level above is chosen.
     */
    private void initAdapter() {
        mQuexianNameAdapter = new TextSpinnerAdapter(getActivity());
        mGradeAdapter = new TextSpinnerAdapter(getActivity());
        mStyleAdapter = new TextSpinnerAdapter(getActivity());
        spQuexianGrade.setAdapter(mGradeAdapter);
        spQuexianName.setAdapter(mQuexianNameAdapter);
        spQuexianStyle.setAdapter(mStyleAdapter);
        mStyleAdapter.setStrings(mArray_style);
    }


    private void initSpinner() {

        // The placeholder is shown only while the style text is empty; initData, which runs
        // afterwards, replaces it when a record matches.
        if (TextUtils.isEmpty(spQuexianStyle.getText().toString())){spQuexianStyle.setText(getResources().getString(R.string.pleaseChoose));
        }
        //缺陷类型 的spinner
        spQuexianStyle.setOnItemSelectedListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a style resets everything below it. setNameAdapter swaps the name list
                // and, through setEditText, blanks the name and grade text. Both lower ids go back
                // to -1 so commitData never reads indexes from a previous style.
                spQuexianStyle.setText(mArray_style[position]);
                mStyle_id = position;
                setNameAdapter(position);

                // For styles other than 0, the name shows the placeholder, the grade list is
                // emptied until a name is picked, and the description is cleared. For style 0 the
                // name and grade icons are hidden, matching the disabled fields.
                if (position!=0){
                    spQuexianName.setText(getResources().getString(R.string.pleaseChoose));
                    mGradeAdapter.setStrings(new String[0]);
                    edtQuexianDescription.setText("");
                    tv2imgQuexianName.setVisibility(View.VISIBLE);
                    tv2imgQuexianGrade.setVisibility(View.VISIBLE);
                }
                else {
                    tv2imgQuexianName.setVisibility(View.INVISIBLE);
                    tv2imgQuexianGrade.setVisibility(View.INVISIBLE);
                }
                mName_id = -1;
                mGrade_id = -1;
                spQuexianStyle.dismissPop();
            }
        });

        //缺陷名称 的spinner
        spQuexianName.setOnItemSelectedListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position here indexes the current style's getStyleList(), because
                // setNameAdapter filled the adapter from that list in the same order.
                mName_id = position;
                spQuexianName.setText(mQuexianList.get(mStyle_id).getStyleList().get(position).getName());
                setGradeAdapter(position);
                spQuexianGrade.setText(getResources().getString(R.string.pleaseChoose));
                edtQuexianDescription.setText("");
                mGrade_id=-1;
                spQuexianName.dismissPop();
            }
        });

        //缺陷级别 的spinner
        spQuexianGrade.setOnItemSelectedListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mGrade_id = position;
                // The grade is shown as its numeric level. For styles other than 0 the description
                // is auto-filled from that grade's content, replacing whatever the user typed.
                spQuexianGrade.setText(mQuexianList.get(mStyle_id).getStyleList().get(mName_id).getGradeList().get(position).getLevel() + "");
                if (mStyle_id!=0){
                    String description = mQuexianList.get(mStyle_id).getStyleList().get(mName_id).getGradeList().get(position).getContent();
                    edtQuexianDescription.setText(description);
                }

                spQuexianGrade.dismissPop();
            }
        });
    }


    //根据缺陷类型 设置 缺陷名称的spinner 的adapter
    private void setNameAdapter(int parent) {
        // Only positions 0, 1 and 2 are handled; any other position leaves the name list and field
        // state unchanged. Cases 1 and 2 read mQuexianList entries 1 and 2, so those must
        // correspond to mArray_style positions 1 and 2.
        switch (parent) {
            case 0:
                setEditText(false);
                break;
            case 1:
                setEditText(true);
                String[] nameArray_cj= new String[mQuexianList.get(1).getStyleList().size()];
                for (int i = 0; i < nameArray_cj.length; i++) {
                    nameArray_cj[i] = mQuexianList.get(1).getStyleList().get(i).getName();
                }
                mQuexianNameAdapter.setStrings(nameArray_cj);
                break;
            case 2:
                setEditText(true);
                String[] nameArray_cjgh= new String[mQuexianList.get(2).getStyleList().size()];
                for (int i = 0; i < nameArray_cjgh.length; i++) {
                    nameArray_cjgh[i] = mQuexianList.get(2).getStyleList().get(i).getName();
                }
                mQuexianNameAdapter.setStrings(nameArray_cjgh);
                break;
        }
    }

    /**
     * Enables or disables every field below the style. Both paths blank the name and grade text.
     * Disabling also greys the titles with gray_10 and clears description, clock and length;
     * clearing the clock runs the watcher, which marks the clock valid again.
     */
    private void setEditText(boolean flag) {

        spQuexianName.setEnabled(flag);
        spQuexianGrade.setEnabled(flag);
        edtQuexianClock.setEnabled(flag);
        edtQuexianLength.setEnabled(flag);
        edtQuexianDescription.setEnabled(flag);
        spQuexianName.setText("");
        spQuexianGrade.setText("");
        if (flag==false){
            tvNameTitle.setTextColor(getActivity().getResources().getColor(R.color.gray_10));
            tvClockTitle.setTextColor(getActivity().getResources().getColor(R.color.gray_10));
            tvGradeTitle.setTextColor(getActivity().getResources().getColor(R.color.gray_10));
            tvLengthTitle.setTextColor(getActivity().getResources().getColor(R.color.gray_10));
            tvDescriptionTitle.setTextColor(getActivity().getResources().getColor(R.color.gray_10));
            edtQuexianDescription.setText("");
            edtQuexianClock.setText("");
            edtQuexianLength.setText("");
        }else {
            tvNameTitle.setTextColor(getActivity().getResources().getColor(R.color.colorBase));
            tvClockTitle.setTextColor(getActivity().getResources().getColor(R.color.colorBase));
            tvGradeTitle.setTextColor(getActivity().getResources().getColor(R.color.colorBase));
            tvLengthTitle.setTextColor(getActivity().getResources().getColor(R.color.colorBase));
            tvDescriptionTitle.setTextColor(getActivity().getResources().getColor(R.color.colorBase));
        }
    }

    //根据缺陷名称 设置 缺陷等级的spinner 的adapter
    private void setGradeAdapter(int parent) {
        // Style 0 has no grades, so the grade adapter keeps its previous strings.
        if (mStyle_id == 0) {
            return;
        }
        // parent is a name position within the current style; the levels are turned into strings,
        // e.g. level 3 becomes "3".
        String[] arrayLevel = new String[mQuexianList.get(mStyle_id).getStyleList().get(parent).getGradeList().size()];
        for (int i = 0; i < arrayLevel.length; i++) {

            arrayLevel[i] = mQuexianList.get(mStyle_id).getStyleList().get(parent).getGradeList().get(i).getLevel() + "";
        }
        mGradeAdapter.setStrings(arrayLevel);
    }

    /**
     * Matches the record back onto the catalog by text: defectType against style names, defectCode
     * against the style's names, and defectLevel parsed as an int against grade levels. The loops
     * do not break, so on duplicates the last match wins. For example, defectLevel "3" selects the
     * grade whose getLevel() is 3.
     */
    private void initData(){
        edtQuexianDistance.setText(mPipeDefectDetail.getDistance());
        for (int i = 0; i < mQuexianList.size(); i++) {
            if (mQuexianList.get(i).getName().equals(mPipeDefectDetail.getDefectType())) {
                spQuexianStyle.setText(mQuexianList.get(i).getName());
                mStyle_id = i;
            }
        }



        // Names, grades, clock, length and description are restored only when the matched style
        // index is above 0. An unmatched type leaves mStyle_id at -1 and the style showing the
        // placeholder.
        if (mStyle_id > 0) {
            for (int i = 0; i < mQuexianList.get(mStyle_id).getStyleList().size(); i++) {
                if (mQuexianList.get(mStyle_id).getStyleList().get(i).getName().equals(mPipeDefectDetail.getDefectCode())) {
                    spQuexianName.setText(mQuexianList.get(mStyle_id).getStyleList().get(i).getName());
                        mName_id = i;
                }
            }

            if (mName_id!=-1){
                for (int i = 0; i < mQuexianList.get(mStyle_id).getStyleList().get(mName_id).getGradeList().size(); i++){
                    // The emptiness check comes first so Integer.valueOf is never given an empty
                    // level string.
                    if (!TextUtils.isEmpty(mPipeDefectDetail.getDefectLevel())&&mQuexianList.get(mStyle_id).getStyleList().get(mName_id).getGradeList().get(i).getLevel()==Integer.valueOf(mPipeDefectDetail.getDefectLevel())){
                        spQuexianGrade.setText(String.valueOf(mQuexianList.get(mStyle_id).getStyleList().get(mName_id).getGradeList().get(i).getLevel()));
                        mGrade_id = i;
                    }
                }
            }

                //设置时钟
                edtQuexianClock.setText(mPipeDefectDetail.getClockExpression());
                //设置缺陷长度
                edtQuexianLength.setText(mPipeDefectDetail.getDefectLength());
                //设置缺陷描述
                edtQuexianDescription.setText(mPipeDefectDetail.getDefectDescription());

                // The cascade is replayed in order. setNameAdapter calls setEditText(true), which
                // blanks the name and grade text, so both are written again afterwards. The style
                // label is taken from mArray_style and can differ in wording from the XML name
                // that matched.
                if (mStyle_id > -1) {  //已匹配到缺陷类型时
                    mStyleAdapter.setStrings(mArray_style);
                    spQuexianStyle.setText(mArray_style[mStyle_id]);
                    setNameAdapter(mStyle_id);
                    spQuexianName.setText(getResources().getString(R.string.pleaseChoose));
                }

                // Rebuilds the grade list for the matched name and shows the placeholder until the
                // grade below, if matched, replaces it.
                if (mName_id > -1) {
                    spQuexianName.setText(mQuexianList.get(mStyle_id).getStyleList().get(mName_id).getName());
                    setGradeAdapter(mName_id);
                    spQuexianGrade.setText(getResources().getString(R.string.pleaseChoose));
                }

                // Calls setGradeAdapter a second time with the same name, then shows the matched
                // level as text.
                if (mGrade_id > -1) {
                    setGradeAdapter(mName_id);
                    spQuexianGrade.setText(mQuexianList.get(mStyle_id).getStyleList().get(mName_id).getGradeList().get(mGrade_id).getLevel() + "");
                }
        }



    }

    /**
     * Close falls through to cancel; both dismiss without notifying the listener.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img2Btn_closeQuexianEdit:

            case R.id.tv2Btn_candelQuexianEdit:    //取消按钮 退出 dialog
                dismiss();
                break;

            case R.id.tv2Btn_clockExample://时钟例图
                new ClockShow_Dialog(getContext());
                break;
            case R.id.tv2Btn_sureQuexianEdit:       //确定按钮 提交数据


                commitData();

                break;

        }
    }

    /**
     * Validation and record building run on a new thread, and every toast is posted through
     * handler. The checks run in order: style chosen and distance non-empty; clock valid; and,
     * unless the style text equals noFlaw, both name and grade chosen. The first failing check
     * toasts and returns, leaving the dialog open.
     */
    private void commitData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //判断缺陷是否选择类型
                if (TextUtils.isEmpty(spQuexianStyle.getText().toString())||spQuexianStyle.getText().equals(getString(R.string.pleaseChoose))||TextUtils.isEmpty(edtQuexianDistance.getText().toString())){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //提示选择缺陷类型
                            BaseApplication.toast(getResources().getString(R.string.chooseQuexianSort));
                        }
                    });
                    return;
                }
                //如果时钟表示不对
                if (!isColockTrue){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //提示正确时钟表示
                            BaseApplication.toast(getResources().getString(R.string.illegelColock));
                        }
                    });
                    return;
                }
                //如果选择了 结构性 或 非结构性，缺陷名称或缺陷等级没输入
                if (!spQuexianStyle.getText().equals(getString(R.string.noFlaw))){
                    // Name and grade count as missing when they are blank or still show the
                    // pleaseChoose placeholder.
                    if (StringUtils.isStringEmpty(spQuexianName.getText().toString())||StringUtils.isStringEmpty(spQuexianGrade.getText().toString())|| spQuexianName.getText().toString().equals(getString(R.string.pleaseChoose))|| spQuexianGrade.getText().toString().equals(getString(R.string.pleaseChoose))){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //提示选择缺陷类型
                                BaseApplication.toast(getResources().getString(R.string.chooseQuexianSort));
                            }
                        });
                        return;
                    }

                }
                // The record is first built from the displayed texts, in the order distance,
                // style, name, grade, clock, length, description. The ids then override parts of
                // it: -1 blanks the matching field, style 0 blanks code and level, and styles 1
                // and 2 take name and level from the catalog instead of the view text.
                PipeDefectDetail pipeDefectDetail = new PipeDefectDetail(edtQuexianDistance.getText().toString(), spQuexianStyle.getText().toString(), spQuexianName.getText().toString(), spQuexianGrade.getText().toString(), edtQuexianClock.getText().toString(), edtQuexianLength.getText().toString(), edtQuexianDescription.getText().toString());
                if (mStyle_id==-1){
                    pipeDefectDetail.setDefectType("");
                }
                if (mName_id==-1){
                    pipeDefectDetail.setDefectCode("");
                }
                if (mGrade_id==-1){
                    pipeDefectDetail.setDefectLevel("");
                }
                //判断是否缺陷类型是 无   修改缺陷等级和名称为空
                switch (mStyle_id) {
                    case 0:
                        pipeDefectDetail.setDefectLevel("");
                        pipeDefectDetail.setDefectCode("");
                        break;
                    case 1:
                        if (mName_id>=0) {
                            pipeDefectDetail.setDefectCode(mQuexianList.get(mStyle_id).getStyleList().get(mName_id).getName());
                            if (mGrade_id>=0){
                                pipeDefectDetail.setDefectLevel(String.valueOf(mQuexianList.get(mStyle_id).getStyleList().get(mName_id).getGradeList().get(mGrade_id).getLevel()));
                            }
                        }
                        break;
                    case 2:
                        if (mName_id>=0){
                            pipeDefectDetail.setDefectCode(mQuexianList.get(mStyle_id).getStyleList().get(mName_id).getName());
                            if (mGrade_id>=0){
                                pipeDefectDetail.setDefectLevel(String.valueOf(mQuexianList.get(mStyle_id).getStyleList().get(mName_id).getGradeList().get(mGrade_id).getLevel()));
                            }
                        }
                        break;
                }
                //如果为修改，则通知更新，否则通知保存
                if (!isChangeInfo) {
                    if (listener!=null){
                        listener.save(pipeDefectDetail);
                    }
                } else {
                    if (listener!=null)
                        listener.update(pipeDefectDetail);
                }
                // Reached only after every check has passed and the listener call has returned.
                dismiss();
            }
        }).start();

    }

    /**
     * The listener is not part of the arguments bundle, so it has to be set on each instance after
     * getInstance.
     */
    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void doOnDismiss() {

    }
}
