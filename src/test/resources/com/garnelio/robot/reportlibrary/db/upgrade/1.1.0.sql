-- Test upgrade script: one new column, one column that already exists (skipped), one text literal with ';' inside.
ALTER TABLE project ADD COLUMN upgrade_note TEXT;
ALTER TABLE project ADD COLUMN note TEXT;
UPDATE dict_data SET attach_one = 'a;b' WHERE type_code = 'standard';
