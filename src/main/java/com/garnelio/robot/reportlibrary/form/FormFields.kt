/*
 * Holds the string keys under which report values are stored in FormItem.field. FormUtil.item,
 * set, rawValue and value find an item only when its field equals one of these strings exactly,
 * including case. Each value is its constant's name in lower camel case. If a value is renamed, it
 * stops matching items already built with the old key, and FormUtil.set then returns false and
 * stores nothing. Because these are const val, each value is inlined into calling code at compile
 * time, so a change reaches callers only when they are recompiled.
 */
package com.garnelio.robot.reportlibrary.form

/**
 * Field keys of the [Form] report model, matching [FormItem.field].
 */
object FormFields {
    /**
     * General report entries. INSPECTION_TIME here and INSPECTION_DATE further down are different
     * keys, so a lookup by one never finds an item stored under the other.
     */
    const val COMPANY_NAME = "companyName"
    const val LANGUAGE = "language"
    const val INSPECTION_TIME = "inspectionTime"
    const val TEMPERATURE = "temperature"
    const val PRECIPITATION = "precipitation"
    const val REMARK = "remark"

    /**
     * Project and client keys. No two constants in the object share a value. When a form holds
     * several items with the same field, FormUtil returns the first, and across a list of forms it
     * returns the first form that has one.
     */
    const val PROJECT_NAME = "projectName"
    const val PROJECT_ID = "projectId"
    const val CLIENT_ORGANIZATION = "clientOrganization"
    const val CLIENT_ADDRESS = "clientAddress"
    const val CLIENT_POSTAL_CODE = "clientPostalCode"
    const val CLIENT_CITY = "clientCity"
    const val EMP_JOB_REF = "empJobRef"

    /**
     * SEWER_SYSTEM_NAME and NAME_OF_SEWER_SYSTEM further down use different strings, so code
     * reading one does not see a value written under the other.
     */
    const val INSPECTOR = "inspector"
    const val INSPECTOR_JOB_REF = "inspectorJobRef"
    const val ADDRESS_DETAIL = "addressDetail"
    const val COUNTRY = "country"
    const val DISTRICT = "district"
    const val TOWN_VILLAGE_NAME = "townVillageName"
    const val LOCATION = "location"
    const val LOCATION_TYPE = "locationType"
    const val LOCATION_TYPE_OTHER = "locationTypeOther"
    const val SEWER_SYSTEM_NAME = "sewerSystemName"
    const val PROJECT_MANAGER = "projectManager"
    const val PROJECT_DATE = "projectDate"

    /**
     * START_NODE_REF, NODE_REFERENCE and NODE_REF_TWO below are three distinct keys.
     */
    const val START_NODE_REF = "startNodeRef"
    const val NODE_REFERENCE = "nodeReference"

    const val OPERATION_YEAR = "operationYear"
    const val SEWER_SYSTEM_USE = "sewerSystemUse"
    const val SEWER_SYSTEM_USE_OTHER = "sewerSystemUseOther"
    const val STRATEGIC_IMPORTANCE = "strategicImportance"
    const val INSPECTION_STAGE = "inspectionStage"
    const val INSPECTION_STAGE_OTHER = "inspectionStageOther"

    /**
     * Each key ending in OTHER has a base key of the same stem, such as MATERIAL and
     * MATERIAL_OTHER. The two are independent items, and setting one leaves the other unchanged.
     */
    const val UNIT_SYSTEM = "unitSystem"
    const val MATERIAL = "material"
    const val MATERIAL_OTHER = "materialOther"
    const val PIPE_SHAPE = "pipeShape"
    const val PIPE_SHAPE_OTHER = "pipeShapeOther"
    const val WIDTH = "width"
    const val HEIGHT = "height"
    const val JOINT = "joint"
    const val LAND_OWNERSHIP = "landOwnership"
    const val ANTICIPATED_INSPECTION_LENGTH = "anticipatedInspectionLength"
    const val LINING_TYPE = "liningType"
    const val LINING_TYPE_OTHER = "liningTypeOther"
    const val LINING_MATERIAL = "liningMaterial"
    const val LINING_MATERIAL_OTHER = "liningMaterialOther"
    const val CLEANING = "cleaning"

    const val REFERENCE = "reference"
    const val STANDARD = "standard"
    const val UNIT_LENGTH = "unitLength"
    /**
     * LENGTH and UNIT_LENGTH differ from INSPECTION_LENGTH and ANTICIPATED_INSPECTION_LENGTH, and
     * each of these is its own key.
     */
    const val LENGTH = "length"

    const val GENERAL_REMARK = "generalRemark"
    const val START_DISTANCE = "startDistance"
    const val FINISH_DISTANCE = "finishDistance"

    /**
     * From here on the keys are sorted by constant name, with an underscore ordering after
     * letters, so CIRCUMFERENTIAL_LOCATION_SECOND precedes CIRCUM_REF_POINT. New keys in this
     * block go in that order.
     */
    const val ACCESS_SHAPE = "accessShape"
    const val ACCESS_SHAPE_OTHER = "accessShapeOther"
    const val ACCESS_WIDTH = "accessWidth"
    const val ATMOSPHERE = "atmosphere"
    const val ATMOSPHERE_OTHER = "atmosphereOther"
    const val BREADTH_ACCESS_WIDTH = "breadthAccessWidth"
    /**
     * Keys ending in FIRST and SECOND are separate items, and FormUtil treats them independently
     * with no notion of a pair.
     */
    const val CHARACTERISATION_FIRST = "characterisationFirst"
    const val CHARACTERISATION_SECOND = "characterisationSecond"
    const val CIRCUMFERENTIAL_LOCATION_FIRST = "circumferentialLocationFirst"
    const val CIRCUMFERENTIAL_LOCATION_SECOND = "circumferentialLocationSecond"
    const val CIRCUM_REF_POINT = "circumRefPoint"
    const val CIRCUM_REF_POINT_OTHER = "circumRefPointOther"
    const val CONTINUOUS_DEFECT_CODE = "continuousDefectCode"
    const val CONTINUOUS_DEFECT_START_ID = "continuousDefectStartId"
    const val COVER_BREADTH_WIDTH = "coverBreadthWidth"
    const val COVER_LEVEL = "coverLevel"
    const val COVER_MATERIAL = "coverMaterial"
    const val COVER_MATERIAL_OTHER = "coverMaterialOther"
    const val COVER_SHAPE = "coverShape"
    const val COVER_SHAPE_OTHER = "coverShapeOther"
    const val COVER_WIDTH = "coverWidth"
    const val DEFECT_IMAGE_ID = "defectImageId"
    const val FILE_URL = "fileUrl"
    const val FINISH_ALTITUDE = "finishAltitude"
    const val FINISH_NODE_DEPTH = "finishNodeDepth"
    const val FLOW_CONTROL_MEASURES = "flowControlMeasures"
    const val FLOW_CONTROL_MEASURES_OTHER = "flowControlMeasuresOther"
    const val FREE_TEXT = "freeText"
    const val GROUP_CODE = "groupCode"
    const val ID = "id"
    const val IMAGE_NAME = "imageName"
    const val IMAGE_PATH = "imagePath"
    const val INSPECTION_DATE = "inspectionDate"
    const val INSPECTION_DIRECTION = "inspectionDirection"
    const val INSPECTION_LENGTH = "inspectionLength"
    const val INSPECTION_METHOD = "inspectionMethod"
    const val INSPECTION_METHOD_OTHER = "inspectionMethodOther"
    const val INSPECTION_PURPOSE = "inspectionPurpose"
    const val INSPECTION_PURPOSE_OTHER = "inspectionPurposeOther"
    const val INSPECTION_TYPE = "inspectionType"
    const val LONG_REF_POINT = "longRefPoint"
    const val LONG_REF_POINT_OTHER = "longRefPointOther"
    const val MAIN_CODE = "mainCode"
    const val MANHOLE_DEPTH = "manholeDepth"
    const val NAME_OF_SEWER_SYSTEM = "nameOfSewerSystem"
    const val NODE_COORDINATE = "nodeCoordinate"
    const val NODE_COORD_TWO = "nodeCoordTwo"
    const val NODE_REF_TWO = "nodeRefTwo"
    const val NODE_TYPE = "nodeType"
    const val NODE_TYPE_OTHER = "nodeTypeOther"
    const val NOTE = "note"
    const val ORIGIN_CODING_SYSTEM = "originCodingSystem"
    const val PIPE_LENGTH_REF = "pipeLengthRef"
    const val PIPE_TYPE = "pipeType"
    const val POSITION = "position"
    const val POSITION_COMMENT = "positionComment"
    const val QUANTIFICATION_FIRST = "quantificationFirst"
    const val QUANTIFICATION_SECOND = "quantificationSecond"
    const val START_ALTITUDE = "startAltitude"
    const val START_NODE_COORD = "startNodeCoord"
    const val START_NODE_DEPTH = "startNodeDepth"
    const val STEPS_MATERIAL = "stepsMaterial"
    const val STEPS_MATERIAL_OTHER = "stepsMaterialOther"
    const val STEPS_TYPE = "stepsType"
    const val STEPS_TYPE_OTHER = "stepsTypeOther"
    const val VERTICAL_REFERENCE_POINT = "verticalReferencePoint"
    const val VERTICAL_REFERENCE_POINT_OTHER = "verticalReferencePointOther"
    const val VIDEO_ID = "videoId"
    const val VIDEO_PATH = "videoPath"
    const val VIDEO_TIME = "videoTime"
}
