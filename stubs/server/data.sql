-- Stand-in for GrowSafe's back office: the records of two client companies.
INSERT INTO company (database, id, name, address, phone, currency, owner, logo) VALUES
('gs_alnoor', '101', 'Al Noor Trading W.L.L.', 'Building 12, Road 34, Manama', '+973 1700 1234', 'BHD', 'Ahmed Saleh', 'https://uploads.example/logos/alnoor.png'),
('gs_bluewave', '102', 'Blue Wave Restaurant', 'Shop 5, Seef Mall, Seef', '+973 1700 5678', 'BHD', 'Sara Khalil', 'https://uploads.example/logos/bluewave.png');

INSERT INTO appuser (id, name, email) VALUES
('501', 'Ahmed Saleh', 'ahmed@alnoor.example'),
('502', 'Sara Khalil', 'sara@bluewave.example');

INSERT INTO login (username, password, appuser_id, database, user_id) VALUES
('ahmed', 'noor2020', '501', 'gs_alnoor', '11'),
('ahmed.wave', 'wave2020', '501', 'gs_bluewave', '21'),
('sara', 'sara2020', '502', 'gs_bluewave', '22');

INSERT INTO staff (id, database, name, location, service, code, image, status, phone, visa_status, visa_number, visa_issue, visa_expire, cpr_number, cpr_expire, passport_number, passport_expire, joined, renewal_due) VALUES
('301', 'gs_alnoor', 'Ravi Kumar', 'Manama Store', '4 years 2 months', 'EMP-001', 'https://uploads.example/staff/301.png', 'Active', '+97336001001', 'Active', 'V-88201', DATE '2022-03-01', DATE '2027-03-01', '850112345', DATE '2027-02-20', 'P1234567', DATE '2029-08-15', DATE '2022-10-01', FALSE),
('302', 'gs_alnoor', 'Joseph Mathew', 'Warehouse', '2 years 5 months', 'EMP-002', 'https://uploads.example/staff/302.png', 'Expiry in 20 days', '+97336001002', 'Expiry in 20 days', 'V-88202', DATE '2024-12-30', DATE '2026-12-30', '900223456', DATE '2026-12-30', 'P2345678', DATE '2028-01-10', DATE '2024-07-15', TRUE),
('303', 'gs_alnoor', 'Ali Hassan', 'Manama Store', '1 year', 'EMP-003', 'https://uploads.example/staff/303.png', 'Vacation', '+97336001003', 'Active', 'V-88203', DATE '2025-11-01', DATE '2027-11-01', '950334567', DATE '2027-10-30', 'P3456789', DATE '2030-05-05', DATE '2025-12-01', FALSE),
('304', 'gs_alnoor', 'Maria Santos', 'Office', '6 months', 'EMP-004', 'https://uploads.example/staff/304.png', 'No Visa', '+97336001004', 'No Visa', '', NULL, NULL, '', NULL, 'P4567890', DATE '2031-02-02', DATE '2026-06-01', TRUE);

-- issue 8: Action required (ids 8000+, documents GS8xx); Blue Wave has nothing outstanding.
INSERT INTO missing_doc (id, database, period, header, remarks, noted, status) VALUES
(8001, 'gs_alnoor', DATE '2026-11-01', 'Invoice INV-2231 (Gulf Office Supplies)', 'Payment of BHD 84.500 on 04 Nov has no invoice', DATE '2026-11-28', 'Missing'),
(8002, 'gs_alnoor', DATE '2026-11-01', 'Receipt for fuel', 'Card payment of BHD 12.000 on 17 Nov', DATE '2026-11-28', 'Missing'),
(8003, 'gs_alnoor', DATE '2026-11-01', 'Bank statement November', 'BBK current account', DATE '2026-12-02', 'Noupload'),
(8004, 'gs_alnoor', DATE '2026-10-01', 'Rent agreement renewal', 'Warehouse lease from October', DATE '2026-10-30', 'Missing'),
(8005, 'gs_alnoor', DATE '2026-10-01', 'Supplier statement (Al Marai)', 'Uploaded 05 Dec, being booked', DATE '2026-10-31', 'Inprocess');

INSERT INTO document (gsid, database, header, remarks, category, link, file_name, status, uploaded, uploaded_by) VALUES
('GS801', 'gs_alnoor', 'Purchase invoice 5521', 'Office chairs', 'Purchases', 'https://uploads.example/docs/GS801.jpg', 'GS801.jpg', 'Pending', DATE '2026-11-20', 'Ahmed Saleh'),
('GS802', 'gs_alnoor', 'Cash receipt 118', 'Cash sale', 'Sales', 'https://uploads.example/docs/GS802.jpg', 'GS802.jpg', 'Pending', DATE '2026-11-22', 'Ahmed Saleh'),
('GS803', 'gs_alnoor', 'Electricity bill October', 'EWA', 'Expenses', 'https://uploads.example/docs/GS803.jpg', 'GS803.jpg', 'Verified', DATE '2026-11-02', 'Ahmed Saleh');

INSERT INTO clarification (id, database, gsid, subject, question, btns, btn1, btn2, tvs, tv, attachs, attach, invs, inv, asked, due, answer, answered) VALUES
(8101, 'gs_alnoor', 'GS801', 'Purchase invoice 5521', 'Are these chairs for the office or for resale?', '1', 'Office use', 'For resale', '0', '', '0', '', '0', '', DATEADD('DAY', -3, CURRENT_DATE), DATEADD('DAY', 4, CURRENT_DATE), NULL, NULL),
(8102, 'gs_alnoor', 'GS802', 'Cash receipt 118', 'Who was the customer of this sale?', '0', '', '', '1', 'Customer name', '0', '', '0', '', DATEADD('DAY', -2, CURRENT_DATE), DATEADD('DAY', 5, CURRENT_DATE), NULL, NULL),
(8103, 'gs_alnoor', 'GS803', 'Electricity bill October', 'Is this bill for the warehouse?', '1', 'Yes', 'No', '0', '', '0', '', '0', '', DATE '2026-11-03', DATE '2026-11-10', 'Yes', TIMESTAMP '2026-11-04 09:30:00');

INSERT INTO reconciliation (id, database, account, period, done) VALUES
(8201, 'gs_alnoor', 'BBK current account', DATE '2026-11-01', FALSE),
(8202, 'gs_alnoor', 'BBK current account', DATE '2026-10-01', TRUE);

INSERT INTO message (database, subject, text, sender, sent, checked) VALUES
('gs_alnoor', 'Welcome', 'Welcome to GrowSafe! Write to us here any time.', 'Growsafe', DATEADD('HOUR', -50, CURRENT_TIMESTAMP), '1'),
('gs_alnoor', NULL, 'When is our VAT return due?', 'Al Noor Trading W.L.L.', DATEADD('HOUR', -26, CURRENT_TIMESTAMP), '1'),
('gs_alnoor', NULL, 'By the 28th; please upload the November invoices first.', 'Growsafe', DATEADD('HOUR', -25, CURRENT_TIMESTAMP), '0');

-- issue 7: alerts, reminder categories and Al Noor's reminders (due dates counted from today).
INSERT INTO alert (id, database, title, text, posted) VALUES
(7001, 'gs_alnoor', 'VAT return due', 'Upload the last quarter''s purchase invoices.', DATE '2026-12-01'),
(7002, 'gs_alnoor', 'CR renewal', 'Your commercial registration expires next month.', DATE '2026-12-05'),
(7003, 'gs_bluewave', 'Health certificate', 'Kitchen staff health certificates are due.', DATE '2026-12-03');

INSERT INTO reminder_category (id, name) VALUES
(7001, 'Commercial Registration'), (7002, 'Visa'), (7003, 'VAT'), (7004, 'Lease');

INSERT INTO reminder (id, database, due, header, message, category_id) VALUES
(7001, 'gs_alnoor', DATEADD('DAY', 5, CURRENT_DATE), 'CR renewal', 'Renew the commercial registration', 7001),
(7002, 'gs_alnoor', DATEADD('DAY', 20, CURRENT_DATE), 'Visa of Joseph Mathew', 'Book the medical test', 7002),
(7003, 'gs_alnoor', DATEADD('DAY', 90, CURRENT_DATE), 'VAT return', 'File the quarterly VAT return', 7003);

-- issue 5: Blue Wave Restaurant's POS (two branches); its sales fall in this month and the two before.
INSERT INTO posbranch (id, database, name) VALUES
(5001, 'gs_bluewave', 'Seef Mall'),
(5002, 'gs_bluewave', 'Juffair');

INSERT INTO poslicense (id, branch_id, license, last_sync, status) VALUES
(5001, 5001, 'GSPOS-5001-SEEF', TIMESTAMP '2026-03-02 21:40:00', 'Active'),
(5002, 5002, 'GSPOS-5002-JUFR', TIMESTAMP '2025-11-28 09:15:00', 'Expired');

INSERT INTO poscategory (id, database, name) VALUES
(5011, 'gs_bluewave', 'Beverages'),
(5012, 'gs_bluewave', 'Main Course'),
(5013, 'gs_bluewave', 'Desserts');

INSERT INTO posuser (id, database, name, password, access) VALUES
(5021, 'gs_bluewave', 'Hassan', '4821', 'Cashier'),
(5022, 'gs_bluewave', 'Leila', '7730', 'Manager');

INSERT INTO pospayment (id, database, name, prints) VALUES
(5031, 'gs_bluewave', 'Cash', 1),
(5032, 'gs_bluewave', 'Card', 2);

INSERT INTO posdiscount (id, database, name, percent) VALUES
(5041, 'gs_bluewave', 'Staff', 10),
(5042, 'gs_bluewave', 'Happy Hour', 15);

INSERT INTO posmenu (id, database, category_id, name, price, vat, openprice, kitchenone, kitchentwo) VALUES
(5051, 'gs_bluewave', 5011, 'Fresh Orange Juice', 1.200, '1', '0', '1', '0'),
(5052, 'gs_bluewave', 5011, 'Mint Lemonade', 1.000, '1', '0', '1', '0'),
(5053, 'gs_bluewave', 5012, 'Chicken Machboos', 3.500, '1', '0', '0', '1'),
(5054, 'gs_bluewave', 5012, 'Grilled Hammour', 4.800, '1', '1', '0', '1'),
(5055, 'gs_bluewave', 5013, 'Umm Ali', 1.500, '0', '0', '0', '0');

-- Every setting shows in every branch, but Umm Ali is hidden in Juffair.
INSERT INTO posassign (database, tablename, item_id, branch_id, visible)
SELECT b.database, k.tablename, k.id, b.id, CASE WHEN k.id = 5055 AND b.id = 5002 THEN '0' ELSE '1' END
FROM posbranch b JOIN (
    SELECT database, 'assigncategory' AS tablename, id FROM poscategory UNION ALL
    SELECT database, 'assignuser', id FROM posuser UNION ALL
    SELECT database, 'assignpayment', id FROM pospayment UNION ALL
    SELECT database, 'assigndiscount', id FROM posdiscount UNION ALL
    SELECT database, 'assignproduct', id FROM posmenu) k ON k.database = b.database
ORDER BY k.tablename, k.id, b.id;

-- Sales: months_ago (0 = this month), days_in (0 = the 1st), the ticket, the item and how many.
INSERT INTO possale (id, database, branch_id, sold, ticket, menu_id, category_id, quantity, amount)
SELECT v.id, m.database, v.branch, DATEADD(DAY, v.days_in, DATEADD(MONTH, -v.months_ago, DATE_TRUNC('MONTH', CURRENT_DATE))),
       v.ticket, m.id, m.category_id, v.quantity, v.quantity * m.price
FROM (VALUES
    (5101, 5001, 0, 0, 'S-1001', 5051, 2),
    (5102, 5001, 0, 0, 'S-1001', 5053, 1),
    (5103, 5001, 0, 1, 'S-1002', 5054, 1),
    (5104, 5002, 0, 0, 'J-2001', 5053, 2),
    (5105, 5001, 1, 4, 'S-0901', 5051, 3),
    (5106, 5001, 1, 4, 'S-0901', 5055, 1),
    (5107, 5002, 1, 4, 'J-1901', 5052, 2),
    (5108, 5001, 2, 9, 'S-0801', 5053, 1),
    (5109, 5001, 2, 9, 'S-0802', 5051, 1)
) AS v(id, branch, months_ago, days_in, ticket, menu, quantity) JOIN posmenu m ON m.id = v.menu;

-- Issue 4 (Documents): uploaded documents of both companies, and remarks on one of them.
INSERT INTO document (gsid, database, header, remarks, category, link, file_name, content, status, uploaded, uploaded_by) VALUES
('GS4001', 'gs_alnoor', 'Purchase invoice 7781', 'Gulf Paper Co. - office supplies', 'Purchase', 'https://uploads.example/docs/gs_alnoor/GS4001.jpg', 'GS4001.jpg', 'Invoice 7781 from Gulf Paper Co.: 120.500 BHD', 'Verified', DATE '2026-03-04', 'Ahmed Saleh'),
('GS4002', 'gs_alnoor', 'Electricity bill March', 'EWA account 1002345', 'Expense', 'https://uploads.example/docs/gs_alnoor/GS4002.pdf', 'GS4002.pdf', '%PDF-1.4 EWA bill March: 48.200 BHD', 'Pending', DATE '2026-03-18', 'Ahmed Saleh'),
('GS4003', 'gs_alnoor', 'Sales invoice 1045', 'Delta Stores - 40 cartons', 'Sales', 'https://uploads.example/docs/gs_alnoor/GS4003.jpg', 'GS4003.jpg', 'Sales invoice 1045 to Delta Stores: 860.000 BHD', 'Verified', DATE '2026-02-11', 'Ravi Kumar'),
('GS4004', 'gs_alnoor', 'Duplicate receipt', 'Scanned twice', 'Expense', 'https://uploads.example/docs/gs_alnoor/GS4004.jpg', 'GS4004.jpg', 'Receipt 311 (duplicate)', 'Removed', DATE '2026-02-20', 'Ravi Kumar'),
('GS4005', 'gs_bluewave', 'Fish supplier invoice 220', 'Seef Fisheries - weekly order', 'Purchase', 'https://uploads.example/docs/gs_bluewave/GS4005.jpg', 'GS4005.jpg', 'Invoice 220 from Seef Fisheries: 310.750 BHD', 'Verified', DATE '2026-03-09', 'Sara Khalil'),
('GS4006', 'gs_bluewave', 'Shop rent March', 'Seef Mall lease', 'Expense', 'https://uploads.example/docs/gs_bluewave/GS4006.pdf', 'GS4006.pdf', '%PDF-1.4 Rent March: 1200.000 BHD', 'Pending', DATE '2026-03-01', 'Sara Khalil');

INSERT INTO doc_remark (database, gsid, text, sender, user_id, sent, checked) VALUES
('gs_alnoor', 'GS4001', 'Please confirm whether VAT is included in this invoice.', 'Growsafe Accounts', NULL, TIMESTAMP '2026-03-05 10:15:00', '1'),
('gs_alnoor', 'GS4001', 'Yes, VAT of 10% is included.', 'Client', '11', TIMESTAMP '2026-03-05 11:02:00', '2');

-- issue 10: notification types, one stored setting, and Blue Wave's chat with the firm.
INSERT INTO notitype (id, category, name) VALUES
(10001, 'Documents', 'Document verified'),
(10002, 'Documents', 'Document removed'),
(10003, 'Reminders', 'Reminder due'),
(10004, 'Messages', 'New message from GrowSafe'),
(10005, 'Documents', 'Clarification asked');

INSERT INTO notisetting (appuser_id, database, type_id, is_on) VALUES ('501', 'gs_alnoor', 10003, '0');

INSERT INTO message (database, subject, text, sender, sent, checked) VALUES
('gs_bluewave', 'VAT return', 'Please upload the March sales invoices.', 'Growsafe', TIMESTAMP '2025-03-02 10:15:00', '1'),
('gs_bluewave', NULL, 'Uploaded them this morning.', 'Sara Khalil', TIMESTAMP '2025-03-03 09:40:00', '0');
-- issue 7 (search, uploads): a second upload of Al Noor on 20 Nov 2026, already verified.
INSERT INTO document (gsid, database, header, remarks, category, link, file_name, content, status, uploaded, uploaded_by) VALUES
('GS7901', 'gs_alnoor', 'Purchase invoice 5530', 'Printer toner', 'Purchases', 'https://uploads.example/docs/gs_alnoor/GS7901.jpg', 'GS7901.jpg', 'Invoice 5530: printer toner 36.000 BHD', 'Verified', DATE '2026-11-20', 'Ravi Kumar');
-- issue 6: the MIS tab and VAT (ids 6000+, documents GS6xxx). Al Noor's books hold October and
-- November 2026 (their documents were uploaded in November) and VAT of Q1 and Q4 2026; Blue Wave has
-- only sales, and hides its transit tile.
INSERT INTO document (gsid, database, header, remarks, category, link, file_name, content, status, uploaded, uploaded_by)
SELECT gsid, db, header, remarks, category, 'https://uploads.example/docs/' || db || '/' || gsid || '.jpg', gsid || '.jpg', header, status, uploaded,
       CASE WHEN db = 'gs_alnoor' THEN 'Ahmed Saleh' ELSE 'Sara Khalil' END
FROM (VALUES
    ('GS6001', 'gs_alnoor', 'Sales invoice 1001', 'Counter sales', 'Sales', 'Verified', DATE '2026-11-02'),
    ('GS6002', 'gs_alnoor', 'Sales invoice 1002', 'Delta Stores', 'Sales', 'Verified', DATE '2026-11-02'),
    ('GS6003', 'gs_alnoor', 'Sales invoice 1003', 'Counter sales', 'Sales', 'Verified', DATE '2026-11-04'),
    ('GS6004', 'gs_alnoor', 'Sales invoice 1004', 'Counter sales', 'Sales', 'Verified', DATE '2026-11-04'),
    ('GS6005', 'gs_alnoor', 'Sales invoice 1005', 'Delta Stores', 'Sales', 'Pending', DATE '2026-11-16'),
    ('GS6006', 'gs_alnoor', 'Purchase invoice PO-501', 'Gulf Paper Co. - paper stock', 'Purchase', 'Verified', DATE '2026-11-02'),
    ('GS6007', 'gs_alnoor', 'Purchase invoice PO-502', 'Gulf Paper Co. - paper stock', 'Purchase', 'Verified', DATE '2026-11-11'),
    ('GS6008', 'gs_alnoor', 'Rent receipt October', 'Warehouse rent', 'Expense', 'Verified', DATE '2026-11-02'),
    ('GS6009', 'gs_alnoor', 'Rent receipt November', 'Warehouse rent', 'Expense', 'Verified', DATE '2026-11-02'),
    ('GS6010', 'gs_alnoor', 'Electricity bill November', 'EWA', 'Expense', 'Verified', DATE '2026-11-13'),
    ('GS6011', 'gs_alnoor', 'Shipping note SHP-77', 'Paper rolls on the way', 'Purchase', 'Verified', DATE '2026-11-19'),
    ('GS6012', 'gs_alnoor', 'Petty cash voucher PC-01', 'Cash from bank', 'Petty cash', 'Verified', DATE '2026-11-02'),
    ('GS6013', 'gs_alnoor', 'Petty cash voucher PC-02', 'Stationery', 'Petty cash', 'Verified', DATE '2026-11-02'),
    ('GS6014', 'gs_alnoor', 'Petty cash voucher PC-03', 'Taxi fares', 'Petty cash', 'Pending', DATE '2026-11-10'),
    ('GS6015', 'gs_alnoor', 'Van purchase invoice', 'Delivery van', 'Asset', 'Verified', DATE '2026-11-02'),
    ('GS6016', 'gs_alnoor', 'Transfer advice PAY-88', 'To Gulf Paper Co.', 'Bank', 'Verified', DATE '2026-11-21'),
    ('GS6017', 'gs_alnoor', 'Freight invoice DL-9', 'Delta Logistics, paid 02 Nov', 'Purchase', 'Verified', DATE '2026-11-02'),
    ('GS6018', 'gs_alnoor', 'Purchase invoice PO-311', 'Gulf Paper Co. - paper stock', 'Purchase', 'Verified', DATE '2026-02-10'),
    ('GS6019', 'gs_alnoor', 'Sales invoice 0907', 'Delta Stores', 'Sales', 'Verified', DATE '2026-02-12'),
    ('GS6020', 'gs_bluewave', 'Sales summary October', 'Restaurant sales', 'Sales', 'Verified', DATE '2026-11-01'),
    ('GS6021', 'gs_bluewave', 'Sales summary November', 'Restaurant sales', 'Sales', 'Verified', DATE '2026-11-30')
) AS v(gsid, db, header, remarks, category, status, uploaded);

INSERT INTO mis_account (id, database, code, name) VALUES
(6001, 'gs_alnoor', '4100', 'Cash Sales'), (6002, 'gs_alnoor', '4100', 'Credit Sales'), (6003, 'gs_alnoor', '5100', 'Paper stock'),
(6004, 'gs_alnoor', '5200', 'Rent'), (6005, 'gs_alnoor', '5200', 'Electricity'), (6006, 'gs_alnoor', '1300', 'Goods in Transit'),
(6007, 'gs_alnoor', '1100', 'Petty Cash Office'), (6008, 'gs_alnoor', '1500', 'Delivery Van'), (6009, 'gs_alnoor', '2100', 'Gulf Paper Co.'),
(6010, 'gs_alnoor', '2100', 'Delta Logistics'), (6011, 'gs_alnoor', '1000', 'BBK Current Account'), (6012, 'gs_bluewave', '4100', 'Restaurant Sales');

INSERT INTO mis_group (database, class, grp, header, left_account, sum_of, visible) VALUES
('gs_alnoor', 'sales', '1', 'Sales', '4100', '1', '1'),
('gs_alnoor', 'expenses', '1', 'Expenses', '5', '0', '1'),
('gs_alnoor', 'transit', '0', 'Transit', '1300', '0', '1'),
('gs_alnoor', 'pettycash', '0', 'Petty Cash', '1100', '0', '1'),
('gs_alnoor', 'fasset', '0', 'Fixed Assets', '1500', '0', '1'),
('gs_alnoor', 'dc', '0', 'Direct Cost', '5100', '0', '1'),
('gs_alnoor', 'cashmovement', '0', 'Cash Movement', '1000', '0', '1'),
('gs_alnoor', 'payable', '0', 'Payables', '2100', '1', '1'),
('gs_bluewave', 'sales', '1', 'Sales', '4100', '1', '1'),
('gs_bluewave', 'expenses', '1', 'Expenses', '5', '0', '1'),
('gs_bluewave', 'transit', '0', 'Transit', '1300', '0', '0');

INSERT INTO mis_entry (id, account_id, entry_date, direction, amount, invoice, remarks, gsid) VALUES
(6101, 6001, DATE '2026-10-05', 'Credit', 400.000, 'INV-1001', 'Counter sales', 'GS6001'),
(6102, 6002, DATE '2026-10-20', 'Credit', 600.000, 'INV-1002', 'Delta Stores', 'GS6002'),
(6103, 6001, DATE '2026-11-03', 'Credit', 500.000, 'INV-1003', 'Counter sales', 'GS6003'),
(6104, 6001, DATE '2026-11-03', 'Credit', 250.000, 'INV-1004', 'Counter sales', 'GS6004'),
(6105, 6002, DATE '2026-11-15', 'Credit', 1000.000, 'INV-1005', 'Delta Stores', 'GS6005'),
(6106, 6003, DATE '2026-10-08', 'Debit', 350.000, 'PO-501', 'Gulf Paper Co.', 'GS6006'),
(6107, 6003, DATE '2026-11-10', 'Debit', 420.000, 'PO-502', 'Gulf Paper Co.', 'GS6007'),
(6108, 6004, DATE '2026-10-01', 'Debit', 200.000, 'RENT-10', 'Warehouse rent', 'GS6008'),
(6109, 6004, DATE '2026-11-01', 'Debit', 200.000, 'RENT-11', 'Warehouse rent', 'GS6009'),
(6110, 6005, DATE '2026-11-12', 'Debit', 45.500, 'EWA-11', 'Electricity', 'GS6010'),
(6111, 6006, DATE '2026-11-18', 'Debit', 150.000, 'SHP-77', 'Paper rolls on the way', 'GS6011'),
(6112, 6007, DATE '2026-10-10', 'Debit', 100.000, 'PC-01', 'Cash from bank', 'GS6012'),
(6113, 6007, DATE '2026-10-22', 'Credit', 35.250, 'PC-02', 'Stationery', 'GS6013'),
(6114, 6007, DATE '2026-11-09', 'Credit', 20.000, 'PC-03', 'Taxi fares', 'GS6014'),
(6115, 6008, DATE '2026-10-01', 'Debit', 8000.000, 'VAN-01', 'Delivery van bought', 'GS6015'),
(6116, 6008, DATE '2026-10-31', 'Credit', 133.333, 'DEP-10', 'Depreciation October', 'GS6015'),
(6117, 6008, DATE '2026-11-30', 'Credit', 133.333, 'DEP-11', 'Depreciation November', 'GS6015'),
(6118, 6009, DATE '2026-10-08', 'Credit', 350.000, 'PO-501', 'Bill for paper stock', 'GS6006'),
(6119, 6009, DATE '2026-11-10', 'Credit', 420.000, 'PO-502', 'Bill for paper stock', 'GS6007'),
(6120, 6009, DATE '2026-11-20', 'Debit', 350.000, 'PAY-88', 'Paid by transfer', 'GS6016'),
(6121, 6010, DATE '2026-10-12', 'Credit', 80.000, 'DL-9', 'Freight', 'GS6017'),
(6122, 6010, DATE '2026-11-02', 'Debit', 80.000, 'PAY-89', 'Paid by transfer', 'GS6017'),
(6123, 6011, DATE '2026-10-05', 'Debit', 400.000, 'INV-1001', 'Counter sales banked', 'GS6001'),
(6124, 6011, DATE '2026-10-10', 'Credit', 100.000, 'PC-01', 'Petty cash top-up', 'GS6012'),
(6125, 6011, DATE '2026-11-03', 'Debit', 750.000, 'INV-1003', 'Counter sales banked', 'GS6003'),
(6126, 6011, DATE '2026-11-20', 'Credit', 350.000, 'PAY-88', 'Gulf Paper Co.', 'GS6016'),
(6127, 6011, DATE '2026-11-02', 'Credit', 80.000, 'PAY-89', 'Delta Logistics', 'GS6017'),
(6128, 6012, DATE '2026-10-31', 'Credit', 900.000, 'SUM-10', 'October sales', 'GS6020'),
(6129, 6012, DATE '2026-11-30', 'Credit', 600.000, 'SUM-11', 'November sales', 'GS6021');

INSERT INTO vat_document (id, database, gsid, type, period, amount, status) VALUES
(6201, 'gs_alnoor', 'GS6006', 'Input', DATE '2026-10-01', 35.000, 'Claimed'),
(6202, 'gs_alnoor', 'GS6007', 'Input', DATE '2026-11-01', 42.000, 'Pending'),
(6203, 'gs_alnoor', 'GS6010', 'Input', DATE '2026-11-01', 4.550, 'Claimed'),
(6204, 'gs_alnoor', 'GS6002', 'Output', DATE '2026-10-01', 60.000, 'Paid'),
(6205, 'gs_alnoor', 'GS6003', 'Output', DATE '2026-11-01', 50.000, 'Paid'),
(6206, 'gs_alnoor', 'GS6005', 'Output', DATE '2026-11-01', 100.000, 'Pending'),
(6207, 'gs_alnoor', 'GS6018', 'Input', DATE '2026-02-01', 12.500, 'Claimed'),
(6208, 'gs_alnoor', 'GS6019', 'Output', DATE '2026-02-01', 86.000, 'Pending');

-- issue 9: the dashboards of both companies, and the firm's bills (ids 9000+).
UPDATE company SET pos_status = '0', pos_sales = '0', upload_history = '1', reports = '1',
    reports_link = 'https://reports.example/appFile/reports.php?database=gs_alnoor', reports_title = 'Monthly reports',
    promo_image = 'reports_promo.png' WHERE database = 'gs_alnoor';
UPDATE company SET pos_status = '1', pos_sales = '1', upload_history = '0', reports = '0', pop_open = '1',
    pop_head = 'POS reports', pop_msg = 'Your POS sales reports are ready to view.', pop_link_button = '1',
    pop_link = 'https://app-portal.example/appFile/posReports.php?database=gs_bluewave&id=102', pop_pull = '1'
WHERE database = 'gs_bluewave';

INSERT INTO billing (id, database, description, amount, billed, paid) VALUES
(9001, 'gs_alnoor', 'Bookkeeping November 2026', 60.000, DATE '2026-12-01', FALSE),
(9002, 'gs_alnoor', 'VAT return Q3 2026', 35.000, DATE '2026-10-15', FALSE),
(9003, 'gs_alnoor', 'Bookkeeping October 2026', 60.000, DATE '2026-11-01', TRUE),
(9004, 'gs_bluewave', 'Bookkeeping November 2026', 80.000, DATE '2026-12-01', TRUE);

-- issue 14: clarifications that ask Al Noor for a file and for an invoice.
INSERT INTO clarification (id, database, gsid, subject, question, btns, btn1, btn2, tvs, tv, attachs, attach, invs, inv, asked, due, answer, answered) VALUES
(8104, 'gs_alnoor', 'GS4003', 'Sales invoice 1045', 'Please attach the signed contract with Delta Stores.', '0', '', '', '0', '', '1', 'Contract file', '0', '', DATEADD('DAY', -1, CURRENT_DATE), DATEADD('DAY', 6, CURRENT_DATE), NULL, NULL),
(8105, 'gs_alnoor', 'GS7901', 'Purchase invoice 5530', 'The supplier gave no tax invoice. Shall we generate one?', '0', '', '', '0', '', '0', '', '1', 'Generate invoice', CURRENT_DATE, DATEADD('DAY', 7, CURRENT_DATE), NULL, NULL);
