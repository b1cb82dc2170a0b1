-- Report library schema (SQLite). Run once by DatabaseInitializer on an empty database.
-- Columns follow the mapper SQL, the SQL providers and the Room-annotated entity classes in db.
-- Times are text yyyy-MM-dd HH:mm:ss; soft-deleted rows have deleted = 1.

CREATE TABLE project (
    id TEXT PRIMARY KEY NOT NULL,
    company_id TEXT,
    project_name TEXT,
    project_date TEXT,
    client_organization TEXT,
    participants TEXT,
    country TEXT,
    standard TEXT,
    note TEXT,
    type INTEGER,
    status INTEGER,
    create_user_id TEXT,
    foreign_id TEXT,
    company_name TEXT,
    language TEXT,
    client_address TEXT,
    client_postal_code TEXT,
    client_city TEXT,
    name_of_sewer_system TEXT,
    address_detail TEXT,
    town_village_name TEXT,
    district TEXT,
    land_ownership TEXT,
    inspection_device TEXT,
    approver TEXT,
    reviewer TEXT,
    reviewer_confirm TEXT,
    checker TEXT,
    author TEXT,
    inspector TEXT,
    unit_system TEXT,
    reference TEXT,
    project_manager TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);

CREATE TABLE video (
    id TEXT PRIMARY KEY NOT NULL,
    video_name TEXT,
    company_id TEXT,
    project_id TEXT,
    file_id TEXT,
    video_duration INTEGER,
    inspection_type TEXT,
    standard TEXT,
    status INTEGER,
    is_submit INTEGER,
    xml TEXT,
    file_url TEXT,
    model TEXT,
    cameraParameters TEXT,
    speed TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);
CREATE INDEX idx_video_project_id ON video (project_id);
CREATE INDEX idx_video_video_name ON video (video_name);

CREATE TABLE title_information (
    id TEXT PRIMARY KEY NOT NULL,
    project_id TEXT,
    video_id TEXT NOT NULL,
    standard TEXT,
    inspection_type TEXT,
    location TEXT,
    location_type TEXT,
    location_type_other TEXT,
    district TEXT,
    town_village_name TEXT,
    pipe_length_ref TEXT,
    start_node_ref TEXT,
    start_node_coord TEXT,
    node_ref_one TEXT,
    node_coord_one TEXT,
    node_ref_two TEXT,
    node_coord_two TEXT,
    other_info TEXT,
    inspection_direction TEXT,
    inspection_date TEXT,
    inspection_time TEXT,
    inspector TEXT,
    inspector_job_ref TEXT,
    emp_job_ref TEXT,
    inspection_purpose TEXT,
    inspection_purpose_other TEXT,
    inspection_method TEXT,
    inspection_method_other TEXT,
    long_ref_point TEXT,
    long_ref_point_other TEXT,
    anticipated_inspection_length NUMERIC,
    inspection_length NUMERIC,
    height NUMERIC,
    width NUMERIC,
    length NUMERIC,
    pipe_unit_length NUMERIC,
    pipe_shape TEXT,
    pipe_shape_other TEXT,
    pipe_type TEXT,
    material TEXT,
    material_other TEXT,
    lining_type TEXT,
    lining_type_other TEXT,
    lining_material TEXT,
    lining_material_other TEXT,
    start_node_depth NUMERIC,
    finish_node_depth NUMERIC,
    start_altitude TEXT,
    finish_altitude TEXT,
    node_reference TEXT,
    node_coordinate TEXT,
    sewer_system_name TEXT,
    land_ownership TEXT,
    node_type TEXT,
    node_type_other TEXT,
    cover_level NUMERIC,
    cover_shape TEXT,
    cover_shape_other TEXT,
    cover_material TEXT,
    cover_material_other TEXT,
    cover_width NUMERIC,
    cover_breadth_width NUMERIC,
    origin_coding_system TEXT,
    vertical_reference_point TEXT,
    vertical_reference_point_other TEXT,
    circum_ref_point TEXT,
    circum_ref_point_other TEXT,
    video_image_storage TEXT,
    video_image_storage_other TEXT,
    photo_storage_format TEXT,
    photo_storage_format_other TEXT,
    video_location_system TEXT,
    video_location_system_other TEXT,
    inspection_stage TEXT,
    inspection_stage_other TEXT,
    access_shape TEXT,
    access_shape_other TEXT,
    access_width NUMERIC,
    breadth_access_width NUMERIC,
    unit_length NUMERIC,
    sewer_system_use TEXT,
    sewer_system_use_other TEXT,
    strategic_importance TEXT,
    cleaning TEXT,
    operation_year TEXT,
    steps_type TEXT,
    steps_type_other TEXT,
    steps_material TEXT,
    steps_material_other TEXT,
    precipitation TEXT,
    temperature TEXT,
    flow_control_measures TEXT,
    flow_control_measures_other TEXT,
    atmosphere TEXT,
    atmosphere_other TEXT,
    general_remark TEXT,
    manhole_depth NUMERIC,
    manhole_xy_config TEXT,
    manhole_config TEXT,
    distance_map TEXT,
    pipe_interface_type TEXT,
    start_node_type TEXT,
    finish_node_type TEXT,
    start_node_material TEXT,
    finish_node_material TEXT,
    start_node_cover_material TEXT,
    start_node_defect TEXT,
    finish_node_cover_material TEXT,
    finish_node_defect TEXT,
    soil_quality TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);
CREATE INDEX idx_title_information_project_id ON title_information (project_id);
-- One live title row per video; soft-deleted rows do not block a new one.
CREATE UNIQUE INDEX idx_title_information_video_id ON title_information (video_id) WHERE deleted = 0;

CREATE TABLE defect_image (
    id TEXT PRIMARY KEY NOT NULL,
    video_id TEXT NOT NULL,
    company_id TEXT,
    project_id TEXT,
    video_time NUMERIC,
    image_name TEXT,
    file_id TEXT,
    attach TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);
CREATE INDEX idx_defect_image_video_id ON defect_image (video_id);
CREATE INDEX idx_defect_image_file_id ON defect_image (file_id);

CREATE TABLE defect_image_attach (
    id TEXT PRIMARY KEY NOT NULL,
    defect_image_id TEXT NOT NULL,
    video_time NUMERIC,
    image_name TEXT,
    file_id TEXT,
    attach TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);
CREATE INDEX idx_defect_image_attach_defect_image_id ON defect_image_attach (defect_image_id);
CREATE INDEX idx_defect_image_attach_file_id ON defect_image_attach (file_id);

CREATE TABLE defect_info (
    id TEXT PRIMARY KEY NOT NULL,
    video_id TEXT NOT NULL,
    company_id TEXT,
    project_id TEXT,
    defect_image_id TEXT NOT NULL,
    video_time NUMERIC,
    main_code TEXT,
    characterisation_first TEXT,
    characterisation_second TEXT,
    quantification_first TEXT,
    quantification_second TEXT,
    quantification_first_unit TEXT,
    quantification_second_unit TEXT,
    circumferential_location_first TEXT,
    circumferential_location_second TEXT,
    location TEXT,
    position NUMERIC,
    joint INTEGER,
    remark TEXT,
    status INTEGER,
    interpretation_type TEXT,
    continuous_defect_code TEXT,
    standard TEXT,
    defect_no INTEGER,
    level INTEGER,
    defect_length NUMERIC,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);
CREATE INDEX idx_defect_info_video_id ON defect_info (video_id);
CREATE INDEX idx_defect_info_defect_image_id ON defect_info (defect_image_id);

CREATE TABLE defect_code (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    pid INTEGER,
    inspection_type TEXT,
    name TEXT,
    en_name TEXT,
    de_name TEXT,
    zh_name TEXT,
    code TEXT,
    full_code TEXT,
    unique_code TEXT,
    level INTEGER,
    description TEXT,
    type INTEGER,
    params TEXT,
    standard TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);
CREATE INDEX idx_defect_code_standard ON defect_code (standard);
CREATE INDEX idx_defect_code_inspection_type ON defect_code (inspection_type);
CREATE INDEX idx_defect_code_unique_code ON defect_code (unique_code);

CREATE TABLE defect_code_params (
    id TEXT PRIMARY KEY NOT NULL,
    name TEXT,
    en_name TEXT,
    de_name TEXT,
    zh_name TEXT,
    type TEXT,
    format TEXT,
    value_range TEXT,
    standard TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);

CREATE TABLE dict_type (
    id TEXT PRIMARY KEY NOT NULL,
    type_name TEXT,
    type_code TEXT,
    standard_code TEXT,
    status INTEGER,
    sort INTEGER,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);
CREATE INDEX idx_dict_type_type_code ON dict_type (type_code);

CREATE TABLE dict_data (
    id TEXT PRIMARY KEY NOT NULL,
    dict_name TEXT,
    dict_value TEXT,
    en_name TEXT,
    de_name TEXT,
    zh_name TEXT,
    type_id TEXT,
    type_code TEXT,
    attach_one TEXT,
    attach_two TEXT,
    status INTEGER,
    sort INTEGER,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);
CREATE INDEX idx_dict_data_type_code ON dict_data (type_code);

CREATE TABLE file_storage (
    id TEXT PRIMARY KEY NOT NULL,
    file_name TEXT,
    file_size INTEGER,
    file_type TEXT,
    bucket_name TEXT,
    object_key TEXT,
    file_url TEXT,
    is_auto_submit INTEGER,
    status INTEGER,
    business_type TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);

CREATE TABLE report (
    id TEXT PRIMARY KEY NOT NULL,
    company_id TEXT,
    video_id TEXT,
    report_name TEXT,
    report_type INTEGER,
    report_format TEXT,
    generate_type INTEGER,
    template_id INTEGER,
    status INTEGER,
    user_id TEXT,
    standard TEXT,
    file_id TEXT,
    fail_reason TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);

CREATE TABLE report_template (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    standard TEXT,
    file_path TEXT,
    file_id TEXT,
    store_type INTEGER,
    en_name TEXT,
    de_name TEXT,
    zh_name TEXT,
    status INTEGER,
    sort INTEGER,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);
CREATE INDEX idx_report_template_standard ON report_template (standard);

CREATE TABLE library_version (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    version TEXT,
    note TEXT,
    status INTEGER,
    jar_file TEXT,
    zip_file TEXT,
    create_time TEXT,
    update_time TEXT
);

CREATE TABLE version_logs (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    version TEXT,
    note TEXT,
    status INTEGER,
    sql_text TEXT,
    create_time TEXT,
    update_time TEXT
);

CREATE TABLE bmw_form (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    form_name TEXT,
    form_code TEXT,
    standard TEXT,
    inspection_type TEXT,
    lang TEXT,
    status INTEGER,
    sort INTEGER,
    group_key TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);

CREATE TABLE bmw_form_item (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    field TEXT,
    label TEXT,
    value TEXT,
    prefix TEXT,
    suffix TEXT,
    type TEXT,
    data_type TEXT,
    dict_type_code TEXT,
    sort INTEGER,
    required INTEGER,
    format TEXT,
    hide INTEGER,
    associated TEXT,
    associated_id TEXT,
    associated_condition TEXT,
    lang TEXT,
    form_code TEXT,
    form_id INTEGER,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);

CREATE TABLE t_standard (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    msg_key TEXT,
    name TEXT,
    pid INTEGER,
    level INTEGER,
    sort INTEGER,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);

CREATE TABLE t_language (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    msg_key TEXT,
    name TEXT,
    label TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);

CREATE TABLE t_country (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    msg_key TEXT,
    name TEXT,
    label TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);

CREATE TABLE t_standard_language (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    standard_id INTEGER,
    language_id INTEGER,
    create_time TEXT
);

CREATE TABLE t_standard_country (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    standard_id INTEGER,
    country_id INTEGER,
    create_time TEXT
);

CREATE TABLE simple_report_section (
    id TEXT PRIMARY KEY NOT NULL,
    project_id TEXT,
    payload TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);
CREATE INDEX idx_simple_report_section_project_id ON simple_report_section (project_id);

CREATE TABLE simple_report_defect (
    id TEXT PRIMARY KEY NOT NULL,
    video_id TEXT,
    payload TEXT,
    create_time TEXT,
    update_time TEXT,
    deleted INTEGER DEFAULT 0
);
CREATE INDEX idx_simple_report_defect_video_id ON simple_report_defect (video_id);


-- Standards (StandardReportRegistry.builtIn), languages and countries per standard
INSERT INTO t_standard (id, msg_key, name, pid, level, sort, create_time, deleted) VALUES (1, 'pipeline.ABA.EN13508-2', 'EN13508-2', 0, 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO t_standard (id, msg_key, name, pid, level, sort, create_time, deleted) VALUES (2, 'pipeline.ABA.EN13508-2-pl', 'EN13508-2-pl', 0, 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO t_standard (id, msg_key, name, pid, level, sort, create_time, deleted) VALUES (3, 'simple.standard.name', 'Simple Project', 0, 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO t_language (id, msg_key, name, label, create_time, deleted) VALUES (1, 'language.en', 'en', 'English', '2024-01-01 00:00:00', 0);
INSERT INTO t_language (id, msg_key, name, label, create_time, deleted) VALUES (2, 'language.de', 'de', 'Deutsch', '2024-01-01 00:00:00', 0);
INSERT INTO t_language (id, msg_key, name, label, create_time, deleted) VALUES (3, 'language.pl', 'pl', 'Polski', '2024-01-01 00:00:00', 0);
INSERT INTO t_country (id, msg_key, name, label, create_time, deleted) VALUES (1, 'country.GB', 'GB', 'United Kingdom', '2024-01-01 00:00:00', 0);
INSERT INTO t_country (id, msg_key, name, label, create_time, deleted) VALUES (2, 'country.DE', 'DE', 'Germany', '2024-01-01 00:00:00', 0);
INSERT INTO t_country (id, msg_key, name, label, create_time, deleted) VALUES (3, 'country.PL', 'PL', 'Poland', '2024-01-01 00:00:00', 0);
INSERT INTO t_standard_language (id, standard_id, language_id, create_time) VALUES (1, 1, 1, '2024-01-01 00:00:00');
INSERT INTO t_standard_language (id, standard_id, language_id, create_time) VALUES (2, 1, 2, '2024-01-01 00:00:00');
INSERT INTO t_standard_language (id, standard_id, language_id, create_time) VALUES (3, 1, 3, '2024-01-01 00:00:00');
INSERT INTO t_standard_language (id, standard_id, language_id, create_time) VALUES (4, 2, 3, '2024-01-01 00:00:00');
INSERT INTO t_standard_language (id, standard_id, language_id, create_time) VALUES (5, 2, 1, '2024-01-01 00:00:00');
INSERT INTO t_standard_language (id, standard_id, language_id, create_time) VALUES (6, 3, 1, '2024-01-01 00:00:00');
INSERT INTO t_standard_language (id, standard_id, language_id, create_time) VALUES (7, 3, 2, '2024-01-01 00:00:00');
INSERT INTO t_standard_language (id, standard_id, language_id, create_time) VALUES (8, 3, 3, '2024-01-01 00:00:00');
INSERT INTO t_standard_country (id, standard_id, country_id, create_time) VALUES (1, 1, 1, '2024-01-01 00:00:00');
INSERT INTO t_standard_country (id, standard_id, country_id, create_time) VALUES (2, 1, 2, '2024-01-01 00:00:00');
INSERT INTO t_standard_country (id, standard_id, country_id, create_time) VALUES (3, 2, 3, '2024-01-01 00:00:00');
INSERT INTO t_standard_country (id, standard_id, country_id, create_time) VALUES (4, 3, 1, '2024-01-01 00:00:00');
INSERT INTO t_standard_country (id, standard_id, country_id, create_time) VALUES (5, 3, 2, '2024-01-01 00:00:00');
INSERT INTO t_standard_country (id, standard_id, country_id, create_time) VALUES (6, 3, 3, '2024-01-01 00:00:00');

-- Dictionaries read by the forms, the reports and LibraryFactory.check()
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_standard', 'Standard', 'standard', NULL, 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_standard_EN13508-2', 'EN 13508-2:2003+A1:2011', 'EN13508-2', 'EN 13508-2:2003+A1:2011', 'dt_standard', 'standard', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_standard_EN13508-2-pl', 'PN-EN 13508-2:2003+A1:2011', 'EN13508-2-pl', 'PN-EN 13508-2:2003+A1:2011', 'dt_standard', 'standard', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_standard_Simple_Project', 'Simple Project', 'Simple Project', 'Simple Project', 'dt_standard', 'standard', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_language', 'Language', 'language', NULL, 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_language_en', 'English', 'en', 'English', 'dt_language', 'language', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_language_de', 'Deutsch', 'de', 'Deutsch', 'dt_language', 'language', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_language_pl', 'Polski', 'pl', 'Polski', 'dt_language', 'language', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_country', 'Country', 'country', NULL, 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_country_GB', 'United Kingdom', 'GB', 'United Kingdom', 'dt_country', 'country', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_country_DE', 'Germany', 'DE', 'Germany', 'dt_country', 'country', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_country_PL', 'Poland', 'PL', 'Poland', 'dt_country', 'country', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_inspection_type', 'Inspection type', 'inspection_type', NULL, 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_type_pipeline', 'Pipeline', 'pipeline', 'Pipeline', 'dt_inspection_type', 'inspection_type', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_type_manhole', 'Manhole', 'manhole', 'Manhole', 'dt_inspection_type', 'inspection_type', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_inspection_direction', 'Direction of inspection', 'inspection_direction', NULL, 1, 5, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_direction_A', 'Downstream', 'A', 'Downstream', 'dt_inspection_direction', 'inspection_direction', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_direction_B', 'Upstream', 'B', 'Upstream', 'dt_inspection_direction', 'inspection_direction', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_direction_C', 'Not known', 'C', 'Not known', 'dt_inspection_direction', 'inspection_direction', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_pipe_shape', 'Shape', 'pipe_shape', NULL, 1, 6, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_pipe_shape_A', 'Circular', 'A', 'Circular', 'dt_pipe_shape', 'pipe_shape', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_pipe_shape_B', 'Rectangular', 'B', 'Rectangular', 'dt_pipe_shape', 'pipe_shape', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_pipe_shape_C', 'Egg-shaped', 'C', 'Egg-shaped', 'dt_pipe_shape', 'pipe_shape', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_pipe_shape_D', 'U-shaped', 'D', 'U-shaped', 'dt_pipe_shape', 'pipe_shape', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_pipe_shape_E', 'Arch-shaped with flat invert', 'E', 'Arch-shaped with flat invert', 'dt_pipe_shape', 'pipe_shape', 1, 5, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_pipe_shape_F', 'Oval', 'F', 'Oval', 'dt_pipe_shape', 'pipe_shape', 1, 6, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_pipe_shape_Z', 'Other', 'Z', 'Other', 'dt_pipe_shape', 'pipe_shape', 1, 7, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_material', 'Material', 'material', NULL, 1, 7, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_AC', 'Asbestos cement', 'AC', 'Asbestos cement', 'dt_material', 'material', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_BR', 'Brick', 'BR', 'Brick', 'dt_material', 'material', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_CI', 'Cast iron', 'CI', 'Cast iron', 'dt_material', 'material', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_CO', 'Concrete', 'CO', 'Concrete', 'dt_material', 'material', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_DI', 'Ductile iron', 'DI', 'Ductile iron', 'dt_material', 'material', 1, 5, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_GRP', 'Glass reinforced plastic', 'GRP', 'Glass reinforced plastic', 'dt_material', 'material', 1, 6, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_PE', 'Polyethylene', 'PE', 'Polyethylene', 'dt_material', 'material', 1, 7, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_PP', 'Polypropylene', 'PP', 'Polypropylene', 'dt_material', 'material', 1, 8, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_PVC', 'Polyvinyl chloride', 'PVC', 'Polyvinyl chloride', 'dt_material', 'material', 1, 9, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_RC', 'Reinforced concrete', 'RC', 'Reinforced concrete', 'dt_material', 'material', 1, 10, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_ST', 'Steel', 'ST', 'Steel', 'dt_material', 'material', 1, 11, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_VC', 'Vitrified clay', 'VC', 'Vitrified clay', 'dt_material', 'material', 1, 12, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_material_Z', 'Other', 'Z', 'Other', 'dt_material', 'material', 1, 13, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_lining_type', 'Lining type', 'lining_type', NULL, 1, 8, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_lining_type_A', 'Lining inserted during manufacture', 'A', 'Lining inserted during manufacture', 'dt_lining_type', 'lining_type', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_lining_type_B', 'Continuous close fit pipe', 'B', 'Continuous close fit pipe', 'dt_lining_type', 'lining_type', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_lining_type_C', 'Cured in place pipe', 'C', 'Cured in place pipe', 'dt_lining_type', 'lining_type', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_lining_type_D', 'Discrete pipe lining', 'D', 'Discrete pipe lining', 'dt_lining_type', 'lining_type', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_lining_type_E', 'Spirally wound lining', 'E', 'Spirally wound lining', 'dt_lining_type', 'lining_type', 1, 5, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_lining_type_F', 'Segmental lining', 'F', 'Segmental lining', 'dt_lining_type', 'lining_type', 1, 6, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_lining_type_Z', 'Other', 'Z', 'Other', 'dt_lining_type', 'lining_type', 1, 7, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_pipe_type', 'Type of pipe', 'pipe_type', NULL, 1, 9, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_pipe_type_A', 'Gravity pipe', 'A', 'Gravity pipe', 'dt_pipe_type', 'pipe_type', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_pipe_type_B', 'Rising main', 'B', 'Rising main', 'dt_pipe_type', 'pipe_type', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_pipe_type_C', 'Vacuum pipe', 'C', 'Vacuum pipe', 'dt_pipe_type', 'pipe_type', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_sewer_system_use_pipe', 'Use of sewer', 'sewer_system_use_pipe', NULL, 1, 10, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_sewer_system_use_pipe_A', 'Combined', 'A', 'Combined', 'dt_sewer_system_use_pipe', 'sewer_system_use_pipe', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_sewer_system_use_pipe_B', 'Foul', 'B', 'Foul', 'dt_sewer_system_use_pipe', 'sewer_system_use_pipe', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_sewer_system_use_pipe_C', 'Surface water', 'C', 'Surface water', 'dt_sewer_system_use_pipe', 'sewer_system_use_pipe', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_sewer_system_use_pipe_D', 'Industrial', 'D', 'Industrial', 'dt_sewer_system_use_pipe', 'sewer_system_use_pipe', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_sewer_system_use_pipe_Z', 'Other', 'Z', 'Other', 'dt_sewer_system_use_pipe', 'sewer_system_use_pipe', 1, 5, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_sewer_system_use', 'Use of sewer', 'sewer_system_use', NULL, 1, 11, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_sewer_system_use_A', 'Combined', 'A', 'Combined', 'dt_sewer_system_use', 'sewer_system_use', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_sewer_system_use_B', 'Foul', 'B', 'Foul', 'dt_sewer_system_use', 'sewer_system_use', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_sewer_system_use_C', 'Surface water', 'C', 'Surface water', 'dt_sewer_system_use', 'sewer_system_use', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_sewer_system_use_D', 'Industrial', 'D', 'Industrial', 'dt_sewer_system_use', 'sewer_system_use', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_sewer_system_use_Z', 'Other', 'Z', 'Other', 'dt_sewer_system_use', 'sewer_system_use', 1, 5, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_cleaning', 'Cleaning', 'cleaning', NULL, 1, 12, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_cleaning_A', 'Cleaned before inspection', 'A', 'Cleaned before inspection', 'dt_cleaning', 'cleaning', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_cleaning_B', 'Not cleaned before inspection', 'B', 'Not cleaned before inspection', 'dt_cleaning', 'cleaning', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_precipitation', 'Precipitation', 'precipitation', NULL, 1, 13, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_precipitation_A', 'No rain or snow', 'A', 'No rain or snow', 'dt_precipitation', 'precipitation', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_precipitation_B', 'Rain', 'B', 'Rain', 'dt_precipitation', 'precipitation', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_precipitation_C', 'Melting snow or ice', 'C', 'Melting snow or ice', 'dt_precipitation', 'precipitation', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_temperature', 'Temperature', 'temperature', NULL, 1, 14, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_temperature_A', 'Above zero', 'A', 'Above zero', 'dt_temperature', 'temperature', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_temperature_B', 'Below zero', 'B', 'Below zero', 'dt_temperature', 'temperature', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_flow_control_measures', 'Flow control', 'flow_control_measures', NULL, 1, 15, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_flow_control_measures_A', 'No flow control', 'A', 'No flow control', 'dt_flow_control_measures', 'flow_control_measures', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_flow_control_measures_B', 'Flow plugged upstream', 'B', 'Flow plugged upstream', 'dt_flow_control_measures', 'flow_control_measures', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_flow_control_measures_C', 'Flow pumped around', 'C', 'Flow pumped around', 'dt_flow_control_measures', 'flow_control_measures', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_flow_control_measures_Z', 'Other', 'Z', 'Other', 'dt_flow_control_measures', 'flow_control_measures', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_chamber_atmosphere', 'Atmosphere', 'chamber_atmosphere', NULL, 1, 16, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_chamber_atmosphere_A', 'No atmosphere hazard', 'A', 'No atmosphere hazard', 'dt_chamber_atmosphere', 'chamber_atmosphere', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_chamber_atmosphere_B', 'Oxygen deficiency', 'B', 'Oxygen deficiency', 'dt_chamber_atmosphere', 'chamber_atmosphere', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_chamber_atmosphere_C', 'Hydrogen sulphide', 'C', 'Hydrogen sulphide', 'dt_chamber_atmosphere', 'chamber_atmosphere', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_chamber_atmosphere_D', 'Methane', 'D', 'Methane', 'dt_chamber_atmosphere', 'chamber_atmosphere', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_chamber_atmosphere_Z', 'Other', 'Z', 'Other', 'dt_chamber_atmosphere', 'chamber_atmosphere', 1, 5, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_access_shape', 'Shape of access', 'access_shape', NULL, 1, 17, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_access_shape_A', 'Circular', 'A', 'Circular', 'dt_access_shape', 'access_shape', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_access_shape_B', 'Rectangular', 'B', 'Rectangular', 'dt_access_shape', 'access_shape', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_access_shape_Z', 'Other', 'Z', 'Other', 'dt_access_shape', 'access_shape', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_cover_shape', 'Shape of cover', 'cover_shape', NULL, 1, 18, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_cover_shape_A', 'Circular', 'A', 'Circular', 'dt_cover_shape', 'cover_shape', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_cover_shape_B', 'Rectangular', 'B', 'Rectangular', 'dt_cover_shape', 'cover_shape', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_cover_shape_Z', 'Other', 'Z', 'Other', 'dt_cover_shape', 'cover_shape', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_steps_type', 'Type of steps', 'steps_type', NULL, 1, 19, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_steps_type_A', 'Step irons', 'A', 'Step irons', 'dt_steps_type', 'steps_type', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_steps_type_B', 'Ladder', 'B', 'Ladder', 'dt_steps_type', 'steps_type', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_steps_type_Z', 'Other', 'Z', 'Other', 'dt_steps_type', 'steps_type', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_steps_material', 'Material of steps', 'steps_material', NULL, 1, 20, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_steps_material_A', 'Cast iron', 'A', 'Cast iron', 'dt_steps_material', 'steps_material', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_steps_material_B', 'Steel', 'B', 'Steel', 'dt_steps_material', 'steps_material', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_steps_material_C', 'Aluminium', 'C', 'Aluminium', 'dt_steps_material', 'steps_material', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_steps_material_D', 'Plastic coated steel', 'D', 'Plastic coated steel', 'dt_steps_material', 'steps_material', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_steps_material_Z', 'Other', 'Z', 'Other', 'dt_steps_material', 'steps_material', 1, 5, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_node_type', 'Node type', 'node_type', NULL, 1, 21, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_node_type_A', 'Manhole', 'A', 'Manhole', 'dt_node_type', 'node_type', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_node_type_B', 'Inspection chamber', 'B', 'Inspection chamber', 'dt_node_type', 'node_type', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_node_type_C', 'Lamphole', 'C', 'Lamphole', 'dt_node_type', 'node_type', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_node_type_D', 'Outfall', 'D', 'Outfall', 'dt_node_type', 'node_type', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_node_type_Z', 'Other', 'Z', 'Other', 'dt_node_type', 'node_type', 1, 5, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_location_type', 'Location type', 'location_type', NULL, 1, 22, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_location_type_A', 'Carriageway', 'A', 'Carriageway', 'dt_location_type', 'location_type', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_location_type_B', 'Footway', 'B', 'Footway', 'dt_location_type', 'location_type', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_location_type_C', 'Verge', 'C', 'Verge', 'dt_location_type', 'location_type', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_location_type_D', 'Garden', 'D', 'Garden', 'dt_location_type', 'location_type', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_location_type_E', 'Field', 'E', 'Field', 'dt_location_type', 'location_type', 1, 5, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_location_type_F', 'Building', 'F', 'Building', 'dt_location_type', 'location_type', 1, 6, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_location_type_Z', 'Other', 'Z', 'Other', 'dt_location_type', 'location_type', 1, 7, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_land_ownership', 'Land ownership', 'land_ownership', NULL, 1, 23, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_land_ownership_A', 'Public', 'A', 'Public', 'dt_land_ownership', 'land_ownership', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_land_ownership_B', 'Private', 'B', 'Private', 'dt_land_ownership', 'land_ownership', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_land_ownership_C', 'Not known', 'C', 'Not known', 'dt_land_ownership', 'land_ownership', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_inspection_purpose', 'Purpose of inspection', 'inspection_purpose', NULL, 1, 24, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_purpose_A', 'Final control of new construction', 'A', 'Final control of new construction', 'dt_inspection_purpose', 'inspection_purpose', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_purpose_B', 'End of warranty period', 'B', 'End of warranty period', 'dt_inspection_purpose', 'inspection_purpose', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_purpose_C', 'Routine inspection', 'C', 'Routine inspection', 'dt_inspection_purpose', 'inspection_purpose', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_purpose_D', 'Suspected structural problem', 'D', 'Suspected structural problem', 'dt_inspection_purpose', 'inspection_purpose', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_purpose_E', 'Suspected operational problem', 'E', 'Suspected operational problem', 'dt_inspection_purpose', 'inspection_purpose', 1, 5, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_purpose_F', 'Before rehabilitation', 'F', 'Before rehabilitation', 'dt_inspection_purpose', 'inspection_purpose', 1, 6, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_purpose_G', 'After rehabilitation', 'G', 'After rehabilitation', 'dt_inspection_purpose', 'inspection_purpose', 1, 7, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_purpose_Z', 'Other', 'Z', 'Other', 'dt_inspection_purpose', 'inspection_purpose', 1, 8, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_inspection_stage', 'Inspection stage', 'inspection_stage', NULL, 1, 25, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_stage_A', 'Initial inspection', 'A', 'Initial inspection', 'dt_inspection_stage', 'inspection_stage', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_stage_B', 'Final inspection', 'B', 'Final inspection', 'dt_inspection_stage', 'inspection_stage', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_stage_Z', 'Other', 'Z', 'Other', 'dt_inspection_stage', 'inspection_stage', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_vertical_reference_point', 'Vertical reference point', 'vertical_reference_point', NULL, 1, 26, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_vertical_reference_point_A', 'Top of cover', 'A', 'Top of cover', 'dt_vertical_reference_point', 'vertical_reference_point', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_vertical_reference_point_B', 'Invert', 'B', 'Invert', 'dt_vertical_reference_point', 'vertical_reference_point', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_vertical_reference_point_Z', 'Other', 'Z', 'Other', 'dt_vertical_reference_point', 'vertical_reference_point', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_circumferential_reference_point', 'Circumferential reference point', 'circumferential_reference_point', NULL, 1, 27, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_circumferential_reference_point_A', 'Top of pipe', 'A', 'Top of pipe', 'dt_circumferential_reference_point', 'circumferential_reference_point', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_circumferential_reference_point_Z', 'Other', 'Z', 'Other', 'dt_circumferential_reference_point', 'circumferential_reference_point', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_manhole_inspection_method', 'Inspection method', 'manhole_inspection_method', NULL, 1, 28, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_manhole_inspection_method_A', 'Direct inspection', 'A', 'Direct inspection', 'dt_manhole_inspection_method', 'manhole_inspection_method', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_manhole_inspection_method_B', 'Closed circuit television', 'B', 'Closed circuit television', 'dt_manhole_inspection_method', 'manhole_inspection_method', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_manhole_inspection_method_Z', 'Other', 'Z', 'Other', 'dt_manhole_inspection_method', 'manhole_inspection_method', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_inspection_method', 'Inspection method', 'inspection_method', NULL, 1, 29, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_method_A', 'Direct inspection', 'A', 'Direct inspection', 'dt_inspection_method', 'inspection_method', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_method_B', 'Closed circuit television', 'B', 'Closed circuit television', 'dt_inspection_method', 'inspection_method', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_method_C', 'Sonar', 'C', 'Sonar', 'dt_inspection_method', 'inspection_method', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_inspection_method_Z', 'Other', 'Z', 'Other', 'dt_inspection_method', 'inspection_method', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_longitudinal_reference_point', 'Longitudinal reference point', 'longitudinal_reference_point', NULL, 1, 30, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_longitudinal_reference_point_A', 'Centre of start node', 'A', 'Centre of start node', 'dt_longitudinal_reference_point', 'longitudinal_reference_point', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_longitudinal_reference_point_B', 'Inside face of start node wall', 'B', 'Inside face of start node wall', 'dt_longitudinal_reference_point', 'longitudinal_reference_point', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_longitudinal_reference_point_Z', 'Other', 'Z', 'Other', 'dt_longitudinal_reference_point', 'longitudinal_reference_point', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_manhole_defect_location', 'Location in manhole', 'manhole_defect_location', NULL, 1, 31, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_manhole_defect_location_A', 'Cover', 'A', 'Cover', 'dt_manhole_defect_location', 'manhole_defect_location', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_manhole_defect_location_B', 'Frame', 'B', 'Frame', 'dt_manhole_defect_location', 'manhole_defect_location', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_manhole_defect_location_C', 'Seating rings', 'C', 'Seating rings', 'dt_manhole_defect_location', 'manhole_defect_location', 1, 3, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_manhole_defect_location_D', 'Shaft', 'D', 'Shaft', 'dt_manhole_defect_location', 'manhole_defect_location', 1, 4, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_manhole_defect_location_E', 'Chamber', 'E', 'Chamber', 'dt_manhole_defect_location', 'manhole_defect_location', 1, 5, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_manhole_defect_location_F', 'Benching', 'F', 'Benching', 'dt_manhole_defect_location', 'manhole_defect_location', 1, 6, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_manhole_defect_location_G', 'Channel', 'G', 'Channel', 'dt_manhole_defect_location', 'manhole_defect_location', 1, 7, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_manhole_defect_location_Z', 'Other', 'Z', 'Other', 'dt_manhole_defect_location', 'manhole_defect_location', 1, 8, '2024-01-01 00:00:00', 0);
INSERT INTO dict_type (id, type_name, type_code, standard_code, status, sort, create_time, deleted) VALUES ('dt_continuousDefectCode', 'Continuous defect', 'continuousDefectCode', NULL, 1, 32, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_continuousDefectCode_A', 'Start of continuous defect', 'A', 'Start of continuous defect', 'dt_continuousDefectCode', 'continuousDefectCode', 1, 1, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_continuousDefectCode_B', 'End of continuous defect', 'B', 'End of continuous defect', 'dt_continuousDefectCode', 'continuousDefectCode', 1, 2, '2024-01-01 00:00:00', 0);
INSERT INTO dict_data (id, dict_name, dict_value, en_name, type_id, type_code, status, sort, create_time, deleted) VALUES ('dd_continuousDefectCode_C', 'Change of continuous defect', 'C', 'Change of continuous defect', 'dt_continuousDefectCode', 'continuousDefectCode', 1, 3, '2024-01-01 00:00:00', 0);

-- Quantification parameters referenced by defect_code.params
INSERT INTO defect_code_params (id, name, en_name, type, format, value_range, standard, create_time, deleted) VALUES ('P_PERCENT', 'Percentage', 'Percentage', 'NUMBER', '{}%', '0-100', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code_params (id, name, en_name, type, format, value_range, standard, create_time, deleted) VALUES ('P_MM', 'Dimension', 'Dimension', 'NUMBER', '{}mm', '0-5000', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code_params (id, name, en_name, type, format, value_range, standard, create_time, deleted) VALUES ('P_DEGREE', 'Angle', 'Angle', 'NUMBER', '{}°', '0-360', 'EN13508-2', '2024-01-01 00:00:00', 0);

-- EN 13508-2 codes (standard EN13508-2; the -pl variant reads the same rows).
-- level 0 = group (pid 0, type -1), level 1 = main code (type 0),
-- level 2 = characterisation 1 (type 1) / characterisation 2 (type 2), unique_code <main><char>-<n>.
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (1, 0, 'pipeline', 'Structural defects', 'Structural defects', 'BA', 'BA', 'BA', 0, 'Structural defects', -1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (2, 1, 'pipeline', 'Deformation', 'Deformation', 'BAA', 'BAA', 'BAA', 1, 'Deformation', 0, '[{"id":"P_PERCENT","name":"Percentage","format":"{}%","min":"0","max":"100"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (3, 2, 'pipeline', 'Vertical', 'Vertical', 'A', 'BAA A', 'BAAA-1', 2, 'Vertical', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (4, 2, 'pipeline', 'Horizontal', 'Horizontal', 'B', 'BAA B', 'BAAB-1', 2, 'Horizontal', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (5, 1, 'pipeline', 'Cracks', 'Cracks', 'BAB', 'BAB', 'BAB', 1, 'Cracks', 0, '[{"id":"P_MM","name":"Dimension","format":"{}mm","min":"0","max":"5000"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (6, 5, 'pipeline', 'Surface crack', 'Surface crack', 'A', 'BAB A', 'BABA-1', 2, 'Surface crack', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (7, 5, 'pipeline', 'Crack', 'Crack', 'B', 'BAB B', 'BABB-1', 2, 'Crack', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (8, 5, 'pipeline', 'Fracture', 'Fracture', 'C', 'BAB C', 'BABC-1', 2, 'Fracture', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (9, 5, 'pipeline', 'Longitudinal', 'Longitudinal', 'A', 'BAB A', 'BABA-2', 2, 'Longitudinal', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (10, 5, 'pipeline', 'Circumferential', 'Circumferential', 'B', 'BAB B', 'BABB-2', 2, 'Circumferential', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (11, 5, 'pipeline', 'Complex', 'Complex', 'C', 'BAB C', 'BABC-2', 2, 'Complex', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (12, 5, 'pipeline', 'Helical', 'Helical', 'D', 'BAB D', 'BABD-2', 2, 'Helical', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (13, 1, 'pipeline', 'Broken pipe or collapse', 'Broken pipe or collapse', 'BAC', 'BAC', 'BAC', 1, 'Broken pipe or collapse', 0, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (14, 13, 'pipeline', 'Broken', 'Broken', 'A', 'BAC A', 'BACA-1', 2, 'Broken', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (15, 13, 'pipeline', 'Hole', 'Hole', 'B', 'BAC B', 'BACB-1', 2, 'Hole', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (16, 13, 'pipeline', 'Collapse', 'Collapse', 'C', 'BAC C', 'BACC-1', 2, 'Collapse', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (17, 1, 'pipeline', 'Surface damage', 'Surface damage', 'BAF', 'BAF', 'BAF', 1, 'Surface damage', 0, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (18, 17, 'pipeline', 'Increased roughness', 'Increased roughness', 'A', 'BAF A', 'BAFA-1', 2, 'Increased roughness', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (19, 17, 'pipeline', 'Spalling', 'Spalling', 'B', 'BAF B', 'BAFB-1', 2, 'Spalling', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (20, 17, 'pipeline', 'Aggregate visible', 'Aggregate visible', 'C', 'BAF C', 'BAFC-1', 2, 'Aggregate visible', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (21, 17, 'pipeline', 'Aggregate projecting', 'Aggregate projecting', 'D', 'BAF D', 'BAFD-1', 2, 'Aggregate projecting', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (22, 17, 'pipeline', 'Aggregate missing', 'Aggregate missing', 'E', 'BAF E', 'BAFE-1', 2, 'Aggregate missing', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (23, 17, 'pipeline', 'Reinforcement visible', 'Reinforcement visible', 'F', 'BAF F', 'BAFF-1', 2, 'Reinforcement visible', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (24, 17, 'pipeline', 'Reinforcement projecting', 'Reinforcement projecting', 'G', 'BAF G', 'BAFG-1', 2, 'Reinforcement projecting', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (25, 17, 'pipeline', 'Reinforcement corroded', 'Reinforcement corroded', 'H', 'BAF H', 'BAFH-1', 2, 'Reinforcement corroded', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (26, 17, 'pipeline', 'Missing wall', 'Missing wall', 'I', 'BAF I', 'BAFI-1', 2, 'Missing wall', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (27, 17, 'pipeline', 'Corrosion products', 'Corrosion products', 'J', 'BAF J', 'BAFJ-1', 2, 'Corrosion products', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (28, 17, 'pipeline', 'Other', 'Other', 'Z', 'BAF Z', 'BAFZ-1', 2, 'Other', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (29, 17, 'pipeline', 'Mechanical damage', 'Mechanical damage', 'A', 'BAF A', 'BAFA-2', 2, 'Mechanical damage', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (30, 17, 'pipeline', 'Chemical attack', 'Chemical attack', 'B', 'BAF B', 'BAFB-2', 2, 'Chemical attack', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (31, 17, 'pipeline', 'Other cause', 'Other cause', 'Z', 'BAF Z', 'BAFZ-2', 2, 'Other cause', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (32, 1, 'pipeline', 'Intruding connection', 'Intruding connection', 'BAG', 'BAG', 'BAG', 1, 'Intruding connection', 0, '[{"id":"P_MM","name":"Dimension","format":"{}mm","min":"0","max":"5000"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (33, 1, 'pipeline', 'Defective connection', 'Defective connection', 'BAH', 'BAH', 'BAH', 1, 'Defective connection', 0, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (34, 33, 'pipeline', 'Position incorrect', 'Position incorrect', 'A', 'BAH A', 'BAHA-1', 2, 'Position incorrect', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (35, 33, 'pipeline', 'Partially blocked', 'Partially blocked', 'B', 'BAH B', 'BAHB-1', 2, 'Partially blocked', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (36, 33, 'pipeline', 'Blocked', 'Blocked', 'C', 'BAH C', 'BAHC-1', 2, 'Blocked', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (37, 33, 'pipeline', 'Damaged', 'Damaged', 'D', 'BAH D', 'BAHD-1', 2, 'Damaged', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (38, 33, 'pipeline', 'Other', 'Other', 'Z', 'BAH Z', 'BAHZ-1', 2, 'Other', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (39, 1, 'pipeline', 'Displaced joint', 'Displaced joint', 'BAJ', 'BAJ', 'BAJ', 1, 'Displaced joint', 0, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (40, 39, 'pipeline', 'Longitudinal', 'Longitudinal', 'A', 'BAJ A', 'BAJA-1', 2, 'Longitudinal', 1, '[{"id":"P_MM","name":"Dimension","format":"{}mm","min":"0","max":"5000"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (41, 39, 'pipeline', 'Radial', 'Radial', 'B', 'BAJ B', 'BAJB-1', 2, 'Radial', 1, '[{"id":"P_MM","name":"Dimension","format":"{}mm","min":"0","max":"5000"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (42, 39, 'pipeline', 'Angular', 'Angular', 'C', 'BAJ C', 'BAJC-1', 2, 'Angular', 1, '[{"id":"P_DEGREE","name":"Angle","format":"{}°","min":"0","max":"360"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (43, 0, 'pipeline', 'Operational defects', 'Operational defects', 'BB', 'BB', 'BB', 0, 'Operational defects', -1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (44, 43, 'pipeline', 'Roots', 'Roots', 'BBA', 'BBA', 'BBA', 1, 'Roots', 0, '[{"id":"P_PERCENT","name":"Percentage","format":"{}%","min":"0","max":"100"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (45, 44, 'pipeline', 'Tap root', 'Tap root', 'A', 'BBA A', 'BBAA-1', 2, 'Tap root', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (46, 44, 'pipeline', 'Fine roots', 'Fine roots', 'B', 'BBA B', 'BBAB-1', 2, 'Fine roots', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (47, 44, 'pipeline', 'Complex root mass', 'Complex root mass', 'C', 'BBA C', 'BBAC-1', 2, 'Complex root mass', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (48, 43, 'pipeline', 'Attached deposits', 'Attached deposits', 'BBB', 'BBB', 'BBB', 1, 'Attached deposits', 0, '[{"id":"P_PERCENT","name":"Percentage","format":"{}%","min":"0","max":"100"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (49, 48, 'pipeline', 'Encrustation', 'Encrustation', 'A', 'BBB A', 'BBBA-1', 2, 'Encrustation', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (50, 48, 'pipeline', 'Grease', 'Grease', 'B', 'BBB B', 'BBBB-1', 2, 'Grease', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (51, 48, 'pipeline', 'Fouling', 'Fouling', 'C', 'BBB C', 'BBBC-1', 2, 'Fouling', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (52, 48, 'pipeline', 'Other', 'Other', 'Z', 'BBB Z', 'BBBZ-1', 2, 'Other', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (53, 43, 'pipeline', 'Settled deposits', 'Settled deposits', 'BBC', 'BBC', 'BBC', 1, 'Settled deposits', 0, '[{"id":"P_PERCENT","name":"Percentage","format":"{}%","min":"0","max":"100"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (54, 53, 'pipeline', 'Fine', 'Fine', 'A', 'BBC A', 'BBCA-1', 2, 'Fine', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (55, 53, 'pipeline', 'Coarse', 'Coarse', 'B', 'BBC B', 'BBCB-1', 2, 'Coarse', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (56, 53, 'pipeline', 'Hard or compacted', 'Hard or compacted', 'C', 'BBC C', 'BBCC-1', 2, 'Hard or compacted', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (57, 53, 'pipeline', 'Other', 'Other', 'Z', 'BBC Z', 'BBCZ-1', 2, 'Other', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (58, 43, 'pipeline', 'Other obstacles', 'Other obstacles', 'BBE', 'BBE', 'BBE', 1, 'Other obstacles', 0, '[{"id":"P_PERCENT","name":"Percentage","format":"{}%","min":"0","max":"100"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (59, 58, 'pipeline', 'Bricks or masonry in invert', 'Bricks or masonry in invert', 'A', 'BBE A', 'BBEA-1', 2, 'Bricks or masonry in invert', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (60, 58, 'pipeline', 'Pipe fragment in invert', 'Pipe fragment in invert', 'B', 'BBE B', 'BBEB-1', 2, 'Pipe fragment in invert', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (61, 58, 'pipeline', 'Other object in invert', 'Other object in invert', 'C', 'BBE C', 'BBEC-1', 2, 'Other object in invert', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (62, 58, 'pipeline', 'Protruding through wall', 'Protruding through wall', 'D', 'BBE D', 'BBED-1', 2, 'Protruding through wall', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (63, 58, 'pipeline', 'Wedged in joint', 'Wedged in joint', 'E', 'BBE E', 'BBEE-1', 2, 'Wedged in joint', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (64, 58, 'pipeline', 'Other', 'Other', 'Z', 'BBE Z', 'BBEZ-1', 2, 'Other', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (65, 43, 'pipeline', 'Infiltration', 'Infiltration', 'BBF', 'BBF', 'BBF', 1, 'Infiltration', 0, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (66, 65, 'pipeline', 'Seeping', 'Seeping', 'A', 'BBF A', 'BBFA-1', 2, 'Seeping', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (67, 65, 'pipeline', 'Dripping', 'Dripping', 'B', 'BBF B', 'BBFB-1', 2, 'Dripping', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (68, 65, 'pipeline', 'Running', 'Running', 'C', 'BBF C', 'BBFC-1', 2, 'Running', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (69, 65, 'pipeline', 'Gushing', 'Gushing', 'D', 'BBF D', 'BBFD-1', 2, 'Gushing', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (70, 0, 'pipeline', 'Inventory codes', 'Inventory codes', 'BC', 'BC', 'BC', 0, 'Inventory codes', -1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (71, 70, 'pipeline', 'Connection', 'Connection', 'BCA', 'BCA', 'BCA', 1, 'Connection', 0, '[{"id":"P_MM","name":"Dimension","format":"{}mm","min":"0","max":"5000"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (72, 71, 'pipeline', 'Junction', 'Junction', 'A', 'BCA A', 'BCAA-1', 2, 'Junction', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (73, 71, 'pipeline', 'Saddle', 'Saddle', 'B', 'BCA B', 'BCAB-1', 2, 'Saddle', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (74, 71, 'pipeline', 'Cut-in connection', 'Cut-in connection', 'C', 'BCA C', 'BCAC-1', 2, 'Cut-in connection', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (75, 71, 'pipeline', 'Other', 'Other', 'Z', 'BCA Z', 'BCAZ-1', 2, 'Other', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (76, 71, 'pipeline', 'Open', 'Open', 'A', 'BCA A', 'BCAA-2', 2, 'Open', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (77, 71, 'pipeline', 'Closed', 'Closed', 'B', 'BCA B', 'BCAB-2', 2, 'Closed', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (78, 70, 'pipeline', 'Start node', 'Start node', 'BCD', 'BCD', 'BCD', 1, 'Start node', 0, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (79, 78, 'pipeline', 'Manhole', 'Manhole', 'A', 'BCD A', 'BCDA-1', 2, 'Manhole', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (80, 78, 'pipeline', 'Inspection chamber', 'Inspection chamber', 'B', 'BCD B', 'BCDB-1', 2, 'Inspection chamber', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (81, 78, 'pipeline', 'Other', 'Other', 'Z', 'BCD Z', 'BCDZ-1', 2, 'Other', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (82, 70, 'pipeline', 'Finish node', 'Finish node', 'BCE', 'BCE', 'BCE', 1, 'Finish node', 0, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (83, 82, 'pipeline', 'Manhole', 'Manhole', 'A', 'BCE A', 'BCEA-1', 2, 'Manhole', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (84, 82, 'pipeline', 'Inspection chamber', 'Inspection chamber', 'B', 'BCE B', 'BCEB-1', 2, 'Inspection chamber', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (85, 82, 'pipeline', 'Other', 'Other', 'Z', 'BCE Z', 'BCEZ-1', 2, 'Other', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (86, 0, 'pipeline', 'Other codes', 'Other codes', 'BD', 'BD', 'BD', 0, 'Other codes', -1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (87, 86, 'pipeline', 'General photograph', 'General photograph', 'BDA', 'BDA', 'BDA', 1, 'General photograph', 0, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (88, 86, 'pipeline', 'General remark', 'General remark', 'BDB', 'BDB', 'BDB', 1, 'General remark', 0, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (89, 86, 'pipeline', 'Survey abandoned before finish node', 'Survey abandoned before finish node', 'BDC', 'BDC', 'BDC', 1, 'Survey abandoned before finish node', 0, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (90, 89, 'pipeline', 'Obstruction', 'Obstruction', 'A', 'BDC A', 'BDCA-1', 2, 'Obstruction', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (91, 89, 'pipeline', 'Too much water', 'Too much water', 'B', 'BDC B', 'BDCB-1', 2, 'Too much water', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (92, 89, 'pipeline', 'Equipment failure', 'Equipment failure', 'C', 'BDC C', 'BDCC-1', 2, 'Equipment failure', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (93, 89, 'pipeline', 'Other', 'Other', 'Z', 'BDC Z', 'BDCZ-1', 2, 'Other', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (94, 86, 'pipeline', 'Water level', 'Water level', 'BDD', 'BDD', 'BDD', 1, 'Water level', 0, '[{"id":"P_PERCENT","name":"Percentage","format":"{}%","min":"0","max":"100"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (95, 86, 'pipeline', 'Flow in incoming pipe', 'Flow in incoming pipe', 'BDE', 'BDE', 'BDE', 1, 'Flow in incoming pipe', 0, '[{"id":"P_PERCENT","name":"Percentage","format":"{}%","min":"0","max":"100"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (96, 95, 'pipeline', 'Clear', 'Clear', 'A', 'BDE A', 'BDEA-1', 2, 'Clear', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (97, 95, 'pipeline', 'Turbid', 'Turbid', 'B', 'BDE B', 'BDEB-1', 2, 'Turbid', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (98, 95, 'pipeline', 'Coloured', 'Coloured', 'C', 'BDE C', 'BDEC-1', 2, 'Coloured', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (99, 0, 'manhole', 'Structural defects', 'Structural defects', 'DA', 'DA', 'DA', 0, 'Structural defects', -1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (100, 99, 'manhole', 'Cracks', 'Cracks', 'DAB', 'DAB', 'DAB', 1, 'Cracks', 0, '[{"id":"P_MM","name":"Dimension","format":"{}mm","min":"0","max":"5000"}]', 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (101, 100, 'manhole', 'Surface crack', 'Surface crack', 'A', 'DAB A', 'DABA-1', 2, 'Surface crack', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (102, 100, 'manhole', 'Crack', 'Crack', 'B', 'DAB B', 'DABB-1', 2, 'Crack', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (103, 100, 'manhole', 'Fracture', 'Fracture', 'C', 'DAB C', 'DABC-1', 2, 'Fracture', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (104, 100, 'manhole', 'Longitudinal', 'Longitudinal', 'A', 'DAB A', 'DABA-2', 2, 'Longitudinal', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (105, 100, 'manhole', 'Circumferential', 'Circumferential', 'B', 'DAB B', 'DABB-2', 2, 'Circumferential', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (106, 100, 'manhole', 'Complex', 'Complex', 'C', 'DAB C', 'DABC-2', 2, 'Complex', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (107, 100, 'manhole', 'Helical', 'Helical', 'D', 'DAB D', 'DABD-2', 2, 'Helical', 2, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (108, 0, 'manhole', 'Operational defects', 'Operational defects', 'DB', 'DB', 'DB', 0, 'Operational defects', -1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (109, 108, 'manhole', 'Infiltration', 'Infiltration', 'DBF', 'DBF', 'DBF', 1, 'Infiltration', 0, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (110, 109, 'manhole', 'Seeping', 'Seeping', 'A', 'DBF A', 'DBFA-1', 2, 'Seeping', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (111, 109, 'manhole', 'Dripping', 'Dripping', 'B', 'DBF B', 'DBFB-1', 2, 'Dripping', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (112, 109, 'manhole', 'Running', 'Running', 'C', 'DBF C', 'DBFC-1', 2, 'Running', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);
INSERT INTO defect_code (id, pid, inspection_type, name, en_name, code, full_code, unique_code, level, description, type, params, standard, create_time, deleted) VALUES (113, 109, 'manhole', 'Gushing', 'Gushing', 'D', 'DBF D', 'DBFD-1', 2, 'Gushing', 1, NULL, 'EN13508-2', '2024-01-01 00:00:00', 0);

-- Report template: the bundled placeholder template on the class path
INSERT INTO report_template (id, name, standard, file_path, store_type, en_name, status, sort, create_time, deleted) VALUES (1, 'EN13508-2 report en', 'EN13508-2', 'template/pipe-report-template.docx', 1, 'EN 13508-2 pipe report', 1, 1, '2024-01-01 00:00:00', 0);
