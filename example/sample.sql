-- A small sample ledger: one company, Jan-Mar 2024, receivables and payables with customers
-- and suppliers as assist values, three vouchers and their reciprocal records.
INSERT INTO bos_org (fid, fnumber, fname) VALUES (1, '01', 'Sample Co.');
INSERT INTO bd_periodtype (fid, fnumber, fname) VALUES (1, 'std', 'Calendar months');
INSERT INTO bd_period (fid, fnumber, fname, fperiodyear, fperiodnumber, fbegindate, fenddate, fperiodtypeid) VALUES
  (2024001, '2024.01', '2024.01', 2024, 1, DATE '2024-01-01', DATE '2024-01-31', 1),
  (2024002, '2024.02', '2024.02', 2024, 2, DATE '2024-02-01', DATE '2024-02-29', 1),
  (2024003, '2024.03', '2024.03', 2024, 3, DATE '2024-03-01', DATE '2024-03-31', 1);
INSERT INTO bd_accounttable (fid, fnumber, fname) VALUES (1, 'T01', 'Standard chart');
INSERT INTO bd_accountbookstype (fid, fnumber, fname) VALUES (1, 'main', 'Main book');
INSERT INTO bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Renminbi'), (2, 'USD', 'US dollar');
INSERT INTO gl_accountbook (fid, forgid, fbooktypeid, faccounttableid, fperiodtypeid) VALUES (1, 1, 1, 1, 1);
INSERT INTO bd_accountview (fid, fmasterid, fnumber, fname, ffullname, flongnumber, fdc, fisassist, faccounttableid, fcreateorgid, fuseorgid) VALUES
  (1001, 1001, '1001', 'Cash', 'Cash', '1001', '1', FALSE, 1, 1, 1),
  (1122, 1122, '1122', 'Receivables', 'Receivables', '1122', '1', TRUE, 1, 1, 1),
  (2202, 2202, '2202', 'Payables', 'Payables', '2202', '-1', TRUE, 1, 1, 1);
INSERT INTO bos_entityobject (fid, fnumber, fname) VALUES ('bos_assistantdata_detail', 'bos_assistantdata_detail', 'Assistant data');
INSERT INTO bos_assistantdatagroup (fid, fnumber, fname) VALUES (1, 'partner', 'Partners');
INSERT INTO bos_assistantdata_detail (fid, fnumber, fname, fgroupid) VALUES
  (501, 'C01', 'Acme', 1), (502, 'C02', 'Bolt', 1), (601, 'S01', 'Steel Ltd', 1);
INSERT INTO bd_asstacttype (fid, fnumber, fname, fflexfield, fvaluetype, fvaluesourceid, fassistanttypeid) VALUES
  (11, 'partner', 'Partner', 'f0001', '2', 'bos_assistantdata_detail', 1);
INSERT INTO T_BD_AccountAsstActItem (fentryid, fid, fasstactitemid) VALUES (1, 1122, 11), (2, 2202, 11);
INSERT INTO gl_assist_bd (fhg, fpropertyid, fassval) VALUES (1, 'f0001', 501), (2, 'f0001', 502), (3, 'f0001', 601);
INSERT INTO bd_vouchertype (fid, fnumber, fname) VALUES (1, 'JV', 'Journal');
INSERT INTO gl_voucher (fid, fbillno, fvouchertypeid, forgid, fperiodid, fbizdate, fbooktypeid) VALUES
  (1, 'JV-001', 1, 1, 2024001, DATE '2024-01-12', 1),
  (2, 'JV-002', 1, 1, 2024002, DATE '2024-02-08', 1),
  (3, 'JV-003', 1, 1, 2024003, DATE '2024-03-15', 1);
INSERT INTO gl_voucher_entries (fentryid, fid, fseq, faccountid, fedescription, fbusinessnum) VALUES
  (11, 1, 1, 1122, 'Sale to Acme', 'SO-1'), (12, 1, 2, 1001, 'Sale to Acme', 'SO-1'),
  (21, 2, 1, 1122, 'Receipt from Acme', 'RC-1'), (22, 2, 2, 1001, 'Receipt from Acme', 'RC-1'),
  (31, 3, 1, 2202, 'Purchase from Steel Ltd', 'PO-1'), (32, 3, 2, 1001, 'Purchase from Steel Ltd', 'PO-1');
-- Reciprocal records; the first is Bolt's opening record (no voucher).
INSERT INTO gl_acccurrent (fid, fmasterid, forgid, fbooktypeid, faccounttableid, fperiodid, faccountid, fassgrpid,
    fcurrencyid, flocalcurrencyid, fvoucherid, fvoucherentry, fbizdate, fbookeddate, fexpiredate, fdescription, fbiznum,
    famountfor, famountbalfor, famount, famountbal) VALUES
  (1, 1, 1, 1, 1, 2024001, 1122, 2, 1, 1, 0, 0, DATE '2023-12-20', DATE '2023-12-20', DATE '2024-01-20', 'Opening Bolt', 'SO-0', 800, 800, 800, 800),
  (2, 2, 1, 1, 1, 2024001, 1122, 1, 1, 1, 1, 11, DATE '2024-01-12', DATE '2024-01-12', DATE '2024-02-12', 'Sale to Acme', 'SO-1', 1200, 500, 1200, 500),
  (3, 3, 1, 1, 1, 2024002, 1122, 1, 1, 1, 2, 21, DATE '2024-02-08', DATE '2024-02-08', NULL, 'Receipt from Acme', 'RC-1', -700, 0, -700, 0),
  (4, 4, 1, 1, 1, 2024003, 2202, 3, 2, 1, 3, 31, DATE '2024-03-15', DATE '2024-03-15', DATE '2024-04-15', 'Purchase from Steel Ltd', 'PO-1', -100, -100, -720, -720);
-- Assist subledger: the main book's vouchers with partners (booked, with amounts) and
-- their balances. Openings: Acme 1000 and Bolt 800 receivable, Steel Ltd 500 payable; a USD
-- purchase from Steel Ltd and a receivable without a partner (the empty assist value) in March.
UPDATE gl_accountbook SET fbasecurrencyid = 1 WHERE fid = 1 AND fbasecurrencyid = 0;
INSERT INTO gl_voucher (fid, fbillno, fvouchertypeid, forgid, fperiodid, fbizdate, fbooktypeid, fbookeddate) VALUES
  (101, 'AUX-001', 1, 1, 2024001, DATE '2024-01-10', 1, DATE '2024-01-10'),
  (102, 'AUX-002', 1, 1, 2024002, DATE '2024-02-05', 1, DATE '2024-02-05'),
  (103, 'AUX-003', 1, 1, 2024002, DATE '2024-02-20', 1, DATE '2024-02-20'),
  (104, 'AUX-004', 1, 1, 2024003, DATE '2024-03-12', 1, DATE '2024-03-12'),
  (105, 'AUX-005', 1, 1, 2024003, DATE '2024-03-20', 1, DATE '2024-03-20');
INSERT INTO gl_voucher_entries (fentryid, fid, fseq, faccountid, fedescription, fassgrpid, fcurrencyid, fdebitlocal, fcreditlocal, fdebitori, fcreditori) VALUES
  (1011, 101, 1, 1122, 'Sale to Acme', 1, 1, 300, 0, 300, 0), (1012, 101, 2, 1001, 'Sale to Acme', 0, 1, 0, 300, 0, 300),
  (1021, 102, 1, 1001, 'Receipt from Acme', 0, 1, 500, 0, 500, 0), (1022, 102, 2, 1122, 'Receipt from Acme', 1, 1, 0, 500, 0, 500),
  (1031, 103, 1, 1122, 'Sale to Bolt', 2, 1, 200, 0, 200, 0), (1032, 103, 2, 1001, 'Sale to Bolt', 0, 1, 0, 200, 0, 200),
  (1041, 104, 1, 1001, 'Purchase from Steel Ltd', 0, 1, 720, 0, 720, 0), (1042, 104, 2, 2202, 'Purchase from Steel Ltd', 3, 2, 0, 720, 0, 100),
  (1051, 105, 1, 1122, 'Sundry sale', 0, 1, 50, 0, 50, 0), (1052, 105, 2, 1001, 'Sundry sale', 0, 1, 0, 50, 0, 50);
INSERT INTO gl_acctbalance (fid, forgid, fbooktypeid, faccounttableid, faccountid, fassgrpid, fcurrencyid, fperiodid, fendperiod,
    fbeginlocal, fdebitlocal, fcreditlocal, fyeardebitlocal, fyearcreditlocal, fendlocal,
    fbeginfor, fdebitfor, fcreditfor, fyeardebitfor, fyearcreditfor, fendfor) VALUES
  (601, 1, 1, 1, 1122, 1, 1, 2024001, 2024002, 1000, 300, 0, 300, 0, 1300, 1000, 300, 0, 300, 0, 1300),
  (602, 1, 1, 1, 1122, 1, 1, 2024002, 99999999, 1300, 0, 500, 300, 500, 800, 1300, 0, 500, 300, 500, 800),
  (603, 1, 1, 1, 1122, 2, 1, 2024001, 2024002, 800, 0, 0, 0, 0, 800, 800, 0, 0, 0, 0, 800),
  (604, 1, 1, 1, 1122, 2, 1, 2024002, 99999999, 800, 200, 0, 200, 0, 1000, 800, 200, 0, 200, 0, 1000),
  (605, 1, 1, 1, 2202, 3, 1, 2024001, 99999999, -500, 0, 0, 0, 0, -500, -500, 0, 0, 0, 0, -500),
  (606, 1, 1, 1, 2202, 3, 2, 2024003, 99999999, 0, 0, 720, 0, 720, -720, 0, 0, 100, 0, 100, -100),
  (607, 1, 1, 1, 1122, 0, 1, 2024003, 99999999, 0, 50, 0, 50, 0, 50, 0, 50, 0, 50, 0, 50);
-- Account balance report: a second org (02) under org 01 in the accounting org view,
-- bank accounts on two levels, P&L accounts with a carry-over program and its voucher, the
-- second org's balances and a balance log not yet merged into them.
UPDATE gl_accountbook SET fstartperiodid = 2024001 WHERE fid = 1 AND fstartperiodid = 0;
INSERT INTO bos_org (fid, fnumber, fname) VALUES (2, '02', 'Sample Branch');
INSERT INTO bos_org_viewschema (fid, fnumber, fname) VALUES (1, 'acc', 'Accounting view');
INSERT INTO bos_org_structure (fid, fviewid, forgid, fparentid, flongnumber, flevel, fisleaf) VALUES
  (1, 1, 1, 0, '01', 1, FALSE), (2, 1, 2, 1, '01!02', 2, TRUE);
INSERT INTO gl_accountbook (fid, forgid, fbooktypeid, faccounttableid, fperiodtypeid, fisendinit, fbasecurrencyid, fstartperiodid) VALUES
  (2, 2, 1, 1, 1, TRUE, 1, 2024001);
INSERT INTO bd_accountview (fid, fmasterid, fnumber, fname, flongnumber, flevel, fisleaf, fparentid, fdc, fpltype, faccounttableid, fcreateorgid, fuseorgid) VALUES
  (1002, 1002, '1002', 'Bank', '1002', 1, FALSE, 0, '1', '0', 1, 1, 1),
  (100201, 100201, '1002.01', 'Bank - current', '1002_01', 2, TRUE, 1002, '1', '0', 1, 1, 1),
  (100202, 100202, '1002.02', 'Bank - deposit', '1002_02', 2, TRUE, 1002, '1', '0', 1, 1, 1),
  (4103, 4103, '4103', 'Profit of the year', '4103', 1, TRUE, 0, '-1', '0', 1, 1, 1),
  (6001, 6001, '6001', 'Revenue', '6001', 1, TRUE, 0, '-1', '1', 1, 1, 1);
INSERT INTO gl_acctbalance (fid, forgid, fbooktypeid, faccounttableid, faccountid, fassgrpid, fcurrencyid, fperiodid, fendperiod,
    fbeginlocal, fdebitlocal, fcreditlocal, fyeardebitlocal, fyearcreditlocal, fendlocal) VALUES
  (701, 2, 1, 1, 1001, 0, 1, 2024002, 99999999, 100, 40, 10, 40, 10, 130),
  (702, 2, 1, 1, 100201, 0, 1, 2024001, 99999999, 0, 500, 0, 500, 0, 500),
  (703, 1, 1, 1, 6001, 0, 1, 2024003, 99999999, -300, 400, 100, 400, 400, 0),
  (704, 1, 1, 1, 4103, 0, 1, 2024003, 99999999, 0, 0, 400, 0, 400, -400);
INSERT INTO gl_balancelog (fid, forgid, fbooktypeid, faccounttableid, faccountid, fcurrencyid, fperiodid, fdebitlocal, fcreditlocal) VALUES
  (711, 2, 1, 1, 1001, 1, 2024003, 5, 0);
INSERT INTO gl_initbalance (fid, forgid, fbooktypeid, faccounttableid, faccountid, fcurrencyid, fyeardebitlocal, fyearprofitdebitlocal, fyearprofitcreditlocal) VALUES
  (721, 1, 1, 1, 6001, 1, 20, 20, 0), (722, 1, 1, 1, 4103, 1, 0, 0, 20);
INSERT INTO gl_transplprogram (fid, fbillno, forgid, fyearprofitacctid) VALUES (731, 'PL-01', 1, 4103);
INSERT INTO gl_voucher (fid, fbillno, fvouchertypeid, forgid, fperiodid, fbizdate, fbooktypeid, fsourcetype) VALUES
  (741, 'PL-001', 1, 1, 2024003, DATE '2024-03-31', 1, '1');
INSERT INTO gl_voucher_entries (fentryid, fid, fseq, faccountid, fedescription, fcurrencyid, fdebitlocal, fcreditlocal) VALUES
  (7411, 741, 1, 6001, 'Carry over revenue', 1, 400, 0), (7412, 741, 2, 4103, 'Carry over revenue', 1, 0, 400);
-- Reciprocal write-off log: Acme's receipt (record 3) wrote off 700 of the sale (record 2).
INSERT INTO bos_user (fid, fnumber, fname) VALUES (1, 'admin', 'Administrator');
INSERT INTO gl_reciprocal_log (fid, forgid, fbooktypeid, fperiodid, faccountid, fassgrpid, fcurrencyid, flocalcurrencyid,
    famountfor, famount, fwriteoffdate, fwriterid, fbuyerentryid, fwriteoffentryid) VALUES
  (1, 1, 1, 2024002, 1122, 1, 1, 1, 700, 700, DATE '2024-02-08', 1, 2, 3);
