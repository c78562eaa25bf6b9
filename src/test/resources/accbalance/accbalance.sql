-- Account balance report fixture: main org P (5001) with entity orgs A (5002) and B (5003) under
-- it in view 5010; year 2024, periods 1-3; local currency CNY (5041), foreign USD (5042).
INSERT INTO bos_org (fid, fnumber, fname) VALUES (5001, 'P', 'Group'), (5002, 'A', 'Org A'), (5003, 'B', 'Org B');
INSERT INTO bos_org_viewschema (fid, fnumber, fname) VALUES (5010, 'ACC', 'Accounting view');
INSERT INTO bos_org_structure (fid, fviewid, forgid, fparentid, flongnumber, flevel, fisleaf) VALUES
 (5011, 5010, 5001, 0, 'P', 1, FALSE), (5012, 5010, 5002, 5001, 'P!A', 2, TRUE), (5013, 5010, 5003, 5001, 'P!B', 2, TRUE);
INSERT INTO bd_periodtype (fid, fnumber, fname) VALUES (5020, 'M', 'Monthly');
INSERT INTO bd_period (fid, fnumber, fname, fperiodyear, fperiodnumber, fbegindate, fenddate, fperiodtypeid) VALUES
 (2024001, '2024001', '2024-1', 2024, 1, DATE '2024-01-01', DATE '2024-01-31', 5020),
 (2024002, '2024002', '2024-2', 2024, 2, DATE '2024-02-01', DATE '2024-02-29', 5020),
 (2024003, '2024003', '2024-3', 2024, 3, DATE '2024-03-01', DATE '2024-03-31', 5020);
INSERT INTO bd_accounttable (fid, fnumber, fname) VALUES (5030, 'T1', 'Chart');
INSERT INTO bd_currency (fid, fnumber, fname) VALUES (5041, 'CNY', 'Yuan'), (5042, 'USD', 'Dollar');
INSERT INTO bd_accountbookstype (fid, fnumber, fname) VALUES (5050, 'MAIN', 'Main book');
INSERT INTO bd_measureunits (fid, fnumber, fname) VALUES (5060, 'kg', 'Kilogram');
INSERT INTO gl_accountbook (fid, forgid, fbooktypeid, faccounttableid, fperiodtypeid, fisendinit, fbasecurrencyid, fstartperiodid) VALUES
 (5071, 5001, 5050, 5030, 5020, TRUE, 5041, 2024001), (5072, 5002, 5050, 5030, 5020, TRUE, 5041, 2024001),
 (5073, 5003, 5050, 5030, 5020, TRUE, 5041, 2024001);
INSERT INTO bd_accountview (fid, fmasterid, fnumber, fname, flongnumber, flevel, fisleaf, fparentid, fdc, fisassist, fpltype, faccounttableid, fcreateorgid, fuseorgid) VALUES
 (5101, 5101, '1001', 'Cash', '1001', 1, TRUE, 0, '1', FALSE, '0', 5030, 5001, 5001),
 (5102, 5102, '1002', 'Bank', '1002', 1, FALSE, 0, '1', FALSE, '0', 5030, 5001, 5001),
 (5103, 5103, '1002.01', 'Bank ICBC', '1002_01', 2, TRUE, 5102, '1', FALSE, '0', 5030, 5001, 5001),
 (5104, 5104, '1002.02', 'Bank CCB', '1002_02', 2, TRUE, 5102, '1', FALSE, '0', 5030, 5001, 5001),
 (5105, 5105, '1122', 'Receivable', '1122', 1, TRUE, 0, '1', TRUE, '0', 5030, 5001, 5001),
 (5110, 5110, '1403', 'Materials', '1403', 1, TRUE, 0, '1', FALSE, '0', 5030, 5001, 5001),
 (5106, 5106, '2202', 'Payable', '2202', 1, TRUE, 0, '-1', FALSE, '0', 5030, 5001, 5001),
 (5107, 5107, '4103', 'Profit', '4103', 1, TRUE, 0, '-1', FALSE, '0', 5030, 5001, 5001),
 (5108, 5108, '6001', 'Revenue', '6001', 1, TRUE, 0, '-1', FALSE, '1', 5030, 5001, 5001),
 (5109, 5109, '6601', 'Expense', '6601', 1, TRUE, 0, '1', FALSE, '1', 5030, 5001, 5001);
INSERT INTO gl_assist_bd (fhg, fpropertyid, fassval) VALUES (5301, 'f0001', 5401), (5302, 'f0001', 5402);
-- Balances: org, account, assist group, currency, unit, period, end period, then begin, debit,
-- credit, year debit, year credit, end (local; foreign and quantity where given).
INSERT INTO gl_acctbalance (fid, forgid, fbooktypeid, faccounttableid, faccountid, fassgrpid, fcurrencyid, fmeasureunitid, fperiodid, fendperiod,
 fbeginlocal, fdebitlocal, fcreditlocal, fyeardebitlocal, fyearcreditlocal, fendlocal) VALUES
 (5201, 5002, 5050, 5030, 5101, 0, 5041, 0, 2024001, 2024003, 100, 50, 20, 50, 20, 130),
 (5202, 5002, 5050, 5030, 5101, 0, 5041, 0, 2024003, 99999999, 130, 30, 10, 80, 30, 150),
 (5203, 5002, 5050, 5030, 5103, 0, 5041, 0, 2024002, 99999999, 500, 200, 100, 200, 100, 600),
 (5204, 5002, 5050, 5030, 5105, 5301, 5041, 0, 2024002, 99999999, 0, 300, 0, 300, 0, 300),
 (5205, 5002, 5050, 5030, 5105, 5302, 5041, 0, 2024002, 99999999, 50, 0, 50, 0, 50, 0),
 (5206, 5002, 5050, 5030, 5106, 0, 5041, 0, 2024003, 99999999, -400, 500, 0, 500, 0, 100),
 (5207, 5002, 5050, 5030, 5107, 0, 5041, 0, 2024003, 99999999, 0, 0, 700, 0, 700, -700),
 (5208, 5002, 5050, 5030, 5108, 0, 5041, 0, 2024003, 99999999, -1000, 1500, 500, 1500, 1500, 0),
 (5209, 5002, 5050, 5030, 5109, 0, 5041, 0, 2024003, 99999999, 600, 200, 800, 800, 800, 0),
 (5210, 5003, 5050, 5030, 5101, 0, 5041, 0, 2024002, 99999999, 10, 5, 0, 5, 0, 15);
INSERT INTO gl_acctbalance (fid, forgid, fbooktypeid, faccounttableid, faccountid, fassgrpid, fcurrencyid, fmeasureunitid, fperiodid, fendperiod,
 fbeginlocal, fdebitlocal, fyeardebitlocal, fendlocal, fbeginfor, fdebitfor, fyeardebitfor, fendfor, fbeginqty, fdebitqty, fyeardebitqty, fendqty) VALUES
 (5211, 5003, 5050, 5030, 5103, 0, 5042, 0, 2024003, 99999999, 700, 70, 70, 770, 100, 10, 10, 110, 0, 0, 0, 0),
 (5212, 5003, 5050, 5030, 5110, 0, 5041, 5060, 2024003, 99999999, 80, 20, 20, 100, 0, 0, 0, 0, 8, 2, 2, 10);
INSERT INTO gl_balancelog (fid, forgid, fbooktypeid, faccounttableid, faccountid, fcurrencyid, fperiodid, fdebitlocal, fcreditlocal) VALUES
 (5221, 5003, 5050, 5030, 5101, 5041, 2024003, 1, 0);
-- P&L: opening carry-over parts, the carry-over program and its voucher in period 3.
INSERT INTO gl_initbalance (fid, forgid, fbooktypeid, faccounttableid, faccountid, fcurrencyid, fyeardebitlocal, fyearprofitcreditlocal, fyearprofitdebitlocal) VALUES
 (5231, 5002, 5050, 5030, 5109, 5041, 50, 50, 0), (5232, 5002, 5050, 5030, 5107, 5041, 0, 0, 50);
INSERT INTO gl_transplprogram (fid, fbillno, forgid, fyearprofitacctid) VALUES (5241, 'PL-A', 5002, 5107);
INSERT INTO bd_vouchertype (fid, fnumber, fname) VALUES (5510, 'JZ', 'Carry-over');
INSERT INTO gl_voucher (fid, fbillno, fvouchertypeid, forgid, fperiodid, fbizdate, fbooktypeid, fsourcetype) VALUES
 (5501, 'PL-1', 5510, 5002, 2024003, DATE '2024-03-31', 5050, '1');
INSERT INTO gl_voucher_entries (fentryid, fid, fseq, faccountid, fcurrencyid, fdebitlocal, fcreditlocal) VALUES
 (55011, 5501, 1, 5108, 5041, 1500, 0), (55012, 5501, 2, 5109, 5041, 0, 800), (55013, 5501, 3, 5107, 5041, 0, 700);
