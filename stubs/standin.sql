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
INSERT INTO parts VALUES (20, 'PAYROLL', 'PAYROLL', 'AAAA', '1'), (21, 'PAYROLL', 'ENGINE', 'AAAA', '1'), (22, 'PAYROLL', 'REPORTS', 'AAAA', '1');
CREATE TABLE change_requests (uid INT PRIMARY KEY, id VARCHAR(64), lifecycle VARCHAR(64));
INSERT INTO change_requests VALUES (30, 'PAYROLL_CR_1', 'LC_CR'), (31, 'PAYROLL_CR_2', 'LC_CR');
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

-- Data requests (DRS): the integer input names, the SQL of each request id and query id (:name
-- takes the client's input of that name), and the data: workset files, directories, relations
-- between objects, baseline item states, lifecycle transitions, history, upload projects.
CREATE TABLE drs_int_params (name VARCHAR(64) PRIMARY KEY);
INSERT INTO drs_int_params VALUES ('DATA_REQUEST_CLIENT_VERSION'), ('wsetUid'), ('itemUid'), ('baselineUid'), ('uids'), ('uid'),
  ('chDocUid'), ('specUid'), ('filterMask'), ('dirUid'), ('containerType'), ('containerUid'), ('includeRoot'), ('stageUid'),
  ('objType'), ('relUid'), ('replInward'), ('parentUid'), ('childUid'), ('parentObjectType'), ('childObjectType'), ('isBaseline'),
  ('partUid'), ('requestUid'), ('getAllRuleSets'), ('attrIds');
CREATE TABLE ws_files (wset_uid INT, item_uid INT, dir_uid INT, spec VARCHAR(128), product_id VARCHAR(32), item_id VARCHAR(64),
  variant VARCHAR(16), type_name VARCHAR(32), revision VARCHAR(16), file_version INT, filename VARCHAR(128), length INT,
  created VARCHAR(32), updated VARCHAR(32), description VARCHAR(256), user_name VARCHAR(64), extracted INT, lifecycle VARCHAR(64),
  status VARCHAR(32), stage VARCHAR(32));
INSERT INTO ws_files VALUES
  (10, 700, 80, 'PAYROLL:PAY-SRC.A-SRC;1', 'PAYROLL', 'PAY-SRC', 'A', 'SRC', '1', 1, 'pay.c', 44, '2024-03-01 10:00', '2024-03-01 10:00',
   'Pay calculation', 'alice', 0, 'LC_SRC', 'WORKING', 'DEV'),
  (10, 700, 80, 'PAYROLL:PAY-SRC.A-SRC;2', 'PAYROLL', 'PAY-SRC', 'A', 'SRC', '2', 2, 'pay.c', 50, '2024-03-05 09:00', '2024-03-06 12:00',
   'Pay calculation, overtime', 'bob', 1, 'LC_SRC', 'WORKING', 'DEV'),
  (10, 701, 80, 'PAYROLL:TAX-SRC.A-SRC;1', 'PAYROLL', 'TAX-SRC', 'A', 'SRC', '1', 1, 'tax.c', 37, '2024-03-02 11:30', '2024-03-02 11:30',
   'Tax calculation', 'alice', 0, 'LC_SRC', 'APPROVED', 'TEST'),
  (10, 702, 82, 'PAYROLL:README-DOC.A-DOC;1', 'PAYROLL', 'README-DOC', 'A', 'DOC', '1', 1, 'readme.txt', 16, '2024-01-15 09:00',
   '2024-01-15 09:00', 'Read me', 'bob', 0, 'LC_DOC', 'APPROVED', 'LIVE');
CREATE TABLE dirs (dir_uid INT PRIMARY KEY, wset_uid INT, parent_uid INT, path VARCHAR(256), name VARCHAR(64));
INSERT INTO dirs VALUES (79, 10, NULL, 'payroll', 'payroll'), (80, 10, 79, 'payroll/src', 'src'), (81, 10, 79, 'payroll/docs', 'docs'),
  (82, 10, 81, 'payroll/docs/guide', 'guide');
CREATE TABLE relations (kind VARCHAR(32), child_uid INT, child_type INT, parent_uid INT, parent_type INT, rel_type INT,
  rel_name VARCHAR(64), parent_spec VARCHAR(128), status VARCHAR(32), wset_uid INT);
INSERT INTO relations VALUES ('BASELINE_WORKSET', 90, 0, 10, 0, 1, 'BREAKDOWN', 'PAYROLL:WS_MAIN', '', NULL),
  ('BASELINE_WORKSET', 90, 0, 12, 0, 64, 'INFO', 'PAYROLL:WS_OLD', '', NULL),
  ('BASELINE_BASELINE', 91, 0, 90, 0, 1024, 'DERIVED', 'PAYROLL:BL_1', '', NULL),
  ('ITEM_PART', 700, 0, 21, 0, 1, 'BREAKDOWN', 'PAYROLL:ENGINE.AAAA', '', NULL),
  ('ITEM_PART', 700, 0, 22, 0, 2, 'USAGE', 'PAYROLL:REPORTS.AAAA', '', NULL),
  ('PART_PART', 21, 0, 20, 0, 1, 'BREAKDOWN', 'PAYROLL:PAYROLL.AAAA', 'ACTIVE', NULL),
  ('PART_PART', 22, 0, 20, 0, 1, 'BREAKDOWN', 'PAYROLL:PAYROLL.AAAA', 'OBSOLETE', NULL),
  ('REQUEST_PART', 30, 0, 21, 0, 0, '', '', '', NULL),
  ('OBJECT', 700, 1, 30, 2, 1, 'In Response To', '', '', 10), ('OBJECT', 700, 1, 30, 2, 4, 'Affected', '', '', 10),
  ('REPL', 0, 0, 501, 1, 1, '', 'PAYROLL:PAY-SRC.A;2', 'Y', NULL), ('REPL', 0, 0, 502, 1, 1, '', 'PAYROLL:PAY-SRC.A;2', 'N', NULL);
CREATE TABLE baseline_items (baseline_uid INT, item_uid INT, state INT);
INSERT INTO baseline_items VALUES (90, 700, 2), (90, 701, 3);
CREATE TABLE object_types (product VARCHAR(32), type_name VARCHAR(32), scope VARCHAR(32), lifecycle VARCHAR(64));
INSERT INTO object_types VALUES ('PAYROLL', 'SRC', 'ITEM', 'LC_SRC'), ('PAYROLL', 'CR', 'REQUEST', 'LC_CR');
CREATE TABLE lc_transitions (lifecycle VARCHAR(64), status VARCHAR(32), stage_uid INT, permitted INT);
INSERT INTO lc_transitions VALUES ('LC_SRC', 'WORKING', 60, 1), ('LC_SRC', 'APPROVED', 60, 0);
CREATE TABLE history (uid INT, spec_uid INT, prev_uid INT, action_no INT, hist_uid INT, obj_class INT, datetime VARCHAR(32),
  type VARCHAR(32), type_no INT, remark VARCHAR(256), state VARCHAR(32), username VARCHAR(64), revision VARCHAR(16), wset_uid INT,
  stage VARCHAR(32));
INSERT INTO history VALUES (1001, 700, 0, 1, 5001, 1, '2024-03-01 10:00', 'CREATE', 1, 'Created', 'WORKING', 'alice', '1', 10, 'DEV'),
  (1002, 700, 1001, 2, 5002, 1, '2024-03-05 09:00', 'REVISE', 2, 'Overtime', 'WORKING', 'bob', '2', 10, 'DEV');
CREATE TABLE upload_projects (spec_uid INT, product VARCHAR(32), id VARCHAR(64), extension VARCHAR(16), attr_id INT,
  description VARCHAR(256), env_spec VARCHAR(128), proj_spec VARCHAR(128));
INSERT INTO upload_projects VALUES (1201, 'PAYROLL', 'JAVA_RULES', 'java', 3, 'Java sources', 'PAYROLL:ENV_JAVA', 'PAYROLL:JAVA_RULES'),
  (1202, 'PAYROLL', 'DOC_RULES', 'txt', 3, 'Documents', 'PAYROLL:ENV_DOC', 'PAYROLL:DOC_RULES');
CREATE TABLE drs_queries (request_id INT, query_id VARCHAR(64), sql VARCHAR(2000), PRIMARY KEY (request_id, query_id));
INSERT INTO drs_queries VALUES
  (106, '', 'SELECT CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END AS itemInWset FROM ws_files WHERE item_uid = :itemUid
     AND wset_uid = :wsetUid'),
  (116, '', 'SELECT f.item_uid AS objUid, f.dir_uid AS dirUid, f.length AS length, f.file_version AS fileVersion, f.spec AS itemSpec,
     d.path || ''/'' || f.filename AS fullPath, f.created AS createdDateTime, f.updated AS updatedDateTime, f.description AS sDescription,
     f.user_name AS sUserName, CAST(f.extracted AS VARCHAR) AS iExtracted FROM ws_files f JOIN dirs d ON d.dir_uid = f.dir_uid
     WHERE f.wset_uid = :wsetUid AND f.filename = :filename AND d.path = :dirName AND (:revision = '''' OR f.revision = :revision)
     ORDER BY f.file_version'),
  (119, '', 'SELECT f.item_uid AS objUid, f.dir_uid AS dirUid, f.length AS length, f.file_version AS fileVersion, f.spec AS itemSpec,
     d.path || ''/'' || f.filename AS fullPath, f.filename AS filename, f.created AS createdDateTime, f.updated AS updatedDateTime,
     f.description AS sDescription, f.user_name AS sUserName, CAST(f.extracted AS VARCHAR) AS iExtracted FROM ws_files f
     JOIN dirs d ON d.dir_uid = f.dir_uid WHERE f.wset_uid = :wsetUid AND f.product_id = :productId AND f.item_id = :obj_objId
     AND f.variant = :sVariant AND f.type_name = :typeName ORDER BY f.file_version DESC LIMIT 1'),
  (122, '', 'SELECT parent_uid AS relUids FROM relations WHERE kind = ''REPL'' AND parent_uid > :relUid AND parent_type = :replInward
     AND parent_spec = :productId || '':'' || :itemId || ''.'' || :sVariant || '';'' || :revision
     AND (:filterSuccess = '''' OR status = :filterSuccess) ORDER BY parent_uid'),
  (123, '', 'SELECT item_uid AS objUids, spec AS itemSpecs FROM ws_files WHERE wset_uid = :wsetUid AND item_uid IN (:uids)
     ORDER BY item_uid, file_version'),
  (132, 'GetSubDirsRecursive', 'SELECT s.dir_uid AS dirUids, s.path AS dirPathes FROM dirs r JOIN dirs s ON s.wset_uid = r.wset_uid
     AND (s.path LIKE r.path || ''/%'' OR (:includeRoot = 1 AND s.dir_uid = r.dir_uid)) WHERE r.dir_uid = :dirUid
     AND r.wset_uid = :containerUid AND :containerType >= 0 ORDER BY s.path'),
  (135, '', 'SELECT DISTINCT f.item_uid AS objUids FROM ws_files f JOIN dirs d ON d.dir_uid = f.dir_uid JOIN dirs r ON r.dir_uid = :dirUid
     WHERE f.wset_uid = :wsetUid AND :isBaseline = 0 AND (d.path = r.path OR d.path LIKE r.path || ''/%'') ORDER BY 1'),
  (136, 'QueryItemParentDir', 'SELECT DISTINCT d.dir_uid AS dirUids, d.path AS dirPathes FROM ws_files f JOIN dirs d ON d.dir_uid = f.dir_uid
     WHERE f.item_uid = :uid AND f.wset_uid = :wsetUid'),
  (136, 'QueryDirParentDir', 'SELECT p.dir_uid AS dirUids, p.path AS dirPathes FROM dirs d JOIN dirs p ON p.dir_uid = d.parent_uid
     WHERE d.dir_uid = :uid AND d.wset_uid = :wsetUid'),
  (136, 'GetChDocParentLC', 'SELECT lifecycle AS lifeCycleId FROM change_requests WHERE uid = :chDocUid'),
  (136, 'GetParentLC', 'SELECT lifecycle AS lifeCycleId FROM object_types WHERE product = :productName AND type_name = :typeName
     AND scope = :scope'),
  (136, 'QueryUploadProjectFromRule', 'SELECT proj_spec AS uploadProjectFromRule FROM upload_projects WHERE spec_uid = :specUid'),
  (136, 'QueryBaselineParentWorkset', 'SELECT parent_uid AS parentUids, rel_type AS relTypesInt, rel_name AS relTypesStr FROM relations
     WHERE kind = ''BASELINE_WORKSET'' AND child_uid = :baselineUid AND (:filterMask = 0 OR BITAND(rel_type, CAST(:filterMask AS INT)) <> 0)
     ORDER BY parent_uid'),
  (136, 'QueryBaselineParentBaseline', 'SELECT parent_uid AS parentUids, rel_type AS relTypesInt, rel_name AS relTypesStr FROM relations
     WHERE kind = ''BASELINE_BASELINE'' AND child_uid = :baselineUid AND (:filterMask = 0 OR BITAND(rel_type, CAST(:filterMask AS INT)) <> 0)
     ORDER BY parent_uid'),
  (136, 'QueryItemParentPart', 'SELECT parent_uid AS partUids, rel_type AS relTypesInt, parent_spec AS partSpecs FROM relations
     WHERE kind = ''ITEM_PART'' AND child_uid = :itemUid AND (:filterMask = 0 OR BITAND(rel_type, CAST(:filterMask AS INT)) <> 0) ORDER BY parent_uid'),
  (136, 'QueryPartParentPart', 'SELECT parent_uid AS partUids, rel_type AS relTypeUids, parent_spec AS partSpecs, rel_name AS relTypesStr
     FROM relations WHERE kind = ''PART_PART'' AND child_uid = :partUid AND (:filterMask = 0 OR BITAND(rel_type, CAST(:filterMask AS INT)) <> 0)
     AND (:status = '''' OR status = :status) ORDER BY parent_uid'),
  (136, 'QueryParentPathesForParts', 'SELECT parent_uid AS parentUid FROM relations WHERE kind = ''REQUEST_PART'' AND child_uid = :requestUid'),
  (153, 'GetPartsRecursive', 'SELECT p.uid AS partUids, COALESCE(r.parent_uid, 0) AS parentPartUids,
     p.product || '':'' || p.id || ''.'' || p.variant AS partSpecs FROM parts p LEFT JOIN relations r ON r.kind = ''PART_PART''
     AND r.child_uid = p.uid WHERE p.product = :productName ORDER BY p.uid'),
  (164, '', 'SELECT rel_type AS relTypes, rel_name AS relNames FROM relations WHERE kind = ''OBJECT'' AND parent_uid = :parentUid
     AND child_uid = :childUid AND wset_uid = :wsetUid AND parent_type = :parentObjectType AND child_type = :childObjectType
     ORDER BY rel_type'),
  (173, 'QueryAttrsUploadProject', 'SELECT spec_uid AS specUid, description AS description, env_spec AS uploadEnvSpec FROM upload_projects
     WHERE product = :productName AND id = :id AND extension = :extension AND attr_id IN (:attrIds)'),
  (173, 'QueryUploadProjectSpec', 'SELECT proj_spec AS uploadProjSpec FROM upload_projects WHERE (id = :projId OR :getAllRuleSets = 1)
     AND extension = :extension AND proj_spec LIKE :filterSpec ORDER BY proj_spec'),
  (173, 'QueryUploadProjectSpecWithProduct', 'SELECT proj_spec AS uploadProjSpec FROM upload_projects WHERE product = :productName
     AND extension = :extension ORDER BY proj_spec'),
  (174, '', 'SELECT dir_uid AS dirUids, name AS dirNames FROM dirs WHERE wset_uid = :wsetUid ORDER BY path'),
  (175, '', 'SELECT dir_uid AS dirUid FROM dirs WHERE wset_uid = :wsetUid AND path = :dirName'),
  (176, '', 'UPDATE ws_files SET status = :sStatus, stage = '''' WHERE lifecycle = :lifecycle'),
  (177, '', 'UPDATE ws_files SET stage = :sStageID WHERE stage = '''''),
  (178, '', 'SELECT permitted AS changePermitted FROM lc_transitions WHERE lifecycle = :lifecycle AND status = :sStatus
     AND stage_uid = :stageUid'),
  (179, 'UpdateStageWsFiles', 'UPDATE ws_files SET stage = :newStage WHERE stage = :oldStage'),
  (179, 'UpdateStageWsHistory', 'UPDATE history SET stage = :newStage WHERE stage = :oldStage'),
  (179, 'StageUsedByWsFiles', 'SELECT COUNT(*) AS used FROM ws_files WHERE stage = :stage'),
  (179, 'StageUsedByWsHistory', 'SELECT COUNT(*) AS used FROM history WHERE stage = :stage'),
  (180, '', 'SELECT state AS states FROM baseline_items WHERE baseline_uid = :baselineUid ORDER BY item_uid'),
  (182, '', 'SELECT uid AS uid, spec_uid AS specUid, prev_uid AS prevUid, action_no AS actionNo, hist_uid AS histUid,
     obj_class AS objClass, datetime AS datetime, type AS type, remark AS remark, state AS state, username AS username,
     revision AS revision FROM history WHERE wset_uid = :wsetUid ORDER BY uid'),
  (183, '', 'SELECT prev_uid AS prevUid, type_no AS iType, type AS sType FROM history WHERE uid = :uid AND obj_class = :objType');
