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

-- issue 10: notification types, one stored setting, and Blue Wave's chat with the firm.
INSERT INTO notitype (id, category, name) VALUES
(10001, 'Documents', 'Document verified'),
(10002, 'Documents', 'Document removed'),
(10003, 'Reminders', 'Reminder due'),
(10004, 'Messages', 'New message from GrowSafe');

INSERT INTO notisetting (appuser_id, database, type_id, is_on) VALUES ('501', 'gs_alnoor', 10003, '0');

INSERT INTO message (database, subject, text, sender, sent, checked) VALUES
('gs_bluewave', 'VAT return', 'Please upload the March sales invoices.', 'Growsafe', TIMESTAMP '2025-03-02 10:15:00', '1'),
('gs_bluewave', NULL, 'Uploaded them this morning.', 'Sara Khalil', TIMESTAMP '2025-03-03 09:40:00', '0');
