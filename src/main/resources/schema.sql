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

-- Reciprocal account report (ReciprocalAcctQueryRpt).
-- Books: one per org and book type, with its account table, period type, base currency and the
-- period the book starts in.
CREATE TABLE gl_accountbook (
    fid BIGINT PRIMARY KEY,
    forgid BIGINT NOT NULL COMMENT 'ref:bos_org',
    fbooktypeid BIGINT NOT NULL COMMENT 'ref:bd_accountbookstype',
    faccounttableid BIGINT NOT NULL COMMENT 'ref:bd_accounttable',
    fperiodtypeid BIGINT NOT NULL COMMENT 'ref:bd_periodtype',
    fisendinit BOOLEAN DEFAULT TRUE NOT NULL,
    fbasecurrencyid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bd_currency',
    fstartperiodid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bd_period',
    fisdefault BOOLEAN DEFAULT FALSE NOT NULL
);

-- Account-table switches of a book: from fperiodid on it uses faccounttableid; each reciprocal
-- record then gets a new version in the new table, and the old one's funeffectivedate is set.
CREATE TABLE gl_accountref (
    fid BIGINT PRIMARY KEY,
    forgid BIGINT NOT NULL COMMENT 'ref:bos_org',
    fbooktypeid BIGINT NOT NULL COMMENT 'ref:bd_accountbookstype',
    faccounttableid BIGINT NOT NULL COMMENT 'ref:bd_accounttable',
    fperiodid BIGINT NOT NULL COMMENT 'ref:bd_period'
);

CREATE TABLE bd_vouchertype (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200)
);

-- Vouchers: fbillstatus 'A' saved, 'B' submitted, 'C' audited; fsourcetype '1' = made by P&L
-- carry-over. Entries: fentrydc '1' debit, '-1' credit; comassist1/2: common assist values.
CREATE TABLE gl_voucher (
    fid BIGINT PRIMARY KEY,
    fbillno VARCHAR(50) NOT NULL,
    fvouchertypeid BIGINT NOT NULL COMMENT 'ref:bd_vouchertype',
    forgid BIGINT NOT NULL COMMENT 'ref:bos_org',
    fperiodid BIGINT NOT NULL COMMENT 'ref:bd_period',
    fbizdate DATE NOT NULL,
    fbooktypeid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bd_accountbookstype',
    fbookeddate DATE,
    fbillstatus VARCHAR(2) DEFAULT 'C' NOT NULL,
    fsourcetype VARCHAR(2) DEFAULT '0' NOT NULL
);

CREATE TABLE gl_voucher_entries (
    fentryid BIGINT PRIMARY KEY,
    fid BIGINT NOT NULL,
    fseq INT DEFAULT 1 NOT NULL,
    faccountid BIGINT NOT NULL COMMENT 'ref:bd_accountview',
    fedescription VARCHAR(500),
    fbusinessnum VARCHAR(100),
    fassgrpid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:gl_assist_bd',
    fcurrencyid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bd_currency',
    fmeasureunitid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bd_measureunits',
    fdebitlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fcreditlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fdebitori DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fcreditori DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fdebitqty DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fcreditqty DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fcomassist1id BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_assistantdata_detail',
    fcomassist2id BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_assistantdata_detail',
    fentrydc VARCHAR(2) DEFAULT '1' NOT NULL
);
COMMENT ON TABLE gl_voucher_entries IS 'entry:gl_voucher.entries';

-- Reciprocal records: one per voucher entry on a reciprocal account (fvoucherid 0 = an opening
-- record), with the amount (foreign, local) and the part not yet written off (amountbal...).
-- faccountid holds the account's master id. Versions of a record share fmasterid (the first
-- version's fid); the open version has funeffectivedate 2999-12-31. fstatus '2' marks records
-- that the filter's uncheckvoucher leaves out.
CREATE TABLE gl_acccurrent (
    fid BIGINT PRIMARY KEY,
    fmasterid BIGINT NOT NULL,
    forgid BIGINT NOT NULL COMMENT 'ref:bos_org',
    fbooktypeid BIGINT NOT NULL COMMENT 'ref:bd_accountbookstype',
    faccounttableid BIGINT NOT NULL COMMENT 'ref:bd_accounttable',
    fperiodid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bd_period',
    faccountid BIGINT NOT NULL COMMENT 'ref:bd_accountview',
    fassgrpid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:gl_assist_bd',
    fcurrencyid BIGINT NOT NULL COMMENT 'ref:bd_currency',
    flocalcurrencyid BIGINT NOT NULL COMMENT 'ref:bd_currency',
    fvoucherid BIGINT DEFAULT 0 NOT NULL,
    fvoucherentry BIGINT DEFAULT 0 NOT NULL,
    fbizdate DATE,
    fbookeddate DATE,
    fexpiredate DATE,
    fdescription VARCHAR(500),
    fbiznum VARCHAR(100),
    famountfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    famountbalfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    famount DECIMAL(23,10) DEFAULT 0 NOT NULL,
    famountbal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fstatus VARCHAR(2) DEFAULT '1' NOT NULL,
    funeffectivedate DATE DEFAULT DATE '2999-12-31' NOT NULL
);

-- Account balance report (AccBalanceQueryRptNew).

-- Balances: one row per org, book type, account table, account (master id), assist group,
-- currency, measure unit and period; valid from fperiodid until fendperiod (exclusive: the
-- period of the key's next row; 99999999 while open). Amounts are debit-positive; the year
-- amounts run from the year's start to the row's period. local = book currency, for = the row's
-- currency, qty = quantity. comassist1/2: common assist values.
CREATE TABLE gl_acctbalance (
    fid BIGINT PRIMARY KEY,
    forgid BIGINT NOT NULL COMMENT 'ref:bos_org',
    fbooktypeid BIGINT NOT NULL COMMENT 'ref:bd_accountbookstype',
    faccounttableid BIGINT NOT NULL COMMENT 'ref:bd_accounttable',
    faccountid BIGINT NOT NULL COMMENT 'ref:bd_accountview',
    fassgrpid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:gl_assist_bd',
    fcurrencyid BIGINT NOT NULL COMMENT 'ref:bd_currency',
    fmeasureunitid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bd_measureunits',
    fcomassist1id BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_assistantdata_detail',
    fcomassist2id BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_assistantdata_detail',
    fperiodid BIGINT NOT NULL COMMENT 'ref:bd_period',
    fendperiod BIGINT DEFAULT 99999999 NOT NULL,
    fbeginlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fdebitlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fcreditlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyeardebitlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyearcreditlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fendlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fbeginfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fdebitfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fcreditfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyeardebitfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyearcreditfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fendfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fbeginqty DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fdebitqty DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fcreditqty DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyeardebitqty DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyearcreditqty DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fendqty DECIMAL(23,10) DEFAULT 0 NOT NULL
);

-- Balance logs: movements of a period not yet merged into gl_acctbalance.
CREATE TABLE gl_balancelog (
    fid BIGINT PRIMARY KEY,
    forgid BIGINT NOT NULL COMMENT 'ref:bos_org',
    fbooktypeid BIGINT NOT NULL COMMENT 'ref:bd_accountbookstype',
    faccounttableid BIGINT NOT NULL COMMENT 'ref:bd_accounttable',
    faccountid BIGINT NOT NULL COMMENT 'ref:bd_accountview',
    fassgrpid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:gl_assist_bd',
    fcurrencyid BIGINT NOT NULL COMMENT 'ref:bd_currency',
    fmeasureunitid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bd_measureunits',
    fcomassist1id BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_assistantdata_detail',
    fcomassist2id BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_assistantdata_detail',
    fperiodid BIGINT NOT NULL COMMENT 'ref:bd_period',
    fdebitlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fcreditlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fdebitfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fcreditfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fdebitqty DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fcreditqty DECIMAL(23,10) DEFAULT 0 NOT NULL
);

-- Opening balances entered when a book starts: this year's debit and credit before the start,
-- and the parts of them that P&L carry-over made (yearprofit...).
CREATE TABLE gl_initbalance (
    fid BIGINT PRIMARY KEY,
    forgid BIGINT NOT NULL COMMENT 'ref:bos_org',
    fbooktypeid BIGINT NOT NULL COMMENT 'ref:bd_accountbookstype',
    faccounttableid BIGINT NOT NULL COMMENT 'ref:bd_accounttable',
    faccountid BIGINT NOT NULL COMMENT 'ref:bd_accountview',
    fassgrpid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:gl_assist_bd',
    fcurrencyid BIGINT NOT NULL COMMENT 'ref:bd_currency',
    fmeasureunitid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bd_measureunits',
    fcomassist1id BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_assistantdata_detail',
    fcomassist2id BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_assistantdata_detail',
    fyeardebitlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyearcreditlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyearprofitdebitlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyearprofitcreditlocal DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyeardebitfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyearcreditfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyearprofitdebitfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyearprofitcreditfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyeardebitqty DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyearcreditqty DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyearprofitdebitqty DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fyearprofitcreditqty DECIMAL(23,10) DEFAULT 0 NOT NULL
);

-- P&L carry-over programs: the org's profit account (this year's profit) the P&L is carried to.
CREATE TABLE gl_transplprogram (
    fid BIGINT PRIMARY KEY,
    fbillno VARCHAR(50) NOT NULL,
    forgid BIGINT NOT NULL COMMENT 'ref:bos_org',
    fyearprofitacctid BIGINT NOT NULL COMMENT 'ref:bd_accountview'
);

-- Assist subledger report (AuxSubLedgerQueryRpt).
-- Custom columns set up for a report (frptentity = the report's entity, e.g. t_rpt_aux_subledger).
CREATE TABLE gl_rptfieldsetting (
    fid BIGINT PRIMARY KEY,
    frptentity VARCHAR(100) NOT NULL,
    ffieldkey VARCHAR(100) NOT NULL,
    fname VARCHAR(200),
    ffieldtype VARCHAR(50) DEFAULT 'text' NOT NULL
);

-- Reciprocal write-off log report (ReciprocalLogQueryRpt).
CREATE TABLE bos_user (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50) NOT NULL,
    fname VARCHAR(200)
);
-- Write-off logs: one row per write-off between a buyer record (fbuyerentryid) and the record
-- that wrote it off (fwriteoffentryid), both gl_acccurrent ids kept as plain values (the report
-- adds the references itself); the amount written off (foreign, local); faccountid holds the
-- account's master id.
CREATE TABLE gl_reciprocal_log (
    fid BIGINT PRIMARY KEY,
    forgid BIGINT NOT NULL COMMENT 'ref:bos_org',
    fbooktypeid BIGINT NOT NULL COMMENT 'ref:bd_accountbookstype',
    fperiodid BIGINT NOT NULL COMMENT 'ref:bd_period',
    faccountid BIGINT NOT NULL COMMENT 'ref:bd_accountview',
    fassgrpid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:gl_assist_bd',
    fcurrencyid BIGINT NOT NULL COMMENT 'ref:bd_currency',
    flocalcurrencyid BIGINT NOT NULL COMMENT 'ref:bd_currency',
    famountfor DECIMAL(23,10) DEFAULT 0 NOT NULL,
    famount DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fwriteoffdate DATE,
    fwriteofftype VARCHAR(2) DEFAULT '1' NOT NULL,
    fwriterid BIGINT DEFAULT 0 NOT NULL COMMENT 'ref:bos_user',
    fbuyerentryid BIGINT NOT NULL,
    fwriteoffentryid BIGINT NOT NULL
);

-- Subsidiary ledger opening rows (SubsidiaryBalanceDS): gl_acctbalance as the balance
-- service (kd.fi.bd) names it; the org's default book.
CREATE VIEW gl_balance AS SELECT * FROM gl_acctbalance;
COMMENT ON COLUMN gl_balance.forgid IS 'ref:bos_org';
COMMENT ON COLUMN gl_balance.fbooktypeid IS 'ref:bd_accountbookstype';
COMMENT ON COLUMN gl_balance.faccounttableid IS 'ref:bd_accounttable';
COMMENT ON COLUMN gl_balance.faccountid IS 'ref:bd_accountview';
COMMENT ON COLUMN gl_balance.fassgrpid IS 'ref:gl_assist_bd';
COMMENT ON COLUMN gl_balance.fcurrencyid IS 'ref:bd_currency';
COMMENT ON COLUMN gl_balance.fmeasureunitid IS 'ref:bd_measureunits';
COMMENT ON COLUMN gl_balance.fcomassist1id IS 'ref:bos_assistantdata_detail';
COMMENT ON COLUMN gl_balance.fcomassist2id IS 'ref:bos_assistantdata_detail';
COMMENT ON COLUMN gl_balance.fperiodid IS 'ref:bd_period';
