-- Stand-in for GrowSafe's back office: each endpoint the app calls, as "@ host/path mode" and its SQL.
-- :name is the POST field (or query parameter) of that name; :url is the whole address asked for.
-- Modes: list (JSON array of the last query's rows), object (its first row), html (a plain page), file (the first value).

-- Logging in (LoginActivity, ChangeAccount): a company's session fields, or an error.
@ cloud-service.example/android/v2_0/changeAccount.php object
SELECT 'Success' AS status, '' AS message, c.name AS CompanyName, c.address AS Address, c.phone AS PhoneNumber,
       c.database AS database, c.id AS Id, c.currency AS Currency, c.owner AS OwnerName, l.user_id AS UserId,
       l.appuser_id AS appUserId, a.email AS Email, c.logo AS displayImage
FROM login l JOIN company c ON c.database = l.database JOIN appuser a ON a.id = l.appuser_id
WHERE l.username = :username AND l.password = :password
UNION ALL
SELECT 'Error', 'Wrong username or password', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM login WHERE username = :username AND password = :password);

-- Human Resource (Fragment_HumanResource): the company's staff.
@ backend.example/android/v1_0/staff_list.php list
SELECT name AS Name, location, service AS Service, code AS Code, image AS ImageName, status AS Status, id AS Id
FROM staff WHERE database = :database ORDER BY code;

-- A staff member's profile (Fragment_Staff_Details, StaffRenewalDetails).
@ service.example/android/v1_0/staff_details.php object
SELECT phone AS PhoneNumber, name AS Name, location, visa_status AS VStatus, visa_number AS VNumber,
       FORMATDATETIME(visa_issue, 'dd MMM yyyy') AS VIssue, FORMATDATETIME(visa_expire, 'dd MMM yyyy') AS VExpire,
       cpr_number AS CPRNo, FORMATDATETIME(cpr_expire, 'dd MMM yyyy') AS CPRExpire, passport_number AS PPNo,
       FORMATDATETIME(passport_expire, 'dd MMM yyyy') AS PPExpire, service AS Service,
       FORMATDATETIME(joined, 'dd MMM yyyy') AS Joined, image AS ImageName
FROM staff WHERE database = :database AND id = :StaffId;

-- issue 8: Action required (ActionRequired): the company's outstanding missing documents, open clarifications, open reconciliations.
@ appserver.example/android/v3_1/bookActionRequired.php object
SELECT (SELECT COUNT(*) FROM missing_doc WHERE database = :database) AS missing,
       (SELECT COUNT(*) FROM clarification WHERE database = :database AND answer IS NULL) AS clarify,
       (SELECT COUNT(*) FROM reconciliation WHERE database = :database AND NOT done) AS recon
FROM DUAL;

-- Months with missing documents (MissingDocsMonths), newest first.
@ appserver.example/android/v3_1/bookMissingMonths.php list
SELECT COUNT(*) AS missing, FORMATDATETIME(period, 'MMMM yyyy') AS MonthView, FORMATDATETIME(period, 'yyyy-MM') AS "month"
FROM missing_doc WHERE database = :database GROUP BY period ORDER BY period DESC;

-- One month's missing documents by status (MissingDocsMonth1).
@ appserver.example/android/v3_1/bookMissingMonths1.php object
SELECT COUNT(CASE WHEN status = 'Missing' THEN 1 END) AS missing, COUNT(CASE WHEN status = 'Noupload' THEN 1 END) AS noupload,
       COUNT(CASE WHEN status = 'Inprocess' THEN 1 END) AS inprocess
FROM missing_doc WHERE database = :database AND FORMATDATETIME(period, 'yyyy-MM') = :month;

-- One month's missing documents of one status (MissingDocuments).
@ appserver.example/android/v3_1/bookMissingDocs.php list
SELECT header AS Header, remarks AS Remarks, FORMATDATETIME(noted, 'dd MMM yyyy') AS Datee
FROM missing_doc WHERE database = :database AND FORMATDATETIME(period, 'yyyy-MM') = :month AND status = :type ORDER BY noted, id;

-- Open clarifications (ClarifyList); ImageId is the document's GS id, reminings the days left.
@ app-backend.example/android/v2_0/clarifyList.php list
SELECT c.subject AS Subject, c.question AS Description, c.gsid AS ImageId, d.link AS ImageName, c.btns AS cBtns, c.btn1 AS cBtn1Title,
       c.btn2 AS cBtn2Title, c.tvs AS cTextView, c.tv AS cTextViewTitle, c.attachs AS cAttach, c.attach AS cAttachTitle,
       c.invs AS cInvGenerate, c.inv AS cInvGenerateTitle, FORMATDATETIME(c.asked, 'dd MMM yyyy') AS "date",
       FORMATDATETIME(c.asked, 'MMMM yyyy') AS "month", DATEDIFF('DAY', CURRENT_DATE, c.due) AS reminings
FROM clarification c JOIN document d ON d.gsid = c.gsid
WHERE c.database = :database AND c.answer IS NULL ORDER BY c.asked, c.id;

-- An answer to a clarification (ClarifyEnter): stores it and closes the item; an empty answer is refused.
@ app-backend.example/android/v2_0/clarifySend.php object
UPDATE clarification SET answer = :answer, answered = CURRENT_TIMESTAMP
WHERE database = :database AND gsid = :docId AND answer IS NULL AND :answer <> '';
SELECT CASE WHEN :answer = '' THEN 'Error' ELSE 'Success' END AS status,
       CASE WHEN :answer = '' THEN 'Please enter your answer.' ELSE 'Thank you, your answer has been sent.' END AS message
FROM DUAL;

-- The chat with the firm (Messages), oldest first.
@ app-backend.example/android/v2_0/messages.php list
SELECT subject AS Subject, text AS Messages, sender AS "User", FORMATDATETIME(sent, 'yyyy-MM-dd HH:mm') AS MDate, checked
FROM message WHERE database = :database ORDER BY sent, id;

-- A message of the company to the firm (Messages); an inactive company is refused.
@ app-backend.example/android/v2_0/messages_send.php object
INSERT INTO message (database, text, sender, sent)
SELECT database, :text, name, CURRENT_TIMESTAMP FROM company WHERE database = :database AND active = '1';
SELECT CASE WHEN active = '1' THEN 'Success' ELSE 'Error' END AS status,
       CASE WHEN active = '1' THEN 'Sent' ELSE 'Your account is inactive. Please contact GrowSafe.' END AS message
FROM company WHERE database = :database;

-- issue 7 (the dashboard's screens).
-- Alerts (AlertActivity): the company's alerts, newest first.
@ cloud-service.example/appFile/alertView.php html
SELECT FORMATDATETIME(posted, 'dd MMM yyyy'), title, text FROM alert WHERE database = :database ORDER BY posted DESC;

-- Billing (BillingActivity): the company and the amount the dashboard showed.
@ cloud-service.example/appFile/billing.php html
SELECT name, 'Amount due: ' || currency || ' ' || :amount FROM company WHERE database = :database;

-- Reminders: the company's reminders by due date, a header row ("makeHeader!!-") before each month.
@ cloud.example/android/v2_0/Reminder.php list
SELECT subject, description, daysleft, category, days, "year", date, remId, cateId, color, header FROM (
    SELECT 'makeHeader!!-' AS subject, '' AS description, '' AS daysleft, '' AS category, '' AS days, '' AS "year",
           '' AS date, '' AS remId, '' AS cateId, '' AS color, FORMATDATETIME(MIN(due), 'MMMM yyyy') AS header,
           FORMATDATETIME(due, 'yyyy-MM') AS m, 0 AS o
    FROM reminder WHERE database = :database GROUP BY FORMATDATETIME(due, 'yyyy-MM')
    UNION ALL
    SELECT r.header, r.message, CAST(DATEDIFF('DAY', CURRENT_DATE, r.due) AS VARCHAR), c.name, FORMATDATETIME(r.due, 'dd'),
           FORMATDATETIME(r.due, 'MMM'), FORMATDATETIME(r.due, 'yyyy-MM-dd'), CAST(r.id AS VARCHAR), CAST(c.id AS VARCHAR),
           CASE WHEN DATEDIFF('DAY', CURRENT_DATE, r.due) <= 7 THEN '#F44336' WHEN DATEDIFF('DAY', CURRENT_DATE, r.due) <= 30 THEN '#FF9800' ELSE '#4CAF50' END,
           FORMATDATETIME(r.due, 'MMMM yyyy'), FORMATDATETIME(r.due, 'yyyy-MM'), 1
    FROM reminder r JOIN reminder_category c ON c.id = r.category_id WHERE r.database = :database
) ORDER BY m, o, date;

-- The reminder categories (Reminders_AddNew, Reminders_Edit).
@ cloud.example/android/v1_0/categories.php list
SELECT name AS Category FROM reminder_category ORDER BY name;

@ cloud.example/android/v1_0/reminder_add.php object
INSERT INTO reminder (database, due, header, message, category_id)
SELECT :database, :datee, :header, :message, id FROM reminder_category WHERE name = :category;
SELECT 'Success' AS status, 'Reminder saved' AS message FROM DUAL;

@ cloud.example/android/v1_0/reminder_edit.php object
UPDATE reminder SET due = :datee, header = :header, message = :message,
       category_id = (SELECT id FROM reminder_category WHERE name = :category)
WHERE id = :remId AND database = :database;
SELECT CASE WHEN COUNT(*) = 0 THEN 'Error' ELSE 'Success' END AS status,
       CASE WHEN COUNT(*) = 0 THEN 'Reminder not found' ELSE 'Reminder updated' END AS message
FROM reminder WHERE id = :remId AND database = :database;

-- Staff renewals (StaffRenewal): the company's staff whose papers are due.
@ service.example/android/v1_0/staff_list_renewal.php list
SELECT name AS Name, location, service AS Service, code AS Code, image AS ImageName, status AS Status, id AS Id
FROM staff WHERE database = :database AND renewal_due ORDER BY code;
