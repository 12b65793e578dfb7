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
