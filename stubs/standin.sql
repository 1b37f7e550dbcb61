-- Data of the stand-in server (stubs/), for tests and tries only; not part of the dmnet library.
CREATE TABLE users (name VARCHAR(64) PRIMARY KEY, password VARCHAR(64) NOT NULL, full_name VARCHAR(128));
INSERT INTO users VALUES ('dmsys', 'dmsys', 'System Administrator'), ('alice', 'alicepw', 'Alice Able'), ('bob', 'bobpw', 'Bob Baker');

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
