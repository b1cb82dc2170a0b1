/*
 * Maps this package's Android layout resources to their ViewDataBinding classes and back. An
 * incoming R.layout id is first turned into a compact id from 1 to 97 through
 * INTERNAL_LAYOUT_ID_LOOKUP. That id picks one of two switch methods, each holding at most 50
 * cases, and the chosen case checks the root view's tag against its one accepted string before
 * building the matching *BindingImpl. getLayoutId uses InnerLayoutIdLookup to turn tag strings
 * back into R.layout ids, and convertBrIdToString uses InnerBrLookup to turn integer variable ids
 * into names. The constants, both tables and the switch cases must all list the same layouts; for
 * an unknown layout the methods return null or 0 rather than an error.
 */
package com.alratia;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.databinding.ActivityHmxNewMainBindingImpl;
import com.alratia.databinding.ActivityHmxmainBindingImpl;
import com.alratia.databinding.ActivityMenuSettingBindingImpl;
import com.alratia.databinding.ActivityTwoMainBindingImpl;
import com.alratia.databinding.DefectDetailBindingImpl;
import com.alratia.databinding.DialogDefectCommentBindingImpl;
import com.alratia.databinding.DialogDefectPictureBindingImpl;
import com.alratia.databinding.DialogDefectPositionBindingImpl;
import com.alratia.databinding.DialogDefectProcessBindingImpl;
import com.alratia.databinding.DialogDefectSelectBindingImpl;
import com.alratia.databinding.DialogDefectSetLayoutBindingImpl;
import com.alratia.databinding.DialogExportSelectBindingImpl;
import com.alratia.databinding.DialogFileListOptionsBindingImpl;
import com.alratia.databinding.DialogFragmentMeasurPipediameterBindingImpl;
import com.alratia.databinding.DialogHmxmainhelpBindingImpl;
import com.alratia.databinding.DialogInspectionImportBindingImpl;
import com.alratia.databinding.DialogManualwhitebalanceajustBindingImpl;
import com.alratia.databinding.DialogMotionSpeedSettingsBindingImpl;
import com.alratia.databinding.DialogPdfExportOptionsBindingImpl;
import com.alratia.databinding.DialogPictureLayoutBindingImpl;
import com.alratia.databinding.DialogQuickmenuhelpBindingImpl;
import com.alratia.databinding.DialogRemindYesNoBindingImpl;
import com.alratia.databinding.DialogReportTranslationBindingImpl;
import com.alratia.databinding.DialogRestoreFactoryYesNoBindingImpl;
import com.alratia.databinding.DialogStandeSelectBindingImpl;
import com.alratia.databinding.DialogUsbCopyLayoutBindingImpl;
import com.alratia.databinding.FragmentBlankBindingImpl;
import com.alratia.databinding.FragmentConnectionSettingBindingImpl;
import com.alratia.databinding.FragmentCustomizationSettingBindingImpl;
import com.alratia.databinding.FragmentDefectConfigurDialogBindingImpl;
import com.alratia.databinding.FragmentDefectHmxBindingImpl;
import com.alratia.databinding.FragmentDefectTypeListBindingImpl;
import com.alratia.databinding.FragmentDisplaySettingBindingImpl;
import com.alratia.databinding.FragmentDocxPoiPreviewBindingImpl;
import com.alratia.databinding.FragmentExoPlayerBindingImpl;
import com.alratia.databinding.FragmentExternalOutputsSettingBindingImpl;
import com.alratia.databinding.FragmentGalleryHmxBindingImpl;
import com.alratia.databinding.FragmentGeneralSettingBindingImpl;
import com.alratia.databinding.FragmentHmxLocalDefectBindingImpl;
import com.alratia.databinding.FragmentHmxNewPipeDiameterMeasureBindingImpl;
import com.alratia.databinding.FragmentInclinationMeasurementBindingImpl;
import com.alratia.databinding.FragmentLocalDefectBindingImpl;
import com.alratia.databinding.FragmentLocalSectionBindingImpl;
import com.alratia.databinding.FragmentMediaSettingBindingImpl;
import com.alratia.databinding.FragmentMenuSettingBindingImpl;
import com.alratia.databinding.FragmentPdfPreBindingImpl;
import com.alratia.databinding.FragmentPipelineHmxBindingImpl;
import com.alratia.databinding.FragmentPrjectEditBindingImpl;
import com.alratia.databinding.FragmentProjectHmxBindingImpl;
import com.alratia.databinding.FragmentQuickmenuBindingImpl;
import com.alratia.databinding.FragmentReportHmxBindingImpl;
import com.alratia.databinding.FragmentServiceSettingBindingImpl;
import com.alratia.databinding.FragmentSimpleSectionBindingImpl;
import com.alratia.databinding.FragmentStorageSettingBindingImpl;
import com.alratia.databinding.FragmentSystemSettingBindingImpl;
import com.alratia.databinding.FragmentTestDialogBindingImpl;
import com.alratia.databinding.FragmentTextOverlayPreviewDialogBindingImpl;
import com.alratia.databinding.FragmentTextOverlaySettingBindingImpl;
import com.alratia.databinding.FragmentUpdateSettingBindingImpl;
import com.alratia.databinding.FragmentVideoPlayBindingImpl;
import com.alratia.databinding.FragmentWaterLevelMeasurementBindingImpl;
import com.alratia.databinding.ItemCameraCtrMoreBindingImpl;
import com.alratia.databinding.ItemContentsLayoutBindingImpl;
import com.alratia.databinding.ItemDateHeaderBindingImpl;
import com.alratia.databinding.ItemDefectBindingImpl;
import com.alratia.databinding.ItemDefectDialogBindingImpl;
import com.alratia.databinding.ItemDefectImageLayoutBindingImpl;
import com.alratia.databinding.ItemFlodersLayoutBindingImpl;
import com.alratia.databinding.ItemFolderBindingImpl;
import com.alratia.databinding.ItemFunctionCameraCtrBindingImpl;
import com.alratia.databinding.ItemPdfPageVerticalBindingImpl;
import com.alratia.databinding.ItemPictureLayoutBindingImpl;
import com.alratia.databinding.ItemPipelineBindingImpl;
import com.alratia.databinding.ItemProjectBindingImpl;
import com.alratia.databinding.ItemReportBindingImpl;
import com.alratia.databinding.ItemReportDefectLayoutBindingImpl;
import com.alratia.databinding.ItemReportPhotoLayoutBindingImpl;
import com.alratia.databinding.ItemSectionDetailBindingImpl;
import com.alratia.databinding.ItemStorageLayoutBindingImpl;
import com.alratia.databinding.ItemUsbNameLayoutBindingImpl;
import com.alratia.databinding.LayoutControllerCoverBindingImpl;
import com.alratia.databinding.PipelineQueryDetailsBindingImpl;
import com.alratia.databinding.ProjectQueryDetailsBindingImpl;
import com.alratia.databinding.ReportInspectionCoverBindingImpl;
import com.alratia.databinding.ReportInspectionDateBindingImpl;
import com.alratia.databinding.ReportItemViewLayoutBindingImpl;
import com.alratia.databinding.ReportPage3LayoutBindingImpl;
import com.alratia.databinding.ReportPage4LayoutBindingImpl;
import com.alratia.databinding.ReportPage5LayoutBindingImpl;
import com.alratia.databinding.ReportPage6LayoutBindingImpl;
import com.alratia.databinding.ReportPage7LayoutBindingImpl;
import com.alratia.databinding.ReportPageSlopeLayoutBindingImpl;
import com.alratia.databinding.ReportProjectInformationBindingImpl;
import com.alratia.databinding.ReportSectionDetailsBindingImpl;
import com.alratia.databinding.ReportSectionOverviewBindingImpl;
import com.alratia.databinding.ReportTableOfContentsBindingImpl;
import com.alratia.databinding.ViewRecordLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclass of the data binding library's DataBinderMapper with no instance fields. All lookup data
 * lives in static tables that are filled once, when this class or one of its nested holder classes
 * is first initialised. Each call therefore depends only on its arguments, and any instance
 * behaves the same as any other.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Compact internal ids run from 1 to 97, in the same order as the imports and the lookup tables.
   * They start at 1, not 0, because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as a layout this mapper does not own. The numbering also drives
   * dispatch: internalGetViewDataBinding0 handles ids 1 to 50, and internalGetViewDataBinding1
   * handles ids 51 to 97.
   */
  private static final int LAYOUT_ACTIVITYHMXNEWMAIN = 1;

  private static final int LAYOUT_ACTIVITYHMXMAIN = 2;

  private static final int LAYOUT_ACTIVITYMENUSETTING = 3;

  private static final int LAYOUT_ACTIVITYTWOMAIN = 4;

  private static final int LAYOUT_DEFECTDETAIL = 5;

  /**
   * Dialog layouts take ids 6 to 26. Each constant name is its layout resource name with the
   * underscores removed and the letters upper-cased, which is how a constant pairs with its
   * R.layout entry in the static block below.
   */
  private static final int LAYOUT_DIALOGDEFECTCOMMENT = 6;

  private static final int LAYOUT_DIALOGDEFECTPICTURE = 7;

  private static final int LAYOUT_DIALOGDEFECTPOSITION = 8;

  private static final int LAYOUT_DIALOGDEFECTPROCESS = 9;

  private static final int LAYOUT_DIALOGDEFECTSELECT = 10;

  private static final int LAYOUT_DIALOGDEFECTSETLAYOUT = 11;

  private static final int LAYOUT_DIALOGEXPORTSELECT = 12;

  private static final int LAYOUT_DIALOGFILELISTOPTIONS = 13;

  private static final int LAYOUT_DIALOGFRAGMENTMEASURPIPEDIAMETER = 14;

  private static final int LAYOUT_DIALOGHMXMAINHELP = 15;

  private static final int LAYOUT_DIALOGINSPECTIONIMPORT = 16;

  private static final int LAYOUT_DIALOGMANUALWHITEBALANCEAJUST = 17;

  private static final int LAYOUT_DIALOGMOTIONSPEEDSETTINGS = 18;

  private static final int LAYOUT_DIALOGPDFEXPORTOPTIONS = 19;

  private static final int LAYOUT_DIALOGPICTURELAYOUT = 20;

  private static final int LAYOUT_DIALOGQUICKMENUHELP = 21;

  private static final int LAYOUT_DIALOGREMINDYESNO = 22;

  private static final int LAYOUT_DIALOGREPORTTRANSLATION = 23;

  private static final int LAYOUT_DIALOGRESTOREFACTORYYESNO = 24;

  private static final int LAYOUT_DIALOGSTANDESELECT = 25;

  private static final int LAYOUT_DIALOGUSBCOPYLAYOUT = 26;

  /**
   * Fragment layouts take ids 27 to 61. The split between the two dispatch methods falls inside
   * this run, between LAYOUT_FRAGMENTQUICKMENU (50) and LAYOUT_FRAGMENTREPORTHMX (51).
   */
  private static final int LAYOUT_FRAGMENTBLANK = 27;

  private static final int LAYOUT_FRAGMENTCONNECTIONSETTING = 28;

  private static final int LAYOUT_FRAGMENTCUSTOMIZATIONSETTING = 29;

  private static final int LAYOUT_FRAGMENTDEFECTCONFIGURDIALOG = 30;

  private static final int LAYOUT_FRAGMENTDEFECTHMX = 31;

  private static final int LAYOUT_FRAGMENTDEFECTTYPELIST = 32;

  private static final int LAYOUT_FRAGMENTDISPLAYSETTING = 33;

  private static final int LAYOUT_FRAGMENTDOCXPOIPREVIEW = 34;

  private static final int LAYOUT_FRAGMENTEXOPLAYER = 35;

  private static final int LAYOUT_FRAGMENTEXTERNALOUTPUTSSETTING = 36;

  private static final int LAYOUT_FRAGMENTGALLERYHMX = 37;

  private static final int LAYOUT_FRAGMENTGENERALSETTING = 38;

  private static final int LAYOUT_FRAGMENTHMXLOCALDEFECT = 39;

  private static final int LAYOUT_FRAGMENTHMXNEWPIPEDIAMETERMEASURE = 40;

  private static final int LAYOUT_FRAGMENTINCLINATIONMEASUREMENT = 41;

  private static final int LAYOUT_FRAGMENTLOCALDEFECT = 42;

  private static final int LAYOUT_FRAGMENTLOCALSECTION = 43;

  private static final int LAYOUT_FRAGMENTMEDIASETTING = 44;

  private static final int LAYOUT_FRAGMENTMENUSETTING = 45;

  private static final int LAYOUT_FRAGMENTPDFPRE = 46;

  private static final int LAYOUT_FRAGMENTPIPELINEHMX = 47;

  private static final int LAYOUT_FRAGMENTPRJECTEDIT = 48;

  private static final int LAYOUT_FRAGMENTPROJECTHMX = 49;

  /**
   * This is the last id served by internalGetViewDataBinding0, because (50 - 1) / 50 = 0 under
   * integer division.
   */
  private static final int LAYOUT_FRAGMENTQUICKMENU = 50;

  /**
   * This is the first id served by internalGetViewDataBinding1, because (51 - 1) / 50 = 1.
   */
  private static final int LAYOUT_FRAGMENTREPORTHMX = 51;

  private static final int LAYOUT_FRAGMENTSERVICESETTING = 52;

  private static final int LAYOUT_FRAGMENTSIMPLESECTION = 53;

  private static final int LAYOUT_FRAGMENTSTORAGESETTING = 54;

  private static final int LAYOUT_FRAGMENTSYSTEMSETTING = 55;

  private static final int LAYOUT_FRAGMENTTESTDIALOG = 56;

  private static final int LAYOUT_FRAGMENTTEXTOVERLAYPREVIEWDIALOG = 57;

  private static final int LAYOUT_FRAGMENTTEXTOVERLAYSETTING = 58;

  private static final int LAYOUT_FRAGMENTUPDATESETTING = 59;

  private static final int LAYOUT_FRAGMENTVIDEOPLAY = 60;

  private static final int LAYOUT_FRAGMENTWATERLEVELMEASUREMENT = 61;

  /**
   * Ids 62 to 80 are list-item layouts, and all of them are in the second dispatch block.
   */
  private static final int LAYOUT_ITEMCAMERACTRMORE = 62;

  private static final int LAYOUT_ITEMCONTENTSLAYOUT = 63;

  private static final int LAYOUT_ITEMDATEHEADER = 64;

  private static final int LAYOUT_ITEMDEFECT = 65;

  private static final int LAYOUT_ITEMDEFECTDIALOG = 66;

  private static final int LAYOUT_ITEMDEFECTIMAGELAYOUT = 67;

  private static final int LAYOUT_ITEMFLODERSLAYOUT = 68;

  private static final int LAYOUT_ITEMFOLDER = 69;

  private static final int LAYOUT_ITEMFUNCTIONCAMERACTR = 70;

  private static final int LAYOUT_ITEMPDFPAGEVERTICAL = 71;

  private static final int LAYOUT_ITEMPICTURELAYOUT = 72;

  private static final int LAYOUT_ITEMPIPELINE = 73;

  private static final int LAYOUT_ITEMPROJECT = 74;

  private static final int LAYOUT_ITEMREPORT = 75;

  private static final int LAYOUT_ITEMREPORTDEFECTLAYOUT = 76;

  private static final int LAYOUT_ITEMREPORTPHOTOLAYOUT = 77;

  private static final int LAYOUT_ITEMSECTIONDETAIL = 78;

  private static final int LAYOUT_ITEMSTORAGELAYOUT = 79;

  private static final int LAYOUT_ITEMUSBNAMELAYOUT = 80;

  private static final int LAYOUT_LAYOUTCONTROLLERCOVER = 81;

  private static final int LAYOUT_PIPELINEQUERYDETAILS = 82;

  private static final int LAYOUT_PROJECTQUERYDETAILS = 83;

  /**
   * Report layouts take ids 84 to 96, with report_item_view_layout at 86 among them.
   */
  private static final int LAYOUT_REPORTINSPECTIONCOVER = 84;

  private static final int LAYOUT_REPORTINSPECTIONDATE = 85;

  /**
   * This is the only layout whose binding class is built from a View array. It is also the only
   * layout handled by the multi-view getDataBinder, in addition to the single-view one.
   */
  private static final int LAYOUT_REPORTITEMVIEWLAYOUT = 86;

  private static final int LAYOUT_REPORTPAGE3LAYOUT = 87;

  private static final int LAYOUT_REPORTPAGE4LAYOUT = 88;

  private static final int LAYOUT_REPORTPAGE5LAYOUT = 89;

  private static final int LAYOUT_REPORTPAGE6LAYOUT = 90;

  private static final int LAYOUT_REPORTPAGE7LAYOUT = 91;

  private static final int LAYOUT_REPORTPAGESLOPELAYOUT = 92;

  private static final int LAYOUT_REPORTPROJECTINFORMATION = 93;

  private static final int LAYOUT_REPORTSECTIONDETAILS = 94;

  private static final int LAYOUT_REPORTSECTIONOVERVIEW = 95;

  private static final int LAYOUT_REPORTTABLEOFCONTENTS = 96;

  /**
   * This is the highest id, and a new layout would take 98. Ids up to 100 still land in block 1,
   * since (100 - 1) / 50 = 1. Id 101, however, gives (101 - 1) / 50 = 2, which has no case in
   * getDataBinder's switch, so the call would fall through and return null.
   */
  private static final int LAYOUT_VIEWRECORDLAYOUT = 97;

  /**
   * Maps each R.layout resource id to its compact internal id. The capacity of 97 equals the
   * number of entries put in the static block, so the array is sized for all of them from the
   * start. Looking up a resource id that is not in this table returns 0, and getDataBinder reads
   * that 0 as "not one of ours".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(97);

  static {
    // Fills the table once, when the class is initialised, so it is complete before any
    // getDataBinder call reads it. The R.layout value is the key and the LAYOUT_ constant is the
    // value. Each layout needs exactly one entry whose constant also has a case in the matching
    // switch method; otherwise the layout cannot be resolved to its binding.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_hmx_new_main, LAYOUT_ACTIVITYHMXNEWMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_hmxmain, LAYOUT_ACTIVITYHMXMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_menu_setting, LAYOUT_ACTIVITYMENUSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_two_main, LAYOUT_ACTIVITYTWOMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.defect_detail, LAYOUT_DEFECTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_defect_comment, LAYOUT_DIALOGDEFECTCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_defect_picture, LAYOUT_DIALOGDEFECTPICTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_defect_position, LAYOUT_DIALOGDEFECTPOSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_defect_process, LAYOUT_DIALOGDEFECTPROCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_defect_select, LAYOUT_DIALOGDEFECTSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_defect_set_layout, LAYOUT_DIALOGDEFECTSETLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_export_select, LAYOUT_DIALOGEXPORTSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_file_list_options, LAYOUT_DIALOGFILELISTOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_measur_pipediameter, LAYOUT_DIALOGFRAGMENTMEASURPIPEDIAMETER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_hmxmainhelp, LAYOUT_DIALOGHMXMAINHELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_inspection_import, LAYOUT_DIALOGINSPECTIONIMPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_manualwhitebalanceajust, LAYOUT_DIALOGMANUALWHITEBALANCEAJUST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_motion_speed_settings, LAYOUT_DIALOGMOTIONSPEEDSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_pdf_export_options, LAYOUT_DIALOGPDFEXPORTOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_picture_layout, LAYOUT_DIALOGPICTURELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_quickmenuhelp, LAYOUT_DIALOGQUICKMENUHELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_remind_yes_no, LAYOUT_DIALOGREMINDYESNO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_report_translation, LAYOUT_DIALOGREPORTTRANSLATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_restore_factory_yes_no, LAYOUT_DIALOGRESTOREFACTORYYESNO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_stande_select, LAYOUT_DIALOGSTANDESELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_usb_copy_layout, LAYOUT_DIALOGUSBCOPYLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_blank, LAYOUT_FRAGMENTBLANK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_connection_setting, LAYOUT_FRAGMENTCONNECTIONSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_customization_setting, LAYOUT_FRAGMENTCUSTOMIZATIONSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_defect_configur_dialog, LAYOUT_FRAGMENTDEFECTCONFIGURDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_defect_hmx, LAYOUT_FRAGMENTDEFECTHMX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_defect_type_list, LAYOUT_FRAGMENTDEFECTTYPELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_display_setting, LAYOUT_FRAGMENTDISPLAYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_docx_poi_preview, LAYOUT_FRAGMENTDOCXPOIPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_exo_player, LAYOUT_FRAGMENTEXOPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_external_outputs_setting, LAYOUT_FRAGMENTEXTERNALOUTPUTSSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_gallery_hmx, LAYOUT_FRAGMENTGALLERYHMX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_general_setting, LAYOUT_FRAGMENTGENERALSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_hmx_local_defect, LAYOUT_FRAGMENTHMXLOCALDEFECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_hmx_new_pipe_diameter_measure, LAYOUT_FRAGMENTHMXNEWPIPEDIAMETERMEASURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_inclination_measurement, LAYOUT_FRAGMENTINCLINATIONMEASUREMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_local_defect, LAYOUT_FRAGMENTLOCALDEFECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_local_section, LAYOUT_FRAGMENTLOCALSECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_media_setting, LAYOUT_FRAGMENTMEDIASETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_menu_setting, LAYOUT_FRAGMENTMENUSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pdf_pre, LAYOUT_FRAGMENTPDFPRE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pipeline_hmx, LAYOUT_FRAGMENTPIPELINEHMX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_prject_edit, LAYOUT_FRAGMENTPRJECTEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_project_hmx, LAYOUT_FRAGMENTPROJECTHMX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_quickmenu, LAYOUT_FRAGMENTQUICKMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_report_hmx, LAYOUT_FRAGMENTREPORTHMX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_service_setting, LAYOUT_FRAGMENTSERVICESETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_simple_section, LAYOUT_FRAGMENTSIMPLESECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_storage_setting, LAYOUT_FRAGMENTSTORAGESETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_system_setting, LAYOUT_FRAGMENTSYSTEMSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_test_dialog, LAYOUT_FRAGMENTTESTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_text_overlay_preview_dialog, LAYOUT_FRAGMENTTEXTOVERLAYPREVIEWDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_text_overlay_setting, LAYOUT_FRAGMENTTEXTOVERLAYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_update_setting, LAYOUT_FRAGMENTUPDATESETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_play, LAYOUT_FRAGMENTVIDEOPLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_water_level_measurement, LAYOUT_FRAGMENTWATERLEVELMEASUREMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_camera_ctr_more, LAYOUT_ITEMCAMERACTRMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_contents_layout, LAYOUT_ITEMCONTENTSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_date_header, LAYOUT_ITEMDATEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_defect, LAYOUT_ITEMDEFECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_defect_dialog, LAYOUT_ITEMDEFECTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_defect_image_layout, LAYOUT_ITEMDEFECTIMAGELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_floders_layout, LAYOUT_ITEMFLODERSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_folder, LAYOUT_ITEMFOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_function_camera_ctr, LAYOUT_ITEMFUNCTIONCAMERACTR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_pdf_page_vertical, LAYOUT_ITEMPDFPAGEVERTICAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_picture_layout, LAYOUT_ITEMPICTURELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_pipeline, LAYOUT_ITEMPIPELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_project, LAYOUT_ITEMPROJECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_report, LAYOUT_ITEMREPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_report_defect_layout, LAYOUT_ITEMREPORTDEFECTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_report_photo_layout, LAYOUT_ITEMREPORTPHOTOLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_section_detail, LAYOUT_ITEMSECTIONDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_storage_layout, LAYOUT_ITEMSTORAGELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_usb_name_layout, LAYOUT_ITEMUSBNAMELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_controller_cover, LAYOUT_LAYOUTCONTROLLERCOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pipeline_query_details, LAYOUT_PIPELINEQUERYDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.project_query_details, LAYOUT_PROJECTQUERYDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_inspection_cover, LAYOUT_REPORTINSPECTIONCOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_inspection_date, LAYOUT_REPORTINSPECTIONDATE);
    // report_item_view_layout is registered here in the same way as the other layouts; it differs
    // only in how its binding is constructed further down.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_item_view_layout, LAYOUT_REPORTITEMVIEWLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_page3_layout, LAYOUT_REPORTPAGE3LAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_page4_layout, LAYOUT_REPORTPAGE4LAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_page5_layout, LAYOUT_REPORTPAGE5LAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_page6_layout, LAYOUT_REPORTPAGE6LAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_page7_layout, LAYOUT_REPORTPAGE7LAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_page_slope_layout, LAYOUT_REPORTPAGESLOPELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_project_information, LAYOUT_REPORTPROJECTINFORMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_section_details, LAYOUT_REPORTSECTIONDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_section_overview, LAYOUT_REPORTSECTIONOVERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_table_of_contents, LAYOUT_REPORTTABLEOFCONTENTS);
    // This is the last entry, so the table now holds 97 pairs, one for each constant above.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_record_layout, LAYOUT_VIEWRECORDLAYOUT);
  }

  /**
   * Builds the binding for compact ids 1 to 50. Each case compares the view's tag with its single
   * accepted string. On a match it constructs the matching *BindingImpl from the component and the
   * root view; otherwise it throws IllegalArgumentException, naming the layout and the tag it
   * received. An id outside 1 to 50 matches no case and falls through to the null return. The tag
   * is never null here, because getDataBinder checks it first; the literal-first equals would
   * return false for null anyway.
   */
  private ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component, View view,
      int internalId, Object tag) {
    // internalId is the compact id from INTERNAL_LAYOUT_ID_LOOKUP, not the R.layout value that was
    // passed to getDataBinder.
    switch(internalId) {
      case  LAYOUT_ACTIVITYHMXNEWMAIN: {
        // The tag must equal this exact string. A root tagged with any other string, such as one
        // with a different suffix, or tagged with a non-String object fails the check and reaches
        // the throw below.
        if ("layout/activity_hmx_new_main_0".equals(tag)) {
          return new ActivityHmxNewMainBindingImpl(component, view);
        }
        // Throwing instead of returning null means a known layout whose root carries an unexpected
        // tag is reported as an error rather than being passed on. The message appends the tag
        // through string concatenation, which uses its toString.
        throw new IllegalArgumentException("The tag for activity_hmx_new_main is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYHMXMAIN: {
        if ("layout/activity_hmxmain_0".equals(tag)) {
          return new ActivityHmxmainBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_hmxmain is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYMENUSETTING: {
        if ("layout/activity_menu_setting_0".equals(tag)) {
          return new ActivityMenuSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_menu_setting is invalid. Received: " + tag);
      }
      // Example trace: getDataBinder receives R.layout.activity_two_main, and the lookup yields 4.
      // Then (4 - 1) / 50 = 0 selects this method, and this case returns an
      // ActivityTwoMainBindingImpl when the root tag reads "layout/activity_two_main_0".
      case  LAYOUT_ACTIVITYTWOMAIN: {
        if ("layout/activity_two_main_0".equals(tag)) {
          return new ActivityTwoMainBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_two_main is invalid. Received: " + tag);
      }
      case  LAYOUT_DEFECTDETAIL: {
        if ("layout/defect_detail_0".equals(tag)) {
          return new DefectDetailBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for defect_detail is invalid. Received: " + tag);
      }
      // Dialog layouts, ids 6 to 26, begin here, and all of them are dispatched by this first
      // method.
      case  LAYOUT_DIALOGDEFECTCOMMENT: {
        if ("layout/dialog_defect_comment_0".equals(tag)) {
          return new DialogDefectCommentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_defect_comment is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGDEFECTPICTURE: {
        if ("layout/dialog_defect_picture_0".equals(tag)) {
          return new DialogDefectPictureBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_defect_picture is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGDEFECTPOSITION: {
        if ("layout/dialog_defect_position_0".equals(tag)) {
          return new DialogDefectPositionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_defect_position is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGDEFECTPROCESS: {
        if ("layout/dialog_defect_process_0".equals(tag)) {
          return new DialogDefectProcessBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_defect_process is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGDEFECTSELECT: {
        if ("layout/dialog_defect_select_0".equals(tag)) {
          return new DialogDefectSelectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_defect_select is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGDEFECTSETLAYOUT: {
        if ("layout/dialog_defect_set_layout_0".equals(tag)) {
          return new DialogDefectSetLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_defect_set_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGEXPORTSELECT: {
        if ("layout/dialog_export_select_0".equals(tag)) {
          return new DialogExportSelectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_export_select is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGFILELISTOPTIONS: {
        if ("layout/dialog_file_list_options_0".equals(tag)) {
          return new DialogFileListOptionsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_file_list_options is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGFRAGMENTMEASURPIPEDIAMETER: {
        if ("layout/dialog_fragment_measur_pipediameter_0".equals(tag)) {
          return new DialogFragmentMeasurPipediameterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_fragment_measur_pipediameter is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGHMXMAINHELP: {
        if ("layout/dialog_hmxmainhelp_0".equals(tag)) {
          return new DialogHmxmainhelpBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_hmxmainhelp is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGINSPECTIONIMPORT: {
        if ("layout/dialog_inspection_import_0".equals(tag)) {
          return new DialogInspectionImportBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_inspection_import is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGMANUALWHITEBALANCEAJUST: {
        if ("layout/dialog_manualwhitebalanceajust_0".equals(tag)) {
          return new DialogManualwhitebalanceajustBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_manualwhitebalanceajust is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGMOTIONSPEEDSETTINGS: {
        if ("layout/dialog_motion_speed_settings_0".equals(tag)) {
          return new DialogMotionSpeedSettingsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_motion_speed_settings is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGPDFEXPORTOPTIONS: {
        if ("layout/dialog_pdf_export_options_0".equals(tag)) {
          return new DialogPdfExportOptionsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_pdf_export_options is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGPICTURELAYOUT: {
        if ("layout/dialog_picture_layout_0".equals(tag)) {
          return new DialogPictureLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_picture_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGQUICKMENUHELP: {
        if ("layout/dialog_quickmenuhelp_0".equals(tag)) {
          return new DialogQuickmenuhelpBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_quickmenuhelp is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGREMINDYESNO: {
        if ("layout/dialog_remind_yes_no_0".equals(tag)) {
          return new DialogRemindYesNoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_remind_yes_no is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGREPORTTRANSLATION: {
        if ("layout/dialog_report_translation_0".equals(tag)) {
          return new DialogReportTranslationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_report_translation is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGRESTOREFACTORYYESNO: {
        if ("layout/dialog_restore_factory_yes_no_0".equals(tag)) {
          return new DialogRestoreFactoryYesNoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_restore_factory_yes_no is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGSTANDESELECT: {
        if ("layout/dialog_stande_select_0".equals(tag)) {
          return new DialogStandeSelectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_stande_select is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGUSBCOPYLAYOUT: {
        if ("layout/dialog_usb_copy_layout_0".equals(tag)) {
          return new DialogUsbCopyLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_usb_copy_layout is invalid. Received: " + tag);
      }
      // Example: fragment_blank has id 27, and (27 - 1) / 50 = 0, so it lands in this first method
      // even though most fragment layouts further on do not.
      case  LAYOUT_FRAGMENTBLANK: {
        if ("layout/fragment_blank_0".equals(tag)) {
          return new FragmentBlankBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_blank is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCONNECTIONSETTING: {
        if ("layout/fragment_connection_setting_0".equals(tag)) {
          return new FragmentConnectionSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_connection_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCUSTOMIZATIONSETTING: {
        if ("layout/fragment_customization_setting_0".equals(tag)) {
          return new FragmentCustomizationSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_customization_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDEFECTCONFIGURDIALOG: {
        if ("layout/fragment_defect_configur_dialog_0".equals(tag)) {
          return new FragmentDefectConfigurDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_defect_configur_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDEFECTHMX: {
        if ("layout/fragment_defect_hmx_0".equals(tag)) {
          return new FragmentDefectHmxBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_defect_hmx is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDEFECTTYPELIST: {
        if ("layout/fragment_defect_type_list_0".equals(tag)) {
          return new FragmentDefectTypeListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_defect_type_list is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDISPLAYSETTING: {
        if ("layout/fragment_display_setting_0".equals(tag)) {
          return new FragmentDisplaySettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_display_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDOCXPOIPREVIEW: {
        if ("layout/fragment_docx_poi_preview_0".equals(tag)) {
          return new FragmentDocxPoiPreviewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_docx_poi_preview is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTEXOPLAYER: {
        if ("layout/fragment_exo_player_0".equals(tag)) {
          return new FragmentExoPlayerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_exo_player is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTEXTERNALOUTPUTSSETTING: {
        if ("layout/fragment_external_outputs_setting_0".equals(tag)) {
          return new FragmentExternalOutputsSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_external_outputs_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTGALLERYHMX: {
        if ("layout/fragment_gallery_hmx_0".equals(tag)) {
          return new FragmentGalleryHmxBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_gallery_hmx is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTGENERALSETTING: {
        if ("layout/fragment_general_setting_0".equals(tag)) {
          return new FragmentGeneralSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_general_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTHMXLOCALDEFECT: {
        if ("layout/fragment_hmx_local_defect_0".equals(tag)) {
          return new FragmentHmxLocalDefectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_hmx_local_defect is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTHMXNEWPIPEDIAMETERMEASURE: {
        if ("layout/fragment_hmx_new_pipe_diameter_measure_0".equals(tag)) {
          return new FragmentHmxNewPipeDiameterMeasureBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_hmx_new_pipe_diameter_measure is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTINCLINATIONMEASUREMENT: {
        if ("layout/fragment_inclination_measurement_0".equals(tag)) {
          return new FragmentInclinationMeasurementBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_inclination_measurement is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLOCALDEFECT: {
        if ("layout/fragment_local_defect_0".equals(tag)) {
          return new FragmentLocalDefectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_local_defect is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLOCALSECTION: {
        if ("layout/fragment_local_section_0".equals(tag)) {
          return new FragmentLocalSectionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_local_section is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMEDIASETTING: {
        if ("layout/fragment_media_setting_0".equals(tag)) {
          return new FragmentMediaSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_media_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMENUSETTING: {
        if ("layout/fragment_menu_setting_0".equals(tag)) {
          return new FragmentMenuSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_menu_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPDFPRE: {
        if ("layout/fragment_pdf_pre_0".equals(tag)) {
          return new FragmentPdfPreBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_pdf_pre is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPIPELINEHMX: {
        if ("layout/fragment_pipeline_hmx_0".equals(tag)) {
          return new FragmentPipelineHmxBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_pipeline_hmx is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPRJECTEDIT: {
        if ("layout/fragment_prject_edit_0".equals(tag)) {
          return new FragmentPrjectEditBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_prject_edit is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPROJECTHMX: {
        if ("layout/fragment_project_hmx_0".equals(tag)) {
          return new FragmentProjectHmxBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_project_hmx is invalid. Received: " + tag);
      }
      // This is the last case in this method, since LAYOUT_FRAGMENTQUICKMENU is 50, the top of
      // block 0. A layout whose constant moves across the 50/51 boundary must also have its case
      // moved to the other method. Otherwise getDataBinder calls a switch that has no case for it
      // and gets null back.
      case  LAYOUT_FRAGMENTQUICKMENU: {
        if ("layout/fragment_quickmenu_0".equals(tag)) {
          return new FragmentQuickmenuBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_quickmenu is invalid. Received: " + tag);
      }
    }
    // Reached only for an internalId that has no case here, such as 51 or above. getDataBinder's
    // block arithmetic never sends such ids, so a null from this line means the constants and the
    // cases no longer agree.
    return null;
  }

  /**
   * Builds the binding for compact ids 51 to 97, using the same tag check and throw as
   * internalGetViewDataBinding0. Together, the two methods split the 97 cases into blocks of at
   * most 50, and getDataBinder picks the method by integer division of the id.
   */
  private ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component, View view,
      int internalId, Object tag) {
    switch(internalId) {
      // Example trace: R.layout.fragment_report_hmx maps to 51, and (51 - 1) / 50 = 1 routes it
      // here. It is not sent to internalGetViewDataBinding0, whose switch has no case 51.
      case  LAYOUT_FRAGMENTREPORTHMX: {
        if ("layout/fragment_report_hmx_0".equals(tag)) {
          return new FragmentReportHmxBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_report_hmx is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSERVICESETTING: {
        if ("layout/fragment_service_setting_0".equals(tag)) {
          return new FragmentServiceSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_service_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSIMPLESECTION: {
        if ("layout/fragment_simple_section_0".equals(tag)) {
          return new FragmentSimpleSectionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_simple_section is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSTORAGESETTING: {
        if ("layout/fragment_storage_setting_0".equals(tag)) {
          return new FragmentStorageSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_storage_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSYSTEMSETTING: {
        if ("layout/fragment_system_setting_0".equals(tag)) {
          return new FragmentSystemSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_system_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTESTDIALOG: {
        if ("layout/fragment_test_dialog_0".equals(tag)) {
          return new FragmentTestDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_test_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTEXTOVERLAYPREVIEWDIALOG: {
        if ("layout/fragment_text_overlay_preview_dialog_0".equals(tag)) {
          return new FragmentTextOverlayPreviewDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_text_overlay_preview_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTEXTOVERLAYSETTING: {
        if ("layout/fragment_text_overlay_setting_0".equals(tag)) {
          return new FragmentTextOverlaySettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_text_overlay_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUPDATESETTING: {
        if ("layout/fragment_update_setting_0".equals(tag)) {
          return new FragmentUpdateSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_update_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTVIDEOPLAY: {
        if ("layout/fragment_video_play_0".equals(tag)) {
          return new FragmentVideoPlayBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_video_play is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTWATERLEVELMEASUREMENT: {
        if ("layout/fragment_water_level_measurement_0".equals(tag)) {
          return new FragmentWaterLevelMeasurementBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_water_level_measurement is invalid. Received: " + tag);
      }
      // Item layouts, ids 62 to 80, begin here. Like every case in this method, they depend on
      // getDataBinder having sent only ids 51 and above.
      case  LAYOUT_ITEMCAMERACTRMORE: {
        if ("layout/item_camera_ctr_more_0".equals(tag)) {
          return new ItemCameraCtrMoreBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_camera_ctr_more is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCONTENTSLAYOUT: {
        if ("layout/item_contents_layout_0".equals(tag)) {
          return new ItemContentsLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_contents_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMDATEHEADER: {
        if ("layout/item_date_header_0".equals(tag)) {
          return new ItemDateHeaderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_date_header is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMDEFECT: {
        if ("layout/item_defect_0".equals(tag)) {
          return new ItemDefectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_defect is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMDEFECTDIALOG: {
        if ("layout/item_defect_dialog_0".equals(tag)) {
          return new ItemDefectDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_defect_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMDEFECTIMAGELAYOUT: {
        if ("layout/item_defect_image_layout_0".equals(tag)) {
          return new ItemDefectImageLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_defect_image_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFLODERSLAYOUT: {
        if ("layout/item_floders_layout_0".equals(tag)) {
          return new ItemFlodersLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_floders_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFOLDER: {
        if ("layout/item_folder_0".equals(tag)) {
          return new ItemFolderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_folder is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFUNCTIONCAMERACTR: {
        if ("layout/item_function_camera_ctr_0".equals(tag)) {
          return new ItemFunctionCameraCtrBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_function_camera_ctr is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMPDFPAGEVERTICAL: {
        if ("layout/item_pdf_page_vertical_0".equals(tag)) {
          return new ItemPdfPageVerticalBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_pdf_page_vertical is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMPICTURELAYOUT: {
        if ("layout/item_picture_layout_0".equals(tag)) {
          return new ItemPictureLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_picture_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMPIPELINE: {
        if ("layout/item_pipeline_0".equals(tag)) {
          return new ItemPipelineBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_pipeline is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMPROJECT: {
        if ("layout/item_project_0".equals(tag)) {
          return new ItemProjectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_project is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMREPORT: {
        if ("layout/item_report_0".equals(tag)) {
          return new ItemReportBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_report is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMREPORTDEFECTLAYOUT: {
        if ("layout/item_report_defect_layout_0".equals(tag)) {
          return new ItemReportDefectLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_report_defect_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMREPORTPHOTOLAYOUT: {
        if ("layout/item_report_photo_layout_0".equals(tag)) {
          return new ItemReportPhotoLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_report_photo_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSECTIONDETAIL: {
        if ("layout/item_section_detail_0".equals(tag)) {
          return new ItemSectionDetailBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_section_detail is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSTORAGELAYOUT: {
        if ("layout/item_storage_layout_0".equals(tag)) {
          return new ItemStorageLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_storage_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMUSBNAMELAYOUT: {
        if ("layout/item_usb_name_layout_0".equals(tag)) {
          return new ItemUsbNameLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_usb_name_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTCONTROLLERCOVER: {
        if ("layout/layout_controller_cover_0".equals(tag)) {
          return new LayoutControllerCoverBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_controller_cover is invalid. Received: " + tag);
      }
      case  LAYOUT_PIPELINEQUERYDETAILS: {
        if ("layout/pipeline_query_details_0".equals(tag)) {
          return new PipelineQueryDetailsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for pipeline_query_details is invalid. Received: " + tag);
      }
      case  LAYOUT_PROJECTQUERYDETAILS: {
        if ("layout/project_query_details_0".equals(tag)) {
          return new ProjectQueryDetailsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for project_query_details is invalid. Received: " + tag);
      }
      // Report layouts, ids 84 to 96, follow. All of them except report_item_view_layout take a
      // single root view.
      case  LAYOUT_REPORTINSPECTIONCOVER: {
        if ("layout/report_inspection_cover_0".equals(tag)) {
          return new ReportInspectionCoverBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for report_inspection_cover is invalid. Received: " + tag);
      }
      case  LAYOUT_REPORTINSPECTIONDATE: {
        if ("layout/report_inspection_date_0".equals(tag)) {
          return new ReportInspectionDateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for report_inspection_date is invalid. Received: " + tag);
      }
      // This binding's constructor takes a View array, so the single root view is wrapped in a
      // one-element array here. The multi-view getDataBinder passes its whole array to the same
      // constructor.
      case  LAYOUT_REPORTITEMVIEWLAYOUT: {
        if ("layout/report_item_view_layout_0".equals(tag)) {
          return new ReportItemViewLayoutBindingImpl(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for report_item_view_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_REPORTPAGE3LAYOUT: {
        if ("layout/report_page3_layout_0".equals(tag)) {
          return new ReportPage3LayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for report_page3_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_REPORTPAGE4LAYOUT: {
        if ("layout/report_page4_layout_0".equals(tag)) {
          return new ReportPage4LayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for report_page4_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_REPORTPAGE5LAYOUT: {
        if ("layout/report_page5_layout_0".equals(tag)) {
          return new ReportPage5LayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for report_page5_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_REPORTPAGE6LAYOUT: {
        if ("layout/report_page6_layout_0".equals(tag)) {
          return new ReportPage6LayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for report_page6_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_REPORTPAGE7LAYOUT: {
        if ("layout/report_page7_layout_0".equals(tag)) {
          return new ReportPage7LayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for report_page7_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_REPORTPAGESLOPELAYOUT: {
        if ("layout/report_page_slope_layout_0".equals(tag)) {
          return new ReportPageSlopeLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for report_page_slope_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_REPORTPROJECTINFORMATION: {
        if ("layout/report_project_information_0".equals(tag)) {
          return new ReportProjectInformationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for report_project_information is invalid. Received: " + tag);
      }
      case  LAYOUT_REPORTSECTIONDETAILS: {
        if ("layout/report_section_details_0".equals(tag)) {
          return new ReportSectionDetailsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for report_section_details is invalid. Received: " + tag);
      }
      case  LAYOUT_REPORTSECTIONOVERVIEW: {
        if ("layout/report_section_overview_0".equals(tag)) {
          return new ReportSectionOverviewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for report_section_overview is invalid. Received: " + tag);
      }
      case  LAYOUT_REPORTTABLEOFCONTENTS: {
        if ("layout/report_table_of_contents_0".equals(tag)) {
          return new ReportTableOfContentsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for report_table_of_contents is invalid. Received: " + tag);
      }
      // This is the final case, id 97, which is routed here because (97 - 1) / 50 = 1.
      case  LAYOUT_VIEWRECORDLAYOUT: {
        if ("layout/view_record_layout_0".equals(tag)) {
          return new ViewRecordLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_record_layout is invalid. Received: " + tag);
      }
    }
    // As in the first block, this returns null only when internalId falls outside 51 to 97.
    return null;
  }

  /**
   * Entry point for a single root view. It translates the R.layout id, returns null for unknown
   * layouts, requires a non-null root tag, and then routes to one of the two switch methods by
   * block. For a layout in the table, this method either returns a binding or throws; a null
   * result means only that layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get gives 0 for a missing key, so any R.layout id that was not put in the
    // static block comes out as 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Zero is the not-found value, which is why the compact ids start at 1.
    if(localizedLayoutId > 0) {
      // The root's tag is read only after the layout is known to be one of ours, so views of
      // unknown layouts are never required to carry a tag.
      final Object tag = view.getTag();
      // A known layout with an untagged root is treated as an error rather than a null result. The
      // RuntimeException is thrown before any dispatch, which also guarantees that the switch
      // methods never receive a null tag.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Picks a block of 50: ids 1 to 50 give 0, and ids 51 to 100 give 1. For id 50, (50 - 1) /
      // 50 = 49 / 50 = 0; for id 51, 50 / 50 = 1. Subtracting 1 first is what keeps id 50 in block
      // 0 instead of moving it to block 1.
      switch((localizedLayoutId - 1) / 50) {
        // Block 0 covers compact ids 1 to 50, which are the activity and dialog layouts and the
        // first part of the fragment layouts.
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        // Block 1 covers ids 51 to 97. Its method would return null for 98 to 100, which have no
        // constants.
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached for unknown layouts, and for any block number other than 0 or 1.
    return null;
  }

  /**
   * Entry point for a layout with several root views. Only report_item_view_layout is handled
   * here; every other layout, known or not, returns null, even when it has a case in the
   * single-view methods. Only the first view's tag is checked, and the entire array is handed to
   * the binding constructor.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same lookup and zero test as the single-view overload.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is taken from views[0] only; the tags of the other roots are not examined.
      final Object tag = views[0].getTag();
      // Same rule as the single-view overload: a known layout whose first root has no tag fails
      // here with a RuntimeException.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Switches on the compact id directly, without the block split, because only id 86 has a
      // case.
      switch(localizedLayoutId) {
        case  LAYOUT_REPORTITEMVIEWLAYOUT: {
          if ("layout/report_item_view_layout_0".equals(tag)) {
            // The array is passed on as received, so any array of length one or more that passes
            // the tag check reaches this constructor.
            return new ReportItemViewLayoutBindingImpl(component, views);
          }
          // A tag mismatch on views[0] throws, regardless of what the other roots carry.
          throw new IllegalArgumentException("The tag for report_item_view_layout is invalid. Received: " + tag);
        }
      }
    }
    // Returns null for unknown layouts and for any known layout other than
    // report_item_view_layout.
    return null;
  }


  /**
   * Reverse of the tag check: turns a tag string such as "layout/item_folder_0" into
   * R.layout.item_folder. It returns 0 for a null tag and for any string not in
   * InnerLayoutIdLookup, so callers must treat 0 as no match.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 at once; the map would give the same answer, since it holds no null
    // key.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup.sKeys runs that holder class's static initialiser.
    // The map is therefore built on the first call here, not when this mapper class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxes the Integer. The null test avoids a NullPointerException when the tag is not in the
    // map.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks up a variable name by its integer id in InnerBrLookup. For example, 3 gives "defect" and
   * 0 gives "_all". Ids outside 0 to 15 return null, because SparseArray.get yields null for a
   * missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Reading sKeys initialises InnerBrLookup on the first call; after that, lookups only read the
    // table.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the mappers this one depends on: a fresh list holding one androidx base-adapters
   * DataBinderMapperImpl. A new list and a new mapper instance are built on every call. The data
   * binding library's merged mapper adds the returned mappers alongside this one, so a layout that
   * gets null here can still be resolved by them.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Fully qualified because that class has the same simple name as this one, so an import would
    // clash.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // The caller gets its own ArrayList and can modify it without affecting any state of this
    // class.
    return result;
  }

  /**
   * Holds the id-to-name table used by convertBrIdToString. Because it is a nested static class,
   * its table is built on first use, not when DataBinderMapperImpl loads.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 16 equals the entries put below, whose keys run contiguously from 0 to 15.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(16);

    static {
      // Id 0 holds "_all". The names from id 1 onward are in alphabetical order, so each name's id
      // equals its position in that sorted list.
      sKeys.put(0, "_all");
      sKeys.put(1, "currPage");
      sKeys.put(2, "date");
      sKeys.put(3, "defect");
      sKeys.put(4, "folderItem");
      sKeys.put(5, "fullSceen");
      sKeys.put(6, "item");
      sKeys.put(7, "model");
      sKeys.put(8, "page");
      sKeys.put(9, "path");
      sKeys.put(10, "playing");
      sKeys.put(11, "project");
      sKeys.put(12, "projectPage");
      sKeys.put(13, "section");
      sKeys.put(14, "tagline");
      // This is the highest id, 15, so convertBrIdToString(16) returns null.
      sKeys.put(15, "videoPath");
    }
  }

  /**
   * Holds the tag-to-resource map used by getLayoutId. Each key is the exact tag string that the
   * switch methods accept for that layout, so the two lists must stay identical for a tag to
   * round-trip.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Sized for the 97 layouts, but the capacity is only a hint. With HashMap's default load
     * factor of 0.75, a capacity of 97 rounds up to a 128-slot table with a threshold of 96, so it
     * resizes once when the 97th entry goes in.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(97);

    static {
      // Keys have the form "layout/<resource name>_0", and values are R.layout ids. These are the
      // same ids used as keys in INTERNAL_LAYOUT_ID_LOOKUP, so the result of getLayoutId can be
      // passed straight back into getDataBinder.
      sKeys.put("layout/activity_hmx_new_main_0", R.layout.activity_hmx_new_main);
      sKeys.put("layout/activity_hmxmain_0", R.layout.activity_hmxmain);
      sKeys.put("layout/activity_menu_setting_0", R.layout.activity_menu_setting);
      sKeys.put("layout/activity_two_main_0", R.layout.activity_two_main);
      sKeys.put("layout/defect_detail_0", R.layout.defect_detail);
      sKeys.put("layout/dialog_defect_comment_0", R.layout.dialog_defect_comment);
      sKeys.put("layout/dialog_defect_picture_0", R.layout.dialog_defect_picture);
      sKeys.put("layout/dialog_defect_position_0", R.layout.dialog_defect_position);
      sKeys.put("layout/dialog_defect_process_0", R.layout.dialog_defect_process);
      sKeys.put("layout/dialog_defect_select_0", R.layout.dialog_defect_select);
      sKeys.put("layout/dialog_defect_set_layout_0", R.layout.dialog_defect_set_layout);
      sKeys.put("layout/dialog_export_select_0", R.layout.dialog_export_select);
      sKeys.put("layout/dialog_file_list_options_0", R.layout.dialog_file_list_options);
      sKeys.put("layout/dialog_fragment_measur_pipediameter_0", R.layout.dialog_fragment_measur_pipediameter);
      sKeys.put("layout/dialog_hmxmainhelp_0", R.layout.dialog_hmxmainhelp);
      sKeys.put("layout/dialog_inspection_import_0", R.layout.dialog_inspection_import);
      sKeys.put("layout/dialog_manualwhitebalanceajust_0", R.layout.dialog_manualwhitebalanceajust);
      sKeys.put("layout/dialog_motion_speed_settings_0", R.layout.dialog_motion_speed_settings);
      sKeys.put("layout/dialog_pdf_export_options_0", R.layout.dialog_pdf_export_options);
      sKeys.put("layout/dialog_picture_layout_0", R.layout.dialog_picture_layout);
      sKeys.put("layout/dialog_quickmenuhelp_0", R.layout.dialog_quickmenuhelp);
      sKeys.put("layout/dialog_remind_yes_no_0", R.layout.dialog_remind_yes_no);
      sKeys.put("layout/dialog_report_translation_0", R.layout.dialog_report_translation);
      sKeys.put("layout/dialog_restore_factory_yes_no_0", R.layout.dialog_restore_factory_yes_no);
      sKeys.put("layout/dialog_stande_select_0", R.layout.dialog_stande_select);
      sKeys.put("layout/dialog_usb_copy_layout_0", R.layout.dialog_usb_copy_layout);
      sKeys.put("layout/fragment_blank_0", R.layout.fragment_blank);
      sKeys.put("layout/fragment_connection_setting_0", R.layout.fragment_connection_setting);
      sKeys.put("layout/fragment_customization_setting_0", R.layout.fragment_customization_setting);
      sKeys.put("layout/fragment_defect_configur_dialog_0", R.layout.fragment_defect_configur_dialog);
      sKeys.put("layout/fragment_defect_hmx_0", R.layout.fragment_defect_hmx);
      sKeys.put("layout/fragment_defect_type_list_0", R.layout.fragment_defect_type_list);
      sKeys.put("layout/fragment_display_setting_0", R.layout.fragment_display_setting);
      sKeys.put("layout/fragment_docx_poi_preview_0", R.layout.fragment_docx_poi_preview);
      sKeys.put("layout/fragment_exo_player_0", R.layout.fragment_exo_player);
      sKeys.put("layout/fragment_external_outputs_setting_0", R.layout.fragment_external_outputs_setting);
      sKeys.put("layout/fragment_gallery_hmx_0", R.layout.fragment_gallery_hmx);
      sKeys.put("layout/fragment_general_setting_0", R.layout.fragment_general_setting);
      sKeys.put("layout/fragment_hmx_local_defect_0", R.layout.fragment_hmx_local_defect);
      sKeys.put("layout/fragment_hmx_new_pipe_diameter_measure_0", R.layout.fragment_hmx_new_pipe_diameter_measure);
      sKeys.put("layout/fragment_inclination_measurement_0", R.layout.fragment_inclination_measurement);
      sKeys.put("layout/fragment_local_defect_0", R.layout.fragment_local_defect);
      sKeys.put("layout/fragment_local_section_0", R.layout.fragment_local_section);
      sKeys.put("layout/fragment_media_setting_0", R.layout.fragment_media_setting);
      sKeys.put("layout/fragment_menu_setting_0", R.layout.fragment_menu_setting);
      sKeys.put("layout/fragment_pdf_pre_0", R.layout.fragment_pdf_pre);
      sKeys.put("layout/fragment_pipeline_hmx_0", R.layout.fragment_pipeline_hmx);
      sKeys.put("layout/fragment_prject_edit_0", R.layout.fragment_prject_edit);
      sKeys.put("layout/fragment_project_hmx_0", R.layout.fragment_project_hmx);
      sKeys.put("layout/fragment_quickmenu_0", R.layout.fragment_quickmenu);
      sKeys.put("layout/fragment_report_hmx_0", R.layout.fragment_report_hmx);
      sKeys.put("layout/fragment_service_setting_0", R.layout.fragment_service_setting);
      sKeys.put("layout/fragment_simple_section_0", R.layout.fragment_simple_section);
      sKeys.put("layout/fragment_storage_setting_0", R.layout.fragment_storage_setting);
      sKeys.put("layout/fragment_system_setting_0", R.layout.fragment_system_setting);
      sKeys.put("layout/fragment_test_dialog_0", R.layout.fragment_test_dialog);
      sKeys.put("layout/fragment_text_overlay_preview_dialog_0", R.layout.fragment_text_overlay_preview_dialog);
      sKeys.put("layout/fragment_text_overlay_setting_0", R.layout.fragment_text_overlay_setting);
      sKeys.put("layout/fragment_update_setting_0", R.layout.fragment_update_setting);
      sKeys.put("layout/fragment_video_play_0", R.layout.fragment_video_play);
      sKeys.put("layout/fragment_water_level_measurement_0", R.layout.fragment_water_level_measurement);
      sKeys.put("layout/item_camera_ctr_more_0", R.layout.item_camera_ctr_more);
      sKeys.put("layout/item_contents_layout_0", R.layout.item_contents_layout);
      sKeys.put("layout/item_date_header_0", R.layout.item_date_header);
      sKeys.put("layout/item_defect_0", R.layout.item_defect);
      sKeys.put("layout/item_defect_dialog_0", R.layout.item_defect_dialog);
      sKeys.put("layout/item_defect_image_layout_0", R.layout.item_defect_image_layout);
      sKeys.put("layout/item_floders_layout_0", R.layout.item_floders_layout);
      sKeys.put("layout/item_folder_0", R.layout.item_folder);
      sKeys.put("layout/item_function_camera_ctr_0", R.layout.item_function_camera_ctr);
      sKeys.put("layout/item_pdf_page_vertical_0", R.layout.item_pdf_page_vertical);
      sKeys.put("layout/item_picture_layout_0", R.layout.item_picture_layout);
      sKeys.put("layout/item_pipeline_0", R.layout.item_pipeline);
      sKeys.put("layout/item_project_0", R.layout.item_project);
      sKeys.put("layout/item_report_0", R.layout.item_report);
      sKeys.put("layout/item_report_defect_layout_0", R.layout.item_report_defect_layout);
      sKeys.put("layout/item_report_photo_layout_0", R.layout.item_report_photo_layout);
      sKeys.put("layout/item_section_detail_0", R.layout.item_section_detail);
      sKeys.put("layout/item_storage_layout_0", R.layout.item_storage_layout);
      sKeys.put("layout/item_usb_name_layout_0", R.layout.item_usb_name_layout);
      sKeys.put("layout/layout_controller_cover_0", R.layout.layout_controller_cover);
      sKeys.put("layout/pipeline_query_details_0", R.layout.pipeline_query_details);
      sKeys.put("layout/project_query_details_0", R.layout.project_query_details);
      sKeys.put("layout/report_inspection_cover_0", R.layout.report_inspection_cover);
      sKeys.put("layout/report_inspection_date_0", R.layout.report_inspection_date);
      // The tag for report_item_view_layout resolves here like any other; the View-array
      // difference matters only when the binding is built.
      sKeys.put("layout/report_item_view_layout_0", R.layout.report_item_view_layout);
      sKeys.put("layout/report_page3_layout_0", R.layout.report_page3_layout);
      sKeys.put("layout/report_page4_layout_0", R.layout.report_page4_layout);
      sKeys.put("layout/report_page5_layout_0", R.layout.report_page5_layout);
      sKeys.put("layout/report_page6_layout_0", R.layout.report_page6_layout);
      sKeys.put("layout/report_page7_layout_0", R.layout.report_page7_layout);
      sKeys.put("layout/report_page_slope_layout_0", R.layout.report_page_slope_layout);
      sKeys.put("layout/report_project_information_0", R.layout.report_project_information);
      sKeys.put("layout/report_section_details_0", R.layout.report_section_details);
      sKeys.put("layout/report_section_overview_0", R.layout.report_section_overview);
      sKeys.put("layout/report_table_of_contents_0", R.layout.report_table_of_contents);
      // This is the last of 97 entries, matching the 97 put into INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/view_record_layout_0", R.layout.view_record_layout);
    }
  }
}
