-- The translation-memory database that OracleImportTMXProcessor writes to,
-- for the H2 database in Oracle mode that stubs/ hands the SQL to.

CREATE TABLE subject_area (id INT PRIMARY KEY, subject VARCHAR(100));
CREATE TABLE language (id INT PRIMARY KEY, language VARCHAR(10), dialect VARCHAR(10));
CREATE TABLE format_types (id INT PRIMARY KEY, name VARCHAR(50));
CREATE TABLE comp_types (id INT PRIMARY KEY, name VARCHAR(50));
CREATE TABLE text_types (id INT PRIMARY KEY, name VARCHAR(50));

CREATE TABLE attributes (
    id INT PRIMARY KEY,
    file_identifier VARCHAR(255),
    project_id INT,
    workspace_build VARCHAR(255),
    module VARCHAR(255),
    short_book_name VARCHAR(255),
    subject_area_id INT,
    part_no VARCHAR(255));

CREATE TABLE source (
    seg_id INT PRIMARY KEY,
    text CLOB,
    formatted_text CLOB,
    format_type_id INT,
    language_id INT,
    segs_in_src INT,
    all_segs CLOB,
    comp_type_id INT,
    text_type_id INT,
    message_id VARCHAR(255));

CREATE TABLE target (
    target_id INT PRIMARY KEY,
    source_id INT,
    attributes_id INT,
    target_text CLOB,
    tlo_text CLOB,
    loc_comment VARCHAR(4000),
    language_id INT,
    import_time DATE,
    version_identifier VARCHAR(255));

CREATE TABLE attributes_link (source_id INT, attributes_id INT);

CREATE SEQUENCE source_id_seq;
CREATE SEQUENCE target_id_seq;
CREATE SEQUENCE attrib_id_seq;

-- 1 when the stored text equals the given one exactly, else 0
CREATE ALIAS exactmatch AS $$
int exactmatch(String stored, String text) {
    return stored != null && stored.equals(text) ? 1 : 0;
}
$$;

INSERT INTO format_types VALUES (1, 'unknown'), (2, 'RTF'), (3, 'HTML'), (4, 'XML'), (5, 'PLAINTEXT');
INSERT INTO comp_types VALUES (1, 'none');
INSERT INTO text_types VALUES (1, 'none'), (2, 'other');
INSERT INTO language VALUES (1, 'en', 'US'), (2, 'en', 'GB'), (3, 'de', 'DE'), (4, 'fr', 'FR'), (5, 'ja', 'JP');
INSERT INTO subject_area VALUES (1, 'education'), (2, 'computing'), (3, 'general');
