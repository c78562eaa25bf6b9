-- The entities the code queries, as tables of the embedded H2 database behind the platform
-- stand-in (stubs/). kd.bos.db.DB.init runs this file, then the data files; the entity metadata
-- (kd.bos.entity.EntityMetadataCache) is read back from INFORMATION_SCHEMA with these rules:
--
-- * Table name = entity number (bd_accountview). Column f<x> = property <x> (flongnumber ->
--   longnumber); fid = primary key "id". A table without fid takes its first column as "id"
--   (that column keeps its own name as well). An entity with fnumber is base data.
-- * Reference (base data) property <x> = column f<x>id with COMMENT 'ref:<entity>', holding the
--   referenced row's id; 0 (or NULL) = none. So org.number joins bos_org on bos_org.fid =
--   forgid, while org and org.id read forgid itself. A BIGINT column without the comment is a
--   plain value (fmasterid -> masterid).
-- * Entry <e> of entity <p>: a table of its own with COMMENT ON TABLE ... IS 'entry:<p>.<e>';
--   fentryid = the entry's "id", fid = the parent's id (not a property), fseq = "seq".
--   E.g. a voucher's entries: table gl_voucher_entries, 'entry:gl_voucher.entries', so
--   entries.account.number reads gl_voucher_entries.faccountid -> bd_accountview.
-- * Assist dimensions (flex fields): an assist group id (column fassgrpid COMMENT
--   'ref:gl_assist_bd', property assgrp) stands for the gl_assist_bd rows with that fhg, one row
--   per dimension: fpropertyid = the dimension's flex field (bd_asstacttype.fflexfield),
--   fassval = the value's id in the dimension's value source entity (bd_asstacttype.valuesource,
--   e.g. bos_assistantdata_detail). 0 = no assist group. Join one dimension with
--   "left join gl_assist_bd a on a.fhg = <table>.fassgrpid and a.fpropertyid = 'f0001'".
-- * Kinds of values: ids BIGINT; dates DATE (no time of day); amounts DECIMAL(23,10); flags
--   BOOLEAN; codes VARCHAR. Period ids rise with time: year * 1000 + period number (2024001),
--   as GLUtil.TYPE_PERIOD_L says.
--   Long numbers: org numbers from the view root with '!' between levels (01!0101), account
--   numbers with '_' between levels (1001_01). Levels start at 1.

-- Organisations and the org view tree.
CREATE TABLE bos_org (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200)
);

CREATE TABLE bos_org_viewschema (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200)
);

-- One row per org in a view: its parent in that view, long number, level, leaf flag.
CREATE TABLE bos_org_structure (
    fid BIGINT PRIMARY KEY,
    fviewid BIGINT NOT NULL COMMENT 'ref:bos_org_viewschema',
    forgid BIGINT NOT NULL COMMENT 'ref:bos_org',
    fparentid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_org',
    flongnumber VARCHAR(500) NOT NULL,
    flevel INT DEFAULT 1 NOT NULL,
    fisleaf BOOLEAN DEFAULT TRUE NOT NULL
);

-- Periods.
CREATE TABLE bd_periodtype (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200)
);

CREATE TABLE bd_period (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200),
    fperiodyear INT NOT NULL,
    fperiodnumber INT NOT NULL,
    fbegindate DATE NOT NULL,
    fenddate DATE NOT NULL,
    fperiodtypeid BIGINT NOT NULL COMMENT 'ref:bd_periodtype',
    fisadjustperiod BOOLEAN DEFAULT FALSE NOT NULL
);

-- Simple base data.
CREATE TABLE bd_accounttable (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200)
);

CREATE TABLE bd_currency (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200)
);

CREATE TABLE bd_accountbookstype (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200)
);

CREATE TABLE bd_measureunits (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200)
);

-- Accounts. All versions of one account share fmasterid (the first version's fid); a version
-- is valid from fstartdate to fenddate (2999-12-31 while open). fdc: '1' debit, '-1' credit.
-- fpltype: '0' = not a profit-and-loss account. fuseorgid: the org that uses the row.
CREATE TABLE bd_accountview (
    fid BIGINT PRIMARY KEY,
    fmasterid BIGINT NOT NULL,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200),
    ffullname VARCHAR(500),
    flongnumber VARCHAR(500) NOT NULL,
    flevel INT DEFAULT 1 NOT NULL,
    fisleaf BOOLEAN DEFAULT TRUE NOT NULL,
    fparentid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bd_accountview',
    fdc VARCHAR(2) DEFAULT '1' NOT NULL,
    fisassist BOOLEAN DEFAULT FALSE NOT NULL,
    fisqty BOOLEAN DEFAULT FALSE NOT NULL,
    fpltype VARCHAR(2) DEFAULT '0' NOT NULL,
    faccounttableid BIGINT NOT NULL COMMENT 'ref:bd_accounttable',
    fcreateorgid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_org',
    fuseorgid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_org',
    fstartdate DATE DEFAULT DATE '1900-01-01' NOT NULL,
    fenddate DATE DEFAULT DATE '2999-12-31' NOT NULL
);

-- The assist dimensions an account carries (entry bd_accountview.checkitementry).
CREATE TABLE T_BD_AccountAsstActItem (
    fentryid BIGINT PRIMARY KEY,
    fid BIGINT NOT NULL,
    fseq INT DEFAULT 1 NOT NULL,
    fasstactitemid BIGINT NOT NULL COMMENT 'ref:bd_asstacttype'
);
COMMENT ON TABLE T_BD_AccountAsstActItem IS 'entry:bd_accountview.checkitementry';

-- Entities by number (fid = the entity number), for the value source of assist types.
CREATE TABLE bos_entityobject (
    fid VARCHAR(100) PRIMARY KEY,
    fnumber VARCHAR(100) NOT NULL,
    fname VARCHAR(200)
);

-- Assistant data: generic assist values in groups.
CREATE TABLE bos_assistantdatagroup (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200)
);

CREATE TABLE bos_assistantdata_detail (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200),
    fgroupid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_assistantdatagroup'
);

-- Assist types (dimensions): fflexfield names the dimension in gl_assist_bd.fpropertyid;
-- fvaluetype: '1' base data, '2' assistant data (values in bos_assistantdata_detail of group
-- fassistanttypeid), '3' text; fvaluesourceid: the entity holding the values.
CREATE TABLE bd_asstacttype (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200),
    fflexfield VARCHAR(50) NOT NULL,
    fvaluetype VARCHAR(2) DEFAULT '1' NOT NULL,
    fvaluesourceid VARCHAR(100) COMMENT 'ref:bos_entityobject',
    fassistanttypeid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_assistantdatagroup'
);

-- Assist groups: one row per group (fhg) and dimension.
CREATE TABLE gl_assist_bd (
    fhg BIGINT NOT NULL,
    fpropertyid VARCHAR(50) NOT NULL,
    fassval BIGINT NOT NULL,
    PRIMARY KEY (fhg, fpropertyid)
);
