-- Data of the stand-in server (stubs/), for tests and tries only; not part of the dmnet library.
CREATE TABLE users (name VARCHAR(64) PRIMARY KEY, password VARCHAR(64) NOT NULL, full_name VARCHAR(128), uid INT,
  site VARCHAR(64), dept VARCHAR(64), phone VARCHAR(32));
INSERT INTO users VALUES ('dmsys', 'dmsys', 'System Administrator', 1, 'HQ', 'IT', '100'),
  ('alice', 'alicepw', 'Alice Able', 2, 'HQ', 'Payroll', '201'), ('bob', 'bobpw', 'Bob Baker', 3, 'Leeds', 'QA', '302');

CREATE TABLE settings (name VARCHAR(64) PRIMARY KEY, val VARCHAR(1024));
INSERT INTO settings VALUES ('version', 'Stand-in server 1.0'), ('os_type', '1'), ('rtm_user', 'rtmuser'), ('rtm_password', 'rtmpass');

CREATE TABLE nodes (name VARCHAR(128) PRIMARY KEY, os_type INT);
INSERT INTO nodes VALUES ('winbox', 6), ('unixbox', 1);

CREATE TABLE symbols (name VARCHAR(128) PRIMARY KEY, val VARCHAR(256));
INSERT INTO symbols VALUES ('DM_ROOT', '/opt/dm'), ('PCMS_DEFAULT_CODEPAGE', '819');

CREATE TABLE worksets (name VARCHAR(128) PRIMARY KEY, default_request VARCHAR(128));
INSERT INTO worksets VALUES ('PAYROLL:WS_MAIN', 'PAYROLL_CR_1');

-- Database access: rows fetched per batch, stored queries, two small tables, saved super queries.
INSERT INTO settings VALUES ('fetch_rows', '2');
CREATE TABLE queries (id INT PRIMARY KEY, sql VARCHAR(1024));
INSERT INTO queries VALUES (1001, 'SELECT id, title, status FROM requests WHERE priority >= ? ORDER BY id');
CREATE TABLE requests (id INT PRIMARY KEY, title VARCHAR(128), status VARCHAR(32), priority INT);
INSERT INTO requests VALUES (1, 'Fix the payroll rounding', 'OPEN', 2), (2, 'Add the tax table', 'WORK', 3),
  (3, 'Document the export', 'CLOSED', 1), (4, 'Speed up the report', 'OPEN', 3);
CREATE TABLE documents (id INT PRIMARY KEY, name VARCHAR(64), body CLOB, image BLOB);
INSERT INTO documents VALUES (1, 'readme', 'Payroll system: read me first.', X'89504E470D0A1A0A');
CREATE TABLE super_queries (uid INT PRIMARY KEY, obj_type INT, is_public INT, title VARCHAR(256), sqml VARCHAR(4096));

-- Project context: projects (a root project has no root_uid), parts, requests, branches, library
-- cache areas, and each session's current context.
CREATE TABLE projects (uid INT PRIMARY KEY, product VARCHAR(32), id VARCHAR(64), work_area VARCHAR(256), root_uid INT);
INSERT INTO projects VALUES (10, 'PAYROLL', 'MAINLINE', '/work/payroll', NULL), (11, 'PAYROLL', 'RELEASE_1', '/work/payroll-r1', 10);
CREATE TABLE parts (uid INT PRIMARY KEY, product VARCHAR(32), id VARCHAR(64), variant VARCHAR(16), revision VARCHAR(16));
INSERT INTO parts VALUES (20, 'PAYROLL', 'PAYROLL', 'AAAA', '1');
CREATE TABLE change_requests (uid INT PRIMARY KEY, id VARCHAR(64));
INSERT INTO change_requests VALUES (30, 'PAYROLL_CR_1'), (31, 'PAYROLL_CR_2');
CREATE TABLE branches (uid INT PRIMARY KEY, name VARCHAR(64));
INSERT INTO branches VALUES (40, 'main');
CREATE TABLE library_caches (uid INT PRIMARY KEY, name VARCHAR(64));
INSERT INTO library_caches VALUES (50, 'CACHE_LEEDS');
CREATE TABLE session_contexts (sid INT PRIMARY KEY, project_uid INT, part_uid INT, request_uid INT, branch_uid INT,
  cache_uid INT, work_area VARCHAR(256));

-- Privileges, roles and users: role assignments on objects (pending ones included), privileges
-- granted through rules to a role, rule scopes, role sections with their attributes, attribute rules.
CREATE TABLE role_assignments (user_name VARCHAR(64), role VARCHAR(64), obj_class INT, obj_uid INT, capability CHAR(1),
  assign_type VARCHAR(16), part VARCHAR(64), from_tree CHAR(1), pending INT);
INSERT INTO role_assignments VALUES ('alice', 'DEVELOPER', 1, 100, 'P', 'USER', 'PAYROLL', 'N', 0),
  ('alice', 'REVIEWER', 1, 100, 'S', 'USER', 'PAYROLL', 'Y', 0), ('bob', 'TESTER', 1, 100, 'P', 'USER', 'PAYROLL', 'N', 0),
  ('bob', 'DEVELOPER', 1, 100, 'S', 'USER', 'PAYROLL', 'N', 1);
CREATE TABLE privileges (priv_no INT PRIMARY KEY, product VARCHAR(32), name VARCHAR(64), description VARCHAR(256), short_desc VARCHAR(64));
INSERT INTO privileges VALUES (500, 'PAYROLL', 'ITEM_UPDATE', 'Update items', 'Update'), (501, 'PAYROLL', 'ITEM_DELETE', 'Delete items', 'Delete');
CREATE TABLE privilege_rules (priv_no INT, name VARCHAR(64), description VARCHAR(256), short_desc VARCHAR(64), role VARCHAR(64));
INSERT INTO privilege_rules VALUES (500, 'DEV_UPDATE', 'Developers update items', 'Developers', 'DEVELOPER'),
  (500, 'TEST_UPDATE', 'Testers update items', 'Testers', 'TESTER'), (501, 'ADMIN_DELETE', 'Administrators delete items', 'Admins', 'ADMIN');
CREATE TABLE rule_scopes (rule_name VARCHAR(64), scope_name VARCHAR(64), scope_class INT);
INSERT INTO rule_scopes VALUES ('DEV_UPDATE', 'PAYROLL', 1), ('TEST_UPDATE', 'PAYROLL', 1), ('TEST_UPDATE', 'PAYROLL:TEST', 2);
CREATE TABLE role_sections (section VARCHAR(64), obj_uid INT, role VARCHAR(64), status VARCHAR(32), attr_no INT);
INSERT INTO role_sections VALUES ('DEV_SECTION', 100, 'DEVELOPER', 'OPEN', 1), ('DEV_SECTION', 100, 'DEVELOPER', 'OPEN', 3),
  ('TEST_SECTION', 100, 'TESTER', 'OPEN', 2);
CREATE TABLE attr_rules (product VARCHAR(32), type_name VARCHAR(32), status VARCHAR(32), attr_no INT, mandatory INT, updatable INT);
INSERT INTO attr_rules VALUES ('PAYROLL', 'CR', 'OPEN', 1, 1, 1), ('PAYROLL', 'CR', 'OPEN', 2, 0, 1);

-- Remote execution templates, upload (DU) rules, builds.
CREATE TABLE templates (name VARCHAR(64), directory VARCHAR(256), url_base VARCHAR(256));
INSERT INTO templates VALUES ('nightly_build', '/templates', 'http://build.example/jobs');
CREATE TABLE du_rules (rule_id VARCHAR(64), product VARCHAR(32), pattern VARCHAR(64), attr_name VARCHAR(64), attr_value VARCHAR(256));
INSERT INTO du_rules VALUES ('JAVA_RULES', 'PAYROLL', '%.java', 'ITEM_TYPE', 'SRC'), ('JAVA_RULES', 'PAYROLL', '%.java', 'FORMAT', 'ASCII'),
  ('JAVA_RULES', 'PAYROLL', '%.png', 'ITEM_TYPE', 'IMG');
CREATE TABLE build_targets (target_uid INT, name VARCHAR(64), file_spec VARCHAR(256), config_spec VARCHAR(64), workset_uid INT,
  stage_uid INT, item_uid INT, reason INT);
INSERT INTO build_targets VALUES (900, 'payroll.jar', 'bin/payroll.jar', 'RELEASE', 10, 60, 700, 1),
  (901, 'payroll-doc.zip', 'doc/payroll-doc.zip', 'RELEASE', 10, 60, 701, 2);
CREATE TABLE dependencies (item_uid INT, depends_on_uid INT, depth INT);
INSERT INTO dependencies VALUES (700, 701, 1), (700, 702, 2);
CREATE TABLE build_objects (project_uid INT, stage VARCHAR(32), config VARCHAR(64), kind INT, name VARCHAR(256));
INSERT INTO build_objects VALUES (10, 'DEV', 'RELEASE', 1, 'payroll.jar'), (10, 'DEV', 'RELEASE', 2, 'src/Pay.java'),
  (10, 'DEV', 'RELEASE', 2, 'src/Tax.java'), (10, 'DEV', 'RELEASE', 3, 'build.xml');
CREATE TABLE preserved_targets (workset VARCHAR(128), spec VARCHAR(256), file VARCHAR(256), baseline VARCHAR(128));

-- Items with their revisions (the content the fetch commands send), and the library store.
CREATE TABLE items (spec VARCHAR(128), revision INT, uid INT, filename VARCHAR(256), status VARCHAR(32), modified TIMESTAMP,
  content BLOB, PRIMARY KEY (spec, revision));
INSERT INTO items VALUES ('PAYROLL:PAY-SRC', 1, 700, 'pay.c', 'WORKING', TIMESTAMP '2024-03-01 10:00:00',
  STRINGTOUTF8('int pay(int hours) {' || CHAR(10) || '  return hours * 20;' || CHAR(10) || '}' || CHAR(10))),
  ('PAYROLL:TAX-SRC', 1, 701, 'tax.c', 'WORKING', TIMESTAMP '2024-03-02 11:30:00',
  STRINGTOUTF8('int tax(int pay) { return pay / 5; }' || CHAR(10))),
  ('PAYROLL:README-DOC', 1, 702, 'docs/readme.txt', 'APPROVED', TIMESTAMP '2024-01-15 09:00:00',
  STRINGTOUTF8('Payroll read me' || CHAR(10))),
  ('PAYROLL:INTRO-DOC', 1, 703, 'docs/guide/intro.txt', 'APPROVED', TIMESTAMP '2024-01-16 09:00:00',
  STRINGTOUTF8('Introduction' || CHAR(10)));
CREATE TABLE library_files (library VARCHAR(128), file VARCHAR(256), content BLOB, user_file VARCHAR(256), PRIMARY KEY (library, file));
INSERT INTO library_files VALUES ('/lib/payroll', 'pay.c;1', STRINGTOUTF8('int pay(int hours) { return hours * 20; }' || CHAR(10)), 'pay.c');
