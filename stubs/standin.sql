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
